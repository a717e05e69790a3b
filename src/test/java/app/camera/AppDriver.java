package app.camera;

import app.ui2.Widget;
import com.alberia.webcamviewer.Dialog;
import com.alberia.webcamviewer.ItemForm;
import com.alberia.webcamviewer.WaitScreen;
import game.loop.GameMidlet;
import game.loop.GameView;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import relay.RelayServer;
import screen.Screen;

/**
 * Runs the MIDlet in MicroEmulator's Headless host in this JVM, against the relay stub, and
 * presses keys on its canvas as a user does.
 */
public class AppDriver {
    public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, SOFT_LEFT = -6, SOFT_RIGHT = -7, BACK = -8;
    public final RelayServer relay = new RelayServer();
    public final int port;

    /** Starts the stub and the app; each property line ("Name: value") replaces the JAD's. */
    public static AppDriver start(String... properties) throws Exception {
        return new AppDriver(properties);
    }

    private AppDriver(String... properties) throws Exception {
        // Port 0 lets the stub take a free port, which it returns.
        port = relay.start(0);
        List<String> jad = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("src/main/jad/WebCamViewer.jad"))) {
            // Every JAD line must hold a colon, or substring throws.
            String name = line.substring(0, line.indexOf(':'));
            for (String p : properties)
                if (p.startsWith(name + ":")) line = p;
            // Every 18080 in the JAD, given properties included, becomes the stub's port.
            jad.add(line.replace("18080", Integer.toString(port)));
        }
        File file = File.createTempFile("webcamviewer", ".jad");
        file.deleteOnExit();
        Files.write(file.toPath(), jad, StandardCharsets.UTF_8);
        // The system class loader makes the app share this JVM's classes, so the test can read the
        // same statics; an in-memory record store lives as long as the JVM and so survives
        // restart.
        Thread host = new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                "--propertiesjad", file.getPath(), "com.alberia.webcamviewer.WebCamViewer"}));
        // Daemon, so the host thread does not keep the JVM alive after the tests.
        host.setDaemon(true);
        host.start();
        // The app counts as started once its first dialog is on top.
        waitFor(() -> dialogText() != null, "the first dialog");
    }

    /** Ends the MIDlet through Exit, then starts it again as a new JVM would: the record store stays. */
    public void restart() throws Exception {
        choose("Exit");
        answer("Exit?", true);
        waitFor(AppDriver::ended, "the MIDlet to end");
        Thread.sleep(200);
        // The singleton is cleared so the restarted MIDlet cannot reuse the previous run's
        // CameraStore; only the record store carries over.
        Field store = CameraStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor(() -> dialogText() != null, "the first dialog");
    }

    /** True once the MIDlet's event loop has ended and it told the host it is destroyed. */
    public static boolean ended() {
        return !(Boolean) field(GameMidlet.getInstance(), "looping");
    }

    public void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            GameView view = (GameView) Display.getDisplay(GameMidlet.getInstance()).getCurrent();
            view.keyPressed(key);
            view.keyReleased(key);
            // The pause lets the app handle each key before the next one.
            Thread.sleep(60);
        }
    }

    /** Holds the key down long enough for the host to repeat it. */
    public void hold(int key, int repeats) throws InterruptedException {
        GameView view = (GameView) Display.getDisplay(GameMidlet.getInstance()).getCurrent();
        view.keyPressed(key);
        for (int i = 0; i < repeats; i++) {
            Thread.sleep(60);
            view.keyRepeated(key);
        }
        view.keyReleased(key);
        Thread.sleep(60);
    }

    /** Types keypad digits, waiting between repeats of one key so that multi-tap moves on. */
    public void type(String keypad) throws InterruptedException {
        for (char key : keypad.toCharArray()) {
            // A space pauses longer than the multi-tap timeout, so the next press of the same key
            // starts a new letter; "44" types one letter from two taps on 4.
            if (key == ' ') Thread.sleep(1100);
            else press(key);
        }
        // The final pause commits the last letter.
        Thread.sleep(1100);
    }

    public static Object top() {
        try {
            GameMidlet midlet = GameMidlet.getInstance();
            if (midlet == null) return null;
            Field listeners = GameMidlet.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            int count = midlet.getListenerCount();
            // The array can be longer than the count, so the top listener is entry count - 1, not
            // the array's last.
            return count == 0 ? null : ((Object[]) listeners.get(midlet))[count - 1];
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The message of the dialog on top, or null. */
    public static String dialogText() {
        Object top = top();
        return top instanceof Dialog ? (String) field(top, "text") : null;
    }

    public static boolean busy() {
        return top() instanceof WaitScreen;
    }

    public static ItemForm form() {
        return top() instanceof ItemForm ? (ItemForm) top() : null;
    }

    /** Moves the form's focus to its OK or Cancel button and presses it. */
    public void formButton(boolean ok) throws InterruptedException {
        ItemForm form = form();
        int target = (Integer) field(form, ok ? "okIndex" : "cancelIndex");
        while ((Integer) field(form, "selectedIndex") != target) press(DOWN);
        press(FIRE);
        waitFor(() -> form() != form, "the form to close");
    }

    /** The preferences the app saved in its record store. */
    public static Map<String, String> saved() throws Exception {
        // Record 1 holds an int count followed by that many UTF name and value pairs.
        RecordStore store = RecordStore.openRecordStore("prefs", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        Map<String, String> prefs = new HashMap<>();
        for (int i = in.readInt(); i > 0; i--) prefs.put(in.readUTF(), in.readUTF());
        return prefs;
    }

    /** Replaces the preferences in the app's record store. */
    public static void store(Map<String, String> prefs) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(prefs.size());
        for (Map.Entry<String, String> pref : prefs.entrySet()) {
            out.writeUTF(pref.getKey());
            out.writeUTF(pref.getValue());
        }
        // Opened without create, so the app must already have saved its preferences.
        RecordStore store = RecordStore.openRecordStore("prefs", false);
        store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
    }

    /** The menu the CameraMenu shows while it takes the keys, or null. */
    public static app.ui2.Screen menu() {
        if (!(Screen.current instanceof CameraMenu)) return null;
        Object list = field(Screen.current, "menu");
        // The CameraMenu's list counts only while it is the top listener, not while a dialog or
        // form covers it.
        return list != null && list == top() ? ((com.alberia.webcamviewer.ScrollingTextItem) list).currentScreen() : null;
    }

    public static List<String> items() {
        List<String> items = new ArrayList<>();
        for (Object item : menu().items) items.add(((Widget) item).getText());
        return items;
    }

    /** Waits for the menu titled so, or any menu for null. */
    public void waitForMenu(String title) {
        waitFor(() -> menu() != null && (title == null || title.equals(menu().getName())), "menu " + title);
    }

    /** Moves the highlight to the item with the label and chooses it. */
    public void choose(String label) throws InterruptedException {
        waitFor(() -> menu() != null && items().contains(label), "menu item " + label);
        int target = items().indexOf(label);
        while (menu().getSelectedIndex() != target) press(menu().getSelectedIndex() < target ? DOWN : UP);
        press(FIRE);
    }

    /** Waits for a dialog whose message holds the text and answers it: OK or Yes, else No. */
    public void answer(String text, boolean yes) throws InterruptedException {
        waitFor(() -> dialogText() != null && dialogText().contains(text), "dialog " + text);
        // The first button is OK or Yes; one DOWN reaches No.
        if (!yes) press(DOWN);
        press(FIRE);
        // A different dialog taking its place also counts as closed.
        waitFor(() -> dialogText() == null || !dialogText().contains(text), "dialog to close");
    }

    public static void waitFor(Callable<Boolean> condition, String what) {
        // Polls every 50 milliseconds for up to 15 seconds, then reports the screen and top
        // listener.
        long end = System.currentTimeMillis() + 15000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what
                    + " (screen " + Screen.current + ", top " + top() + ", dialog " + dialogText() + ")");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean holds(Callable<Boolean> condition) {
        try {
            return Boolean.TRUE.equals(condition.call());
        } catch (Exception | AssertionError notYet) {
            return false;
        }
    }

    public static Object field(Object owner, String name) {
        // The search goes from the object's class upwards, so a subclass field hides one of the
        // same name above it.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
