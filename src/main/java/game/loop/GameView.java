/*
 * Turns key presses, releases and repeats into event types 9, 8 and 10 at priority 8, with the
 * mapped action in arg1 and the key code in arg2, and pauses or resumes the game when hidden or
 * shown.
 */
package game.loop;

import canvas.KeyCanvas;

import javax.microedition.lcdui.Graphics;

public class GameView extends KeyCanvas
{
  private GameMidlet game;
  private Object pressLock, releaseLocks[];
  private boolean repeatEnabled = true;
  private boolean hidden = false;

  public GameView()
  {
    // Must be built after GameMidlet sets its instance, as its constructor does, or game is null.
    game = GameMidlet.getInstance();

    // Only stored here; no method uses them.
    pressLock = GameMidlet.lockObject;
    releaseLocks = GameMidlet.levelLocks;
  }

  public final Graphics getGraphics()
  {
    return super.getGraphics();
  }

  public final void keyPressed(int keyCode)
  {
    super.keyPressed(keyCode);

    int action = mapKeyCode(keyCode);
    game.postEvent(9, action, keyCode, null, 8);
  }

  public final void keyReleased(int keyCode)
  {
    super.keyReleased(keyCode);

    int action = mapKeyCode(keyCode);
    game.postEvent(8, action, keyCode, null, 8);
  }

  public final void keyRepeated(int keyCode)
  {
    super.keyRepeated(keyCode);

    int action = mapKeyCode(keyCode);
    game.postEvent(10, action, keyCode, null, 8);
  }

  protected final void hideNotify()
  {
    hidden = true;
    game.pauseGame();
  }

  protected final void showNotify()
  {
    // The first showing does not resume; hidden stays true afterwards, so every later showing
    // does.
    if (hidden)
    {
      game.resumeGame();
    }
  }

  public final void loadKeyCodes(GameMidlet game)
  {
    super.loadKeyCodes(game);
  }
}
