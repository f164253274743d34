// Stand-in for a suspend lambda type (not the real library): a SuspendCallback by another name.
package suspending;

import functions.SuspendCallback;

public interface SuspendBlock extends SuspendCallback {
}
