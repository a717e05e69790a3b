/*
 * Wraps a Java ME Image and caches its width and height. It can be created blank at a given size,
 * loaded from a resource by name, or decoded from a byte range. The two factory methods return
 * null instead of throwing when the image cannot be read, so callers must check the result.
 * Drawing goes through a Surface's Graphics and is anchored top-left, while getGraphics wraps the
 * image's own Graphics so other code can paint into it.
 */
package app.ui;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Bitmap image class.
 * Wraps a Java ME Image together with its dimensions.
 */
public final class BitmapImage
{
   private Image image;
   private int width;
   private int height;
   
   /**
    * Used only by the factories, which fill in the fields after the image has been read.
    */
   private BitmapImage() 
   {
   }
   
   public BitmapImage(int width, int height)
   {
      // Under MIDP an image created from a size is mutable, so getGraphics works on it; images
      // from a resource or from bytes are immutable.
      image = Image.createImage(width, height);
      
      this.width = width;
      this.height = height;
   }
   
   private static Image readImage(String name)
   {
      try 
      {
         // Attempt to create image from resource
         return Image.createImage(name);
      }
      catch (IOException e)
      {
         // A read failure, such as a missing resource, becomes null, and load passes that on as a
         // null BitmapImage.
         return null;
      } 
   }
   
   public static final BitmapImage load(String name)
   {
      BitmapImage bitmapImage = new BitmapImage();
      bitmapImage.image = readImage(name);
      
      // The dimensions are only read once the image exists, so a failed read never reaches
      // getWidth on null.
      if (bitmapImage.image == null) 
         return null;
      
      // Get image dimensions
      bitmapImage.width = bitmapImage.image.getWidth();
      bitmapImage.height = bitmapImage.image.getHeight();
      
      return bitmapImage;
   }
   
   private static Image decodeImage(byte[] data, int offset, int length)
   {
      try 
      {
         return Image.createImage(data, offset, length);
      }
      catch (Throwable ex)
      {
         // Catching Throwable also covers runtime errors, such as undecodable data or an offset
         // and length outside the array; all of them end as a null return.
         ex.printStackTrace();
      }
      
      return null;
   }
   
   public static final BitmapImage fromBytes(byte[] data, int offset, int length, String name)
   {
      BitmapImage bitmapImage = new BitmapImage();
      bitmapImage.image = decodeImage(data, offset, length);
      
      if (bitmapImage.image == null) 
         return null;
      
      // Get image dimensions
      bitmapImage.width = bitmapImage.image.getWidth();
      bitmapImage.height = bitmapImage.image.getHeight();
      
      return bitmapImage;
   }
   
   public final int getWidth()
   {
      return width;
   }
   
   public final int getHeight()
   {
      return height;
   }
   
   /**
    * Source region starts at regionX, regionY and has the given width and height; it is drawn
    * untransformed with its top-left corner at x, y.
    */
   public final void drawRegion(Surface surface, int x, int y, int width, int height, int regionX, int regionY)
   {
      // The argument order differs from Graphics.drawRegion. Here the size comes before the source
      // corner, so drawRegion(s, 10, 20, 16, 16, 32, 0) copies the 16x16 block at (32,0) to
      // (10,20).
      surface.getGraphics().drawRegion(image, regionX, regionY, width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
   }
   
   public final void draw(Surface surface, int x, int y)
   {
      surface.getGraphics().drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
   }
   
   public final Surface getGraphics()
   {
      // A new Surface is made on each call. Under MIDP, Image.getGraphics throws for immutable
      // images, so only images from the size constructor can be painted into.
      return new Surface(image.getGraphics());
   }
}
