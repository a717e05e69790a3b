package app.camera;

import app.ui.BitmapFont;
import app.ui.BitmapImage;
import app.ui.Surface;

import net.jalvovia.HttpHelper;

import screen.Screen;

import com.alberia.webcamviewer.CameraInfo;
import com.alberia.webcamviewer.WaitScreen;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * 
 * Load a camera from an input stream
 * 
 */
public class CameraStreamLoader extends BaseScreen implements Runnable {

    /**
     * The screen loaded and drawn while connecting.
     */
    private WaitScreen waitScreen;

    /**
     * Time spent waiting for the first image.
     */
    private int elapsedTime;

    /**
     * The response stream.
     */
    private InputStream responseStream = null;

    /**
     * Ready flag.
     */
    private boolean ready;

    /**
     * Is the thread running.
     */
    private boolean running = false;

    /**
     * The multipart reader
     */
    private MultipartReader multipartReader;

    /**
     * A map with the headers
     */
    private Hashtable headers = new Hashtable();

    /**
     * The http connection
     */
    private HttpConnection connection;

    /**
     * The surface for drawing
     */
    private Surface surface;

    /**
     * Screen width
     */
    private int width;

    /**
     * Screen height
     */
    private int height;

    /**
     * The image the frames are drawn into
     */
    private BitmapImage image;

    /**
     * Indicates that a frame has been drawn
     */
    private static boolean imageLoaded = false;

    /**
     * Camera timeout flag
     */
    private static boolean timedOut = false;

    /**
     * Stopped by the user.
     */
    private boolean stopped = false;

    /**
     * The loader thread of the current session; a thread left from an earlier session stops
     * without touching the flags or the connection of this one.
     */
    private Thread loaderThread;

    /**
     * Error message from server.
     */
    private String errorMessage = null;

    /**
     * Maximum number of read retries.
     */
    final public int maxRetries = 10;

    /**
     * Does no work; all per-session state is set in initialize(), so one instance can be begun again
     * after a cancel.
     */
    public CameraStreamLoader() {
    }

    /**
     * Start the loading
     */
    final public void initialize(int id, Screen arg) {
        // init
        ready = false;
        // A cancel of an earlier session must not hide this session's errors.
        stopped = false;
        // Cleared before the loader thread starts, so the stream closer never sees the connection
        // from an earlier session.
        connection = null;

        // create
        width = game.getCanvasWidth();
        height = game.getCanvasHeight();
        image = new BitmapImage(width, height);
        surface = image.getGraphics();
        // These two flags are static, so every instance shares them; initialize() must reset them or a
        // new session would start out showing the last one's frame or timeout.
        imageLoaded = false;
        timedOut = false;

        // reset
        elapsedTime = 0;
        // Cleared because setError() keeps only the first message; a leftover message would block
        // every error in the new session.
        errorMessage = null;

        // load
        waitScreen = new WaitScreen();
        // Laid out before the thread starts, since paint() and update() may use the wait screen at
        // once.
        waitScreen.layout();

        // start the connection
        startLoader();
    }

    /**
     * Reports a connection failure by setting an error message.
     * 
     * @param message
     *            The failure message, may be null.
     */
    private void reportFailure(final String message) {
        // Null and empty messages both get the generic connection text; only a non-empty exception
        // message is shown as a server message.
        if (message == null) {
            this.setError("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
        } else if (message.compareTo("") == 0) {
            this.setError("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
        } else {
            this
                    .setError("Server is either busy or under maintenance: Please try after sometime: "
                            + message);
        }
    }

    /**
     * Set a error message.
     * 
     * @param error
     *            The error message.
     */
    private void setError(final String error) {
        // The first error wins: later calls are ignored until initialize() clears the message, so the
        // cause of a failure is not replaced by the cleanup errors that follow it.
        if (this.errorMessage == null) {
            // set error message
            if (error == null) {
                this.errorMessage = "Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet";
            } else {
                if (error.compareTo("") == 0) {
                    this.errorMessage = "Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet";
                } else {
                    this.errorMessage = error;
                }
            }

            // tell the main thread to update
            game.requestRepaint();
        }
    }

    /**
     * Screen was shown
     */
    final public void open() {
        // nothing to do
    }

    /**
     * A key was pressed, map them.
     * 
     * @return true if the screen should be repainted.
     */
    final public boolean handleKey(int key) {
        switch (key) {
        case -6:
        case -7:
        case -8:
            // back
            cancel();
            Screen.switchTo(-555456496);
            game.requestRepaint();
            break;
        }

        // Always true, so every key press repaints, including ones that do nothing.
        return true;
    }

    /**
     * If a key event should be processed.
     */
    final public boolean allowKey(int key) {
        return true;
    }

    /**
     * Paint the screen.
     * 
     * @param surface
     *            The surface to paint on.
     */
    final public boolean paint(Surface surface) {
        // background
        if (image != null) {
            image.draw(surface, 0, 0);

            // Order matters: the timeout message goes first, then the error once the thread has
            // stopped without a user cancel, then the wait screen. Once a frame has been drawn,
            // only the frame shows.
            if (timedOut && !imageLoaded && running) {
                // draw timedout message
                drawTimeout(surface);
            } else if (!running && !stopped) {
                // draw error message
                drawError(surface);
            } else if (running && !imageLoaded) {
                // draw waiting screen
                drawWaiting(surface);
            }
        }

        // draw softkeys
        drawSoftKeys(surface, null, "Back");

        return true;
    }

    /**
     * Update the screen.
     */
    final public boolean onUpdate() {
        // get frame time
        final int frameTime = game.getElapsed();

        // handle timeout events
        if (!imageLoaded) {
            // timed out?
            if (elapsedTime > CameraStore.getCameraTimeout()) {
                // Repaints only on the change into timed-out, not on every update after it.
                if (!timedOut) {
                    game.requestRepaint();
                }
                timedOut = true;
            } else {
                // Counts only while no frame has been drawn; a drawn frame resets the clock, so
                // the timeout covers only the wait for the first frame.
                elapsedTime += frameTime;
            }
        } else {
            timedOut = false;
            elapsedTime = 0;
        }

        // The wait animation stops once a frame shows or the wait has timed out.
        if (!imageLoaded && !timedOut) {
            waitScreen.advanceFrame();
        }

        return super.onUpdate();
    }

    /**
     * Handle events.
     */
    final public boolean onEvent(int event, int x, Object y) {
        return true;
    }

    // ****************************************
    // Render screens
    // ****************************************

    /**
     * Draw the wait message.
     * 
     * @param surface
     *            The surface to draw on.
     */
    private void drawWaiting(Surface surface) {
        waitScreen.paint(surface);

    }

    /**
     * Clears the surface and draws the message word-wrapped and centered on it.
     * 
     * @param surface
     *            The render target surface.
     * @param message
     *            The text to draw.
     */
    private void drawText(final Surface surface, final String message) {

        int startLine, endLine;
        int start, end;

        // Clear the target surface
        surface.setColorRgb(0xFF, 0xFF, 0xFF);
        surface.fillRect(0, 0, game.getCanvasWidth(),
                game.getCanvasHeight());

        // Set the text color
        surface.setColor(0xFF);

        // Draw the text to the target surface
        final int yAdvance = BitmapFont.getCellHeight(fontId);
        final int x = 0;
        int y;

        // Word wrap the text
        final int[] wrap = BitmapFont.wrapText(message, fontId,
                game.getCanvasWidth() - 4, false);

        // Find the maximum number of lines that can be drawn
        startLine = 0;
        endLine = wrap.length + startLine;
        // Drops lines from the end until the block is shorter than the canvas, but always keeps at
        // least one line. Example: a 16-pixel line height on a 100-pixel canvas with 8 wrapped
        // lines keeps 6, since 6*16=96.
        while (((endLine) * yAdvance) >= game.getCanvasHeight()
                && endLine > 1 + startLine) {
            --endLine;
        }

        // Determine the offset position of the first line of text
        y =
                ((game.getCanvasHeight() / 2) - ((endLine - startLine) * yAdvance / 2));
        // When a single line is taller than the canvas, the top is clamped to 0 instead of going
        // above the screen.
        if (y < 0) {
            y = 0;
        }

        try {
            for (int i = 0; (i < wrap.length) && (i < endLine); ++i) {
                start = wrap[i];
                // wrap holds the start offset of each line, so the last line runs to the end of
                // the message.
                if ((i + 1) >= wrap.length) {
                    end = message.length();
                } else {
                    end = wrap[i + 1];
                }

                // Turns the end offset into a length, which is what drawStringAligned takes.
                end -= wrap[i];
                BitmapFont.drawStringAligned(surface, fontId, message, start, end, x
                        + (game.getCanvasWidth() >> 1), y, 3);
                y += yAdvance;
            }
        } catch (final Throwable e) {
        }

    }

    /**
     * Draw the error message.
     * 
     * @param surface
     *            The surface to draw on.
     */
    private void drawError(Surface surface) {
        String errorMessage;

        if (this.errorMessage != null) {
            errorMessage = this.errorMessage;
        } else {
            errorMessage = "Server is either busy or under maintenance: Please try after sometime";
        }
        drawText(surface, errorMessage);

    }

    /**
     * Draw the timed-out message.
     * 
     * @param surface
     *            The surface to draw on.
     */
    private void drawTimeout(Surface surface) {
        String errorMessage =
            "The requested camera view" + " timed-out. Please try again...";
        drawText(surface, errorMessage);

    }

    // ****************************************
    // Connect and load the stream
    // ****************************************

    /**
     * Starts the loader thread, which calls the run() method.
     */

    private void startLoader() {
        // running is set before the thread starts, so paint() never treats the gap before run()
        // begins as an error.
        try {
            // set the running flag
            running = true;

            // start the thread
            (loaderThread = new Thread(this)).start();
        } catch (final Exception e) {
        }
    }

    /**
     * Opens the camera stream.
     * 
     * @return 0 when the stream is open, 1 when the server flagged an error, 2
     *         on failure
     */
    private int loadCamera(CameraInfo camera, ResponseBuffer responseBuffer)
            throws IOException {
        int status;

        // image type
        int imageType = CameraStore.getImageType();
        String allName = "all";
        String token = CameraStore.getInstance().getToken();
        int width = CameraStore.getImageWidth(this.width);
        int height = CameraStore.getImageHeight(this.height);
        String url;
        // A selected camera is asked for by its description, or by its name when the description
        // is empty, with the fixed "all" in place of the user token.
        if (camera.selected) {
            String name = camera.description;
            if (name.compareTo("") == 0) {
                name = camera.name;
            }
            url =
                CameraUrlBuilder.getInstance().viewCameraUrl(name, imageType,
                    width, height, allName);
        } else {
            url =
                CameraUrlBuilder.getInstance().viewCameraUrl(camera.name,
                    imageType, width, height, token);
        }
        InfoScreen.log("Connect: " + url);

        // open the connection
        connection = HttpHelper.openWithMode(url, Connector.READ);
        // getResponseCode() sends the request and blocks until the status line arrives, so this
        // call runs on the loader thread and not the UI thread.
        status = connection.getResponseCode();

        boolean error = false;
        // Always null here, so error stays false and loadCamera never returns 1.
        String transferEncoding = null;
        if (transferEncoding != null
            && transferEncoding.trim().toLowerCase().compareTo("error") == 0) {
            error = true;
        }

        switch (status) {
        case HttpConnection.HTTP_NOT_FOUND:
            this.setError("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
            return 2;

        case HttpConnection.HTTP_OK:
            responseStream = connection.openInputStream();
            multipartReader =
                new MultipartReader(responseStream, "myboundary".getBytes());

            if (!multipartReader.isValid()) {
                return 2;
            }
            if (error) {
                return 1;
            }
            return 0;
        default:
            this.setError("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
            return 2;
        }
    }

    /**
     * Loads the stream from the connection
     */
    final public void run() {
        int status;
        int retry = 0;
        ResponseBuffer response = new ResponseBuffer();

        try {

            // connect to the camera
            status =
                loadCamera(CameraStore.getInstance().getCurrentCamera(),
                    response);

            InfoScreen.log("Connection Status: " + status);
            switch (status) {
            // could not connect to the camera
            case 2:
                // Status 2 paths have often called setError already, and that earlier message
                // wins.
                this.setError("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
                imageLoaded = false;
                running = false;
                return;

            default:
                // Reading begins only once the stream is open. For status 1 the loop still runs,
                // but the first typed part ends it in readFrame.
                ready = true;
            }
            // loop
            while (running && loaderThread == Thread.currentThread()) {
                int rval = readFrame(response, status);

                switch (rval) {
                case 0:
                    retry = 0;
                    break;

                case 1:
                    // Counts empty or undecodable frames in a row; any good frame resets the
                    // count, so only more than maxRetries failures in a row end the stream.
                    if (++retry > maxRetries) {
                        this.setError("Image stream error, please check the camera");
                        running = false;
                        imageLoaded = false;
                        ready = false;
                        return;
                    }
                    break;

                // The stream ended or the server sent an error. The loop exits and the finally
                // block closes the stream.
                case 2:
                case 3:
                    running = false;
                    break;
                default:
                }

                // repaint on main thread
                game.requestRepaint();
            }
        } catch (final Exception e) {
            e.printStackTrace();
            if (loaderThread != Thread.currentThread()) {
                return;
            }

            running = false;
            imageLoaded = false;
            ready = false;
            reportFailure(e.getMessage());
        } finally {
            // Runs on every exit, including the early returns, so the connection is always handed
            // to the closer; a thread from an earlier session leaves the current one alone.
            if (loaderThread != Thread.currentThread()) {
                return;
            }
            closeStream();
            running = false;
            ready = false;
            imageLoaded = false;
        }
    }

    /**
     * Free the connection.
     */
    private void closeStream() {
        // reset variables
        running = false;
        // Clearing running makes the loader loop stop at its next check; the actual close happens
        // on another thread so the caller does not block on network I/O.
        ready = false;
        imageLoaded = false;

        // free connection
        (new StreamCloser(this)).start();
    }

    /**
     * Cancel the connection.
     */
    final public void cancel() {
        // Marks that the user stopped the stream, so paint() does not show the error message after
        // the cancel.
        stopped = true;
        closeStream();
    }

    /**
     * Reads the next part of the stream and draws it when it is an image.
     * 
     * @return 0 when a frame was read, 1 on an empty or unreadable frame, 2 on
     *         a server error, 3 when stopped or the stream has ended
     */
    private int readFrame(ResponseBuffer responseBuffer, int status)
            throws IOException {
        // check running
        if (!running) {
            return 3;
        }

        // ready?
        if (ready) {
            // clear buffer
            responseBuffer.reset();
            headers.clear();

            // parse the part headers
            multipartReader.readHeaders(responseBuffer, headers);

            // get the content type
            String contentType = (String) headers.get("Content-type");

            if (contentType != null) {
                // A text part carries the server's error text instead of an image; that text
                // becomes the error, and the stream stops.
                if (contentType.compareTo("text/ascii") == 0) {
                    running = false;
                    responseBuffer.reset();
                    multipartReader.readBody(responseBuffer);
                    byte[] data = responseBuffer.toByteArray();
                    String errorMessage = new String(data);
                    this.setError(errorMessage);
                    return 2;
                } else {
                    // A typed part on a connection whose status was not 0 is treated as a failure.
                    if (status != 0) {
                        this.setError("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
                        return 2;
                    }
                }
            }

            // body
            responseBuffer.reset();
            multipartReader.readBody(responseBuffer);
            byte[] data = responseBuffer.toByteArray();

            // check data length
            if (data.length == 0) {
                // An empty body counts as a retry, not as the end of the stream.
                return 1;
            }

            // check if stopped
            if (!running) {
                // Checked again because cancel() may clear running while the body is being read.
                return 3;
            }

            // create image from byte array
            if (contentType == null) {
                // Parts without a type are decoded as the configured image type: 0 means JPEG, any
                // other value means PNG.
                if (CameraStore.getImageType() == 0) {
                    contentType = "image/jpeg";
                } else {
                    contentType = "image/png";
                }
            }

            InfoScreen.log("Loading image: " + data.length + " "
                + contentType);
            final BitmapImage frame =
                BitmapImage.fromBytes(data, 0, data.length, contentType);

            // check frame
            if (frame == null) {
                InfoScreen.log("Loading image: failed");
                return 1;
            }

            int x = 0;
            int y = 0;

            // draw frame to surface
            if (0 != frame.getWidth()) {
                x = width / 2 - frame.getWidth() / 2;
                y = height / 2 - frame.getHeight() / 2;

                surface.setColorRgb(0xFF, 0xFF, 0xFF);
                surface.fillRect(0, 0, game.getCanvasWidth(),
                    game.getCanvasHeight());
            }

            frame.draw(surface, x, y);

            // Drawing goes into the off-screen image; paint() copies it to the screen on the UI
            // thread.
            imageLoaded = true;

            // check if more
            if (!multipartReader.hasMore()) {
                running = false;
                return 3;
            }
        }

        return 0;
    }

    // ****************************************
    // Accessors
    // ****************************************

    final static InputStream getResponseStream(final CameraStreamLoader obj) {
        // Static accessors used by StreamCloser to reach and clear the stream and connection.
        return obj.responseStream;
    }

    final static HttpConnection getConnection(final CameraStreamLoader obj) {
        return obj.connection;
    }

    final static InputStream setResponseStream(final CameraStreamLoader obj,
            final InputStream responseStream) {
        obj.responseStream = responseStream;
        return responseStream;
    }

    final static HttpConnection setConnection(final CameraStreamLoader obj,
            final HttpConnection connection) {
        obj.connection = connection;
        return connection;
    }
}
