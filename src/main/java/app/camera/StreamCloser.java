/*
 * Closes a CameraStreamLoader's response stream and connection on a separate thread. It first
 * takes both from the loader and clears the loader's references, so the loader no longer holds
 * them while the closes run. It then closes the stream before the connection and ignores any
 * failure.
 */
package app.camera;

import java.io.InputStream;

import javax.microedition.io.Connection;

class StreamCloser extends Thread {
	private final CameraStreamLoader loader;

	StreamCloser(CameraStreamLoader loader) {
		this.loader = loader;
	}

	public final void run() {
		InputStream stream = CameraStreamLoader.getResponseStream(this.loader);
		Connection connection = CameraStreamLoader.getConnection(this.loader);
		CameraStreamLoader.setResponseStream(this.loader, null);
		CameraStreamLoader.setConnection(this.loader, null);

		try {
			if (stream != null) {
				try {
					stream.close();
				} catch (Throwable e) {
					;
				}
			}

			stream = null;

			if (connection != null) {
				try {
					connection.close();
				} catch (Throwable e) {
					;
				}
			}

			connection = null;
		} catch (Exception e) {
			;
		}

	}
}
