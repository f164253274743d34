// Stand-in for a play-services handle type (not the real library); only held as a delegate.
package wrapping;

public class WrappedHandle {
}
