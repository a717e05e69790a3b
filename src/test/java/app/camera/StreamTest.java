/*
 * Views the demo camera and checks that frames replace each other, by sampling one pixel of the
 * loaded image until it changes. It also checks that the view request carries the camera name and
 * screen size, and that leaving and viewing again shows a frame. An added camera the server does
 * not know ends with the server's text part shown as the error message.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ui.BitmapImage;
import com.alberia.webcamviewer.CameraInfo;
import com.alberia.webcamviewer.WebCamViewer;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import screen.Screen;

public class StreamTest {
    static AppDriver app;

    /** Opens the camera from View Camera and waits for its stream screen. */
    static CameraStreamLoader view(String camera) throws Exception {
        app.waitForMenu("Welcome");
        app.choose("View Camera");
        app.waitForMenu("View Camera");
        app.choose(camera);
        // Also waiting for the screen transition to finish keeps the test from pressing keys
        // mid-transition.
        AppDriver.waitFor(() -> Screen.current instanceof CameraStreamLoader
                && !WebCamViewer.getApp().isTransitioning(), "the stream screen");
        return (CameraStreamLoader) Screen.current;
    }

    static int pixel(CameraStreamLoader loader) {
        int[] rgb = new int[1];
        ((Image) AppDriver.field(AppDriver.field(loader, "image"), "image")).getRGB(rgb, 0, 1, 1, 1, 1, 1);
        return rgb[0];
    }

    static boolean shown(CameraStreamLoader loader) {
        return (Boolean) AppDriver.field(loader, "imageLoaded");
    }

    @Test
    public void framesReplaceEachOtherUntilBackAndViewingAgainWorks() throws Exception {
        app = AppDriver.start();
        app.answer("trial version", true);
        CameraStreamLoader loader = view("DemoCamera1");
        AppDriver.waitFor(() -> shown(loader), "the first frame");
        int first = pixel(loader);
        AppDriver.waitFor(() -> pixel(loader) != first, "the next frame");
        // The second recorded request is the view request, for a 176 by 220 screen with model 0
        // and id all.
        assertTrue(app.relay.requests.get(1).contains("act=ViewCamera&camname=Harbour&scrW=176&scrH=220&model=0&id=all&"));
        app.press(AppDriver.SOFT_LEFT);

        CameraStreamLoader again = view("DemoCamera1");
        AppDriver.waitFor(() -> shown(again), "a frame on the second view");
        app.press(AppDriver.BACK);
        app.waitForMenu("Welcome");

        CameraInfo unknown = CameraInfo.create();
        unknown.name = "Attic";
        CameraStore.getInstance().addCamera(unknown);
        CameraStreamLoader refused = view("Attic");
        AppDriver.waitFor(() -> AppDriver.field(refused, "errorMessage") != null, "the server's error");
        assertEquals("Camera Attic is not known to the server", AppDriver.field(refused, "errorMessage"));
        app.press(AppDriver.SOFT_RIGHT);
        app.waitForMenu("Welcome");
    }
}
