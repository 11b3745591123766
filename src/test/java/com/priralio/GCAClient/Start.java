package com.priralio.GCAClient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The start: Robolectric plays the Android host. The Application named by the manifest is created
 * by the host; this starts the MAIN/LAUNCHER activity and, as the system would, each activity the
 * app asks for, delivering results to the activity that asked, until the app waits for the user.
 * It prints each screen's activity and texts and saves a PNG of the last screen
 * (target/start-last-screen.png). Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    static final int MAX_SCREENS = 20;

    static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        final Intent intent;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    final Deque<Screen> stack = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch, -1);
        for (int screens = 1; screens < MAX_SCREENS; ) {
            settle();
            IntentForResult next = startedActivity();
            if (next != null) {
                open(next.intent, next.requestCode);
                screens++;
            } else if (!stack.isEmpty() && stack.peek().controller.get().isFinishing()) {
                close();
            } else {
                break;
            }
        }
        if (!stack.isEmpty()) {
            save(stack.peek().controller.get());
        }
    }

    /** Runs what the app posted, its background work included, until the main looper is idle. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }

    IntentForResult startedActivity() {
        return stack.isEmpty() ? null : shadowOf(stack.peek().controller.get()).getNextStartedActivityForResult();
    }

    void open(Intent intent, int requestCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
        Intent explicit = new Intent(intent).setClassName(app, info.name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, explicit).setup();
        stack.push(new Screen(controller, explicit, requestCode));
        print(controller.get());
    }

    void close() {
        Screen done = stack.pop();
        Activity finished = done.controller.get();
        done.controller.pause().stop().destroy();
        if (stack.isEmpty()) {
            return;
        }
        Activity caller = stack.peek().controller.get();
        if (done.requestCode >= 0) {
            shadowOf(caller).receiveResult(done.intent, shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        }
        stack.peek().controller.resume();
        print(caller);
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        texts(activity.getWindow().getDecorView());
    }

    static void texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i));
            }
        }
    }

    static void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/start-last-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }
}
