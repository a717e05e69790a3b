/*
 * A mutable record of one camera's connection settings and display state. create starts every
 * string as empty rather than null, except originalName, which stays null. copyFrom copies every
 * field except originalName.
 */
package com.alberia.webcamviewer;

public class CameraInfo {
	public String name;
	public String url;
	public String port;
	public String type;
	public String username;
	public String password;
	public boolean selected;
	public String description;
	public String originalName;

	private CameraInfo() {
		this.name = "";
		this.url = "";
		this.port = "";
		this.type = "";
		this.username = "";
		this.password = "";
		this.selected = false;
		this.description = "";
	}

	public static final CameraInfo create() {
		return new CameraInfo();
	}

	public final void copyFrom(CameraInfo other) {
		this.type = other.type;
		this.name = other.name;
		this.url = other.url;
		this.port = other.port;
		this.username = other.username;
		this.password = other.password;
		this.selected = other.selected;
		this.description = other.description;
	}
}
