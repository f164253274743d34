/*
 * Callback for a numbered event with a type, an element id and a payload object.
 */
package app.dialog;

public interface EventListener {
    boolean onEvent(int event, String typeX, String elementId, Object span);
}
