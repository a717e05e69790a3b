/*
 * Points the subscription URL at a local server whose answer the static field sets before each
 * check, then runs a SubscriptionTask for a fixed code on the calling thread. A code of 5 or 6 in
 * the second field is reported as not valid with the last field, even when spaces and an empty
 * field surround it. Other codes, short answers and a wrong first word give the busy message. An
 * empty answer is sent as a 503 with no body and gives the connection message.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import org.junit.Test;

public class SubscriptionResponseTest {
    static final String BUSY = "Server is either busy or under maintenance: Please try after sometime";
    static String answer;

    static String check() {
        SubscriptionTask task = new SubscriptionTask("0000012345");
        task.run();
        return task.getErrorMessage();
    }

    @Test
    public void refusingCodesAndMalformedAnswersAreReported() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/check", exchange -> {
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(answer.isEmpty() ? 503 : 200, answer.isEmpty() ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        AppDriver.start("X-AlbeRia-SubscriptionURL: http://127.0.0.1:" + server.getAddress().getPort() + "/check");

        answer = "result:5:a:b:77";
        assertEquals("Subscription not valid: 77", check());
        answer = "result : 6 :: a : b : 78";
        assertEquals("Subscription not valid: 78", check());
        for (String malformed : new String[] {"result:9:a:b:1", "result:x", "status:5:a:b:1", "hello:result"}) {
            answer = malformed;
            assertEquals(malformed, BUSY, check());
        }
        answer = "";
        assertTrue(check().startsWith("Unable to process your request"));
    }
}
