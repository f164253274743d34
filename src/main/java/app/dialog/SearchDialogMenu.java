/*
 * Dialog fragment showing actions for one item of a SelectableItemSource: a selection switch plus
 * buttons for settings, reordering, resizing, info and removal. The no-argument constructor takes
 * the item and model from static defaults, so those statics must be set before the fragment is
 * created. populateViews fills the title and switch from the model, attaches listeners that carry
 * this dialog and an action code, then asks searchHelper which moves and removal apply and dims or
 * hides buttons to match.
 */
package app.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

public class SearchDialogMenu extends BaseDialogFragment {
    public SelectableItemSource model;
    public Object item;
    public SearchDialog searchHelper;
    public AdViewHolder searchState;
    /**
     * Static hand-off read by the no-argument constructor, which Android uses when it recreates a
     * fragment.
     */
    public static Object defaultItem;
    public static SelectableItemSource defaultModel;

    @Override
    public final String getLogTag() {
        return AppLog.identify(this, "BsvSearchDialogMenu");
    }

    public SearchDialogMenu() {
        super(R.layout.dialog_menu_select);
        this.item = defaultItem;
        this.model = defaultModel;
        dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public final void populateViews() {
        final AdViewHolder searchState = this.searchState;
        final SelectableItemSource model = this.model;
        super.populateViews();
        boolean removable;
        try {
            // With a null model the index is -1, the title is null and the switch starts
            // unchecked.
            int index = model == null ? -1 : model.indexOf(item);
            setText3(R.id.dms_text_title, model == null ? null : model.formatLabel(index, 0, getContext(), null));

            boolean selectable = model != null && model.isSelectable(index);
            ((Switch)findView(R.id.dms_switch_select)).setChecked(selectable);
            setText3(R.id.dms_switch_select, getContext().getString(selectable ? R.string.bsv_notify_selected : R.string.bsv_notify_deselect));
            ((Switch)findView(R.id.dms_switch_select)).setOnCheckedChangeListener(new CheckListener(0, this));


            // Each ClickListener gets this dialog and a code; as wired here, codes 0 to 9 are
            // info, remove, settings select, settings toggle, front, end, up, down, smaller and
            // larger.
            findView(R.id.dms_button_settings_select).setOnClickListener(new ClickListener(this, 2));
            findView(R.id.dms_button_settings_toggle).setOnClickListener(new ClickListener(this, 3));
            findView(R.id.dms_button_move_front).setOnClickListener(new ClickListener(this, 4));
            findView(R.id.dms_button_move_end).setOnClickListener(new ClickListener(this, 5));
            findView(R.id.dms_button_move_up).setOnClickListener(new ClickListener(this, 6));
            findView(R.id.dms_button_move_down).setOnClickListener(new ClickListener(this, 7));
            findView(R.id.dms_button_resize_smaller).setOnClickListener(new ClickListener(this, 8));
            findView(R.id.dms_button_resize_larger).setOnClickListener(new ClickListener(this, 9));
            findView(R.id.dms_button_info).setOnClickListener(new ClickListener(this, 0));
            findView(R.id.dms_button_remove).setOnClickListener(new ClickListener(this, 1));

            // With no searchHelper all three checks are false, so move buttons stay dimmed and the
            // removal-related views are hidden.
            boolean canMoveUp = searchHelper == null ? false : searchHelper.moveItemAndRefresh(searchState, -1, true);
            boolean canMoveDown = searchHelper == null ? false : searchHelper.moveItemAndRefresh(searchState, 1, true);
            removable = searchHelper == null ? false : searchHelper.refreshItem(searchState, false, true);

            // Moving down and moving to the end share canMoveDown, moving up and to the front
            // share canMoveUp; 0.7 alpha dims a button without hiding it.
            float moveDownAlpha = canMoveDown ? 1.0F : 0.7F;
            View moveDownView = findView(R.id.dms_button_move_down);
            if (moveDownView != null) moveDownView.setAlpha(moveDownAlpha);

            float moveUpAlpha = canMoveUp ? 1.0F : 0.7F;
            View moveUpView = findView(R.id.dms_button_move_up);
            if (moveUpView != null) moveUpView.setAlpha(moveUpAlpha);

            float moveToBottomAlpha = canMoveDown ? 1.0F : 0.7F;
            View moveToBottomView = findView(R.id.dms_button_move_end);
            if (moveToBottomView != null) moveToBottomView.setAlpha(moveToBottomAlpha);

            float moveToTopAlpha = canMoveUp ? 1.0F : 0.7F;
            View moveToTopView = findView(R.id.dms_button_move_front);
            if (moveToTopView != null) moveToTopView.setAlpha(moveToTopAlpha);

            // refreshItem's result shows or hides info, remove and both resize buttons together,
            // along with two more views addressed by raw id.
            setVisibility(R.id.dms_button_info, removable ? View.VISIBLE : View.GONE);
            setVisibility(R.id.dms_button_remove, removable ? View.VISIBLE : View.GONE);
            setVisibility(R.id.dms_button_resize_smaller, removable ? View.VISIBLE : View.GONE);
            setVisibility(R.id.dms_button_resize_larger, removable ? View.VISIBLE : View.GONE);
            setVisibility(2131362573, removable ? View.VISIBLE : View.GONE);
            setVisibility(2131362576, removable ? View.VISIBLE : View.GONE);
            return;
        } catch (Throwable t) {
            AppLog.traceErrorWithToast(getContext(), "BsvSearchDialogMenu", "create", t);
        }
    }

    /**
     * This constructor skips the static defaults and the full-width sizing set by the no-argument
     * one.
     */
    public SearchDialogMenu(int layoutId) {
        super(layoutId);
    }
}
