// Stand-in for the subscription (licence) server that checks unlock codes. It always refuses:
// every code gets result code 5 with the code echoed back, which the app reports as
// "Subscription not valid: <code>". No code is ever accepted.
package relay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;

public class SubscriptionServer implements HttpHandler {
    public void handle(HttpExchange exchange) throws IOException {
        String code = exchange.getRequestHeaders().getFirst("X-Example-SubscriptionID");
        byte[] body = ("result:5:refused:0:" + (code == null || code.trim().isEmpty() ? "none" : code.trim())).getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
