/*
 * Robolectric test that runs the app as a device would. It first redirects the AppUrls hosts to
 * the chosen service, then starts the launcher activity and pumps the main looper while background
 * work posts back. Finally it lays out and renders the window, with any dialog on top, into one
 * bitmap, printing every visible text along the way.
 */
package com.vellatix.xsreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellatix.xsreader.app.AppUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part under Robolectric. Starts the manifest's launcher activity,
 * lets its background work finish, prints the texts on screen and writes target/screen.png.
 * AppUrls points at the stub server: -Dservice=http://127.0.0.1:PORT (8080 unless given).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Only the scheme, host and port of each URL are replaced; paths and queries stay as they
        // are.
        String service = System.getProperty("service", "http://127.0.0.1:8080");
        // ^https?://[^/]+ matches from the scheme up to, but not including, the first slash after
        // the host.
        AppUrls.url_root = AppUrls.url_root.replaceFirst("^https?://[^/]+", service);
        AppUrls.url_updateapp = AppUrls.url_updateapp.replaceFirst("^https?://[^/]+", service);
        AppUrls.url_feedback = AppUrls.url_feedback.replaceFirst("^https?://[^/]+", service);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class is read from the manifest's launch intent, so the test follows
        // whichever activity the manifest names.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup drives create, start, resume and visible, so the window exists before it is drawn.
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // Fifty rounds of a 100 ms sleep followed by a looper idle give background work about five
        // seconds to post its results to the main thread.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // Measuring at exactly the display size and laying out gives every view its final bounds
        // before texts are printed and the screen is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // The latest dialog, if still showing, is drawn over a dimmed screen. It is 90% of the
        // width with a 5% left margin, so it is centred, and it is centred vertically at whatever
        // height it needs.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View view = dialog.getWindow().getDecorView();
            view.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            printTexts(view);
            canvas.drawColor(0x99000000);
            canvas.translate(width / 20f, (height - view.getMeasuredHeight()) / 2f);
            view.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }

    /**
     * Prints non-empty texts depth-first in child order, skipping any view that is not VISIBLE
     * together with all of its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
