/*
 * Builds an add-camera URL from the current camera's fields and the stored token, then sends it
 * with request mode 1.
 */
package app.camera;

import com.alberia.webcamviewer.CameraInfo;

class AddCameraTask extends HttpTask {
	protected final void execute() {
		CameraInfo camera = CameraStore.getInstance().getCurrentCamera();
		String url = CameraUrlBuilder.getInstance().addCameraUrl(camera.name, camera.url, camera.port, camera.type, camera.username, camera.password, CameraStore.getInstance().getToken());
		this.request(url, 1);
	}
}
