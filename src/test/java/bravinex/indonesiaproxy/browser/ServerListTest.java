/*
 * Opens ProxyServerActivity with server 9 saved as the selection. It checks that the list holds
 * one row per server_name entry, is scrolled so row 9 is the last visible row, and shows the on
 * radio drawable only on row 9. Tapping row 1 stores that row's ip, port and position along with
 * the start link, then closes the screen; the back button closes it as well.
 */
package bravinex.indonesiaproxy.browser;

import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a proxy server. */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
    @Test
    public void listShowsSavedRowAndTapSavesServer() {
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        preferences.set_First_Time(false);
        preferences.set_Sel_Pos(9);
        ProxyServerActivity servers = Robolectric.buildActivity(ProxyServerActivity.class).setup().get();
        ListView list = (ListView) servers.findViewById(R.id.list);
        String[] names = servers.getResources().getStringArray(R.array.server_name);
        assertEquals(names.length, list.getAdapter().getCount());
        // The list is scrolled down so the saved row is visible at the bottom.
        assertTrue(list.getFirstVisiblePosition() > 0);
        assertEquals(9, list.getLastVisiblePosition());
        for (int i = 0; i < names.length; i++) {
            // In each row, the radio image is the view with the id close.
            ImageView radio = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.close);
            assertEquals(i == 9 ? R.drawable.radio_on : R.drawable.radio_off,
                    shadowOf(radio.getDrawable()).getCreatedFromResId());
        }

        // Simulates a tap on position 1 with id 1, with no row view passed.
        list.performItemClick(null, 1, 1);
        assertEquals(servers.getResources().getStringArray(R.array.server_ip)[1], preferences.get_Sel_Ip());
        // The port is stored as an int parsed from the server_port string array.
        assertEquals(Integer.parseInt(servers.getResources().getStringArray(R.array.server_port)[1]), preferences.get_Sel_Port());
        assertEquals(1, preferences.get_Sel_Pos());
        assertEquals("file:///android_asset/home.html", preferences.get_Sel_Link());
        assertTrue(servers.isFinishing());

        ProxyServerActivity again = Robolectric.buildActivity(ProxyServerActivity.class).setup().get();
        again.findViewById(R.id.back).performClick();
        assertTrue(again.isFinishing());
    }
}
