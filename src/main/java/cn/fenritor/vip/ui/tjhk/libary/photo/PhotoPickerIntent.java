package cn.fenritor.vip.ui.tjhk.libary.photo;

import android.content.Intent;

import java.util.ArrayList;

/**
 * 图片选择器的intent封装
 */
@Deprecated
public class PhotoPickerIntent {
    /**
     * 设置选择最大的图片数
     *
     * @param intent
     * @param photoCount
     */
    public static void setPhotoCount(Intent intent, int photoCount) {
        // These extra keys must match what PhotoPickerActivity reads: MAX_COUNT (default 9),
        // SHOW_CAMERA, SHOW_GIF (default false), column (default 3) and ORIGINAL_PHOTOS.
        intent.putExtra("MAX_COUNT", photoCount);
    }

    /**
     * 设置是否显示照相机
     *
     * @param intent       intent
     * @param showCarema   是否显示
     */
    public static void setShowCamera(Intent intent, boolean showCarema) {
        intent.putExtra("SHOW_CAMERA", showCarema);
    }

    /**
     * 设置是否显示gif图片
     *
     * @param intent intent
     * @param showGif 是否显示
     */
    public static void setShowGif(Intent intent, boolean showGif) {
        intent.putExtra("SHOW_GIF", showGif);
    }

    public static void setColumn(Intent intent, int column) {
        intent.putExtra("column", column);
    }

    /**
     * These paths set the initial count shown on the confirm button.
     */
    public static void setSelected(Intent intent, ArrayList<String> imagesUri) {
        intent.putExtra("ORIGINAL_PHOTOS", imagesUri);
    }
}
