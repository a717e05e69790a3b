/*
 * The first start stores an end time fourteen days ahead, within a minute, and the notice says 13
 * days remain. After the saved end is moved to a day ago and the app is restarted, the expiry
 * notice shows. Choosing View Camera and Add Camera then leaves the Welcome menu in place after a
 * 1.5-second wait, and no request reaches the relay.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import org.junit.Test;

public class TrialTest {
    static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void theTrialEndsFourteenDaysAfterTheFirstStartThenViewAndAddDoNothing() throws Exception {
        AppDriver app = AppDriver.start();
        long end = Long.parseLong(AppDriver.saved().get("timeBombEndDate"));
        assertTrue(Math.abs(end - System.currentTimeMillis() - 14 * DAY) < 60000);
        assertTrue(AppDriver.dialogText().contains("You have 13 days remaining in your trial period"));
        app.answer("trial version", true);
        app.waitForMenu("Welcome");

        Map<String, String> prefs = AppDriver.saved();
        prefs.put("timeBombEndDate", Long.toString(System.currentTimeMillis() - DAY));
        AppDriver.store(prefs);
        app.restart();
        assertEquals("This trial version of WebCamViewer has expired, please purchase. Visit www.handango.com",
                AppDriver.dialogText());
        app.answer("has expired", true);
        app.choose("View Camera");
        app.choose("Add Camera");
        Thread.sleep(1500);
        assertEquals("Welcome", AppDriver.menu().getName());
        assertTrue(app.relay.requests.isEmpty());
    }
}
