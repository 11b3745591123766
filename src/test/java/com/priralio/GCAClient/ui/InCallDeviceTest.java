/*
 * Each test starts from the shared logIn and one connected call, then feeds a device event through
 * Robolectric's shadows and checks how the app reacts while the call is up.
 */
package com.priralio.GCAClient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.telephony.TelephonyManager;

import com.priralio.GCAClient.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;

/** What the device does to a call that is up: a cellular call rings, the phone goes to the ear. */
@RunWith(RobolectricTestRunner.class)
public class InCallDeviceTest {
    private ClientPhoneApp app;

    @Before
    public void setUp() throws Exception {
        app = (ClientPhoneApp) RuntimeEnvironment.getApplication();
        InCallCallsTest.logIn(app);
        InCallCallsTest.call(app);
    }

    @Test
    @Config(instrumentedPackages = "j21.cellular")
    public void cellularCallRingingDuringACallIsEndedAndShown() {
        // A cellular ring must bring up an alert whose title is call_3g_add_alert_title and whose
        // message starts with the caller's number.
        shadowOf(app.getSystemService(TelephonyManager.class))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "+821055556666");
        InCallCallsTest.until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.call_3g_add_alert_title), shadowOf(notice).getTitle());
        assertTrue(shadowOf(notice).getMessage().toString().startsWith("+821055556666"));
    }

    @Test
    @Config(instrumentedPackages = "j21.proximity")
    public void nearOpensLockScreenAndFarClosesIt() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor proximity = sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // A proximity reading of 0 starts LockScreen. A reading at the sensor's maximum range,
        // sent once that screen is set up, must finish it.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(proximity).setValues(new float[] {0f}).setTimestamp(1).build());
        Intent near = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreen.class.getName(), near.getComponent().getClassName());
        LockScreen lock = Robolectric.buildActivity(LockScreen.class, near).setup().get();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(proximity).setValues(new float[] {proximity.getMaximumRange()}).setTimestamp(2).build());
        assertTrue(lock.isFinishing());
    }
}
