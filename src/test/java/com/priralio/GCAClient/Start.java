package com.priralio.GCAClient;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.app.ComponentCaller;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.setting.Sha512Hasher;
import host.ShadowBindingContextImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start: Robolectric plays the Android host. The Application named by the manifest is created
 * by the host; this starts the MAIN/LAUNCHER activity and, as the system would, each activity the
 * app asks for, delivering results to the activity that asked (a screen's tab included), and each
 * service it starts, until the app waits for the user. The screen on top has window focus; a covered one pauses.
 * It prints each screen's activity and texts, and each toast, and saves a PNG of the last screen
 * (target/start-last-screen.png). The device is set up and on Wi-Fi, and the host reports the app's
 * running tasks; a screen that moves its task to the back leaves the one under it showing, and a
 * single-instance screen started again gets the new intent. Run: mvn test -Dtest=Start
 * <p>What the user does when the app waits for them is given in start.steps, separated by ';':
 * "name=text" types text into the view with that id name; "Allow" grants the permissions the screen
 * asks for, then and after, as the user does in each of the system's dialogs; any other step taps
 * the view showing that text (a label, not a field's own text) in the screen's dialog or the screen,
 * its tabs included, or the list's row (or grid's tile) holding it. start.account=id,password,country,ctn (an ISO country code and the local
 * number) makes that account on the server stand-in and gives the device that SIM; any further name=value sets that operator's
 * flag of the account (a field of server.Server.Account, such as smtpRegiYn=Y).
 * start.logcat=true prints the device's log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    static final int MAX_SCREENS = 20;
    /** Android's normal permissions that the app asks for: the system grants them at install. */
    static final String[] INSTALL_TIME_PERMISSIONS = {Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS,
        Manifest.permission.BLUETOOTH, Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK,
        Manifest.permission.DISABLE_KEYGUARD, Manifest.permission.RECEIVE_BOOT_COMPLETED};

    static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        final String tab; // the id of the tab that asked for it, in the screen under it; or null

        Screen(ActivityController<? extends Activity> controller, String tab, int requestCode) {
            this.controller = controller;
            this.tab = tab;
            this.requestCode = requestCode;
        }
    }

    final Deque<Screen> stack = new ArrayDeque<>();
    final Map<Intent, String> askingTabs = new HashMap<>();
    int startIds;
    int waits;
    boolean allowing;
    int toasts;

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("start.logcat")) {
            ShadowLog.stream = System.out;
        }
        server.Server.start();
        Application app = RuntimeEnvironment.getApplication();
        // Install-time permissions are granted with the package.
        shadowOf(app).grantPermissions(INSTALL_TIME_PERMISSIONS);
        // A device has its own Android id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07b58e6");
        // The app's content providers run from the start of its process.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        // The device is on Wi-Fi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        WifiInfo address = ShadowWifiInfo.newInstance(); // its address: this machine's loopback
        shadowOf(address).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(address);
        // The device has been set up; Android answers Settings.Secure reads of this setting from Global.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        String[] account = System.getProperty("start.account", "").split(",");
        if (account.length >= 4) {
            String ncode = SettingUtil.getCountryCallCode(account[2]);
            Sha512Hasher password = new Sha512Hasher(); // the password as the app sends it
            password.GetSha512(account[1]);
            server.Server.Account made = server.Server.addAccount(account[0], password.getResult(), ncode, account[3]);
            for (int i = 4; i < account.length; i++) { // the operator's flags: name=value
                String[] flag = account[i].split("=", 2);
                server.Server.Account.class.getField(flag[0]).set(made, flag[1]);
            }
            ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
            phone.setLine1Number("+" + ncode + account[3].replaceFirst("^0", ""));
            phone.setSimCountryIso(account[2].toLowerCase());
            phone.setNetworkCountryIso(account[2].toLowerCase());
        }
        Deque<String> steps = new ArrayDeque<>();
        for (String step : System.getProperty("start.steps", "").split(";")) {
            if (!step.isEmpty()) {
                steps.add(step);
            }
        }
        // A tab's activity starts a screen through its group (Activity.startActivityFromChild); the
        // system keeps which tab asked, to hand it the result.
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().addMonitor(
                new Instrumentation.ActivityMonitor() {
                    @Override
                    public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
                        if (who instanceof ActivityGroup && Arrays.stream(new Throwable().getStackTrace())
                                .anyMatch(frame -> frame.getMethodName().endsWith("startActivityFromChild"))) {
                            askingTabs.put(intent, ((ActivityGroup) who).getLocalActivityManager().getCurrentId());
                        }
                        return null;
                    }
                });
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch, -1);
        for (int screens = 1; screens < MAX_SCREENS; ) {
            settle();
            if (ShadowToast.shownToastCount() > toasts) { // a toast shows over the screen
                toasts = ShadowToast.shownToastCount();
                System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) { // the system creates (once) and runs each service the app starts
                ShadowBindingContextImpl.service(service).onStartCommand(service, 0, ++startIds);
                continue;
            }
            IntentForResult next = startedActivity();
            if (next != null) {
                open(next.intent, next.requestCode);
                screens++;
            } else if (!stack.isEmpty() && stack.peek().controller.get().isFinishing()) {
                close();
            } else if (stack.size() > 1 && shadowOf(stack.peek().controller.get()).isTaskMovedToBack()) {
                toBack();
            } else if (working() && waits++ < 10) { // the app works behind its progress wheel: it waits for no one yet
                continue;
            } else if (!steps.isEmpty() && !stack.isEmpty()) {
                showDialog();
                act(stack.peek().controller.get(), steps.poll());
            } else {
                break;
            }
        }
        if (!stack.isEmpty()) {
            showDialog();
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
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolved == null || !resolved.activityInfo.packageName.equals(app.getPackageName())) {
            System.out.println("-> the system or another app: " + intent.getAction() + " " + intent.getExtras());
            if (allowing && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                act(stack.peek().controller.get(), "Allow");
            }
            return;
        }
        if (!stack.isEmpty()) {
            stack.peek().controller.windowFocusChanged(false).pause(); // the screen it covers loses window focus and pauses
        }
        ActivityInfo info = resolved.activityInfo;
        Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
        Intent explicit = new Intent(intent).setClassName(app, info.name);
        for (Screen screen : stack) {
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE && type.isInstance(screen.controller.get())) {
                // The system brings the one instance to the front with the new intent.
                stack.remove(screen);
                stack.push(screen);
                boolean back = shadowOf(screen.controller.get()).isTaskMovedToBack();
                ReflectionHelpers.setField(shadowOf(screen.controller.get()), "isTaskMovedToBack", false);
                (back ? screen.controller.restart() : screen.controller).newIntent(explicit).resume(); // paused when it was covered, or above as the top
                shown();
                return;
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, explicit).setup();
        stack.push(new Screen(controller, askingTabs.remove(intent), requestCode));
        shown();
    }

    /** The top screen moved its task to the back: it stops, and the screen under it shows. */
    void toBack() {
        Screen back = stack.pop();
        back.controller.windowFocusChanged(false).pause().stop();
        stack.addLast(back);
        if (!stack.peek().controller.get().isFinishing()) { // else it closes next
            stack.peek().controller.resume();
            shown();
        }
    }

    /**
     * Prints the top screen; and, as the system does, reports the running tasks: the app's task with
     * its screens that run, each single-instance screen in a task of its own, the front one first.
     */
    void shown() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        ActivityManager.RunningTaskInfo main = null;
        for (Screen screen : stack) {
            Activity activity = screen.controller.get();
            if (activity.isFinishing()) {
                continue;
            }
            boolean single = activity.getPackageManager().resolveActivity(new Intent().setComponent(
                    activity.getComponentName()), 0).activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
            ActivityManager.RunningTaskInfo task = single || main == null
                    ? new ActivityManager.RunningTaskInfo() : main;
            if (task != main) {
                task.topActivity = activity.getComponentName();
                tasks.add(task);
            }
            main = single ? main : task;
            task.baseActivity = activity.getComponentName();
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(tasks);
        stack.peek().controller.windowFocusChanged(true); // the screen on top has window focus
        print(stack.peek().controller.get());
    }

    void close() {
        Screen done = stack.pop();
        Activity finished = done.controller.get();
        (finished.isResumed() ? done.controller.windowFocusChanged(false).pause() : done.controller).stop().destroy(); // one it covered paused then
        if (stack.isEmpty()) {
            return;
        }
        Activity caller = stack.peek().controller.get();
        if (done.requestCode >= 0) { // as the system: to the screen that asked, with the id of its tab that asked
            ReflectionHelpers.callInstanceMethod(Activity.class, caller, "dispatchActivityResult",
                    ClassParameter.from(String.class, done.tab), ClassParameter.from(int.class, done.requestCode),
                    ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
                    ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()),
                    ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "ACTIVITY_RESULT"));
        }
        stack.peek().controller.resume();
        shown();
    }

    /** The user's part: types into the view with the given id name, or taps the view showing the text. */
    void act(Activity activity, String step) {
        System.out.println("-- " + step);
        ShadowActivity screen = shadowOf(activity);
        allowing |= step.equals("Allow");
        if (step.equals("Allow") && screen.getLastRequestedPermission() != null) {
            PermissionsRequest request = screen.getLastRequestedPermission();
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            Intent answer = new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[request.requestedPermissions.length]);
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                    ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
            return;
        }
        int eq = step.indexOf('=');
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : activity.getWindow().getDecorView();
        if (eq > 0) {
            int id = activity.getResources().getIdentifier(step.substring(0, eq), "id", activity.getPackageName());
            ((TextView) find(root, v -> v.getId() == id)).setText(step.substring(eq + 1));
            return;
        }
        View view = find(root, v -> v instanceof TextView && !(v instanceof EditText) // not a field's own text
                && step.contentEquals(((TextView) v).getText())
                || v.getContentDescription() != null && step.contentEquals(v.getContentDescription())); // an image's label
        while (view != null && !view.isClickable()) {
            if (view.getParent() instanceof AdapterView) { // a row of a list or grid: the list takes the tap,
                AdapterView<?> list = (AdapterView<?>) view.getParent(); // or the row's own control (a tile's icon)
                View control = find(view, View::isClickable);
                int position = list.getPositionForView(view);
                if (list.getOnItemClickListener() == null && control != null) {
                    control.performClick();
                } else {
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                }
                return;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new IllegalStateException("nothing shows " + step);
        }
        if (!view.isEnabled()) {
            System.out.println("-> " + step + " is disabled: the tap does nothing");
            return;
        }
        view.performClick();
    }

    /** The first view shown that matches, in the screen and the windows it holds (tabs). */
    static View find(View view, Predicate<View> match) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean working() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && find(dialog.getWindow().getDecorView(), v -> v instanceof ProgressBar) != null;
    }

    static void showDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            texts(dialog.getWindow().getDecorView());
        }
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
        File png = new File(System.getProperty("build.dir", "target"), "start-last-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }
}
