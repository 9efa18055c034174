/*
 * Tests for SettingActivity that click each settings row (lay1 to lay6) and check what follows:
 * the ads toggle saved in AppPreferences, a PIN change made in two steps through PinActivity, a
 * clear-data dialog that runs a package-manager clear, a share chooser, a rate link that prefers
 * the market app over the web store, and the privacy page. open() runs before every test and seeds
 * the preferences before building a fresh activity. PIN screens are driven through PinTest
 * helpers, and activity results are passed back by hand.
 */
package bravinex.indonesiaproxy.browser;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    AppPreferences preferences;
    SettingActivity settings;

    @Before
    public void open() {
        // The preferences are written before the activity is built, so it starts with the
        // first-time flag off and a known PIN of 1234, which the PIN test depends on.
        preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        preferences.set_First_Time(false);
        preferences.set_PIN("1234");
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Gives the drawable resource id the ads toggle image was created from, so the tests compare
     * against toggle_on or toggle_off rather than pixels.
     */
    int toggle(SettingActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.img_ads_toggle)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void blockAdsFlipsAndPersists() {
        assertEquals(R.drawable.toggle_off, toggle(settings));
        settings.findViewById(R.id.lay1).performClick();
        assertTrue(preferences.get_Ads());
        assertEquals(R.drawable.toggle_on, toggle(settings));
        // A second, freshly built activity must also show the on state, which proves the setting
        // is read back at creation and not only kept in the first activity's view.
        assertEquals(R.drawable.toggle_on, toggle(Robolectric.buildActivity(SettingActivity.class).setup().get()));
        settings.findViewById(R.id.lay1).performClick();
        assertFalse(preferences.get_Ads());
        assertEquals(R.drawable.toggle_off, toggle(settings));
    }

    @Test
    public void changePinNeedsCurrentPin() {
        settings.findViewById(R.id.lay2).performClick();
        // The current-PIN check is started for a result, and the test builds that screen itself
        // from the intent it recorded.
        Intent check = shadowOf(settings).getNextStartedActivityForResult().intent;
        PinActivity wrong = PinTest.pin(check);
        assertEquals("Enter Current PIN", PinTest.title(wrong));
        // A wrong PIN must leave the screen open, start nothing new and keep the stored PIN at
        // 1234.
        PinTest.type(wrong, "4321");
        assertFalse(wrong.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
        assertEquals("1234", preferences.get_PIN());

        PinActivity right = PinTest.pin(check);
        PinTest.type(right, "1234");
        // Robolectric does not carry results between activities on its own, so the right PIN's
        // result code is handed to the settings screen here, and that result makes it start the
        // new-PIN screen.
        shadowOf(settings).receiveResult(check, shadowOf(right).getResultCode(), null);
        PinActivity set = PinTest.pin(shadowOf(settings).getNextStartedActivityForResult().intent);
        assertEquals("Enter New PIN", PinTest.title(set));
        // The new PIN is typed twice, and the stored value is checked only after the second entry.
        PinTest.type(set, "7777");
        PinTest.type(set, "7777");
        assertEquals("7777", preferences.get_PIN());

        // The same intent relabelled as the plain PIN prompt must now accept the new PIN 7777 and
        // finish.
        check.putExtra("title", "ENTER PIN");
        PinActivity start = PinTest.pin(check);
        PinTest.type(start, "7777");
        assertTrue(start.isFinishing());
    }

    @Test
    public void clearDataAsksThenRunsPm() throws Exception {
        // PM_LOG must name a file in the environment. Deleting it first means only this run's
        // clear command can make it exist.
        File log = new File(System.getenv("PM_LOG"));
        log.delete();
        settings.findViewById(R.id.lay3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Saying No closes the dialog without a toast, so nothing was cleared.
        dialog.findViewById(R.id.ivNo).performClick();
        assertFalse(dialog.isShowing());
        assertNull(ShadowToast.getLatestToast());

        settings.findViewById(R.id.lay3).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ivYes).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Cache Cleared", ShadowToast.getTextOfLatestToast());
        // The clear may finish after the click returns, so the test polls up to 100 times 50 ms,
        // about 5 seconds, for the log file.
        for (int i = 0; i < 100 && !log.exists(); i++) {
            Thread.sleep(50);
        }
        // The log must hold exactly the arguments of a clear for this package, "clear " plus the
        // package name, with surrounding whitespace trimmed.
        assertEquals("clear " + settings.getPackageName(), new String(Files.readAllBytes(log.toPath())).trim());
    }

    @Test
    public void shareOffersStoreLink() {
        settings.findViewById(R.id.lay4).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real share intent, which carries the Play Store link for this
        // package as its text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=" + settings.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensMarketElseWebStore() {
        // With activity checking on, starting an intent that nothing resolves fails, so the test
        // decides which links can open by registering ResolveInfo entries.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + settings.getPackageName()));
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        // Only the web store link resolves at this point, so the rate row has to fall back to it.
        settings.findViewById(R.id.lay5).performClick();
        assertEquals(web.getData(), shadowOf(settings).getNextStartedActivity().getData());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + settings.getPackageName()));
        // Once the market link also resolves, it must be chosen over the web link.
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        settings.findViewById(R.id.lay5).performClick();
        assertEquals(market.getData(), shadowOf(settings).getNextStartedActivity().getData());
    }

    @Test
    public void policyShowsPrivacyPage() throws Exception {
        settings.findViewById(R.id.lay6).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Policy.class.getName(), intent.getComponent().getClassName());
        Policy policy = Robolectric.buildActivity(Policy.class, intent).setup().get();
        WebView web = (WebView) policy.findViewById(R.id.web);
        // The policy screen loads the bundled privacy page, and the next line opens that asset to
        // prove it exists, since open throws if it is missing.
        assertEquals("file:///android_asset/privacy.html", shadowOf(web).getLastLoadedUrl());
        policy.getAssets().open("privacy.html").close();
        // The back control must finish the policy screen.
        policy.findViewById(R.id.back).performClick();
        assertTrue(policy.isFinishing());
    }
}
