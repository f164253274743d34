/*
 * Callback that receives a single boolean state.
 */
package app.dialog;

public interface OnToggleListener
{
   void onToggle(boolean state);
}
