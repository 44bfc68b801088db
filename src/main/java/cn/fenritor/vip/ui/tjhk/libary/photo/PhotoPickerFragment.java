/*
 * loadPhotos runs once in onCreate and fills two parallel lists, directoryNames and directories,
 * where index i names and holds folder i. The adapter starts on index 0, and chooseAllCategory
 * swaps in another index. A camera capture goes through the host: requestCamera asks for
 * permissions, PhotoPickerActivity's permission callback calls goToTakePhoto, and onActivityResult
 * adds the new file. currentPhotoPath links the capture launch to its result. It is saved with the
 * instance state because the fragment may be recreated while the camera app is in front.
 */
package cn.fenritor.vip.ui.tjhk.libary.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenritor.vip.ui.tjhk.R;
import cn.fenritor.vip.ui.tjhk.cache.CacheData;
import cn.fenritor.vip.ui.tjhk.libary.BaseFragment;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The grid of the device's images, read from the media store and grouped by folder (bucket), with
 * "all photos" as folder 0. The title of PhotoPickerActivity switches the folder; the activity's
 * OnItemCheckListener on the adapter enforces maxCount.
 */
public class PhotoPickerFragment extends BaseFragment {
    /**
     * Request code of the capture intent, checked in onActivityResult.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;

    /**
     * Kept parallel to directories: each add to one is matched by an add to the other, so an index
     * means the same folder in both.
     */
    private List<String> directoryNames = new ArrayList<>();
    private List<List<Photo>> directories = new ArrayList<>();
    /**
     * Index of the folder on screen; the preview builds its list from it.
     */
    private int currentDirectory = 0;
    private PhotoGridAdapter photoGridAdapter;
    /**
     * Path of the file the camera was last told to write; null until goToTakePhoto runs.
     */
    private String currentPhotoPath;

    /**
     * maxCount is not kept here: PhotoPickerActivity's OnItemCheckListener enforces it.
     */
    public static PhotoPickerFragment newInstance(boolean showCamera, boolean showGif, boolean preview,
                                                  int column, int maxCount, ArrayList<String> originalPhotos) {
        Bundle args = new Bundle();
        args.putBoolean("SHOW_CAMERA", showCamera);
        args.putBoolean("SHOW_GIF", showGif);
        args.putBoolean("PREVIEW_ENABLED", preview);
        args.putInt("column", column);
        args.putStringArrayList("ORIGINAL_PHOTOS", originalPhotos);
        PhotoPickerFragment fragment = new PhotoPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Must run before the adapter is built, because directories.get(0) exists only once
        // loadPhotos has added the all-photos list.
        loadPhotos(args.getBoolean("SHOW_GIF"));
        photoGridAdapter = new PhotoGridAdapter(getActivity(), directories.get(0), args.getStringArrayList("ORIGINAL_PHOTOS"),
                args.getBoolean("SHOW_CAMERA"), args.getBoolean("PREVIEW_ENABLED"), args.getInt("column"));
        photoGridAdapter.setOnPhotoClickListener(new OnPhotoClickListener() {
            @Override
            public void onClick(View v, int position, boolean showCamera) {
                ArrayList<String> paths = new ArrayList<>();
                // Builds the preview's list from the folder on screen, so the pager shows the same
                // photos as the grid, in the same order.
                for (Photo photo : directories.get(currentDirectory)) {
                    paths.add(photo.getPath());
                }
                ((PhotoPickerActivity) getActivity()).addImagePagerFragment(
                        ImagePagerFragment.newInstance(paths, showCamera ? position - 1 : position));
            }
        });
        photoGridAdapter.setOnCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCamera();
            }
        });
        // On recreation only the pending capture path is restored. The camera flag is not acted on
        // again, so returning from the camera does not open it a second time.
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
            return;
        }
        // The page's "flag" (held in CacheData like the scene PhotoPickerActivity reads) is
        // "camera" when it asks for a new photo rather than one from the gallery: the camera is
        // then asked for at once.
        String flag = null;
        // A missing or non-JSON cache, or one without a flag, just leaves flag null, and the
        // gallery shows as usual.
        try {
            flag = new JSONObject(CacheData.getInstance().data).getString("flag");
        } catch (Exception e) {
        }
        if ("camera".equals(flag)) {
            requestCamera();
        }
    }

    /**
     * The answer reaches PhotoPickerActivity.onRequestPermissionsResult (request code 1), which
     * calls goToTakePhoto.
     */
    private void requestCamera() {
        // Both permissions go in one request, since goToTakePhoto also writes to shared storage.
        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    private void loadPhotos(boolean showGif) {
        List<Photo> all = new ArrayList<>();
        directoryNames.add(getString(R.string.__picker_all_image));
        directories.add(all);
        // Two or three placeholders joined by "or" inside parentheses. With showGif this gives
        // (mime_type=? or mime_type=? or mime_type=?), and the count must match selectionArgs
        // below.
        String selection = "(" + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                + (showGif ? " or " + MediaStore.Images.Media.MIME_TYPE + "=?" : "") + ")";
        String[] selectionArgs = showGif ? new String[]{"image/jpeg", "image/png", "image/gif"}
                : new String[]{"image/jpeg", "image/png"};
        // Newest first by DATE_ADDED. Rows are appended in cursor order, so each folder and the
        // all-photos list keep that order.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // With no cursor only the empty all-photos folder exists, which the adapter in onCreate
        // still needs.
        if (cursor == null) {
            return;
        }
        Map<String, List<Photo>> buckets = new HashMap<>();
        while (cursor.moveToNext()) {
            // Column indexes follow the projection: 0 is DATA (the path), 1 is BUCKET_ID and 2 is
            // BUCKET_DISPLAY_NAME.
            Photo photo = new Photo(cursor.getString(0));
            // Folders are keyed by bucket id, not by name, so two folders with the same display
            // name stay apart. A folder is listed when its first, newest photo is met.
            List<Photo> bucket = buckets.get(cursor.getString(1));
            if (bucket == null) {
                bucket = new ArrayList<>();
                buckets.put(cursor.getString(1), bucket);
                directoryNames.add(cursor.getString(2));
                directories.add(bucket);
            }
            bucket.add(photo);
            // Each photo also goes into folder 0, which therefore holds every row.
            all.add(photo);
        }
        cursor.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.__picker_fragment_photo_picker, container, false);
        // Uses the same column count the adapter used to size its cells, so the cells fill the
        // width.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getArguments().getInt("column")));
        recyclerView.setAdapter(photoGridAdapter);
        return recyclerView;
    }

    public PhotoGridAdapter getPhotoGridAdapter() {
        return photoGridAdapter;
    }

    /**
     * Lists the folders with their photo counts; the one picked fills the grid and its name goes
     * into titleView.
     */
    public void chooseAllCategory(final TextView titleView) {
        // A folder named Camera with 12 photos shows as Camera(12).
        String[] items = new String[directories.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = directoryNames.get(i) + "(" + directories.get(i).size() + ")";
        }
        new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog index is the folder index, because the items follow the order of
                // directories.
                currentDirectory = which;
                photoGridAdapter.setPhotos(directories.get(which));
                titleView.setText(directoryNames.get(which));
            }
        }).show();
    }

    /**
     * Lets the camera app write a new file under Pictures (the FileProvider's external-path);
     * onActivityResult adds it to the grid.
     */
    public void goToTakePhoto() throws IOException {
        // Missing folders are made first; mkdirs just returns false when they already exist.
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // createTempFile puts a unique number between the prefix and the suffix, so repeated
        // captures don't overwrite each other.
        File file = File.createTempFile("IMG_", ".jpg", dir);
        currentPhotoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // getUriForFile throws if no provider with this authority, the package name, covers the
        // file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        doActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another request code, or arriving with no pending path, are ignored.
        if (requestCode != REQUEST_TAKE_PHOTO || currentPhotoPath == null) {
            return;
        }
        File file = new File(currentPhotoPath);
        if (resultCode == Activity.RESULT_OK) {
            // The photo is added only to folder 0, at the front to match the newest-first order;
            // its own bucket's folder gets it only on the next load.
            new MediaScanUtil(getActivity(), file);
            directories.get(0).add(0, new Photo(currentPhotoPath));
            // Redraws the whole grid, since every position after the new first photo shifts by
            // one. The photo appears only when folder 0 is the one shown, because the adapter
            // holds that same list.
            photoGridAdapter.notifyDataSetChanged();
        } else {
            // a cancelled capture leaves the empty file behind
            file.delete();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending path so onActivityResult can still find the file after recreation.
        outState.putString("currentPhotoPath", currentPhotoPath);
    }
}
