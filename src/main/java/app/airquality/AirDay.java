/*
 * Groups the readings of one day, keyed by their type, and decides which one to show. addItem
 * stores a reading, keeps the latest max-type reading as primary and drops the sorted list.
 * Because of that, sortItems must run before collectItems returns anything besides the primary
 * item. sortItems also chooses the fallback that findItem uses. Days order themselves by sortKey,
 * highest first.
 */
package app.airquality;

import app.dialog.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class AirDay implements Comparable {
    public final HashMap itemsById = new HashMap<>();
    public final int sortKey;
    public StationBase primaryItem;
    public StationBase fallbackItem;
    public ArrayList sortedItems;
    public long updated = 0;
    public int displayMode = 1;

    public AirDay(int sortKey) {
        this.sortKey = sortKey;
        this.sortedItems = new ArrayList();
    }

    public final void addItem(StationBase item) {
        // A second item of the same type replaces the first. updated takes the sort key of the
        // last item added, whatever that item's order.
        itemsById.put(item.type, item);
        this.updated = item.getSortKey();
        if (item.isMaxType()) {
            this.primaryItem = item;
        }
        sortedItems = null;
    }

    public final StationBase findItem(int childType) {
        StationBase item = null;
        // Types outside 0 to 19 skip the map. A miss falls back to the first sorted item, then to
        // the primary one.
        if (childType >= 0 && childType <= 19) {
            item = (StationBase) itemsById.get(childType);
        }
        if (item == null) {
            item = fallbackItem;
            if (item == null) {
                item = primaryItem;
            }
        }
        if (item == null) {
            item = primaryItem;
        }
        return item;
    }

    public final ArrayList collectItems(ArrayList list, boolean forceRefresh, boolean includeMaxType) {
        try {
            if (list == null) {
                list = new ArrayList<>();
            } else if (forceRefresh) {
                list.clear();
            }
            if (includeMaxType) {
                StationBase item = primaryItem;
                if (item != null) {
                    list.add(item);
                }
            }
            if (sortedItems != null && sortedItems.size() > 0) {
                for (Object itemObj : sortedItems) {
                    StationBase item = (StationBase) itemObj;
                    if (!item.isMaxType()) {
                        list.add(item);
                    }
                }
            }
        } catch (Throwable th) {
            AppLog.traceError("AirDay", "getAirDayArray", th);
        }
        return list;
    }

    // Days with a higher sort key come first.
    @Override
    public final int compareTo(Object obj) {
        // For example, sortKey 5 against 3 gives -1, so the day with key 5 sorts first. A null
        // argument also gives -1.
        int i = -1;
        if (obj != null) {
            AirDay day = (AirDay) obj;
            if (day != null) {
                if (sortKey == day.sortKey) {
                    i = 0;
                } else if (sortKey < day.sortKey) {
                    i = 1;
                }
                return i;
            }
        }
        return -1;
    }

    public final void sortItems() {
        this.sortedItems = new ArrayList(itemsById.values());
        Collections.sort(sortedItems);
        // With no items, fallbackItem keeps its previous value. When the first sorted item is
        // max-type and at least two exist, the second item is taken instead.
        if (sortedItems.size() >= 1) {
            fallbackItem = (StationBase) sortedItems.get(0);
        }
        StationBase item = fallbackItem;
        if (item != null && sortedItems.size() >= 2 && fallbackItem.isMaxType()) {
            fallbackItem = (StationBase) sortedItems.get(1);
        }
    }
}
