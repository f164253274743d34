// Stand-in for a library marker interface for message senders (not the real library).
package messaging;

public interface MessageSource {
}
