/*
 * Unit tests of CameraStore's validation, name choice, renaming and trial count, and of
 * UrlEncoder, each on a fresh empty store.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alberia.webcamviewer.CameraInfo;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;

public class CameraStoreTest {
    CameraStore store;

    /**
     * Calls the private constructor with a null GameMidlet; the cast to Object passes one null
     * argument instead of a null varargs array.
     */
    @Before
    public void emptyStore() throws Exception {
        Constructor<CameraStore> c = CameraStore.class.getDeclaredConstructor(game.loop.GameMidlet.class);
        c.setAccessible(true);
        store = c.newInstance((Object) null);
    }

    static CameraInfo camera(String name, String url, String port, String type) {
        CameraInfo camera = CameraInfo.create();
        camera.name = name;
        camera.url = url;
        camera.port = port;
        camera.type = type;
        return camera;
    }

    /**
     * Each case fails on the first empty field, in order name, URL, port, model; a complete camera
     * gets the duplicate message when its name is taken, and null means valid.
     */
    @Test
    public void validateNewCameraNamesTheFirstMissingField() {
        store.addCamera(camera("Front", "h", "80", "Axis 207"));
        assertEquals("Camera name too short", store.validateNewCamera(camera("", "h", "80", "Axis 207")));
        assertEquals("Invalid URL for camera", store.validateNewCamera(camera("Back", "", "", "")));
        assertEquals("Invalid port for camera", store.validateNewCamera(camera("Back", "h", "", "")));
        assertEquals("Error with camera setup: please select camera model and then add camera",
                store.validateNewCamera(camera("Back", "h", "80", "")));
        assertEquals("Duplicate camera name", store.validateNewCamera(camera("Front", "h", "80", "Axis 207")));
        assertNull(store.validateNewCamera(camera("Back", "h", "80", "Axis 207")));
    }

    /**
     * originalName marks the entry being edited, so keeping its own name passes while taking
     * another camera's fails; the other fields are still checked.
     */
    @Test
    public void validateCameraUpdateAllowsTheOwnNameOnly() {
        store.addCamera(camera("Front", "h", "80", "Axis 207"));
        store.addCamera(camera("Back", "h", "80", "Axis 207"));
        CameraInfo edited = store.getCamera("Front");
        edited.originalName = "Front";
        assertNull(store.validateCameraUpdate(edited));
        edited.name = "Back";
        assertEquals("Duplicate camera name", store.validateCameraUpdate(edited));
        edited.name = "Side";
        assertNull(store.validateCameraUpdate(edited));
        edited.port = "";
        assertEquals("Invalid port for camera", store.validateCameraUpdate(edited));
    }

    /**
     * The empty store proposes MyCamera1; Garden does not follow the pattern and leaves the
     * proposal at MyCamera3.
     */
    @Test
    public void nextCameraNameSkipsTakenNames() {
        assertEquals("MyCamera1", store.nextCameraName());
        store.addCamera(camera("MyCamera2", "h", "80", "t"));
        // one MyCamera counts the next number up from 2, which is taken too
        assertEquals("MyCamera3", store.nextCameraName());
        store.addCamera(camera("Garden", "h", "80", "t"));
        assertEquals("MyCamera3", store.nextCameraName());
    }

    /**
     * The update drops the Front entry and files the camera as Gate; a second call with
     * originalName Front still set returns false.
     */
    @Test
    public void updateCameraMovesItToTheNewName() {
        store.addCamera(camera("Front", "h", "80", "t"));
        CameraInfo edited = store.getCamera("Front");
        edited.originalName = "Front";
        edited.name = "Gate";
        edited.port = "81";
        assertTrue(store.updateCamera(edited));
        assertNull(store.getCamera("Front"));
        assertEquals("81", store.getCamera("Gate").port);
        assertFalse(store.updateCamera(edited));
    }

    /**
     * trialEndDate is set by reflection: 3.5 days left count as 3, half a day as 1, and an end a
     * day past forbids the trial.
     */
    @Test
    public void trialDaysCountDownFromTheStoredEnd() throws Exception {
        Field end = CameraStore.class.getDeclaredField("trialEndDate");
        end.setAccessible(true);
        long day = 24L * 60 * 60 * 1000;
        end.set(store, System.currentTimeMillis() + 3 * day + day / 2);
        assertEquals(3, store.getTrialDaysLeft());
        assertTrue(store.isTrialAllowed());
        end.set(store, System.currentTimeMillis() + day / 2);
        assertEquals(1, store.getTrialDaysLeft());
        end.set(store, System.currentTimeMillis() - day);
        assertFalse(store.isTrialAllowed());
    }

    /**
     * Spaces become %20, the unreserved - _ . * stay, other characters become lowercase hex
     * escapes, and é is escaped as its two UTF-8 bytes.
     */
    @Test
    public void urlEncoderEscapesAllButUnreservedCharacters() {
        assertEquals("Axis%20207", UrlEncoder.encode("Axis 207"));
        assertEquals("a-b_c.d*", UrlEncoder.encode("a-b_c.d*"));
        assertEquals("http%3a%2f%2fcam%3a80%2fx%3fa%3d1%26b", UrlEncoder.encode("http://cam:80/x?a=1&b"));
        assertEquals("caf%c3%a9%20%40", UrlEncoder.encode("caf\u00e9 @"));
        assertEquals("a%09b%0a", UrlEncoder.encode("a\tb\n"));
    }
}
