package app.camera;

import game.loop.GameMidlet;

import com.alberia.webcamviewer.CameraInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
* Holds all the camera information and the stored preferences.
*/

public class CameraStore {
    private CameraInfo currentCamera = null;
    /**
     * This hash table holds the cameras
     */
    private Hashtable cameras = new Hashtable();

    /**
     * The search starts after the number of names beginning with "MyCamera" and moves up until the
     * key is free. With MyCamera1 and MyCamera3 present it tries MyCamera3 first, then returns
     * MyCamera4. The result is never an existing key.
     */
    public final String nextCameraName() {
        int count = 1;
        Enumeration en = cameras.elements();
        while( en.hasMoreElements() ) {
            CameraInfo camera = (CameraInfo)en.nextElement();
            if ( camera.name.startsWith("MyCamera") == true ) {
                count++;
            }
        }
        StringBuffer buf = new StringBuffer("MyCamera");
        buf.append(count);
        while(true) {
            String key = buf.toString();
            CameraInfo camera = (CameraInfo)cameras.get( key );
            if ( camera == null ) {
                return key;
            }
            count++;
            buf.delete(0, buf.length());
            buf.append("MyCamera");
            buf.append(count);
        }
    }

    public final void setCurrentCamera(CameraInfo camera) {
        this.currentCamera = camera;
    }

    public final CameraInfo getCurrentCamera() {
        return this.currentCamera;
    }

    /**
     * Load cameras from RMS
     *
     * @param cameras Dictionary of camera info
     */
    private void loadCameras( Hashtable cameras, Hashtable prefs ) {
        cameras.clear();
        int size = getInt("dp_", 0, prefs);
        int count = 0;
        InfoScreen.log("Loading cameras: " + size );
        // Reads at most slots 1 to 59 using the same 1-based numbering as saveCameras. A slot with
        // a missing or empty name is skipped; other missing fields become "".
        for ( int i = 1; i < 60 && i <= size; i++ ) {
            String name = getStoredOr("c_" + i, null, prefs);
            if ( name == null || name.compareTo("") == 0 ) {
                continue;
            }
            CameraInfo info = CameraInfo.create();
            InfoScreen.log("Loading camera: " + name );
            info.name = name;
            info.url =  getStoredOr("ip_" + i, "", prefs);
            info.port = getStoredOr("po_" + i, "", prefs);
            info.type = getStoredOr("ty_" + i, "", prefs);
            info.username =  getStoredOr("cu_" + i, "", prefs);
            info.password = getStoredOr("cp_" + i, "", prefs);
            cameras.put( info.name, info );
            count++;
        }
    }

    /**
     * Save cameras to RMS
     *
     * @param cameras Dictionary of camera info
     */
    private void saveCameras( Hashtable cameras, Hashtable prefs ) {
        // Slots are numbered from 1 with no gaps, skipping selected cameras, and "dp_" receives
        // the number actually written. For example, three user cameras plus two demo cameras write
        // c_1 to c_3 and dp_=3. savePreferences starts from a fresh table, so slots above the
        // count from earlier saves are not written again.
        int count = 1;
        Enumeration en = cameras.elements();
        while( en.hasMoreElements() ) {
            CameraInfo camera = (CameraInfo)en.nextElement();
            if ( camera.selected == true ) {
                continue;
            }
            putString("c_" + count, camera.name, prefs);
            putString("ip_" + count, camera.url, prefs);
            putString("po_" + count, camera.port, prefs);
            putString("ty_" + count, camera.type, prefs);
            putString("cu_" + count, camera.username, prefs);
            putString("cp_" + count, camera.password, prefs);
            count++;
        }
        putInt("dp_", count - 1, prefs);
    }

    /**
     * The number of camera user did setup
     * @return the number of camera
     */
    public final int countActiveCameras() {
        int active = 0;
        Enumeration en = cameras.elements();
        while( en.hasMoreElements() ) {
            CameraInfo camera = (CameraInfo)en.nextElement();
            // Counts the same cameras saveCameras would write.
            if ( camera.selected == true ) {
                continue;
            }
            active++;
        }
        return active;
    }

    /**
     * Test and see if the user's new camera is valid.
     *
     * @param camera The camera to add
     * @return null, if valid, otherwise the error message.
     */
    public final String validateNewCamera( CameraInfo camera ) {
        // Checks run in order and the first empty field decides the message. The duplicate check
        // compares exact, case-sensitive names against every camera, demo ones included.
        if ( camera.name.compareTo("") == 0 ) {
            return "Camera name too short";
        } else if ( camera.url.compareTo("") == 0 ) {
            return "Invalid URL for camera";
        } else if ( camera.port.compareTo("") == 0 ) {
            return "Invalid port for camera";
        } else if ( camera.type.compareTo("") == 0 ) {
            return "Error with camera setup: please select camera model and then add camera";
        } else {
            Enumeration en = cameras.elements();
            while (en.hasMoreElements()) {
                CameraInfo info = (CameraInfo) en.nextElement();
                if (info.name.compareTo(camera.name) == 0) {
                    return "Duplicate camera name";
                }
            }
            return null;
        }
    }

    /**
     * Test and see if the user's updated camera is valid.
     *
     * @param camera The camera to check
     * @return null, if valid, otherwise the error message.
     */
    public final String validateCameraUpdate( CameraInfo camera ) {
        // originalName must be non-null here. The camera's own entry is skipped, so keeping the
        // name unchanged is never reported as a duplicate.
        boolean nameChanged = (camera.originalName.compareTo(camera.name) != 0);
        if ( camera.name.compareTo("") == 0 ) {
            return "Camera name too short";
        } else if ( camera.url.compareTo("") == 0 ) {
            return "Invalid URL for camera";
        } else if ( camera.port.compareTo("") == 0 ) {
            return "Invalid port for camera";
        } else if ( camera.type.compareTo("") == 0 ) {
            return "Error with camera setup: please select camera model and then add camera";
        } else {
            Enumeration en = cameras.elements();
            while (en.hasMoreElements()) {
                CameraInfo info = (CameraInfo) en.nextElement();
                if ( info.name.compareTo(camera.originalName) != 0 ) {
                    if (nameChanged== true && info.name.compareTo(camera.name) == 0) {
                        return "Duplicate camera name";
                    }
                }
            }
            return null;
        }
    }

    /**
     * Get the specified camera
     *
     * @param name The name of the key in Dictionary
     * @return The CameraInfo object
     */
    public final CameraInfo getCamera( String name ) {
        CameraInfo camera = (CameraInfo)cameras.get(name);
        if ( camera == null ) {
            return null;
        }
        // Returns a separate object, so edits to it reach the store only through updateCamera.
        CameraInfo copy = CameraInfo.create();
        copy.copyFrom(camera);
        return copy;
    }

    /**
     * Get the list of cameras
     *
     * @return The list of camera objects
     */
    public final Enumeration getCameras() {
        // Enumerates the live table, demo cameras included.
        return this.cameras.elements();
    }

    /**
     * Update the camera. This will replace that selected camera's information with the
     * camera info passed into this method.
     *
     * @param camera The camera to update
     * @return True, if the camera was successfully updated, otherwise, False.
     */
    public final boolean updateCamera( CameraInfo camera ) {
        // Removing the old key before the put keeps a rename from leaving the entry under both
        // names. The stored object is reused and filled from the argument. A new name equal to
        // another camera's key replaces that entry, so validateCameraUpdate is meant to pass
        // first.
        CameraInfo info = (CameraInfo)cameras.get(camera.originalName);
        if ( info != null ) {
            cameras.remove(camera.originalName);
            info.copyFrom(camera);
            cameras.put(camera.name, info);
            return true;
        }
        return false;
    }

    /**
     * Add a camera into the dictionary
     *
     * @param src The camera to add
     * @return True, if the camera was successfully added. Otherwise, False.
     */
    public final boolean addCamera( CameraInfo src ) {
        // Fails on an existing name and stores a separate object, so the caller can keep reusing
        // src.
        CameraInfo camera = getCamera(src.name);
        if ( camera != null ) {
            return false;
        }
        CameraInfo copy = CameraInfo.create();
        copy.copyFrom(src);
        cameras.put(copy.name, copy);
        return true;
    }

    /**
     * Remove a camera from the dictionary
     *
     * @param camera The camera to remove
     */
    public final void removeCamera( CameraInfo camera ) {
        // A null camera is ignored, and removal is by its current name.
        if ( camera == null ) {
            return;
        }
        if ( cameras.containsKey(camera.name) ) {
            cameras.remove(camera.name);
        }
    }

    /**
     * Get the vector containing list of camera models
     */
    private final int maxModels = 100;
    private Vector models = new Vector();
    public final Vector getModels() {
        return models;
    }

    public final void setModels( Vector cameraModels ) {
        // Copies element by element, so later changes to the caller's vector do not reach models.
        // The elements must be Strings.
        models.removeAllElements();
        Enumeration en = cameraModels.elements();
        while (en.hasMoreElements()) {
            String name = (String) en.nextElement();
            models.addElement(name);
        }
    }

    /**
     * Save camera models to RMS
     *
     * @param cameraModels The list of camera model to save
     */
    private void saveModels( Vector cameraModels, Hashtable prefs ) {
        // Writes at most maxModels (100) entries as mod_0 to mod_99, and "h" holds the number
        // written.
        int count = 0;
        Enumeration en = cameraModels.elements();
        while (en.hasMoreElements() && count < maxModels) {
            String model = (String) en.nextElement();
            putString("mod_" + count++, model, prefs);
        }
        putInt("h", count, prefs);
    }

    /**
     * Load the camera models from RMS
     *
     * @param cameraModels The list of model to store the model into
     */
    private void loadModels( Vector cameraModels, Hashtable prefs ) {
        cameraModels.removeAllElements();
        int size = getInt("h", 0, prefs);
        InfoScreen.log("Loading models: " + size );
        int count = 0;
        // Model indices are 0-based, unlike the camera slots. Missing entries are skipped, so the
        // vector can be shorter than "h".
        for (int i = 0; i < size && i < maxModels; i++) {
            String model = getStoredOr("mod_" + i, null, prefs);
            if ( model != null )  {
                count++;
                cameraModels.addElement(model);
                InfoScreen.log("Loaded model: " + model );
            }
        }
    }

    /**
     * Fetches integer into the storing device preference.
     * @param key Key value of the preference.
     * @param def Default value.
     * @return int value.
     */
    private int getInt(String key, int def, Hashtable prefs) {
        // A missing or non-numeric value gives def.
        int result = def;
        String res = getStored(key,prefs);
        if(res!=null) {
            try {
                result = Integer.parseInt(res);
            } catch(NumberFormatException e) {
                // keep the default value
            }
        }
        return result;
    }

    /**
     * Fetches string from the storing device preference.  If preference doesn't exist on the device
     * it is loaded from MIDlet.getAppProperty instead.
     * @param key Preference key or property name.
     * @return value or null if preference key or property name not found.
     */
    private String getStored(String key, Hashtable prefs) {
        String value;
        value= (String)prefs.get(key);
        // Falls back to the MIDlet's application property and caches the value in prefs, so later
        // lookups in the same table skip the property.
        if (value == null && midlet != null) {
            value = midlet.getAppProperty(key);
            if(value!=null) {
                prefs.put(key,value);
            }
        }
        return value;
    }

    /**
     * Get the property from the MIDlet properties
     *
     * @param key The key name
     * @return The value of the key
     */
    private String getProperty( String key, String def ) {
        // Only MIDlet application properties are read here, never stored preferences.
        if ( midlet != null ) {
            String value = midlet.getAppProperty(key);
            return value == null ? def : value;
        }
        return def;
    }

    /**
     * Fetches String value from the storing device preference.  If preference doesn't exist is will return
     * specified default value.
     * @param key Key value of the preference.
     * @param def Default value.
     * @return preference value or default value is key not found.
     */
    private String getStoredOr(String key, String def, Hashtable prefs) {
        String res=getStored(key,prefs);
        if (res==null) {
            return def;
        }
        return res.toString();
    }

    /**
     * Loads all preferences from the storing device.
     */
    private synchronized Hashtable loadPreferences() {
        // record store and I/O errors are passed on to the caller unchanged
        try {
            Hashtable prefs = new Hashtable();
            RecordStore recordStore = null;
            DataInputStream inputStream = null;
            try {
                int i;
                boolean found = false;
                // Checking the store list first means openRecordStore with create=false is only
                // called when "prefs" exists. A null entry in the list, a missing store or an
                // empty store all give an empty table.
                String [] names = RecordStore.listRecordStores();
                if ( names == null ) {
                    InfoScreen.log("********* No records! ");
                    return prefs;
                } else {
                    InfoScreen.log("********* records! " + names.length );
                }
                if ( names.length <= 0 ) {
                    return prefs;
                }
                for ( i = 0; i < names.length; i++ ) {
                    if ( names[i] == null ) {
                        return prefs;
                    }
                    if ( names[i].compareTo("prefs") == 0 ) {
                        found = true;
                        break;
                    }
                }
                if ( found == false ) {
                    return prefs;
                }
                // Open record store
                recordStore = RecordStore.openRecordStore("prefs", false);

                if(recordStore.getNumRecords()== 0)
                    return prefs;

                // get record
                byte[] recordStoreInfo = recordStore.getRecord(1);
                if(recordStoreInfo != null) {
                    ByteArrayInputStream bytesIs = new ByteArrayInputStream(recordStoreInfo);
                    inputStream = new DataInputStream(bytesIs);
                    // read total entries
                    int total = inputStream.readInt();
                    String key;
                    String value;
                    for (i = 0; i < total;i++) {
                        key = inputStream.readUTF();
                        value = inputStream.readUTF();
                        InfoScreen.log("********* loading "+key);
                        prefs.put(key, value);
                    }
                }
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if( recordStore != null ) {
                    try {
                        recordStore.closeRecordStore();
                    } catch (RecordStoreNotOpenException e) {
                        e.printStackTrace();
                    } catch (RecordStoreException e) {
                        e.printStackTrace();
                    }
                }
            }
            return prefs;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Saves preferences into the storing device.
     */
    public final synchronized void savePreferences(boolean override) {
        RecordStore recordStore = null;
        DataOutputStream outputStream = null;
        Hashtable prefs = new Hashtable();
        // The table is filled before the dirty check. The early return happens only when dirty is
        // false and override is false; dirty is set true in the constructor.
        save(prefs);
        if ( dirty == false && override == false ) {
            return;
        }
        byte data[];
        try {
            ByteArrayOutputStream bytesOs = new ByteArrayOutputStream();
            outputStream = new DataOutputStream(bytesOs);
            outputStream.writeInt(prefs.size());
            String key;
            String value;
            Enumeration enu = prefs.keys();
            while(enu.hasMoreElements()) {
                key = (String)enu.nextElement();
                value = prefs.get(key).toString();
                outputStream.writeUTF(key);
                outputStream.writeUTF(value);
                InfoScreen.log("********* saving "+key);
            }
            // save record
            data = bytesOs.toByteArray();
            // Creates the store if needed. The first save adds the record, later saves overwrite
            // record 1, and index stays 0 in that case. Errors are printed, not rethrown.
            recordStore = RecordStore.openRecordStore("prefs", true);
            int index = 0;
            if(recordStore.getNumRecords()== 0)
                index = recordStore.addRecord(data, 0, data.length);
            else
                recordStore.setRecord(1, data, 0, data.length);
            InfoScreen.log("********* saved "+index);
            int num = recordStore.getNumRecords();
            InfoScreen.log("Num: " + num );
            int size = recordStore.getRecordSize(1);
            InfoScreen.log("size: " + size );
        } catch(Throwable t) {
            t.printStackTrace();
        } finally {
            if( recordStore != null ) {
                try {
                    recordStore.closeRecordStore();
                } catch (RecordStoreNotOpenException e) {
                    e.printStackTrace();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Put integer into the preference table.
     * @param key Key value of the preference.
     * @param value integer value.
     */
    private void putInt(final String key, final int value, Hashtable prefs) {
        putString(key, Integer.toString(value), prefs);
    }

    /**
     * Put string into the preference table.
     * @param key Key value of the preference.
     * @param value string value.
     */
    private synchronized boolean putString(final String key, final String value, Hashtable prefs) {
        // Returns false only when both are null. Hashtable throws NullPointerException for a null
        // key or a null value.
        if ((key == null) && (value == null))
            return false;

        prefs.put(key, value);
        return true;
    }

    private boolean dirty;
    private String pendingKey;
    private GameMidlet midlet;
    private String token="";
    private long trialEndDate=0;
    private String subscription="";
    private CameraStore( GameMidlet midlet ) {
        pendingKey = null;
        dirty = true;
        this.midlet = midlet;
    }

    private static CameraStore instance = null;
    static final void initialize( GameMidlet midlet ) throws IOException, RecordStoreException {
        if ( instance == null ) {
            // The instance must be assigned before getDemoCameraUrls runs, because that method
            // reads properties through getInstance().
            instance = new CameraStore(midlet);
            Hashtable prefs = instance.loadPreferences();
            instance.load(prefs);
            Vector demo = getDemoCameraUrls();
            int count = 1;
            Enumeration enu = demo.elements();
            while ( enu.hasMoreElements() == true ) {
                String addr = (String)enu.nextElement();
                CameraInfo camera = CameraInfo.create();
                camera.name = "DemoCamera" + count++;
                camera.password = "cvc";
                camera.username = "";
                camera.type = "0";
                camera.port = "0";
                camera.url = "null";
                camera.description = addr;
                // Demo cameras are marked selected so saveCameras never writes them and
                // countActiveCameras never counts them. They are rebuilt from properties on every
                // initialize. If a stored camera already has a name such as DemoCamera1, addCamera
                // refuses the demo entry and the stored one stays.
                camera.selected = true;
                instance.addCamera(camera);
            }
        }
    }

    public static final CameraStore getInstance() {
        return instance;
    }

    /**
     * Load preferences from the given preference table.
     */
    private void load(Hashtable prefs) {
        // Missing keys keep the current field values as defaults.
        token= getStoredOr("tt",token,prefs);
        try {
            // A non-numeric stored value resets the end date to 0, which isTrialAllowed treats as
            // a trial starting for the first time.
            trialEndDate= Long.parseLong(getStoredOr("timeBombEndDate", Long.toString(trialEndDate),prefs));
        } catch(NumberFormatException nfe) {
            trialEndDate=0;
        }
        loadModels(this.models, prefs);

        loadCameras( this.cameras, prefs );
    }

    /**
     * Save preferences into the given preference table.
     */
    private void save(Hashtable prefs) {
        // store preferences ; do not save to the storing device

        putString("tt",token,prefs);
        putString("timeBombEndDate", Long.toString(trialEndDate),prefs);
        saveModels(this.models, prefs);
        saveCameras( this.cameras, prefs );
    }

    /**
     *
     * @return the session ID
     */
    public final String generateSessionId() {
        Random rand;
        long nonce;
        rand = new Random();
        // The low 16 bits of the time are cleared before a random long is added. The sum wraps on
        // overflow and can be negative.
        nonce = ((System.currentTimeMillis() >>> 16) << 16) + rand.nextLong();
        return Long.toString(nonce);
    }

    /**
     * Gets saved token.
     * @return token value.
     */
    public final String getToken() {
        return token;
    }

    /**
     * Store token value.
     * @param token token value to store.
     */
    public final void setToken(String token) {
        this.token=token;
    }

    public final boolean isTrialActive() {
        // getNumRecords always returns 14, so this is true in the shown code.
        int daysForTrial=getNumRecords();
        InfoScreen.log("Days for trial version: "+daysForTrial);
        if(daysForTrial>0)
            return true;
        else
            return false;
    }

    public final int getTrialDaysLeft() {
        if(!isTrialActive()) {
            return -1;
        }
        int daysForTrial=getNumRecords();
        long timeForTrial=trialEndDate-System.currentTimeMillis();
        // 86,400,000 ms per day still fits in an int. Whole days are truncated, e.g. 36 hours left
        // gives 1. Zero or negative values are raised to 1.
        int daysLeft=(int)(timeForTrial/(1000*60*60*24));
        if(daysLeft<=0) {
            daysLeft=1;
        }
        return daysLeft;
    }

    /**
     * Test and see if we are still offering the trial version.
     *
     * @return True, if we have the trial version ongoing.
     */
    public final boolean isTrialAllowed() {
        if(!isTrialActive()) { //this is full version
            return true;
        }

        int daysForTrial=getNumRecords();
        if (trialEndDate<=0) { //trial version started for first time
            // 14 days is 1,209,600,000 ms. The 1000L keeps the product in long arithmetic. The end
            // date is saved straight away with override so the start is kept across restarts.
            trialEndDate=System.currentTimeMillis()+daysForTrial*(1000L*60*60*24);
            getInstance().savePreferences(true);
            return true;
        }

        if (trialEndDate>System.currentTimeMillis()) { //still in trial
            long timeForTrial=trialEndDate-System.currentTimeMillis();
            int daysLeft=(int)(timeForTrial/(1000*60*60*24));
            // This value is only logged.
            if(daysLeft<=0) {
                daysLeft=1;
            }
            InfoScreen.log("Days left for trial version: "+daysLeft);
            return true;
        }
        return false;
    }

    /**
     * if we have a subscription in place
     */
    public final boolean hasSubscription() {
        if (subscription==null)
            return false;
        // A null or empty subscription means none.
        if(subscription.toLowerCase().compareTo("")==0)
            return false;
        return true;
    }

    /**
     * set the subscription
     */
    public final void setSubscription(String subscription) {
        this.subscription=subscription;
        InfoScreen.log("subscription: "+this.subscription);
    }

    public final String getProductCode() {
        return "cvc";
    }

    public static final Vector getDemoCameraUrls() {
        Vector cameras = new Vector();
        String addr;
        // Reads Democam1 to Democam9 in order and stops at the first missing or blank value.
        for (int i = 1; i < 10; i++ ) {
        	addr = getInstance().getProperty("X-AlbeRia-Democam" + i, "").trim();
            if(addr.compareTo("")!=0) {
                cameras.addElement(addr);
            } else {
                break;
            }
        }
        return cameras;
    }

    public static final String getServerAddress() {
    	return getInstance().getProperty("X-AlbeRia-Server", "203.0.113.10").trim();
    }

    public static final String getFps() {
    	return getInstance().getProperty("X-AlbeRia-FPS", "3").trim();
    }

    public static final String getTimeStamp() {
    	return getInstance().getProperty("X-TimeStamp", "").trim();
    }

    public static final String getPort() {
    	return getInstance().getProperty("X-AlbeRia-Port", "8080").trim();
    }

    private static int imageTypeCache = -1;
    public static final int getImageType() {
        // The first result is cached for the life of the class: 0 for jpeg, 1 for png, and 0 for
        // anything else.
        if ( imageTypeCache >= 0 ) {
            return imageTypeCache;
        }
        String imageType = getInstance().getProperty("X-AlbeRia-ImageType", "jpeg" ).trim().toLowerCase();
        if ( imageType.compareTo("jpeg") == 0 ) {
            imageTypeCache = 0;
        } else if ( imageType.compareTo("png") == 0 ) {
            imageTypeCache = 1;
        } else {
            imageTypeCache = 0;
        }
        return imageTypeCache;
    }

    public static final String getUserLogin() {
    	return getInstance().getProperty("X-AlbeRia-UserLogin", "").trim();
    }

    public static final String getSubscriptionFlag() {
    	return getInstance().getProperty("X-AlbeRia-Subscription", "false").trim();
    }

    public static final int getImageWidth( int def ) {
    	String value = getInstance().getProperty("X-AlbeRia-ImageWidth", "-1").trim();
        try {
            int i = Integer.parseInt(value);
            // The "-1" default means an absent, non-positive or unparsable property gives def.
            return (i>0)?i:def;
        } catch (Exception e) {
            return def;
        }
    }

    public static final int getImageHeight( int def ) {
    	String value = getInstance().getProperty("X-AlbeRia-ImageHeight", "-1").trim();
        try {
            int i = Integer.parseInt(value);
            return (i>0)?i:def;
        } catch (Exception e) {
            return def;
        }
    }

    private static int cameraTimeoutCache = -1;
    public static final int getCameraTimeout() {
        // The value is cached in milliseconds, e.g. "45" gives 45000. A non-positive setting
        // returns 30000 without caching, so it is parsed again on each call.
        if ( cameraTimeoutCache > 0 ) {
            return cameraTimeoutCache;
        }
        String value = getInstance().getProperty("X-AlbeRia-CameraTimeout", "30").trim();
        try {
            int i = Integer.parseInt(value);
            if ( i <= 0 ) {
                return 30 * 1000;
            }
            cameraTimeoutCache = i * 1000;
        } catch (Exception e) {
            cameraTimeoutCache = 30 * 1000;
        }
        return cameraTimeoutCache;
    }

    public static final String getSubscriptionUrl() {
    	return getInstance().getProperty("X-AlbeRia-SubscriptionURL", "http://203.0.113.20:8090/webcamhandango/helloservlet").trim();
    }

    private static int demoCount=0;
    /**
     * Number of days for the trial version
     * @return int days for trial version
     */
    public static final int getNumRecords() {
        return 14;
    }

    public final static void resetInstance( GameMidlet midlet ) {
        // Deletion and initialize failures are swallowed. The instance is assigned before
        // preferences load, so it is non-null even when loading fails.
        instance = null;

        try {
            RecordStore.deleteRecordStore("prefs");
        } catch (Exception e) {
        }

        try {
            initialize(midlet);
        } catch (Exception e) {
        }
    }

    /**
     * Rethrows any Throwable unchanged, checked exceptions included, without declaring them. T is
     * inferred as RuntimeException at the call site, so no throws clause is needed there. The
     * RuntimeException return type only lets callers write "throw sneakyThrow(t)", so control flow
     * ends visibly; the method itself never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
