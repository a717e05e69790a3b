/*
 * Feeds MultipartReader streams split by "myboundary" through an input stream that gives at most
 * three bytes per read, so boundaries and header lines arrive in pieces. The tests call isValid
 * first. For each part they call readHeaders into a Hashtable and readBody into a ResponseBuffer,
 * then ask hasMore before the next part. The same ResponseBuffer is reset and reused between
 * parts.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import org.junit.Test;

public class MultipartReaderTest {
    /**
     * The first body "ab\r\n-" is five bytes, matching its Content-length. It holds a CRLF and a
     * dash, so the body may end only at a full boundary line. The second part has no
     * Content-length and ends at the closing boundary.
     */
    static final String TWO_PARTS = "--myboundary\r\nContent-type: image/jpeg\r\nContent-length: 5\r\n\r\nab\r\n-\r\n"
            + "--myboundary\r\nContent-type: text/ascii\r\n\r\nNo such camera\r\n--myboundary--\r\n";

    /** Hands out at most three bytes a read, as a slow network does. */
    static InputStream trickle(String data) {
        return new ByteArrayInputStream(data.getBytes()) {
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 3));
            }
        };
    }

    static MultipartReader reader(InputStream in) throws IOException {
        return new MultipartReader(in, "myboundary".getBytes());
    }

    @Test
    public void readsEachPartsHeadersAndBodyEvenWhenSplitAcrossReads() throws IOException {
        MultipartReader reader = reader(trickle(TWO_PARTS));
        assertTrue(reader.isValid());
        Hashtable headers = new Hashtable();
        ResponseBuffer body = new ResponseBuffer();
        reader.readHeaders(body, headers);
        assertEquals("image/jpeg", headers.get("Content-type"));
        assertEquals("5", headers.get("Content-length"));
        reader.readBody(body);
        assertEquals("ab\r\n-", body.toString());
        assertTrue(reader.hasMore());

        headers.clear();
        body.reset();
        reader.readHeaders(body, headers);
        assertEquals("text/ascii", headers.get("Content-type"));
        reader.readBody(body);
        assertEquals("No such camera", body.toString());
        assertFalse(reader.hasMore());
    }

    @Test
    public void theEndOfTheStreamEndsThePartsAndAnotherStartIsInvalid() throws IOException {
        // A blank line before the first boundary still counts as valid. The stream stops without a
        // closing boundary, so the body ends at the end of the stream.
        MultipartReader reader = reader(trickle("\r\n--myboundary\r\nContent-type: image/png\r\n\r\nxyz"));
        assertTrue(reader.isValid());
        ResponseBuffer body = new ResponseBuffer();
        reader.readHeaders(body, new Hashtable());
        reader.readBody(body);
        assertEquals("xyz", body.toString());
        assertFalse(reader.hasMore());

        assertFalse(reader(trickle("<html>busy</html>")).isValid());
        assertFalse(reader(trickle("")).hasMore());
    }
}
