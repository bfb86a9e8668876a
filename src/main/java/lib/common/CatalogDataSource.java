package lib.common;

import de.lorvatra.middle.AliveConfirmer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Liest Records von einer Webadresse ein, schickt sie zeilenweise
 * durch die implementierte Methode useLine() und stellt zuletzt
 * ein Vector von CatalogData zur Verfügung.
 */
public abstract class CatalogDataSource extends HTMLSource {

	/**
	 * Search criteria for subclasses to build their queries from; this class itself reads only
	 * maxRecords.
	 */
	protected String author;
	protected String titel;
	protected String schlagwort;
	protected String medart;
	protected String volltext;
	protected String isbn;
	protected int maxRecords = 10;
	
	public void setAuthor(String author) {
		this.author = author;
	}

	public void setTitel(String titel) {
		this.titel = titel;
	}

	public void setSchlagwort(String schlagwort) {
		this.schlagwort = schlagwort;
	}

	public void setMedart(String medart) {
		this.medart = medart;
	}

	public void setVolltext(String vt) {
		this.volltext = vt;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public void setMaxRecords(int max) {
		this.maxRecords = max;
	}

	/**
	 * Gets the data from the URL, converts the data in a Vector and
	 * returns it.
	 * 
	 * @param url the target URL to read from
	 * @return the resulting vector of catalog data
	 * @throws java.net.UnknownHostException
	 * @throws java.net.MalformedURLException
	 * @throws java.io.IOException
	 */
	public Vector<CatalogData> getFromURL(String url) throws UnknownHostException, MalformedURLException, IOException {
		// The confirmer never asks to stop, so only the loop's record condition or the end of
		// input ends reading.
		return getFromURL(url, new AliveConfirmer(){ 
			@Override
			public boolean isToRun() {
				return true;
			} 
		} ); 
	}
	
	/**
	 * Gets the data from the URL, converts the data in a Vector and
	 * returns it.
	 * 
	 * @param url the target URL to read from
	 * @param confirmer a <code>AliveConfirmer</code> object that tells whether to stop or to run
	 * @return the resulting vector of catalog data
	 * @throws java.net.UnknownHostException
	 * @throws java.net.MalformedURLException
	 * @throws java.io.IOException
	 */
	public Vector<CatalogData> getFromURL(String url, AliveConfirmer confirmer) throws UnknownHostException, MalformedURLException, IOException {
		Vector<CatalogData> vec = new Vector<CatalogData>();
		BufferedReader reader = getURLReader(url);
		String lineread = null;
		// The stop request is checked before every line, so a cancelled run still returns the
		// records collected so far. Reading stops as soon as maxRecords records are in the vector;
		// a maxRecords under 1 reads all.
		try {
			while (confirmer.isToRun() && (maxRecords < 1 || vec.size() < maxRecords)  && (lineread = reader.readLine()) != null) {
				useLine(lineread, vec);
			}
		} finally {
			reader.close();
		}
		return vec;
	}
	
	/**
	 * This method needs to be implemented by derivates. It converts the HTML data
	 * into the vector of CatalogData objects.
	 * 
	 * @param line the HTML data line to use as input
	 * @param output the vector of CatalogData objects as converted data
	 */
	protected abstract void useLine(String line, Vector<CatalogData> output);

	protected BufferedReader getFileReader(File f) throws FileNotFoundException {
		// Files are read as ISO-8859-1, the same charset the catalog fetcher uses for provider
		// responses.
		Charset charset = Charset.forName("ISO-8859-1");
	    return new BufferedReader(
	    		new InputStreamReader(
	                     new FileInputStream(f), charset)
	    		);
	}
	
}
