package app.camera;

import app.ui.BitmapFont;
import app.ui.BitmapImage;
import app.ui.Surface;
import app.ui2.Widget;

import screen.Screen;

import com.alberia.webcamviewer.CameraForm;
import com.alberia.webcamviewer.CameraInfo;
import com.alberia.webcamviewer.Dialog;
import com.alberia.webcamviewer.WaitScreen;
import com.alberia.webcamviewer.WebCamViewer;

/**
 * Base of the application screens: hands the Screen calls to the screens' own hooks and holds the
 * shared fonts, sizes, dialogs and the busy wait.
 */
public abstract class BaseScreen extends Screen
{
  /**
   * game and midlet are separate fields; bindMidlet sets only game, and game is what the dispatch
   * methods below use.
   */
  public static WebCamViewer game;
  public static WebCamViewer midlet;
  public static int screenWidth;
  public static int screenHeight;
  // One bitmap font serves every role, so all the font ids and line heights are the same.
  public static int defaultFont, titleFont, textFont, fontId, itemFont;
  public static int titleFontHeight, textLineHeight, lineSpacing, lineHeight, bottomMargin;
  public static boolean repaintRequested;

  private static Dialog dialog;
  private static String choice;
  private static WaitScreen busyScreen;
  private static boolean taskDone;
  private static boolean waiting;
  private static final Object busyLock = new Object();

  // Hooks of the screens.
  public void initialize(int previousId, Screen previous)
  {
  }

  public void open()
  {
  }

  public boolean onUpdate()
  {
    return false;
  }

  public abstract boolean paint(Surface surface);

  public boolean handleKey(int key)
  {
    return false;
  }

  public void onKeyUp(int key)
  {
  }

  public boolean allowKey(int key)
  {
    return true;
  }

  // Screen implementation.
  public final void onEnter(int oldPageId, Screen oldPage)
  {
    initialize(oldPageId, oldPage);
  }

  public final boolean handleKeyPress(int keyCode)
  {
    // handleKey runs only when allowKey lets the key through; a refused key reports unhandled.
    return allowKey(keyCode) && handleKey(keyCode);
  }

  public final boolean handleKeyRelease(int keyCode)
  {
    onKeyUp(keyCode);
    // A release always counts as handled, whatever onKeyUp does.
    return true;
  }

  public final boolean handleEvent(Object surface)
  {
    // The screen repaints everything, so an open dialog must repaint everything after it.
    if (dialog != null)
      dialog.resetState();
    return paint((Surface)surface);
  }

  public final boolean isDirty()
  {
    boolean dirty = onUpdate();
    if (repaintRequested)
    {
      repaintRequested = false;
      // The flag is cleared before the request, so each set of repaintRequested gives at most one
      // repaint.
      game.requestRepaint();
    }
    return dirty;
  }

  public final boolean isBusy()
  {
    return false;
  }

  /**
   * Takes the commands of an open dialog; a chosen button closes it.
   */
  public boolean handleCommand(int command, int index, Object item)
  {
    if (dialog == null)
      return false;
    // Only command 0 closes the dialog; other commands are taken but leave it open.
    if (command == 0)
    {
      // The chosen button's label becomes the value showDialog returns.
      choice = ((Widget)item).getText();
      dialog = null;
      game.postEvent(15, -1, -1, null, 15);
    }
    return true;
  }

  public final void setActive(int pageId)
  {
  }

  public final void setVisible(int pageId)
  {
  }

  /**
   * Called once the screen switch has finished.
   */
  public final void reset()
  {
    open();
  }

  // Helpers.
  public static final void bindMidlet(WebCamViewer app)
  {
    game = app;
  }

  public static final void loadFonts()
  {
    // Every font id is the same loaded font, and every height is its cell height.
    defaultFont = titleFont = textFont = fontId = itemFont = BitmapFont.tryLoadFont(BitmapImage.load("/font.png"));
    titleFontHeight = textLineHeight = lineSpacing = lineHeight = bottomMargin = BitmapFont.getCellHeight(fontId);
  }

  public static final void drawText(Surface surface, int font, String text, int x, int y, int anchor)
  {
    BitmapFont.drawString(surface, font, text, x, y, anchor);
  }

  /**
   * Draws the labels of the left and right soft keys on white at the bottom corners.
   */
  public static final void drawSoftKeys(Surface surface, String left, String right)
  {
    String[] labels = { left, right };
    for (int i = 0; i < 2; i++)
    {
      if (labels[i] == null)
        continue;
      // Two pixels of padding each side; a label 30 pixels wide gets a 34-pixel box, placed at
      // screenWidth - 34 for the right key.
      int w = BitmapFont.getStringWidth(fontId, labels[i]) + 4;
      int x = i == 0 ? 0 : screenWidth - w;
      surface.setColor(16777215);
      // The white box is one line plus 2 pixels high, flush with the bottom edge.
      surface.fillRect(x, screenHeight - lineHeight - 2, w, lineHeight + 2);
      drawText(surface, fontId, labels[i], x + 2, screenHeight - 1, 36);
    }
  }

  // Dialogs: each runs as the top event listener until one of its buttons is chosen.
  private static String showDialog(String text, String[] buttons)
  {
    Dialog d = new Dialog(text, 0, screenWidth - 16);
    for (int i = 0; i < buttons.length; i++)
      d.setMessage(buttons[i]);
    // Cleared first, so a dialog that ends without a chosen button returns null.
    choice = null;
    dialog = d;
    game.requestRepaint();
    d.enterLoop();
    return choice;
  }

  public static final void showAlert(String text)
  {
    showDialog(text, new String[] { "OK" });
  }

  public static final void showMessage(String text)
  {
    showAlert(text);
  }

  public static final void showError(String text)
  {
    showAlert(text);
  }

  public static final boolean confirm(String text)
  {
    // Comparing from the literal also gives false for a null choice, so no choice counts as No.
    return "Yes".equals(showDialog(text, new String[] { "Yes", "No" }));
  }

  /**
   * Shows the camera form and returns true when OK was chosen; the camera then holds what was
   * typed.
   */
  public static final boolean checkCamera(CameraInfo camera)
  {
    CameraForm form = new CameraForm();
    form.show(camera, 16, 100);
    return form.readForm();
  }

  // Busy wait: the spinner runs as the top event listener until the task ends or a key is pressed.
  public static final void showBusy()
  {
    synchronized (busyLock)
    {
      busyScreen = new WaitScreen();
      // Reset here so that the end of an earlier task does not count for this wait.
      taskDone = false;
    }
  }

  /**
   * Returns true when the user cancelled the wait with a key.
   */
  public static final boolean waitForTask()
  {
    synchronized (busyLock)
    {
      // The task already ended, so the spinner is never started and the wait counts as not
      // cancelled.
      if (taskDone)
        return false;
      // Set under the lock so that stopBusy only stops a spinner that a caller is actually waiting
      // on.
      waiting = true;
    }
    busyScreen.start();
    synchronized (busyLock)
    {
      waiting = false;
    }
    return busyScreen.isFinished();
  }

  /**
   * Called by a task when it ends.
   */
  public final void stopBusy()
  {
    synchronized (busyLock)
    {
      taskDone = true;
      // A spinner already finished by a key press is not stopped a second time.
      if (waiting && !busyScreen.isFinished())
        busyScreen.stop();
    }
  }
}
