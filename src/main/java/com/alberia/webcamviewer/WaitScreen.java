/*
 * Shows a centred spinner cut from a strip image of eight equal frames side by side. Event 3
 * advances a counter by 50 that wraps at 2000, event 1 draws the frame at elapsed / 250, and event
 * 9 marks the screen finished and stops it. start always redoes the layout but enters the loop
 * only when not already started. stop clears that flag.
 */
package com.alberia.webcamviewer;

import game.loop.GameScreen;

import app.ui.BitmapImage;
import app.ui.Surface;

public class WaitScreen extends GameScreen {
	private WebCamViewer app;
	private boolean started;
	private boolean finished;
	private BitmapImage spinnerIcon;
	private int elapsed;
	private int frameDelay;
	private int iconX;
	private int iconY;
	private int frameWidth;
	private int frameHeight;
	private int screenWidth;
	private int screenHeight;

	public WaitScreen() {
		this.app = WebCamViewer.getApp();
		this.spinnerIcon = BitmapImage.load("/ncdwait.png");
		this.screenWidth = this.app.getCanvasWidth();
		this.screenHeight = this.app.getCanvasHeight();
	}

	public final void layout() {
		this.finished = false;
		// Each frame is one eighth of the image width, so an image 256 pixels wide gives 32-pixel
		// frames.
		this.frameWidth = this.spinnerIcon.getWidth() / 8;
		this.frameHeight = this.spinnerIcon.getHeight();
		this.iconX = this.screenWidth - this.frameWidth >> 1;
		this.iconY = this.screenHeight - this.frameHeight >> 1;
		this.frameDelay = 250;
	}

	public final void start() {
		this.layout();
		if (!this.started) {
			this.started = true;
			this.enterLoop();
		}

	}

	public final void stop() {
		this.started = false;
		this.app.postEvent(15, -1, -1, null, 15);
	}

	public final boolean handleEvent(int event, int keyCode, int param, Object data) {
		switch (event) {
		case 1:
			this.paint((Surface) data);
			break;
		case 3:
			this.advanceFrame();
			break;
		case 9:
			this.finished = true;
			this.stop();
			break;
		default:
			;
		}

		// Every event is reported as handled, including the ones it ignores.
		return true;
	}

	public final void advanceFrame() {
		// The counter runs 0, 50, up to 1950, then back to 0, so elapsed / 250 covers frames 0 to
		// 7.
		if (this.elapsed + 50 >= 2000) {
			this.elapsed = 0;
		} else {
			this.elapsed += 50;
		}

		this.app.requestRepaint();
	}

	public final boolean isFinished() {
		return this.finished;
	}

	public final void paint(Surface surface) {
		this.drawSpinner(surface);
	}

	public final void drawSpinner(Surface surface) {
		int frame = this.elapsed / this.frameDelay;
		if (frame >= 8) {
			frame = 7;
		}

		this.spinnerIcon.drawRegion(surface, this.iconX, this.iconY, this.frameWidth, this.frameHeight, this.frameWidth * frame, 0);
	}
}
