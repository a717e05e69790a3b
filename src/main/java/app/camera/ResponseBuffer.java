/*
 * A ByteArrayOutputStream subtype that adds only a public no-argument constructor.
 */
package app.camera;

import java.io.ByteArrayOutputStream;

class ResponseBuffer extends ByteArrayOutputStream {
	public ResponseBuffer() {
	}
}
