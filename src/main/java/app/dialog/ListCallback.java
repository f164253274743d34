/*
 * Callback receiving a success flag and the list of loaded items.
 */
package app.dialog;

import java.util.List;

public interface ListCallback {

    void onLoaded(boolean success, List items);
}
