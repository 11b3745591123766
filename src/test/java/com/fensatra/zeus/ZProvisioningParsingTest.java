/*
 * Feeds a fixed provisioning XML document to ZProvisioning and checks the keys it stores through
 * ZConfigService. bindConfig clears the service's static preference binding by reflection and
 * deletes all keys, so each test reads only what it loaded itself.
 */
package com.fensatra.zeus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import com.fensatra.zeus.util.ZConfigService;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZProvisioningParsingTest {
    /**
     * Keys are AutoConfig followed by the nested characteristic types joined with "/", with
     * APPLICATION qualified by its AppID in parentheses. Example:
     * AutoConfig/APPLICATION(ap2001)/SBC_Address/SBC_WIFI_UDP_Address.
     */
    private static final String DOC = "<?xml version=\"1.0\"?>\n"
            + "<wap-provisioningdoc version=\"1.1\">\n"
            + " <characteristic type=\"APPLICATION\">\n"
            + "  <parm name=\"AppID\" value=\"ap2001\"/>\n"
            + "  <parm name=\"Private_User_Identity\" value=\"user01_1@voip-domain.example\"/>\n"
            + "  <characteristic type=\"SBC_Address\">\n"
            + "   <parm name=\"SBC_WIFI_UDP_Address\" value=\"sbc.example:5060\"/>\n"
            + "  </characteristic>\n"
            + " </characteristic>\n"
            + " <characteristic type=\"VOIP\"><parm name=\"Port\" value=\"5062\"/></characteristic>\n"
            + "</wap-provisioningdoc>";

    private Context context;
    private ZConfigService config;

    @Before
    public void bindConfig() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Field preference = ZConfigService.class.getDeclaredField("mPreference");
        preference.setAccessible(true);
        // Setting the static to null makes getSingleton bind the preferences to this test's
        // context.
        preference.set(null, null);
        config = ZConfigService.getSingleton(context);
        config.deleteAll();
    }

    @Test
    public void documentIsFlattenedIntoConfigKeys() {
        ZProvisioning.getSingleton(context).loadAutoConfigData(DOC);

        assertEquals("user01_1@voip-domain.example",
                config.getPropertyWithBase64("AutoConfig/APPLICATION(ap2001)/Private_User_Identity", null));
        assertEquals("sbc.example:5060",
                config.getPropertyWithBase64("AutoConfig/APPLICATION(ap2001)/SBC_Address/SBC_WIFI_UDP_Address", null));
        // AppID is not stored as its own key; it only names the APPLICATION level in the path.
        assertNull(config.getPropertyWithBase64("AutoConfig/APPLICATION(ap2001)/AppID", null));
        // getProperties returns a leading empty entry and then the values, as the storage test
        // also shows.
        assertArrayEquals(new String[] {"", "5062"}, config.getProperties("AutoConfig/VOIP/Port"));
    }

    @Test
    public void placeholderConfigVersionIsAnErrorAndNotLoaded() {
        ZProvisioning provisioning = ZProvisioning.getSingleton(context);
        // Calls the listener directly with config version 0.0.0, which provisioning reports as an
        // error.
        provisioning.new provisionListener().onGetConfigFromServer(200, 1, true, "0.0.0", DOC);

        assertTrue(provisioning.onGetProvisionError());
        // Nothing from the document was stored.
        assertNull(config.getPropertyWithBase64("AutoConfig/APPLICATION(ap2001)/Private_User_Identity", null));
    }
}
