/*
 * A text input that lets the user cycle its character mode with one key and, while focused, shows
 * the mode as a soft-key label. Modes 1, 2 and 3 are labelled ABC, abc and 123. On other keys it
 * clears bits 0x200, 0x100 and 0x2, sets the bit for the chosen mode, passes the key to TextInput,
 * then restores the original flags.
 */
package com.alberia.webcamviewer;

import game.loop.GameMidlet;

import app.ui.TextInput;
import app.ui.Surface;

import app.camera.BaseScreen;

public class InputTextField extends TextInput {
	private int inputMode;

	public InputTextField(String label, String text, int maxSize, int x, int y, int width, int height, int font, int constraints) {
		super(label, text, maxSize, x, y, width, height, font, constraints);
		this.inputMode = 2;
	}

	/**
	 * If any of the three mode bits is already set, the mode is fixed and every key goes straight
	 * to TextInput.
	 */
	private boolean isModeLocked() {
		if ((this.flags & 2) != 0) {
			return true;
		} else if ((this.flags & 0x200) != 0) {
			return true;
		} else if ((this.flags & 0x100) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public final void paint(Surface surface) {
		super.paint(surface);
		// 2821 is tested as a bit mask, and the label is drawn only for a focused field whose mode
		// is not fixed.
		if (this.focused && (this.flags & 2821) != 0 && !this.isModeLocked()) {
			BaseScreen.drawSoftKeys(surface, null, this.getModeLabel());
		}

	}

	private String getModeLabel() {
		switch (this.inputMode) {
		case 1:
			return "ABC";
		case 2:
			return "abc";
		case 3:
			return "123";
		default:
			return "";
		}
	}

	/**
	 * Key type -7 moves the mode through the cycle 1, 2, 3 and back to 1 when any bit of 2053 is
	 * set. The key is still forwarded, and a repaint is requested so the new label appears.
	 */
	public final void handleKey(int type, int keyCode) {
		if (!this.focused) {
			super.handleKey(type, keyCode);
		} else if (this.isModeLocked()) {
			super.handleKey(type, keyCode);
		} else if (type == -7) {
			if ((this.flags & 2053) != 0) {
				switch (this.inputMode) {
				case 1:
					this.inputMode = 2;
					break;
				case 2:
					this.inputMode = 3;
					break;
				case 3:
					this.inputMode = 1;
				}
			} else if ((this.flags & 256) != 0) {
				switch (this.inputMode) {
				case 1:
					this.inputMode = 3;
					break;
				case 2:
					this.inputMode = 3;
					break;
				case 3:
					this.inputMode = 1;
				}
			} else if ((this.flags & 512) != 0) {
				switch (this.inputMode) {
				case 1:
					this.inputMode = 3;
					break;
				case 2:
					this.inputMode = 3;
					break;
				case 3:
					this.inputMode = 2;
				}
			}

			super.handleKey(type, keyCode);
			GameMidlet.getInstance().requestRepaint();
		} else {
			// apply the selected input mode only while the key is handled
			int savedFlags = this.flags;
			this.flags &= -513;
			this.flags &= -257;
			this.flags &= -3;
			switch (this.inputMode) {
			case 1:
				this.flags |= 256;
				break;
			case 2:
				this.flags |= 512;
				break;
			case 3:
				this.flags |= 2;
			}

			super.handleKey(type, keyCode);
			this.flags = savedFlags;
		}

	}

}
