package net.jalvovia;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP helper for opening connections with specific methods.
 */
public class HttpHelper
{
    private HttpHelper()
    {
    }
    
    public static final void init()
    {
    }
    
    /**
     * The connection is opened before the method is chosen, so a failing open throws IOException
     * and no method is ever set.
     */
    public static final HttpConnection openWithMode(String url, int method) throws IOException
    {
        HttpConnection conn = (HttpConnection) Connector.open(url);
        
        switch (method)
        {
            case 0:
                // Mode 0 sends a POST request
                conn.setRequestMethod("POST");
                break;
            default:
                // Other modes keep the connection's default request method
                break;
        }
        
        return conn;
    }
    
    public static final HttpConnection open(String url) throws IOException
    {
        // Any mode other than 0 leaves the default request method in place.
        return openWithMode(url, 1);
    }
}
