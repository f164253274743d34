/*
 * Click listener whose kind picks the action; only kind 1 does anything, opening a fixed
 * instructions page through DialogNav.openUrl with the clicked view's context.
 */
package actions;

import android.view.View;

import app.dialog.DialogNav;

/**
 * Kind 1 opens the RuStore instructions page (shown in the RuStore dialog when the store cannot be
 * used: not installed, not signed in, or no products).
 */
public final class ClickAction implements View.OnClickListener {
    public final int kind;

    public ClickAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 1) {
            DialogNav.openUrl(view.getContext(), "https://www.rustore.ru/instruction");
        }
    }
}
