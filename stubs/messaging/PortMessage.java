// Stand-in for a WebView message (not the real library): string data, or type 1 for an array
// buffer.
package messaging;

public class PortMessage {
    public String data;
    public int type;

    public PortMessage() {
    }

    public PortMessage(String data) {
        this.data = data;
        this.type = 0;
    }
}
