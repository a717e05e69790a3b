/*
 * Starts the app against a local server that fails in a different way for each camera name, with a
 * camera timeout setting of 1. It adds three cameras and opens each from View Camera, reading the
 * loader's fields through AppDriver.field to see how it ended. "Silent" gets one boundary and then
 * nothing, so the loader times out. "Gone" gets a 404 and shows the connection message, also after
 * initialize restarts it. "Broken" gets parts that are not images and shows the stream error.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ui.BitmapFont;
import com.alberia.webcamviewer.CameraInfo;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import org.junit.Test;

public class StreamErrorTest {
    static final String CONNECTION = "Unable to process your request, this is due to data connection";

    /** A camera server that answers each camera in its own faulty way. */
    static HttpServer faultyServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mobile", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            try (OutputStream out = exchange.getResponseBody()) {
                // The 404 is sent with length -1, so no body follows; try-with-resources still
                // closes the stream on the early return.
                if (query.contains("camname=Gone")) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                // Length 0 makes HttpServer send a chunked body of open length, so parts can be
                // streamed and then left hanging.
                exchange.sendResponseHeaders(200, 0);
                if (query.contains("act=AddUser")) {
                    out.write("ok".getBytes());
                } else if (query.contains("camname=Silent")) {
                    out.write("--myboundary\r\n".getBytes());
                    out.flush();
                    Thread.sleep(4000);
                } else {
                    // Twelve parts labelled image/jpeg hold plain text, and the pause that follows
                    // keeps the connection open while the loader tries to decode them.
                    for (int i = 0; i < 12; i++) out.write("--myboundary\r\nContent-type: image/jpeg\r\n\r\nnot a picture\r\n".getBytes());
                    out.flush();
                    Thread.sleep(4000);
                }
            } catch (InterruptedException e) {
                // ends the answer
            }
        });
        // With a thread per exchange, one sleeping answer does not hold up the next request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    @Test(timeout = 60000)
    public void timeoutNotFoundAndUndecodableFramesShowTheirMessages() throws Exception {
        HttpServer server = faultyServer();
        // StreamTest.view uses this static field, so it must hold this app before any camera is
        // opened.
        StreamTest.app = AppDriver.start("X-AlbeRia-Port: " + server.getAddress().getPort(), "X-AlbeRia-CameraTimeout: 1");
        StreamTest.app.answer("trial version", true);
        for (String name : new String[] {"Silent", "Gone", "Broken"}) {
            CameraInfo camera = CameraInfo.create();
            camera.name = name;
            CameraStore.getInstance().addCamera(camera);
        }

        CameraStreamLoader silent = StreamTest.view("Silent");
        AppDriver.waitFor(() -> (Boolean) AppDriver.field(silent, "timedOut"), "the timeout");
        StreamTest.app.press(AppDriver.SOFT_LEFT);

        CameraStreamLoader gone = StreamTest.view("Gone");
        AppDriver.waitFor(() -> AppDriver.field(gone, "errorMessage") != null, "the error");
        assertTrue(((String) AppDriver.field(gone, "errorMessage")).startsWith(CONNECTION));
        StreamTest.app.press(AppDriver.SOFT_LEFT);
        // begun again after the cancel, the loader shows its new error
        gone.initialize(0, null);
        AppDriver.waitFor(() -> AppDriver.field(gone, "errorMessage") != null, "the error");
        assertEquals(false, AppDriver.field(gone, "stopped"));
        // a message wrapped narrower than one letter still ends, a letter a line
        assertEquals(3, BitmapFont.wrapText("abc", BaseScreen.textFont, 1, false).length);

        CameraStreamLoader broken = StreamTest.view("Broken");
        AppDriver.waitFor(() -> AppDriver.field(broken, "errorMessage") != null, "the error");
        assertEquals("Image stream error, please check the camera", AppDriver.field(broken, "errorMessage"));
        StreamTest.app.press(AppDriver.SOFT_LEFT);
        StreamTest.app.waitForMenu("Welcome");
    }
}
