/*
 * Shows a form with a spacer, a prompt, one 12-character field with constraints 1026, a spacer,
 * then OK and Cancel. getUnlockCode reads item 2, which is the field's add position. It returns
 * null unless OK was confirmed.
 */
package com.alberia.webcamviewer;

public class UnlockScreen {
      private ItemForm form = new ItemForm();

   public final void show(int alignment, int percentage) {
      this.form.addText("");
      this.form.addText("Please enter your 10 digit unlock code:");
      this.form.addTextField("", 12, 1026);
      this.form.addText("");
      this.form.addOkButton();
      this.form.addCancelButton();
      this.form.layout(alignment, percentage);
   }

   public final String getUnlockCode() {
      return this.form.isFinished() ? this.form.getFieldText(2) : null;
   }
}
