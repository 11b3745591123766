// Host stand-in: binding to a service, as the system does it. Robolectric hands a bound service's
// connection a null binder; the device Robolectric plays here creates the app's own service the
// intent resolves to (once), asks it for its binder and connects the caller to it. The start runs
// a started service on that same instance.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowBindingContextImpl extends ShadowContextImpl {
    static final Map<ComponentName, Service> SERVICES = new HashMap<>();

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Service service = service(intent);
        if (service != null) {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(service, service.getClass()), service.onBind(intent));
        }
        return super.bindService(intent, connection, flags);
    }

    /** The app's own service the intent resolves to, created once (bound or started); null if none. */
    public static Service service(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        if (info == null) {
            return null;
        }
        ComponentName name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        Service service = SERVICES.get(name);
        try {
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class),
                        intent).create().get();
                SERVICES.put(name, service);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return service;
    }

    @Resetter
    public static void reset() {
        SERVICES.clear();
    }
}
