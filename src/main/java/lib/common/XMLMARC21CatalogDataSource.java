/*
 * Builds an SRU search URL for MARC21 XML and turns the response, given one line at a time, into
 * CatalogData items. The record field carries state across lines. A record-beginning line creates
 * a Record, and later lines become DataFields. A record-ending line decodes XML entities, passes
 * the Record to SRUUtil.parseMARC21 and clears it. Subfield lines inherit the tag and indicators
 * stored on the enclosing Record, so lines must arrive in document order.
 */
package lib.common;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.util.StringFunctions;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Catalog data source reading MARC21 XML records line by line
 */
public class XMLMARC21CatalogDataSource extends CatalogDataSource {
    private String finalUrl;
    private String baseUrl;
    private Record record;

    public class Record {
        public String header;
        public String lastTag = "";
        public String lastInd1 = "";
        public String lastInd2 = "";
        public Vector<DataField> dataFields = new Vector<>();

        public class DataField {
            public String tag = "";
            public String ind1 = "";
            public String ind2 = "";
            public String code = "";
            public String content = "";

            /**
             * A datafield opening sets and remembers the tag and indicators, a "<dc:" line takes
             * its tag and content directly, and any other line reuses the remembered values. For
             * example, after <datafield tag="245" ind1="1" ind2="0">, a line <subfield
             * code="a">Rot</subfield> yields tag 245, code a and content Rot.
             */
            public DataField(String line) {
                int idx;
                idx = line.indexOf("<datafield tag=\"");
                if (idx != -1) {
                    // The first quote after the match follows tag=, so this yields the tag value.
                    tag = getContentBetween(line, "\"", "\"", idx);
                    ind1 = getContentBetween(line, "ind1=\"", "\"", idx);
                    ind2 = getContentBetween(line, "ind2=\"", "\"", idx);
                    lastTag = tag;
                    lastInd1 = ind1;
                    lastInd2 = ind2;
                } else
                {
                    if ((idx = line.indexOf("<dc:")) != -1) {
                        tag = line.substring(idx + 4, line.indexOf(">", idx));
                        ind1 = "";
                        ind2 = "";
                        content = getContentBetween(line, ">", "</dc:", idx);
                        lastTag = tag;
                        lastInd1 = ind1;
                        lastInd2 = ind2;
                    } else {
                        tag = lastTag;
                        ind1 = lastInd1;
                        ind2 = lastInd2;
                    }
                }
                // The reset comes after the tag was taken, so a datafield opened and closed on one
                // line keeps its tag while later lines stop inheriting it.
                if (line.endsWith("</datafield>")) {
                    lastTag = "";
                    lastInd1 = "";
                    lastInd2 = "";
                }
                idx = line.indexOf("<subfield code=\"");
                if (idx != -1) {
                    code = getContentBetween(line, "code=\"", "\"", idx);
                    content = getContentBetween(line, "\">", "</subfield>", idx);
                }
            }

            /**
             * Returns the text between the first anfang at or after suchan and the next ende, or
             * empty if either marker is missing.
             */
            private String getContentBetween(String line, String anfang, String ende, int suchan) {
                int beginn = line.indexOf(anfang, suchan);
                if (beginn == -1) return "";
                int end = line.indexOf(ende, beginn + anfang.length());
                if (end == -1) return "";
                return line.substring(beginn + anfang.length(), end);
            }
        }
    }

    public XMLMARC21CatalogDataSource() {
        setCharSet(Charset.forName("UTF-8"));
    }

    public Vector<CatalogData> get(AliveConfirmer ak) throws UnknownHostException, MalformedURLException, IOException {
        return super.getFromURL(getURL(), ak);
    }

    public void setFinalUrl(String setFinalUrl) {
        finalUrl = setFinalUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * A non-empty finalUrl is returned as is, ignoring all search fields. Otherwise non-empty
     * terms are joined by +and+. For example, author "Max Muster" and titel "Rot" give
     * pica.per+%3D+%22Max+Muster%22+and+pica.tit+%3D+%22Rot%22. Full text and ISBN get no field
     * prefix, and ISBN skips replace.
     */
    protected String getURL() {
        if (finalUrl != null && finalUrl.length() > 0) {
            return finalUrl;
        }
        String query = baseUrl + "/?recordSchema=marcxml&operation=searchRetrieve&sortKeys=relevance,,0&query=";
        String queryTerm = "";
        if (author != null && author.length() > 0) {
            if (queryTerm.length() > 0) queryTerm += "+and+";
            queryTerm += "pica.per+%3D+%22" + replace(author) + "%22";
        }
        if (titel != null && titel.length() > 0) {
            if (queryTerm.length() > 0) queryTerm += "+and+";
            queryTerm += "pica.tit+%3D+%22" + replace(titel) + "%22";
        }
        if (schlagwort != null && schlagwort.length() > 0) {
            if (queryTerm.length() > 0) queryTerm += "+and+";
            queryTerm += "pica.slw+%3D+%22" + replace(schlagwort) + "%22";
        }
        if (volltext != null && volltext.length() > 0) {
            if (queryTerm.length() > 0) queryTerm += "+and+";
            queryTerm += replace(volltext);
        }
        if (isbn != null && isbn.length() > 0) {
            if (queryTerm.length() > 0) queryTerm += "+and+";
            queryTerm += isbn;
        }
        query += queryTerm;
        if (maxRecords > 0) {
            query += "&maximumRecords=" + maxRecords;
        }
        return query;
    }

    /**
     * Only spaces and lowercase ä, ö, ü and ß are changed, the letters becoming their UTF-8
     * percent codes.
     */
    private String replace(String string) {
        return string.replace(' ', '+').replace("ä", "%C3%A4").replace("ö", "%C3%B6").replace("ü", "%C3%BC").replace("ß", "%C3%9F");
    }

    @Override
    protected void useLine(String line, Vector<CatalogData> cdv) {
        Record.DataField df;
        if (record != null) {
            // Checking the ending before the beginning lets one line close a record and open the
            // next.
            if (lineContainsRecordEnding(line)) {
                for (Record.DataField rdf : record.dataFields) {
                    // &amp; is decoded last, so &amp;lt; becomes &lt; instead of being decoded
                    // twice into <.
                    rdf.content = StringFunctions.replaceAll(rdf.content, "&lt;", "<");
                    rdf.content = StringFunctions.replaceAll(rdf.content, "&gt;", ">");
                    rdf.content = StringFunctions.replaceAll(rdf.content, "&amp;", "&");
                }
                Logger.getInstance().debug(getClass(), "record ending, building catalog data item due to " + line);
                CatalogData catalogData = SRUUtil.parseMARC21(record);
                // A null or empty medart accepts every record.
                if (medart == null || medart.length() == 0 || medart.equals(catalogData.medArtKb)) {   // filter by medium type
                    cdv.add(catalogData);
                }
                record = null;
            }
        }
        if (record == null) {
            if (lineContainsRecordBeginning(line)) {
                Logger.getInstance().debug(getClass(), "new record due to line " + line);
                record = new Record();
            }
        }
        if (record != null) {
            df = record.new DataField(line);
            // Lines lacking a tag or content, such as bare closing tags, are not stored.
            if (df.tag.length() > 0 && df.content.length() > 0) {
                if (record != null) {
                    record.dataFields.add(df);
                }
                Logger.getInstance().debug(getClass(), "tag = " + df.tag + ", code = " + df.code + ", content = " + df.content);
            }
        } else {
            Logger.getInstance().debug(getClass(), "field without record");
        }
    }

    /**
     * Handles lines without entity decoding, filtering or field checks, returning the parsed item
     * on an ending line and null otherwise. A beginning line must come first because record is
     * dereferenced. The record is not cleared after being returned, so later lines join it until a
     * new beginning.
     */
    public CatalogData getDataUseLine(String line) {
        Record.DataField df;
        if (lineContainsRecordEnding(line)) {
            return SRUUtil.parseMARC21(record);
        } else {
            if (lineContainsRecordBeginning(line)) {
                record = new Record();
            }
        }
        df = record.new DataField(line);
        record.dataFields.add(df);
        return null;
    }

    /**
     * If <record> is not directly at the beginning of the line,
     * a <record xmlns="http://www.loc.gov/MARC21/slim"> can be found
     */
    private boolean lineContainsRecordBeginning(String line) {
        // The srw wrapper only counts at line start, while bare record tags count anywhere in the
        // line.
        return (line.startsWith("<srw:record>")
                || line.indexOf("<record xmlns") != -1
                || line.indexOf("<record>") != -1
                || line.indexOf("<record ") != -1
        );
    }

    private boolean lineContainsRecordEnding(String line) {
        // The srw closing tag only counts at line end, while </record> counts anywhere.
        return (line.endsWith("</srw:record>")
                || line.indexOf("</record>") != -1
        );
    }
}
