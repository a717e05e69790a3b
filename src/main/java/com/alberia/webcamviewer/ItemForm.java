/*
 * Runs a simple scrolling form on the game loop. The add methods append FormItems top to bottom,
 * each one growing contentHeight; layout then sizes the visible window, places it on screen and
 * enters the event loop. handleEvent sends paint, tick and key events onward, and handleKey moves
 * the selection among buttons and text fields in steps of up to 40 pixels. It also confirms on OK
 * or Cancel and feeds other keys to the focused field. paint draws only the items that lie wholly
 * inside the scrollY..scrollBottom window. Closing the form posts event 15; afterwards callers
 * read isFinished, which is true only after OK is confirmed, and getFieldText.
 */
package com.alberia.webcamviewer;

import app.camera.InfoScreen;

import app.ui.BitmapFont;
import app.ui.BitmapImage;
import app.ui.Surface;

import game.loop.GameScreen;

import java.util.Vector;

public class ItemForm extends GameScreen {
   WebCamViewer app;
   private int font;
   private BitmapImage buttonImage;
   private BitmapImage buttonOnImage;
   /**
    * The index in items of the focused entry; it stays -1 until the first button or field is
    * added. The OK, Cancel and heading indexes below also stay -1 until such an item exists.
    */
   private int selectedIndex;
   private int okIndex;
   private int cancelIndex;
   private int headingIndex;
   private boolean finished;
   private boolean laidOut;
   /**
    * The total height of all items added so far. It is each new item's top, and layout copies it
    * into viewHeight.
    */
   private int contentHeight;
   private Vector items;
   private int fontHeight;
   private int headingHeight;
   private int fieldHeight;
   private int buttonItemHeight;
   private int textHeight;
   private int screenWidth;
   private int screenHeight;
   private int buttonWidth;
   private int buttonHeight;
   /**
    * The visible slice of content runs from scrollY to scrollBottom. Every scroll step in
    * handleKey and layout keeps the two exactly screenHeight apart.
    */
   private int scrollY;
   private int scrollBottom;
   private int viewWidth;
   private int viewHeight;
   /**
    * The screen y at which content row scrollY is drawn, chosen by layout from the alignment bits.
    */
   private int viewOffsetY;
   private BitmapImage arrowUpImage;
   private BitmapImage arrowDownImage;
   private int arrowWidth;
   private int arrowHeight;
   private int arrowUpY;
   private int arrowDownY;
   private int arrowX;

   public ItemForm() {
      this.selectedIndex = -1;
      this.okIndex = -1;
      this.cancelIndex = -1;
      this.headingIndex = -1;
      // fontHeight must be set before the row heights below, because they are all derived from it.
      if (this.font != -1) {
         this.fontHeight = BitmapFont.getCellHeight(this.font);
      } else {
         this.fontHeight = 0;
      }

      this.app = WebCamViewer.getApp();
      this.buttonImage = BitmapImage.load("/button.png");
      this.buttonOnImage = BitmapImage.load("/buttonOn.png");
      this.screenWidth = this.app.getCanvasWidth();
      this.screenHeight = this.app.getCanvasHeight();
      this.buttonWidth = this.buttonImage.getWidth();
      this.buttonHeight = this.buttonImage.getHeight();
      // Example: a font cell height of 12 gives heading and text rows of 16 and field rows of 18;
      // a button row is the button image height plus 4.
      this.headingHeight = this.fontHeight + 4;
      this.fieldHeight = this.fontHeight + 6;
      this.buttonItemHeight = this.buttonHeight + 4;
      this.textHeight = this.fontHeight + 4;
      this.items = new Vector();
   }

   public final void addOkButton() {
      this.items.addElement(new FormItem(this, 1));
   }

   public final void addCancelButton() {
      this.items.addElement(new FormItem(this, 2));
   }

   public final void addText(String text) {
      if (text == null) {
         text = "";
      }

      this.items.addElement(new FormItem(this, 3, text));
   }

   public final void addTextField(String text, int maxSize, int constraints) {
      this.items.addElement(new FormItem(this, 4, text, maxSize, constraints));
   }

   public final void addHeading(String text) {
      this.items.addElement(new FormItem(this, 5, text));
   }

   /**
    * All items must be added before this call, because viewHeight is fixed here from
    * contentHeight. Example: a canvas of 320 at 50 percent gives a screenHeight of 160. With 300
    * pixels of content, the down arrow sits at 160 - arrowHeight - 2, and centring gives an offset
    * of (320 - 160) / 2 = 80. With 100 pixels of content, centring gives (160 - 100) / 2 = 30.
    */
   public final void layout(int alignment, int percentage) {
      this.arrowUpImage = BitmapImage.load("/smallArrowUp.png");
      this.arrowDownImage = BitmapImage.load("/smallArrowDown.png");
      this.arrowWidth = this.arrowUpImage.getWidth();
      this.arrowHeight = this.arrowUpImage.getHeight();
      this.arrowUpY = 2;
      this.viewWidth = this.screenWidth;
      this.viewHeight = this.contentHeight;
      // From the canvas height, not an earlier layout's area, so a second layout does not shrink it
      // again.
      int fullHeight = this.app.getCanvasHeight();
      this.screenHeight = fullHeight * percentage / 100;
      if (this.screenHeight <= this.viewHeight) {
         this.arrowDownY = this.screenHeight - this.arrowHeight - 2;
      } else {
         this.arrowDownY = this.viewHeight - this.arrowHeight - 2;
      }

      this.arrowX = 0;
      // The alignment bits are tested in the order 16, 2, 32, and the first match wins. If none of
      // them is set, viewOffsetY keeps its earlier value, which starts at 0.
      if ((alignment & 16) == 16) {
         this.viewOffsetY = 0;
      } else if ((alignment & 2) == 2) {
         if (this.screenHeight <= this.viewHeight) {
            this.viewOffsetY = (fullHeight - this.screenHeight) / 2;
         } else {
            this.viewOffsetY = (this.screenHeight - this.viewHeight) / 2;
         }
      } else if ((alignment & 32) == 32) {
         if (this.screenHeight <= this.viewHeight) {
            this.viewOffsetY = fullHeight - this.screenHeight;
         } else {
            this.viewOffsetY = this.screenHeight - this.viewHeight;
         }
      }

      this.scrollY = 0;
      this.scrollBottom = this.screenHeight;
      // laidOut keeps a repeated layout from entering the loop a second time, so the repeat only
      // recomputes geometry.
      if (!this.laidOut) {
         this.laidOut = true;
         this.enterLoop();
      }

   }

   /**
    * Clears laidOut so that a later layout enters the loop again, then posts event 15 to the
    * application.
    */
   public final void postCloseEvent() {
      this.laidOut = false;
      this.app.postEvent(15, -1, -1, null, 15);
   }

   /**
    * Event 1 paints on the Surface passed as data, event 3 is a tick, and event 9 is a key press
    * mapped through app.mapKey. Every event is reported as handled.
    */
   public final boolean handleEvent(int event, int arg1, int arg2, Object data) {
      switch(event) {
         case 1:
            this.paint((Surface)data);
            break;
         case 3:
            this.checkTextTimeouts();
            break;
         case 9:
            this.handleKey(this.app.mapKey(arg1), arg1);
      }

      return true;
   }

   /**
    * Action -8 closes the form at once. Action 8 confirms only while OK or Cancel is selected. The
    * rest of the method needs selectedIndex to be a valid item, so the form must contain at least
    * one button or field.
    */
   public final void handleKey(int action, int keyCode) {
      // The number keys 2, 5 and 8 go to a text field instead of moving the focus
      boolean confirm = action == 8 && keyCode != 53;
      switch(action) {
         case -8:
            this.postCloseEvent();
            this.app.requestRepaint();
            return;
         case 8:
            // On a text field, action 8 is not treated as a confirm; it falls through to the later
            // branch, which passes it to the field.
            if (this.selectedIndex != this.okIndex && this.selectedIndex != this.cancelIndex && this.selectedIndex != -1) {
               confirm = false;
            }
            break;
         default:
            break;
      }

      int index;
      int found;
      // Confirming OK sets finished before closing. Cancel closes with finished still false, so
      // the form getters return null.
      if (((FormItem)this.items.elementAt(this.selectedIndex)).type == 1 && confirm) {
         this.finished = true;
         this.postCloseEvent();
      } else if (((FormItem)this.items.elementAt(this.selectedIndex)).type == 2 && confirm) {
         this.postCloseEvent();
      } else if (!confirm && (action != 6 || keyCode == 56)) {
         if (action == 1 && keyCode != 50) {
            found = 0;
            if (this.selectedIndex > 0) {
               // Walks back to the nearest button or field. If that item starts more than 40
               // pixels above scrollY, the form only scrolls up 40 and keeps the selection.
               // Otherwise it scrolls so the item is shown with one text row above it, then moves
               // the focus. Example with a text height of 16: scrollY 100 and top 50 scroll to 60,
               // then the next press sets scrollY to 34 and selects the item.
               for(index = this.selectedIndex - 1; index > -1; --index) {
                  if (((FormItem)this.items.elementAt(index)).type == 1 || ((FormItem)this.items.elementAt(index)).type == 2 || ((FormItem)this.items.elementAt(index)).type == 4) {
                     if (((FormItem)this.items.elementAt(index)).top < this.scrollY - 40) {
                        this.scrollY -= 40;
                        this.scrollBottom -= 40;
                     } else {
                        if (((FormItem)this.items.elementAt(index)).top < this.scrollY) {
                           this.scrollY = ((FormItem)this.items.elementAt(index)).top - this.textHeight;
                           this.scrollBottom = this.scrollY + this.screenHeight;
                        }

                        if (((FormItem)this.items.elementAt(this.selectedIndex)).type == 4) {
                           ((FormItem)this.items.elementAt(this.selectedIndex)).textField.setFocused(false);
                        }

                        if (((FormItem)this.items.elementAt(index)).type == 4) {
                           ((FormItem)this.items.elementAt(index)).textField.setFocused(true);
                        }

                        this.selectedIndex = index;
                     }

                     found = 1;
                     break;
                  }
               }
            }

            // With nothing focusable above, the form scrolls up 40, stopping at scrollY 0.
            if (found == 0) {
               if (this.scrollY - 40 > 0) {
                  this.scrollY -= 40;
                  this.scrollBottom -= 40;
               } else {
                  this.scrollY = 0;
                  this.scrollBottom = this.screenHeight;
               }
            }
         } else if (((FormItem)this.items.elementAt(this.selectedIndex)).type == 4) {
            ((FormItem)this.items.elementAt(this.selectedIndex)).textField.handleKey(action, keyCode);
         }
      } else {
         found = 1;
         // found starts at 1 and is cleared only when the loop reaches the last item without a
         // match. So when the last item is already selected, nothing moves.
         if (this.selectedIndex != -1 && this.selectedIndex < this.items.size() - 1) {
            for(index = this.selectedIndex + 1; index < this.items.size(); ++index) {
               if (((FormItem)this.items.elementAt(index)).type == 1 || ((FormItem)this.items.elementAt(index)).type == 2 || ((FormItem)this.items.elementAt(index)).type == 4) {
                  // An item ending more than 40 pixels below scrollBottom only scrolls the view by
                  // 40. Otherwise the view scrolls until the item's bottom is the window bottom,
                  // and the item is selected. Example: with scrollBottom 160 and an item bottom of
                  // 210, the first press gives a window of 40 to 200. The next press gives 50 to
                  // 210 and selects the item.
                  if (((FormItem)this.items.elementAt(index)).bottom > this.scrollBottom + 40) {
                     this.scrollY += 40;
                     this.scrollBottom += 40;
                     break;
                  }

                  if (((FormItem)this.items.elementAt(index)).bottom > this.scrollBottom) {
                     this.scrollBottom = ((FormItem)this.items.elementAt(index)).bottom;
                     this.scrollY = this.scrollBottom - this.screenHeight;
                  }

                  if (((FormItem)this.items.elementAt(this.selectedIndex)).type == 4) {
                     ((FormItem)this.items.elementAt(this.selectedIndex)).textField.setFocused(false);
                  }

                  if (((FormItem)this.items.elementAt(index)).type == 4) {
                     ((FormItem)this.items.elementAt(index)).textField.setFocused(true);
                  }

                  this.selectedIndex = index;
                  break;
               }

               if (index == this.items.size() - 1) {
                  found = 0;
               }
            }
         }

         // With nothing focusable below, the form scrolls down 40, or stops with scrollBottom at
         // the end of the content.
         if (found == 0) {
            if (this.scrollBottom + 40 < this.viewHeight) {
               this.scrollY += 40;
               this.scrollBottom += 40;
            } else {
               this.scrollBottom = this.viewHeight;
               this.scrollY = this.viewHeight - this.screenHeight;
            }
         }
      }

      this.app.requestRepaint();
   }

   /**
    * Runs on every tick so that each text field can act on its multi-tap timeout even when no key
    * is pressed.
    */
   public final void checkTextTimeouts() {
      for(int i = 0; i < this.items.size(); ++i) {
         if (((FormItem)this.items.elementAt(i)).type == 4) {
            ((FormItem)this.items.elementAt(i)).textField.checkMultiTapTimeout();
         }
      }

   }

   public final void paint(Surface surface) {
      // If the window cannot hold one field row plus one text row, for example 18 + 16 = 34 pixels
      // with a 12-pixel font, the form closes instead of painting.
      if (this.screenHeight < this.fieldHeight + this.textHeight) {
         this.postCloseEvent();
         InfoScreen.log("SCREEN TOO SMALL");
      } else {
         surface.setColor(Colors.GREY_DARK);
         // The background covers the window height or the content height, whichever is smaller.
         if (this.screenHeight <= this.viewHeight) {
            surface.fillRect(0, 0 + this.viewOffsetY, this.viewWidth, this.screenHeight);
         } else {
            surface.fillRect(0, 0 + this.viewOffsetY, this.viewWidth, this.viewHeight);
         }

         surface.setColor(Colors.ORANGE_DARK);
         // The 2-pixel top rule appears only at the very top of the content. The up arrow shows
         // while the view is scrolled down, and the down arrow shows while more content lies below
         // the window.
         if (this.scrollY == 0) {
            surface.fillRect(0, 0 + this.viewOffsetY, this.viewWidth, 2);
         }

         if (this.scrollY > 0) {
            this.arrowUpImage.draw(surface, this.arrowX, this.arrowUpY + this.viewOffsetY);
         }

         if (this.scrollBottom < this.viewHeight) {
            this.arrowDownImage.draw(surface, this.arrowX, this.arrowDownY + this.viewOffsetY);
         }

         for(int i = 0; i < this.items.size(); ++i) {
            // Only items lying wholly inside the window are drawn; an item that is partly visible
            // is skipped. Each item appears at screen y = top - scrollY + viewOffsetY, and text
            // fields are moved to that position just before they paint.
            if (((FormItem)this.items.elementAt(i)).top >= this.scrollY && ((FormItem)this.items.elementAt(i)).bottom <= this.scrollBottom) {
               if (((FormItem)this.items.elementAt(i)).type == 3) {
                  BitmapFont.drawString(surface, this.font, ((FormItem)this.items.elementAt(i)).text, 8, ((FormItem)this.items.elementAt(i)).top - this.scrollY + this.viewOffsetY, 20);
               } else if (((FormItem)this.items.elementAt(i)).type == 4) {
                  ((FormItem)this.items.elementAt(i)).textField.setPosition(8, ((FormItem)this.items.elementAt(i)).top - this.scrollY + this.viewOffsetY);
                  ((FormItem)this.items.elementAt(i)).textField.paint(surface);
                  ((FormItem)this.items.elementAt(i)).textField.setPosition(8, ((FormItem)this.items.elementAt(i)).top + this.scrollY - this.viewOffsetY);
               } else if (((FormItem)this.items.elementAt(i)).type == 5) {
                  // Headings are centred on half the screen width.
                  BitmapFont.drawString(surface, this.font, ((FormItem)this.items.elementAt(i)).text, this.screenWidth >> 1, ((FormItem)this.items.elementAt(i)).top - this.scrollY + this.viewOffsetY, 17);
               } else if (((FormItem)this.items.elementAt(i)).type == 1) {
                  (this.selectedIndex == i ? this.buttonOnImage : this.buttonImage).draw(surface, this.screenWidth - this.buttonWidth >> 1, ((FormItem)this.items.elementAt(i)).top - this.scrollY + this.viewOffsetY);
                  // The button image x is (screenWidth - buttonWidth) / 2, because subtraction
                  // binds tighter than the shift. Example: a width of 240 and a button 80 wide put
                  // the button at x 80. The label is centred on the middle of the image.
                  BitmapFont.drawString(surface, this.font, "OK", this.screenWidth >> 1, ((FormItem)this.items.elementAt(i)).top - this.scrollY + (this.buttonHeight >> 1) + this.viewOffsetY, 3);
               } else if (((FormItem)this.items.elementAt(i)).type == 2) {
                  (this.selectedIndex == i ? this.buttonOnImage : this.buttonImage).draw(surface, this.screenWidth - this.buttonWidth >> 1, ((FormItem)this.items.elementAt(i)).top - this.scrollY + this.viewOffsetY);
                  BitmapFont.drawString(surface, this.font, "Cancel", this.screenWidth >> 1, ((FormItem)this.items.elementAt(i)).top - this.scrollY + (this.buttonHeight >> 1) + this.viewOffsetY, 3);
               }
            }
         }

         // The bottom rule is drawn 2 pixels above the end of the content, in the dark orange
         // still set from the top rule, once that end lies inside the window.
         if (this.viewHeight - 2 >= this.scrollY && this.viewHeight <= this.scrollBottom) {
            surface.fillRect(0, this.viewHeight - 2 - this.scrollY + this.viewOffsetY, this.viewWidth, 2);
         }

      }
   }

   public final String toString() {
      String result = "";

      for(int i = 0; i < this.items.size(); ++i) {
         result = result + "\nItem #" + i;
         result = result + ((FormItem)this.items.elementAt(i)).toString();
      }

      return result;
   }

   public final boolean isFinished() {
      return this.finished;
   }

   /**
    * index is the item's position in items, and it must point to a text field; other item types
    * have no textField.
    */
   public final String getFieldText(int index) {
      return ((FormItem)this.items.elementAt(index)).textField.getText();
   }

      // Accessors used by FormItem while it lays itself out
      static final int getOkIndex(ItemForm form) {
         return form.okIndex;
      }

      static final int getCancelIndex(ItemForm form) {
         return form.cancelIndex;
      }

      static final int getContentHeight(ItemForm form) {
         return form.contentHeight;
      }

      static final int getSelectedIndex(ItemForm form) {
         return form.selectedIndex;
      }

      static final int setSelectedIndex(ItemForm form, int index) {
         form.selectedIndex = index;
         return index;
      }

      static final Vector getItems(ItemForm form) {
         return form.items;
      }

      static final int setOkIndex(ItemForm form, int index) {
         form.okIndex = index;
         return index;
      }

      static final int addContentHeight(ItemForm form, int delta) {
         form.contentHeight += delta;
         return form.contentHeight;
      }

      static final int getButtonItemHeight(ItemForm form) {
         return form.buttonItemHeight;
      }

      static final int setCancelIndex(ItemForm form, int index) {
         form.cancelIndex = index;
         return index;
      }

      static final int getHeadingIndex(ItemForm form) {
         return form.headingIndex;
      }

      static final int getTextHeight(ItemForm form) {
         return form.textHeight;
      }

      static final int getScreenWidth(ItemForm form) {
         return form.screenWidth;
      }

      static final int getFontHeight(ItemForm form) {
         return form.fontHeight;
      }

      static final int getFont(ItemForm form) {
         return form.font;
      }

      static final int getFieldHeight(ItemForm form) {
         return form.fieldHeight;
      }

      static final int setHeadingIndex(ItemForm form, int index) {
         form.headingIndex = index;
         return index;
      }

      static final int getHeadingHeight(ItemForm form) {
         return form.headingHeight;
      }
}
