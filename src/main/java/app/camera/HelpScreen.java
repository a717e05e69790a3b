package app.camera;

import app.ui.BitmapFont;
import app.ui.BitmapImage;
import app.ui.Surface;

import screen.Screen;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Scrolling text screen built from the "/instructions" resource plus the store's time stamp, split
 * into blank-line-separated sections that are word-wrapped and laid out once in initialize.
 */
public class HelpScreen extends BaseScreen
{
  private BitmapImage arrowUp;
  private BitmapImage arrowDown;
  private int arrowWidth;
  private int arrowHeight;
  private int upArrowY;
  private int downArrowY;
  private int arrowX;
  public static int totalHeight;
  int sectionCount;
  TextBlock[] sections;
  boolean active;
  boolean needsRepaint;
  int scrollOffset;
  int maxScroll;
  int visibleLines;
  int contentHeight;

  public final void initialize(int paramInt, Screen paramScreen)
  {
    this.scrollOffset = 0;
    this.active = false;
    this.needsRepaint = false;
    char[] arrayOfChar = new char[256];
    // Rows of text that fit between the 2-pixel top and bottom margins; for example 160 pixels
    // high with 12-pixel lines gives 13 rows.
    this.visibleLines = ((screenHeight - 4) / textLineHeight);
    this.arrowUp = BitmapImage.load("/smallArrowUp.png");
    this.arrowDown = BitmapImage.load("/smallArrowDown.png");
    this.arrowWidth = this.arrowUp.getWidth();
    this.arrowHeight = this.arrowUp.getHeight();
    this.upArrowY = 2;
    // Down arrow sits 2 pixels above the bottom edge and shares its x with the up arrow, 2 pixels
    // in from the right.
    this.downArrowY = (screenHeight - this.arrowHeight - 2);
    this.arrowX = (screenWidth - this.arrowWidth - 2);
    try
    {
      StringBuffer localStringBuffer = new StringBuffer();
      InputStream localInputStream = getClass().getResourceAsStream("/instructions");
      InputStreamReader localInputStreamReader = new InputStreamReader(localInputStream);
      int i;
      while ((i = localInputStreamReader.read(arrayOfChar, 0, arrayOfChar.length)) != -1)
        localStringBuffer.append(arrayOfChar, 0, i);
      localInputStreamReader.close();
      // The newline keeps the time stamp off the last line of the instructions; if no blank line
      // precedes it, it joins the final section.
      localStringBuffer.append('\n');
      localStringBuffer.append(CameraStore.getTimeStamp());
      // Any exception while reading or parsing is swallowed, leaving sections unset, so later
      // painting depends on parsing having succeeded.
      parseSections(localStringBuffer);
    }
    catch (Exception localException)
    {
    }
  }

  // Sections in the text are separated by blank lines.
  private void parseSections(StringBuffer paramStringBuffer)
  {
    int i = paramStringBuffer.length();
    int j = 0;
    totalHeight = 0;
    // Forcing the buffer to end in two newlines makes the final section close like the others; an
    // empty buffer would fail on charAt(i - 1).
    if (paramStringBuffer.charAt(i - 1) != '\n')
    {
      paramStringBuffer.append('\n');
      i = paramStringBuffer.length();
    }
    if (paramStringBuffer.charAt(i - 2) != '\n')
    {
      paramStringBuffer.append('\n');
      i = paramStringBuffer.length();
    }
    int m = 0;
    this.sectionCount = 0;
    char c1 = '\000';
    // First pass only counts sections so the array can be sized exactly; the condition must stay
    // identical to the second pass or the array overflows or keeps null slots.
    for (int k = 0; k < i; k++)
    {
      char c2 = paramStringBuffer.charAt(k);
      if ((c1 == '\n') && (c2 == '\n') && 
        (k - m > 0))
      {
        this.sectionCount += 1;
        m = k + 1;
      }
      c1 = c2;
    }
    this.sections = new TextBlock[this.sectionCount];
    int i2 = 0;
    int i3 = 0;
    char c3 = '\000';
    int i4;
    for (int k = 0; k < i; k++)
    {
      i4 = paramStringBuffer.charAt(k);
      if ((c3 == '\n') && (i4 == '\n'))
      {
        int i5 = k - i3;
        if (i5 > 0)
        {
          char[] arrayOfChar = new char[i5];
          // Copy stops at k - 1, dropping the first newline of the pair, so the section text never
          // ends with its separator.
          paramStringBuffer.getChars(i3, k - 1, arrayOfChar, 0);
          this.sections[(i2++)] = new TextBlock(this, arrayOfChar, null);
          i3 = k + 1;
        }
      }
      c3 = (char)i4;
    }
    for (int k = 0; k < this.sectionCount; k++)
    {
      TextBlock localSection = this.sections[k];
      // Wrap width leaves 6 pixels plus the arrow column; a header narrows it further.
      i4 = screenWidth - 6 - this.arrowWidth;
      if (localSection.headerWidth > 0)
        i4 -= localSection.headerWidth + 2;
      int[] arrayOfInt = BitmapFont.wrapText(localSection.text, textFont, i4, true);
      // layout appends each block to the shared static totalHeight, so blocks must be laid out in
      // order and totalHeight reset first.
      localSection.layout(arrayOfInt);
    }
    this.contentHeight = totalHeight;
    // Negative when the content fits on screen, which disables scrolling.
    this.maxScroll = (totalHeight - screenHeight - 4);
  }

  public final boolean handleKey(int paramInt)
  {
    if (!this.active)
      return true;
    switch (midlet.mapKey(paramInt))
    {
    case -8:
    case -7:
    case -6:
    // Every back or select style key closes the screen and returns to the screen with that id.
    case 8:
      this.active = false;
      this.needsRepaint = true;
      Screen.switchTo(-555456496);
      midlet.requestRepaint();
      break;
    case 1:
      scrollBy(-3 * textLineHeight);
      midlet.requestRepaint();
      break;
    // No break after this case; the following cases are empty, so falling through does nothing.
    case 6:
      scrollBy(3 * textLineHeight);
      midlet.requestRepaint();
    case 0:
    case 2:
    case 3:
    case 4:
    case 5:
    case 7:
    }
    return true;
  }

  public final boolean paint(Surface paramSurface)
  {
    paramSurface.setColor(16777215);
    paramSurface.fillRect(0, 0, screenWidth, screenHeight);
    // Text is only drawn on frames flagged for repaint; other frames show just the white fill.
    if (this.needsRepaint)
    {
      this.needsRepaint = false;
      int i = screenWidth >> 1;
      int j = 17;
      if (this.maxScroll < 0)
        this.scrollOffset = (this.contentHeight - screenHeight >> 1);
      for (int k = 0; k < this.sectionCount; k++)
      {
        TextBlock localSection = this.sections[k];
        int m = 0;
        int i1 = i;
        int i2 = 2 + localSection.y;
        // Blocks wholly above or below the viewport are skipped.
        if ((i2 - this.scrollOffset >= screenHeight) || (i2 + localSection.h - this.scrollOffset < 0))
          continue;
        if (localSection.headerWidth > 0)
        {
          i1 += localSection.headerWidth + 2;
          int i3 = i2;
          if (localSection.indent > 0)
            i3 += localSection.indent;
          paintIcon(paramSurface, k, i, i3 - this.scrollOffset);
        }
        for (int i4 = 0; i4 < localSection.lineStarts.length; i4++)
        {
          int i5 = i2;
          // When the header is taller than the text, a negative indent pushes the text down to
          // centre it against the header.
          if (localSection.indent < 0)
            i5 -= localSection.indent;
          int i6 = i5 - this.scrollOffset;
          if ((i6 >= 2 - textLineHeight) && (i6 + textLineHeight < screenHeight))
            if (i4 == localSection.lineStarts.length - 1)
              BitmapFont.drawStringAligned(paramSurface, textFont, localSection.text, localSection.lineStarts[m], localSection.text.length() - localSection.lineStarts[m], i1, i6, j);
            else
              BitmapFont.drawStringAligned(paramSurface, textFont, localSection.text, localSection.lineStarts[m], localSection.lineStarts[(m + 1)] - localSection.lineStarts[m], i1, i6, j);
          i2 += textLineHeight;
          m++;
        }
      }
      if (this.scrollOffset > 0)
        this.arrowUp.draw(paramSurface, this.arrowX, this.upArrowY);
      if (this.scrollOffset < this.maxScroll)
        this.arrowDown.draw(paramSurface, this.arrowX, this.downArrowY);
    }
    return true;
  }

  public final void open()
  {
    this.active = true;
    this.needsRepaint = true;
    midlet.stopTicks();
    midlet.requestRepaint();
  }

  public final void scrollBy(int paramInt)
  {
    // With content shorter than the screen the offset stays where paint set it; only the repaint
    // flag changes.
    if (this.maxScroll > 0)
    {
      this.scrollOffset += paramInt;
      if (this.scrollOffset < 0)
        this.scrollOffset = 0;
      else if (this.scrollOffset > this.maxScroll)
        this.scrollOffset = this.maxScroll;
    }
    this.needsRepaint = true;
  }

  /**
   * Only headers whose text starts with '/' have an image to draw.
   */
  public final void paintIcon(Surface paramSurface, int paramInt1, int paramInt2, int paramInt3)
  {
    TextBlock localSection = this.sections[paramInt1];
    String str = localSection.header;
    if (str != null)
      switch (str.charAt(0))
      {
      case '/':
        localSection.headerImage.draw(paramSurface, paramInt2, paramInt3);
        break;
      default:
        break;
      }
  }
}
