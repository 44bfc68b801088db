/*
 * A modal loading dialog that shows itself as soon as the one-argument constructor runs.
 * createView shows it, inflates a layout holding a loading image and starts an endless rotation,
 * and dimissDialog stops that rotation before dismissing. The other two constructors do not call
 * createView.
 */
package cn.fenritor.vip.ui.tjhk.libary.photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.fenritor.vip.ui.tjhk.R;
import cn.fenritor.vip.ui.tjhk.utils.SetViewUtils;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class ProgressDialog extends Dialog {
    LinearLayout loading_layout;
    private ObjectAnimator animator;
    private boolean isShwoDialog = true;
    private Context context;

    public ProgressDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        createView();
    }

    public ProgressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ProgressDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }



    private void createView() {
        if(context!=null) {
            this.setCanceledOnTouchOutside(false);
            // Showing is skipped unless context is an Activity that is not finishing, since
            // showing a dialog over a finishing window can fail.
            if (isShwoDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
                show();
                View view = getLayoutInflater().inflate(R.layout.progress_dialog_layout, null);
                loading_layout = view.findViewById(R.id.test_loading_layout);
                ImageView img = view.findViewById(R.id.loading_img);
                SetViewUtils.setVisible(loading_layout, true);
                startAnimator(img);
                this.setContentView(view);
            }
        }
    }

    private void startAnimator(ImageView img) {
        // One full turn from 0 to 360 degrees every 2000 ms, repeated without end at constant
        // speed.
        animator = ObjectAnimator.ofFloat(img, "rotation", 0.0f, 360.0f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(2000);
        animator.start();
    }

    public void dimissDialog() {
        // The endless rotation ends with the dialog.
        if (animator != null) {
            animator.cancel();
        }
        this.dismiss();
    }
}
