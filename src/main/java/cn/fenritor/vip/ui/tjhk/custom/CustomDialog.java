/*
 * Builds a reusable dialog from one inflated layout with an optional title bar, a message, a
 * content area for custom views, a progress overlay and up to two bottom buttons. Both
 * constructors inflate and look up every child view at once, so setters work right after
 * construction. All button clicks go through one shared listener that forwards to the caller's
 * left or right listener, or dismisses when none is set, and drops forwarded clicks while the
 * progress bar is visible. showDialog and showDialogBottom size the window from the type and
 * gravity fields before showing, and dismiss also notifies an optional change listener.
 */
package cn.fenritor.vip.ui.tjhk.custom;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenritor.vip.ui.tjhk.R;
import cn.fenritor.vip.ui.tjhk.utils.ScreenUtils;
import cn.fenritor.vip.ui.tjhk.utils.SetViewUtils;

import org.apache.commons.lang.StringUtils;

public class CustomDialog extends Dialog {

    RelativeLayout title_layout; //标题布局
    TextView message; //对话框提示文本
    TextView left; //左边
    TextView right; //右边
    TextView title; //标题
    private TextView titlequxiao; //标题取消按钮
    private TextView titlequeding; //标题确定按钮
    ImageView icon; //标题图标
    LinearLayout btn_bg; //按钮背景，布局布局
    TextView divider; //左右纵向分隔线
    ProgressBar progressBar; //进度条
    public Context context;//上下文对象
    ScrollView root_scroll_layout; //最外层滚动布局
    FrameLayout content; //自定义View内容区域
    TextView btn_line; //按钮横向线
    TextView content_background; //进度条显示时覆盖内容区域的遮罩
    FrameLayout custom_dialog_root_close_layout; //关闭布局
    ImageView close_dialog; //关闭按钮
    TextView tit_xian; //标题分隔线
    /**
     * TYPE_WRAP makes showDialog use the screen width minus 50dp; TYPE_FULL uses the whole screen
     * width. The type field starts at 0, which is TYPE_WRAP.
     */
    public static final int TYPE_WRAP = 0;
    public static final int TYPE_FULL = 1;
    View rootView = null;
    int type = 0;
    /**
     * Read only by showDialog; showDialogBottom always forces bottom gravity.
     */
    int gravity = Gravity.CENTER;
    View.OnClickListener leftListener;
    View.OnClickListener rightListener;


    /**
     * 常规弹出框dialog
     *
     * @param context
     */
    public CustomDialog(Context context) {
        // Uses the CustomDialog style; the second constructor lets the caller supply another
        // theme.
        super(context, R.style.CustomDialog);
        this.context = context;
        viewInit();
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        viewInit();
    }


    private void viewInit() {
        // Inflated with no parent and set as the content view, so every lookup below searches this
        // one tree.
        rootView = getLayoutInflater().inflate(R.layout.custom_dialog_root_layout, null);
        setContentView(rootView);
        title_layout = rootView.findViewById(R.id.custom_dialog_root_title_layout);
        title = rootView.findViewById(R.id.custom_dialog_root_title);
        titlequxiao = rootView.findViewById(R.id.custom_dialog_root_title_layout_quxiao);
        titlequeding = rootView.findViewById(R.id.custom_dialog_root_title_layout_queding);
        tit_xian = rootView.findViewById(R.id.custom_dialog_root_title_xian);
        custom_dialog_root_close_layout = rootView.findViewById(R.id.custom_dialog_root_close_layout);
        close_dialog = rootView.findViewById(R.id.custom_dialog_root_close_dialog);
        message = rootView.findViewById(R.id.custom_dialog_root_message);
        icon = rootView.findViewById(R.id.custom_dialog_root_icon);
        left = rootView.findViewById(R.id.custom_dialog_root_left);
        right = rootView.findViewById(R.id.custom_dialog_root_right);
        btn_bg = rootView.findViewById(R.id.btn_bg);
        divider = rootView.findViewById(R.id.divider);
        progressBar = rootView.findViewById(R.id.progressBar);
        root_scroll_layout = rootView.findViewById(R.id.custom_dialog_root_scroll_layout);
        content = rootView.findViewById(R.id.custom_dialog_root_content);
        btn_line = rootView.findViewById(R.id.custom_dialog_root_btn_line);
        // Overlay built in code rather than in the layout: a 40% opaque white sheet that
        // showProgress lays over the content area. Because it is clickable, it consumes touches
        // meant for views beneath it.
        content_background = new TextView(getContext());
        content_background.setBackgroundColor(0x66FFFFFF);
        content_background.setClickable(true);
        content_background.setWidth(LayoutParams.MATCH_PARENT);
        content_background.setHeight(LayoutParams.MATCH_PARENT);
    }

    /**
     * 去除标题
     */
    public void setTitleGone() {
        // Hides the title bar and its divider; a later setIcon or setTitle shows them again.
        SetViewUtils.setVisible(title_layout, false);
        SetViewUtils.setVisible(tit_xian, false);
    }

    /**
     * 右上角关闭按钮
     */
    public void showCloseIcon() {
        custom_dialog_root_close_layout.setVisibility(View.VISIBLE);
        close_dialog.setOnClickListener(onClickListener);
    }


    /**
     * 设置中间左图标
     *
     * @param resId
     */
    public void setIcon(int resId) {
        // Each part is re-shown only when it is GONE, so calling this undoes an earlier
        // setTitleGone.
        if (title_layout.getVisibility() == View.GONE) {
            SetViewUtils.setVisible(title_layout, true);
        }
        if (icon.getVisibility() == View.GONE) {
            SetViewUtils.setVisible(icon, true);
        }
        if (tit_xian.getVisibility() == View.GONE) {
            SetViewUtils.setVisible(tit_xian, true);
        }
        icon.setImageResource(resId);
    }

    /**
     * 设置标题
     *
     * @param text
     */
    public void setTitle(String text) {
        // Same steps as the CharSequence override below; that override makes a plain
        // Dialog.setTitle call land on this custom title view.
        if (title_layout.getVisibility() == View.GONE) {
            SetViewUtils.setVisible(title_layout, true);
        }
        if (title.getVisibility() == View.GONE) {
            SetViewUtils.setVisible(title, true);
        }
        if (tit_xian.getVisibility() == View.GONE) {
            SetViewUtils.setVisible(tit_xian, true);
        }
        title.setText(text);
    }

    /**
     * 设置标题
     *
     * @param text
     */
    @Override
    public void setTitle(CharSequence text) {
        if (title_layout.getVisibility() == View.GONE) {
            SetViewUtils.setVisible(title_layout, true);
        }
        if (title.getVisibility() == View.GONE) {
            SetViewUtils.setVisible(title, true);
        }
        if (tit_xian.getVisibility() == View.GONE) {
            SetViewUtils.setVisible(tit_xian, true);
        }
        title.setText(text);
    }

    /**
     * 设置标题字体颜色
     *
     * @param
     */
    public void setTitleColor(int color) {
        title.setTextColor(color);
    }

    /**
     * 设置标题显示行数
     *
     * @param
     */
    public void setTitleLines(int i) {
        title.setLines(i);
    }

    /**
     * 设置标题字体大小
     *
     * @param
     */
    public void setTitleSize(float x) {
        title.setTextSize(x);
    }

    /**
     * 设置标题背景颜色
     *
     * @param id
     */
    public void setTitleBackgroundColor(int id) {

        // Takes a background resource id, not a colour value, and also hides the divider under the
        // title.
        title_layout.setBackgroundResource(id);

        SetViewUtils.setVisible(tit_xian, false);

    }
    /**
     * 设置提示信息
     *
     * @param text
     */
    public CustomDialog setMessage(String text) {
        message.setText(text);
        return this;
    }
    /**
     * 设置提示信息及颜色
     *
     * @param text
     */
    public CustomDialog setMessageAndColor(String text, int textColor) {
        message.setText(text);
        // textColor must be a colour resource id; it is resolved through ContextCompat before
        // being applied.
        message.setTextColor(ContextCompat.getColor(context, textColor));
        return this;
    }
    /**
     * Colours the first occurrence of text1 and of text2 inside text with colorValue, which is a
     * colour value, not a resource id. Example: text "Pay 30 by 5pm" with text1 "30" gives a start
     * of 4 and an end of 6, so only the range [4,6) is coloured. A blank text leaves the message
     * unchanged, and a part that is blank or not found is skipped.
     */
    public void formatShow(String text,String text1,String text2,int colorValue){
        if(StringUtils.isNotBlank(text)){

            SpannableString spannableString = new SpannableString(text);

            if(StringUtils.isNotBlank(text1)){

                int istart = text.indexOf(text1);

                if(istart != -1){

                    int length = text1.length();

                    int iend = istart + length;

                    ForegroundColorSpan color = new ForegroundColorSpan(colorValue);

                    // The exclusive-exclusive flag stops the span from growing over text inserted
                    // at either edge.
                    spannableString.setSpan(color,istart,iend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }

            }

            if(StringUtils.isNotBlank(text2)){
                int istart = text.indexOf(text2);

                if(istart != -1){
                    int length = text2.length();

                    int iend = istart + length;

                    ForegroundColorSpan color = new ForegroundColorSpan(colorValue);

                    spannableString.setSpan(color,istart,iend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            message.setText(spannableString);
        }
    }
    /**
     * 设置提示信息
     *
     * @param text
     */
    public CustomDialog setMessage(String text, boolean isCENTER) {
        // Centering replaces the message's layout params with new LinearLayout params that wrap
        // their content. Passing false leaves the current params alone, including any earlier
        // centering.
        if (isCENTER) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            message.setLayoutParams(layoutParams);
        }
        return setMessage(text);

    }

    /**
     * 设置提示信息
     *
     * @param text 可设置字体颜色，大小等
     */
    public CustomDialog setMessage(SpannableString text) {
        message.setText(text);
        return this;
    }

    /**
     * 设置电话号码可点开
     *
     * @param text      提示语
     * @param linkifyId 不为-1时生效
     */
    public CustomDialog setMessage(String text, int linkifyId) {
        // Any value other than -1 turns on phone-number linking; passing -1 does not clear a mask
        // set earlier.
        if (-1 != linkifyId) {
            message.setAutoLinkMask(Linkify.PHONE_NUMBERS);
        }
        return setMessage(text);
    }

    /**
     * 获取文体
     *
     * @return
     */
    public TextView getMessage() {
        return message;
    }


    /**
     * 左边按钮
     *
     * @param text     标题
     * @param listener 监听
     */
    public CustomDialog setLeftButton(String text, View.OnClickListener listener) {
        // The caller's listener is stored and the button gets the shared onClickListener, which
        // forwards to it. A blank text keeps the layout's existing label, and a null listener
        // makes the button dismiss the dialog.
        leftListener = listener;
        if (StringUtils.isNotBlank(text)) {
            left.setText(text);
        }

        left.setOnClickListener(onClickListener);
        btn_bg.setVisibility(View.VISIBLE);
        left.setVisibility(View.VISIBLE);
        btn_line.setVisibility(View.VISIBLE);
        // The divider shows only when both buttons are visible; setRightButton repeats this check,
        // so the result is correct in either call order.
        if (right.getVisibility() == View.GONE) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }

        return this;
    }

    /**
     * 左边按钮
     *
     * @param listener 监听
     */
    public CustomDialog setLeftButton(View.OnClickListener listener) {

        return setLeftButton(null, listener);
    }

    /**
     * Shows the left button alone by hiding the right button and the divider. leftListener is left
     * unchanged, so a listener set earlier still runs; without one, the button dismisses the
     * dialog.
     */
    public CustomDialog setCancleButton(String text) {
        left.setText(text);
        left.setOnClickListener(onClickListener);
        btn_bg.setVisibility(View.VISIBLE);
        left.setVisibility(View.VISIBLE);
        btn_line.setVisibility(View.VISIBLE);
        right.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);

        return this;
    }


    /**
     * 右边按钮
     *
     * @param text     标题
     * @param listener 监听
     */
    public CustomDialog setRightButton(String text, View.OnClickListener listener) {
        rightListener = listener;
        if (StringUtils.isNotBlank(text)) {
            right.setText(text);
        }

        right.setOnClickListener(onClickListener);
        right.setVisibility(View.VISIBLE);
        btn_bg.setVisibility(View.VISIBLE);

        btn_line.setVisibility(View.VISIBLE);
        if (left.getVisibility() == View.GONE) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }

        return this;
    }

    /**
     * 右边按钮
     *
     * @param listener 监听
     */
    public CustomDialog setRightButton(View.OnClickListener listener) {
        return setRightButton(null, listener);
    }

    /**
     * The interface is package-private, so only code in this package can implement it and register
     * through setOnDialogChangeListener.
     */
    OnDialogChangeListener onDialogChangeListener;

    /**
     * dialog改变监听
     */
    interface OnDialogChangeListener {
        public void onDismiss();
    }

    /**
     * 显示进度条
     */
    public void showProgress() {
        // Pair each call with closeProgerss. While the bar is visible, button clicks that have a
        // listener are dropped.
        progressBar.setVisibility(View.VISIBLE);
        content.addView(content_background);
    }


    /**
     * 关闭进度条
     */
    public void closeProgerss() {
        // INVISIBLE keeps the bar's space in the layout; isProgressVal reports true only for
        // VISIBLE.
        progressBar.setVisibility(View.INVISIBLE);
        content.removeView(content_background);
    }

    /**
     * 进度条是否显示
     *
     * @return
     */
    public boolean isProgressVal() {
        return progressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * 点击事件
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(android.view.View v) {
            switch (v.getId()) {
                case R.id.custom_dialog_root_left://左侧按钮
                    // When a listener is set, the dialog does not dismiss itself, so the listener
                    // must call dismiss. With no listener, the click dismisses even while progress
                    // is shown.
                    if (null != leftListener) {
                        if (!isProgressVal()) {

                            leftListener.onClick(v);
                        }
                    } else {

                        dismiss();
                    }
                    break;
                case R.id.custom_dialog_root_right://右侧按钮
                    if (null != rightListener) {
                        if (!isProgressVal()) {

                            rightListener.onClick(v);
                        }
                    } else {

                        dismiss();
                    }
                    break;
                case R.id.custom_dialog_root_close_dialog://关闭对话框
                    // The close icon always dismisses, regardless of progress state.
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 获得左边按钮
     *
     * @return
     */
    public TextView getLeft() {
        return left;
    }

    /**
     * 获得右边按钮
     *
     * @return
     */
    public TextView getRight() {
        return right;
    }
    /**
     * 用布局资源替换内容区域
     *
     * @return
     */
    public View setCustomView(int resId) {
        // Clears the content area first, which also removes the progress overlay if it is shown.
        // Inflating with no parent drops the resource root's layout params. The returned view lets
        // the caller find its children.
        content.removeAllViews();
        View views = getLayoutInflater().inflate(resId, null);
        content.addView(views);
        return views;
    }

    /**
     * 设置dialog类型
     *
     * @param type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 设置对话框位置
     *
     * @param gravity
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * 设置标题内容的位置
     */
    public void setTitleGravity(int gra) {
        title.setGravity(gra);


    }

    /**
     * 设置自定义View
     *
     * @param view
     */
    public void setCustomView(View view) {
        // Unlike the resource version, this hides the message block and appends the view without
        // clearing existing content.
        SetViewUtils.setVisible(rootView.findViewById(R.id.custom_dialog_root_message_layout), false);
        content.addView(view);
    }

    public void setRootViewBg(int bg) {
        rootView.setBackgroundResource(bg);
    }

    /**
     * 显示dialog
     */
    public void showDialog() {
        // Example: a 1080px-wide screen at density 3 turns 50dp into 150px, so TYPE_WRAP gives a
        // width of 930px. Any other type value leaves the width as it was.
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        if (type == TYPE_WRAP) {
            attributes.width = screenWidth - ScreenUtils.dip2px(getContext(), 50);
        } else if (type == TYPE_FULL) {
            attributes.width = screenWidth;
        }

        attributes.gravity = gravity;

        // Runs before setAttributes and show so the scroll area is already capped when the window
        // first lays out.
        cutHeight();

        getWindow().setAttributes(attributes);
        super.show();

    }

    /**
     * Shows the dialog at the bottom edge with no vertical offset.
     */
    public void showDialogBottom() {
        showDialogBottom(0);
    }

    public void showDialogBottom(int desY) {
        // Forces bottom gravity and the slide animation style, ignoring the gravity field.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        int screenWidth = ScreenUtils.getScreenWidth(context);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        if (type == TYPE_WRAP) {
            attributes.width = screenWidth - ScreenUtils.dip2px(getContext(), 50);
        } else if (type == TYPE_FULL) {
            attributes.width = screenWidth;
        }

        // Measuring with UNSPECIFIED gives the content's natural height. Above 300dp the window
        // height is capped at 300dp; below that, the height is left unchanged.
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec

                .UNSPECIFIED);

        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec

                .UNSPECIFIED);

        content.measure(width, height);

        if (content.getMeasuredHeight() >= ScreenUtils.dip2px(getContext(), 300)) {
            attributes.height = ScreenUtils.dip2px(getContext(), 300);
        }
        // With bottom gravity, this offsets the window up from the bottom edge by desY pixels.
        attributes.y = desY;


        getWindow().setAttributes(attributes);
        show();
    }

    /**
     * 内容高度不超过屏幕高度的3/4
     */

    private void cutHeight() {

        // Measures the scroll layout without constraints and caps its height at three quarters of
        // the screen height. Example: a 1920px screen gives 1920*3/4 = 1440px. Multiplying before
        // dividing avoids losing the fraction. The cast assumes the scroll layout sits in a
        // RelativeLayout.
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec

                .UNSPECIFIED);

        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec

                .UNSPECIFIED);

        root_scroll_layout.measure(width, height);

        if (root_scroll_layout.getMeasuredHeight() >= ScreenUtils.getScreenHeight(getContext()) * 3 / 4) {
            RelativeLayout.LayoutParams laparams = (RelativeLayout.LayoutParams) root_scroll_layout.getLayoutParams();

            laparams.height = ScreenUtils.getScreenHeight(getContext()) * 3 / 4;
        }

    }


    /**
     * 设置高度
     *
     * @param x
     */
    public void setDialogHeight(int x) {
        // Sets the window height to the screen width divided by x, for example 1080 / 3 = 360px.
        // An x of 0 throws ArithmeticException. The attributes object is changed in place and is
        // applied by a later showDialog; showDialogBottom may override it with its 300dp cap.
        int width = ScreenUtils.getScreenWidth(getContext());

        WindowManager.LayoutParams attributes = getWindow().getAttributes();

        attributes.height = width / x;
    }

    public void setDialogHeight(int x, int y) {
        int width = ScreenUtils.getScreenWidth(getContext());

        WindowManager.LayoutParams attributes = getWindow().getAttributes();

        // Height is screen width times x over y, for example 1080*2/3 = 720px. Multiplying first
        // keeps integer precision, and a y of 0 throws.
        attributes.height = width * x / y;
    }

    @Override
    public void dismiss() {
        // The listener runs after the window is dismissed, so it fires for button, close-icon and
        // direct dismissals alike.
        super.dismiss();
        if (null != onDialogChangeListener) {
            onDialogChangeListener.onDismiss();
        }
    }

    public void setOnDialogChangeListener(OnDialogChangeListener onDialogChangeListener) {
        this.onDialogChangeListener = onDialogChangeListener;
    }

    /**
     * Both arguments are drawable resource ids for the button backgrounds.
     */
    public void setButnBgColor(int leftId,int rightId){
        left.setBackgroundResource(leftId);
        right.setBackgroundResource(rightId);
    }
    /**
     * Both arguments are colour resource ids, resolved through ContextCompat.
     */
    public void setButnTextColor(int leftId,int rightId){
        left.setTextColor(ContextCompat.getColor(context,leftId));
        right.setTextColor(ContextCompat.getColor(context,rightId));
    }


    /**
     * The last two arguments are text appearance style ids, not colours, applied through the
     * context-based setTextAppearance.
     */
    public void setButnBgColor(int leftBgId,int rightBgId,int leftTextColorId,int rightTextColorId){
        left.setBackgroundResource(leftBgId);
        right.setBackgroundResource(rightBgId);
        left.setTextAppearance(context,leftTextColorId);
        right.setTextAppearance(context,rightTextColorId);

    }

    /**
     * Gives callers the whole inflated tree so they can find views that have no getter.
     */
    public View getRootView() {
        return rootView;
    }
}
