/*
 * Asks the media scanner to index one file as a JPEG image. The constructor connects,
 * onMediaScannerConnected scans the file's absolute path, and onScanCompleted closes the
 * connection, so each instance handles one file.
 */
package cn.fenritor.vip.ui.tjhk.libary.photo;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanUtil implements MediaScannerConnection.MediaScannerConnectionClient{
    private MediaScannerConnection msc = null;
    private File file = null;
    private Context mContext = null;

    public MediaScanUtil(Context activity, File f){
        mContext = activity;
        file = f;
         msc = new MediaScannerConnection(mContext, this);
       msc.connect();

   }

    @Override
    public void onMediaScannerConnected() {
       msc.scanFile(file.getAbsolutePath(), "image/jpeg");

   }

    @Override
   public void onScanCompleted(String path, Uri uri) {
       msc.disconnect();
   }
}
