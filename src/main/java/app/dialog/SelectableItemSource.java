/*
 * Extends ItemSource with search, selection and availability checks by position, and index lookup
 * by item.
 */
package app.dialog;

public interface SelectableItemSource extends ItemSource {
    int findNext(int position, boolean pinned);
    int find(int startPosition, int offset, boolean testOnly);
    boolean isSelectable(int position);
    boolean isAvailable(int position);
    int indexOf(Object item);
}
