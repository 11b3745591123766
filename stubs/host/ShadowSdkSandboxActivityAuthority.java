// Host stand-in: part of the Android system that Robolectric plays here. On SDK 35 under
// Robolectric, LocalActivityManager (DialtactsActivity's tabs) asks this system class whether an
// intent is an SDK-sandbox activity and fails for want of a system context; a device without an
// SDK sandbox answers no.
package host;

import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
        isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(android.content.Context context, Intent intent) {
        return false;
    }
}
