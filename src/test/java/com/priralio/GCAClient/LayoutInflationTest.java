package com.priralio.GCAClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start's screens inflate from the packaged resources, with the views the code casts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutInflationTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private View inflate(int layout) {
        activity.setTheme(R.style.DialtactsTheme);
        return LayoutInflater.from(activity).inflate(layout, new FrameLayout(activity), false);
    }

    private static void has(View root, int id, Class<?> type) {
        View v = root.findViewById(id);
        assertTrue(Integer.toHexString(id) + " is " + v, type.isInstance(v));
    }

    @Test
    public void startScreensInflateWithTheViewsTheCodeCasts() {
        has(inflate(R.layout.launch_splash), R.id.launcher_spinner_black, ImageView.class);
        View auth = inflate(R.layout.launch_auth_info);
        has(auth, R.id.btn_auth_ok, TextView.class);
        has(auth, R.id.btn_auth_cancel, TextView.class);
        View login = inflate(R.layout.launch_login);
        has(login, R.id.login_account_edittext, EditText.class);
        has(login, R.id.login_password_edittext, EditText.class);
        has(login, R.id.login_auto_checkBox, CheckBox.class);
        has(login, R.id.login_btn, Button.class);
        View ctn = inflate(R.layout.launch_ctn);
        has(ctn, R.id.ctn_phone_number_edittext, EditText.class);
        has(ctn, R.id.get_certi_num_btn, Button.class);
        has(ctn, R.id.signup_agreement_checkBox, CheckBox.class);
        has(inflate(R.layout.launch_signup), R.id.signup_password_edittext, EditText.class);
        View home = inflate(R.layout.dialer_activity);
        has(home, R.id.tab_content_left, FrameLayout.class);
        has(home, R.id.slidingDrawerPopup, SlidingDrawer.class);
        has(home, R.id.relativeLinearLayout, LinearLayout.class);
        for (int tab : new int[] {R.id.tab_menu_0, R.id.tab_menu_1, R.id.tab_menu_2, R.id.tab_menu_3, R.id.tab_menu_4}) {
            has(home, tab, View.class);
        }
        has(inflate(R.layout.more_main), R.id.more_main_grid_view, GridView.class);
        View contacts = inflate(R.layout.contacts_main);
        has(contacts, R.id.contacts_list_view, ListView.class);
        // The index bar attaches to the list's parent, which the code casts to RelativeLayout.
        assertTrue(contacts.findViewById(R.id.contacts_list_view).getParent() instanceof RelativeLayout);
        has(inflate(R.layout.recent_calls), android.R.id.list, ListView.class);
    }

    @Test
    public void arraysReadByPositionHoldAnEntryForEachPosition() {
        Resources res = activity.getResources();
        // SettingUtil's locale indexes run from 0 (Korean) to 5 (Indonesian) over both arrays.
        assertEquals(6, res.getStringArray(R.array.locale_name).length);
        assertEquals(6, res.getStringArray(R.array.locale_code).length);
        // The talk-time screen picks a unit by the receiver's country number, index 0 to 9.
        assertTrue(res.getStringArray(R.array.talk_time_available_country_unit).length >= 10);
        // The settings list matches each item against these strings to know what it is.
        assertEquals(res.getString(R.string.setting_language), res.getStringArray(R.array.setting_items)[0]);
        assertEquals(res.getStringArray(R.array.payment_list).length,
                res.getStringArray(R.array.payment_list_display).length);
    }
}
