package host;
import static org.junit.Assert.*;
import android.app.Application;
import android.content.pm.PackageManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SigCheckTest {
  @Test public void signed() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    assertEquals(1, app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES).signatures.length);
  }
}
