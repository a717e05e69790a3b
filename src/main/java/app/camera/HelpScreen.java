/*
 * Shows a scrollable help page built from the "/instructions" resource, with a CameraStore
 * timestamp appended. initialize reads the text, and parseSections splits it at blank lines into
 * TextBlock objects, wraps each one and sizes the scroll range from the summed height. After open,
 * handleKey scrolls through scrollBy or leaves the page. paint draws only the lines that fall on
 * screen, plus arrows when more text lies above or below.
 */
package app.camera;

import app.ui.BitmapFont;
import app.ui.BitmapImage;
import app.ui.Surface;

import screen.Screen;

import java.io.InputStream;
import java.io.InputStreamReader;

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

  public final void initialize(int previousId, Screen previous)
  {
    this.scrollOffset = 0;
    this.active = false;
    this.needsRepaint = false;
    char[] chunk = new char[256];
    // This is the number of whole lines that fit inside the 2-pixel margins; for example, a
    // 176-pixel screen with 14-pixel lines gives (176 - 4) / 14 = 12.
    this.visibleLines = ((screenHeight - 4) / textLineHeight);
    this.arrowUp = BitmapImage.load("/smallArrowUp.png");
    this.arrowDown = BitmapImage.load("/smallArrowDown.png");
    this.arrowWidth = this.arrowUp.getWidth();
    this.arrowHeight = this.arrowUp.getHeight();
    // The arrow geometry must be set before parsing, because parseSections subtracts arrowWidth
    // from the wrap width.
    this.upArrowY = 2;
    this.downArrowY = (screenHeight - this.arrowHeight - 2);
    this.arrowX = (screenWidth - this.arrowWidth - 2);
    try
    {
      StringBuffer text = new StringBuffer();
      InputStream stream = getClass().getResourceAsStream("/instructions");
      InputStreamReader reader = new InputStreamReader(stream);
      int count;
      while ((count = reader.read(chunk, 0, chunk.length)) != -1)
        text.append(chunk, 0, count);
      reader.close();
      text.append('\n');
      text.append(CameraStore.getTimeStamp());
      parseSections(text);
    }
    catch (Exception e)
    {
    }
  }

  // Sections in the text are separated by blank lines.
  private void parseSections(StringBuffer text)
  {
    int length = text.length();
    totalHeight = 0;
    // Forcing the buffer to end in two newlines makes the final section close like the others; an
    // empty buffer would fail on charAt(length - 1).
    if (text.charAt(length - 1) != '\n')
    {
      text.append('\n');
      length = text.length();
    }
    if (text.charAt(length - 2) != '\n')
    {
      text.append('\n');
      length = text.length();
    }
    int sectionStart = 0;
    this.sectionCount = 0;
    char previous = '\000';
    // This first pass only counts sections so the array can be sized. A second newline closes a
    // section only if characters have gathered since the last close, so runs of blank lines add no
    // empty sections.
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
    this.sections = new TextBlock[this.sectionCount];
    int index = 0;
    int start = 0;
    char last = '\000';
    // Here size includes the first closing newline, but getChars stops at k - 1, so the last slot
    // of chars stays zero. For "ab\n\ncd\n\n" the sections close at k = 3 and k = 7, giving
    // ['a','b',0] and ['c','d',0]. A third newline in a row gives size 0 and is skipped.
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
          this.sections[(index++)] = new TextBlock(this, chars, null);
          start = k + 1;
        }
      }
      last = c;
    }
    for (int k = 0; k < this.sectionCount; k++)
    {
      TextBlock section = this.sections[k];
      // On a 176-pixel screen with an 8-pixel arrow, the wrap width is 162; a 20-pixel header cuts
      // it to 140.
      int wrapWidth = screenWidth - 6 - this.arrowWidth;
      if (section.headerWidth > 0)
        wrapWidth -= section.headerWidth + 2;
      int[] lineStarts = BitmapFont.wrapText(section.text, textFont, wrapWidth, true);
      section.layout(lineStarts);
    }
    this.contentHeight = totalHeight;
    // With 300 pixels of content on a 176-pixel screen, the range is 300 - 176 - 4 = 120. A
    // negative range means the text fits, and paint centres it instead.
    this.maxScroll = (totalHeight - screenHeight - 4);
  }

  public final boolean handleKey(int key)
  {
    if (!this.active)
      return true;
    switch (midlet.mapKey(key))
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
    if (this.needsRepaint)
    {
      this.needsRepaint = false;
      int centerX = screenWidth >> 1;
      int anchor = 17;
      // A negative offset centres short content: 100 pixels on a 176-pixel screen gives (100 -
      // 176) >> 1 = -38, which moves everything down 38 pixels. With this offset, neither arrow
      // condition below holds.
      if (this.maxScroll < 0)
        this.scrollOffset = (this.contentHeight - screenHeight >> 1);
      for (int k = 0; k < this.sectionCount; k++)
      {
        TextBlock section = this.sections[k];
        int textX = centerX;
        int lineY = 2 + section.y;
        if ((lineY - this.scrollOffset >= screenHeight) || (lineY + section.h - this.scrollOffset < 0))
          continue;
        if (section.headerWidth > 0)
        {
          textX += section.headerWidth + 2;
          int iconY = lineY;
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
          // A row is drawn only if its full height ends above the bottom edge. The last row runs
          // to the end of the text, and each other row ends where the next one begins.
          if ((screenY >= 2 - textLineHeight) && (screenY + textLineHeight < screenHeight))
            if (row == section.lineStarts.length - 1)
              BitmapFont.drawStringAligned(surface, textFont, section.text, section.lineStarts[row], section.text.length() - section.lineStarts[row], textX, screenY, anchor);
            else
              BitmapFont.drawStringAligned(surface, textFont, section.text, section.lineStarts[row], section.lineStarts[(row + 1)] - section.lineStarts[row], textX, screenY, anchor);
          lineY += textLineHeight;
        }
      }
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
    // The offset moves only when there is a positive range and is clamped to 0..maxScroll; for
    // example, 110 + 42 with a range of 120 stops at 120. A repaint is flagged even when nothing
    // moved.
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
    TextBlock section = this.sections[index];
    String header = section.header;
    if (header != null)
      switch (header.charAt(0))
      {
      case '/':
        section.headerImage.draw(surface, x, y);
        break;
      default:
        break;
      }
  }
}
