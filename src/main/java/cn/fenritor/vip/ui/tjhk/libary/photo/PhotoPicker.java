/*
 * A fluent builder that gathers options into one Intent through PhotoPickerIntent's setters; each
 * setter returns the builder so calls chain. start sets the target class last and launches, so
 * options can be set in any order before it. Each builder owns one Intent, so reusing a builder
 * carries its earlier options into the next start.
 */
package cn.fenritor.vip.ui.tjhk.libary.photo;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Builds the intent of PhotoPickerActivity with PhotoPickerIntent's extras and starts it for a
 * result; the chosen paths come back under SELECTED_PHOTOS.
 */
public class PhotoPicker {

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private Intent intent = new Intent();

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            PhotoPickerIntent.setPhotoCount(intent, photoCount);
            return this;
        }

        public PhotoPickerBuilder setGridColumnCount(int columnCount) {
            PhotoPickerIntent.setColumn(intent, columnCount);
            return this;
        }

        public PhotoPickerBuilder setShowGif(boolean showGif) {
            PhotoPickerIntent.setShowGif(intent, showGif);
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            PhotoPickerIntent.setShowCamera(intent, showCamera);
            return this;
        }

        public PhotoPickerBuilder setSelected(ArrayList<String> imagesUri) {
            PhotoPickerIntent.setSelected(intent, imagesUri);
            return this;
        }

        public void start(Activity activity, int requestCode) {
            // The class is set only here, so the intent targets PhotoPickerActivity only once
            // start runs. The result comes back to the activity's onActivityResult with
            // requestCode.
            intent.setClass(activity, PhotoPickerActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
