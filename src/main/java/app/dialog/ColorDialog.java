/*
 * Lets the user edit one stored color, keyed by mode and widgetId, through a grid of preset
 * shades, red, green and blue bars, and an optional transparency bar. populateViews fills the
 * static shade cache once and binds it to a ColorAdapter. It then loads the current color into the
 * label and bars before attaching a ColorSeekListener to each bar. Every edit goes through
 * setColor, which writes only on a change, refreshes the label and re-tints the callback view.
 * currentColor reads storage on every call rather than a field, and selectedView tracks the grid
 * cell drawn with the strong highlight.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Edits the color stored for the current mode and widget, through the grid, the RGB bars and the
 * optional transparency bar.
 */
public class ColorDialog extends BaseDialogFragment
{

   /**
    * Eleven base colors given as RGB without alpha; initColors makes six shades of each, 66 cells
    * in total.
    */
   public static final int[] presetColors = {
           0x808080,// gray
           0xF44336,// red
           0xE91E63,// pink 粉
           0x9C27B0,// purple
           0x673AB7,// deep purple
           0x3F51B5,// indigo
           0xBCD4,  // cyan
           0x4CAF50,// green
           0xFF9800,// orange
           0x795548,
           0x607D8B,};

   // -80% -50% 0% 20% 40% 90%
   public static final int[]       shadeOffsets = new int[]{-80, -50, 0, 20, 40, 90};

   /**
    * Shared by all dialogs and read by position from the adapter and holders; entries are boxed
    * Integers.
    */
   public static ArrayList cachedColors = null;
   public         TintTarget      callback;
   public         int             mode          = 0;
   public         int             baseColor;
   public         SeekBar         redBar;
   public         SeekBar         greenBar;
   public         SeekBar         blueBar;
   public         View            selectedView;
   /**
    * Read only when an instance is created: lastMode in the no-argument constructor, lastWidgetId
    * by the widgetId initializer.
    */
   public static int             lastWidgetId  = 0;
   public static int             lastMode      = 0;
   /**
    * Reads lastWidgetId when the instance is created.
    */
   public        int             widgetId      = lastWidgetId;

   public ColorDialog()
   {
      super(R.layout.dialog_color);
      mode = lastMode;
      dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
      dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
   }

   /**
    * Formats one 0 to 255 channel as two lowercase hex digits, e.g. 10 gives "0a" and 200 gives
    * "c8".
    */
   public static String toHex(int value)
   {
      String hex;
      if (value == 0)
         hex = "00";
      else if (value < 16)// 补足两位
         hex = '0' + Integer.toHexString(value);
      else
         hex = Integer.toHexString(value);
      return hex;
   }

   /**
    * Compares against the stored value first, so a repeated value writes nothing, refreshes no
    * label and re-tints nothing.
    */
   public static void setColor(ColorDialog d, int c)
   {
      final int widgetId = d.widgetId;
      final int mode = d.mode;
      try
      {
         final Context context = d.getContext();
         int storedColor = BsvStorage.getInstance(context).getColor(context, mode, widgetId);
         if (c != storedColor)
         {
            BsvStorage sharedPrefs = BsvStorage.getInstance(context);
            Context context2 = d.getContext();

            // The key also depends on the current night mode, so day and night colors are stored
            // under separate keys.
            sharedPrefs.putInt(sharedPrefs.colorKey(widgetId, mode, false, AppUtils.isNightMode(context2)), c);

            // Widget 0 writes only one key. Any other widget also writes the variant with the true
            // flag.
            if (widgetId != 0)
               sharedPrefs.putInt(sharedPrefs.colorKey(widgetId, mode, true, AppUtils.isNightMode(context2)), c);

            d.refreshLabel();
            TintTarget callback = d.callback;

            if (callback != null)
            {
               BsvActivity activity = callback.activity;
               // The tint is re-read with the callback's own colorMode and the activity's
               // widgetId, which need not equal this dialog's mode and widgetId.
               activity.setTintById(callback.viewId, BsvStorage.getInstance(activity).getColor(activity, callback.colorMode, activity.widgetId));
            }
         }
      }
      catch (Exception e)
      {
         AppLog.traceError(AppLog.identify(d, "BsvDialogColor"), "setColor", e);
      }
   }

   public final int currentColor()
   {
      return BsvStorage.getInstance(getContext()).getColor(getContext(), mode, widgetId);
   }

   public final void initColors()
   {
      // Once filled, the cache is reused by every later dialog; if filling throws, it stays null
      // and the grid shows no cells.
      if (cachedColors != null) return;
      try
      {
         // 真正初始化
         ArrayList list = new ArrayList<>();

         int baseColor_temp = -6250336;
         for (int i = 0; i < 11; i++)
         {
            for (int j = 0; j < 6; j++)
            {
               int c = presetColors[i];
               int offset = shadeOffsets[j];
               int a = 255;
               if (c == 0xFFFFFF || c == -1) c = baseColor_temp;
               float baseR = Color.red(c);
               float baseG = Color.green(c);
               float baseB = Color.blue(c);
               // Each channel is scaled by 1 + offset/100 and clamped to 0..255, e.g. red 0xF44336
               // at +40% gives 244*1.4=341.6 clamped to 255, 67*1.4 gives 93 and 54*1.4 gives 75;
               // at -80% it gives 48, 13 and 10.
               float deltaR = (1f * offset / 100) * baseR;
               float deltaG = (1f * offset / 100) * baseG;
               float deltaB = (1f * offset / 100) * baseB;
               float resultR = baseR + deltaR;
               float resultG = baseG + deltaG;
               float resultB = baseB + deltaB;
               if (resultR < 0) resultR = 0f;
               if (resultG < 0) resultG = 0f;
               if (resultB < 0) resultB = 0f;
               if (resultR > 255) resultR = 255f;
               if (resultG > 255) resultG = 255f;
               if (resultB > 255) resultB = 255f;

               int color = Color.argb(a, (int) resultR, (int) resultG, (int) resultB);
               // The gray row's first and last shades are replaced by opaque black and opaque
               // white.
               if (i == 0 && j == 0) color = 0xFF000000;
               else if (i == 0 && j == 5) color = 0xFFFFFFFF;

               // Row-major order: base color i, shade j lands at position i*6+j.
               list.add(color);
            }
         }
         // 缓存写完
         cachedColors = list;
      }
      catch (Throwable e)
      {
         AppLog.traceError(AppLog.identify(this, "BsvDialogColor"), "initArrayListColors", e);
      }
   }

   public final void refreshLabel()
   {
      try
      {
         final int currentColor = currentColor();
         setLabelStyle(R.id.color_preview, currentColor);
         BsvStorage.getInstance(getContext());
         int nameId;
         // Only modes 1 and 3 get a named prefix; every other mode shows the values alone.
         if (mode == 1)
            nameId = R.string.color_mode_1;
         else if (mode == 3)
            nameId = R.string.color_mode_3;
         else
            nameId = 0;
         String gridLabel = (nameId == 0) ? null : getString(nameId);
         String labelText = "";
         if (gridLabel != null)
            labelText += gridLabel + ": ";

         labelText += "R:" + Color.red(currentColor) + ",";
         labelText += " G:" + Color.green(currentColor) + ",";
         labelText += " B:" + Color.blue(currentColor);

         // E.g. opaque 0xFFF44336 ends as "R:244, G:67, B:54 (#fff44336)", alpha first.
         labelText += " (#";
         labelText += toHex(Color.alpha(currentColor));
         {
            labelText += toHex(Color.red(currentColor));
            labelText += toHex(Color.green(currentColor));
            labelText += toHex(Color.blue(currentColor)) + ")";
         }
         setText3(R.id.color_textview_text, labelText);
         // Shown as 255 minus alpha, so 0 means opaque, the same scale the transparency bar uses.
         setText3(R.id.color_button_translucent, getString(R.string.Translucent) + ": " + (255 - Color.alpha(currentColor)));
      }
      catch (Exception e)
      {
         AppLog.traceError(AppLog.identify(this, "BsvDialogColor"), "refreshColor", e);
      }
   }

   /**
    * Each call re-reads storage; once bar listeners are attached, a progress change runs
    * ColorSeekListener, which rebuilds the already-stored color, so setColor finds no change and
    * writes nothing.
    */
   public final void syncSeekBars()
   {
      blueBar.setProgress(Color.blue(currentColor()));
      redBar.setProgress(Color.red(currentColor()));
      greenBar.setProgress(Color.green(currentColor()));
   }

   /**
    * Tints the background with baseColor's RGB at alpha 0xFF for strong or 40 for weak; null views
    * and views other than ImageView are ignored.
    */
   public final void highlight(View view, boolean showStrong)
   {
      if (view == null) return;
      if (view instanceof ImageView)
      {
         final int a = showStrong ? 0xFF : 40;
         final int intColor = a << 24 | baseColor & 0xFFFFFF;
         ((ImageView) view).setBackgroundTintList(AppUtils.getColorStateList(intColor));
      }
   }

   @Override
   public String getLogTag()
   {
      return AppLog.identify(this, "BsvDialogColor");
   }

   @Override
   public void populateViews()
   {
      super.populateViews();
      try
      {
         initColors();

         // Must be set before the adapter binds cells, since highlight reads it.
         baseColor = getResources().getColor(R.color.color_0xffb74d, null);
         blueBar = (SeekBar) findView(R.id.color_seekbar_Blue);
         greenBar = (SeekBar) findView(R.id.color_seekbar_Green);
         redBar = (SeekBar) findView(R.id.color_seekbar_Red);

         // 颜色列表
         RecyclerView rv = (RecyclerView) findView(R.id.color_recyclerview_color);
         rv.setAdapter(new ColorAdapter(this));

         refreshLabel();
         syncSeekBars();

         // The transparency bar is optional in the layout; without it alpha changes only through
         // grid clicks, which store opaque colors.
         if (findView(R.id.color_seekbar_Transparent) != null)
         {
            SeekBar alphaBar = (SeekBar) findView(R.id.color_seekbar_Transparent);
            alphaBar.setProgress(255 - Color.alpha(currentColor()));
            alphaBar.setOnSeekBarChangeListener(new ColorSeekListener(this, 0));
         }
         // Attached after the initial setProgress calls, so loading the bars triggers no listener.
         redBar.setOnSeekBarChangeListener(new ColorSeekListener(this, 1));
         greenBar.setOnSeekBarChangeListener(new ColorSeekListener(this, 2));
         blueBar.setOnSeekBarChangeListener(new ColorSeekListener(this, 3));
      }
      catch (Throwable e)
      {
         AppLog.traceError(AppLog.identify(this, "BsvDialogColor"), "BsvDialogColor", e);
      }
      // Runs even if setup above threw.
      makeWindowTransparent();
   }

   /**
    * Leaves mode at 0 and the dialog size unset; widgetId still comes from lastWidgetId.
    */
   public ColorDialog(int layoutId)
   {
      super(layoutId);
   }
}
