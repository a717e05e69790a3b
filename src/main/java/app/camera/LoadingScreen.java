/*
 * Drives start-up one step per onUpdate call, using the step field as a small state machine. The
 * steps load fonts, then images and pools, then the camera store and trial checks. After fonts
 * load, paint shows the splash with a translucent "Loading" band; before that it shows plain
 * white.
 */
package app.camera;

import app.ui.BitmapImage;
import app.ui.Surface;

import screen.Screen;

import com.alberia.webcamviewer.BufferLimits;
import com.alberia.webcamviewer.Dialog;
import com.alberia.webcamviewer.SlotPool;
import com.alberia.webcamviewer.WebCamViewer;

import java.io.IOException;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class LoadingScreen extends BaseScreen
{
  int step;
  boolean showMessage;

  public final void initialize(int previousId, Screen previous)
  {
    midlet = WebCamViewer.getApp();
    screenWidth = midlet.getCanvasWidth();
    screenHeight = midlet.getCanvasHeight();
  }

  public final boolean onUpdate()
  {
    // The first call only advances the step, so one frame is painted before any loading starts.
    switch (this.step)
    {
    case 0:
      this.step = 1;
      break;
    case 1:
      loadFonts();
      this.showMessage = true;
      this.step = 2;
      break;
    case 2:
      BufferLimits.resetLimits();
      bindMidlet(midlet);
      midlet.loadSplash();
      Dialog.loadImages();
      try
      {
        // A failure to allocate the 32 slots is ignored, and loading continues.
        SlotPool.allocate(32);
      }
      catch (Exception e)
      {
      }
      midlet.loadTransitions();
      this.step = 3;
      break;
    case 3:
      // Step 4 is set first, so the store setup and alerts below run once even if they fail. A
      // missing record store raises no alert.
      this.step = 4;
      try
      {
        CameraStore.initialize(midlet);
      }
      catch (IOException e)
      {
        showAlert("Error:" + e.getMessage());
      }
      catch (RecordStoreNotFoundException e)
      {
      }
      catch (RecordStoreException e)
      {
        showAlert("Error:" + e.getMessage());
      }
      // An active trial that is still allowed reports the days left in singular or plural form; a
      // disallowed trial reports expiry.
      if (CameraStore.getInstance().isTrialActive())
        if (CameraStore.getInstance().isTrialAllowed())
        {
          int i = CameraStore.getInstance().getTrialDaysLeft();
          if (i != 1)
            showAlert("This is a trial version of Webcamviewer. You have " + i + " days remaining in your trial period");
          else
            showAlert("This is a trial version of Webcamviewer. You have " + i + " day remaining in your trial period");
        }
        else
        {
          showAlert("This trial version of WebCamViewer has expired, please purchase. Visit www.handango.com");
        }
      Screen.setTargetPaused(-555456496, true);
    case 4:
    }
    midlet.requestRepaint();
    return true;
  }

  public final boolean paint(Surface surface)
  {
    if (this.showMessage)
    {
      int centerX = screenWidth >> 1;
      // With a 12-pixel title font, the band is 40 pixels high; on a 176-pixel screen it starts at
      // 136, and the text sits at 150.
      int bandHeight = titleFontHeight * 3 + 4;
      int bandY = screenHeight - bandHeight;
      BitmapImage splash = midlet.getSplashImage();
      if (splash != null)
        splash.draw(surface, (screenWidth - splash.getWidth()) / 2, 0);
      else
      {
        surface.setColor(16777215);
        surface.fillRect(0, 0, screenWidth, screenHeight);
      }
      surface.setAlpha(127);
      surface.setColor(16777215);
      surface.fillRect(0, bandY, screenWidth, bandHeight);
      surface.setAlpha(255);
      drawText(surface, titleFont, "Loading", centerX, bandY + titleFontHeight + 2, 17);
    }
    else
    {
      surface.setColor(16777215);
      surface.fillRect(0, 0, screenWidth, screenHeight);
    }
    return true;
  }

  public final void onKeyUp(int key)
  {
    midlet.requestRepaint();
  }
}
