// Stand-in for a store SDK controller (not the real library); only held as a delegate.
package store;

public class StoreController {
}
