/*
 * Static navigation state shared by every screen. start stores the host and first target, then
 * calls update. switchTo and setTargetPaused only set the target and the host's pause flag, and
 * the change takes effect on a later update. update asks the host whether and what to switch,
 * moves current, and tells the host the result. start must run before any other static call, since
 * all of them use the host.
 */
package screen;

/**
 * Base class of the screens. The static part keeps the current screen and
 * switches screens with the help of a NavigationHost.
 */
public abstract class Screen {

    /**
     * The id of the page now shown, or -1 if there is none.
     */
    private static int prevId = -1;
    private static int targetId = -1;
    public static Screen current;
    private static NavigationHost navigator;

    public static final void start(NavigationHost host, int newpageId) {
        navigator = host;
        targetId = newpageId;

        update();

    }

    public static final void switchTo(int newPageId) {
        setTargetPaused(newPageId, false);
    }

    public static final void setTargetPaused(int newPageId, boolean paused) {
        targetId = newPageId;
        navigator.setPaused(paused);
    }

    public static final void update() {
        int oldPageId = prevId;
        if (!navigator.isReady()) {
            return;
        }
        // When canSwitch is true, current must be non-null, because both this branch and the later
        // setVisible call use it.
        boolean canUpdate = navigator.canSwitch(prevId, targetId);
        if (!canUpdate) {
            if (current != null) {
                current.setActive(targetId);
                current.setVisible(targetId);
                current = null;
            }
        } else {
            current.setActive(targetId);
        }

        // Example: with prevId 2, targetId 5 and getScreen(5) = S, the old screen gets
        // setActive(5), S gets onEnter(2, old), the old screen gets setVisible(5), and then
        // onScreenChanged(2, 5, S) fires. If getScreen returns null, both ids reset to -1.
        Screen newScreen = navigator.getScreen(targetId);
        Screen oldScreen = current;
        if (newScreen != null) {
            prevId = targetId;
            current = newScreen;
            current.onEnter(oldPageId, oldScreen);
        } else {
            targetId = -1;
            prevId = -1;
        }
        if (canUpdate) {
            oldScreen.setVisible(targetId);
            newScreen = null;
        }
        navigator.onScreenChanged(oldPageId, prevId, current);
    }

    public static final void clearCurrent() {
        // The reference and ids are kept, so current is still the same object afterwards.
        if (current != null) {
            current.setActive(-1);
            current.setVisible(-1);
        }
    }

    public abstract boolean handleKeyPress(int keyCode);

    public abstract boolean handleKeyRelease(int keyCode);

    public abstract boolean handleEvent(Object event);

    public abstract boolean isDirty();

    public abstract boolean isBusy();

    public abstract boolean handleCommand(int command, int param1, Object param2);

    public abstract void onEnter(int oldPageId, Screen oldPage);

    public abstract void setActive(int pageId);

    public abstract void setVisible(int pageId);
}
