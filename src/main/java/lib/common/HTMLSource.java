package lib.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.nio.charset.Charset;

/**
 * Reads a web (or file) address line by line. The connection goes through Parameter.getURL, so
 * the proxy settings apply.
 */
public abstract class HTMLSource {

	private Charset charset = Charset.forName("ISO-8859-1");
	private int timeout = 30000;

	public void setCharSet(Charset charset) {
		this.charset = charset;
	}

	/** Connect and read timeout in milliseconds. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	protected BufferedReader getURLReader(String urlString) throws MalformedURLException, IOException {
		URLConnection connection = Parameter.getInstance().getURL(urlString).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		return new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
	}
}
