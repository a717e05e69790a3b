/*
 * Requests the camera list for the stored token and, on success, stores its '~'-separated entries
 * as a Vector of strings in CameraStore. A null response sets a connection error message and an
 * empty one sets a server-busy message; in neither case are models stored.
 */
package app.camera;

import java.util.Vector;

class ServerDataLoader extends HttpTask
{
    protected final void execute()
    {
        String token = CameraStore.getInstance().getToken();
        CameraUrlBuilder builder = CameraUrlBuilder.getInstance();
        String url = builder.getCameraListUrl(token);
        Vector models = new Vector();
        String output = request( url, 1 );
        if( output == null )
        {
            setErrorMessage( "Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet" );
        }
        else if( output.compareTo( "" ) == 0 )
        {
            setErrorMessage( "Server is either busy or under maintenance: Please try after sometime" );
        }
        else
        {
            // split the '~'-separated response into entries
            output  = output + "~";
            int end = 0;
            int start = 0;
            while( ( end = output.indexOf( "~", start )) != -1 )
            {
                models.addElement( output.substring( start, end ) );
                // Moves past the separator so the next entry starts after it.
                start = ++end;
            }
            CameraStore.getInstance().setModels(models);
        }
    }
}
