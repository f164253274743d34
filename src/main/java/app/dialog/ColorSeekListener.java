/*
 * Turns a bar move into a new stored color: the channel picked by mode takes the bar's progress,
 * and the other three channels are read fresh from the dialog's current color before
 * ColorDialog.setColor saves the result. Every change, whether made by the user or by setProgress,
 * also weak-highlights the selected grid cell and clears selectedView.
 */
package app.dialog;

import android.graphics.Color;
import android.widget.SeekBar;

public final class ColorSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final ColorDialog owner;
    public final int mode; // 0=alpha,1=red,2=green,3=blue

    public ColorSeekListener(ColorDialog owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ColorDialog d = owner;

        switch (mode) {
            case 0: {
                 // Inverted scale: progress p gives alpha 255-p, e.g. 0 stays opaque and 55 gives
                 // alpha 200.
                 ColorDialog.setColor(d, Color.argb(255 - progress, Color.red(d.currentColor()), Color.green(d.currentColor()), Color.blue(d.currentColor())));
                 d.highlight(d.selectedView, false);
                 d.selectedView = null;
                 break;
            }
            case 1: {
                 ColorDialog.setColor(d, Color.argb(Color.alpha(d.currentColor()), progress, Color.green(d.currentColor()), Color.blue(d.currentColor())));
                 d.highlight(d.selectedView, false);
                 d.selectedView = null;
                 break;
           }
            case 2: {
                 // green
                ColorDialog.setColor(d, Color.argb(Color.alpha(d.currentColor()), Color.red(d.currentColor()), progress, Color.blue(d.currentColor())));
                d.highlight(d.selectedView, false);
                d.selectedView = null;
                 break;
           }
            // Handles mode 3 and any other value as the blue channel.
            default: {
                // blue
                ColorDialog.setColor(d, Color.argb(Color.alpha(d.currentColor()), Color.red(d.currentColor()), Color.green(d.currentColor()), progress));
                d.highlight(d.selectedView, false);
                d.selectedView = null;
                 break;
          }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
