package com.alberia.webcamviewer;

import app.camera.BaseScreen;

import app.ui.BitmapFont;
import app.ui.BitmapImage;
import app.ui.Surface;

import app.ui2.Screen;
import app.ui2.Widget;

/**
 * Scrolling item that paints itself through the Painter calls, using slices of one dialog image.
 */
public class Dialog extends ScrollingTextItem implements Painter {
   static BitmapImage dialogImage;
   Screen container;

   public Dialog(String title, int width, int height) {
      super(null, width, height, "WebCamViewer", 9, BaseScreen.defaultFont, title, 7, BaseScreen.defaultFont, -1, BaseScreen.lineHeight + 4, BaseScreen.defaultFont);
      this.setPainter(this);
      this.container = new Screen();
      this.pushScreen(this.container);
   }

   public static final void loadImages() {
      dialogImage = BitmapImage.load("/dialog.png");
   }

   public final void setMessage(String message) {
      this.container.addItem(new Widget(message));
   }

   /**
    * Tiles 9-pixel strips between the fixed left and 37-pixel right caps, then draws the caps over
    * them.
    */
   public final void paintTopBorder(Surface c, int x, int y, int width, int height, String title, int titleHeight) {
      int dialogWidth = dialogImage.getWidth();
      int cornerSize = 9;
      int titleWidth = 37;
      int x2 = x + width - titleWidth;

      for(int i = x + cornerSize; i < x2; i += cornerSize) {
         dialogImage.drawRegion2(c, i, y, cornerSize, cornerSize, dialogWidth - cornerSize - titleWidth, 0);
      }

      dialogImage.drawRegion2(c, x, y, 53, cornerSize, 15, 0);
      dialogImage.drawRegion2(c, x2, y, titleWidth, cornerSize, dialogWidth - titleWidth, 0);
   }

   /**
    * Draws a 5-pixel frame from a 3x3 grid of 5-pixel tiles: edges tiled, corners drawn last on
    * top.
    */
   public final void paintBorder(Surface c, int x, int y, int width, int height, String title, int topHeight, int textHeight) {
      int corner = 5;
      // Offset of the third tile column and row, e.g. 10 for 5-pixel tiles.
      int cornerDiv2 = corner << 1;
      int x2 = x + width - corner;
      int y2 = y + height - corner;

      int i;
      for(i = x; i < x2; i += corner) {
         dialogImage.drawRegion2(c, i, y, corner, corner, corner, 0);
         dialogImage.drawRegion2(c, i, y2, corner, corner, corner, cornerDiv2);
      }

      for(i = y; i < y2; i += corner) {
         dialogImage.drawRegion2(c, x, i, corner, corner, 0, corner);
         dialogImage.drawRegion2(c, x2, i, corner, corner, cornerDiv2, corner);
      }

      dialogImage.drawRegion2(c, x, y, corner, corner, 0, 0);
      dialogImage.drawRegion2(c, x2, y, corner, corner, cornerDiv2, 0);
      dialogImage.drawRegion2(c, x, y2, corner, corner, 0, cornerDiv2);
      dialogImage.drawRegion2(c, x2, y2, corner, corner, cornerDiv2, cornerDiv2);
   }

   /**
    * Draws a button filled orange when focused, grey otherwise, with its label centred.
    */
   public final void paintItem(Surface c, int x, int y, int width, int height, Widget item, int textHeight, boolean focused, int font) {
      String labelText = item.getText();
      c.setColor(focused ? Colors.ORANGE : Colors.GREY);
      c.fillRect(x, y, width, height);
      c.setColor(0);
      c.drawRect(x, y, width, height);
      BitmapFont.drawString(c, font, labelText, x + (width >> 1), y + (height >> 1), 3);
   }

   public final void paintOverlay(Surface c, boolean focused) {
   }

   public final void paintForeground(Surface s, boolean focused) {
   }

   public final void paintExtras(Surface s) {
   }
}
