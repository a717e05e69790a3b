/*
 * Shows a scrollable page of text taken from the shared static textBuffer, using the same parsing,
 * scrolling and drawing scheme as the help page but with Section objects. parseSections appends
 * closing newlines to that shared buffer itself. Each Section.layout call adds its height to the
 * static totalHeight and takes the running total as its y, so sections stack in buffer order.
 */
package app.camera;

import app.ui.BitmapFont;
import app.ui.BitmapImage;
import app.ui.Surface;

import screen.Screen;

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

  public final void initialize(int previousId, Screen previous)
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
    // The last initialized screen is kept in the static field instance.
    instance = this;
    // parseSections ends the buffer with two newlines, so an empty buffer gives one empty section.
    parseSections(textBuffer);
  }

  public static final void log(String message)
  {
  }

  // Sections in the text are separated by blank lines.
  private void parseSections(StringBuffer text)
  {
    int length = text.length();
    totalHeight = 0;
    // Unlike the help page, the length checks let an empty buffer pass.
    if ((length < 1) || (text.charAt(length - 1) != '\n'))
    {
      text.append('\n');
      length = text.length();
    }
    if ((length < 2) || (text.charAt(length - 2) != '\n'))
    {
      text.append('\n');
      length = text.length();
    }
    int sectionStart = 0;
    this.sectionCount = 0;
    char previous = '\000';
    for (int k = 0; k < length; k++)
    {
      char c = text.charAt(k);
      if ((previous == '\n') && (c == '\n') && 
        (k - sectionStart > 0))
      {
        this.sectionCount += 1;
        sectionStart = k + 1;
      }
      previous = c;
    }
    this.sections = new Section[this.sectionCount];
    int index = 0;
    int start = 0;
    char last = '\000';
    for (int k = 0; k < length; k++)
    {
      char c = text.charAt(k);
      if ((last == '\n') && (c == '\n'))
      {
        int size = k - start;
        if (size > 0)
        {
          char[] chars = new char[size];
          text.getChars(start, k - 1, chars, 0);
          this.sections[(index++)] = new Section(this, chars);
          start = k + 1;
        }
      }
      last = c;
    }
    for (int k = 0; k < this.sectionCount; k++)
    {
      Section section = this.sections[k];
      int wrapWidth = screenWidth - 6 - this.arrowWidth;
      if (section.iconWidth > 0)
        wrapWidth -= section.iconWidth + 2;
      // The wrap width shrinks by the icon width plus a 2-pixel gap when a section has an icon.
      int[] lineStarts = BitmapFont.wrapText(section.text, textFont, wrapWidth, false);
      // layout must run in section order after totalHeight has been reset, because each call adds
      // its height to the running total.
      section.layout(lineStarts);
    }
    this.contentHeight = totalHeight;
    this.maxScroll = (totalHeight - screenHeight - 4);
  }

  public final boolean handleKey(int key)
  {
    if (!this.active)
      return true;
    switch (midlet.mapKey(key))
    {
    // These mapped codes clear active, so later keys are ignored, and switch to screen -555456496.
    // Code 1 scrolls up three text lines, and code 6 scrolls down three lines.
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

  public final boolean paint(Surface surface)
  {
    surface.setColor(16777215);
    surface.fillRect(0, 0, screenWidth, screenHeight);
    // Sections are drawn only when needsRepaint is set; otherwise the screen is left plain white.
    if (this.needsRepaint)
    {
      this.needsRepaint = false;
      int centerX = screenWidth >> 1;
      int anchor = 17;
      if (this.maxScroll < 0)
        this.scrollOffset = (this.contentHeight - screenHeight >> 1);
      for (int k = 0; k < this.sectionCount; k++)
      {
        Section section = this.sections[k];
        int textX = centerX;
        int lineY = 2 + section.y;
        if ((lineY - this.scrollOffset >= screenHeight) || (lineY + section.h - this.scrollOffset < 0))
          continue;
        if (section.iconWidth > 0)
        {
          textX += section.iconWidth + 2;
          int iconY = lineY;
          // Section.layout sets indent to (textHeight - iconHeight) >> 1. For example, three
          // 14-pixel lines beside a 20-pixel icon give 11, so the icon drops 11 pixels. A 60-pixel
          // icon gives -9, so the text drops 9 pixels instead.
          if (section.indent > 0)
            iconY += section.indent;
          paintIcon(surface, k, centerX, iconY - this.scrollOffset);
        }
        for (int row = 0; row < section.lineStarts.length; row++)
        {
          int y = lineY;
          if (section.indent < 0)
            y -= section.indent;
          int screenY = y - this.scrollOffset;
          if ((screenY >= 2 - textLineHeight) && (screenY + textLineHeight < screenHeight))
            if (row == section.lineStarts.length - 1)
              BitmapFont.drawStringAligned(surface, textFont, section.text, section.lineStarts[row], section.text.length() - section.lineStarts[row], textX, screenY, anchor);
            else
              BitmapFont.drawStringAligned(surface, textFont, section.text, section.lineStarts[row], section.lineStarts[(row + 1)] - section.lineStarts[row], textX, screenY, anchor);
          lineY += textLineHeight;
        }
      }
      // An arrow appears only when the offset can still move toward that edge.
      if (this.scrollOffset > 0)
        this.arrowUp.draw(surface, this.arrowX, this.upArrowY);
      if (this.scrollOffset < this.maxScroll)
        this.arrowDown.draw(surface, this.arrowX, this.downArrowY);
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

  public final void scrollBy(int delta)
  {
    // The offset is clamped to 0..maxScroll and is left alone when the content fits.
    if (this.maxScroll > 0)
    {
      this.scrollOffset += delta;
      if (this.scrollOffset < 0)
        this.scrollOffset = 0;
      else if (this.scrollOffset > this.maxScroll)
        this.scrollOffset = this.maxScroll;
    }
    this.needsRepaint = true;
  }

  public final void paintIcon(Surface surface, int index, int x, int y)
  {
    Section section = this.sections[index];
    String path = section.iconPath;
    // Only an icon path starting with '/' draws the icon at the scrolled position.
    if (path != null)
      switch (path.charAt(0))
      {
      case '/':
        section.icon.draw(surface, x, y);
        break;
      default:
        break;
      }
  }
}
