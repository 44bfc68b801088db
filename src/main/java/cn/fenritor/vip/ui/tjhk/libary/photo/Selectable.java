/*
 * Selection bookkeeping for photos: count, toggle, query and clear.
 */
package cn.fenritor.vip.ui.tjhk.libary.photo;

public interface Selectable {

    int getSelectedItemCount();

    void toggleSelection(Photo photo);

    boolean isSelected(Photo photo);

    void clearSelection();
}
