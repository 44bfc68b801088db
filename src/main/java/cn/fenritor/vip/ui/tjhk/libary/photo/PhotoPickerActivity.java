/*
 * Runs a photo-picking screen. onCreate reads options from the launching Intent and a scene and
 * flag from JSON in CacheData. It then places a PhotoPickerFragment in the container and hooks its
 * grid adapter, so each check toggle updates the confirm button and enforces maxCount. Confirming
 * returns the chosen paths under SELECTED_PHOTOS with RESULT_OK, while back first pops a visible
 * ImagePagerFragment before closing. In the invoice scene a strip of example images can be opened
 * and closed, and a granted camera permission request with code 1 hands off to the fragment's
 * goToTakePhoto.
 */
package cn.fenritor.vip.ui.tjhk.libary.photo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenritor.vip.ui.tjhk.R;
import cn.fenritor.vip.ui.tjhk.cache.CacheData;
import cn.fenritor.vip.ui.tjhk.libary.customcamera.CameraExample;
import cn.fenritor.vip.ui.tjhk.libary.customcamera.CameraExampleListAdapter;
import cn.fenritor.vip.ui.tjhk.libary.customcamera.SpacesItemDecoration;
import cn.fenritor.vip.ui.tjhk.libary.swipeback.SwipeBackActivity;
import cn.fenritor.vip.ui.tjhk.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PhotoPickerActivity extends SwipeBackActivity implements View.OnClickListener {
    //总数
    private int maxCount = 9;
    //menu按钮的状态标记
    private boolean menuIsInflated = false;
    //是否显示gif
    private boolean showGif = false;

    /**
     * Grid fragment kept under the tag "tag" so it can be found again after recreation.
     */
    private PhotoPickerFragment pickerFragment;
    /**
     * Set only by addImagePagerFragment; both back handlers check whether it is visible.
     */
    private ImagePagerFragment imagePagerFragment;
    private MenuItem menuDoneItem;
    private TextView choosedView;
    //每行显示图片数
    private int columnNumber = 3;
    /**
     * Paths preselected by the caller through ORIGINAL_PHOTOS; may be null.
     */
    private ArrayList<String> originalPhotos = null;

    private TextView title_tv;
    private LinearLayout title_layout;

    private String useType; //判断上个界面传过来的使用场景
    /**
     * Scene value that enables the example button and the example strip.
     */
    public static String UseTypeInvoice = "invoice";
    private String flag;//区分拍照还是图库

    private ImageView  back_img;
    ImageView mCloseExampleButton;
    private ImageView mExampleButton;
    LinearLayout mExampleLayout;
    RecyclerView mExampleRecyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent().getBooleanExtra("SHOW_CAMERA", true);
        boolean showGif = getIntent().getBooleanExtra("SHOW_GIF", false);
        boolean preview = getIntent().getBooleanExtra("PREVIEW_ENABLED", true);
        setShowGif(showGif);
        setContentView(R.layout.__picker_activity_photo_picker);
        choosedView = findViewById(R.id.chooseimgsize);
        back_img=findViewById(R.id.back_img);
        title_layout = findViewById(R.id.__picker_title_layout);
        title_tv = findViewById(R.id.__picker_title_tv);
        RelativeLayout example_btn_layout=findViewById(R.id.picker_example_btn_layout);
        mExampleButton = findViewById(R.id.picker_example_button);
        mExampleLayout = findViewById(R.id.picker_example_layout);
        mCloseExampleButton = findViewById(R.id.picker_close_example_button);
        mExampleRecyclerView = findViewById(R.id.picker_example_recycler_view);
        // CacheData is read as a JSON object with scene and flag. Any failure is swallowed and
        // leaves both null, which hides the example button.
        try {
            String passData = CacheData.getInstance().data;
            JSONObject responsejsonObject = new JSONObject(passData);
            useType = responsejsonObject.getString("scene");
            flag = responsejsonObject.getString("flag");
        } catch (Exception e) {
        }
        if(UseTypeInvoice.equals(useType)){
            example_btn_layout.setVisibility(View.VISIBLE);
            exampleRecyclerView();
        }else{
            example_btn_layout.setVisibility(View.GONE);
        }
        setOnclickListener();
        // Defaults are 9 photos and 3 columns when the extras are absent.
        maxCount = getIntent().getIntExtra("MAX_COUNT", 9);
        columnNumber = getIntent().getIntExtra("column", 3);
        originalPhotos = getIntent().getStringArrayListExtra("ORIGINAL_PHOTOS");

        // After recreation the fragment manager restores the fragment under "tag", so only a fresh
        // start creates and adds one.
        pickerFragment = (PhotoPickerFragment) getSupportFragmentManager().findFragmentByTag("tag");
        if (pickerFragment == null) {
            pickerFragment = PhotoPickerFragment.newInstance(false, showGif, preview, columnNumber, maxCount, originalPhotos);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, pickerFragment, "tag")
                    .commit();
            // commit is asynchronous; running pending transactions now attaches the fragment
            // before its adapter is used just below.
            getSupportFragmentManager().executePendingTransactions();
        }

        pickerFragment.getPhotoGridAdapter().setOnItemCheckListener(new OnItemCheckListener() {
            @Override
            public boolean OnItemCheck(int position, Photo photo, boolean isCheck, int selectedItemCount) {
                // Count after this toggle: isCheck true lowers selectedItemCount by one and false
                // raises it. For example, with maxCount 9, 9 selected and isCheck false, total is
                // 10, which is over the limit.
                int total = selectedItemCount + (isCheck ? -1 : 1);
                boolean continuePicker = true;
                // Single-pick mode: picking a photo not in the list returned by getSelectedPhotos
                // empties that list and redraws the grid. It always returns true, and the confirm
                // label is not updated in this branch.
                if (maxCount <= 1) {
                    List<String> photos = pickerFragment.getPhotoGridAdapter().getSelectedPhotos();
                    if (!photos.contains(photo.getPath())) {
                        photos.clear();
                        pickerFragment.getPhotoGridAdapter().notifyDataSetChanged();
                    }
                    return true;
                }else if (total > maxCount) {
                    Toast.makeText(getActivity(), getString(R.string.__picker_over_max_count_tips, maxCount),
                            Toast.LENGTH_LONG).show();
                    continuePicker = false;
                } else if (total == 0) {
                    choosedView.setText("确定");
                    choosedView.setTextColor(getResources().getColor(R.color.text_dark_gray));
                    choosedView.setBackgroundResource(R.drawable.unchoosephoto_shape);
                } else {
                    choosedView.setText("确定" + "(" + total + "/" + maxCount + ")");
                    choosedView.setTextColor(getResources().getColor(R.color.white));
                    choosedView.setBackgroundResource(R.drawable.choosephoto_shape);
                }
                return continuePicker;
            }
        });
    }

    private void exampleRecyclerView() {
        // The key is stored after the first automatic display, so the strip opens by itself at
        // most once, and never while flag is camera.
        String isFirst = SharedPreferencesUtils.get(IsFirstOpen);
        if(isFirst==null && !"camera".equals(flag)){
            mExampleLayout.setVisibility(View.VISIBLE);
            SharedPreferencesUtils.put(IsFirstOpen,IsFirstOpen);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mExampleRecyclerView.setLayoutManager(layoutManager);
        ArrayList<CameraExample> exampleList = new ArrayList<>();
        // Names and images are paired by index. Both arrays must keep the same length (12 now),
        // because the loop runs over exampleNames.
        String[] exampleNames ={"多票拍摄","行程单","火车票","增值税专票（纸质+电子）","增值税普票（纸质+电子）","销货清单","增值税普票（卷式）","区块链电子发票","汽车票","出租车票","定额发票","商户小票"};
        Integer[] exampleImages ={R.mipmap.fpsl10,R.mipmap.fpsl07,R.mipmap.fpsl01,R.mipmap.fpsl05,R.mipmap.fpsl02,R.mipmap.fpsl09,R.mipmap.fpsl08,R.mipmap.fpsl11,R.mipmap.fpsl06,R.mipmap.fpsl03,R.mipmap.fpsl04,R.mipmap.fpsl12};
        for (int i = 0; i < exampleNames.length; i++) {
            CameraExample camera = new CameraExample();
            camera.setRid(exampleImages[i]);
            camera.setName(exampleNames[i]);
            exampleList.add(camera);
        }
        mExampleRecyclerView.setVerticalScrollBarEnabled( false);
        mExampleRecyclerView.addItemDecoration(new SpacesItemDecoration(14));
       CameraExampleListAdapter adapter = new CameraExampleListAdapter(this);
        mExampleRecyclerView.setAdapter(adapter);
        // The data is handed over after setAdapter. This still runs inside onCreate, before any
        // layout pass reads the item count.
        adapter.refreshView(exampleList);

    }

    /**
     * The example buttons get listeners only in the invoice scene, the same case in which their
     * layout is made visible.
     */
    private void setOnclickListener() {
        choosedView.setOnClickListener(this);
        back_img.setOnClickListener(this);
        title_layout.setOnClickListener(this);
        if(UseTypeInvoice.equals(useType)){
            mExampleButton.setOnClickListener(this);
            mCloseExampleButton.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirm: with no selection only a toast appears; otherwise the paths are returned to the
        // caller and the activity finishes.
        if (id == R.id.chooseimgsize) {//选完照片,点击确定进行操作
            ArrayList<String> selectedPhotos = pickerFragment.getPhotoGridAdapter().getSelectedPhotoPaths();
            if (selectedPhotos == null || selectedPhotos.isEmpty()) {
                Toast.makeText(this, "你还没有选择照片!", Toast.LENGTH_LONG).show();
            } else {
                // 创建时即显示加载框
                new ProgressDialog(this);
                Intent intent = new Intent();
                intent.putStringArrayListExtra("SELECTED_PHOTOS", selectedPhotos);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (id == R.id.back_img) {
            // When the pager is showing, its exit animation runs first and popping the back stack
            // brings the grid back; otherwise the activity closes.
            if (imagePagerFragment != null && imagePagerFragment.isVisible()) {
                imagePagerFragment.runExitAnimation(new Runnable() {
                    public void run() {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getSupportFragmentManager().popBackStack();
                        }
                    }
                });
            } else {
                finish();
            }
        } else if (id == R.id.__picker_title_layout) {

            // Title taps are passed to the fragment together with title_tv.
            pickerFragment.chooseAllCategory(title_tv);
        } else if (id == R.id.picker_example_button) {
            // isShown is true only when the layout and all its ancestors are visible, so this
            // toggles the strip.
            if(mExampleLayout.isShown()){
                hideExampleLayout();
            }else{
                mExampleLayout.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.picker_close_example_button) {
            hideExampleLayout();
        }
    }

    private void hideExampleLayout() {
        if (mExampleLayout.isShown()) {
            mExampleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Same pager handling as the back button; otherwise the default back behavior runs.
        if (imagePagerFragment != null && imagePagerFragment.isVisible()) {
            imagePagerFragment.runExitAnimation(new Runnable() {
                public void run() {
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getSupportFragmentManager().popBackStack();
                    }
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Replaces the grid with the pager and adds the change to the back stack, which lets
     * popBackStack in the back handlers restore the grid.
     */
    public void addImagePagerFragment(ImagePagerFragment imagePagerFragment) {
        this.imagePagerFragment = imagePagerFragment;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, this.imagePagerFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the first call does work: it sets the confirm label from ORIGINAL_PHOTOS (for
        // example, 3 preset of 9 gives 确定(3/9)) and returns true. Later calls return false, and no
        // menu items are inflated.
        if (!menuIsInflated) {
            if (originalPhotos != null && originalPhotos.size() > 0) {
                choosedView.setText("确定" + "(" + originalPhotos.size() + "/" + maxCount + ")");
                choosedView.setTextColor(getResources().getColor(R.color.white));
                choosedView.setBackgroundResource(R.drawable.choosephoto_shape);
            }else{
                choosedView.setText("确定");
                choosedView.setTextColor(getResources().getColor(R.color.text_dark_gray));
                choosedView.setBackgroundResource(R.drawable.unchoosephoto_shape);
            }
            menuIsInflated = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button skips the pager check in onBackPressed and goes straight to the default
        // back behavior.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets the anonymous listener reach the activity as a Context for its toast.
     */
    public PhotoPickerActivity getActivity() {
        return this;
    }

    public boolean isShowGif() {
        return showGif;
    }

    public void setShowGif(boolean showGif) {
        this.showGif = showGif;
    }

    /**
     * Preference key, also used as the stored value, that records that the example strip was
     * shown.
     */
    public static final String IsFirstOpen ="IsFirstOpenPhotoPicker";
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 is handled, and every entry in grantResults must be granted; a
        // single denial shows a toast instead. An IOException from goToTakePhoto shows a toast
        // about the photo file.
        if (1 == requestCode && (grantResults.length > 0)) {
            boolean isok = true;/*拍照相关的权限需全部授予*/
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isok = false;
                }
            }
            if (isok) {
                try {
                    pickerFragment.goToTakePhoto();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "无法创建照片文件", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "相机权限被拒绝", Toast.LENGTH_LONG).show();
            }
        }
    }

}
