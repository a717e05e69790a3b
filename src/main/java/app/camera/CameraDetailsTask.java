/*
 * Sends one HTTP request for the store's current camera through request(), built as a
 * modify-camera URL from that camera's fields and the session token.
 */
package app.camera;

import com.alberia.webcamviewer.CameraInfo;

/**
 * 
 * Loads the details for the active camera
 * 
 */
class CameraDetailsTask extends HttpTask {
    /**
     * Load the task.
     */
    public final void execute() {
        // A current camera must be set in the store first; its name, url, port, type, credentials
        // and original name all go into the URL.
        CameraInfo camera = CameraStore.getInstance().getCurrentCamera();
        request(CameraUrlBuilder.getInstance()
            .modifyCameraUrl(camera.name, camera.url, camera.port, camera.type,
                camera.username, camera.password, camera.originalName,
                CameraStore.getInstance().getToken()),
            1);
    }
}
