/*
 * Drives the camera settings form twice through the running app. The first pass types keypad
 * digits with multi-tap and mode switches, checks the field text and a one-character removal, then
 * cancels and expects the camera's url to stay empty. The second pass types one letter and
 * confirms, so only the url changes while the name and port keep their values. The test ends by
 * painting a masked input that is narrower than its text, which passes if painting does not throw.
 */
package app.camera;

import static org.junit.Assert.assertEquals;

import app.ui.BitmapImage;
import app.ui.TextInput;
import com.alberia.webcamviewer.CameraInfo;
import org.junit.Test;

public class FormTest {
    @Test
    public void cameraFormTypesWithMultiTapAndKeepsOnlyWhatOkConfirms() throws Exception {
        AppDriver app = AppDriver.start();
        app.answer("trial version", true);
        app.choose("Add Camera");
        app.waitForMenu("Adding: MyCamera1");
        CameraInfo camera = CameraStore.getInstance().getCurrentCamera();

        app.choose("Settings");
        AppDriver.waitFor(() -> AppDriver.form() != null, "the camera form");
        app.press(AppDriver.DOWN);
        // "44" cycles to h, then t; the right soft key switches abc to 123, then to ABC
        app.type("44 8");
        app.press(AppDriver.SOFT_RIGHT);
        app.type("8");
        app.press(AppDriver.SOFT_RIGHT);
        app.type("222 2");
        // Field 4 is built from "44 8" as h and t, then 8 in number mode, then C and A from "222
        // 2". The space ends one letter so that the same key can start the next.
        assertEquals("ht8CA", AppDriver.form().getFieldText(4));
        // LEFT is expected to remove only the last character.
        app.press(AppDriver.LEFT);
        assertEquals("ht8C", AppDriver.form().getFieldText(4));
        app.formButton(false);
        assertEquals("", camera.url);

        app.choose("Settings");
        AppDriver.waitFor(() -> AppDriver.form() != null, "the camera form");
        app.press(AppDriver.DOWN);
        app.type("44");
        app.formButton(true);
        assertEquals("h", camera.url);
        assertEquals("MyCamera1", camera.name);
        assertEquals("80", camera.port);

        // a masked field narrower than its text draws the masks that fit
        TextInput secret = new TextInput(null, "secret", 14, 0, 0, 40, 12, BaseScreen.textFont, 5);
        secret.paint(new BitmapImage(40, 12).getGraphics());
    }
}
