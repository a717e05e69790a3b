/*
 * Issues a delete-camera request for the store's current camera, built from its name and the
 * session token.
 */
package app.camera;

import com.alberia.webcamviewer.CameraInfo;

class CameraListTask extends HttpTask {
    protected final void execute() {
        CameraInfo camera = CameraStore.getInstance().getCurrentCamera();
        request(CameraUrlBuilder.getInstance().deleteCameraUrl(camera.name,
            CameraStore.getInstance().getToken()), 1);
    }
}
