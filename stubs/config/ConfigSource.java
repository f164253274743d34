// Stand-in for a profile-installer diagnostics callback (not the real library).
package config;

public interface ConfigSource {
    void onDiagnostic();

    void onResultReceived(int code, Object data);
}
