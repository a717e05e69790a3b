/*
 * Runs one HTTP request as a Runnable and turns the reply into either a string or a user-facing
 * error message. Subclasses implement execute, usually by calling request. request opens the
 * connection, keeps it and its input stream in fields, and passes a 200 reply to processResponse.
 * run wraps execute so that any throwable becomes a server error message, then ends the listener's
 * busy state and closes the connection and stream. getErrorMessage stays null unless a setter ran.
 */
package app.camera;

import net.jalvovia.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

abstract class HttpTask implements Runnable {
	private String errorMessage;
	protected HttpConnection connection;
	protected InputStream inputStream;
	private CameraMenu listener;

	public final String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Closes the connection before the stream and ignores a failure from either. Both fields are
	 * then cleared, so a second call does nothing.
	 */
	public final void closeConnection() {
		try {
			if (connection != null)
				connection.close();
		} catch (Throwable e) {
			;
		}

		connection = null;

		try {
			if (inputStream != null)
				inputStream.close();
		} catch (Throwable e) {
			;
		}

		inputStream = null;
	}

	public final void setListener(CameraMenu listener) {
		this.listener = listener;
	}

	/**
	 * A null or empty message is replaced by the generic data-connection text; any other text is
	 * stored unchanged.
	 */
	protected final void setErrorMessage(String message) {
		if (message != null) {
			if (message.compareTo("") == 0) {
				this.errorMessage = "Unable to process your request, this is due to data "
						+ "connection between your phone and the Internet, please make " + "sure you are in a location where "
						+ "you have good network signal strength and "
						+ "you have the correct data plan to access the " + "Internet";
			} else {
				this.errorMessage = message;
			}
		} else {
			this.errorMessage = "Unable to process your request, this is due to data "
					+ "connection between your phone and the Internet, please make " + "sure you are in a location where "
					+ "you have good network signal strength and " + "you have the correct data plan to access the "
					+ "Internet";
		}

	}

	/**
	 * Non-empty text gets the busy-or-maintenance prefix, so "timeout" becomes "...Please try
	 * after sometime: timeout". Null or empty text falls back to the data-connection message.
	 */
	protected final void setServerError(String message) {
		if (message != null) {
			if (message.compareTo("") == 0) {
				this.setErrorMessage("Unable to process your request, this is due to data "
						+ "connection between your phone and the Internet, please make " + "sure you are in a location where "
						+ "you have good network signal strength and "
						+ "you have the correct data plan to access the " + "Internet");
			} else {
				this.setErrorMessage("Server is either busy or under maintenance: Please try after sometime: " + message);
			}
		} else {
			this.setErrorMessage("Unable to process your request, this is due to data "
					+ "connection between your phone and the Internet, please make " + "sure you are in a location where "
					+ "you have good network signal strength and " + "you have the correct data plan to access the "
					+ "Internet");
		}

	}

	/**
	 * Because this is a finally block, the listener, if set, leaves its busy state and the
	 * connection is released even when execute throws.
	 */
	public final void run() {
		try {
			this.execute();
		} catch (Throwable e) {
			e.printStackTrace();
			this.setServerError(e.getMessage());
		} finally {
			if (this.listener != null) {
				this.listener.stopBusy();
			}

			this.closeConnection();
		}

	}

	protected abstract void execute();

	/**
	 * Decodes the body with the platform default charset. A known length sizes the array once. If
	 * the stream ends early, the loop stops and the unread tail stays as zero bytes. Failures
	 * propagate unchanged through rethrow.
	 */
	protected final String readResponse(HttpConnection httpConnection, InputStream stream) {
		try {
			int length = (int) httpConnection.getLength();
			String response;
			if (length != -1) {
				byte[] data = new byte[length];

				int read;
				for (int offset = 0; offset < data.length; offset += read) {
					read = stream.read(data, offset, data.length - offset);
					if (read <= 0) {
						break;
					}
				}

				response = new String(data);
				return response;
			} else {
				// With no length header, bytes are copied one at a time until read returns -1.
				ByteArrayOutputStream output = new ByteArrayOutputStream();

				int value;
				while ((value = stream.read()) != -1) {
					output.write(value);
				}

				response = new String(output.toByteArray());
				return response;
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * A null or empty reply, or a case-insensitive "ok", yields null and stores a message only
	 * when reportErrors is set. "error" always stores the busy message. With reportErrors set, any
	 * other reply becomes a server error. Otherwise the reply text is returned as is.
	 */
	protected final String processResponse(HttpConnection httpConnection, InputStream stream, boolean reportErrors) {
		String response = this.readResponse(httpConnection, stream);
		if (response == null) {
			if (reportErrors) {
				this.setErrorMessage("Unable to process your request, this is due to data "
						+ "connection between your phone and the Internet, please make " + "sure you are in a location where "
						+ "you have good network signal strength and "
						+ "you have the correct data plan to access the " + "Internet");
				return null;
			}
			return null;
		}

		if (response.compareTo("") == 0) {
			if (reportErrors) {
				this.setErrorMessage("Server is either busy or under maintenance: Please try after sometime");
				return null;
			}
			return null;
		}

		if (response.toLowerCase().compareTo("ok") == 0) {
			if (reportErrors) {
				this.setErrorMessage("Server is either busy or under maintenance: Please try after sometime");
				return null;
			}
			return null;
		}

		if (response.toLowerCase().compareTo("error") == 0) {
			this.setErrorMessage("Server is either busy or under maintenance: Please try after sometime");
			return null;
		}

		if (response.compareTo("") == 0) {
			this.setErrorMessage("Server is either busy or under maintenance: Please try after sometime");
			return null;
		}

		if (reportErrors) {
			this.setServerError(response);
			return null;
		}

		return response;
	}

	/**
	 * Logs the URL and opens it through HttpHelper with the given mode. The connection is kept in
	 * a field so that run can close it later. Any status other than 200 stores the data-connection
	 * message and returns null.
	 */
	protected final String request(String url, int mode) {
		try {
			InfoScreen.log(url);
			this.connection = HttpHelper.openWithMode(url, mode);
			int responseCode = this.connection.getResponseCode();
			String status = null;
			boolean reportErrors = false;
			if (status != null && status.trim().toLowerCase().compareTo("error") == 0) {
				reportErrors = true;
			}

			switch (responseCode) {
			case 200:
				this.inputStream = this.connection.openInputStream();
				return this.processResponse(this.connection, this.inputStream, reportErrors);
			default:
				this.setErrorMessage("Unable to process your request, this is due to data " + "connection between your phone and the Internet, please make "
						+ "sure you are in a location where " + "you have good network signal strength and "
						+ "you have the correct data plan to access the " + "Internet");
				return null;
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Throws any throwable unwrapped, checked ones included. The unchecked cast to T gets past the
	 * compiler's checked-exception rule, and the RuntimeException return type lets callers write
	 * throw rethrow(e).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
