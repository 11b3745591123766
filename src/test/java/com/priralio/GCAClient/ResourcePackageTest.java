package com.priralio.GCAClient;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePackageTest {
    @Test
    public void resourcesResolveUnderTheIdsOfR() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("GCAClient", app.getString(R.string.client_app_name));
    }
}
