/*
 * Holds a table of thirteen integer limits addressed by index constants, from BUFFER_LARGE at 0 to
 * FRAME_RATE at 12, with COUNT as the table size. resetLimits copies the fixed defaults into the
 * working array. Until it runs, that array holds zeros.
 */
package com.alberia.webcamviewer;

public class BufferLimits {
	public static final int BUFFER_LARGE;
	public static final int BUFFER_MEDIUM;
	public static final int BUFFER_SMALL;
	public static final int MAX_RETRIES;
	public static final int TIMEOUT_SHORT;
	public static final int TIMEOUT_LONG;
	public static final int PAGE_SIZE;
	public static final int LINE_LIMIT;
	public static final int FLAG_LIMIT;
	public static final int ITEM_LIMIT;
	public static final int DELAY_MS;
	public static final int DELAY_LONG_MS;
	public static final int FRAME_RATE;
	public static final int COUNT;
	private static final int[] limits;
	private static int[] currentLimits;

	public static final void resetLimits() {
		System.arraycopy(limits, 0, currentLimits, 0, limits.length);
	}

	static {
		// Each constant takes the next index. A new name belongs before COUNT, with its default
		// inserted at the same position in limits.
		int index = 0;
		BUFFER_LARGE = index++;
		BUFFER_MEDIUM = index++;
		BUFFER_SMALL = index++;
		MAX_RETRIES = index++;
		TIMEOUT_SHORT = index++;
		TIMEOUT_LONG = index++;
		PAGE_SIZE = index++;
		LINE_LIMIT = index++;
		FLAG_LIMIT = index++;
		ITEM_LIMIT = index++;
		DELAY_MS = index++;
		DELAY_LONG_MS = index++;
		FRAME_RATE = index++;
		COUNT = index++;
		limits = new int[]{6144, 3072, 768, 10, 4, 500, 50, 10, 2, 33, 30, 500, 67};
		currentLimits = new int[COUNT];
	}
}
