package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Thin wrapper over a Graphics; the last two arguments of the rect and clip calls are width and
 * height.
 */
public class Surface {

    public Surface(Graphics g) {
        this.g = g;
    }

    public Graphics g;

    public final Graphics getGraphics() {
        return g;
    }

    public final void reset(int id) {
    }

    public final void setColorRgb(int r, int green, int b) {
        g.setColor(r, green, b);
    }

    public final void setColor(int i) {
        g.setColor(i);
    }

    public final void drawRect(int x0, int y0, int x1, int y1) {
        g.drawRect(x0, y0, x1, y1);
    }

    public final void fillRect(int x0, int y0, int x1, int y1) {
        g.fillRect(x0, y0, x1, y1);
    }

    public final void setClip(int x0, int y0, int x1, int y1) {
        g.setClip(x0, y0, x1, y1);
    }
}
