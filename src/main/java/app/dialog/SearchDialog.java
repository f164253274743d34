/*
 * Presents a searchable location list: refreshFilter reads the text field and either shows recent
 * items, when the field is empty and recent items exist, or saves the text as lastSearch and
 * starts a remote location query through request. The dialog serves as its own
 * SelectableItemSource over recentList; a non-empty lastSearch adds an extra row at adapter
 * position 0, so recent items sit one position lower and getPositionForRecentList and the +1
 * adjustments convert between the two numberings. Menu listeners reach the dialog through the
 * static instance, and the pin, move and delete methods validate the view holder, map its position
 * and then notify the adapter.
 */
package app.dialog;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.airquality.AirActivityListener;
import app.airquality.OfflineStationCollection;
import app.bridge.CallbackHolder;
import app.core.CallbackDispatcher;
import app.requests.RequestCallback;
import com.galrarel.core.BsvRecyclerView;

/**
 * Static instance holds the most recent dialog built with arguments; the no-argument constructor
 * and the menu listeners read it.
 */
public class SearchDialog extends BaseDialogFragment implements SelectableItemSource {
    public BsvRecyclerView recyclerView;
    public EditText searchInput;
    public static SearchDialog instance = null;
    public static SearchDialog lastInstance = null;
    public AirActivityListener callback = null;
    public OfflineStationCollection request = null;
    /**
     * Text of the last remote search, loaded from and saved to storage; when non-empty it adds the
     * extra row at position 0.
     */
    public String lastSearch;
    public String prefsKey;
    /**
     * Query used when the text field is empty, so an empty field still yields a non-empty
     * searchText.
     */
    public String defaultSearch = "A";

    /**
     * Last effective query handled by refreshFilter; a new query runs only when the computed text
     * differs from it.
     */
    public String searchText;
    public RecentListAdapter adapter;
    public ItemSource recentList;

    /**
     * Reads the saved last search under LastSearch_user_AirDialogSearch, the same key
     * refreshFilter writes, and registers this dialog as instance so menu actions and later
     * no-argument constructions find it.
     */
    public SearchDialog(OfflineStationCollection request, AirActivityListener callback, OfflineStationCollection listRecentes) {
        super(R.layout.airstation_search_dialog);
        this.request = request;
        this.callback = callback;
        this.prefsKey = "AirDialogSearch";
        BsvStorage prefs = BsvStorage.getInstance(getContext());
        this.lastSearch = prefs.getString("LastSearch_user_".concat(this.prefsKey), null);
        this.recentList = listRecentes;
        this.dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        this.dialogHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        instance = this;
    }

    /**
     * Copies request, callback, storage key, recent list and last search from instance; with no
     * instance only the layout is set, request stays null and refreshFilter then does nothing. It
     * does not replace instance.
     */
    public SearchDialog() {
        super( instance == null ? R.layout.airstation_search_dialog : instance.layoutId );
        if (instance != null) {
            this.request = instance.request;
            this.callback = instance.callback;
            this.prefsKey = instance.prefsKey;
            this.recentList = instance.recentList;
            this.lastSearch = instance.lastSearch;
            this.dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            this.dialogHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    public final void refresh() {
        try {
            super.refresh();
            Context context = getContext();
            View highlighted = AdAdapter.highlightedView;
            int position = 0;
            // Restore the highlighted item's background one second after it was highlighted
            if (highlighted != null && System.currentTimeMillis() - AdAdapter.highlightTime > 1000L) {
                try {
                    // With no context the tint falls back to color value 0.
                    highlighted.setBackgroundTintList(AppUtils.getColorStateList(context == null ? 0 : context.getColor(2131099743)));
                    AdAdapter.highlightedView = null;
                } catch (Throwable ex) {
                    AppLog.trace("BsvAdapter", "ViewHolder.onTimer");
                }
            }
            BsvRecyclerView view = recyclerView;
            if (view != null) {
                try {
                    LinearLayoutManager linearLayoutManager = view.getLinearLayoutManager();
                    // Positions default to -1 so that, without a layout manager, last stays
                    // negative and the loop below is skipped.
                    int last = -1;
                    int first;
                    if (linearLayoutManager == null) {
                        first = -1;
                    } else {
                        first = linearLayoutManager.findFirstVisibleItemPosition();
                    }
                    if (linearLayoutManager != null) {
                        last = linearLayoutManager.findLastVisibleItemPosition();
                    }
                    if (first >= 0) {
                        position = first;
                    }
                    if (position >= 0 && last >= 0 && last >= position) {
                        // Resets every visible holder from first to last inclusive; empty slots
                        // are skipped, but the first holder that is not a BaseViewHolder ends the
                        // loop.
                        for (; position <= last; position++) {
                            RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(position);
                            if (holder != null) {
                                if (!(holder instanceof BaseViewHolder)) {
                                    break;
                                }
                                ((BaseViewHolder) holder).reset();
                            }
                        }
                    }
                } catch (Throwable ex) {
                    AppLog.traceError(view.getBsvTag(), "refreshVisibleItems", ex);
                }
            }
            // Runs on every refresh; its cached searchText keeps it from restarting a search when
            // the text is unchanged.
            refreshFilter();
        } catch (Throwable ex) {
            AppLog.traceError(getLogTag(), "refresh", ex);
        }
    }

    @Override
    public final String getLogTag() {
        return AppLog.identify(this, "BsvSearchDialog");
    }

    /**
     * Each guard logs and returns before anything changes, and the adapter is told about the
     * removal only after the recent list's isAvailable returns true for the mapped index. The
     * removal is reported at the adapter position, which includes the extra row, not at the
     * recent-list index.
     */
    public final void deleteItem(AdViewHolder viewHolder) {
        try {
            // While canShowBanner is true the call is a silent no-op.
            if (canShowBanner()) {
                return;
            }
            if (viewHolder == null) {
                AppLog.traceError(getLogTag(), "deleteAndRefreshAdapter viewHolder == null" , null);
                return;
            }
            if (recentList == null || !(recentList instanceof SelectableItemSource)) {
                AppLog.traceError(getLogTag(), "deleteAndRefreshAdapter !IBsvRecentListPinned" , null);
                return;
            }
            int position = viewHolder.findPosition();
            if (position < 0) {
                AppLog.traceError(getLogTag(), "deleteAndRefreshAdapter Position == -1" , null);
                return;
            }
            int posRecentList = getPositionForRecentList(position);
            if (posRecentList < 0) {
                AppLog.traceError(getLogTag(), "deleteAndRefreshAdapter getPositionForRecentList == -1" , null);
                return;
            }
            if (!((SelectableItemSource)recentList).isAvailable(posRecentList)) {
                AppLog.traceError(getLogTag(), "deleteAndRefreshAdapter !test delete Position=" + posRecentList, null);
                return;
            }
            if (adapter != null) {
                adapter.notifyItemRemoved(position);
            }
            int size = getCount();
            AppLog.trace(getLogTag(), "deleteAndRefreshAdapter Position=" + position + " size=" + size);
        } catch (Throwable ex) {
            AppLog.traceError(getLogTag(), "deleteAndRefreshAdapter ", ex);
        }
    }

    /**
     * Returns false without logging when there is no selectable recent list or test is true, and
     * returns true once the position checks pass; it only logs, and the adapter is not notified
     * here. With isAll both positions are taken as 0, so the holder's own position is not looked
     * up.
     */
    public final boolean refreshItem(AdViewHolder viewHolder, boolean isAll, boolean test) {
        try {
            if (recentList == null || !(recentList instanceof SelectableItemSource)) {
                return false;
            }
            if (test) {
                return false;
            }
            if (canShowBanner()) {
                return false;
            }
            if (viewHolder == null) {
                AppLog.traceError(getLogTag(), "downloadFromInternetAndRefreshAdapter viewHolder == null" , null);
                return false;
            }
            if (recentList == null || !(recentList instanceof SelectableItemSource)) {
                AppLog.traceError(getLogTag(), "downloadFromInternetAndRefreshAdapter !IBsvRecentListPinned" , null);
                return false;
            }
            int pos = isAll ? 0 : viewHolder.findPosition();
            if (pos < 0) {
                AppLog.traceError(getLogTag(), "downloadFromInternetAndRefreshAdapter Position == -1" , null);
                return false;
            }
            int posRecentList = isAll ? 0 : getPositionForRecentList(pos);
            if (posRecentList < 0) {
                AppLog.traceError(getLogTag(), "downloadFromInternetAndRefreshAdapter getPositionForRecentList == -1" , null);
                return false;
            }
            AppLog.trace(getLogTag(), "downloadFromInternetAndRefreshAdapter Position=" + pos + " isAll=" + isAll + " iRet=0");
            return true;
        } catch (Throwable ex) {
            AppLog.traceError(getLogTag(), "downloadFromInternetAndRefreshAdapter ", ex);
            return false;
        }
    }

    /**
     * Converts an adapter position to a recent-list index. With lastSearch set, position 0 is the
     * extra row: 0 maps to -1, which callers reject, and 3 maps to 2; with lastSearch empty the
     * position is returned unchanged.
     */
    public final int getPositionForRecentList(int position) {
        if (recentList == null || position < 0)
            return -1;
        if (TextUtils.isEmpty(lastSearch))
            return position;
        return position - 1;
    }

    /**
     * isTest skips the canShowBanner guard and the adapter notification, so it only reports
     * whether the recent list's find accepts the move; a refused move then passes false as
     * traceMaybeError's flag.
     */
    public final boolean moveItemAndRefresh(AdViewHolder viewHolder, int posDir, boolean isTest) {
        try {
            if (!isTest && canShowBanner()) {
                return false;
            }
            if (viewHolder == null) {
                AppLog.traceError(getLogTag(), "moveAndRefreshAdapter viewHolder == null testOnly=" + isTest , null);
                return false;
            }
            if (recentList == null || !(recentList instanceof SelectableItemSource)) {
                AppLog.traceError(getLogTag(), "moveAndRefreshAdapter !IBsvRecentListPinned testOnly=" + isTest , null);
                return false;
            }
            int position = viewHolder.findPosition();
            if (position < 0) {
                AppLog.traceError(getLogTag(), "moveAndRefreshAdapter Position == -1" , null);
                return false;
            }
            int posRecentList = getPositionForRecentList(position);
            if (posRecentList < 0) {
                AppLog.traceError(getLogTag(), "moveAndRefreshAdapter getPositionForRecentList == -1" , null);
                return false;
            }
            int newPos = ((SelectableItemSource)recentList).find(posRecentList, posDir, isTest);
            if (newPos < 0) {
                AppLog.traceMaybeError(getLogTag(), "moveAndRefreshAdapter !move Position=" + posRecentList, !isTest);
                return false;
            }
            // Maps the recent-list index back to an adapter position. Example with lastSearch set:
            // adapter position 2 is index 1; if find with direction -1 returns 0, that gives
            // adapter position 1, and the adapter is told to move 2 to 1.
            newPos = (recentList != null && newPos >= 0) ? (TextUtils.isEmpty(lastSearch) ? newPos : newPos + 1) : -1;
            // No notification when the item stays where it was or when only testing.
            if (adapter != null && newPos >= 0 && newPos != position && !isTest) {
                adapter.notifyItemMoved(position, newPos);
            }
            AppLog.trace(getLogTag(), "moveAndRefreshAdapter from=" + position + " to=" + newPos + " testOnly=" + isTest);
            return true;
        } catch (Throwable ex) {
            AppLog.traceError(getLogTag(), "moveAndRefreshAdapter ", ex);
            return false;
        }
    }

    /**
     * Forwards the tapped row to callback, then dismisses; true is returned whether or not a
     * callback is set.
     */
    public final boolean onItemClick(int position, String name, String label, Object data) {
        AppLog.trace(getLogTag(), "processOnClick pos=" + position + "key=" + (name == null ? "null" : name) + "name=" + (label == null ? "null" : label) + "object=" + (data == null ? "null" : data.toString()));
        if (callback != null) {
            callback.onEvent(position, name, label, data);
        }
        dismiss();
        return true;
    }

    public final void refreshFilter() {
        try {
            if (searchInput != null && request != null) {
                String input = searchInput.getText().toString();
                String search;
                if (TextUtils.isEmpty(input)) {
                    search = defaultSearch;
                } else {
                    search = input;
                }
                if (TextUtils.isEmpty(search)) {
                    search = "";
                }
                // Example: the field is empty and searchText is null, so search becomes A and
                // differs from it, and with a non-empty recent list the recent adapter is
                // installed; typing Rome next gives Rome, which differs from A, so Rome is stored
                // and searched. A later refresh with Rome still typed compares equal and does
                // nothing.
                if (searchText == null || searchText.compareTo(search) != 0) {
                    searchText = search;
                    setVisibility(R.id.filteredCircle, View.GONE);
                    // Recent items show only for an empty field; an empty field with no recent
                    // items still goes to the search branch, storing an empty lastSearch and
                    // querying with defaultSearch.
                    if (TextUtils.isEmpty(input) && recentList != null && recyclerView != null && recentList.getCount() > 0) {
                        adapter = new RecentListAdapter(this);
                        CallbackHolder clickHandler = new CallbackHolder(14, this);
                        // The dialog itself is the adapter's data source, so the row numbering
                        // includes the lastSearch row.
                        adapter.source = this;
                        adapter.itemModel = clickHandler;
                        adapter.layoutId = R.layout.airstation_search_item;
                        adapter.notifyDataSetChanged();
                        recyclerView.setBsvAdapterList(getContext(), adapter);
                    } else {
                        lastSearch = input;
                        BsvStorage prefs = BsvStorage.getInstance(getContext());
                        String key = prefsKey;
                        // A null prefsKey falls back to the plain LastSearch key.
                        prefs.putString(key != null ? "LastSearch_user_".concat(key) : "LastSearch", input);
                        setSearchList(searchText);
                    }
                }
            }
        } catch (Throwable ex) {
            AppLog.traceError(getLogTag(), "refreshFilter", ex);
        }
    }

    /**
     * Flips the row's pinned state as reported by isSelectable, swaps the pinnedOn and pinnedOff
     * icons to match, and moves the row to the position findNext returns for the new value. Guards
     * log and return without change; canShowBanner true returns silently.
     */
    public final void setPinned(AdViewHolder viewHolder) {
        try {
            if (canShowBanner()) {
                return;
            }
            if (viewHolder == null) {
                AppLog.traceError(getLogTag(), "setPinnedAndRefreshAdapter viewHolder == null" , null);
                return;
            }
            if (recentList == null || !(recentList instanceof SelectableItemSource)) {
                AppLog.traceError(getLogTag(), "setPinnedAndRefreshAdapter !IBsvRecentListPinned" , null);
                return;
            }
            int position = viewHolder.findPosition();
            if (position < 0) {
                AppLog.traceError(getLogTag(), "setPinnedAndRefreshAdapter position3 == -1" , null);
                return;
            }
            boolean isPinned = isSelectable(position);
            isPinned = !isPinned;
            int newPosition = findNext(position, isPinned);
            viewHolder.setVisibility(R.id.pinnedOff, isPinned ? View.GONE : View.VISIBLE);
            viewHolder.setVisibility(R.id.pinnedOn, isPinned ? View.VISIBLE : View.GONE);
            // No move is reported when findNext fails or returns the same position; the icons are
            // updated regardless.
            if (newPosition >= 0 && position >= 0 && position != newPosition && adapter != null) {
                adapter.notifyItemMoved(position, newPosition);
            }
            AppLog.trace(getLogTag(), "setPinnedAndRefreshAdapter isPinned=" + isPinned + " newPosition=" + newPosition + " oldPosition=" + position);
        } catch (Throwable ex) {
            AppLog.traceError(getLogTag(), "setPinnedAndRefreshAdapter ", ex);
        }
    }

    /**
     * request must be non-null; refreshFilter checks it before calling. The result is delivered
     * through the CallbackDispatcher built here with the query, which the RequestCallback receives
     * along with the store.
     */
    public final void setSearchList(String search) {
        AppLog.trace(getLogTag(), "setSearchList. search=" + search);
        Context context = getContext();
        CallbackDispatcher onResult = new CallbackDispatcher(8, this, search, false);
        OfflineStationCollection store = request;
        // Spaces and commas become underscores, so "New York, NY" is sent as "New_York__NY", and
        // other reserved characters are escaped. An empty query produces no URL and no request.
        String url = TextUtils.isEmpty(search) ? null
                : String.format("galrarel://getLocation.aspx?max=100&type=2&coordinates=1&_galrarel_params_&filter=%1$s",
                Uri.encode(search.replace(' ', '_').replace(',', '_')));
        boolean isSearch;
        if (!TextUtils.isEmpty(url)) {
            String lastUrl;
            // Skip a repeated request for the same URL while the previous one is still in progress
            if (store.callback != null && (lastUrl = store.lastKey) != null && lastUrl.compareTo(url) == 0 && !store.callback.canRetry(1000L)) {
                AppLog.trace("AirStations", "searchFromInternet false: mBsvRequest.isReadyForNewRequest() waitDelay=");
                isSearch = false;
            } else {
                // The new URL is recorded before the old request is cancelled, so a repeat of this
                // query can be recognised as a duplicate while it runs.
                store.lastKey = url;
                BsvRequest previous = store.callback;
                if (previous != null) {
                    // The previous request is marked cancelled, its underlying call cancelled and
                    // its state set to 4 before a new one replaces it in store.callback; a failure
                    // here is logged and does not stop the new request.
                    try {
                        previous.cancelled = true;
                        XmlRequestWithHeaders call = previous.request;
                        if (call != null) {
                            call.cancel();
                        }
                        previous.state = 4;
                    } catch (Throwable ex) {
                        AppLog.traceError("BsvRequest", "cancel", ex);
                    }
                }
                isSearch = (store.callback = new BsvRequest()).enqueue(store, context, url, new RequestCallback(5, store, onResult), 0);
            }
        } else {
            AppLog.trace("AirStations", "searchFromInternet newURL is null ");
            isSearch = false;
        }
        if (isSearch) {
            AppLog.trace(getLogTag(), "refreshFilter search start " + search);
            // View 2131362539 is shown only when a request was started.
            setVisibility(2131362539, View.VISIBLE);
        } else {
            AppLog.trace(getLogTag(), "setSearchList search not start " + search);
        }
    }

    /**
     * Looks up the list and text field after the base class builds the views; until then refresh
     * and refreshFilter skip the work that needs them.
     */
    @Override
    public final void populateViews() {
        super.populateViews();
        requestFocusOn(R.id.filteredQuery, true);
        recyclerView = (BsvRecyclerView) findView(R.id.list);
        searchInput = (EditText) findView(R.id.filteredQuery);
        AppLog.trace(getLogTag(), "onCreate RecentList.size=" + (recentList == null ? -1 : recentList.getCount()));
    }

    /**
     * Returns the recent-list index shifted by one when lastSearch adds the extra row, and -1 when
     * the item is null, absent or the list is not selectable.
     */
    @Override
    public final int indexOf(Object item) {
        int position = -1;
        if (item != null && recentList != null) {
            if (recentList instanceof SelectableItemSource) {
                int found = ((SelectableItemSource) recentList).indexOf(item);
                if (found >= 0) {
                    position = TextUtils.isEmpty(lastSearch) ? found : found + 1;
                }
            }
        }
        return position;
    }

    @Override
    public final int getCount() {
        int c = recentList == null ? 0 : recentList.getCount();
        // Example: four recent items and a non-empty lastSearch give five rows.
        return (c >= 0 && !TextUtils.isEmpty(lastSearch)) ? c + 1 : c;
    }

    @Override
    public final String getLabel(int position) {
        // Position 0 is the lastSearch row, which has no label or item of its own; later positions
        // shift down by one.
        if (!TextUtils.isEmpty(lastSearch)) {
            if (position == 0) {
                return null;
            }
            position--;
        }
        return recentList == null ? null : recentList.getLabel(position);
    }

    @Override
    public final Object getItem(int position) {
        if (!TextUtils.isEmpty(lastSearch)) {
            if (position == 0) {
                return null;
            }
            position--;
        }
        return recentList == null ? null : recentList.getItem(position);
    }

    /**
     * For the lastSearch row, formatType 0 returns the saved search text, 1 returns the
     * current_location string when a context is given, and any other type returns label unchanged.
     */
    @Override
    public final String formatLabel(int number, int formatType, Context context, String label) {
        if (!TextUtils.isEmpty(lastSearch)) {
            if (number == 0) {
                if (formatType == 0) {
                    return lastSearch;
                }
                return (formatType == 1 && context != null) ? context.getString(R.string.current_location) : label;
            }
            number--;
        }
        return recentList == null ? null : recentList.formatLabel(number, formatType, context, label);
    }

    @Override
    public final int find(int index, int direction, boolean testOnly) {
        return 0;
    }

    @Override
    public final boolean isSelectable(int index) {
        if (recentList == null || index < 0) {
            return false;
        }
        if (!(recentList instanceof SelectableItemSource)) {
            return false;
        }
        // With lastSearch set, adapter position 0 maps to -1 and is never selectable.
        index = getPositionForRecentList(index);
        if (index < 0) {
            return false;
        }
        return ((SelectableItemSource)recentList).isSelectable(index);
    }

    @Override
    public final boolean isAvailable(int index) {
        return false;
    }

    /**
     * Maps the adapter position into the recent list, asks it for the item's position under the
     * new pinned value and maps a non-negative answer back by adding one when lastSearch is set; a
     * negative answer is returned as is.
     */
    @Override
    public final int findNext(int index, boolean newPinnedValue) {
        if (recentList == null || index < 0 || !(recentList instanceof SelectableItemSource)) {
            return -1;
        }
        int posRecentList = getPositionForRecentList(index);
        int newPosition = ((SelectableItemSource)recentList).findNext(posRecentList, newPinnedValue);
        if (newPosition >= 0) {
            newPosition = (recentList == null || newPosition < 0 ? -1 : (TextUtils.isEmpty(lastSearch) ? newPosition : newPosition + 1));
            AppLog.trace(getLogTag(), "pinnedNo newPosition=" + newPosition + " oldPosition=" + posRecentList);
            return newPosition;
        }
        return newPosition;
    }

}
