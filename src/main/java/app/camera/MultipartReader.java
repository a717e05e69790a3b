package app.camera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads the parts of a multipart/x-mixed-replace stream: each part is the boundary line, header
 * lines up to a blank line, then the body up to the next boundary.
 */
class MultipartReader
{
  private final InputStream in;
  // CR LF "--" boundary, the delimiter that ends a body.
  private final byte[] delimiter;
  private final byte[] buffer = new byte[4096];
  private int position;
  private int length;
  private boolean valid;
  private boolean more;

  /**
   * Reads the opening boundary line.
   */
  MultipartReader(InputStream in, byte[] boundary) throws IOException
  {
    this.in = in;
    // The delimiter is the boundary plus 4 bytes; boundary "xyz" gives the 7 bytes CR LF "--xyz".
    delimiter = new byte[boundary.length + 4];
    delimiter[0] = '\r';
    delimiter[1] = '\n';
    delimiter[2] = '-';
    delimiter[3] = '-';
    System.arraycopy(boundary, 0, delimiter, 4, boundary.length);
    String line = "";
    // Blank lines before the first boundary are skipped.
    while (line != null && line.length() == 0)
      line = readLine();
    // The opening line has no leading CR LF, so it is compared with "--" plus the boundary only.
    valid = line != null && line.equals(new String(delimiter, 2, delimiter.length - 2));
    more = valid;
  }

  final boolean isValid()
  {
    return valid;
  }

  final boolean hasMore()
  {
    return more;
  }

  /**
   * Puts each "Name: value" header line of the part into the table, up to the blank line.
   */
  final void readHeaders(ByteArrayOutputStream scratch, Hashtable headers) throws IOException
  {
    String line;
    while ((line = readLine()) != null && line.length() > 0)
    {
      int colon = line.indexOf(':');
      // Lines with no colon, or with the colon first, are skipped.
      if (colon > 0)
        headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
    }
    // If the stream ends inside the headers, no parts follow.
    if (line == null)
      more = false;
  }

  /**
   * Writes the part's bytes up to the next boundary, and reads the boundary line; the closing
   * boundary or the end of the stream ends the parts.
   */
  final void readBody(ByteArrayOutputStream out) throws IOException
  {
    int matched = 0;
    int b;
    while ((b = read()) != -1)
    {
      // Masked because Java bytes are signed and read() returns 0 to 255.
      if (b == (delimiter[matched] & 255))
      {
        if (++matched == delimiter.length)
        {
          String rest = readLine();
          // A line starting with "--" after the boundary marks the closing boundary.
          more = rest != null && !rest.startsWith("--");
          return;
        }
        continue;
      }
      // The delimiter's first byte occurs nowhere else in it, so a mismatch restarts the match.
      out.write(delimiter, 0, matched);
      matched = 0;
      if (b == delimiter[0])
        matched = 1;
      else
        out.write(b);
    }
    // At the end of the stream, a partly matched delimiter belongs to the body.
    out.write(delimiter, 0, matched);
    more = false;
  }

  /**
   * Returns the next line without its line end, or null at the end of the stream.
   */
  private String readLine() throws IOException
  {
    StringBuffer line = new StringBuffer();
    int b;
    // Each byte becomes one char, so header text is read one byte per character.
    while ((b = read()) != -1 && b != '\n')
      line.append((char)b);
    // A last line without a line feed is still returned; only an empty end gives null.
    if (b == -1 && line.length() == 0)
      return null;
    if (line.length() > 0 && line.charAt(line.length() - 1) == '\r')
      line.setLength(line.length() - 1);
    return line.toString();
  }

  private int read() throws IOException
  {
    if (position == length)
    {
      length = in.read(buffer, 0, buffer.length);
      position = 0;
      // A read of zero bytes is treated as the end of the stream too.
      if (length <= 0)
      {
        length = 0;
        return -1;
      }
    }
    return buffer[position++] & 255;
  }
}
