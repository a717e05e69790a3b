/*
 * Lets a screen take over event handling: enterLoop pushes it as the top listener and runs a
 * nested event loop on the calling thread until a type-15 event removes it.
 */
package game.loop;

public abstract class GameScreen
{
  // --------------------------------------------------------
  public abstract boolean handleEvent(int type, int arg1, int arg2, Object data);

  // --------------------------------------------------------
  public final void enterLoop()
  {
    if (GameMidlet.getInstance().getListenerCount() < GameMidlet.MAX_SCREENS)
    {
      GameMidlet.getInstance().pushListener(this);
      GameMidlet.getInstance().run();
      // what lies beneath the screen that left is drawn again
      GameMidlet.getInstance().requestRepaint();
    }
  }
}
