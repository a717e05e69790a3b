/*
 * Runs the application as a game-loop handler that forwards numbered events for painting, ticks,
 * key presses, key releases and commands mostly to Screen.current. beginGame stores the instance
 * that getApp returns and starts on the loading screen. Each tick measures the milliseconds since
 * the previous one, and that figure drives a two-part wipe transition. setPaused(false) flags the
 * transition, and the next tick starts the first wipe. A paint of black advances the state, the
 * following ticks call Screen.update and run a second wipe, and at state 6 the tick resets the
 * current screen. Key events are swallowed while any transition state is active.
 */
package com.alberia.webcamviewer;

import game.loop.GameMidlet;

import app.ui.BitmapImage;
import app.ui.Surface;

import screen.NavigationHost;
import screen.Screen;

import app.camera.BaseScreen;
import app.camera.CameraMenu;
import app.camera.CameraStreamLoader;
import app.camera.HelpScreen;
import app.camera.InfoScreen;
import app.camera.LoadingScreen;

public class WebCamViewer extends GameMidlet implements NavigationHost {
      private static WebCamViewer instance;
      private String status = null;
      private long lastTime;
      private int elapsed;
      private boolean transitionPending;
      private BitmapImage transImage1;
      private BitmapImage transImage2;
      private int transitionState;
      private int transitionX;
      private boolean ready;
      private BitmapImage splashImage = BitmapImage.load("/splash.png");

   /**
    * Returns null until beginGame has run, so ItemForm and anything else that calls this must be
    * created after that point.
    */
   public static final WebCamViewer getApp() {
      return instance;
   }

   public final boolean handleEvent(int event, int arg1, int arg2, Object data) {
      boolean handled = false;
      switch(event) {
         case 1:
            Surface surface = (Surface)data;
            handled = Screen.current.handleEvent(surface);
            // The transition overlay is painted only once loadTransitions has set ready.
            if (this.ready) {
               this.paintTransition(surface);
            }
            break;
         case 3:
            // elapsed is the number of milliseconds since the previous tick, and it is also the
            // number of pixels a wipe advances in that tick.
            long now = System.currentTimeMillis();
            this.elapsed = (int)(now - this.lastTime);
            this.lastTime = now;
            if (this.transitionPending) {
               this.transitionPending = false;
               this.startTransition();
               handled = true;
            } else if (this.elapsed > 0) {
               if (this.ready) {
                  this.updateTransition();
               }

               handled = Screen.current.isDirty();
               // State 6 means both wipes have finished, so the state returns to idle and the
               // current screen is reset.
               if (this.ready && this.transitionState == 6) {
                  this.transitionState = 0;
                  ((BaseScreen)Screen.current).reset();
               }
            }
            break;
         case 4:
            handled = this.beginGame();
            break;
         case 5:
            this.onSuspend();
            break;
         // Restarts time measurement with elapsed at 1, so the next tick measures from this moment
         // rather than from the last tick.
         case 6:
            this.elapsed = 1;
            this.lastTime = System.currentTimeMillis();
            if (Screen.current != null) {
               handled = Screen.current.isBusy();
            }
            break;
         case 7:
            this.onSuspend();
            Screen.clearCurrent();
            handled = true;
            break;
         case 8:
            // While a transition runs, key releases are reported as handled without reaching the
            // screen; key presses below follow the same rule.
            if (this.transitionState == 0) {
               handled = Screen.current.handleKeyRelease(arg1);
            } else {
               handled = true;
            }
            break;
         case 9:
         case 10:
            InfoScreen.log("Keydown: " + arg1 + " " + arg2);
            if (this.transitionState == 0) {
               handled = Screen.current.handleKeyPress(arg1);
            } else {
               handled = true;
            }
            break;
         case 18:
            handled = Screen.current.handleCommand(arg1, arg2, data);
            break;
         default:
            // Any event number not listed above also runs beginGame.
            handled = this.beginGame();
      }

      return handled;
   }

   protected final boolean beginGame() {
      instance = this;
      // The starting id is the one getScreen maps to LoadingScreen. instance is set before this
      // call so that getApp already works for whatever is built from here on.
      Screen.start(this, -144760016);
      this.resetTimer();
      ((BaseScreen)Screen.current).reset();
      this.setEventsEnabled(true);
      this.requestRepaint();
      this.elapsed = 1;
      this.lastTime = System.currentTimeMillis();
      this.status = "complete";
      return true;
   }

   public final void refresh() {
      this.postEvent(7, 0, 0, null, 15);
   }

   /**
    * Restarts time measurement and asks the loop for ticks every 50 ms.
    */
   public final void resetTimer() {
      this.elapsed = 1;
      this.lastTime = System.currentTimeMillis();
      this.startTicks(50L);
   }

   public final boolean isReady() {
      return true;
   }

   public final boolean canSwitch(int from, int to) {
      return false;
   }

   /**
    * Any unknown id gives null.
    */
   public final Screen getScreen(int id) {
      Screen screen;
      switch(id) {
         case 1807730017:
            screen = new InfoScreen();
            break;
         case 1807730016:
            screen = new HelpScreen();
            break;
         case -555456496:
            screen = new CameraMenu();
            break;
         case -889275714:
            screen = new CameraStreamLoader();
            break;
         case -144760016:
            screen = new LoadingScreen();
            break;
         default:
            screen = null;
      }

      return screen;
   }

   public final void onScreenChanged(int from, int to, Screen screen) {
   }

   /**
    * A true argument updates the current screen and redraws it at once. A false argument restarts
    * the ticks and flags a transition, which the next tick starts.
    */
   public final void setPaused(boolean paused) {
      if (paused) {
         Screen.update();
         this.elapsed = 1;
         this.lastTime = System.currentTimeMillis();
         ((BaseScreen)Screen.current).reset();
         BaseScreen.repaintRequested = true;
         this.requestRepaint();
      } else {
         this.resetTimer();
         this.transitionPending = true;
      }

   }

   public final int getElapsed() {
      return this.elapsed;
   }

   public final BitmapImage getSplashImage() {
      return this.splashImage;
   }

   /**
    * Loads the splash only when it is null, for example after releaseSplash; if loading fails, it
    * stays null.
    */
   public final void loadSplash() {
      if (this.splashImage == null) {
         try {
            this.splashImage = BitmapImage.load("/splash.png");
         } catch (Throwable e) {
            this.splashImage = null;
         }

      }
   }

   public final void releaseSplash() {
      this.splashImage = null;
   }

   /**
    * Load failures are caught and ignored, and ready is set in either case, so transitions are
    * enabled even when the images did not load.
    */
   public final void loadTransitions() {
      try {
         this.transImage1 = BitmapImage.load("/trans1.png");
         this.transImage2 = BitmapImage.load("/trans2.png");
      } catch (Exception e) {
      }

      this.transitionState = 0;
      this.transitionX = 0;
      this.ready = true;
   }

   public final boolean isTransitioning() {
      return this.transitionState != 0;
   }

   private void startTransition() {
      this.transitionState = 1;
      this.transitionX = 640;
   }

   /**
    * Advances the transition. In state 1, transitionX falls from 640 by elapsed each tick and
    * moves to state 2 once it is smaller than elapsed. Example: at 50 ms per tick, 12 ticks leave
    * 40, and the 13th tick switches. State 3 updates the screen, state 4 re-arms the timer and
    * restarts at 640, and state 5 runs the second wipe toward state 6.
    */
   private void updateTransition() {
      switch(this.transitionState) {
         case 0:
         case 2:
         default:
            break;
         case 1:
            if (this.transitionX < this.elapsed) {
               this.transitionState = 2;
            } else {
               this.transitionX -= this.elapsed;
            }
            break;
         case 3:
            Screen.update();
            this.elapsed = 1;
            this.lastTime = System.currentTimeMillis();
            this.transitionState = 4;
            break;
         case 4:
            this.elapsed = 1;
            this.lastTime = System.currentTimeMillis();
            this.transitionState = 5;
            this.transitionX = 640;
            break;
         case 5:
            if (this.transitionX < this.elapsed) {
               this.transitionState = 6;
            } else {
               this.transitionX -= this.elapsed;
            }
      }

      // A repaint is requested for every tick while any state other than idle is active.
      if (this.transitionState != 0) {
         BaseScreen.repaintRequested = true;
      }

   }

   private void onSuspend() {
   }

   private void paintTransition(Surface c) {
      int screenWidth = this.getCanvasWidth();
      int screenHeight = this.getCanvasHeight();
      BitmapImage img;
      int tileX;
      switch(this.transitionState) {
         case 1:
         case 5:
            img = this.transitionState == 1 ? this.transImage1 : this.transImage2;
            // Maps the wipe's progress to one of seven 16-pixel frames in the image, and that
            // frame is tiled over the whole screen. Example: an X of 640 gives frame 0, 320 gives
            // (320 * 7) / 640 = 3, and 0 gives 7, which is clamped to 6.
            tileX = (640 - this.transitionX) * 7 / 640;
            if (tileX >= 7) {
               tileX = 6;
            }

            for(int y = 0; y < screenHeight; y += 16) {
               for(int x = 0; x < screenWidth; x += 16) {
                  img.drawRegion(c, x, y, 16, 16, tileX * 16, 0);
               }
            }
            break;
         case 2:
         case 3:
         case 4:
            c.setColor(0);
            c.fillRect(0, 0, screenWidth, screenHeight);
            // Moving from state 2 to 3 here means Screen.update only runs after a full black frame
            // has been painted.
            if (this.transitionState == 2) {
               this.transitionState = 3;
            }
            break;
         default:
            break;
      }

   }
}
