/*
 * Packs colour channels into 0xRRGGBB integers, with each channel masked to 8 bits, so rgb(254,
 * 156, 5) gives 0xFE9C05. Each dark and light variant holds the same value as its base colour.
 */
package com.alberia.webcamviewer;

public class Colors {
	private static int rgb(int red, int green, int blue) {
		return (red << 16 & 0xFF0000) + (green << 8 & 0xFF00) + (blue & 0xFF);
	}

	public static final int ORANGE = rgb(254, 156, 5);
	public static final int GREY = rgb(130, 130, 130);
	public static final int GREY_DARK = rgb(130, 130, 130);
	public static final int ORANGE_DARK = rgb(254, 156, 5);
	public static final int ORANGE_LIGHT = rgb(254, 156, 5);
	public static final int GREY_LIGHT = rgb(130, 130, 130);
}
