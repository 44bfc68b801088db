/*
 * Drives PhotoPickerActivity under Robolectric. Before each test, five 8×8 images in two folders
 * go into a fake media store. start() opens the picker through PhotoPicker's builder from a host
 * activity and then builds the activity from the intent that was started. tap() and idle() click
 * grid cells and run the main looper. The tests cover the pick limit and the result, single-pick
 * replacement, folder switching and preview, the invoice example panel driven by CacheData's JSON,
 * and the camera entry's permissions and capture.
 */
package cn.fenritor.vip.ui.tjhk.libary.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.fenritor.vip.ui.tjhk.R;
import cn.fenritor.vip.ui.tjhk.cache.CacheData;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerActivityTest {
    /** The grid's paths, newest first: d, c, b, a (the gif is left out). */
    private final List<String> grid = new ArrayList<>();

    @Before
    public void putImagesInMediaStore() throws Exception {
        // Registering the fake at MediaStore.AUTHORITY sends every MediaStore query, insert and
        // update in these tests to it.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String[] names = {"DCIM/a.jpg", "DCIM/b.png", "Pictures/c.png", "DCIM/g.gif", "DCIM/d.jpg"};
        for (int i = 0; i < names.length; i++) {
            String[] folderAndName = names[i].split("/");
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.RELATIVE_PATH, folderAndName[0] + "/");
            values.put(MediaStore.Images.Media.DISPLAY_NAME, folderAndName[1]);
            // the real media store derives the bucket id from the folder; this fake does not
            values.put(MediaStore.Images.Media.BUCKET_ID, folderAndName[0]);
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            ContentValues added = new ContentValues(); // the fake stamps every insert with the same second
            // The index becomes the date (a=0, b=1, c=2, g=3, d=4), which gives the order the grid
            // lists newest first.
            added.put(MediaStore.Images.Media.DATE_ADDED, i);
            resolver.update(uri, added, null, null);
            // Reads back the DATA path the fake assigned and writes a real PNG there, so the
            // picker has a file to load.
            try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                File file = new File(c.getString(0));
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                // The picker is started with setShowGif(false). Adding at index 0 reverses the
                // insert order, so grid reads d, c, b, a, matching the cells by position.
                if (!names[i].endsWith(".gif")) {
                    grid.add(0, file.getPath());
                }
            }
        }
    }

    /** Opens the picker the way MainActivity.photoPicker does, with the page's data in CacheData. */
    private PhotoPickerActivity start(String data, int maxCount) {
        // The data stays in the CacheData instance until the next start replaces it.
        CacheData.getInstance().data = data;
        Activity host = Robolectric.setupActivity(Activity.class);
        PhotoPicker.builder().setPhotoCount(maxCount).setGridColumnCount(3).setShowGif(false)
                .setShowCamera(true).setSelected(new ArrayList<String>()).start(host, 100);
        // The picker is built from the very intent the builder started, so it gets the count,
        // columns, gif and camera extras that were set.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        PhotoPickerActivity activity = Robolectric.buildActivity(PhotoPickerActivity.class, started.intent).setup().get();
        // Runs the main looper for one second so the loading posted during setup has finished
        // before the caller asserts.
        idle();
        return activity;
    }

    /**
     * Skips one second of main-looper time, so the delayed work it posts also runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static RecyclerView gridOf(Activity activity) {
        return activity.findViewById(R.id.rv_photos);
    }

    private static PhotoGridAdapter adapterOf(PhotoPickerActivity activity) {
        // The grid fragment is looked up by the tag "tag".
        return ((PhotoPickerFragment) activity.getSupportFragmentManager().findFragmentByTag("tag")).getPhotoGridAdapter();
    }

    private static void tap(Activity activity, int position, int viewId) {
        // Works only on positions already bound to a view holder; an unbound position gives null.
        gridOf(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        idle();
    }

    @Test
    public void picksUpToTheMaximumAndConfirmReturnsThePaths() {
        PhotoPickerActivity activity = start("{}", 2);
        TextView confirm = activity.findViewById(R.id.chooseimgsize);
        assertEquals(4, gridOf(activity).getAdapter().getItemCount()); // the gif is left out
        // With nothing picked, confirm only toasts, and the activity stays open.
        confirm.performClick();
        assertEquals("你还没有选择照片!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Each tap on v_selected toggles a pick, and the confirm label shows picked/maximum.
        tap(activity, 0, R.id.v_selected);
        assertEquals("确定(1/2)", confirm.getText().toString());
        tap(activity, 1, R.id.v_selected);
        assertEquals("确定(2/2)", confirm.getText().toString());
        // A third pick at a maximum of 2 is refused with the over-limit toast, and the label stays
        // at 2/2.
        tap(activity, 2, R.id.v_selected);
        assertEquals(activity.getString(R.string.__picker_over_max_count_tips, 2), ShadowToast.getTextOfLatestToast());
        assertEquals("确定(2/2)", confirm.getText().toString());
        // Unpicking both brings back the plain label. Cells 3 then 2 are then picked, and the
        // result keeps that tap order: a, then b.
        tap(activity, 0, R.id.v_selected);
        tap(activity, 1, R.id.v_selected);
        assertEquals("确定", confirm.getText().toString());
        tap(activity, 3, R.id.v_selected);
        tap(activity, 2, R.id.v_selected);

        confirm.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(grid.get(3), grid.get(2)),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("SELECTED_PHOTOS"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void singlePickReplacesThePreviousPick() {
        // With a maximum of 1, a second pick replaces the first instead of being refused.
        PhotoPickerActivity activity = start("{}", 1);
        tap(activity, 0, R.id.v_selected);
        tap(activity, 2, R.id.v_selected);
        assertEquals(Arrays.asList(grid.get(2)), adapterOf(activity).getSelectedPhotoPaths());
    }

    @Test
    public void titleSwitchesTheFolderAndATapPreviewsUntilBack() {
        PhotoPickerActivity activity = start("{}", 9);
        // The title opens the folder list, with counts that leave out the gif: 4 in all, 3 in DCIM
        // (a, b, d) and 1 in Pictures.
        activity.findViewById(R.id.__picker_title_layout).performClick();
        ShadowAlertDialog folders = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[]{"所有图片(4)", "DCIM(3)", "Pictures(1)"}, folders.getItems());
        folders.clickOnItem(1);
        idle();
        assertEquals("DCIM", ((TextView) activity.findViewById(R.id.__picker_title_tv)).getText().toString());
        assertEquals(3, gridOf(activity).getAdapter().getItemCount());

        // Tapping the photo itself, not its selector, opens a pager over the folder's three photos
        // at the tapped position and picks nothing.
        tap(activity, 1, R.id.iv_photo);
        ViewPager pager = activity.findViewById(R.id.vp_photos);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(adapterOf(activity).getSelectedPhotos().isEmpty());
        // Back removes the pager and shows the grid again without finishing the picker.
        activity.onBackPressed();
        idle();
        assertEquals(null, activity.findViewById(R.id.vp_photos));
        assertEquals(3, gridOf(activity).getAdapter().getItemCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void invoiceExamplesOpenByThemselvesTheFirstTimeOnlyAndToggle() {
        String camera = "{\"scene\":\"invoice\",\"flag\":\"camera\"}";
        String gallery = "{\"scene\":\"invoice\",\"flag\":\"photo\"}";
        // The invoice camera flag does not open the examples by itself.
        assertFalse(start(camera, 9).findViewById(R.id.picker_example_layout).isShown());
        // The first invoice gallery start shows the 13 examples at once. The close button hides
        // them, and the example button toggles them.
        PhotoPickerActivity activity = start(gallery, 9);
        View examples = activity.findViewById(R.id.picker_example_layout);
        assertTrue(examples.isShown());
        assertEquals(13, ((RecyclerView) activity.findViewById(R.id.picker_example_recycler_view)).getAdapter().getItemCount());
        activity.findViewById(R.id.picker_close_example_button).performClick();
        assertFalse(examples.isShown());
        activity.findViewById(R.id.picker_example_button).performClick();
        assertTrue(examples.isShown());
        activity.findViewById(R.id.picker_example_button).performClick();
        assertFalse(examples.isShown());
        // A later gallery start no longer opens them by itself, so the first-time state outlives
        // the activity that set it.
        assertFalse(start(gallery, 9).findViewById(R.id.picker_example_layout).isShown());
        // Without the invoice scene, the bar with the example button is gone.
        assertEquals(View.GONE, start("{}", 9).findViewById(R.id.picker_example_btn_layout).getVisibility());
    }

    @Test
    public void cameraEntryTakesAPhotoOnceAllowedAndAddsItToTheGrid() {
        // The camera flag asks for permissions with request code 1 as the picker starts.
        PhotoPickerActivity activity = start("{\"flag\":\"camera\"}", 9);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // Takes the permission dialog off the started-activity queue, so the later checks see only
        // what the results start.
        shadowOf(activity).getNextStartedActivityForResult(); // the system's permission dialog
        int granted = PackageManager.PERMISSION_GRANTED;
        // If one of the two permissions is denied, the picker toasts and no capture is started.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{granted, PackageManager.PERMISSION_DENIED});
        assertEquals("相机权限被拒绝", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{granted, granted});
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The result carries no data, so the new photo comes from the EXTRA_OUTPUT file the picker
        // chose. The grid grows to 5 with it first.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        assertEquals(5, gridOf(activity).getAdapter().getItemCount());
        tap(activity, 0, R.id.v_selected);
        String taken = adapterOf(activity).getSelectedPhotos().get(0);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content URI under the app's authority and its pictures path, naming the
        // same file as the picked cell.
        assertEquals("content://cn.fenritor.vip.ui.tjhk/pictures/" + new File(taken).getName(), output.toString());
    }
}
