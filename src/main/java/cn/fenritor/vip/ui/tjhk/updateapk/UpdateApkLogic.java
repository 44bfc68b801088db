/*
 * Checks a remote server for a newer app version, offers it in a dialog, downloads the package
 * into a cache directory, and hands it to the system installer once its signing certificates match
 * the installed app. updateApk sets DB_PATH through checkDbPath, fetches the version JSON with
 * requestGet and, when the server reports sts "1", shows the dialog on the UI thread. The dialog's
 * button1 checks storage permission and then runs doDowloadApkFile, which drives a DownLoadFile
 * and calls installApk when the download completes. All state lives in static fields: the qj
 * fields keep the dialog's views and data for contunecallback, downLoadFile and apkFile are shared
 * with downRequestCallBack and the install step, and isneeddowload is shared between the dialog
 * buttons and the downloadFile worker thread. DB_PATH must be set before doDowloadApkFile runs, or
 * it shows a toast instead of downloading.
 */
package cn.fenritor.vip.ui.tjhk.updateapk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenritor.vip.ui.tjhk.R;
import cn.fenritor.vip.ui.tjhk.cache.CacheData;
import cn.fenritor.vip.ui.tjhk.entity.DownLoadFile;
import cn.fenritor.vip.ui.tjhk.entity.UpdateInfo;
import cn.fenritor.vip.ui.tjhk.utils.PropertiesUtil;
import cn.fenritor.vip.ui.tjhk.utils.SharedPreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.cordova.camera.FileProvider;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateApkLogic{
    /**
     * Flag read by the downloadFile worker thread after each chunk; the dialog's close and button2
     * handlers clear it to stop that loop, and downloadFile sets it back to true on each start.
     */
    private static boolean isneeddowload = true;
    /**
     * Continuation that repeats the work of button1's own callback, but from the static qj fields,
     * so it only has views and data to work on after button1 has been clicked at least once.
     */
    public static RequestCallBack contunecallback =new RequestCallBack() {
        @Override
        public void execut(boolean isSuccess) {
            doDowloadApkFile(isSuccess, qjbutton3_layout,qjbutton1_layout, qjprogressbar, qjcontext, qjupdateInfo);
        }
    };
    /**
     * Target file of the current download; it is set in doDowloadApkFile and read later by the
     * completion listener and the install button, so a new download replaces it for both.
     */
    public static File apkFile;
    /**
     * The active downloader, or null after the dialog's close button clears it;
     * downRequestCallBack acts on whatever instance is held here.
     */
    public static DownLoadFile downLoadFile;
    /**
     * Request code passed to ActivityCompat.requestPermissions when storage permission is missing,
     * so the permission result can be matched to this request.
     */
    public static final int ACCESS_COARSE_WRITE = 998;
    /**
     * The qj fields are copied from button1's click so that contunecallback can reach the same
     * dialog views, context and update data outside showUpdateApkDialog.
     */
    public static Context qjcontext;
    public static UpdateInfo qjupdateInfo;
    public static LinearLayout qjbutton3_layout;
    public static LinearLayout qjbutton1_layout;
    public static ProgressBar qjprogressbar;
    /**
     * Directory for downloaded packages, filled by checkDbPath; doDowloadApkFile refuses to
     * download while it is null or empty.
     */
    public static String DB_PATH;



    /**
     * Forwards pause, continue, restart and cancel requests to the current DownLoadFile; each
     * method does nothing when no download is held, so calls made before a download starts or
     * after the dialog closes are ignored.
     */
    public static DownRequestCallBack downRequestCallBack =new DownRequestCallBack() {
        @Override
        public void onPause() {
            if(downLoadFile!=null){
                downLoadFile.onPause();
            }
        }

        @Override
        public void contune() {
            if(downLoadFile!=null){
                downLoadFile.onStart();
            }
        }

        @Override
        public void reStart() {
            if(downLoadFile!=null){
                downLoadFile.downLoad();
            }
        }
        @Override
        public void onCancel() {
            if(downLoadFile!=null){
                downLoadFile.cancel();
            }
        }
    };

    /*设置存储路径 Environment.getExternalStorageState()。getExternalCacheDir()
    在获取之前需要判断sdcard是否可用，
    否则getExternalCacheDir()有可能返回null.  一定要注意！
      如果外部存储功面不可用，获取到的路径是根据不同的系统决定的，所以这里使用了getCacheDir()方法
      作为内部缓存目录的备选方案。
     */
    public static void checkDbPath(Context activity) {
        // Non-removable storage is treated as usable even when it is not mounted, as long as
        // getExternalCacheDir gives a folder.
        File externalCacheDir = activity.getExternalCacheDir();
        if ((Environment.MEDIA_MOUNTED.equals((Environment.getExternalStorageState())) || !Environment.isExternalStorageRemovable()) && externalCacheDir != null) {
            DB_PATH= externalCacheDir.getPath();
        } else {
            // Fallback to the app's internal cache directory when external storage is removable
            // and unmounted, or when no external cache folder is given.
            DB_PATH= activity.getCacheDir().getPath();
        }
    }

    //isCheckVersion为true时表示是手动检查版本更新，需要进行提示
    public static void updateApk(final Context context,final boolean isCheckVersion){
        // DB_PATH is set here, before any network call, so it is ready by the time the dialog's
        // download button can reach doDowloadApkFile.
        checkDbPath(context);
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            // Only versionName is used from this lookup; it feeds the cxbb query value sent to the
            // server.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),PackageManager.GET_CONFIGURATIONS);
            String appVerName = packageInfo.versionName;
            String vdmszgs= context.getResources().getString(R.string.vdms_compid);
            String str = "&czxtbb=Android";
            String cxbb = appVerName + str;
            // Because str begins with "&", the version name 2.1 gives
            // "...&cxbb=2.1&czxtbb=Android", so the version and the platform name travel as two
            // separate query parameters.
            final String httpUrl = "http://app.update-server.example:8080/customer/download/checkVersion?vdmszgs=" + vdmszgs + "&ptid=0000301&tjlx=2&fwjx="+ "HTC"+ "&wllx=1&cxbb=" + cxbb;

            HashMap<String, String> params=new HashMap<String, String>();
            // requestGet works synchronously and calls back on the same thread; the results below
            // go through runOnUiThread, so context must be an Activity.
            requestGet(httpUrl,params,new ResultImplJson() {
                @Override
                public void onResult(String result) {
                    // An empty result covers both a failed request (requestGet passes "") and a
                    // null from streamToString, so nothing is shown and isNeedUpdate is left
                    // untouched in those cases.
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject resultjson = new JSONObject(result);
                            // The response nests its data as a JSON string under "result", so it
                            // is parsed a second time; a missing key makes getString throw
                            // JSONException, which is logged below.
                            String jsonresultstr= resultjson.getString("result");
                            if(!TextUtils.isEmpty(jsonresultstr)){
                                JSONObject jsonobject= new JSONObject(jsonresultstr);
                                String sts=jsonobject.getString("sts");
                                // Only sts "1" produces an UpdateInfo; any other value clears
                                // isNeedUpdate and, for a manual check, tells the user the app is
                                // up to date.
                                if("1".equals(sts)){
                                    String gxsm=jsonobject.getString("gxsm");
                                    String bbh=jsonobject.getString("bbh");
                                    String qzgx=jsonobject.getString("qzgx");
                                    String admUrl=jsonobject.getString("admUrl");
                                    final UpdateInfo updateInfo=new UpdateInfo(gxsm,bbh,sts,qzgx,admUrl);
                                    //当前版本号高于服务端版本号时，将qzgx置为1
                                    if (updateInfo.isNeedForceUpdate()){
                                        // The stored version code is compared only when the
                                        // server's data says isNeedForceUpdate and both values are
                                        // non-blank.
                                        String currentVersionCode = SharedPreferencesUtils.get(PropertiesUtil.VERSION_CODE);
                                        if (StringUtils.isNotBlank(bbh) && StringUtils.isNotBlank(currentVersionCode)){
                                            // Dots are stripped so the server version compares as
                                            // an integer: bbh "1.2.3" becomes 123, and a stored
                                            // code of "124" gives 124 - 123 = 1 > 0, so qzgx is
                                            // set to "1".
                                            String serviceVersionCode = bbh.replaceAll("\\.","");
                                            Integer serviceVersionCodeInt = Integer.parseInt(serviceVersionCode);
                                            Integer currentVersionCodeInt = Integer.parseInt(currentVersionCode);
                                            if (currentVersionCodeInt-serviceVersionCodeInt>0){
                                                updateInfo.setQzgx("1");
                                            }
                                        }
                                    }

                                    // updateInfo was built with sts "1", so this branch is the one
                                    // taken; the dialog is opened on the UI thread because this
                                    // callback runs on the requesting thread.
                                    if(updateInfo!=null && "1".equals(updateInfo.getSts())){
                                        CacheData.getInstance().isNeedUpdate=true;
                                       ((Activity)context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showUpdateApkDialog(updateInfo,context);
                                            }
                                        });
                                    }else{
                                        CacheData.getInstance().isNeedUpdate=false;
                                        // The "up to date" toast is shown only for a manual check
                                        // (isCheckVersion true), so background checks stay silent.
                                        if (isCheckVersion) {
                                            ((Activity)context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(context, "已更新至最新版本", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }
                                }else{
                                    CacheData.getInstance().isNeedUpdate=false;
                                    if (isCheckVersion) {
                                        ((Activity)context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, "已更新至最新版本", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }



    public static void showUpdateApkDialog(final UpdateInfo updateInfo, final Context context){
        // Showing a dialog on a finishing Activity is skipped; a non-Activity context would fail
        // this cast.
        if (context == null || ((Activity)context).isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);

        dialog.setContentView(R.layout.apk_download);

        dialog.setTitle("软件更新"); // 设置标题
        // Not cancelable, so back presses and outside taps do not close it; only the close image
        // or button2 dismisses it.
        dialog.setCancelable(false); // 设置输入对话框外面是否能点击关闭
        Window dialogWindow = dialog.getWindow(); // 对话框默认位置
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);

        TextView version = dialog.findViewById(R.id.version);
        final TextView content = dialog.findViewById(R.id.content);
        final Button button1 = dialog.findViewById(R.id.button1);
        Button button2 = dialog.findViewById(R.id.button2);
        ImageView img= dialog.findViewById(R.id.find_update_bg);
        final LinearLayout button1_layout= dialog.findViewById(R.id.button1_layout);
        LinearLayout button2_layout= dialog.findViewById(R.id.button2_layout);
        final LinearLayout button3_layout= dialog.findViewById(R.id.button3_layout);
        LinearLayout close_update_dialog_layout = dialog.findViewById(R.id.close_update_dialog_layout);

        // A forced update hides both button2 and the close layout, leaving the download path as
        // the only visible way forward.
        button2_layout.setVisibility(updateInfo.isNeedForceUpdate()?View.GONE:View.VISIBLE);
        close_update_dialog_layout.setVisibility(updateInfo.isNeedForceUpdate()?View.GONE:View.VISIBLE);
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        final ProgressBar progressBar= dialog.findViewById(R.id.progressbar);

        // With no update text from the server, a default message is shown instead.
        if(TextUtils.isEmpty(updateInfo.getGxsm())){
            content.setText("检测到有新的程序版本，建议立即更新使用。");
        }else{
            content.setText(updateInfo.getGxsm());
        }
        StringBuilder sb_ver =new StringBuilder();
        sb_ver.append("V");
        // A missing version number still shows the "V" prefix with nothing after it.
        sb_ver.append(TextUtils.isEmpty(updateInfo.getBbh())?"":updateInfo.getBbh());
        version.setText(sb_ver.toString());

        dialog.findViewById(R.id.stop_update_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Clearing this flag stops the download loop in downloadFile after its current
                // 1024-byte chunk, and that download then reports an error. A DownLoadFile
                // download is cancelled and dropped, so that no network change restarts it.
                isneeddowload=false;
                downRequestCallBack.onCancel();
                downLoadFile = null;
            }
        });
        // Clicking button1 starts the download path: permission is checked first, and the download
        // starts only through a callback that receives true.
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // These assignments must happen before checkSdCardPermission, because when it asks
                // for permission the download can only resume through contunecallback, which reads
                // these fields.
                qjbutton1_layout = button1_layout;
                qjbutton3_layout = button3_layout;
                qjprogressbar = progressBar;
                qjupdateInfo = updateInfo;
                qjcontext = context;
                checkSdCardPermission(new RequestCallBack() {
                    @Override
                    public void execut(boolean isSuccess) {
                        doDowloadApkFile(isSuccess,button3_layout,button1_layout,progressBar,context, updateInfo);
                    }
                }, context);
            }
        });
        // Dismissing through button2 clears isneeddowload but does not cancel or drop a
        // DownLoadFile download the way the close image does.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isneeddowload=false;
            }
        });
        dialog.show();
    }

    /**
     * Hides the download button, shows the progress bar, and starts a fresh DownLoadFile into
     * DB_PATH; isSuccess false only shows the permission-denied toast.
     */
    public static void doDowloadApkFile(boolean isSuccess, final LinearLayout button3_layout, LinearLayout button1_layout, final ProgressBar progressbar, final Context context, final UpdateInfo updateInfo){
        if(isSuccess){
            button1_layout.setVisibility(View.GONE);
            progressbar.setVisibility(View.VISIBLE);

            // An empty DB_PATH means checkDbPath has not run, so there is nowhere to write and a
            // toast is shown instead.
            if (!TextUtils.isEmpty(DB_PATH)) {
                StringBuilder sb_filename = new StringBuilder();
                sb_filename.append(context.getResources().getString(R.string.vdms_compid).toLowerCase());
                sb_filename.append("_");
                sb_filename.append(updateInfo.getBbh().replace(File.separatorChar, '_'));
                sb_filename.append(".apk");
                // The name is the lower-cased company id plus the server version, its separators
                // made underscores so that the file stays in the cache directory. For example, id
                // ABC and version 1.2.3 give abc_1.2.3.apk, and version 1.2/beta abc_1.2_beta.apk.
                apkFile = new File(DB_PATH, sb_filename.toString());
                // An existing file with the same name is removed, so the new download does not
                // start from an older copy; a directory with that name is left alone.
                if (apkFile.exists()) {//删除已下载的安装文件
                    if (apkFile.isFile()) {
                        apkFile.delete();
                    }
                }
                downLoadFile = new DownLoadFile(context, updateInfo.getUrl(), apkFile.toString(), 1);
                // The whole "download_file" preferences file is emptied before the new download
                // starts.
                SharedPreferences sp = context.getSharedPreferences("download_file", Context.MODE_PRIVATE);
                sp.edit().clear().apply();

                downLoadFile.setOnDownLoadListener(new DownLoadFile.DownLoadListener() {
                    @Override
                    public void onStarted() {
                        // The bar runs on a 0 to 100 scale to match the percentage computed in
                        // getProgress.
                        progressbar.setMax(100);
                    }

                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void getProgress(final long filesize, final long current) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The multiplication is done in long before dividing, so large
                                // files do not overflow; for example, 500 of 2000 bytes gives 100
                                // * 500 / 2000 = 25.
                                int progress = (int) (100 * current / filesize);
                                progressbar.setProgress(progress);
                            }
                        });

                    }

                    @Override
                    public void onComplete() {
                        // Installation is attempted once as soon as the download completes; the UI
                        // then swaps the progress bar for button3, which runs the same install
                        // again.
                        installApk((Activity) context, apkFile);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressbar.setVisibility(View.GONE);
                                button3_layout.setVisibility(View.VISIBLE);
                                button3_layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        installApk((Activity) context, apkFile);
                                    }
                                });
                            }
                        });
                    }
                });
                // Called only after the listener is set, so no event from the new download is
                // missed.
                downLoadFile.downLoad();
            } else {
                Toast.makeText(context, "未检测到内存卡", Toast.LENGTH_LONG).show();
            }
        }else{
            // Shown when the permission callback reports false, asking the user to grant storage
            // access in settings.
            Toast.makeText(context, "您拒绝了存储权限，升级功能将不能正常使用，您可以去设置页面重新授权", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 安装apk
     *
     * @param activity
     * @param apk
     */
    public static void installApk(Activity activity, File apk) {
        // The file is handed to the installer only if it parses as this app's package, signed with
        // the same set of certificates; otherwise it is deleted and nothing is launched.
        if (!hasInstalledSignature(activity, apk)) {
            Log.e("installApk", "apk signature does not match installed package");
            if (apk != null && apk.isFile()) {
                apk.delete();
            }
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK starts the installer as a separate task from the calling
        // activity.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 24 on, plain file URIs cannot be shared with other apps, so a content URI from
        // FileProvider is used instead.
        if (Build.VERSION.SDK_INT >= 24) {
            //适配安卓N
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The provider authority used is the app's own package name, read back from
            // PackageManager.
            String authority = packageInfo.packageName;
            Uri contentUri = FileProvider.getUriForFile(activity, authority, apk);
            // The read grant lets the installer open the content URI, which it could not access
            // otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // Below API 24 the package is passed as a plain file URI.
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        }
        activity.startActivity(intent);
    }

    /**
     * Returns true only when the file exists, parses as a package with the same name as this app,
     * and has exactly the same set of signatures as the installed app.
     */
    private static boolean hasInstalledSignature(Context context, File apk) {
        if (apk == null || !apk.isFile()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        // A file that cannot be parsed, has no signatures, or belongs to another package name is
        // rejected before the installed app is looked up.
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null) {
                return false;
            }
            Signature[] installed = installedInfo.signatures.clone();
            Signature[] archive = archiveInfo.signatures.clone();
            // Equal lengths plus every archive signature being found among the installed ones
            // means the sets match: installed {A} against archive {A} passes, archive {B} fails
            // the loop, and archive {A, B} fails here.
            if (installed.length != archive.length) {
                return false;
            }
            for (Signature signature : archive) {
                if (!Arrays.asList(installed).contains(signature)) {
                    return false;
                }
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reports whether the storage permission check allows the download to go ahead.
     */
    public interface RequestCallBack{
        public void execut(boolean isSuccess);
    }
    /**
     * Control commands that downRequestCallBack forwards to the current DownLoadFile.
     */
    public interface DownRequestCallBack {
        void contune();
        void onPause();
        void onCancel();
        void reStart();
    }

    /**
     * Receives the raw response body from requestGet, or "" when the request throws.
     */
    public interface ResultImplJson{
        public void onResult(String result);
    }
    //get请求
    private static void requestGet(String requesturl, HashMap<String, String> paramsMap,ResultImplJson callback) {
        // Each map entry is URL-encoded as UTF-8 and joined with "&", and the result is appended
        // to requesturl as it is, with no separator in between; the empty map passed by updateApk
        // leaves the URL unchanged.
        String result = "";
        try {

            StringBuilder tempParams = new StringBuilder();
            int pos = 0;
            for (String key : paramsMap.keySet()) {
                if (pos > 0) {
                    tempParams.append("&");
                }
                String value= URLEncoder.encode(paramsMap.get(key),"utf-8");
                tempParams.append(String.format("%s=%s", key,value));
                pos++;
            }

            String requestUrl = requesturl + tempParams.toString();
            Log.e("requestGet", requestUrl);
            URL url = new URL(requestUrl);
            HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
            urlConn.setConnectTimeout(5000);//设置超时的时间
            urlConn.setReadTimeout(5000);//设置读取超时的时间
            urlConn.setUseCaches(true);
            urlConn.setRequestMethod("GET");
            urlConn.setRequestProperty("Content-Type", "application/json");
            urlConn.addRequestProperty("Connection", "Keep-Alive");
            urlConn.connect();
            //返回200 表示请求成功
            if(urlConn.getResponseCode()==200){
                //获取返回的数据
                result =streamToString(urlConn.getInputStream());
                callback.onResult(result);
                Log.e("requestGet", "Get方式请求成功，result--->"+result);
            }else{
                Log.e("requestGet", "Get方式请求失败");
            }
            //关闭连接
            urlConn.disconnect();
        }catch (Exception e) {
            // Any exception, including timeouts from the 5000 ms limits, is passed on as an empty
            // result, which onResult in updateApk ignores.
            callback.onResult("");
            Log.e("requestGet", e.toString());
        }
    }

    /**
     * 将输入流转为字符串
     * */
    private static String streamToString(InputStream is) {
        // Reads the whole stream in 1024-byte chunks and decodes it with the platform default
        // charset; any read failure returns null.
        try {
            ByteArrayOutputStream lxl_baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                lxl_baos.write(buffer, 0, len);
            }
            lxl_baos.close();
            is.close();
            byte[] byteArray = lxl_baos.toByteArray();
            return new String(byteArray);
        } catch (Exception e) {
            Log.e("InputStream", e.toString());
            return null;
        }
    }


    /**
     * On API 23 and up, both storage permissions must already be granted for the callback to run;
     * if either is missing, a request is made with ACCESS_COARSE_WRITE and the callback is not
     * called here.
     */
    public static void checkSdCardPermission(RequestCallBack callBack, Context context) {
        if (Build.VERSION.SDK_INT >= 23) {//6.0才用动态权限
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
            //验证是否许可权限
            boolean isHove=false;//是否有未授权的权限
            for (String str : permissions) {
                if (ActivityCompat.checkSelfPermission(context,str) != PackageManager.PERMISSION_GRANTED) {
                    isHove=true;
                    break;
                }
            }
            if(isHove){
                //如果没有写sd卡权限
                ActivityCompat.requestPermissions((Activity) context, permissions, ACCESS_COARSE_WRITE);
            }else{
                //有读写权限
                if (callBack != null) {
                    callBack.execut(true);
                }
            }
        } else {
            // Below API 23, permissions are granted at install time, so the callback gets true
            // right away.
            if (callBack != null) {
                callBack.execut(true);
            }
        }
    }

    /**
     * 文件下载功能
     *
     * @param fileUrl  需要下载的文件的网络路径
     * @param descFile 文件在手机本地的描述文件
     */
    private static void downloadFile(final String fileUrl, final File descFile, final Callback.ProgressCallback callback) {
        // Reset here so that a flag cleared by an earlier dismissal does not stop this new
        // download.
        isneeddowload=true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isok=false;
                try {
                    URL url = new URL(fileUrl);
                    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                    urlConn.setConnectTimeout(5000);//设置超时的时间
                    urlConn.setReadTimeout(5000);//设置读取超时的时间
                    urlConn.setUseCaches(true);
                    urlConn.setRequestMethod("GET");
                    urlConn.setRequestProperty("Content-Type", "application/json");
                    urlConn.addRequestProperty("Connection", "Keep-Alive");
                    urlConn.connect();
                    //返回200 表示连接成功
                    if (urlConn.getResponseCode() == 200) {
                        // getContentLength gives -1 when the server sends no length, and that
                        // value is passed on as the total to onLoading.
                        int filesize = urlConn.getContentLength();
                        FileOutputStream fos = new FileOutputStream(descFile);
                        InputStream inputStream = urlConn.getInputStream();
                        callback.onStarted();
                        byte[] buf = new byte[1024];
                        int numread;
                        int downLoadFileSize = 0;
                        // The body is written in 1024-byte chunks, with progress reported after
                        // each one; clearing isneeddowload stops the loop after the current chunk.
                        while ((numread = inputStream.read(buf)) != -1) {
                            fos.write(buf, 0, numread);
                            downLoadFileSize += numread;
                            callback.onLoading(filesize, downLoadFileSize, true);
                            if(!isneeddowload){
                                break;
                            }
                        }
                        fos.close();
                        inputStream.close();
                        // Success requires the flag to still be set after the loop, so a stopped
                        // download reports onError even though some bytes were written.
                        if(isneeddowload){
                            isok=true;
                        }else{
                            isok=false;
                        }
                    } else {
                        Log.e("downloadFile", "文件下载失败");
                    }
                    //关闭连接
                    urlConn.disconnect();

                    if(isok){
                        callback.onSuccess();
                    }else{
                        // A non-200 response and a stopped download both end here with a null
                        // Throwable and false; a thrown exception goes to onError with true
                        // instead.
                        callback.onError(null, false);
                    }
                } catch (Exception e) {
                    Log.e("downloadFile", e.toString());
                    callback.onError(e, true);
                }
            }
        }).start();
    }

    /**
     * Sends one file as a multipart/form-data POST with a fixed boundary and logs the response;
     * the params are appended as extra attributes of the Content-Disposition line, not as separate
     * form parts.
     */
    private void upLoadFile(String filePath, HashMap<String, String> paramsMap) {
        try {
            String baseUrl = "https://xxx.com/uploadFile";
            //本地文件路径
            String end = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";
            File file = new File(filePath);
            URL url = new URL(baseUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            /* 允许Input、Output，不使用Cache */
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            /* 设置传送的method=POST */
            con.setRequestMethod("POST");
            /* setRequestProperty */
            con.setRequestProperty("connection", "Keep-Alive");
            con.setRequestProperty("Accept-Charset", "UTF-8");
            con.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + boundary);

            String filename = file.getName();
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes(twoHyphens + boundary + end);

            StringBuilder sb = new StringBuilder();
            // For file a.apk and params {k: v}, the header line becomes: Content-Disposition:
            // form-data; name="a.apk"; filename="a.apk"; k="v"; an empty map leaves a trailing ";
            // " after filename.
            sb.append("Content-Disposition: form-data; name=\"" + filename + "\"");
            sb.append("; filename=\""+ filename + "\"; ");

            int pos = 0;
            int size = paramsMap.size();
            for (String key : paramsMap.keySet()) {
                sb.append(String.format("%s=\"%s\"", key, paramsMap.get(key), "utf-8"));
                if (pos < size - 1) {
                    sb.append("; ");
                }
                pos++;
            }
            sb.append(end);
            sb.append("Content-Type: application/octet-stream" + end);
            // The blank line ends the part headers, so the bytes written after it are read as the
            // file content.
            sb.append(end);
            String params = sb.toString();
            ds.writeBytes(params);
            /* 取得文件的FileInputStream */
            FileInputStream fStream = new FileInputStream(file);
            /* 设置每次写入1024bytes */
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            DataInputStream dis = new DataInputStream(new FileInputStream(file));
            int len = 0;
            /* 从文件读取数据到缓冲区 */
            /* 将资料写入DataOutputStream中 */
            while ((len = dis.read(buffer)) != -1) {
                ds.write(buffer, 0, len);
            }

            ds.writeBytes(end);
            ds.flush();
            // The closing delimiter is the boundary with "--" added on both sides, written after
            // the CRLF that ends the file part.
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            ds.flush();
            fStream.close();
            dis.close();
            ds.close();

            // getResponseCode waits for the server's reply once the whole body has been written
            // and the stream closed.
            int responsecode = con.getResponseCode();
            if (responsecode == 200) {
                //获取返回的数据
                String result =streamToString(con.getInputStream());
                Log.e("upLoadFile", "上传成功，result--->"+result);
            } else {
                Log.e("upLoadFile", "上传失败");
            }
            con.disconnect();
        } catch (IOException e) {
            Log.e("upLoadFile", e.toString());
        }


    }

    /**
     * The callback interface
     */
    public interface Callback {

        /**
         * An progress callback.
         */
        interface ProgressCallback extends CommonCallback {

            /**
             * Called when the request waiting in queue.
             */
            void onWaiting();

            /**
             * Called when the request beginning.
             */
            void onStarted();

            /**
             * Called while request in processing.
             *
             * @param total     total size
             * @param current   current read size
             * @param isDownloading download state
             */
            void onLoading(long total, long current, boolean isDownloading);
        }

        /**
         * The base callback interface.
         */
        interface CommonCallback extends Callback {

            /**
             * Called when get data success from network.
             */
            void onSuccess();

            /**
             * Called when an error occurred.
             *
             * @param ex        the Throwable
             * @param isOnCallback true: the error is occurred in the
             *                     onSuccess method.
             */
            void onError(Throwable ex, boolean isOnCallback);

            /**
             * Called when throw a cancelled exception.
             *
             * @param cex the CancelledException
             */
            void onCancelled(CancelledException cex);

            /**
             * Called when {@link #onSuccess} or {@link #onError}  or {@link #onCancelled} is called.
             */
            void onFinished();
        }

        /**
         * Unchecked exception carrying only a message, used as the argument type of onCancelled.
         */
        class CancelledException extends RuntimeException {
            public CancelledException(String detailMessage) {
                super(detailMessage);
            }
        }
    }

}
