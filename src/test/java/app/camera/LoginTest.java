/*
 * Starts the app with the login option on and restarts it once. Cancelling the login form, or
 * confirming it empty, returns to the Welcome menu and leaves the token empty. Typing "5 666" by
 * multi-tap gives j then o, and confirming sets the token to "jo", saves it under "tt" and sends
 * no request to the relay.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest {
    @Test
    public void theLoginNameBecomesTheTokenAndCancelOrEmptyChangeNothing() throws Exception {
        AppDriver app = AppDriver.start("X-AlbeRia-UserLogin: true");
        app.answer("trial version", true);
        // a restart reads the empty token back from the record store
        app.restart();
        app.answer("trial version", true);
        app.choose("View Camera");
        AppDriver.waitFor(() -> AppDriver.form() != null, "the login form");
        app.formButton(false);
        app.waitForMenu("Welcome");
        app.choose("View Camera");
        AppDriver.waitFor(() -> AppDriver.form() != null, "the login form");
        app.formButton(true);
        app.waitForMenu("Welcome");
        assertEquals("", CameraStore.getInstance().getToken());

        app.choose("View Camera");
        AppDriver.waitFor(() -> AppDriver.form() != null, "the login form");
        app.type("5 666");
        app.formButton(true);
        app.waitForMenu("View Camera");
        assertEquals("jo", CameraStore.getInstance().getToken());
        assertEquals("jo", AppDriver.saved().get("tt"));
        assertTrue(app.relay.requests.isEmpty());
    }
}
