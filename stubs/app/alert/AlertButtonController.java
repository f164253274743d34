// Stand-in for appcompat's AlertController button part (not the real library): a button, the message
// it sends when clicked, and a handler whose message 1 dismisses the dialog it carries.
package app.alert;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

public final class AlertButtonController {
    public final Object dialog;
    public View button;
    public Message buttonMessage;
    public final Handler handler;

    public AlertButtonController(Object dialog, View button, Message buttonMessage) {
        this.dialog = dialog;
        this.button = button;
        this.buttonMessage = buttonMessage;
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // This stub only handles the dismiss message; appcompat's button handler also
                // takes the positive, negative and neutral button messages and calls the click
                // listener they carry.
                if (msg.what == 1 && msg.obj instanceof DialogInterface) {
                    ((DialogInterface) msg.obj).dismiss();
                }
            }
        };
    }
}
