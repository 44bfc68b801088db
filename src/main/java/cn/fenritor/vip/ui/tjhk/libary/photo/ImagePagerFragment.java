/*
 * A full-screen pager over a list of image paths. newInstance stores the paths and the starting
 * index in the arguments bundle, and onCreateView reads them back. Each page is a bare ImageView
 * created on demand, filled by xUtils' image loader and removed when the pager drops it.
 * runExitAnimation fades the fragment's root view and returns control through the caller's
 * Runnable once the fade ends.
 */
package cn.fenritor.vip.ui.tjhk.libary.photo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fenritor.vip.ui.tjhk.R;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import org.xutils.x;

import java.util.ArrayList;

/**
 * The preview: pages through the given photos, starting at currentItem.
 */
public class ImagePagerFragment extends Fragment {

    public static ImagePagerFragment newInstance(ArrayList<String> paths, int currentItem) {
        Bundle args = new Bundle();
        args.putStringArrayList("PATHS", paths);
        args.putInt("ARG_CURRENT_ITEM", currentItem);
        ImagePagerFragment fragment = new ImagePagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter captures this list as final, so the page count follows it; an empty list
        // gives a pager with no pages.
        final ArrayList<String> paths = getArguments().getStringArrayList("PATHS");
        ViewPager viewPager = (ViewPager) inflater.inflate(R.layout.__picker_fragment_image_pager, container, false);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                x.image().bind(imageView, paths.get(position));
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set after setAdapter so the index applies to the pages just supplied.
        viewPager.setCurrentItem(getArguments().getInt("ARG_CURRENT_ITEM"));
        return viewPager;
    }

    /**
     * Fades the preview out, then runs endAction.
     */
    public void runExitAnimation(final Runnable endAction) {
        // Animates the root view returned by onCreateView, so call this only while that view
        // exists.
        ObjectAnimator animator = ObjectAnimator.ofFloat(getView(), "alpha", 1f, 0f);
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // endAction runs after the 200 ms fade, not at once.
                endAction.run();
            }
        });
        animator.start();
    }
}
