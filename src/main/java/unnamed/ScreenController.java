/*
 * Ties a page screen to the request that fills it. startLoader runs a RequestTask on a new thread
 * with this controller's url, params, canvas and display. showNetError swaps in a NetErrorScreen
 * when loading fails. The static loadImage fetches image bytes with a binary POST and decodes
 * them, returning null on any failure.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class ScreenController {
    private String url;
    public String title;

    public RequestTask loader;
    public Screen screen;
    public GameCanvas canvas;
    public Display display;
    public boolean passesResponse;
    private int flag;
    private RequestParams params;

    public final void showNetError() {
        // When the canvas is not yet shown, it is made current and full-screen first, and the flag
        // is cleared so a later error skips this step.
        if (canvas.fullScreenPending) {
            display.setCurrent(canvas);
            canvas.setFullScreenMode(true);
            canvas.fullScreenPending = false;
        }
        canvas.setScreen(new NetErrorScreen(canvas, display));
        canvas.repaint();
    }

    public ScreenController(GameCanvas canvas, Screen screen, Display display, int xPos, String url, boolean passesResponse, RequestParams params, String title) {
        this.canvas = canvas;
        this.screen = screen;
        this.display = display;
        this.flag = 1;
        this.url = url;
        this.params = params;
        this.passesResponse = passesResponse;
        this.title = title;
    }

    /**
     * Uses passesResponse true and an empty title.
     */
    public ScreenController(GameCanvas canvas, Screen screen, Display display, String url, RequestParams params) {
        this(canvas, screen, display, 1, url, true, params, "");
    }

    public final void startLoader() {
        loader = new RequestTask(url, display, canvas, this, params);
        new Thread(loader).start();
    }

	public ScreenController() {
	}

	public static Image loadImage(String url, RequestParams params) {
        NetworkConnection conn = null;
        ByteArrayOutputStream output = null;
        Image image = null;
        try {
            conn = new NetworkConnection();
            if (params == null) {
                params = new RequestParams();
            }
            // uid is added to the caller's own params object when one is given.
            params.add("uid", GameConfigLoader.userId);
            conn.postBody = params.toBytes();
            // connectionMode picks the route: 0 connects directly, any other value goes through
            // the gateway.
            int responseCode = conn.sendBinary(url, GameConfigLoader.connectionMode);
            // A non-200 reply or a missing stream returns null before any reading.
            if (responseCode != HttpConnection.HTTP_OK || conn.inputStream == null) {
                conn.close();
                return null;
            }
            byte[] buffer = new byte[128];
            output = new ByteArrayOutputStream();
            int bytesRead;
            // Copies the reply in 128-byte chunks until read returns 0 or -1.
            while ((bytesRead = conn.inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, bytesRead);
            }
            byte[] data = output.toByteArray();
            // If reading or decoding throws, image stays null. The finally block still closes the
            // buffer and the connection.
            image = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
            conn.close();
        }
        return image;
    }
}
