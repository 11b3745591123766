// Host stand-in: the package manager of the device Robolectric plays here. An installed package is
// signed on a device; Robolectric's package carries no signature, so this one gives a package that
// has none a fixed placeholder signature (the same constant for every package).
package host;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowSignedPackageManager extends ShadowApplicationPackageManager {
    static final Signature SIGNATURE = new Signature("3082010a0282010100c0ffee");

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
        PackageInfo info = super.getPackageInfo(packageName, flags);
        if (info.signatures == null) {
            info.signatures = new Signature[] {SIGNATURE};
        }
        return info;
    }
}
