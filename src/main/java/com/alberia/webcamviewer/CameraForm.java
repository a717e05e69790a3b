/*
 * Shows a camera's settings in an ItemForm and writes edits back into the same CameraInfo object.
 * show stores the camera, fills the form, then lays it out at the given position. readForm copies
 * the field texts back only once the form reports finished.
 */
package com.alberia.webcamviewer;

import app.camera.InfoScreen;

public class CameraForm {
	private ItemForm form = new ItemForm();
	private CameraInfo camera;

	public final void show(CameraInfo camera, int x, int y) {
		this.camera = camera;
		this.fillForm();
		this.form.layout(x, y);
	}

	public final void fillForm() {
		// The heading shows originalName when it is set, otherwise the current name.
		if (this.camera.originalName == null) {
			this.form.addHeading(this.camera.name);
			InfoScreen.log(this.camera.name);
		} else {
			this.form.addHeading(this.camera.originalName);
			InfoScreen.log(this.camera.originalName);
		}

		this.form.addText("Camera name");
		this.form.addTextField(this.camera.name, 14, 1);
		this.form.addText("URL");
		this.form.addTextField(this.camera.url, 128, 2049);
		this.form.addText("Port");
		this.form.addTextField(this.camera.port, 6, 2);
		this.form.addText("Username");
		this.form.addTextField(this.camera.username, 14, 1);
		this.form.addText("Password");
		this.form.addTextField(this.camera.password, 14, 5);
		this.form.addOkButton();
		this.form.addCancelButton();
	}

	/**
	 * Indexes 2, 4, 6, 8 and 10 are the text fields, because the heading sits at 0 and fillForm
	 * adds a label before each field. Reordering items in fillForm shifts them. The type field is
	 * never shown or changed.
	 */
	public final boolean readForm() {
		if (this.form.isFinished()) {
			this.camera.name = this.form.getFieldText(2);
			this.camera.url = this.form.getFieldText(4);
			this.camera.port = this.form.getFieldText(6);
			this.camera.username = this.form.getFieldText(8);
			this.camera.password = this.form.getFieldText(10);
		}

		return this.form.isFinished();
	}
}
