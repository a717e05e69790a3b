/*
 * With the subscription option on, View Camera opens the unlock form. A five-digit code is sent
 * and refused with the not-valid dialog, and no subscription is recorded. Cancelling the same form
 * from Add Camera also leaves nothing unlocked, and the relay records no request.
 */
package app.camera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UnlockTest {
    @Test
    public void theSubscriptionServerRefusesTheCodeAndNothingIsUnlocked() throws Exception {
        AppDriver app = AppDriver.start("X-AlbeRia-Subscription: true");
        app.answer("trial version", true);
        app.choose("View Camera");
        AppDriver.waitFor(() -> AppDriver.form() != null, "the unlock form");
        assertTrue(AppDriver.form().toString().contains("Please enter your 10 digit unlock code:"));
        app.type("12345");
        app.formButton(true);
        app.answer("Subscription not valid: ", true);
        app.waitForMenu("Welcome");
        assertFalse(CameraStore.getInstance().hasSubscription());

        app.choose("Add Camera");
        AppDriver.waitFor(() -> AppDriver.form() != null, "the unlock form");
        app.formButton(false);
        app.waitForMenu("Welcome");
        assertFalse(CameraStore.getInstance().hasSubscription());
        assertTrue(app.relay.requests.isEmpty());
    }
}
