/*
 * Checks CustomDialog through the visibility of its layout views. It covers which button parts and
 * dividers appear as buttons are set, that a listener tap is ignored while progress shows, that
 * the close icon dismisses, and that setting a title again brings the title bar back. Before each
 * test, show() builds a new dialog on a set-up plain activity and shows it, and taps records each
 * call of the right button's listener.
 */
package cn.fenritor.vip.ui.tjhk.custom;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.fenritor.vip.ui.tjhk.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {
    CustomDialog d;
    /**
     * Filled only by the right button's listener, so its size counts the taps that reached it.
     */
    List<String> taps = new ArrayList<>();

    @Before
    public void show() {
        // The dialog's context is an activity that has been created, started and resumed, so the
        // dialog can be shown.
        d = new CustomDialog(Robolectric.buildActivity(Activity.class).setup().get());
        d.showDialog();
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE for the view with that id in the shown dialog.
     */
    int shown(int id) {
        return d.findViewById(id).getVisibility();
    }

    @Test
    public void buttonsAndDivider() {
        // The button bar stays hidden until a button is set. With only the left one, the right
        // button and the divider between them stay gone.
        assertEquals(View.GONE, shown(R.id.btn_bg));
        d.setLeftButton("否", null);
        assertEquals(View.VISIBLE, shown(R.id.btn_bg));
        assertEquals(View.VISIBLE, shown(R.id.custom_dialog_root_btn_line));
        assertEquals(View.GONE, shown(R.id.custom_dialog_root_right));
        assertEquals(View.GONE, shown(R.id.divider));
        // An empty right text falls back to the default label checked next, and a second button
        // brings in the divider.
        d.setRightButton("", v -> taps.add("right"));
        assertEquals(View.VISIBLE, shown(R.id.divider));
        assertEquals("确定", d.getRight().getText().toString());
        // setCancleButton leaves a single button, so the right one and the divider go again.
        d.setCancleButton("关闭");
        assertEquals(View.GONE, shown(R.id.custom_dialog_root_right));
        assertEquals(View.GONE, shown(R.id.divider));
    }

    @Test
    public void tapsIgnoredWhileProgressShows() {
        d.setLeftButton("否", null);
        d.setRightButton("是", v -> taps.add("right"));
        // While progress shows, the right button's listener is not called. After closeProgerss the
        // same tap reaches it once, and the dialog stays open.
        d.showProgress();
        d.getRight().performClick();
        assertTrue(taps.isEmpty());
        d.closeProgerss();
        d.getRight().performClick();
        assertEquals(1, taps.size());
        assertTrue(d.isShowing());
        // a button without a listener dismisses even while progress shows
        d.showProgress();
        d.getLeft().performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void closeIconDismisses() {
        // The close icon is hidden until showCloseIcon is called.
        assertEquals(View.GONE, shown(R.id.custom_dialog_root_close_layout));
        d.showCloseIcon();
        assertEquals(View.VISIBLE, shown(R.id.custom_dialog_root_close_layout));
        d.findViewById(R.id.custom_dialog_root_close_dialog).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void setTitleShowsTitleAgain() {
        d.setTitle("提示");
        d.setTitleGone();
        assertEquals(View.GONE, shown(R.id.custom_dialog_root_title_layout));
        ((android.app.Dialog) d).setTitle((CharSequence) "再次");
        // The call above goes through the Dialog type with a CharSequence, so dynamic dispatch
        // picks the dialog's own setTitle(CharSequence). The bar, its line and the new text show
        // again after setTitleGone.
        assertEquals(View.VISIBLE, shown(R.id.custom_dialog_root_title_layout));
        assertEquals(View.VISIBLE, shown(R.id.custom_dialog_root_title_xian));
        assertEquals("再次", ((TextView) d.findViewById(R.id.custom_dialog_root_title)).getText().toString());
    }
}
