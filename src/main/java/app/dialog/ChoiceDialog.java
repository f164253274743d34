/*
 * Shows up to five choice buttons built from a string array and reports the picked index to an
 * OnResultListener, or -1 when the dialog goes away without a pick. show2 checks its inputs and
 * builds the dialog through the two-argument constructor, which also copies choices and listener
 * into static fields. The no-argument constructor reads those fields back, so a fragment the
 * framework recreates gets the last-shown values. populateViews fills, hides and wires the
 * buttons, and onStop sends -1 if chosen is still false when the dialog is removed or its activity
 * finishes.
 */
package app.dialog;

import android.text.TextUtils;
import android.view.ViewGroup;

public class ChoiceDialog extends BaseDialogFragment
{
   /**
    * Button views in display order; position i here is the index handed to its click listener, so
    * at most five choices appear and any further entries are never shown.
    */
   public static final int[] buttonIds = new int[]{R.id.choice_dialog_item0, R.id.choice_dialog_item1, R.id.choice_dialog_item2, R.id.choice_dialog_item3, R.id.choice_dialog_item4};
   /**
    * One static pair for every instance, overwritten by each two-argument construction, so a
    * dialog recreated later reads whatever was shown last.
    */
   public static String[]    sharedChoices;
   public static OnResultListener    sharedListener;

   public final String[]      choices;
   public final OnResultListener      listener;
   public       boolean       chosen = false;

   public ChoiceDialog()
   {
      super(R.layout.dialog_choice);
      choices = sharedChoices;
      listener = sharedListener;
      dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
      dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
   }

   public static void show2(BsvActivity activity, String[] choices, OnResultListener listener)
   {
      // Bad input only logs and returns, so the listener is never called in that case.
      if (activity == null || choices == null || choices.length == 0)
      {
         AppLog.trace("BsvDialogChoice", "create wrong params");
         return;
      }

      try
      {
         ChoiceDialog dlg = new ChoiceDialog(choices, listener);
         dlg.show(activity.getSupportFragmentManager(), "BsvDialogChoice");
      }
      catch (Throwable e)
      {
         // Any failure while building or showing is logged with a toast instead of propagating to
         // the caller.
         AppLog.traceErrorWithToast(activity, "BsvDialogChoice", "create", e);
      }
   }

   // 同时写入静态字段，供无参构造（重建时）取回
   public ChoiceDialog(String[] choices, OnResultListener listener)
   {
      super(R.layout.dialog_choice);
      this.choices = choices;
      sharedChoices = choices;
      this.listener = listener;
      sharedListener = listener;
      dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
      dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
   }

   @Override
   public void onStop()
   {
      super.onStop();

      // If nothing set chosen before the dialog goes away (dismissed, or its screen finishing),
      // the listener receives -1; a stop while the app is only in the background reports nothing.
      if (listener != null && !chosen && (isRemoving() || requireActivity().isFinishing()))
      {
         String dialogName = AppLog.identify(this, "BsvDialogFragment");
         AppLog.trace(dialogName, "onStop set onChoice: -1");
         listener.onResult(-1);
      }
   }

   // 所有布局/出现/按钮初始化在 populateViews 中完成
   @Override
   public void populateViews()
   {
      super.populateViews();
      try
      {
         makeWindowTransparent();

         // 标题与文案（需要时可改为非空）
         final String title = null;
         // Both stay null, so setTextOrHide hides the text view and the title is hidden because
         // isEmpty(null) is true.
         final String text  = null;
         setTextOrHide(R.id.dialog_textview_text, text);
         setVisibleIf(R.id.dialog_textview_title, !TextUtils.isEmpty(title));

         final int[] buttonIds = ChoiceDialog.buttonIds;
         for (int i = 0; i < buttonIds.length; i++)
         {
            final int id = buttonIds[i];
            // Buttons past the end of choices get null, e.g. three choices leave buttons 3 and 4
            // without text, and setTextOrHide below then hides them.
            final String btnTitle = (i < choices.length) ? choices[i] : null;
            if (!TextUtils.isEmpty(btnTitle))
               setText3(id, btnTitle);

            // 无文本的按钮隐藏
            setTextOrHide(id, btnTitle);

            // 点击事件
            final int index = i;
            // Every button gets a listener with its own index, even those hidden just above.
            findView(id).setOnClickListener(new DialogResultClickListener(this, index));
         }

         // 焦点（先第一项）
         BsvStorage store = BsvStorage.getInstance(null);
         if (store.isTelevision())
         {
            findView(buttonIds[0]).requestFocus();
         }
      }
      catch (Throwable e)
      {
         AppLog.traceErrorWithToast(getContext(), "BsvDialogChoice", "create", e);
      }
   }
}
