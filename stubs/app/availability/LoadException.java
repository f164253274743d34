// Stand-in for Google Maps' "services not available" exception (not the real SDK).
package app.availability;

public class LoadException extends Exception {
    public LoadException(String message) {
        super(message);
    }
}
