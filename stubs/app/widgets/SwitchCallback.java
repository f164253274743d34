// Stand-in for DivKit's switch change callback (not the real library): told the new state.
package app.widgets;

public interface SwitchCallback {
    void onCheckedChanged(boolean isChecked);
}
