/*
 * An empty class; its instances only fill the array in SlotPool.
 */
package com.alberia.webcamviewer;

public class Slot {
}
