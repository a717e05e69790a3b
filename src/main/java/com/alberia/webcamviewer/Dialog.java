/*
 * Builds a scrolling text dialog that paints its own frame and entries. The constructor passes the
 * title and fonts to the superclass, registers the dialog as its own Painter, and pushes a fresh
 * Screen; setMessage appends one Widget per message to that screen. The two border painters tile
 * fixed-size regions of a shared static image along the edges, then draw the corner pieces last so
 * they cover any tile overlap. paintItem fills each entry in a colour that depends on focus and
 * centres its text. The border painters read the static image, so loadImages must have run before
 * the first border is drawn.
 */
package com.alberia.webcamviewer;

import app.camera.BaseScreen;

import app.ui.BitmapFont;
import app.ui.BitmapImage;
import app.ui.Surface;

import app.ui2.Screen;
import app.ui2.Widget;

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
    * Tiles 9-pixel squares taken from just left of the 37-pixel right cap across the top edge,
    * then draws a 53-pixel left piece from source x 15 and the cap at x2. Example: x 0 and width
    * 200 give x2 163, so tiles are drawn at 9, 18, … up to 162; the last tile runs past 163 and is
    * covered by the cap, which is drawn after the loop.
    */
   public final void paintTopBorder(Surface c, int x, int y, int width, int height, String title, int titleFont) {
      int dialogWidth = dialogImage.getWidth();
      int cornerSize = 9;
      int capWidth = 37;
      int x2 = x + width - capWidth;

      for(int i = x + cornerSize; i < x2; i += cornerSize) {
         dialogImage.drawRegion(c, i, y, cornerSize, cornerSize, dialogWidth - cornerSize - capWidth, 0);
      }

      dialogImage.drawRegion(c, x, y, 53, cornerSize, 15, 0);
      dialogImage.drawRegion(c, x2, y, capWidth, cornerSize, dialogWidth - capWidth, 0);
   }

   public final void paintBorder(Surface c, int x, int y, int width, int height, String text, int font, int padding) {
      int corner = 5;
      // corner << 1 is 10, the source offset of the third 5-pixel tile in a row or column: edge
      // tiles come from offset 5, and the left/top or right/bottom pieces come from offsets 0 and
      // 10.
      int thirdTile = corner << 1;
      int x2 = x + width - corner;
      int y2 = y + height - corner;

      int i;
      for(i = x; i < x2; i += corner) {
         dialogImage.drawRegion(c, i, y, corner, corner, corner, 0);
         dialogImage.drawRegion(c, i, y2, corner, corner, corner, thirdTile);
      }

      for(i = y; i < y2; i += corner) {
         dialogImage.drawRegion(c, x, i, corner, corner, 0, corner);
         dialogImage.drawRegion(c, x2, i, corner, corner, thirdTile, corner);
      }

      // The corners are drawn after both edge loops so they overwrite edge tiles that were laid on
      // the corner cells at x, x2, y and y2.
      dialogImage.drawRegion(c, x, y, corner, corner, 0, 0);
      dialogImage.drawRegion(c, x2, y, corner, corner, thirdTile, 0);
      dialogImage.drawRegion(c, x, y2, corner, corner, 0, thirdTile);
      dialogImage.drawRegion(c, x2, y2, corner, corner, thirdTile, thirdTile);
   }

   public final void paintItem(Surface c, int x, int y, int width, int height, Widget item, int index, boolean focused, int font) {
      String labelText = item.getText();
      c.setColor(focused ? Colors.ORANGE : Colors.GREY);
      c.fillRect(x, y, width, height);
      c.setColor(0);
      c.drawRect(x, y, width, height);
      // The text is anchored at the centre point of the cell, which is half the width and half the
      // height in from x and y.
      BitmapFont.drawString(c, font, labelText, x + (width >> 1), y + (height >> 1), 3);
   }

   public final void paintOverlay(Surface c, boolean up) {
   }

   public final void paintForeground(Surface s, boolean down) {
   }

   public final void paintExtras(Surface s) {
   }
}
