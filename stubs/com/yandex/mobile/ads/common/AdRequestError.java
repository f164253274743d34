// Stand-in for Yandex Mobile Ads' AdRequestError (not the real SDK): why an ad request failed.
// The stand-in SDK has no ads, so every request ends with NO_FILL.
package com.yandex.mobile.ads.common;

public final class AdRequestError {
    /** The request was valid but no ad is available (this stand-in never has one). */
    public static final int NO_FILL = 4;

    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "AdRequestError (code: " + code + ", description: " + description + ")";
    }
}
