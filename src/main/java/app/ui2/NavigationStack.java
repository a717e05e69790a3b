/*
 * Manages a stack of Screens whose top is the current screen, and routes input events to that
 * screen. Up and down keys move the top screen's selection and post an activate command for the
 * new item through the midlet. Soft keys post a back or exit command, chosen by stack depth. A
 * focus flag, raised by sync events, holds off activation on push and pop until the next type 1
 * event.
 */
package app.ui2;

import app.ui.Surface;
import game.loop.GameMidlet;
import game.loop.GameScreen;
import java.util.Stack;

public class NavigationStack extends GameScreen {
	private Stack screens;
	private int lastIndex = -1;
	private GameMidlet midlet = null;	
	private ScreenListener listener = null;	
	/**
	 * Cleared by the first type 1 event after a sync; while it is true, pushScreen and popScreen
	 * skip activation.
	 */
	private boolean needsFocus = true;
	/**
	 * Replaces the listener that receives type 1 events.
	 */
	public final void setListener(ScreenListener listener){
		this.listener = listener;
	}
	public NavigationStack(ScreenListener listener) {
		this(listener, null);
	}

	public NavigationStack(ScreenListener listener, Screen[] screens) {
		midlet = GameMidlet.getInstance();
		this.listener = listener;
		this.screens = new Stack();
		if (screens != null) {
			for (int i = 0; i < screens.length; i++) {
				this.screens.push(screens[i]);
			}
		}
	}

	public boolean handleEvent(int type, int arg1, int arg2, Object data) {
		// 15: sync event
		if(type == 15) needsFocus = true;
		
		Screen currentScreen = currentScreen();

		if (currentScreen == null)
			return false;

		// Any event that arrives with no current screen or no selected item returns false as
		// unhandled.
		Widget selectedItem = currentScreen.getSelectedItem();

		if (selectedItem == null)
			return false;

		switch (type) {
		case 9: // key pressed
			
			switch (midlet.mapKey(arg1)) {
			case 1: // up
				currentScreen.moveSelection(-1);
				activate(currentScreen);
				break;

			case 6: // down
				currentScreen.moveSelection(1);
				activate(currentScreen);
				break;

			case -6: 
			case -7: 
			case -8: // soft keys
				// A lone screen posts command 3 (exit) and deeper stacks post command 2 (back),
				// both with the selected index and item.
				if(screens.size() == 1){
					// show exit
					midlet.postEvent(18, 3, currentScreen.getSelectedIndex(),
							currentScreen.getSelectedItem(), 15);
				}
				else{
					// go back
					midlet.postEvent(18, 2, currentScreen.getSelectedIndex(),
							currentScreen.getSelectedItem(), 15);
				}
				break;
				
			case 8: // exit screen
				deactivate(currentScreen);
				break;

			default:
				return selectedItem.handleEvent(type, arg1, arg2, data);
			}

			midlet.requestRepaint();
			return true;

		case 18: // command event
			return ((Widget) data).handleEvent(type, arg1, arg2, data);
		
		case 1:
			// Activation happens once here, so the item focused after a sync is the top screen's
			// selection.
			if(needsFocus ){
				needsFocus = false;
				if (currentScreen() != null) activate(currentScreen());
			}
			listener.onItemEvent((Surface)data, currentScreen);
			break;
			
		default:
			return selectedItem.handleEvent(type, arg1, arg2, data);
		}

		midlet.requestRepaint();
		return true;
	}

	public final void refresh() {
		midlet.postEvent(15, -1, -2, null,
				15);
	}

	public final void pushScreen(Screen screen) {
		// The origin is set to the canvas width and height before the screen is stacked.
		screen.originX = GameMidlet.getInstance().getCanvasWidth();
		screen.originY = GameMidlet.getInstance().getCanvasHeight();
		screens.push(screen);
		if(!needsFocus){
			activate(screen);
		}
	}

	public final Screen popScreen() {
		if (screens.size() == 0)
			return null;
		Screen s = (Screen) screens.pop();
		// After popping, the newly exposed screen is activated unless a sync is still pending.
		if (currentScreen() != null) {
			if(!needsFocus){
				activate(currentScreen());
			}
		}
		return s;
	}

	public final Screen currentScreen() {
		if (screens.size() == 0)
			return null;
		return (Screen) screens.peek();
	}
	// posts command 1 (activate) for the screen's selected item
	private void activate(Screen target){
		midlet.postEvent(18,
				1, target.getSelectedIndex(),
				target.getSelectedItem(), 15);
	}
	// posts command 0 (deactivate) for the screen's selected item
	private void deactivate(Screen target){
		midlet.postEvent(18,
				0, target.getSelectedIndex(),
				target.getSelectedItem(), 15);
	}
}
