/*
 * Runs the app under Robolectric's runner from a plain main. It builds MainActivity under
 * VeApplication, prints the page the WebView was first given, then prints the last URL once the
 * main looper drains, then draws the window into a PNG. @Config registers PageWebView as the
 * WebView shadow, so each loadUrl passes through it. main exits with 0 only when the single test
 * passes, printing each failure's trace first.
 */
package cn.fenritor.vip.ui.tjhk;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start, in the app's host here (Robolectric): VeApplication, then MainActivity. Prints what the
 * WebView was given and saves a screenshot to target/launch.png. Not a test: `mvn -B test-compile exec:exec@launch`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VeApplication.class, shadows = Launcher.PageWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /** Robolectric's WebView, keeping the last page (not a javascript: call) it was given. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * Null until a URL that is not a javascript: call arrives; each later such load overwrites
         * it.
         */
        String page;

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            if (!url.startsWith("javascript:")) {
                page = url;
            }
            // Delegating keeps ShadowWebView's own record, which getLastLoadedUrl reads, and that
            // record includes javascript: calls too.
            super.loadUrl(url, headers);
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.cordovaWebView);
        System.out.println("WebView loaded: " + ((PageWebView) Shadow.extract(webView)).page);
        // Runs the tasks posted to the main looper during setup. The first print reads page before
        // they run, the second shows what the page was called with after them.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Then the page was called with: " + shadowOf(webView).getLastLoadedUrl());

        View decor = activity.getWindow().getDecorView();
        // The size comes from the decor view laid out by setup(); a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; FileOutputStream throws if the
        // target directory does not exist.
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
