// Stand-in for a library marker interface (not the real library); declares nothing.
package fragments;

public interface PeerSource {
}
