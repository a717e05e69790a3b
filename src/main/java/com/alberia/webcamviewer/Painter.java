/*
 * Declares the drawing callbacks a painter supplies for a framed widget list: the title strip, the
 * border, each item together with its focus state, and the overlay, foreground and extra passes.
 * Dialog implements these callbacks for itself.
 */
package com.alberia.webcamviewer;

import app.ui.Surface;
import app.ui2.Widget;

public interface Painter {
   void paintTopBorder(Surface surface, int x, int y, int width, int height, String title, int titleFont);

   void paintBorder(Surface surface, int x, int y, int width, int height, String text, int font, int padding);

   void paintItem(Surface surface, int x, int y, int width, int height, Widget item, int index, boolean focused, int font);

   void paintOverlay(Surface surface, boolean up);

   void paintForeground(Surface surface, boolean down);

   void paintExtras(Surface surface);
}
