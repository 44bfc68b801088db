/*
 * Saves a remote image to a file and reports the outcome by wrapping Util.downloadFile with a
 * callback. On success the callback hands the new file to MediaScanUtil, and it shows an optional
 * toast either way.
 */
package cn.fenritor.vip.ui.tjhk.libary.photo;

import android.content.Context;
import android.widget.Toast;

import cn.fenritor.vip.ui.tjhk.utils.Util;
import cn.fenritor.vip.ui.tjhk.utils.fileutiles.DownSuccessImpl;

import java.io.File;

public class BitmapUtils {

    /**
     * 保存网络图片：把 url 的图片（带会话 cookie）存为 dir/name，通知图库扫描，isShowTips 为 true 时提示用户结果
     */
    public static void setIndexImageDonwload(final Context context, final String dir, final String name, String url, final boolean isShowTips) {
        Util.downloadFile(dir, name, url, new DownSuccessImpl() {
            @Override
            public void isDownLoadSuccess(boolean isok) {
                // Only a successful download is passed to MediaScanUtil; the toast still shows on
                // failure whenever isShowTips is set.
                if (isok) {
                    new MediaScanUtil(context, new File(dir, name));
                }
                if (isShowTips) {
                    Toast.makeText(context, isok ? "图片已保存到相册" : "图片保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
