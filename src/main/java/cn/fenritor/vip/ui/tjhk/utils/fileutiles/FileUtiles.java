/*
 * Builds ACTION_VIEW intents that let another app open a local file, with one fixed MIME type per
 * public method. Each passes its type to getFileIntent, which turns the path into a content URI
 * through FileProvider with the package name as authority and grants read access on it.
 */
package cn.fenritor.vip.ui.tjhk.utils.fileutiles;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.apache.cordova.camera.FileProvider;

/**
 * 按文件类型生成查看文件的 Intent：文件经 FileProvider（authority 为包名）给出 content URI，并授予读权限
 */
public class FileUtiles {

    //图片
    public static Intent getImageFileIntent(Context context, String param) {
        return getFileIntent(context, param, "image/*");
    }

    //word
    public static Intent getWordFileIntent(Context context, String param) {
        return getFileIntent(context, param, "application/msword");
    }

    //excel
    public static Intent getExcelFileIntent(Context context, String param) {
        return getFileIntent(context, param, "application/vnd.ms-excel");
    }

    //文本
    public static Intent getTextFileIntent(Context context, String param) {
        return getFileIntent(context, param, "text/plain");
    }

    //ppt
    public static Intent getPPTFileIntent(Context context, String param) {
        return getFileIntent(context, param, "application/vnd.ms-powerpoint");
    }

    //pdf
    public static Intent getPdfFileIntent(Context context, String param) {
        return getFileIntent(context, param, "application/pdf");
    }

    private static Intent getFileIntent(Context context, String param, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Without the grant the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // FileProvider throws IllegalArgumentException for a path outside the roots it is
        // configured to share.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), new File(param));
        intent.setDataAndType(uri, type);
        return intent;
    }
}
