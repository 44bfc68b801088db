/*
 * Callback for a photo click, given the view, its position and a showCamera flag.
 */
package cn.fenritor.vip.ui.tjhk.libary.photo;

import android.view.View;

public interface OnPhotoClickListener {

    void onClick(View v, int position, boolean showCamera);
}
