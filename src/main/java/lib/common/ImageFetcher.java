package lib.common;

import de.lorvatra.io.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Fetches the cover image of an ISBN from the cover service (MVB covers of the DNB) and stores it
 * under a given file path.
 */
public class ImageFetcher {

	private static final String urlPattern = "http://portal.dnb.de/opac/mvb/cover?isbn=[ISBN]";

	/**
	 * Stores the cover of the ISBN as the file filePath (created or replaced). Returns filePath, or
	 * null when the service has no image for it or is not reachable.
	 */
	public String fetchAndSave(String isbn, String filePath) {
		String digits = isbn == null ? "" : isbn.toUpperCase().replaceAll("[^0-9X]", "");
		if (digits.length() < 10)
			return null;
		String url = urlPattern.replace("[ISBN]", digits);
		try {
			URLConnection connection = open(url);
			// a redirect to another protocol (http -> https) is not followed by Java itself
			for (int i = 0; i < 3 && connection instanceof HttpURLConnection
					&& ((HttpURLConnection) connection).getResponseCode() / 100 == 3
					&& connection.getHeaderField("Location") != null; i++) {
				connection = open(new URL(connection.getURL(), connection.getHeaderField("Location")).toString());
			}
			if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() != 200)
				return null;
			String type = connection.getContentType();
			if (type == null || !type.startsWith("image"))
				return null;
			File file = new File(filePath);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			try (InputStream in = connection.getInputStream()) {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return file.getPath();
		} catch (IOException e) {
			Logger.getInstance().debug(getClass(), "no cover for " + isbn + ": " + e);
			return null;
		}
	}

	private static URLConnection open(String url) throws IOException {
		URLConnection connection = Parameter.getInstance().getURL(url).openConnection();
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);
		return connection;
	}
}
