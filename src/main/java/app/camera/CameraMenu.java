/*
 * Drives a stack of nested menu screens for viewing, adding, editing and deleting cameras, and
 * paints each entry as an image button over a filled background and the splash image. initialize
 * loads the button and arrow images, sizes a ScrollingTextItem to about a third of the screen
 * height and builds the screens with mainMenu as the root; open must follow so the menu starts
 * taking keys. handleCommand dispatches on the current screen and the chosen item's text, pushing
 * screens through showMenu and popping them with goBack. The CameraStore singleton carries the
 * current camera between those steps. Network work goes through runTask, and only when it succeeds
 * are the store, the cached menus and the saved preferences changed.
 */
package app.camera;

import app.ui.BitmapImage;
import app.ui.Surface;
import app.ui2.Screen;
import app.ui2.Widget;

import com.alberia.webcamviewer.CameraInfo;
import com.alberia.webcamviewer.LoginForm;
import com.alberia.webcamviewer.Painter;
import com.alberia.webcamviewer.ScrollingTextItem;
import com.alberia.webcamviewer.UnlockScreen;
import com.alberia.webcamviewer.WebCamViewer;

import net.jalvovia.HttpHelper;

import game.loop.GameScreen;

import java.util.Enumeration;

// The Camera Menu handles the drawing of the menu items and some of the commands
public class CameraMenu extends BaseScreen implements Painter
{
   private BitmapImage normalButtonImage;
   private BitmapImage normalButtonOnImage;
   private BitmapImage specialButtonImage;
   private BitmapImage specialButtonOnImage;
   private BitmapImage arrowUpImage;
   private BitmapImage arrowDownImage;
   /**
    * Button and arrow sizes are read from the loaded images, so every layout value below scales
    * with the artwork.
    */
   private int buttonWidth;
   private int buttonHeight;
   private int arrowWidth;
   private int arrowHeight;
   /**
    * Left edge shared by the up and down arrows, centred on the screen.
    */
   private int menuX;
   /**
    * Name of the screen on top of the stack, drawn by paintExtras; null when the stack is empty.
    */
   private String title;
   private int textX;
   private int textY;

   /**
    * Holds the screen stack and the scrolling list; every navigation step pushes or pops on it.
    */
   private ScrollingTextItem menu;
   private Screen mainMenu;
   private Screen viewCamerasMenu;
   private Screen modifyCamerasMenu;
   private Screen cameraSettingsMenu;
   private Screen addCameraMenu;
   private Screen modelsMenu;
   /**
    * When true, showViewCameras rebuilds its list from the store, then clears the flag so later
    * visits reuse the cached items.
    */
   private boolean cameraListStale = true;
   /**
    * Same caching rule as cameraListStale, but for the list of cameras that can be edited.
    */
   private boolean cameraEditStale = true;

   public CameraMenu()
   {
   }

   public final void initialize(int backScreenId, screen.Screen backScreen)
   {
      // A failed load ends the block at that point and the exception is dropped, leaving later
      // images null and their sizes at zero.
      try
      {
         normalButtonImage = BitmapImage.load("/button.png");
         normalButtonOnImage = BitmapImage.load("/buttonOn.png");
         specialButtonImage = BitmapImage.load("/buttonSpecial.png");
         specialButtonOnImage = BitmapImage.load("/buttonSpecialOn.png");
         arrowUpImage = BitmapImage.load("/arrowUp.png");
         arrowDownImage = BitmapImage.load("/arrowDown.png");
         buttonWidth = normalButtonImage.getWidth();
         buttonHeight = normalButtonImage.getHeight();
         arrowWidth = arrowUpImage.getWidth();
         arrowHeight = arrowUpImage.getHeight();
         // Example: a 240-pixel screen with a 20-pixel arrow gives (240 - 20) >> 1 = 110.
         menuX = (BaseScreen.screenWidth - arrowWidth) >> 1;
      }
      catch (Exception e)
      {
      }

      // Don't allow menu to take up more than a third of the screen height.
      final int lineSize = buttonHeight + 2;
      // Integer division: a 320-pixel screen with 30-pixel buttons gives lineSize 32, 320 / 3 =
      // 106, and 106 / 32 = 3 visible lines.
      int numLines = BaseScreen.screenHeight / 3 / (lineSize);

      // Restrict to a minimum of 1 item.
      numLines = Math.max(1, numLines);

      // This instance goes in as the painter, together with the button width, the number of
      // visible lines, the line height and the item font.
      menu = new ScrollingTextItem(this, 33, buttonWidth, null, -1, -1, null, 0, -1, numLines, lineSize, BaseScreen.itemFont);

      // The height stops short by the arrow height plus 2 pixels, leaving room for the down arrow
      // that paintForeground draws at menu.y + menu.h.
      menu.setArea(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight - arrowHeight - 2);

      buildMenus();
   }

   // The menu takes the keys as the top event listener once the screen switch has finished.
   public final void open()
   {
      menu.enterLoop();
   }

   // Command implementations.
   public final void pause(int arg)
   {
      // The argument is ignored; pausing always hands control back to the game.
      BaseScreen.game.resumeGame();
   }

   public final boolean allowKey(int event)
   {
      return true;
   }

   public final boolean paint(Surface g)
   {
      // The whole screen is refilled first, and resetState then makes the menu repaint its items
      // on top.
      drawBackground(g, 0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight, false);

      menu.resetState();

      return true;
   }

   public final boolean handleCommand(int commandID, int operation, Object item)
   {
      // The base class gets the first chance at every command; if it consumes one, nothing here
      // runs.
      if (super.handleCommand(commandID, operation, item))
         return true;

      // Commands are told apart by the text on the chosen button, so renaming a Widget label
      // changes which branch it reaches.
      String command = ((Widget)item).getText();
      Screen current = menu.currentScreen();

      switch (commandID)
      {
         // Command 0 is a selection; what it does depends on which screen is on top of the stack.
         case 0:
            if (current == mainMenu)
            {
               if (command == "View Camera")
               {
                  // Both main flows stop here when the store refuses the trial, before any unlock
                  // or network step.
                  if (!CameraStore.getInstance().isTrialAllowed())
                     return true;

                  checkUnlock(true);
               }
               else if (command == "Add Camera")
               {
                  if (!CameraStore.getInstance().isTrialAllowed())
                     return true;

                  checkUnlock(false);
               }
               else if (command == "Help")
               {
                  screen.Screen.switchTo(1807730016);
                  redraw();
               }
               else if (command == "Exit")
               {
                  if (confirm("Exit?"))
                     BaseScreen.game.refresh();
               }
               else if (command == "Logging")
               {
                  screen.Screen.switchTo(1807730017);
                  redraw();
               }
               else if (command == "Configuration")
               {
                  HttpHelper.init();
               }
               else if (command == "Reset RMS")
               {
                  CameraStore.resetInstance(WebCamViewer.getApp());
               }
            }
            else if (current == viewCamerasMenu)
            {
               if (command == "Modify Camera")
               {
                  showEditCameras();
               }
               else if (command == "Add Camera")
               {
                  startAddCamera();
               }
               else if (command == "Back")
               {
                  goBack();
               }
               else
               {
                  // Any other text is taken as a camera name; a lookup that finds nothing is
                  // ignored and the menu stays put.
                  CameraInfo camera = CameraStore.getInstance().getCamera(command);

                  if (camera != null)
                  {
                     CameraStore.getInstance().setCurrentCamera(camera);
                     screen.Screen.switchTo(-889275714);
                     redraw();
                  }
               }
            }
            else if (current == modifyCamerasMenu)
            {
               if (command == "Back")
               {
                  goBack();
               }
               else
               {
                  CameraInfo camera = CameraStore.getInstance().getCamera(command);

                  if (camera != null)
                  {
                     CameraStore.getInstance().setCurrentCamera(camera);
                     startEditing();
                  }
               }
            }
            else if (current == cameraSettingsMenu)
            {
               if (command == "Back")
               {
                  // The current camera is cleared before popping, so an edit left unsaved stays
                  // out of the store.
                  CameraStore.getInstance().setCurrentCamera(null);
                  goBack();
               }
               else if (command == "Settings")
               {
                  CameraInfo camera = CameraStore.getInstance().getCurrentCamera();

                  // After checkCamera accepts the camera, the title is rebuilt because the
                  // settings may have changed its name.
                  if (checkCamera(camera))
                  {
                     // Update menu title.
                     cameraSettingsMenu.setName("Editing: " + camera.name);
                     updateTitle();
                  }
               }
               // Deal with similar named options
               else if (command.startsWith("Model"))
               {
                  showModels(CameraStore.getInstance().getCurrentCamera(), false);
               }
               else if (command == "Delete")
               {
                  if (confirm("Are you sure?"))
                  {
                     // Local changes happen only after the server task succeeds; a failed or
                     // cancelled task leaves the store and the menus as they were.
                     if (runTask(new CameraListTask()))
                     {
                        // Update store and remove from screen.
                        CameraInfo camera = CameraStore.getInstance().getCurrentCamera();
                        CameraStore.getInstance().removeCamera(camera);
                        CameraStore.getInstance().setCurrentCamera(null);

                        int count = viewCamerasMenu.getItemCount();

                        for (int i = 0; i < count; i++)
                        {
                           Widget widget = viewCamerasMenu.getItem(i);

                           // Entries are matched by originalName, the name saved by startEditing,
                           // because camera.name may have been edited since; only the first match
                           // is removed.
                           if (widget.getText().compareTo(camera.originalName) == 0)
                           {
                              viewCamerasMenu.removeItem(widget);
                              break;
                           }
                        }

                        count = modifyCamerasMenu.getItemCount();

                        for (int i = 0; i < count; i++)
                        {
                           Widget widget = modifyCamerasMenu.getItem(i);

                           if (widget.getText().compareTo(camera.originalName) == 0)
                           {
                              modifyCamerasMenu.removeItem(widget);
                              break;
                           }
                        }

                        CameraStore.getInstance().savePreferences(true);

                        goBack();
                     }
                  }
               }
               else if (command == "Modify")
               {
                  CameraInfo camera = CameraStore.getInstance().getCurrentCamera();
                  String message;

                  // A non-null message from validation means the update is rejected and shown to
                  // the user.
                  if ((message = CameraStore.getInstance().validateCameraUpdate(camera)) != null)
                  {
                     showError(message);
                  }
                  else
                  {
                     // Update server first.
                     if (runTask(new CameraDetailsTask()))
                     {
                        CameraStore.getInstance().updateCamera(camera);

                        // Update menus.
                        int count = viewCamerasMenu.getItemCount();

                        for (int i = 0; i < count; i++)
                        {
                           Widget widget = viewCamerasMenu.getItem(i);

                           // Renames the entry in place by finding the name it had when editing
                           // started.
                           if (widget.getText().compareTo(camera.originalName) == 0)
                           {
                              widget.setText(camera.name);
                              break;
                           }
                        }

                        count = modifyCamerasMenu.getItemCount();

                        for (int i = 0; i < count; i++)
                        {
                           Widget widget = modifyCamerasMenu.getItem(i);

                           if (widget.getText().compareTo(camera.originalName) == 0)
                           {
                              widget.setText(camera.name);
                              break;
                           }
                        }

                        CameraStore.getInstance().savePreferences(true);

                        // Go back
                        goBack();
                     }
                  }
               }
            }
            else if (current == addCameraMenu)
            {
               if (command == "Back")
               {
                  CameraStore.getInstance().setCurrentCamera(null);
                  goBack();
               }
               else if (command == "Settings")
               {
                  CameraInfo camera = CameraStore.getInstance().getCurrentCamera();

                  if (checkCamera(camera))
                  {
                     // Update menu title.
                     addCameraMenu.setName("Adding: " + camera.name);
                     updateTitle();
                  }
               }
               // Deal with similar named options
               else if (command.startsWith("Model"))
               {
                  showModels(CameraStore.getInstance().getCurrentCamera(), false);
               }
               else if (command == "Add")
               {
                  CameraInfo camera = CameraStore.getInstance().getCurrentCamera();
                  String message;

                  if ((message = CameraStore.getInstance().validateNewCamera(camera)) != null)
                  {
                     showError(message);
                  }
                  else
                  {
                     // Submit to server
                     if (runTask(new AddCameraTask()))
                     {
                        // The camera is only now added to the store; startAddCamera made it
                        // current without adding it.
                        CameraStore.getInstance().addCamera(camera);

                        // Update menus.
                        viewCamerasMenu.insertItem(new Widget(camera.name), 0);
                        modifyCamerasMenu.insertItem(new Widget(camera.name), 0);
                        CameraStore.getInstance().savePreferences(true);

                        // Go back.
                        goBack();
                     }
                  }
               }
            }
            else if (current == modelsMenu)
            {
               if (command == "Back")
               {
                  goBack();
               }
               else if (command == "Refresh models")
               {
                  // The models screen is popped before showModels pushes it again after a forced
                  // reload, so the stack does not hold two copies.
                  goBack();
                  showModels(CameraStore.getInstance().getCurrentCamera(), true);
               }
               else
               {
                  CameraInfo camera = CameraStore.getInstance().getCurrentCamera();

                  // The chosen model's text becomes the camera type; with no current camera the
                  // choice is dropped.
                  if (camera != null)
                     camera.type = command;

                  goBack();

                  // After the pop, the screen now on top tells which label must show the new type.
                  Screen main = menu.currentScreen();

                  // Update the main menu text
                  if (main == addCameraMenu)
                     updateAddLabel();
                  else if (main == cameraSettingsMenu)
                     updateModelLabel();
               }
            }
            break;
         // Command 2 is a back request and command 3 an exit prompt, whichever screen is current.
         case 2:
            goBack();
            break;
         case 3:
            if (confirm("Exit?"))
               BaseScreen.game.refresh();
            break;
         default:
            break;
      }

      return true;
   }

   /**
    * Makes sure a token exists, then continues to the camera list when checkCameras is true, or to
    * adding a camera otherwise. With the login flag set to "true", the token is the username typed
    * into the login form; otherwise it is a generated session id that ImageUrlTask must accept
    * before it is stored. A cancelled or empty login, or a failed task, ends the flow with nothing
    * changed; once a token is saved, later calls skip straight to the list or add step.
    */
   private void connectCamera(boolean checkCameras)
   {
      if (CameraStore.getUserLogin().equals("true"))
      {
         // Any token?
         if (CameraStore.getInstance().getToken().equals(""))
         {
            LoginForm dialog = new LoginForm();
            dialog.show(16, 50);
            String text = dialog.getUsername();

            if (text != null && !text.equals(""))
            {
               CameraStore.getInstance().setToken(text);
               CameraStore.getInstance().savePreferences(true);

               if (checkCameras)
                  showViewCameras();
               else
                  startAddCamera();
            }
         }
         else
         {
            if (checkCameras)
               showViewCameras();
            else
               startAddCamera();
         }
      }
      else
      {
         if (CameraStore.getInstance().getToken().equals(""))
         {
            // Generate session.
            String token = CameraStore.getInstance().generateSessionId();

            if (runTask(new ImageUrlTask(token)))
            {
               CameraStore.getInstance().setToken(token);
               CameraStore.getInstance().savePreferences(true);

               if (checkCameras)
                  showViewCameras();
               else
                  startAddCamera();
            }
         }
         else
         {
            if (checkCameras)
               showViewCameras();
            else
               startAddCamera();
         }
      }
   }

   /**
    * Asks for an unlock code only when the subscription flag reads "true" in any letter case and
    * the store has no subscription yet; in every other case it goes straight to connectCamera.
    */
   private void checkUnlock(boolean checkCameras)
   {
      // Only check for unlock if app is set up this way.
      if (CameraStore.getSubscriptionFlag().toLowerCase().compareTo("true") == 0)
      {
         // Check subscription
         if (!CameraStore.getInstance().hasSubscription())
         {
            // Ask for unlock.
            UnlockScreen dialog = new UnlockScreen();
            dialog.show(16, 50);
            String code = dialog.getUnlockCode();

            // A null code, as when the dialog returns none, ends the flow silently.
            if (code != null)
            {
               // Normalise to 10 character string.
               if (code.length() > 10)
                  code = code.substring(0, 10);

               // Codes are padded or cut to 10 characters: "12345" becomes "0000012345", and
               // "123456789012" becomes "1234567890".
               while (code.length() < 10)
                  code = "0" + code;

               // Test code.
               CodeValidator validate = new CodeValidator(code);

               if (!validate.isValid())
               {
                  // Inform user and don't proceed further.
                  showError("Please enter a valid 10 digit unlock code");
                  return;
               }

               // The subscription is stored and saved only after the server task accepts the
               // validated code.
               if (runTask(new SubscriptionTask(validate.getCode())))
               {
                  // If server code is -okay- then continue.
                  CameraStore.getInstance().setSubscription(validate.getCode());
                  CameraStore.getInstance().savePreferences(true);

                  // Check connection method.
                  connectCamera(checkCameras);
               }
            }
         }
         else
         {
            connectCamera(checkCameras);
         }
      }
      else
      {
         connectCamera(checkCameras);
      }
   }

   // ScrollingTextItem implementations
   public final void refreshMenu()
   {
      // Force refresh of menu.
      menu.resetState();
   }

   // Local implementations.
   private void buildMenus()
   {
      // Force pointer back to root menu.
      while (menu.popScreen() != null);

      // Main Menu
      mainMenu = new Screen();
      mainMenu.setName("Welcome");

      mainMenu.addItem(new Widget("View Camera"));
      mainMenu.addItem(new Widget("Add Camera"));
      mainMenu.addItem(new Widget("Help"));
      mainMenu.addItem(new Widget("Exit"));

      menu.pushScreen(mainMenu);

      // View Cameras Menu
      viewCamerasMenu = new Screen("View Camera", null);

      // Edit Cameras Menu
      modifyCamerasMenu = new Screen("Modify Camera", null);

      // New or Edit Camera Select Menu.
      cameraSettingsMenu = new Screen("Cameras", null);
      // Item order matters: index 1 must stay the Model entry, because updateModelLabel rewrites
      // getItem(1).
      cameraSettingsMenu.addItem(new Widget("Settings"));
      cameraSettingsMenu.addItem(new Widget("Model"));
      cameraSettingsMenu.addItem(new Widget("Delete"));
      cameraSettingsMenu.addItem(new Widget("Modify"));
      // A non-zero code marks the entry as special, which paintItem draws with the special button
      // images.
      cameraSettingsMenu.addItem(new Widget("Back", 1));

      // Add Camera Menu
      addCameraMenu = new Screen("Add Camera", null);
      // As with cameraSettingsMenu, index 1 must stay the Model entry for updateAddLabel.
      addCameraMenu.addItem(new Widget("Settings"));
      addCameraMenu.addItem(new Widget("Model"));
      addCameraMenu.addItem(new Widget("Add"));
      addCameraMenu.addItem(new Widget("Back", 1));

      // Models menu
      modelsMenu = new Screen("Models", null);

      // set menu title
      updateTitle();
   }

   private void showMenu(Screen menu)
   {
      // Pushes the screen, then refreshes title so paintExtras shows the new screen's name.
      this.menu.pushScreen(menu);

      // Update the title.
      updateTitle();
   }

   private void updateModelLabel()
   {
      CameraInfo camera = CameraStore.getInstance().getCurrentCamera();
      // Assumes a current camera is set and that item 1 is the Model entry.
      cameraSettingsMenu.getItem(1).setText("Model: " + camera.type);
   }

   private void startEditing()
   {
      CameraInfo camera = CameraStore.getInstance().getCurrentCamera();

      // Store old name.
      camera.originalName = camera.name;

      // Update menu title.
      cameraSettingsMenu.setName("Editing: " + camera.originalName);

      // Update the model label.
      updateModelLabel();

      // Show the new menu.
      showMenu(cameraSettingsMenu);
   }

   private void updateAddLabel()
   {
      addCameraMenu.getItem(1).setText("Model: " + CameraStore.getInstance().getCurrentCamera().type);
   }

   private void startAddCamera()
   {
      // Ensure store is not full.
      if (CameraStore.getInstance().countActiveCameras() >= 5)
      {
         showMessage("Cannot add more cameras, please edit or delete existing cameras.");
         return;
      }

      // Create a new camera.
      CameraInfo camera = CameraInfo.create();

      // Create a new name.
      camera.name = CameraStore.getInstance().nextCameraName();

      // Set defaults port
      camera.port = "80";

      // Set empty type
      camera.type = "";

      // The new camera is only made current here, not stored; it reaches the store only when Add
      // succeeds.
      CameraStore.getInstance().setCurrentCamera(camera);

      addCameraMenu.setName("Adding: " + camera.name);

      // Update optional menu items.
      updateAddLabel();

      // Show it
      showMenu(addCameraMenu);
   }

   private void showViewCameras()
   {
      // Update cached menu.
      if (cameraListStale)
      {
         // The rebuilt list holds one entry per stored camera, followed by the three special
         // entries.
         viewCamerasMenu.clearItems();

         Enumeration e = CameraStore.getInstance().getCameras();

         while (e.hasMoreElements())
         {
            CameraInfo camera = (CameraInfo)e.nextElement();

            viewCamerasMenu.addItem(new Widget(camera.name));
         }

         viewCamerasMenu.addItem(new Widget("Add Camera", 1));
         viewCamerasMenu.addItem(new Widget("Modify Camera", 1));
         viewCamerasMenu.addItem(new Widget("Back", 1));

         cameraListStale = false;
      }

      // Show the new menu.
      showMenu(viewCamerasMenu);
   }

   private void showEditCameras()
   {
      // Update cached menu.
      if (cameraEditStale)
      {
         modifyCamerasMenu.clearItems();

         Enumeration e = CameraStore.getInstance().getCameras();

         while (e.hasMoreElements())
         {
            CameraInfo camera = (CameraInfo)e.nextElement();

            // Skip selected cameras.
            if (!camera.selected)
               modifyCamerasMenu.addItem(new Widget(camera.name));
         }

         modifyCamerasMenu.addItem(new Widget("Back", 1));

         cameraEditStale = false;
      }

      // A count of 1 or less means only Back is present; the message is shown, but the menu is
      // still pushed.
      if (modifyCamerasMenu.getItemCount() <= 1)
      {
         showMessage("No cameras to edit");
      }

      // Show the new menu.
      showMenu(modifyCamerasMenu);
   }

   private void showModels(CameraInfo camera, boolean forceRefresh)
   {
      // Two or fewer items means only the fixed Refresh and Back entries are there (or nothing),
      // so the models are loaded from the server again.
      if (modelsMenu.getItemCount() <= 2 || forceRefresh)
      {
         modelsMenu.clearItems();

         // On failure the menu gets only the two fixed entries, so the user can still retry with
         // Refresh models.
         if (!runTask(new ServerDataLoader()))
         {
            modelsMenu.addItem(new Widget("Refresh models", 1));
            modelsMenu.addItem(new Widget("Back", 1));
         }
         else
         {
            CameraStore.getInstance().savePreferences(true);

            Enumeration en = CameraStore.getInstance().getModels().elements();

            while (en.hasMoreElements())
            {
               String text = (String)en.nextElement();
               modelsMenu.addItem(new Widget(text));
            }

            modelsMenu.addItem(new Widget("Refresh models", 1));
            modelsMenu.addItem(new Widget("Back", 1));
         }
      }

      if (modelsMenu.getItemCount() <= 2)
      {
         showMessage("No Camera models loaded");
      }

      // Try and select the current one.
      if (camera != null)
      {
         int count = modelsMenu.getItemCount();

         // Highlights the model that matches the camera's current type; if none matches, the
         // selection is left as it is.
         for (int i = 0; i < count; i++)
         {
            Widget widget = modelsMenu.getItem(i);

            if (widget.getText().compareTo(camera.type) == 0)
            {
               modelsMenu.setSelectedIndex(i);
               break;
            }
         }
      }

      // Show menu
      showMenu(modelsMenu);
   }

   /**
    * Blocks the calling thread: the task runs on its own thread while waitForTask waits for it to
    * finish or be cancelled. An error message wins over a cancel, and each of the three paths
    * closes the connection. Returns true only when there is no error and no cancel, which is the
    * condition every caller checks before changing local state.
    */
   private boolean runTask(HttpTask task)
   {
      showBusy();

      task.setListener(this);

      // Run the task on its own thread.
      (new Thread(task)).start();

      boolean aborted = waitForTask();

      if (task.getErrorMessage() != null)
      {
         // Task didn't proceed correctly.
         showError(task.getErrorMessage());
         task.closeConnection();
         return false;
      }

      if (aborted)
      {
         // User cancelled connection
         // Don't navigate away from this menu.
         showError("Network operation cancelled");
         task.closeConnection();
         return false;
      }

      task.closeConnection();

      return true;
   }

   /**
    * At the root menu, Back becomes an exit prompt; otherwise the title follows the menu that is
    * current after the pop.
    */
   public final void goBack()
   {
      // The popped screen and the one now on top are both checked; if either is null, the stack
      // was already at the root.
      Screen parent = menu.popScreen();
      Screen current = menu.currentScreen();

      if (current == null || parent == null)
      {
         if (confirm("Exit?"))
            BaseScreen.game.refresh();
      }
      else
      {
         // Set title from child menu.
         title = current.getName();
         updateTitle();
      }
   }

   private void updateTitle()
   {
      Screen current = menu.currentScreen();

      if (current == null)
         title = null;
      else
         title = current.getName();
   }

   private void drawBackground(Surface g, int x, int y, int w, int h, boolean special)
   {
      BitmapImage background = BaseScreen.game.getSplashImage();

      if (special == false)
      {
         // The same fill is used whether or not special is set.
         g.setColor(16777215);
         g.fillRect(x, y, w, h);
      }
      else
      {
         g.setColor(16777215);
         g.fillRect(x, y, w, h);
      }

      if (background != null)
      {
         // The clip keeps the splash image inside the given rectangle, so only that strip is
         // repainted; it is reset to the full screen afterwards so later drawing is not cut off.
         g.setClip(x, y, w, h);

         // Draw the background image centred horizontally.
         background.draw(g, (BaseScreen.screenWidth - background.getWidth()) / 2, 0);

         g.setClip(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);
      }
   }

   public final void redraw()
   {
      menu.refresh();
   }

   // Painter implementations
   public final void paintTopBorder(Surface g, int x, int y, int w, int h, String title, int titleFont)
   {
   }

   public final void paintBorder(Surface g, int x, int y, int w, int h, String text, int font, int padding)
   {
   }

   public final void paintItem(Surface g, int x, int y, int w, int h, Widget widget, int index, boolean highlighted, int font)
   {
      BitmapImage image = highlighted ? normalButtonOnImage : normalButtonImage;
      boolean special = widget.getCode() != 0;

      // Overrride image if special.
      if (special)
      {
         image = highlighted ? specialButtonOnImage : specialButtonImage;
      }

      // Centres the button inside the row: with w 200 and buttonWidth 160 the image starts at x +
      // 20.
      int xOffset = x + ((w - buttonWidth) >> 1);

      // Erase
      drawBackground(g, 0, y, BaseScreen.screenWidth, buttonHeight, special);
      image.draw(g, xOffset, y);

      // The text is drawn at the centre point of the row and of the button.
      BaseScreen.drawText(g, font, widget.getText(), x + (w >> 1), y + (buttonHeight >> 1), 3);
   }

   public final void paintOverlay(Surface g, boolean up)
   {
      // The up arrow sits above the menu with a 2-pixel gap; its area is always cleared, but the
      // arrow is drawn only when up is true.
      int y = menu.y - arrowHeight - 2;

      drawBackground(g, menuX, y, arrowWidth, arrowHeight, false);

      if (up)
         arrowUpImage.draw(g, menuX, y);
   }

   public final void paintForeground(Surface g, boolean down)
   {
      // The down arrow sits right under the menu area, in the space initialize left free.
      int y = menu.y + menu.h;
      drawBackground(g, menuX, y, arrowWidth, arrowHeight, false);

      if (down)
         arrowDownImage.draw(g, menuX, y);
   }

   public final void paintExtras(Surface g)
   {
      final boolean paintTitle = true;

      if (paintTitle && title != null)
      {
         BitmapImage background = BaseScreen.game.getSplashImage();

         textX = BaseScreen.screenWidth >> 1;
         // Example: menu.y 100, arrowHeight 16 and bottomMargin 2 give textY 78, so the title is
         // drawn only over splash images no taller than 78 pixels.
         textY = menu.y - arrowHeight - 4 - BaseScreen.bottomMargin;

         // Draw the title only when there is no background image or it ends above it.
         if (background == null || background.getHeight() <= textY)
         {
            BaseScreen.drawText(g, BaseScreen.titleFont, title, textX, textY, 17);
         }
      }
   }
}
