// Stand-in for a WebView message port adapter (not the real library): wraps a boundary port.
package ports;

import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface;

public class PortAdapter {
    public final int kind;
    public WebMessagePortBoundaryInterface boundary;

    public PortAdapter(int kind) {
        this.kind = kind;
    }
}
