/*
 * Checks the country picker screen over the country data shipped with the app, and the country
 * lookups other screens use. The screen is opened with the select-nation action, its list counted
 * and filtered through the search field, and a pick returns number, name and code as the activity
 * result. Country data is also read through CountryDataManager and the country content provider. A
 * second test taps the search field's clear icon and expects the full list back.
 */
package com.priralio.GCAClient.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import com.priralio.GCAClient.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J22: the country list over the shipped country data, searched and picked. */
@RunWith(RobolectricTestRunner.class)
public class CountryCodesTest {

    @Test
    public void theListShowsTheShippedCountriesAndReturnsThePick() {
        Intent intent = new Intent("com.priralio.GCAClient.contacts.action.SELECT_NATION").putExtra("fromContacts", true);
        Activity screen = Robolectric.buildActivity(CountryCodeActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.country_code_list);
        shadowOf(list).populateItems();
        // Three favourites on top, then every country.
        assertEquals(37, list.getCount());

        ((EditText) screen.findViewById(R.id.search_et)).setText("Jap");
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        // The pick ends the screen with RESULT_OK and a result intent, which the caller reads.
        shadowOf(list).performItemClick(0);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("81", result.getStringExtra("number"));
        assertEquals("Japan", result.getStringExtra("name"));
        assertEquals("jpn", result.getStringExtra("code"));

        // What the dialer and the contact screens show for a country.
        CountryDataManager countries = new CountryDataManager(screen);
        // The national number's leading 0 is dropped and the country number prefixed: 02-1234-5678
        // becomes 82-2-1234-5678.
        assertEquals("82-2-1234-5678", countries.getDisplayNumber("82", "02-1234-5678"));
        assertEquals(R.drawable.big_kor, countries.getResourceIdByNationNumber("82"));
        // The provider's country rows are keyed by the ITU column, the number 82 here.
        try (Cursor c = screen.getContentResolver().query(CountryInfomatinProvider.CONTENT_URI_COUNTRY,
                new String[] {"TimeZone"}, "ITU = ?", new String[] {"82"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("GMT+09:00", c.getString(0));
        }
    }

    @Test
    public void theSearchFieldsClearIconEmptiesIt() {
        Intent intent = new Intent("com.priralio.GCAClient.contacts.action.SELECT_NATION").putExtra("fromContacts", true);
        Activity screen = Robolectric.buildActivity(CountryCodeActivity.class, intent).setup().get();
        EditText search = screen.findViewById(R.id.search_et);
        search.setText("Jap");
        // A tap on the clear icon at the field's right end.
        long t = SystemClock.uptimeMillis();
        // The clear icon sits inside the right padding, so the tap is at the start of that padding
        // and half the field's height.
        int x = search.getRight() - search.getPaddingRight(), y = search.getHeight() / 2;
        search.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down followed by an up 50 ms later at the same point makes the tap the field reacts
        // to.
        search.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("", search.getText().toString());
        ListView list = screen.findViewById(R.id.country_code_list);
        shadowOf(list).populateItems();
        // The full 37 rows are back, so clearing the text also resets the list's filter.
        assertEquals(37, list.getCount());
    }
}
