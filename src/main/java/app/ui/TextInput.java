/*
 * A single-line text field drawn with BitmapFont, which keeps its characters in a fixed buffer of
 * maxLength chars with count of them in use. handleKey picks one of three input styles from flag
 * bits: bit 13 cycles the last character with arrow keys, bit 14 opens a blocking native dialog
 * through OptionDialog, and otherwise number keys give phone-style multi-tap entry. Multi-tap
 * state is shared by handleKey, checkMultiTapTimeout and paint. A tap opens a pending character,
 * another tap on the same key cycles it, and a one-second timeout ends it. paint draws the tail of
 * the text that fits, with a cursor or a multi-tap highlight and optional masking.
 */
package app.ui;

import game.loop.GameMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Text input field drawn with a bitmap font,
 * supporting multi-tap entry, character cycling and a native text box.
 */
public class TextInput
{
    /**
     * Its length is always maxLength, because setText allocates it; the visible text is
     * buffer[0..count).
     */
    protected char[] buffer;
    protected int count;

    /**
     * Bit field read by paint and handleKey: bit 1 digits only, bit 2 masking, bits 3 and 4 right
     * or centre alignment, bit 7 no background, bits 8 and 9 upper or lower case, bit 13 arrow
     * cycling, bit 14 native dialog.
     */
    protected int flags;
    protected int backgroundColor;
    protected int x, y;
    protected int width, height;
    protected int maxLength;
    protected int fontIndex;
    protected int focusColor;
    protected int unfocusedColor;

    protected boolean focused;

    protected String title;
    
    /**
     * Row of the key table for the pending multi-tap key; -1 means no key is pending, so the next
     * number key starts a new character.
     */
    private int lastKeyIndex = -1;
    /**
     * Position within that row, which each repeated tap advances and wraps.
     */
    private int charIndex;
    private long lastKeyTime = 0;
    
    /**
     * The row index is the number key's digit. Three taps on key 2 walk a, b, c, and a fifth tap
     * wraps back to 'a'.
     */
    private static final char[][] LOWER_KEYS =
    {
      { ' ','0' },
      { '.','-',',','1','@','_',':','/' },
      { 'a','b','c','2' },
      { 'd','e','f','3' },
      { 'g','h','i','4' },
      { 'j','k','l','5' },
      { 'm','n','o','6' },
      { 'p','q','r','s','7' },
      { 't','u','v','8' },
      { 'w','x','y','z','9' },
    };
    
    private static final char[][] UPPER_KEYS =
    {
      { ' ','0' },
      { '.','-',',','1','@','_',':','/' },
      { 'A','B','C','2' },
      { 'D','E','F','3' },
      { 'G','H','I','4' },
      { 'J','K','L','5' },
      { 'M','N','O','6' },
      { 'P','Q','R','S','7' },
      { 'T','U','V','8' },
      { 'W','X','Y','Z','9' },
    };
    
    /**
     * Each row holds one entry, so in digit mode a repeated tap can only rewrite the same digit.
     */
    private static final char[][] DIGIT_KEYS =
    {
        { '0' }, { '1' }, { '2' }, { '3' }, { '4' }, { '5' }, { '6' }, { '7' }, { '8' }, { '9' }
    };
    
    /**
     * Static, so the value is shared by every TextInput; nothing in this class changes it.
     */
    private static boolean blinkOn = true;
    private boolean multiTapActive = false;
    private char maskChar = '@';
    private int multiTapColor = 0x777777;
    private int cursorColor = 0x000000;

    public TextInput(String title, String text, int maxLength, int x, int y, int width, int height, int fontIndex, int flags)
    {
       this.title = title;
       this.maxLength = maxLength;
       this.x = x;
       this.y = y;
       this.width = width;
       this.height = height;
       this.fontIndex = fontIndex;
       this.flags = flags;
       
       // setText sizes the buffer from maxLength, so maxLength must be assigned before this call.
       setText(text);
    }
    
    /**
     * When use is false the text is left unchanged. Text with a character that BitmapFont maps to
     * -1 is replaced by the "-----" placeholder, which handleKey treats as an empty field.
     */
    private void applyResult(boolean use, String text)
    {
        if (use == true)
        {
            if (isValidText(text) == true)
            {
                setText(text);
            }
            else
            {
               setText("-----"); 
            }
        }
    }
    
    private boolean isValidText(String text)
    {
        for (int n = 0; n < text.length(); n++)
        {
            if (BitmapFont.charIndex[text.charAt(n)] == -1)
            {
                return false;
            }
        }
        
        // The characters in the string are valid
        return true;
    }
    
    public final String getText()
    {
        return new String(buffer, 0, count);
    }
    
    /**
     * Longer text is cut to maxLength. With maxLength 5, "HELLO WORLD" is stored as "HELLO" with
     * count 5.
     */
    public final void setText(String text)
    {
        if (text == null)
        {
            buffer = new char[maxLength];
        }
        else
        {
            buffer = new char[maxLength];
            
            if (text.length() > maxLength)
            {
            	text.getChars(0, maxLength, buffer, 0);
                count = maxLength;
            }
            else
            {
                text.getChars(0, text.length(), buffer, 0);
                count = text.length();
            }
        }
    }
    
    public final void setBackgroundColor(int color)
    {
       backgroundColor = color;
    }
    
    public final void setFocusColor(int color)
    {
       focusColor = color;
    }
    
    public final void setFocused(boolean hasFocus)
    {
       focused = hasFocus;
       // Losing focus ends a pending tap, so the next key after refocusing starts a new character
       // instead of cycling the old one.
       if (hasFocus == false) multiTapActive = false;
    }
    
    public final void setPosition(int x, int y)
    {
       this.x = x;
       this.y = y;
    }
    
    /**
     * Ends a pending multi-tap character once at least 1000 ms have passed since the last tap, and
     * requests a repaint so the highlight gives way to the cursor.
     */
    public final void checkMultiTapTimeout()
    {
       if (focused == false) return;
        
       GameMidlet midlet = GameMidlet.getInstance();
       
       if (focused && multiTapActive && System.currentTimeMillis() - lastKeyTime >= 1000) {
          multiTapActive = false;
          midlet.requestRepaint();
       }
    }
    
    public void paint(Surface sur)
    {
      int alignment = Graphics.TOP;
      int ch = 0, cw = 0;
      int tx = x;
      int firstChar = 0;
      int lastChar = 0;
      
      // Do not fill in background if flag is set
      if ((flags & 1 << 7) == 0)
      {
         sur.setColor(backgroundColor);
         sur.fillRect(x, y, width, height);
      }
      
      if (focused == true)
        sur.setColor(focusColor);
      else
        sur.setColor(unfocusedColor);

      // The outline uses focusColor when focused and unfocusedColor otherwise; the fill above is
      // skipped when bit 7 is set.
      sur.drawRect(x, y, width, height);

      ch = BitmapFont.getCellHeight(fontIndex);
      // Every character is measured by the width of 'A', so the count of characters that fit
      // assumes a fixed width.
      cw = BitmapFont.getCellWidth(fontIndex, 'A');
      // Only the last characters that fit in the field are drawn; the cursor follows them
      int max = (width / cw) - 1;

      // With width 100 and cw 8, max is 11. For count 15 that gives firstChar 4 and lastChar 11,
      // so buffer[4..15) is drawn.
      firstChar = count - max;

      if(firstChar < 0) 
         firstChar = 0;

      lastChar = count < max ? count : max;

      // Keeps firstChar + lastChar within the buffer.
      if (lastChar + firstChar >= buffer.length) 
         lastChar = buffer.length - firstChar;

      // Bit 3 anchors the text 3 px inside the right edge, bit 4 centres it, and otherwise it is
      // left-aligned with 2 px padding.
      if ((flags & 1 << 3) != 0)
      {
         alignment |= Graphics.RIGHT;
         tx = x + width - 3;
      }
      else if ((flags & 1 << 4) != 0)
      {
         alignment |= Graphics.HCENTER;
         tx = x + (width >> 1);
      }
      else
      {
         alignment |= Graphics.LEFT;
         tx += 2;
      }
      
      // Draw cursor if enabled
      if (focused && blinkOn && !multiTapActive) 
      {
        sur.setColor(cursorColor);
        if ((flags & 1 << 3) != 0) 
        {
           // When right-aligned, the text ends at the anchor, so the cursor sits at tx itself.
           sur.fillRect(tx, y + ((height - ch) >> 1), 1, ch);
        }
        else if ((flags & 1 << 4) != 0) 
        {
           // Centred text spans the drawn chars times cw, so its right edge is half that past the
           // centre, e.g. 6 chars of 8 px give +24.
           sur.fillRect(tx + (lastChar * cw >> 1) + 1, y + ((height - ch) >> 1), 1, ch);
        }
        else 
        {
           // When left-aligned, the cursor sits one pixel after lastChar cells, for example at tx
           // + 41 for 5 chars of 8 px.
           sur.fillRect(tx + (lastChar * cw) + 1, y + ((height - ch) >> 1), 1, ch);
        }
      }

      // During multi-tap the cell of the last character is filled instead of drawing a cursor,
      // marking the letter that is still being cycled.
      if (focused && multiTapActive) 
      {
        sur.setColor(multiTapColor);
        if ((flags & 1 << 3) != 0) 
        {
           sur.fillRect(tx - cw, y + ((height - ch) >> 1), cw, ch);
        }
        else if ((flags & 1 << 4) != 0) 
        {
           // Centred text has its last cell start one cw before its right edge, which is
           // (lastChar*cw)/2 past the centre. For 6 chars of 8 px the box runs from +16 to +24.
           sur.fillRect(tx + ((lastChar - 2) * cw >> 1), y + ((height - ch) >> 1), cw, ch);
        }
        else 
        {
           sur.fillRect(tx + ((lastChar - 1) * cw), y + ((height - ch) >> 1), cw, ch);
        }
      }

      // With bit 2 set, every drawn character is replaced by maskChar, except the last one while a
      // tap is pending. So "abc" during multi-tap shows as "@@c".
      if ((flags & 1 << 2) != 0) 
      {
         char[] ps = new char[lastChar];
         
         if (multiTapActive) 
         {
            for (int i = 0; i < lastChar - 1; i++) 
            {
               ps[i] = maskChar;
            }
            ps[lastChar-1] = buffer[firstChar + lastChar - 1];
         } 
         else 
         {
            for (int i = 0; i < lastChar; i++) 
            {
               ps[i] = maskChar;
            }
         }

         BitmapFont.drawChars(sur, fontIndex, ps, 0, lastChar, tx, y + ((height - ch) >> 1), alignment);
      }
      else
      {
         BitmapFont.drawChars(sur, fontIndex, buffer, firstChar, lastChar, tx, y + ((height - ch) >> 1), alignment);
      }
   }
    
   /**
    * Steps the last character back repeat times. Needs count >= 1. With bit 1 set it stays within
    * the digits, so 0 wraps to 9. Otherwise it takes the character's BitmapFont.charIndex minus
    * one as a position in the literal string, and position -1 wraps to that string's last
    * character.
    */
   private void decrementLast(int repeat)
   {
      char last;

      for (int i = 0; i < repeat; i++) 
      {
        last = buffer[count - 1];
        if ((flags & 1 << 1) != 0) 
        {
           int ch = (last - '0') - 1;
           if (ch < 0) ch = 9;
           buffer[count-1] = (char) (ch + '0');
        }
        else 
        {
          int ch = BitmapFont.charIndex[last] - 1;
          if (ch < 0) ch = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ !#$%.?,+-:;/()'@&abcdefghijklmnopqrstuvwxyz".length() - 1;
          buffer[count-1] = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ !#$%.?,+-:;/()'@&abcdefghijklmnopqrstuvwxyz".charAt(ch);
        }
      }
   }
   
   /**
    * Mirror of decrementLast: digits wrap 9 to 0, and other characters move one position forward
    * in the same string, wrapping past its end to position 0.
    */
   private void incrementLast(int repeat)
   {
      char last;

      for (int i = 0; i < repeat; i++) 
      {
        last = buffer[count - 1];
        if ((flags & 1 << 1) != 0) 
        {
           int ch = (last - '0') + 1;
           if (ch > 9) ch = 0;
           buffer[count-1] = (char) (ch + '0');
        }
        else 
        {
          int ch = BitmapFont.charIndex[last] + 1;
          if (ch >= "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ !#$%.?,+-:;/()'@&abcdefghijklmnopqrstuvwxyz".length()) ch = 0;
          buffer[count-1] = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ !#$%.?,+-:;/()'@&abcdefghijklmnopqrstuvwxyz".charAt(ch);
        }
      }
   }
    
   /**
    * count never goes below 0, and any pending multi-tap ends.
    */
   private void deleteLast(int repeat)
   {
      for (int i = 0; i < repeat; i++) 
      {
         if (count > 0) count--;
         multiTapActive = false;
      }
   }
   
   private void repeatLast(int repeat)
   {
      for (int i = 0; i < repeat; i++) 
      {
         // The left index is evaluated first, so buffer[count - 2] reads the old last character.
         // With "AB" and count 2, buffer[2] becomes 'B' and count becomes 3.
         if (count < maxLength) buffer[count++] = buffer[count - 2];
      }
   }
    
    public void handleKey(int type, int keyCode)
    {
        char[][] keys;
        
        if (focused == false) return;
        
        // Bit 9 is checked after the digit bit, so when both are set it selects the lower-case
        // table.
        keys = UPPER_KEYS;

        if ((flags & 2) != 0)
        {
            keys = DIGIT_KEYS;
        }

        if ((flags & 1 << 9) != 0)
        {
            keys = LOWER_KEYS;
        }
        
        GameMidlet.getInstance().requestRepaint();

        if ((flags & 1 << 13) != 0)
        {
           // An empty field is seeded with 'A', or '0' when bit 1 is set, on any key except LEFT.
           // This guarantees the helpers below always find count >= 1.
           if (count == 0 && type != Canvas.LEFT)
            {
                buffer[0] = (flags & 2) == 0 ? 'A' : '0';
                count++;
            }
            else if (type == Canvas.UP) decrementLast(1);
            else if (type == Canvas.DOWN) incrementLast(1);
            else if (type == Canvas.LEFT) deleteLast(1);
            else if (type == Canvas.RIGHT || type == Canvas.FIRE) repeatLast(1);
        }
        else if ((flags & 1 << 14) != 0)
        {
            int mode = TextField.ANY;

            if ((flags & 1 << 6) > 0 || (flags & 1) > 0)
            {
                // E-mail address input
                mode = TextField.EMAILADDR;
            }
            else if ((flags & 1 << 2) > 0)
            {
                // Password input
                mode = TextField.PASSWORD;
            }
            else if ((flags & 2) > 0)
            {
                // Numeric input only
                mode = TextField.NUMERIC;
            }
            else if ((flags & 1 << 1) > 0 || (flags & 1 << 12) > 0)
            {
                // Phone number input
                mode = TextField.PHONENUMBER;
            }

            OptionDialog option = new OptionDialog(this, mode, maxLength);
            // The "-----" placeholder is offered as an empty field. The call blocks until
            // OptionDialog returns a command index.
            int result = option.show(title, ("-----".compareTo(getText()) == 0) ? "" : getText());

            // Only index 0, the "Ok" command, applies the text. Upper case is applied before lower
            // case, so with both bits 8 and 9 set the result ends up lower case.
            if (result == 0)
            {
                // Apply capital setting if flag is set
                if ((flags & 1 << 8) != 0)
                {
                    option.result = option.result.toUpperCase();
                }

                // Apply lowercase setting if flag is set
                if ((flags & 1 << 9) != 0)
                {
                    option.result = option.result.toLowerCase();
                }

                applyResult(true, option.result);
            }
        }
        else
        {
            int n = digitIndex(keyCode);

            // Any key clears the invalid-text placeholder before editing starts.
            if ("-----".compareTo(getText()) == 0) setText("");
            if (n != -1) 
            {
               // In digit mode every tap ends the pending state, so each tap appends a new digit.
               if ((flags & 2) != 0) multiTapActive = false;
               
               if (multiTapActive == false) lastKeyIndex = -1;
               
               // The same key with a tap pending cycles the last character; for example, key 2
               // tapped twice gives 'A' then 'B'. A different key on a full buffer does nothing,
               // because the inner test fails.
               if (lastKeyIndex != -1 && lastKeyIndex == n || count >= maxLength)
               {
                  if (lastKeyIndex == n)
                  {
                     charIndex++;
                     if (charIndex >= keys[lastKeyIndex].length) charIndex = 0;

                         // When the field has been cleared mid-tap, count is raised to 1 so the
                         // cycled character lands in buffer[0].
                         if (count == 0) count++;
                         lastKeyTime = System.currentTimeMillis();
                         buffer[count-1] = keys[lastKeyIndex][charIndex];
                  }
               } else {
                  // A new key starts a new character: it appends the first entry of its row and
                  // restarts the one-second timer.
                  lastKeyIndex = n;
                  charIndex = 0;
                  lastKeyTime = System.currentTimeMillis();
                  multiTapActive = true;
                  
                  if (count < maxLength)
                    buffer[count++] = keys[lastKeyIndex][charIndex];
               }
        }
            else
            {
               // Any other key ends the link to the last number key, so the next tap starts a new
               // character.
               lastKeyIndex = -1;
               
               if (type == Canvas.LEFT) deleteLast(1);
               else if (type == Canvas.RIGHT)
               {
                  // RIGHT appends a space, or '0' in digit mode, only when no tap is pending.
                  // Otherwise it just confirms the pending character.
                  if (count < maxLength && multiTapActive == false)
                     buffer[count++] = (flags & 2) == 0 ? ' ' : '0';
                  multiTapActive = false;
               }
            }
        }
    }
    
    /**
     * Maps KEY_NUM0 through KEY_NUM9 to 0 through 9 and returns -1 for every other key, which
     * sends that key to the arrow handling.
     */
    private static final int digitIndex(int code)
    {
        switch (code)
        {
            case Canvas.KEY_NUM0: return 0;
            case Canvas.KEY_NUM1: return 1;
            case Canvas.KEY_NUM2: return 2;
            case Canvas.KEY_NUM3: return 3;
            case Canvas.KEY_NUM4: return 4;
            case Canvas.KEY_NUM5: return 5;
            case Canvas.KEY_NUM6: return 6;
            case Canvas.KEY_NUM7: return 7;
            case Canvas.KEY_NUM8: return 8;
            case Canvas.KEY_NUM9: return 9;
        }
        
        return -1;
    }
}
