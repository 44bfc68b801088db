/*
 * Binds the picker's RecyclerView. When the camera cell takes position 0, positions map onto
 * photos with an offset of one. Every cell is imageSize tall, that is the screen width divided by
 * the column count. Selection lives only in selectedPhotos, a list of paths seeded from
 * originalPhotos; the Selectable methods query and toggle it, and binding reads it to set each
 * check mark. A null camera or photo listener makes that tap do nothing, while a null check
 * listener lets every toggle through.
 */
package cn.fenritor.vip.ui.tjhk.libary.photo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fenritor.vip.ui.tjhk.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's grid: one square cell per photo of the folder shown, after a camera cell when
 * showCamera is on. Tapping a cell's check mark asks OnItemCheckListener first and toggles only
 * when it returns true; tapping the photo tells OnPhotoClickListener (or toggles when preview is
 * off). The selection is kept as paths, so it survives a folder switch.
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Selectable {
    /**
     * The view type codes only separate the camera cell from the photo cells.
     */
    private static final int TYPE_CAMERA = 100;
    private static final int TYPE_PHOTO = 101;

    private Context context;
    private List<Photo> photos;
    /**
     * Paths rather than Photo objects, so a photo stays selected when setPhotos swaps in another
     * list holding new Photo instances for the same files.
     */
    private List<String> selectedPhotos = new ArrayList<>();
    private boolean showCamera;
    private boolean previewEnable;
    private int imageSize;
    private ImageOptions options;
    private OnItemCheckListener onItemCheckListener;
    private OnPhotoClickListener onPhotoClickListener;
    private View.OnClickListener onCameraClickListener;

    public PhotoGridAdapter(Context context, List<Photo> photos, ArrayList<String> originalPhotos,
                            boolean showCamera, boolean previewEnable, int column) {
        this.context = context;
        this.photos = photos;
        this.showCamera = showCamera;
        this.previewEnable = previewEnable;
        if (originalPhotos != null) {
            selectedPhotos.addAll(originalPhotos);
        }
        // Integer division of the screen width: 1080 px over 4 columns gives 270 px cells. A
        // column count of 0 would throw ArithmeticException.
        imageSize = context.getResources().getDisplayMetrics().widthPixels / column;
        options = new ImageOptions.Builder().setSize(imageSize, imageSize).setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
    }

    /**
     * Keeps the caller's list reference itself, so the caller's later changes show after the next
     * notify.
     */
    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the camera cell, and only when showCamera is set.
        return (showCamera && position == 0) ? TYPE_CAMERA : TYPE_PHOTO;
    }

    @Override
    public int getItemCount() {
        // One extra item for the camera cell: 10 photos with the camera shown give 11 positions.
        return photos.size() + (showCamera ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CAMERA) {
            ImageView camera = new ImageView(context);
            camera.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageSize));
            camera.setScaleType(ImageView.ScaleType.CENTER);
            camera.setImageResource(android.R.drawable.ic_menu_camera);
            return new RecyclerView.ViewHolder(camera) {
            };
        }
        View view = LayoutInflater.from(context).inflate(R.layout.__picker_item_photo, parent, false);
        view.getLayoutParams().height = imageSize;
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof PhotoViewHolder)) {
            // The camera cell has no photo to bind; it only gets the camera click listener.
            holder.itemView.setOnClickListener(onCameraClickListener);
            return;
        }
        final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
        // Removes the camera cell's slot: with the camera shown, position 3 shows photos[2].
        final Photo photo = photos.get(showCamera ? position - 1 : position);
        x.image().bind(photoHolder.ivPhoto, photo.getPath(), options);
        photoHolder.vSelected.setSelected(isSelected(photo));
        photoHolder.ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!previewEnable) {
                    // With preview off, tapping the photo acts exactly like tapping its check
                    // mark, including the check listener's veto.
                    photoHolder.vSelected.performClick();
                } else if (onPhotoClickListener != null) {
                    // Passes the adapter position, not the photo index, so the listener must
                    // remove the camera offset itself; showCamera is passed for that.
                    onPhotoClickListener.onClick(v, holder.getAdapterPosition(), showCamera);
                }
            }
        });
        photoHolder.vSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, since a position captured at bind time can be stale after
                // inserts.
                int pos = holder.getAdapterPosition();
                boolean isEnable = true;
                if (onItemCheckListener != null) {
                    // The listener sees the state before the toggle and can veto it by returning
                    // false, for example to cap the count.
                    isEnable = onItemCheckListener.OnItemCheck(pos, photo, isSelected(photo), getSelectedItemCount());
                }
                if (isEnable) {
                    toggleSelection(photo);
                    // Rebinds just this cell so its check mark shows the new state.
                    notifyItemChanged(pos);
                }
            }
        });
    }

    public void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
        this.onItemCheckListener = onItemCheckListener;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener onPhotoClickListener) {
        this.onPhotoClickListener = onPhotoClickListener;
    }

    public void setOnCameraClickListener(View.OnClickListener onCameraClickListener) {
        this.onCameraClickListener = onCameraClickListener;
    }

    /**
     * The live list of selected paths: changing it changes the selection.
     */
    public List<String> getSelectedPhotos() {
        return selectedPhotos;
    }

    /**
     * A copy: later toggles don't change the returned list.
     */
    public ArrayList<String> getSelectedPhotoPaths() {
        return new ArrayList<>(selectedPhotos);
    }

    @Override
    public int getSelectedItemCount() {
        return selectedPhotos.size();
    }

    @Override
    public void toggleSelection(Photo photo) {
        // remove returns false when the path was absent, so one call both unselects and decides
        // whether to add. Toggling alone therefore never puts a path in twice.
        if (!selectedPhotos.remove(photo.getPath())) {
            selectedPhotos.add(photo.getPath());
        }
    }

    @Override
    public boolean isSelected(Photo photo) {
        return selectedPhotos.contains(photo.getPath());
    }

    @Override
    public void clearSelection() {
        selectedPhotos.clear();
    }

    /**
     * Holds the photo image and its check-mark view, found in the inflated item layout.
     */
    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;
        ImageView vSelected;

        PhotoViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
            vSelected = itemView.findViewById(R.id.v_selected);
        }
    }
}
