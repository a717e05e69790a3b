/*
 * Checks how an HttpTask turns plain-text answers into a result or an error, using a local HTTP
 * server started once for the class that sends each request's query string back as the body. ask
 * builds an anonymous task whose execute makes one request and keeps what it returns. It runs the
 * task on the calling thread and pairs the result with the task's error message. The model-list
 * test runs a ServerDataLoader and reads the models it leaves in the CameraStore.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpTaskTest {
    static final String BUSY = "Server is either busy or under maintenance: Please try after sometime";
    static AppDriver app;
    static HttpServer server;

    @BeforeClass
    public static void start() throws Exception {
        app = AppDriver.start();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getQuery().getBytes("UTF-8");
            // An empty query is answered with length -1, which HttpServer takes as no body at all,
            // so the empty case checks a response without content.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Asks the server to answer with the text, and returns what the task makes of it. */
    static String[] ask(String answer) {
        String[] result = new String[1];
        HttpTask task = new HttpTask() {
            protected void execute() {
                result[0] = request("http://127.0.0.1:" + server.getAddress().getPort() + "/?" + answer, 1);
            }
        };
        task.run();
        return new String[] {result[0], task.getErrorMessage()};
    }

    @Test
    public void onlyErrorIsARefusalAndOnlyOtherTextIsReturned() {
        // "OK" and an empty answer give neither result nor error, and any other text comes back
        // unchanged.
        assertEquals(Arrays.asList(null, null), Arrays.asList(ask("OK")));
        assertEquals(Arrays.asList(null, null), Arrays.asList(ask("")));
        assertEquals(Arrays.asList("a~b", null), Arrays.asList(ask("a~b")));
        // "Error" is the only answer that gives no result and the busy message as the error.
        assertEquals(Arrays.asList(null, BUSY), Arrays.asList(ask("Error")));
    }

    @Test
    public void theModelListIsSplitAtEachTilde() {
        ServerDataLoader loader = new ServerDataLoader();
        loader.run();
        assertNull(loader.getErrorMessage());
        assertEquals(Arrays.asList("Axis 2100", "Axis 207", "D-Link DCS-900", "Panasonic BL-C1"),
                CameraStore.getInstance().getModels());
    }
}
