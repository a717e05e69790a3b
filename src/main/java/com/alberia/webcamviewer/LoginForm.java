/*
 * Builds a login form: a heading, a spacer, a label, one username field of up to 256 characters, a
 * spacer, then OK and Cancel, and finally lays the form out. getUsername reads item 3, which is
 * the field's position in that add order. It returns null unless OK was confirmed.
 */
package com.alberia.webcamviewer;

public class LoginForm {
      private ItemForm form = new ItemForm();

   public final void show(int alignment, int percentage) {
      this.form.addHeading("Login");
      this.form.addText("");
      this.form.addText("Username:");
      this.form.addTextField("", 256, 1);
      this.form.addText("");
      this.form.addOkButton();
      this.form.addCancelButton();
      this.form.layout(alignment, percentage);
   }

   public final String getUsername() {
      return this.form.isFinished() ? this.form.getFieldText(3) : null;
   }
}
