// Stand-in for the camera relay server (path /mobile) that the app registers with and keeps its
// cameras on. It keeps users and cameras in memory, answers "ok" or "error" as the real server
// does, and streams camera pictures that it draws itself (camera name and frame number), since
// the cameras behind the real server are devices. It also serves the subscription stand-in at
// /subscription. Listens on 127.0.0.1 only. Usage: RelayServer [port [state file]]; with a state
// file, what the requests stored is kept there across restarts, as the phone keeps its session.
package relay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class RelayServer implements HttpHandler {
    /** Every request the server received, in order, as "METHOD query". */
    public final List<String> requests = new ArrayList<>();
    /** The cameras stored under each registered id and each login account of cameras.txt. */
    public final Map<String, Map<String, Map<String, String>>> cameras = new HashMap<>();
    final List<String> models = new ArrayList<>();
    final List<String> demos = new ArrayList<>();
    private HttpServer server;
    private Path state;

    public RelayServer() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                RelayServer.class.getResourceAsStream("cameras.txt"), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("model ")) models.add(line.substring(6).trim());
                if (line.startsWith("demo ")) demos.add(line.substring(5).trim());
                if (line.startsWith("user ")) cameras.put(line.substring(5).trim(), new LinkedHashMap<>());
            }
        }
    }

    /** Starts on 127.0.0.1 at the port, 0 for a free one; returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mobile", this);
        server.createContext("/subscription", new SubscriptionServer());
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        RelayServer relay = new RelayServer();
        if (args.length > 1) relay.load(Paths.get(args[1]));
        int port = relay.start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Relay and subscription stubs on http://127.0.0.1:" + port);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> p = new HashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String act = String.valueOf(p.get("act"));
        synchronized (requests) {
            requests.add(exchange.getRequestMethod() + " " + query);
        }
        if (act.equals("ViewCamera")) {
            view(exchange, p);
            return;
        }
        String answer;
        synchronized (cameras) {
            answer = answer(act, p);
            if (state != null) save();
        }
        byte[] body = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String act, Map<String, String> p) {
        Map<String, Map<String, String>> own = cameras.get(p.get("id"));
        switch (act) {
            case "AddUser":
                if (!cameras.containsKey(p.get("id"))) cameras.put(p.get("id"), new LinkedHashMap<>());
                return "ok";
            case "CameraModelList":
                return String.join("~", models);
            case "AddCamera":
                if (own == null || own.containsKey(p.get("camname"))) return "error";
                own.put(p.get("camname"), camera(p, ""));
                return "ok";
            case "ModifyCamera":
                String old = p.get("oldcamname"), name = p.get("newcamname");
                if (own == null || !own.containsKey(old) || (!old.equals(name) && own.containsKey(name))) return "error";
                own.remove(old);
                own.put(name, camera(p, "new"));
                return "ok";
            case "DeleteCamera":
                return own != null && own.remove(p.get("camname")) != null ? "ok" : "error";
            default:
                return "error";
        }
    }

    /** Reads the users and cameras kept in the file, which then keeps every change. */
    void load(Path file) throws IOException {
        state = file;
        if (!Files.exists(file)) return;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            cameras.computeIfAbsent(f[0], id -> new LinkedHashMap<>());
            if (f.length == 7) {
                Map<String, String> camera = new HashMap<>();
                for (int i = 0; i < 6; i++) camera.put(FIELDS[i], f[i + 1]);
                cameras.get(f[0]).put(f[1], camera);
            }
        }
    }

    private void save() throws IOException {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, Map<String, Map<String, String>>> user : cameras.entrySet()) {
            lines.add(user.getKey());
            for (Map<String, String> camera : user.getValue().values()) {
                StringBuilder line = new StringBuilder(user.getKey());
                for (String field : FIELDS) line.append('\t').append(camera.get(field));
                lines.add(line.toString());
            }
        }
        Files.createDirectories(state.toAbsolutePath().getParent());
        Files.write(state, lines, StandardCharsets.UTF_8);
    }

    private static final String[] FIELDS = {"camname", "camip", "camport", "camtype", "camid", "campwd"};

    private static Map<String, String> camera(Map<String, String> p, String prefix) {
        Map<String, String> camera = new HashMap<>();
        for (String field : FIELDS)
            camera.put(field, p.get(prefix + field));
        return camera;
    }

    /** Streams frames of a known camera as multipart/x-mixed-replace until the client goes. */
    private void view(HttpExchange exchange, Map<String, String> p) throws IOException {
        String name = p.get("camname"), id = p.get("id");
        boolean known;
        synchronized (cameras) {
            known = "all".equals(id) ? demos.contains(name)
                    : cameras.containsKey(id) && cameras.get(id).containsKey(name);
        }
        exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace;boundary=myboundary");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!known) {
                out.write(("--myboundary\r\nContent-type: text/ascii\r\n\r\nCamera " + name
                        + " is not known to the server\r\n--myboundary--\r\n").getBytes("UTF-8"));
                return;
            }
            int w = parse(p.get("scrW"), 176), h = parse(p.get("scrH"), 220), fps = Math.max(1, parse(p.get("fps"), 3));
            boolean png = "1".equals(p.get("model"));
            // Bounded: at most ten minutes of frames.
            for (int frame = 1; frame <= fps * 600; frame++) {
                BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(40, 90 + frame * 20 % 120, 140));
                g.fillRect(0, 0, w, h);
                g.setColor(Color.WHITE);
                g.drawString(name, 10, h / 2 - 10);
                g.drawString("Frame " + frame, 10, h / 2 + 10);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ImageIO.write(image, png ? "png" : "jpeg", bytes);
                out.write(("--myboundary\r\nContent-type: image/" + (png ? "png" : "jpeg") + "\r\n\r\n").getBytes("UTF-8"));
                bytes.writeTo(out);
                out.write("\r\n".getBytes("UTF-8"));
                out.flush();
                try {
                    Thread.sleep(1000 / fps);
                } catch (InterruptedException e) {
                    return;
                }
            }
            out.write("--myboundary--\r\n".getBytes("UTF-8"));
        } catch (IOException closedByClient) {
            // the client went away
        }
    }

    private static int parse(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
