package cn.fenritor.vip.ui.tjhk.libary.swipeback;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A FragmentActivity that a swipe from the left edge closes: the content follows the finger and
 * the activity finishes when it is let go past a third of the width.
 */
public class SwipeBackActivity extends FragmentActivity {
    private float downX;
    private boolean fromEdge;
    private boolean swiping;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = findViewById(android.R.id.content);
        // dx is measured from the last ACTION_DOWN; on the down event itself it is not used.
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // The edge is the first 20 dp, e.g. 60 px at density 3.
                fromEdge = downX < 20 * getResources().getDisplayMetrics().density;
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a rightward move past the touch slop turns the gesture into a swipe.
                if (fromEdge && !swiping && dx > ViewConfiguration.get(this).getScaledTouchSlop()) {
                    // the views below lose the gesture once it is a swipe
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // The clamp keeps the content from moving left of its place when the finger
                    // goes back past the start.
                    content.setTranslationX(Math.max(0, dx));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // The activity finishes only on release past a third of the width, e.g. more
                    // than 360 px of 1080 (integer division). A cancel always snaps the content
                    // back.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > content.getWidth() / 3) {
                        finish();
                    } else {
                        content.setTranslationX(0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
