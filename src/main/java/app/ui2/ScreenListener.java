/*
 * Callback that NavigationStack invokes with the event's surface and its top screen on type 1
 * events.
 */
package app.ui2;

import app.ui.Surface;

public interface ScreenListener {
	public void onItemEvent(Surface surface, Screen screen);
}
