// Stand-in for a WebView support boundary interface (not the real library).
package org.chromium.support_lib_boundary;

public interface WebMessagePayloadBoundaryInterface {
    int getType();

    String getAsString();

    byte[] getAsArrayBuffer();
}
