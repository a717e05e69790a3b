/*
 * IOException subtype for network failures, with or without a message.
 */
package app.camera;

import java.io.IOException;

public class NetworkException extends IOException
{
   public NetworkException()
   {
   }

   public NetworkException(String inErrStr)
   {
      super(inErrStr);
   }
}
