// Host stand-in: the device's sensors. A phone has a proximity sensor from boot; Robolectric's
// sensor manager has none, so this one adds it as the device's sensor manager is made. A run
// brings the phone near and far with ShadowSensorManager.sendSensorEventToListeners.
package host;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@Implements(SensorManager.class)
public class ShadowProximitySensorManager extends ShadowSensorManager {
    @RealObject SensorManager sensorManager;

    @Implementation
    protected void __constructor__() {
        Shadow.invokeConstructor(SensorManager.class, sensorManager);
        if (getDefaultSensor(Sensor.TYPE_PROXIMITY) == null) {
            Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
            Shadow.<ShadowSensor>extract(proximity).setMaximumRange(5f); // a phone's 5 cm
            addSensor(proximity);
        }
    }
}
