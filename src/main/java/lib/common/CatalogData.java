/*
 * Holds one bibliographic catalog record as a set of public fields, most of which default to empty
 * strings. getQuality scores how completely a record is filled, and getBestOf uses that score to
 * pick one record from several results of the same search. No field is checked for format, so any
 * text a source supplies is kept as it is.
 */
package lib.common;

import java.util.Iterator;
import java.util.Vector;

import lib.data.DoMedArt;

public class CatalogData {

	public String id = "";
	public String autor = "";
	public boolean verfasserWerk;
	public String titel = "";
	public String koerpers = "";
	public String einhSaTit = "";
	public String untTitel = "";
	public String bandangabe = "";
	public String nebenEintr = ""; 
	public String herausgeb = "";
	public String uebersetzt = "";
	public String verlag = "";
	public String verlagsort = "";
	/**
	 * Zero means unknown: getQuality counts the year only when it is above 0.
	 */
	public int erschJahr;
	public String reihe = "";
	public String systemId = "";
	public String signFort = "";
	public String signTeil3 = "";
	public String auflage = "";
	public String erschBem = "";
	public String erschWeise = "";
	public String heft = "";
	public String umfang = "";
	/**
	 * Starts as the first entry of the shared short media-type list, so a new record is never left
	 * without a media type.
	 */
	public String medArtKb = DoMedArt.StaticShortDescriptions[0];
	public String ISBN = "";
	public String illust = "";
	public String beilagen = "";
	public String fussnote = "";
	public String schlagwort = "";
	public String bestNr = "";
	public String annotation = "";
	public String zeitsTitel = "";
	public String erschVerl = "";
	public String ISSN = "";
	public String erschLand = "";
	public String sprache = "";
	public String fachnota = "";
	public String biblHinw = "";
	public int dokNr = 0;
	public String medienEtik = "";
	public String zugangsNr = "";
	public String imageLink = "";
	public String infoLink = "";
	
    /**
     * Scores how complete the record is. One big field outweighs all mid and small fields
     * together, which reach at most 43. One mid field outweighs all small ones, which reach at
     * most 3. Example: ISBN, title and author give 100 + 100 + 10 = 210.
     */
    public int getQuality() {
    	int bigWeight = 100;
    	int midWeight = 10;
    	int smallWeight = 1;
    	int quality = 0;
    	if (ISBN.length() > 0) quality += bigWeight;
    	if (titel.length() > 0) quality += bigWeight;
    	if (autor.length() > 0) quality += midWeight;
    	if (systemId.length() > 0) quality += midWeight;
    	if (erschJahr > 0) quality += midWeight;
    	if (annotation.length() > 0) quality += midWeight;
    	if (nebenEintr.length() > 0) quality += smallWeight;
    	if (verlag.length() > 0) quality += smallWeight;
    	if (verlagsort.length() > 0) quality += smallWeight;
    	return quality;
    }
    
    /**
     * Keeps the first record with the highest score, because ties do not replace it under the
     * strict comparison. Example: scores 110, 210 and 210 give the second record. An empty vector
     * leaves bestIndex at -1, and get(-1) then throws ArrayIndexOutOfBoundsException, so callers
     * check the size first.
     */
    public static CatalogData getBestOf(Vector<CatalogData> datalist) {
    	int bestIndex = -1;
    	int bestQuality = -1;
    	int index = -1;
    	Iterator<CatalogData> iterator = datalist.iterator();
    	while (iterator.hasNext()) {
    		++ index;
    		int quality = iterator.next().getQuality();
    		if (quality > bestQuality) {
    			bestQuality = quality;
    			bestIndex = index;
    		}
    	}
    	return datalist.get(bestIndex);
    }

}
