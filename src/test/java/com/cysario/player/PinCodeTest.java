/*
 * Shows the PIN screen through setPinCodeVisible and types a code with hardware keys and the
 * on-screen buttons. Any key press is reported as pinCode interactivity. Each digit fills the next
 * input field with a bullet, and delete clears the last one. The fourth digit reports pinCode
 * result with the code and clears the fields. Hiding the screen destroys PinCodeActivity and
 * leaves the player activity alive.
 */
package com.cysario.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import com.cysario.host.HostTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinCodeTest extends HostTestBase {

    @Test
    public void pinScreenReportsFourDigitsThenStartsAgain() throws Exception {
        call("init", "false false false");
        call("setPinCodeVisible", "true \"Enter PIN\"");
        PinCodeActivity pin = host.activity(PinCodeActivity.class);
        assertNotNull(pin);
        assertEquals("Enter PIN", ((TextView) pin.findViewById(R.id.text)).getText().toString());

        host.key(KeyEvent.KEYCODE_1);
        assertTrue(host.events.contains("CoreANE pinCode interactivity"));
        host.run(() -> pin.findViewById(R.id.button2).performClick());
        host.run(() -> pin.findViewById(R.id.button9).performClick());
        // Typed so far: 1, 2, 9; delete drops the 9, leaving bullets in the first two fields and
        // the third blank.
        host.run(() -> pin.findViewById(R.id.buttonDel).performClick());
        assertEquals("\u2022", ((TextView) pin.findViewById(R.id.input2)).getText().toString());
        assertEquals(" ", ((TextView) pin.findViewById(R.id.input3)).getText().toString());
        // Keys 3 and 4 complete the four digits 1, 2, 3, 4, hence result:1234.
        host.key(KeyEvent.KEYCODE_3);
        host.key(KeyEvent.KEYCODE_4);
        assertTrue(host.events.contains("CoreANE pinCode result:1234"));
        assertEquals("the code starts again after four digits", " ", ((TextView) pin.findViewById(R.id.input1)).getText().toString());

        call("setPinCodeVisible", "false");
        assertTrue(pin.isDestroyed());
        assertFalse(host.activity().isDestroyed());
    }
}
