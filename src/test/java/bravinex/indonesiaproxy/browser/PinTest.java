/*
 * Exercises the PIN flow between StartActivity and PinActivity. On first launch StartActivity
 * starts PinActivity for a result so that a PIN can be set; the PIN is asked for twice, and a
 * mismatch offers a retry. Once a PIN exists, the start button launches PinActivity to check it,
 * and a RESULT_OK from that check opens MainActivity. Digits are entered by clicking the keypad
 * buttons, each PinActivity is built from the intent that StartActivity recorded, and the result
 * is handed back through receiveResult.
 */
package bravinex.indonesiaproxy.browser;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First launch (set a PIN) and start (check it). */
@RunWith(RobolectricTestRunner.class)
public class PinTest {
    /**
     * Each index equals its digit, so type maps a character such as '7' to btn7 with d - '0'.
     */
    static final int[] DIGITS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
            R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

    /**
     * Checks that the recorded intent targets PinActivity before building one from it.
     */
    static PinActivity pin(Intent intent) {
        assertEquals(PinActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PinActivity.class, intent).setup().get();
    }

    static void type(Activity pin, String digits) {
        for (char d : digits.toCharArray()) {
            // Only the characters 0 to 9 are valid here, since any other character indexes outside
            // DIGITS.
            pin.findViewById(DIGITS[d - '0']).performClick();
        }
    }

    static String title(Activity pin) {
        return ((TextView) pin.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void firstLaunchSetsPinAfterMismatchAndRetry() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent intent = shadowOf(start).getNextStartedActivityForResult().intent;
        PinActivity pin = pin(intent);
        assertEquals("Enter New PIN", title(pin));

        type(pin, "1234");
        // The fourth digit completes an entry on its own; no confirm button is clicked.
        assertEquals("Re-Enter PIN", title(pin));
        type(pin, "1243");
        assertEquals("PIN Not Match", title(pin));
        View retry = pin.findViewById(R.id.retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Retry hides itself and starts again from the first entry.
        retry.performClick();
        assertEquals("Enter New PIN", title(pin));
        assertEquals(View.GONE, retry.getVisibility());
        assertFalse(pin.isFinishing());

        type(pin, "4321");
        type(pin, "4321");
        // A matching pair finishes the screen with RESULT_OK and saves the PIN.
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertEquals("PIN Set", ShadowToast.getTextOfLatestToast());
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        assertEquals("4321", preferences.get_PIN());

        // StartActivity clears the first-time flag only after the OK result, and it stays open.
        shadowOf(start).receiveResult(intent, Activity.RESULT_OK, null);
        assertFalse(preferences.get_First_Time());
        assertFalse(start.isFinishing());
    }

    @Test
    public void backingOutOfSetupClosesStartAndSetupComesAgain() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent intent = shadowOf(start).getNextStartedActivityForResult().intent;
        // A cancelled setup finishes StartActivity and leaves the first-time flag set, so the next
        // launch asks for a new PIN again.
        shadowOf(start).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertTrue(start.isFinishing());

        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("Enter New PIN", title(pin(shadowOf(again).getNextStartedActivityForResult().intent)));
    }

    @Test
    public void startChecksPinThenOpensBrowser() {
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        // A stored PIN with the first-time flag off makes StartActivity skip setup.
        preferences.set_First_Time(false);
        preferences.set_PIN("2580");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.start).performClick();
        Intent intent = shadowOf(start).getNextStartedActivityForResult().intent;
        PinActivity pin = pin(intent);
        assertEquals("ENTER PIN", title(pin));

        type(pin, "2581");
        assertEquals("Wrong PIN", title(pin));
        // A wrong PIN keeps the screen open so the user can try again.
        assertFalse(pin.isFinishing());
        pin.findViewById(R.id.btn_clear).performClick();
        // btn_clear removes only the last digit: "2581" becomes "258", and the "0" typed next
        // completes the right PIN.
        assertEquals("258", ((EditText) pin.findViewById(R.id.pin_edit)).getText().toString());
        type(pin, "0");
        assertTrue(pin.isFinishing());

        // The PIN screen's own result is passed back, and an OK result makes StartActivity open
        // the browser.
        shadowOf(start).receiveResult(intent, shadowOf(pin).getResultCode(), null);
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
