/*
 * Tests GBClientLauncherActivity by reaching its private members through reflection. set, get and
 * call read or write a declared field and invoke a no-argument declared method, so a test can skip
 * onCreate and drive a single handler message or request. launcher() builds the activity without
 * create and fills in the fields those requests use. Server versions, root-file paths and
 * endpoints are changed per test and restored in finally, because all of them are shared static
 * state. @Config runs the activity under a plain Application.
 */
package com.priralio.GCAClient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.priralio.GCAClient.HomeTest;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.setting.SettingUtil;
import com.priralio.GCAClient.DialtactsActivity;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The merged launcher answers login failure 9 (message 4018), which had no case before. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LauncherMergeTest {
    @Test
    public void loginFailure9ShowsTheLoginableCount() throws Exception {
        // get() runs no lifecycle call, so isForeground is set by reflection instead of by
        // onResume.
        GBClientLauncherActivity launcher = Robolectric.buildActivity(GBClientLauncherActivity.class).get();
        set(launcher, "isForeground", true);
        // Message 4018 goes to the launcher's own handler, with the loginable count 3 in arg1.
        // idle then delivers it.
        Message msg = Message.obtain((Handler) get(launcher, "mHandler"), 4018);
        msg.arg1 = 3;
        msg.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The count is formatted into signup_fail_code9 as the string "3".
        assertEquals(launcher.getString(R.string.signup_fail_code9, "3"),
                shadowOf(dialog).getMessage().toString());
        assertEquals(0, get(launcher, "mMissedDialog"));
    }

    @Test
    public void aRootedDeviceStopsAtTheSplash() throws Exception {
        // Saved so finally restores the static path list for other tests.
        String[] rootFiles = SettingUtil.mRootFilesPath;
        // A real temp file, so pointing the root-file paths at it makes the check find an existing
        // file.
        File su = File.createTempFile("su-", null); // the device has an su file
        SettingUtil.mRootFilesPath = new String[] { su.getPath() };
        try {
            // create() runs onCreate, where the root check must stop the launch.
            GBClientLauncherActivity launcher = Robolectric.buildActivity(GBClientLauncherActivity.class).create().get();
            assertTrue(launcher.isFinishing());
            assertNull(shadowOf(launcher).getNextStartedActivity()); // neither the auth screen nor the login
            assertEquals(launcher.getString(R.string.login_fail_rooting), ShadowToast.getTextOfLatestToast());
        } finally {
            SettingUtil.mRootFilesPath = rootFiles;
            su.delete();
        }
    }

    @Test
    public void aNewerVersionOfTwoPartsOffersTheUpdate() throws Exception {
        GBClientLauncherActivity launcher = launcher();
        // "1.1" has two parts against the current "1.0.0" and must be counted as newer. With the
        // second argument false, the expected dialog is the optional update.
        server.Server.setAppVersion("1.1", false);
        try {
            call(launcher, "checkAppVersion");
            LoginTest.waitUntil(() -> LoginTest.dialogMessage() != null);
            assertEquals(launcher.getString(R.string.update_optional_message), LoginTest.dialogMessage());
        } finally {
            server.Server.setAppVersion("1.0.0", false);
        }
    }

    @Test
    public void aVersionAnswerWithAnErrorStatusShowsTheNetworkError() throws Exception {
        GBClientLauncherActivity launcher = launcher();
        // Removing the endpoint makes the request answer 404; it is restored in finally.
        Object answer = HomeTest.endpoints().remove("GCMAppVersion"); // the request answers 404
        try {
            call(launcher, "checkAppVersion");
            LoginTest.waitUntil(() -> LoginTest.dialogMessage() != null);
            assertEquals(launcher.getString(R.string.login_server_no_response_summary), LoginTest.dialogMessage());
        } finally {
            HomeTest.endpoints().put("GCMAppVersion", answer);
        }
    }

    @Test
    public void aPushListAnswerWithAnErrorStatusOpensTheDialer() throws Exception {
        GBClientLauncherActivity launcher = launcher();
        Object answer = HomeTest.endpoints().remove("GCMPushMessageList"); // the request answers 404
        try {
            call(launcher, "requestPushMessageList");
            // Even with the push list failing, the launcher must go on to the dialer.
            assertEquals(DialtactsActivity.class.getName(), LoginTest.next(launcher).getComponent().getClassName());
        } finally {
            HomeTest.endpoints().put("GCMPushMessageList", answer);
        }
    }

    /** A launcher in the foreground, with the context and the manifest's version that onCreate sets, and the server up. */
    static GBClientLauncherActivity launcher() throws Exception {
        // The server is started here because these tests do not call startApp.
        server.Server.start();
        GBClientLauncherActivity launcher = Robolectric.buildActivity(GBClientLauncherActivity.class).get();
        set(launcher, "isForeground", true);
        set(launcher, "mContext", launcher.getBaseContext());
        set(launcher, "mCurrentVerVal", "1.0.0");
        return launcher;
    }

    static void call(Object target, String name) throws Exception {
        // getDeclaredMethod finds only no-argument methods declared on the runtime class itself,
        // not inherited ones. An exception thrown by the method comes back wrapped in
        // InvocationTargetException.
        Method m = target.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(target);
    }

    static Object get(Object target, String name) throws Exception {
        // Only fields declared on the runtime class itself are found; inherited fields throw
        // NoSuchFieldException.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // Field.set unboxes a wrapper for a primitive field, so passing true works for a boolean.
        f.set(target, value);
    }
}
