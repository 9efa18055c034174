/*
 * Checks what StartActivity does about ads at launch, depending on the network country. With a
 * country inside the EEA, a consent dialog that quotes the privacy link shows first, and the
 * interstitial ad is only created after the user answers. Elsewhere no dialog shows and the ad
 * loads at once. The answer is remembered, so a later launch skips the dialog.
 */
package bravinex.indonesiaproxy.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ads and consent on launch. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    /**
     * Sets the network country code that StartActivity is expected to check before it decides
     * whether to ask for consent.
     */
    static void country(String iso) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(iso);
    }

    @Test
    public void inEeaConsentComesFirstThenAdLoads() {
        country("de");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains(start.getString(R.string.privacy_link)));
        assertNull(start.interstitialAd);
        // The change-proxy button still works while the dialog is showing.
        start.change_proxy.performClick();
        assertEquals(ProxyServerActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // The negative button also counts as an answer: after it, consent is done and the ad
        // loads.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work posted to the main looper so that the ad load can finish before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(start.isConsentDone());
        assertTrue(start.interstitialAd.isLoaded());

        // Clears the recorded dialogs, so a null result below means the second launch showed none.
        ShadowAlertDialog.reset();
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(again.interstitialAd.isLoaded());
    }

    @Test
    public void outsideEeaAdLoadsAtOnce() {
        country("id");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Outside the EEA no answer is asked for, so consent stays not done while the ad still
        // loads.
        assertFalse(start.isConsentDone());
        assertTrue(start.interstitialAd.isLoaded());
    }
}
