/*
 * Immutable holder of the three values ColorDialog needs to re-tint one view; it does no work
 * itself and keeps the activity referenced for as long as it is held.
 */
package app.dialog;

/**
 * What ColorDialog re-tints after a colour is picked: the value view viewId of activity, coloured
 * with the stored colour of colorMode.
 */
public final class TintTarget {
    public final int viewId;
    public final int colorMode;
    public final BsvActivity activity;

    public TintTarget(int viewId, int colorMode, BsvActivity activity) {
        this.viewId = viewId;
        this.colorMode = colorMode;
        this.activity = activity;
    }
}
