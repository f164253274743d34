// Stand-in for a WebView message listener (not the real library).
package messaging;

public interface MessageListener {
    void onMessage(PortMessage message);
}
