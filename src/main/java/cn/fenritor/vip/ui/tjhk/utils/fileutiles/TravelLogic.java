/*
 * Downloads a file by URL into the FILE_DOWNLOAD_LOCATION folder under UpdateApkLogic.DB_PATH,
 * then opens it with a viewer chosen by its type. openFileByUrl rejects archive and certificate
 * types, checks that the target name resolves inside that folder, and starts the download through
 * setFileDonwload. On success the saved path is stored in SharedPreferences under
 * "FILE_DOWNLOAD_LOCATION". openfile reads that same key to build the intent, so each new download
 * replaces the path that will be opened.
 */
package cn.fenritor.vip.ui.tjhk.utils.fileutiles;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.fenritor.vip.ui.tjhk.libary.photo.ProgressDialog;
import cn.fenritor.vip.ui.tjhk.updateapk.UpdateApkLogic;
import cn.fenritor.vip.ui.tjhk.utils.LogUtils;
import cn.fenritor.vip.ui.tjhk.utils.SharedPreferencesUtils;
import cn.fenritor.vip.ui.tjhk.utils.Util;

import java.io.File;
import java.io.IOException;

public class TravelLogic {


    public static final String COOKIE_KEY = "COOKIE_KEY";
    /**
     * 打开文件
     * @param context
     * @param fjlx
     * @param scdz
     * @param name
     */
    public static void openFileByUrl(final Context context, String fjlx,String scdz,String name) {
        // These types get a notice and are never downloaded.
        if ("rar".equals(fjlx) || "zip".equals(fjlx) ||"cer".equals(fjlx) || "jks".equals(fjlx) || "crt".equals(fjlx) || "p12".equals(fjlx) || "p8".equals(fjlx)) {
            Toast.makeText(context, "暂不支持打开此类文件", Toast.LENGTH_LONG).show();
        }else {
            // checkDbPath runs before DB_PATH is read to build the paths below.
            UpdateApkLogic.checkDbPath(context);
            File  file = new File(UpdateApkLogic.DB_PATH+"/FILE_DOWNLOAD_LOCATION/"+name);
            // A name such as "../x.pdf" resolves outside the folder, so it is refused before any
            // download starts.
            if (!isInsideDir(new File(UpdateApkLogic.DB_PATH+"/FILE_DOWNLOAD_LOCATION/"), file)) {
                Toast.makeText(context,"文件下载失败",Toast.LENGTH_LONG).show();
                return;
            }
                final ProgressDialog dialog = new ProgressDialog(context);
                // The progress dialog is closed when the download reports back, whatever the
                // outcome; fjlx, not the file name, decides how the file is opened.
                setFileDonwload(context,UpdateApkLogic.DB_PATH+"/FILE_DOWNLOAD_LOCATION/",name,scdz,"FILE_DOWNLOAD_LOCATION", new DownSuccessImpl() {
                    @Override
                    public void isDownLoadSuccess(boolean isok) {
                        dialog.dimissDialog();
                        if(isok){
                            openfile(context,fjlx);
                        }else {
                            Toast.makeText(context,"文件下载失败",Toast.LENGTH_LONG).show();
                        }
                    }
                });
        }
    }


    private static boolean isInsideDir(File dir, File file) {
        try {
            // Canonical paths resolve ".." and symbolic links, and adding the separator keeps a
            // sibling such as FILE_DOWNLOAD_LOCATION2 from passing the prefix test. Any
            // IOException counts as outside.
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    private static void openfile(Context context, String fjlx) {
        // Opens the path stored by the last successful download, not a path passed in; if none is
        // stored, nothing happens.
        String fillPath = SharedPreferencesUtils.get("FILE_DOWNLOAD_LOCATION");
        if (fillPath != null) {
            Intent intent = new Intent();
            //  根据文件类型打开文件
            if("gif".equals(fjlx) || "jpeg".equals(fjlx) || "png".equals(fjlx) || "jpg".equals(fjlx) || "bmp".equals(fjlx)){
                //图片
                intent = FileUtiles.getImageFileIntent(context,fillPath);
            }else if("doc".equals(fjlx) || "docx".equals(fjlx)){
                //doc docx
                intent = FileUtiles.getWordFileIntent(context,fillPath);
            }else if("xls".equals(fjlx) || "xlsx".equals(fjlx)){
                //excel
                intent = FileUtiles.getExcelFileIntent(context,fillPath);
            }else if("txt".equals(fjlx)){
                //文本文件
                intent = FileUtiles.getTextFileIntent(context,fillPath);
            }else if("ppt".equals(fjlx)){
                intent = FileUtiles.getPPTFileIntent(context,fillPath);
            }else if("pdf".equals(fjlx)){
                intent = FileUtiles.getPdfFileIntent(context,fillPath);
            }else{
                // Types not listed above, for example pptx, get a notice and no activity is
                // started.
                Toast.makeText(context, "暂不支持打开此类文件", Toast.LENGTH_LONG).show();
                return;
            }


            context.startActivity(intent);
        }
    }

    /**
     * Wraps Util.downloadFile and, only on success, records the full path under
     * sharedPreferencesKey before passing the result on. filesavePath must end with a separator
     * because it is joined to filename directly.
     */
    private static void  setFileDonwload(Context context,String filesavePath,String filename,String url,final String sharedPreferencesKey,final DownSuccessImpl downSuccess){
        Util.downloadFile(filesavePath, filename, url, new DownSuccessImpl() {
            @Override
            public void isDownLoadSuccess(boolean isok) {
                if (isok) {
                    LogUtils.e(filesavePath+filename, "----------------------onSuccess");
                    SharedPreferencesUtils.put(sharedPreferencesKey, filesavePath+filename);
                    downSuccess.isDownLoadSuccess(true);
                } else {
                    downSuccess.isDownLoadSuccess(false);
                }
            }
        });
    }

}
