/*
 * Checks that a key pressed during the busy wait of a network call that gets no reply cancels the
 * call, returns to the Welcome menu and leaves the session token empty.
 */
package app.camera;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import org.junit.Test;

public class BusyWaitTest {
    @Test
    public void aKeyDuringTheWaitCancelsTheNetworkOperation() throws Exception {
        // Nothing calls accept, so the app's connection waits in the backlog with no answer.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            AppDriver app = AppDriver.start("X-AlbeRia-Port: " + silent.getLocalPort());
            app.answer("trial version", true);
            app.choose("Add Camera");
            AppDriver.waitFor(AppDriver::busy, "the busy wait");
            app.press(AppDriver.FIRE);
            app.answer("Network operation cancelled", true);
            app.waitForMenu("Welcome");
            assertEquals("", CameraStore.getInstance().getToken());
        }
    }
}
