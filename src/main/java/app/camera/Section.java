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
  public int lineBreaks[];
  public int indent;
  public String text;
  public String iconPath;
  public int iconWidth;
  public int iconHeight;
  BitmapImage icon;
  private final InfoScreen this0;

  // A section starting with '/' begins with an icon path on its first line.
  Section(InfoScreen paramInfoScreen, char[] paramArrayOfChar)
  {
    this0 = paramInfoScreen;
    int i = paramArrayOfChar.length;
    switch (paramArrayOfChar[0])
    {
    case '/':
      int j;
      // The icon path runs to the first newline; with no newline, j equals the length and the text
      // is empty, and trim drops the zero char that parseSections leaves where the newline was.
      for (j = 0; (j < i) && (paramArrayOfChar[j] != '\n'); j++);
      this.iconPath = new String(paramArrayOfChar, 0, j).trim();
      this.icon = BitmapImage.load(this.iconPath);
      this.text = new String(paramArrayOfChar, Math.min(j + 1, i), Math.max(i - j - 1, 0));
      this.iconWidth = this.icon.getWidth();
      this.iconHeight = this.icon.getHeight();
      break;
    default:
      this.text = new String(paramArrayOfChar);
    }
  }

  public final void layout(int[] paramArrayOfInt)
  {
    this.lineBreaks = paramArrayOfInt;
    int i = paramArrayOfInt.length * BaseScreen.textLineHeight;
    // Half the difference between text and icon height; negative means the icon is taller and text
    // is centred against it.
    this.indent = (i - this.iconHeight >> 1);
    if (this.indent < 0)
      this.h = this.iconHeight;
    else
      this.h = i;
    // One extra line height spaces blocks apart.
    this.h += BaseScreen.textLineHeight;
    this.y = InfoScreen.totalHeight;
    // Blocks stack in layout order through the shared static total.
    InfoScreen.totalHeight += this.h;
  }
}
