/*
 * Forwards colour, rectangle and clip calls to a Graphics held in a public field. BitmapFont draws
 * through it.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Thin wrapper over a Graphics.
 */
public class Surface {

    public Surface(Graphics g) {
        this.g = g;
    }

    /**
     * Public and reassignable. getGraphics and every forwarding method use whatever it holds when
     * called.
     */
    public Graphics g;

    public final Graphics getGraphics() {
        return g;
    }

    // MIDP drawing has no alpha, so this does nothing.
    public final void setAlpha(int alpha) {
    }

    public final void setColorRgb(int red, int green, int blue) {
        g.setColor(red, green, blue);
    }

    public final void setColor(int rgb) {
        g.setColor(rgb);
    }

    public final void drawRect(int x, int y, int width, int height) {
        g.drawRect(x, y, width, height);
    }

    public final void fillRect(int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    public final void setClip(int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }
}
