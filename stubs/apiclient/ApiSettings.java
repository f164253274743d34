// Stand-in for Play services' API client settings (not the real library): only the default.
package apiclient;

public final class ApiSettings {
    public static final ApiSettings DEFAULT = new ApiSettings();
}
