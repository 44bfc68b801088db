package cn.fenritor.vip.ui.tjhk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.nineoldandroids.animation.ValueAnimator;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.robolectric.TestLifecycleApplication;

/**
 * VeApplication as Robolectric runs it in the tests (it takes Test + the manifest's name). A test
 * ends while its pages still wait on Cordova's 20 s load timeout and HAJJ's reachability timer, which
 * real loading or leaving would stop; they are stopped here so that they can't show a dialog in a
 * later test. Animations a test leaves running are dropped, since the main looper is reset under them,
 * and FileProvider forgets the folders it cached, since each test has its own.
 */
public class TestVeApplication extends VeApplication implements TestLifecycleApplication {
    /**
     * Every activity created during the test is kept, even after it is destroyed, so afterTest can
     * stop timers and loads that outlive the page.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered after super.onCreate() so the list holds every activity created once the
        // application is up.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { activities.add(activity); }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    @Override public void beforeTest(Method method) { }
    @Override public void prepareTest(Object test) { }

    @Override
    public void afterTest(Method method) {
        try {
            for (Activity activity : activities) {
                // appView is read only from Cordova activities, and it can still be null if the
                // page never got as far as creating its web view.
                Object appView = activity instanceof CordovaActivity ? Page.field(CordovaActivity.class, "appView", activity) : null;
                if (appView != null) {
                    ((CordovaWebView) appView).stopLoading();
                }
                if (activity instanceof MainActivity) {
                    ((Timer) Page.field(MainActivity.class, "timer", activity)).cancel();
                }
            }
            ((Map<?, ?>) Page.field(FileProvider.class, "sCache", null)).clear();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test loudly; silently skipping it would let
            // timers leak into later tests.
            throw new AssertionError(e);
        }
        // Runs after the reflective cleanup, and only if that cleanup did not throw.
        ValueAnimator.clearAllAnimations();
    }
}
