/*
 * Checks that the engine's ZExceptionReport and the app's ErrorReporter, each installed by Init,
 * chain as default uncaught-exception handlers. A crash yields one mail intent per handler and
 * then reaches the handler that was in place before them. The test installs a recording handler
 * first, so the end of the chain can be seen. restoreHandler puts the earlier handler back after
 * each test.
 */
package com.fensatra.zeus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.setting.ClientLogViewActivity;
import com.priralio.GCAClient.ui.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J34: a crash caught by the engine's and the app's handlers becomes a mailed report, then goes on;
 * the log view opens on the log list.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before any test replaces the handler.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void crashIsMailedWithItsStackAndPassedOn() {
        List<Throwable> passedOn = new ArrayList<>();
        // Set before both Init calls, so the first handler installed passes the crash on to this
        // one.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        ZExceptionReport engine = new ZExceptionReport();
        engine.Init(app);
        ErrorReporter reporter = new ErrorReporter();
        // Installed last, so ErrorReporter handles the crash first and the engine handler runs
        // after it; the engine's mail is therefore the latest activity started.
        reporter.Init(app);
        Throwable crash = new IllegalStateException("engine crashed", new RuntimeException("root cause"));

        // Calls the handler directly, so no thread really dies.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        Intent engineMail = shadowOf(app).getNextStartedActivity(); // the latest first
        assertEquals(Intent.ACTION_SEND_MULTIPLE, engineMail.getAction());
        // The engine mail is a multi-part send whose text holds the exception class and message.
        assertTrue(engineMail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: engine crashed"));
        Intent appMail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, appMail.getAction());
        assertTrue(appMail.getStringExtra(Intent.EXTRA_TEXT).contains("engine crashed"));
        // The app's mail also includes the cause's message.
        assertTrue(appMail.getStringExtra(Intent.EXTRA_TEXT).contains("root cause"));
        // The crash reaches the recording handler exactly once, unchanged.
        assertEquals(List.of(crash), passedOn);
    }

    @Test
    public void logViewOpensOnTheLogList() {
        ClientLogViewActivity view = Robolectric.buildActivity(ClientLogViewActivity.class).setup().get();
        // The log view starts with an empty text view.
        assertEquals("", ((TextView) view.findViewById(R.id.tv_logview)).getText().toString());
    }
}
