/*
 * Checks a subscription with the server. execute opens the subscription URL with the subscription
 * and product IDs as request headers, and only on HTTP 200 reads the body and parses it as
 * colon-separated tokens. A non-200 status, any throwable or an unexpected token layout becomes an
 * error message through the inherited setters. Result code 4 is the one path that ends parsing
 * without setting an error.
 */
package app.camera;

import net.jalvovia.HttpHelper;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

class SubscriptionTask extends HttpTask {
    private String subscriptionId;

    public SubscriptionTask(final String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    protected final void execute() {
        try {
            connection = HttpHelper.open(CameraStore.getSubscriptionUrl());

            // set the headers
            connection.setRequestProperty("X-Example-SubscriptionID",
                subscriptionId);
            connection.setRequestProperty("X-Example-ProductID", "YOUR_PRODUCT_ID");

            // start the connection
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                setErrorMessage("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
            } else {
                inputStream = ((InputConnection)connection).openInputStream();
                parseResponse(connection, inputStream);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            setServerError(e.getMessage());
        }
    }

    /**
     * Every path sets an error message. A null or empty ID gives the short form; otherwise the ID
     * is appended. parseResponse calls it only for result codes 5 and 6.
     */
    protected final void validateSubscription(final String subscriptionId) {
        if (subscriptionId != null) {
            if (subscriptionId.compareTo("") == 0) {
                setErrorMessage("Subscription not valid");
            } else {
                setErrorMessage("Subscription not valid: " + subscriptionId);
            }
        } else {
            setErrorMessage("Subscription not valid");
        }
    }

    /**
     * Splits s on the delimiter, trims each piece, drops empty ones and appends the rest in order.
     * For example "result: 5 :: x" with ':' gives "result", "5" and "x".
     */
    private void splitTokens(final String s, final char delimeter,
            final Vector tokens) {
        final StringBuffer buffer = new StringBuffer(s.length());
        int i;
        final int l = s.length();
        String token;

        for (i = 0; i < l; i++) {
            if (s.charAt(i) == delimeter) {
                if (buffer.length() > 0) {
                    token = buffer.toString().trim();
                    if (token.compareTo("") != 0) {
                        InfoScreen.log(token);
                        tokens.addElement(token);
                        buffer.setLength(0);
                    }
                }
            } else {
                buffer.append(s.charAt(i));
            }
        }

        if (buffer.length() > 0) {
            token = buffer.toString().trim();
            if (token.compareTo("") != 0) {
                InfoScreen.log(token);
                tokens.addElement(token);
            }
        }
    }

    /**
     * Parse the response <br>
     */
    private void parseResponse(final HttpConnection connection,
            final InputStream inputStream) {
        String output = null;
        int responseCode;
        Vector tokens;
        // pos walks a fixed token layout: 0 expects the literal "result", 1 the numeric result
        // code, 2 and 3 are skipped, and 4 holds the subscription ID. Setting pos to 10 ends the
        // walk.
        int nextResponseFlag = 0;

        output = readResponse(connection, inputStream);

        tokens = new Vector();

        // check if content is null

        if (output == null) {
            setErrorMessage("Unable to process your request, this is due to data connection between your phone and the Internet, please make sure you are in a location where you have good network signal strength and you have the correct data plan to access the Internet");
        } else {
            // A body with no "result" anywhere is rejected at once; one that has it must still
            // begin with the token "result".
            if (output.indexOf("result") >= 0) {
                splitTokens(output, ':', tokens);
                Enumeration e = tokens.elements();
                int pos = 0;
                while (e.hasMoreElements()) {
                    String token = (String)e.nextElement();
                    switch (pos)
                    {
                    case 0:
                        if (token.compareTo("result") == 0) {
                            pos++;
                        } else {
                            setErrorMessage("Server is either busy or under maintenance: Please try after sometime");
                            pos = 10;
                        }
                        break;

                    case 1: // result code
                        try {
                            responseCode = Integer.parseInt(token);

                            // Code 4 stops with no error; 5 and 6 go on to the subscription ID.
                            // Any other code, or a non-numeric one, sets the busy-server message.
                            // For example "result:5:a:b:abc" reaches pos 4 and reports
                            // "Subscription not valid: abc".
                            switch (responseCode) {
                            case 4:
                                pos = 10;
                                break;
                            case 5:
                            case 6:
                                pos++;
                                break;

                            default:
                                setErrorMessage("Server is either busy or under maintenance: Please try after sometime");
                                pos = 10;
                                break;
                            }
                        } catch (NumberFormatException e1) {
                            setErrorMessage("Server is either busy or under maintenance: Please try after sometime");
                            pos = 10;
                        }
                        break;
                    case 2:
                        pos++;
                        break;
                    case 3:
                        pos++;
                        break;

                    case 4:
                        validateSubscription(token);
                        pos = 10;
                        break;
                    default:
                        setErrorMessage("Server is either busy or under maintenance: Please try after sometime");
                        pos = 10;
                    }

                    // Tokens after the stop are ignored. If the tokens run out before pos reaches
                    // 4, as with "result:5", parsing sets no error of its own.
                    if (pos == 10) {
                        break;
                    }
                }
            } else {
                setErrorMessage("Server is either busy or under maintenance: Please try after sometime");
            }
        }

    }

}
