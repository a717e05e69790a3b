package com.alberia.webcamviewer;

import app.ui.Surface;
import app.ui2.Widget;

/**
 * Callbacks a scrolling item uses to draw its frame, items and layers.
 */
public interface Painter {
   void paintTopBorder(Surface surface, int x, int y, int width, int height, String title, int titleHeight);

   void paintBorder(Surface surface, int x, int y, int width, int height, String title, int topHeight, int textHeight);

   void paintItem(Surface surface, int x, int y, int width, int height, Widget item, int textHeight, boolean focused, int font);

   void paintOverlay(Surface surface, boolean focused);

   void paintForeground(Surface surface, boolean focused);

   void paintExtras(Surface surface);
}
