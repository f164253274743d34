/*
 * Feeds the rows of a home-screen widget list through Android's RemoteViewsFactory contract.
 * onDataSetChanged picks the station for widgetId, preferring one already loaded, and rebuilds
 * items by letting each AirDay of that station append its rows. getCount, getItemId and getViewAt
 * then read that list, and getViewAt turns each row into a list_row view with a description, one
 * AQI badge chosen by category, optional text sizing and a click fill-in intent. The fields items,
 * context, widgetId and packageName must be set before the host calls in; items must not be null,
 * since getCount calls size() on it.
 */
package app.airquality;

import app.dialog.AppLog;
import app.view.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.galrarel.airquality.AirApplication;

import java.util.ArrayList;

/**
 * Supplies the rows of the air quality widget list.
 */
public final class AirWidgetAdapter implements RemoteViewsService.RemoteViewsFactory {
    /**
     * The six AQI badge views, indexed by category 0 to 5; getViewAt shows only the one whose
     * index equals item.category, so a category outside that range shows no badge.
     */
    public static final int[] textIds = new int[]{R.id.AirAqiTextview0, R.id.AirAqiTextview1, R.id.AirAqiTextview2,R.id.AirAqiTextview3, R.id.AirAqiTextview4,R.id.AirAqiTextview5};
    /**
     * Rows as StationBase objects; onDataSetChanged clears and refills this same list in place.
     */
    public ArrayList items;
    public Context context;

    public int widgetId = 0;
    public String packageName;

    /**
     * Position of the previous getViewAt call, kept only to decide whether to log the next
     * request.
     */
    public int lastPosition;
    /**
     * Station chosen by the last onDataSetChanged; its key is put into every row's click intent.
     */
    public AirStation station;

    /**
     * Returns null for a position outside the list or on any failure, such as an element that is
     * not a StationBase; getViewAt renders null as the settings prompt row.
     */
    public StationBase getItem(int position) {
        StationBase item = null;
        try{
        if ((position >= 0) && position < items.size())
            item = (StationBase) items.get(position);
        }catch (Throwable e){
            AppLog.traceError("AirWidgetAdapter", "getItemId pos= " + position, e);
        }
        return item;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        long id = 0;
        try{
            StationBase item = getItem(position);
            if (item != null)
                id = item.getSortKey();
        } catch (Throwable e){
            AppLog.traceError("AirWidgetAdapter", "getItemId pos= " + position, e);
        }
        return id;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        Context context =  this.context;
        int widgetId = this.widgetId;
        RemoteViews remoteView = null;
        // Sequential requests are not logged: after position 4, a request for 5 is quiet, but one
        // for 2 is logged.
        if (position != (lastPosition +1))
            AppLog.trace("AirWidgetAdapter", "getViewAt " + position + " widgetID=" + widgetId);
        lastPosition = position;
        try{
            remoteView = new RemoteViews(packageName, R.layout.list_row);
            StationBase item = getItem(position);
            if (item != null) {
                int sp = 0;
                // The size is read only on API 31 and later; otherwise sp stays 0 and every size
                // change below is skipped.
                if (Build.VERSION.SDK_INT >= 31)
                    sp = AirSettings.getInstance(AirApplication.instance).getTextSize(widgetId);
                // The gradus view is never shown here: max-type rows drop it from the layout,
                // while other rows keep its space empty.
                int visibility = item.isMaxType() ? View.GONE : View.INVISIBLE;
                remoteView.setViewVisibility(R.id.gradus, visibility);
                Resources res = null;
                if (context != null)
                    res = context.getResources();
                remoteView.setTextViewText(R.id.AirStationTextVie, item.buildDescription(context, res, true, false, false, null));
                if (sp > 0)
                    remoteView.setTextViewTextSize(R.id.AirStationTextVie, TypedValue.COMPLEX_UNIT_SP, sp);

                for (int i = 0; i < textIds.length; i++) {
                    if (item.category == i) {
                        String aqiText = item.getAqiText();
                        if (aqiText == null)
                            aqiText = "";
                        remoteView.setTextViewText(textIds[i], aqiText);
                        remoteView.setViewVisibility(textIds[i], View.VISIBLE);
                        if (sp > 0 && Build.VERSION.SDK_INT >= 31) {
                            remoteView.setTextViewTextSize(textIds[i], TypedValue.COMPLEX_UNIT_SP, sp);
                            // The badge box scales with the text size, e.g. sp 14 gives 47.6 wide
                            // by 21 high.
                            ViewUtils.setViewLayoutWidth(remoteView, textIds[i], sp * 3.4f);
                            ViewUtils.setViewLayoutHeight(remoteView, textIds[i], sp * 1.5f);
                        }
                    } else remoteView.setViewVisibility(textIds[i], View.GONE);
                }
            } else {
                // No row at this position: hide the gradus and all badges and show the settings
                // prompt instead.
                remoteView.setViewVisibility(R.id.gradus, View.GONE);
                remoteView.setViewVisibility(R.id.AirAqiTextview0, View.GONE);
                remoteView.setViewVisibility(R.id.AirAqiTextview1, View.GONE);
                remoteView.setViewVisibility(R.id.AirAqiTextview2, View.GONE);
                remoteView.setViewVisibility(R.id.AirAqiTextview3, View.GONE);
                remoteView.setViewVisibility(R.id.AirAqiTextview4, View.GONE);
                remoteView.setViewVisibility(R.id.AirAqiTextview5, View.GONE);
                remoteView.setTextViewText(R.id.AirStationTextVie, context.getText(R.string.clickforsettings));
            }
            // The colour is applied in both branches, so filled rows and the prompt row share the
            // widget's text colour.
            remoteView.setTextColor(R.id.AirStationTextVie, AirSettings.getInstance(AirApplication.instance).getColor(AirApplication.instance, 3, widgetId));
            // The extras tell the click handler which row was tapped and, when a station is set,
            // which station it belongs to.
            Intent fillInIntent = new Intent();
            fillInIntent.putExtra("ItemPosition", position);
            if (station != null)
                fillInIntent.putExtra("StationKey", station.key);
            remoteView.setOnClickFillInIntent(R.id.listview_widget, fillInIntent);
        } catch (Throwable e) {
            AppLog.traceError("AirWidgetAdapter", "getViewAt widgetID=" + widgetId, e);
        }
        return remoteView;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the same list_row layout.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onCreate() {
        AppLog.trace("AirWidgetAdapter", "onCreate " + widgetId);
    }

    @Override
    public void onDataSetChanged() {
        int widgetId = this.widgetId;
        AppLog.trace("AirWidgetAdapter", "onDataSetChanged widgetID=" + widgetId);
        try {
            long timeStart = System.currentTimeMillis();
            // Looks up the station assigned to this widget id.
            AirStation st = (AirStation) OfflineStationCollection.getOnlineInstance().getStationForWidget(widgetId, context, null, true);
            String widgetError = "";
            // Prefer a station that is already loaded over one that is not
            if (st != null) {
                // A loaded lookup result always wins. An unloaded one gives way to the cached
                // station if that is loaded, otherwise it replaces it. A null result falls back to
                // the cached station.
                if (!st.isLoaded())
                    if ((station == null) || !station.isLoaded())
                        station = st;
                    else st = station;
                else
                    station = st;
            } else {
                st = station;
            }
            // The sizes before and after the rebuild go into the log line below.
            int oldSize = this.items.size();
            if (st != null) {
                widgetError = st.getKeyNoNull();
                if (!st.isLoaded())
                    widgetError = widgetError + " not loaded from file";
                else {
                    ArrayList items = this.items;
                    try {
                        // Rows are rebuilt in place: the existing list is cleared, then each
                        // AirDay appends its rows through collectItems.
                        if (items == null) items = new ArrayList();
                        else items.clear();
                        ArrayList list = st.airItems;
                        int n = list.size();
                        for (int i = 0; i < n; i++) {
                            AirDay group = (AirDay) list.get(i);
                            group.collectItems(items, false, true);
                        }
                    } catch (Throwable e) {
                        AppLog.traceError("AirStation", "getAirDayArray", e);
                    }

                    // widgetError gathers status text for the log; an empty rebuild still leaves
                    // the list cleared.
                    if (items != null) {
                        if (items.size() > 0) {
                            this.items = items;
                            widgetError = widgetError + " newItems=OK ";
                        } else widgetError = widgetError + " newItems=empty ";
                    } else widgetError = widgetError + " newItems=null ";
                }
            } else widgetError = " station is null";

            int newSize = this.items.size();
            // One log line per refresh, with elapsed milliseconds, status text, the sizes and the
            // widget id.
            AppLog.trace("AirWidgetAdapter", "refresh time=" + (System.currentTimeMillis() - timeStart) + widgetError + " oldSize=" + oldSize + " newSize=" + newSize + " widgetID=" + widgetId);
        } catch (Throwable e) {
            AppLog.traceError("AirWidgetAdapter", "refresh", e);
        }
    }

    @Override
    public void onDestroy() {
        int widgetId = this.widgetId;
        AppLog.trace("AirWidgetAdapter", "onDestroy widgetID=" + widgetId);
    }
}
