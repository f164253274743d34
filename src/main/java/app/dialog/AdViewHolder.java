/*
 * Holds one AdAdapter row and the values last bound to it, and the constructor attaches a click
 * handler and a TouchTintListener to the row view. reset reformats both lines for the row's
 * current index and writes only those that differ from the cached ones. findPosition finds that
 * index from the cached item key when the source can search for it.
 */
package app.dialog;

import android.view.View;

import app.click.ClickAdapter;

public final class AdViewHolder extends BaseViewHolder {
    public final AdAdapter adapter;
    public EventListener model;
    public String header;
    public String line1;
    public String line2;
    /**
     * Stays -1 until bind runs.
     */
    public int position = -1;
    public Object itemKey;

    public AdViewHolder(AdAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        view.setOnClickListener(new ClickAdapter(7, this));
        view.setOnTouchListener(new TouchTintListener(this));
    }

    @Override
    public final String getLogTag() {
        return AppLog.identify(this, "BsvAdapter");
    }

    @Override
    public final void reset() {
        AdAdapter adapter = this.adapter;
        try {
            int index = findPosition();
            if (index >= 0) {
                String text1 = adapter.source.formatLabel(index, 0, getContext(), "");
                String text2 = adapter.source.formatLabel(index, 1, getContext(), "");
                if (!DialogNav.equalsOrBothEmpty(text1, this.line1)) {
                    this.line1 = text1;
                    setText2(2131362736, text1);
                }
                if (!DialogNav.equalsOrBothEmpty(text2, this.line2)) {
                    this.line2 = text2;
                    setText2(2131362737, text2);
                }
            }
        } catch (Throwable e) {
            // Any failure is logged, and the row keeps the text it had.
            AppLog.traceError(getLogTag(), "refresh", e);
        }
    }

    /**
     * Example: a row bound at position 3 whose item now sits at index 5 of a SelectableItemSource
     * gets 5; if indexOf returns a negative index, it falls back to 3.
     */
    public final int findPosition() {
        ItemSource source = this.adapter.source;
        if (source == null) {
            return this.position;
        }
        if (!(source instanceof SelectableItemSource)) {
            return this.position;
        }
        SelectableItemSource selectable = (SelectableItemSource) source;
        int index = selectable.indexOf(this.itemKey);
        if (index < 0) {
            return this.position;
        }
        return index;
    }
}
