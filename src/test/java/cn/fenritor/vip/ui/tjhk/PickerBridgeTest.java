/*
 * Tests Native_GetImagePicker end to end: the call starts PhotoPickerActivity for a result, the
 * test selects or supplies image paths, and the result fed back to MainActivity reaches the page
 * as a JSON array of Base64 file contents. The first test goes through the real picker grid over a
 * fake media store, while the second skips the picker and checks scaling with native graphics.
 */
package cn.fenritor.vip.ui.tjhk;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;

import cn.fenritor.vip.ui.tjhk.libary.photo.PhotoPickerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PickerBridgeTest {
    @Test
    public void pickedPhotosReachThePageAsBase64InPickOrder() throws Exception {
        // Registered before the activity starts so the picker's image queries reach this fake
        // store.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        Page page = Page.start();
        ContentResolver resolver = page.activity.getContentResolver();
        // Inserts three images, 8, 9 and 10 pixels square, then writes each PNG at the DATA path
        // the store assigned, creating its folder first.
        for (int size = 8; size < 11; size++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
            values.put(MediaStore.Images.Media.DISPLAY_NAME, size + ".png");
            values.put(MediaStore.Images.Media.BUCKET_ID, "DCIM");
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                File file = new File(c.getString(0));
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        }
        // Granted on the application, so the activity and the picker both see the storage
        // permissions.
        shadowOf(page.activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);

        page.call("Native_GetImagePicker", "{\"maxCount\":\"2\"}");
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        // receiveResult below reuses this started intent, so the result arrives under the same
        // request code.
        assertEquals(MainActivity.UPDATE_HEAR_IMG, started.requestCode);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, started.intent).setup().get();
        Page.idle();
        RecyclerView grid = picker.findViewById(R.id.rv_photos);
        // Selects position 2 before 0, so pick order differs from grid order; the expected array
        // follows the result list's order.
        for (int position : new int[]{2, 0}) {
            grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.v_selected).performClick();
            Page.idle();
        }
        // Confirms the selection, which sets the result intent read below.
        picker.findViewById(R.id.chooseimgsize).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        List<String> picked = result.getStringArrayListExtra("SELECTED_PHOTOS");
        assertEquals(2, picked.size());
        JSONArray base64 = new JSONArray();
        for (String path : picked) {
            // NO_WRAP keeps each string on one line, as the answer's JSON holds it.
            base64.put(Base64.encodeToString(Files.readAllBytes(Paths.get(path)), Base64.NO_WRAP));
        }
        shadowOf(page.activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        String answer = page.answers();
        // The array is sent as one string payload, so its JSON text follows " s" directly.
        assertTrue(answer, answer.endsWith(" commonTools1 s" + base64));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPhotosAreScaledToTheWidthThePageAsks() throws Exception {
        Page page = Page.start();
        shadowOf(page.activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        File file = new File(page.activity.getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Width 10 keeps the 40 by 20 image's aspect: the height becomes 20 × 10 / 40 = 5.
        page.call("Native_GetImagePicker", "{\"maxCount\":\"1\",\"width\":\"10\",\"quality\":\"50\"}");
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        Intent result = new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(List.of(file.getPath())));
        shadowOf(page.activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        String answer = page.answers();
        // lastIndexOf(" s[") + 2 points at "[", so the rest parses as the JSON array; its first
        // entry is decoded back to image bytes.
        byte[] sent = Base64.decode(new JSONArray(answer.substring(answer.lastIndexOf(" s[") + 2)).getString(0), Base64.NO_WRAP);
        Bitmap image = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(List.of(10, 5), List.of(image.getWidth(), image.getHeight()));
    }
}
