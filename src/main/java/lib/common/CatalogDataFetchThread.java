/*
 * Fetches the catalog record for one ISBN or ISSN on a batch thread. runCore passes the ISBN to
 * provideCatalogData, which uses the configured mode to choose an SRU service that returns MARC21
 * XML, a list of providers queried through one gateway URL, or both. The result is left in
 * catalogData and source for the getters, and a failure becomes an event error message rather than
 * an exception. setISBN and setISSN must be called before the thread runs. Class loading installs
 * a cookie manager for the whole JVM.
 */
package lib.common;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.InterruptibleBatchThread;
import de.lorvatra.util.StringFunctions;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class CatalogDataFetchThread extends InterruptibleBatchThread {

	private static final boolean verbose = false;
	
    /**
     * getReader fills the bracketed placeholders for each query; the rest of the query is fixed.
     */
    private static String urlPatternForISBN = "http://z3950.de/zack/cgi/nph-z?d=[PROVIDER]&z=@attr+5%3D100+@attr+1%3D[ATTRKEY]+%2522[KEY]%2522&p=1&m=1&f=[DATAFORMAT]&e=F&c=latin1&t=1&r=1";

    static {
        Logger.getInstance().debug(CatalogDataFetchThread.class,"Setting cookie manager");
        // Runs once when the class loads and accepts every cookie on every URL connection in the
        // JVM, not only this thread's.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    /**
     * Logs every system property at info level, one line each.
     */
    private void showProperties() {
        Enumeration<?> enumeration = System.getProperties().propertyNames();
        while (enumeration.hasMoreElements()) {
        	String key = (String)enumeration.nextElement();
        	Logger.getInstance().info(this.getClass(), key + " = " + System.getProperty(key));
        }
    }
    
    private String ISBN;
    
    public void setISBN(String isbn) {
        this.ISBN = isbn;
    }
    
    /**
     * When set, the ISSN replaces the ISBN in the query. The SRU path switches on any non-null
     * value, but getReader switches only on a non-empty one.
     */
    private String ISSN;
    
    public void setISSN(String issn) {
        this.ISSN = issn;
    }

    @Override
    protected void runCore() {
        provideCatalogData(ISBN);
    }
    
    /**
     * "SRUZACK" tries SRU first and falls back to the provider list only when SRU returns no
     * records; "SRU" uses SRU alone; any other value uses the provider list alone. An exception
     * from either path is caught below, so in "SRUZACK" an exception thrown by SRU ends the search
     * without trying the providers.
     */
    private void provideCatalogData(String isbn) {
        try {
        	boolean dataAvailable = false;
    		if(Parameter.getInstance().getValue(Parameter.FREMDDATEN_BEZUG).equals("SRUZACK")) {
    			dataAvailable = provideCatalogDataSRU(isbn);
    			if (!dataAvailable)
    				dataAvailable = provideCatalogDataZACK(isbn);
    		} 
    		else if(Parameter.getInstance().getValue(Parameter.FREMDDATEN_BEZUG).equals("SRU")) {
    			dataAvailable = provideCatalogDataSRU(isbn);
    		} 
    		else {
    			dataAvailable = provideCatalogDataZACK(isbn);
    		} 
    		if (!dataAvailable) {
    			setEventErrorMessage( R.getString("Keiner_der_Anbieter_lieferte_Daten_zu_dieser_ISBN") );
    		}
    	}
    	catch(Exception e) {
    		Logger.getInstance().error(this.getClass(), e);
    		setEventErrorMessage( R.getString("Internet-Dienst_nicht_zugaenglich") + ": " + e.toString() );
    	}
    }

    private boolean provideCatalogDataSRU(String isbn) throws Exception {
    	// The ISBN is placed between a configured prefix and suffix; both come from the
    	// parameters, so the shape of the query depends entirely on configuration.
    	String url = Parameter.getInstance().getValue(Parameter.SRU_URL_BEFORE_ISBN) + isbn + Parameter.getInstance().getValue(Parameter.SRU_URL_AFTER_ISBN);
    	if (ISSN != null)
	    	url = Parameter.getInstance().getValue(Parameter.SRU_URL_BEFORE_ISSN) + ISSN + Parameter.getInstance().getValue(Parameter.SRU_URL_AFTER_ISSN);
    	setStatusInformation(R.getString("SRU") + " -> " + url);
    	XMLMARC21CatalogDataSource cds = new XMLMARC21CatalogDataSource();
    	Vector<CatalogData> datalist = cds.getFromURL(url);
    	// Keeps only the highest-scoring record, and records the URL as its source.
    	if (datalist.size() > 0) {
    		this.catalogData = CatalogData.getBestOf(datalist);
            // Some records come back without an ISBN; the searched value is filled in so the
            // record still carries its key.
            if (catalogData.ISBN.length() == 0) catalogData.ISBN = isbn; 
            this.source = url;
            return true;
    	}
        else {
            // Clears the result of any earlier fetch, so a fallback or caller never sees stale
            // data.
            this.catalogData = null;
            this.source = null;
            return false;
        }
    }
    
    /**
     * getCatalogReaderForZack has already set source and checked the first line.
     * SelfImportingCatalogData then reads the response from its start.
     */
    private boolean provideCatalogDataZACK(String isbn) throws UnknownHostException{
    	BufferedReader reader = getCatalogReaderForZack(isbn);
    	if (reader == null) {
			Logger.getInstance().debug(this.getClass(), "Resource not available");
			return false;
    	}
    	this.catalogData = new SelfImportingCatalogData(reader, isbn);
    	return true;
    }

    /**
     * Reads a fixed local file instead of the network, and returns null when the file is missing.
     */
    private BufferedReader getCatalogReaderFake() {
        try {
            return new BufferedReader(
            		new FileReader("C:/tempcm/catdata.txt")
            		);
        }
        catch (FileNotFoundException e) {
        	Logger.getInstance().error(this.getClass(), e);
            return null;
        }
    }

    /**
     * Logs every line of the first provider answer that matches. The reader is closed in finally,
     * and errors are logged rather than thrown.
     */
    @SuppressWarnings("unused")
	public void show(String isbn) {
    	try {
	    	BufferedReader reader = null;
			reader = getCatalogReaderForZack(isbn);
			if (reader == null) {
				Logger.getInstance().debug(this.getClass(), "Resource not available");
				return;
			}
	        String lineread = null;
	        try {
		        while ((lineread = reader.readLine()) != null) {
		        	Logger.getInstance().info(this.getClass(), lineread);
		        }
	        }
	        finally {
	        	reader.close();
	        }
	    }
		catch (Exception e) {
			Logger.getInstance().error(this.getClass(), e);
		}
    }
    
    /**
     * Tries providers in configured order and returns the first reader that matches. The loop ends
     * when a stop is requested, when every slot in defaultMabProvider has been tried, or at the
     * first blank provider name, so names after a blank are never used. I/O errors, including
     * unknown hosts, since UnknownHostException is an IOException, are logged and the next
     * provider is tried.
     */
    private BufferedReader getCatalogReaderForZack(String isbn) throws UnknownHostException {
    	// Reset first, so that when nothing is found source stays null.
    	source = null;
    	for (int index = 0; isToRun() && index < Parameter.defaultMabProvider.length && Parameter.getInstance().getMABProvider(index).trim().length() > 0; index++) {
    		setStatusInformation(Parameter.getInstance().getMABProvider(index) + R.getString("_wird_angefragt"));
    		try {
				BufferedReader reader = getReader(Parameter.getInstance().getMABProvider(index), isbn);
				// Only for the provider "loc": when the hyphenated form finds nothing, the search
				// is repeated without hyphens, for example "3-123-45678-9" becomes "3123456789".
				if (Parameter.getInstance().getMABProvider(index).equals("loc") && reader == null && isbn != null && isbn.length() > 0 && isbn.contains("-")) {
					String isbnWithoutHyphens = removeHyphens(isbn);
					reader = getReader(Parameter.getInstance().getMABProvider(index), isbnWithoutHyphens);
				}
		    	if (reader == null) {
		    	} 
		    	else {
    				source = Parameter.getInstance().getMABProvider(index);
    				return reader;
		    	}
    		}
    		catch(java.net.MalformedURLException e) {
    			Logger.getInstance().error(this.getClass(), e);
    		}
    		catch(java.io.IOException e) {
    			Logger.getInstance().error(this.getClass(), e);
    		}
    	}
    	return null;
    }
    
    /**
     * Drops every '-' and keeps all other characters in order; an input without hyphens comes back
     * unchanged.
     */
    private static String removeHyphens(String ISBN) {
    	char[] chars = ISBN.toCharArray();
    	StringBuffer sb = new StringBuffer();
    	for(int i=0;i< chars.length;++i) {
    		if (chars[i] == '-') continue;
    		sb.append(chars[i]);
    	}
    	return sb.toString();
    }
    
    private BufferedReader getReader(String provider, String isbn) throws java.net.MalformedURLException, java.io.IOException {
        String urlForISBN = urlPatternForISBN;
        // An ISSN query uses attribute 8 and usmarc output; otherwise the ISBN is sent with
        // attribute 7 and mab output. The provider is substituted last, the same way in both
        // cases.
        if (this.ISSN != null && this.ISSN.length() > 0) {
            urlForISBN = StringFunctions.replaceAll(urlForISBN, "[ATTRKEY]", "8");
    		urlForISBN = StringFunctions.replaceAll(urlForISBN, "[KEY]", this.ISSN);
            urlForISBN = StringFunctions.replaceAll(urlForISBN, "[DATAFORMAT]", "usmarc");
        }
        else {
            urlForISBN = StringFunctions.replaceAll(urlForISBN, "[ATTRKEY]", "7");
    		urlForISBN = StringFunctions.replaceAll(urlForISBN, "[KEY]", isbn);
	        urlForISBN = StringFunctions.replaceAll(urlForISBN, "[DATAFORMAT]", "mab");
        }
		urlForISBN = StringFunctions.replaceAll(urlForISBN, "[PROVIDER]", provider);
        BufferedReader reader = getURLReader(urlForISBN);
        if (reader != null) {
        	boolean found = false;
        	try {
	        	// The first line is only peeked at to recognise the format. reset rewinds, so the
	        	// importer reads the record from its start; the mark holds for a first line of up
	        	// to 8192 characters, however many reads it arrives in.
	        	reader.mark(8192);
		        String line = reader.readLine();
		        // Empty answers, permission refusals and unrecognised formats all count as not found,
		        // and the caller then tries the next provider; their reader is closed here.
		        if (line != null && line.length() > 0 && ! line.startsWith("Permission denied")) {
		        	if (isMAB2(line) || isMarc(line)) {
		        		reader.reset();
		        		found = true;
		        		Logger.getInstance().debug(this.getClass(), "found " + ISBN + " at " + provider);
		        		return reader;
		        	}
		        }
        	}
        	finally {
        		if (!found) reader.close();
        	}
        }
        return null;
    }
    
    /**
     * Needs the "### " prefix and at least 28 characters; the character at index 27 must be 'h' or
     * 'u'. Example: the sample line in the ruler below has 'h' there and passes.
     */
    private boolean isMAB2(String line) {
    	if (line.length() < 28) return false;
    	if (! line.startsWith("### ")) return false;
//		0     1    2    3    4    5    6    7    8    9    0    1    2    3    4    5    6    7    8 
//012345678.0123456789.0123456789.0123456789.0123456789.0123456789.0123456789.0123456789.0123456789
//### 30060.030014                     h      6500001    L    @                                

    	if (line.substring(27, 28).equals("h") || line.substring(27, 28).equals("u")) {
    		return true;
    	}
    	return false;
    }
    
    
    /**
     * Shares the prefix and length checks with isMAB2 but accepts only '0' at index 27, so no line
     * can match both.
     */
    private boolean isMarc(String line) {
    	if (line.length() < 28) return false;
    	if (! line.startsWith("### ")) return false;
//		0     1    2    3    4    5    6    7    8    9    0    1    2    3    4    5    6    7    8 
//012345678.0123456789.0123456789.0123456789.0123456789.0123456789.0123456789.0123456789.0123456789
//### 30060.030014                     0      6500001    L    @                                ist Marc
    	if (line.substring(27, 28).equals("0")) return true;
    	return false;
    }
    
	/**
	 * The URL comes from Parameter.getURL rather than directly from the string. When a proxy is in
	 * use and no proxy user is set, an empty Basic Proxy-Authorization header is sent. Reads time
	 * out after 30 seconds, but no connect timeout is set.
	 */
	private BufferedReader getURLReader(String urlString) throws MalformedURLException, IOException {
		URL url = Parameter.getInstance().getURL(urlString);
		URLConnection connection = url.openConnection();
		if (Parameter.getInstance().isProxyPortToUse()) {
			if (Parameter.getInstance().getProxyUser().length() == 0) {
				connection.setRequestProperty("Proxy-Authorization", "Basic ");
			}
		}
		connection.setReadTimeout(30000);
		connection.connect();
		return new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
	}

	/**
	 * Both the gateway answers and the variant readers decode the response as ISO-8859-1.
	 */
	private Charset charset = Charset.forName("ISO-8859-1");

	/**
	 * Null until a fetch succeeds; each fetch overwrites it, and a failed SRU attempt sets it back
	 * to null.
	 */
	private CatalogData catalogData;
	
	public CatalogData getCatalogData() {
		return this.catalogData;
	}
	
	/**
	 * Holds the SRU URL or the name of the provider that answered; it is null when nothing was
	 * found.
	 */
	private String source;
	
	public String getSource() {
		return source;
	}
	
	///////////// Varianten /////////////////

	private BufferedReader getURLReaderVarianteVersuchVerallgemeinerungAnlaesslichAltaner(String urlString) throws MalformedURLException, IOException {
		// Sets the proxy through JVM-wide system properties and the default Authenticator, so
		// every later connection in the process is affected. Without a proxy it clears proxySet
		// and opens the stream directly.
		HttpURLConnection connection = null;
		Logger.getInstance().debug(this.getClass(), urlString);
		if (Parameter.getInstance().isProxyPortToUse()) {
			String proxyUser = Parameter.getInstance().getProxyUser();
			String proxyPass = Parameter.getInstance().getProxyPassword();
			if (proxyUser.length() > 0) {
    			Authenticator.setDefault(new SimpleAuthenticator(proxyUser, proxyPass));
			}
			URL url = new URL(urlString);
			Properties properties = System.getProperties();
			properties.setProperty("proxySet", "true");
			properties.setProperty("http.proxyHost", Parameter.getInstance().getProxyHost());
			properties.setProperty("http.proxyPort", Integer.toString(Parameter.getInstance().getProxyPort()));
			if (proxyUser.length() > 0) properties.setProperty("http.proxyUser", proxyUser);
			if (proxyPass.length() > 0) properties.setProperty("http.proxyPassword", proxyPass);
			connection = (HttpURLConnection) url.openConnection();
			if (proxyUser.length() == 0) {
				connection.setRequestProperty("Proxy-Authorization", "Basic ");
			}
	        connection.connect();
		} else {
			System.setProperty("proxySet", "false");
			URL url = new URL(urlString);
			return new BufferedReader(new InputStreamReader(url.openStream(), charset));
		}
		return new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
	}

	/**
	 * Sets the proxy host and port the same way but never installs credentials, and always sends
	 * an empty Basic Proxy-Authorization header.
	 */
	private BufferedReader getURLReaderFarlandVariante(String urlString) throws MalformedURLException, IOException {
		HttpURLConnection connection = null;
		Logger.getInstance().debug(this.getClass(), urlString);
		if (Parameter.getInstance().isProxyPortToUse()) {
			URL url = new URL(urlString);
			Properties properties = System.getProperties();
			properties.setProperty("proxySet", "true");
			properties.setProperty("http.proxyHost", Parameter.getInstance().getProxyHost());
			properties.setProperty("http.proxyPort", Integer.toString(Parameter.getInstance().getProxyPort()));
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Proxy-Authorization", "Basic ");
			connection.connect();
			return new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
		} else {
			System.setProperty("proxySet", "false");
			URL url = new URL(urlString);
			return new BufferedReader(new InputStreamReader(url.openStream(), charset));
		}
	}
	
	/**
	 * With a proxy user, installs credentials and proxy properties and connects normally. Without
	 * one, it builds an http URL aimed at the proxy host and port, with the whole target URL as
	 * the path, so the request is sent straight to the proxy.
	 */
	private BufferedReader getURLReaderForNortonRose(String urlString) throws MalformedURLException, IOException {
		HttpURLConnection connection = null;
		Logger.getInstance().debug(this.getClass(), urlString);
		URL url = null;
		if (Parameter.getInstance().isProxyPortToUse()) {
			String proxyUser = Parameter.getInstance().getProxyUser();
			String proxyPass = Parameter.getInstance().getProxyPassword();
			if (proxyUser.length() > 0) {
    			Authenticator.setDefault(new SimpleAuthenticator(proxyUser, proxyPass));
    			url = new URL(urlString);
    			Properties properties = System.getProperties();
    			properties.setProperty("proxySet", "true");
    			properties.setProperty("http.proxyHost", Parameter.getInstance().getProxyHost());
    			properties.setProperty("http.proxyPort", Integer.toString(Parameter.getInstance().getProxyPort()));
    			properties.setProperty("http.proxyUser", proxyUser);
    			properties.setProperty("http.proxyPassword", proxyPass);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				return new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
			} else {
				url = new URL("http", Parameter.getInstance().getProxyHost(), Parameter.getInstance().getProxyPort(), urlString);
			}
		} else {
			System.setProperty("proxySet", "false");
			url = new URL(urlString);
		}
		return new BufferedReader(new InputStreamReader(url.openStream(), charset));
	}
	

}
