/*
 * Immutable value passed from AdsConsentManager to AdsConsentCallback; code -1 marks a failure
 * that arrived without any error, 0 the answer requestConsent gives.
 */
package app.consent;

/**
 * Why an ads-consent request failed: a code and a message for the log.
 */
public final class ConsentError {
    public final int code;
    public final String message;

    public ConsentError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ConsentError{code=" + code + ", message=" + message + "}";
    }
}
