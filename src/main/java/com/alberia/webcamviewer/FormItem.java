/*
 * Records one entry of an ItemForm: its type, its text, an optional text field, and the vertical
 * span from top to bottom that it takes in the form's content. Each constructor uses the form's
 * running content height as its top and adds its own type-specific height to that total. It may
 * also record itself as the form's selected, OK, Cancel or heading item. The recorded index is the
 * current size of the items vector. That index is correct only because each ItemForm add method
 * appends the item straight after building it. Items therefore have to be built and appended one
 * at a time, in display order.
 */
package com.alberia.webcamviewer;

   // Item types: 1 OK button, 2 Cancel button, 3 text, 4 text field, 5 heading.
   class FormItem {
          private final ItemForm form;
          int type;
          int top;
          int bottom;
          String text;
          InputTextField textField;

      public FormItem(ItemForm owner, int itemType) {
         this.form = owner;
         this.text = null;
         this.textField = null;
         // A second OK or Cancel button returns here with type 0 and a top and bottom of 0. It is
         // still appended, but it adds no height, and no paint or navigation branch handles type
         // 0.
         if (itemType == 1 && ItemForm.getOkIndex(owner) != -1 || itemType == 2 && ItemForm.getCancelIndex(owner) != -1) {
            return;
         }

         this.top = ItemForm.getContentHeight(owner);
         this.type = itemType;
         if (itemType == 1) {
            // Only the first button or field added becomes the selection; later items leave
            // selectedIndex as it is.
            if (ItemForm.getSelectedIndex(owner) == -1) {
               ItemForm.setSelectedIndex(owner, ItemForm.getItems(owner).size());
            }

            ItemForm.setOkIndex(owner, ItemForm.getItems(owner).size());
            ItemForm.addContentHeight(owner, ItemForm.getButtonItemHeight(owner));
            this.bottom = this.top + ItemForm.getButtonItemHeight(owner);
         } else if (itemType == 2) {
            if (ItemForm.getSelectedIndex(owner) == -1) {
               ItemForm.setSelectedIndex(owner, ItemForm.getItems(owner).size());
            }

            ItemForm.setCancelIndex(owner, ItemForm.getItems(owner).size());
            ItemForm.addContentHeight(owner, ItemForm.getButtonItemHeight(owner));
            this.bottom = this.top + ItemForm.getButtonItemHeight(owner);
         }

      }

      /**
       * Defaults to a maximum size of 128 and constraints of 1; the size and constraints matter
       * only for text fields.
       */
      public FormItem(ItemForm owner, int itemType, String label) {
         this(owner, itemType, label, 128, 1);
      }

      public FormItem(ItemForm owner, int itemType, String label, int maxSize, int constraints) {
         this.form = owner;
         this.text = null;
         this.textField = null;
         // Only one heading is recorded; a second heading returns here as a type-0 entry that
         // takes no height.
         if (itemType == 5 && ItemForm.getHeadingIndex(owner) != -1) {
            return;
         }

         this.top = ItemForm.getContentHeight(owner);
         this.type = itemType;
         // A null label becomes "" for painting. The text field's constructor still receives the
         // raw label, and setText then gives the field this.text.
         if (label == null) {
            this.text = "";
         } else {
            this.text = label;
         }

         if (this.type == 3) {
            ItemForm.addContentHeight(owner, ItemForm.getTextHeight(owner));
            this.bottom = this.top + ItemForm.getTextHeight(owner);
         } else if (itemType == 4) {
            // The field sits 8 pixels in from the left, matching the x of 8 used by paint. It is
            // the screen width minus 16 wide and one font height plus 2 tall, with its y set to
            // this item's content top.
            this.textField = new InputTextField(null, label, maxSize, 8, this.top, ItemForm.getScreenWidth(owner) - 16, ItemForm.getFontHeight(owner) + 2, ItemForm.getFont(owner), constraints);
            this.textField.setText(this.text);
            this.textField.setFocusColor(Colors.GREY_LIGHT);
            this.textField.setBackgroundColor(Colors.ORANGE_LIGHT);
            // A field that is the first focusable item takes both the selection and the focus. Any
            // later field starts unfocused, so only the selected field shows focus.
            if (ItemForm.getSelectedIndex(owner) == -1) {
               ItemForm.setSelectedIndex(owner, ItemForm.getItems(owner).size());
               this.textField.setFocused(true);
            } else {
               this.textField.setFocused(false);
            }

            ItemForm.addContentHeight(owner, ItemForm.getFieldHeight(owner));
            this.bottom = this.top + ItemForm.getFieldHeight(owner);
         } else {
            // Types 1 and 2 also reach this branch and throw, so buttons must use the two-argument
            // constructor.
            if (itemType != 5) {
               throw new IllegalArgumentException("Unknown field type");
            }

            ItemForm.setHeadingIndex(owner, ItemForm.getItems(owner).size());
            ItemForm.addContentHeight(owner, ItemForm.getHeadingHeight(owner));
            this.bottom = this.top + ItemForm.getHeadingHeight(owner);
         }

      }

      public final String toString() {
         return " key: " + this.type + " yPos1: " + this.top + " yPos2: " + this.bottom + "text: " + this.text + " textField: " + this.textField;
      }
   }
