/*
 * Callbacks through which Screen checks, builds and announces page switches and pauses the host.
 */
package screen;

public interface NavigationHost {

    boolean isReady();

    boolean canSwitch(int oldPageId, int newPageId);

    Screen getScreen(int newPageId);

    void onScreenChanged(int oldPageId, int newPageId, Screen newPage);

    public void setPaused(boolean p);

}
