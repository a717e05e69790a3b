package app.camera;

import app.ui.BitmapImage;

/**
 * One blank-line-separated block of InfoScreen text, optionally led by an icon, with its layout
 * position in the scroll content.
 */
class Section
{
  public int y;
  public int h;
  public int lineStarts[];
  public int indent;
  public String text;
  public String iconPath;
  public int iconWidth;
  public int iconHeight;
  BitmapImage icon;
  private final InfoScreen infoScreen;

  // A section starting with '/' begins with an icon path on its first line.
  Section(InfoScreen infoScreen, char[] buffer)
  {
    this.infoScreen = infoScreen;
    int size = buffer.length;
    switch (buffer[0])
    {
    case '/':
      int end;
      // The icon path runs to the first newline; with no newline, end is the length and the text
      // is empty, and trim drops the zero char that parseSections leaves where the newline was.
      for (end = 0; (end < size) && (buffer[end] != '\n'); end++);
      this.iconPath = new String(buffer, 0, end).trim();
      this.icon = BitmapImage.load(this.iconPath);
      this.text = new String(buffer, Math.min(end + 1, size), Math.max(size - end - 1, 0));
      this.iconWidth = this.icon.getWidth();
      this.iconHeight = this.icon.getHeight();
      break;
    default:
      this.text = new String(buffer);
    }
  }

  public final void layout(int[] lineStarts)
  {
    this.lineStarts = lineStarts;
    int textHeight = lineStarts.length * BaseScreen.textLineHeight;
    // Half the difference between text and icon height; negative means the icon is taller and text
    // is centred against it.
    this.indent = (textHeight - this.iconHeight >> 1);
    if (this.indent < 0)
      this.h = this.iconHeight;
    else
      this.h = textHeight;
    // One extra line height spaces blocks apart.
    this.h += BaseScreen.textLineHeight;
    this.y = InfoScreen.totalHeight;
    // Blocks stack in layout order through the shared static total.
    InfoScreen.totalHeight += this.h;
  }
}
