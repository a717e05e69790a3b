package app.camera;

import app.ui.BitmapFont;
import app.ui.BitmapImage;
import app.ui.Surface;

import screen.Screen;

/**
 * Same scrolling layout as HelpScreen, but reading the static text buffer and wrapping with the
 * other wrapText mode.
 */
public class InfoScreen extends BaseScreen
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
  Section[] sections;
  boolean active;
  boolean needsRepaint;
  int scrollOffset;
  int maxScroll;
  int visibleLines;
  int contentHeight;
  private static InfoScreen instance;
  private static StringBuffer textBuffer = new StringBuffer();

  public final void initialize(int paramInt, Screen paramScreen)
  {
    this.scrollOffset = 0;
    this.active = false;
    this.needsRepaint = false;
    this.visibleLines = ((screenHeight - 4) / textLineHeight);
    this.arrowUp = BitmapImage.load("/smallArrowUp.png");
    this.arrowDown = BitmapImage.load("/smallArrowDown.png");
    this.arrowWidth = this.arrowUp.getWidth();
    this.arrowHeight = this.arrowUp.getHeight();
    this.upArrowY = 2;
    this.downArrowY = (screenHeight - this.arrowHeight - 2);
    this.arrowX = (screenWidth - this.arrowWidth - 2);
    // Keeps the last initialized screen in the static field.
    instance = this;
    // parseSections ends the buffer with two newlines, so an empty buffer gives one empty section.
    parseSections(textBuffer);
  }

  /**
   * Does nothing; the text buffer is never filled here.
   */
  public static final void log(String paramString)
  {
  }

  // Sections in the text are separated by blank lines.
  private void parseSections(StringBuffer paramStringBuffer)
  {
    int i = paramStringBuffer.length();
    int j = 0;
    totalHeight = 0;
    if ((i < 1) || (paramStringBuffer.charAt(i - 1) != '\n'))
    {
      paramStringBuffer.append('\n');
      i = paramStringBuffer.length();
    }
    if ((i < 2) || (paramStringBuffer.charAt(i - 2) != '\n'))
    {
      paramStringBuffer.append('\n');
      i = paramStringBuffer.length();
    }
    int m = 0;
    this.sectionCount = 0;
    char c1 = '\000';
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
    this.sections = new Section[this.sectionCount];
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
          // Drops the first newline of the pair, as HelpScreen does.
          paramStringBuffer.getChars(i3, k - 1, arrayOfChar, 0);
          this.sections[(i2++)] = new Section(this, arrayOfChar);
          i3 = k + 1;
        }
      }
      c3 = (char)i4;
    }
    for (int k = 0; k < this.sectionCount; k++)
    {
      Section localSection = this.sections[k];
      i4 = screenWidth - 6 - this.arrowWidth;
      if (localSection.iconWidth > 0)
        i4 -= localSection.iconWidth + 2;
      int[] arrayOfInt = BitmapFont.wrapText(localSection.text, textFont, i4, false);
      localSection.layout(arrayOfInt);
    }
    this.contentHeight = totalHeight;
    // Negative means everything fits and scrolling is disabled.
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
    // Falls into empty cases, so no further action.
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
    if (this.needsRepaint)
    {
      this.needsRepaint = false;
      int i = screenWidth >> 1;
      int j = 17;
      if (this.maxScroll < 0)
        this.scrollOffset = (this.contentHeight - screenHeight >> 1);
      for (int k = 0; k < this.sectionCount; k++)
      {
        Section localSection = this.sections[k];
        int m = 0;
        int i1 = i;
        int i2 = 2 + localSection.y;
        if ((i2 - this.scrollOffset >= screenHeight) || (i2 + localSection.h - this.scrollOffset < 0))
          continue;
        if (localSection.iconWidth > 0)
        {
          i1 += localSection.iconWidth + 2;
          int i3 = i2;
          if (localSection.indent > 0)
            i3 += localSection.indent;
          paintIcon(paramSurface, k, i, i3 - this.scrollOffset);
        }
        for (int i4 = 0; i4 < localSection.lineStarts.length; i4++)
        {
          int i5 = i2;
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
    // Clamp keeps the offset within 0 to maxScroll.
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

  public final void paintIcon(Surface paramSurface, int paramInt1, int paramInt2, int paramInt3)
  {
    Section localSection = this.sections[paramInt1];
    String str = localSection.iconPath;
    if (str != null)
      switch (str.charAt(0))
      {
      case '/':
        localSection.icon.draw(paramSurface, paramInt2, paramInt3);
        break;
      default:
        break;
      }
  }
}
