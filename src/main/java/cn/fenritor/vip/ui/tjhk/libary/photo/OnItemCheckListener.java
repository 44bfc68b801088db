/*
 * Callback for a photo's check toggle, returning whether picking continues.
 */
package cn.fenritor.vip.ui.tjhk.libary.photo;

/**
 * 图片被选择时的监听
 */
public interface OnItemCheckListener {

    boolean OnItemCheck(int position, Photo photo, boolean isCheck, int selectedItemCount);
}
