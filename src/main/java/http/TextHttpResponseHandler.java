package http;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Used to intercept and handle the responses from requests, which handles
 * text responses that are retrieved over HTTP.
 * 
 */
public abstract class TextHttpResponseHandler extends AsyncHttpResponseHandler {
	private static final String LOG_TAG = "TextHttpResponseHandler";

	/**
	 * Creates a new TextHttpResponseHandler, with the default charset ("UTF-8")
	 */
	public TextHttpResponseHandler() {
		this("UTF-8");
	}

	/**
	 * Creates a new TextHttpResponseHandler with the given charset
	 * 
	 * @param encoding
	 *            the charset to be used for the response encoding
	 */
	public TextHttpResponseHandler(String encoding) {
		super();
		setCharset(encoding);
	}

	/**
	 * Fired when a request returns successfully, override to handle in your own
	 * code
	 * 
	 * @param statusCode
	 *            the status code of the response
	 * @param headers
	 *            the response headers, if any
	 * @param responseString
	 *            the response as a String
	 */
	public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

	/**
	 * Fired when a request fails, override to handle in your own code
	 * 
	 * @param statusCode
	 *            the status code of the response
	 * @param headers
	 *            the response headers, if any
	 * @param responseString
	 *            the error message for the status code
	 * @param throwable
	 *            the underlying cause of the failure
	 */
	public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

	/**
	 * Fired when a request returns successfully, override to handle in your own
	 * code
	 * 
	 * @param statusCode
	 *            the status code of the response
	 * @param headers
	 *            the response headers, if any
	 * @param responseBytes
	 *            the response as byte[]
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {

		onSuccess(statusCode, headers, getResponseString(responseBytes, getCharset()));
	}

	/**
	 * Fired when a request fails, passes an error message for the status code
	 * on to the String variant
	 * 
	 * @param statusCode
	 *            the status code of the response
	 * @param headers
	 *            the response headers, if any
	 * @param responseBytes
	 *            the response as a byte[]
	 * @param throwable
	 *            the underlying cause of the failure
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
		String errorResponseString = HttpCode.errerCodeMessage(statusCode, throwable);
		onFailure(statusCode, headers, errorResponseString, throwable);
	}
	/**
	 * Attempts to encode response bytes as string of set encoding
	 * 
	 * @param charset
	 *            charset to create string with
	 * @param stringBytes
	 *            response bytes
	 * @return String of set encoding or null
	 */
	public static String getResponseString(byte[] stringBytes, String charset) {
		try {
			String toReturn = (stringBytes == null ? null : new String(stringBytes, charset));
			if ((toReturn != null) && toReturn.startsWith("\uFEFF")) {
				return toReturn.substring(1);
			} else {
				return toReturn;
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(LOG_TAG, "Encoding response into string failed", e);
			return null;
		}
	}
}
