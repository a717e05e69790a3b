/*
 * Checks that the first dialog is the trial notice, with 13 or 14 days left as the pattern allows,
 * and that answering it shows the Welcome menu with its four items.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTrialNoticeThenMainMenu() throws Exception {
        AppDriver app = AppDriver.start();
        assertTrue(AppDriver.dialogText(), AppDriver.dialogText().matches(
                "This is a trial version of Webcamviewer\\. You have 1[34] days remaining in your trial period"));
        app.answer("trial version", true);
        app.waitForMenu("Welcome");
        assertEquals(Arrays.asList("View Camera", "Add Camera", "Help", "Exit"), AppDriver.items());
    }
}
