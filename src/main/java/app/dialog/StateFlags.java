/*
 * Two mutable flags, both false until set, with no behavior.
 */
package app.dialog;

public final class StateFlags {

   public boolean active = false;

   public boolean enabled = false;

}
