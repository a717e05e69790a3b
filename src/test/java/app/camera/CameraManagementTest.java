/*
 * Drives the running app to add, rename and delete cameras, checking the menus, the relay stub's
 * requests and cameras, the CameraStore and the saved preferences. The tests share one app and run
 * in name order, each ending on the menu where the next one begins. Restarts in the first and last
 * tests check what the record store keeps.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alberia.webcamviewer.CameraInfo;
import java.util.Arrays;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CameraManagementTest {
    static AppDriver app;

    @BeforeClass
    public static void start() throws Exception {
        app = AppDriver.start();
        app.answer("trial version", true);
    }

    /**
     * onServer is the relay's map of camera name to fields for the current token, or null when the
     * relay holds nothing under it.
     */
    static String token() {
        return CameraStore.getInstance().getToken();
    }

    static Map<String, Map<String, String>> onServer() {
        return app.relay.cameras.get(token());
    }

    @Test
    public void a_theFirstViewRegistersASessionAlsoAfterARestart() throws Exception {
        // the first start saved the empty token with the trial's end; a restart reads it back
        app.restart();
        app.answer("trial version", true);
        app.choose("View Camera");
        app.waitForMenu("View Camera");
        assertFalse(token().isEmpty());
        // The relay has seen exactly one request so far: the AddUser POST carrying the URL-encoded
        // new token.
        assertEquals(Arrays.asList("POST act=AddUser&id=" + UrlEncoder.encode(token()) + "&pwd=cvc&newClient=true"), app.relay.requests);
        assertEquals(token(), AppDriver.saved().get("tt"));
        // A fresh session lists only the demo camera above the three commands.
        assertEquals(Arrays.asList("DemoCamera1", "Add Camera", "Modify Camera", "Back"), AppDriver.items());
        app.choose("Back");
        app.waitForMenu("Welcome");
    }

    @Test
    public void b_addCheckedLocallyThenByTheServer() throws Exception {
        app.choose("Add Camera");
        // The Adding menu is titled with the name the store proposes, MyCamera1 when none is
        // taken.
        app.waitForMenu("Adding: MyCamera1");
        app.choose("Add");
        // The first Add is refused because the URL is still empty.
        app.answer("Invalid URL for camera", true);
        app.choose("Settings");
        AppDriver.waitFor(() -> AppDriver.form() != null, "the camera form");
        // DOWN moves the focus one field down, and two quick taps on 4 type h, the value the camip
        // check below expects.
        app.press(AppDriver.DOWN);
        app.type("44");
        app.formButton(true);
        app.choose("Add");
        // Validation now reports the missing model, so the port already passes.
        app.answer("please select camera model and then add camera", true);

        app.choose("Model: ");
        app.waitForMenu("Models");
        // The relay stub's four models come before the two commands.
        assertEquals(Arrays.asList("Axis 2100", "Axis 207", "D-Link DCS-900", "Panasonic BL-C1", "Refresh models", "Back"), AppDriver.items());
        app.choose("Axis 207");
        app.waitForMenu("Adding: MyCamera1");
        assertTrue(AppDriver.items().contains("Model: Axis 207"));
        app.choose("Add");
        app.waitForMenu("Welcome");
        // The relay stored the camera under its name with the typed URL and model, and the
        // preferences keep the name as c_1.
        assertEquals("h", onServer().get("MyCamera1").get("camip"));
        assertEquals("Axis 207", onServer().get("MyCamera1").get("camtype"));
        assertEquals("MyCamera1", AppDriver.saved().get("c_1"));
        app.choose("View Camera");
        app.waitForMenu("View Camera");
        assertEquals(Arrays.asList("MyCamera1", "DemoCamera1", "Add Camera", "Modify Camera", "Back"), AppDriver.items());
        app.choose("Modify Camera");
        app.waitForMenu("Modify Camera");
        // Modify Camera leaves out the demo camera.
        assertEquals(Arrays.asList("MyCamera1", "Back"), AppDriver.items());
    }

    @Test
    public void c_modifySendsOldAndNewName() throws Exception {
        app.choose("MyCamera1");
        app.waitForMenu("Editing: MyCamera1");
        app.choose("Settings");
        AppDriver.waitFor(() -> AppDriver.form() != null, "the camera form");
        // After SOFT_RIGHT and one tap on 9 the name becomes MyCamera19, as the next menu title
        // shows.
        app.press(AppDriver.SOFT_RIGHT);
        app.type("9");
        app.formButton(true);
        app.waitForMenu("Editing: MyCamera19");
        app.choose("Modify");
        app.waitForMenu("Modify Camera");
        assertEquals(Arrays.asList("MyCamera19", "Back"), AppDriver.items());
        // The request carries the new name, and the relay then holds only MyCamera19, so the old
        // entry was replaced rather than copied.
        assertTrue(app.relay.requests.get(app.relay.requests.size() - 1).contains("act=ModifyCamera&newcamname=MyCamera19&"));
        assertEquals(Arrays.asList("MyCamera19"), Arrays.asList(onServer().keySet().toArray()));
        assertEquals("h", CameraStore.getInstance().getCamera("MyCamera19").url);
        assertNull(CameraStore.getInstance().getCamera("MyCamera1"));
        assertEquals("MyCamera19", AppDriver.saved().get("c_1"));
        app.choose("Back");
        app.waitForMenu("View Camera");
        assertEquals(Arrays.asList("MyCamera19", "DemoCamera1", "Add Camera", "Modify Camera", "Back"), AppDriver.items());
    }

    @Test
    public void d_deleteAsksFirst() throws Exception {
        app.choose("Modify Camera");
        app.waitForMenu("Modify Camera");
        app.choose("MyCamera19");
        app.waitForMenu("Editing: MyCamera19");
        app.choose("Delete");
        // DOWN then FIRE answers No, which must leave the camera on the relay.
        app.answer("Are you sure?", false);
        assertTrue(onServer().containsKey("MyCamera19"));
        app.choose("Delete");
        app.answer("Are you sure?", true);
        app.waitForMenu("Modify Camera");
        assertEquals(Arrays.asList("Back"), AppDriver.items());
        // After Yes the relay, the store and the Modify menu hold no user camera, and dp_ is saved
        // as 0.
        assertTrue(onServer().isEmpty());
        assertNull(CameraStore.getInstance().getCamera("MyCamera19"));
        assertEquals("0", AppDriver.saved().get("dp_"));
        app.choose("Back");
        app.waitForMenu("View Camera");
        assertEquals(Arrays.asList("DemoCamera1", "Add Camera", "Modify Camera", "Back"), AppDriver.items());
        app.choose("Back");
        app.waitForMenu("Welcome");
    }

    @Test
    public void e_refusalsChangeNothing() throws Exception {
        // the server forgets the session: it answers "error"
        app.relay.cameras.clear();
        // Without the session the add gets the busy-or-maintenance refusal; with the relay
        // stopped, it fails to connect.
        addMyCamera("Server is either busy or under maintenance: Please try after sometime");
        app.relay.stop();
        addMyCamera("Connection refused");
        // Neither refusal added anything: the store still holds only the demo camera.
        assertEquals(Arrays.asList("DemoCamera1"), names());
        assertEquals("0", AppDriver.saved().get("dp_"));
        // Starts the relay again on the same port for the tests that follow.
        app.relay.start(app.port);
    }

    /**
     * Fills URL and model straight into the store's current camera, skipping the form, so only the
     * server can refuse the add.
     */
    private void addMyCamera(String refusal) throws Exception {
        app.choose("Add Camera");
        app.waitForMenu("Adding: MyCamera1");
        CameraInfo camera = CameraStore.getInstance().getCurrentCamera();
        camera.url = "h";
        camera.type = "Axis 207";
        app.choose("Add");
        app.answer(refusal, true);
        app.waitForMenu("Adding: MyCamera1");
        app.choose("Back");
        app.waitForMenu("Welcome");
    }

    private static java.util.List<String> names() {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (java.util.Enumeration e = CameraStore.getInstance().getCameras(); e.hasMoreElements(); )
            names.add(((CameraInfo) e.nextElement()).name);
        return names;
    }

    @Test
    public void f_camerasComeBackAfterARestartAndFiveAreTheMost() throws Exception {
        // Gives the token an empty camera map on the relay again, after e_ cleared it.
        app.relay.cameras.put(token(), new java.util.LinkedHashMap<>());
        // Five cameras go straight into the store and are saved before the restart.
        for (int i = 1; i <= 5; i++) {
            CameraInfo camera = CameraInfo.create();
            camera.name = "Cam" + i;
            camera.url = "h";
            camera.port = "80";
            camera.type = "Axis 207";
            CameraStore.getInstance().addCamera(camera);
        }
        CameraStore.getInstance().savePreferences(true);
        app.restart();
        app.answer("trial version", true);
        app.choose("Add Camera");
        // With five user cameras Add Camera is refused at once.
        app.answer("Cannot add more cameras, please edit or delete existing cameras.", true);
        app.choose("View Camera");
        app.waitForMenu("View Camera");
        // Nine items in all: Cam1 to Cam5, DemoCamera1, Add Camera, Modify Camera and Back, so
        // size minus 2 is 7.
        assertEquals(7, AppDriver.items().size() - 2);
        assertTrue(AppDriver.items().containsAll(Arrays.asList("Cam1", "Cam5", "DemoCamera1")));
        app.choose("Modify Camera");
        app.waitForMenu("Modify Camera");
        // Six items: the five cameras and Back, without the demo.
        assertEquals(6, AppDriver.items().size());
        assertFalse(AppDriver.items().contains("DemoCamera1"));
    }
}
