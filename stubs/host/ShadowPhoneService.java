// Host stand-in: the device's phone service. Robolectric's "phone" binder answers 0 to every call;
// on a device the phone service's call state is the one the TelephonyManager reports, so this
// service answers the call state the device's TelephonyManager holds.
package host;

import android.os.IBinder;
import android.telephony.TelephonyManager;
import com.android.internal.telephony.ITelephony;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "com.android.internal.telephony.ITelephony$Stub", isInAndroidSdk = false)
public class ShadowPhoneService {
    @Implementation
    protected static ITelephony asInterface(IBinder binder) {
        return ReflectionHelpers.createDelegatingProxy(ITelephony.class, new Object() {
            public int getCallState() {
                return RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class).getCallState();
            }
        });
    }
}
