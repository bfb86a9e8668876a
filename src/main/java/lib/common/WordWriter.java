/*
 * Fills a word-processing letter template with a reader's address, dates, fees and a table of
 * listed media by typing text at named bookmarks. The constructor prepares a two-decimal number
 * format, one reusable data object per record type and a return-date text. prepareDocument loads
 * the reader, opens the template and then writes the address blocks, salutation, invoice or
 * reminder fields, the media rows and their total, in that order. Subclasses supply book, which
 * takes the same LetterData.
 */
package lib.common;

import de.lorvatra.util.AbstractWordProcessing;
import de.lorvatra.util.DateString;
import de.lorvatra.util.PriceFormat;

import java.sql.Date;
import java.text.DecimalFormat;

import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMahnung;
import lib.data.DoMedien;
import lib.data.InvoiceData;
import lib.data.LetterData;

/**
 * Base class for filling word processing letter templates
 */
public abstract class WordWriter {
    protected DecimalFormat decimalFieldFormat;
    /**
     * Created once and reloaded by every prepareDocument call, so between calls they hold whatever
     * record was loaded last.
     */
    protected DoLeser doLeser;
    protected DoAusl doAusl;
    protected DoMedien doMedien;
    protected DoKata doKata;
    protected DoAuslGru doAuslGru;
    protected DoMahnung doMahnung;

    /**
     * Computed once in the constructor, so a long-lived writer keeps printing the return date from
     * when it was built.
     */
    private String returnDateT;
    private int decimalPlaces = 2;

    public WordWriter() {
        decimalFieldFormat = (DecimalFormat) DecimalFormat.getInstance();
        decimalFieldFormat.setMinimumFractionDigits(decimalPlaces);
        decimalFieldFormat.setMaximumFractionDigits(decimalPlaces);
        doLeser = new DoLeser();
        doAusl = new DoAusl();
        doMedien = new DoMedien();
        doKata = new DoKata();
        doAuslGru = new DoAuslGru();
        doMahnung = new DoMahnung();
        Date retDate = new DoAusl().getTargetDate(Parameter.getInstance().getValueAsInt(Parameter.DAYS_BETWEEN_REMINDER_AND_RETURN));
        returnDateT = new DateString(retDate).getEditableDateStringShort();
    }

    public void prepareDocument(LetterData letterData, AbstractWordProcessing awp, String filenameToOpen) {
        double sum = 0.0;
        double price = 0.0;
        int loop = 0;
        // Charges are integers in hundredths, later scaled by 0.01. For example, 150 per reminder
        // plus 3 media at 50 each gives 300, which is printed as 3.00. Only non-invoice letters
        // print the charge.
        int dunningCharge = Parameter.getInstance().getValueAsInt(Parameter.DUNNING_CHARGE_PER_REMINDER);
        int dunningChargePerMedia = Parameter.getInstance().getValueAsInt(Parameter.DUNNING_CHARGE_PER_MEDIA);
        dunningCharge += letterData.mediaVector.size() * dunningChargePerMedia;
        doLeser.load(letterData.leserNi);
        String auslGrpBz = "";
        // A group number of zero or less leaves the Ausleihgruppe bookmarks empty.
        if (doLeser.getInt("AuslGruNi") > 0) {
            doAuslGru.load(doLeser.getInt("AuslGruNi"));
            auslGrpBz = doAuslGru.getText("AuslGruBz");
        }

        awp.createNewDocumentFromTemplate(filenameToOpen);

        // Address lines go to bookmarks numbered from Addressline1, one per line the reader record
        // returns for the chosen recipient.
        String[] addresses = doLeser.getAdresslines(letterData.writeToGuardianIfAvailable);
        for (int i = 0; i < addresses.length; i++) {
            awp.typeTextAtBookmark("Addressline" + (i + 1), addresses[i]);
        }
        awp.typeTextAtBookmark("Nachname", doLeser.getText("Nachname"));
        awp.typeTextAtBookmark("Vorname", doLeser.getText("Vorname"));
        awp.typeTextAtBookmark("Strasse", doLeser.getText("Strasse"));
        awp.typeTextAtBookmark("PLZOrt", doLeser.getText("PLZ") + " " + doLeser.getText("Ort"));
        awp.typeTextAtBookmark("Ausleihgruppe", auslGrpBz);

        // The same fields are written again to the "2"-suffixed bookmarks so the template can show
        // them in a second place.
        awp.typeTextAtBookmark("Nachname2", doLeser.getText("Nachname"));
        awp.typeTextAtBookmark("Vorname2", doLeser.getText("Vorname"));
        awp.typeTextAtBookmark("Strasse2", doLeser.getText("Strasse"));
        awp.typeTextAtBookmark("PLZOrt2", doLeser.getText("PLZ") + " " + doLeser.getText("Ort"));
        awp.typeTextAtBookmark("Ausleihgruppe2", auslGrpBz);

        awp.typeTextAtBookmark("Salutation", doLeser.getSalutation(letterData.writeToGuardianIfAvailable));

        // The "fuer" line with the reader's first name is only added when the letter goes to the
        // guardian.
        if (doLeser.isToWriteToGuardian(letterData.writeToGuardianIfAvailable)) {
            awp.typeTextAtBookmark("fuer", R.getString("fuer") + " " + doLeser.getText("Vorname"));
        }

        if (letterData instanceof InvoiceData) {
            awp.typeTextAtBookmark("Rechnungsnummer", String.valueOf(((InvoiceData) letterData).invoiceNbr));
            awp.typeTextAtBookmark("Rechnungsnummer2", String.valueOf(((InvoiceData) letterData).invoiceNbr));
            awp.typeTextAtBookmark("Buchungszeichen", ((InvoiceData) letterData).buchungszeichen);
            awp.typeTextAtBookmark("Buchungszeichen2", ((InvoiceData) letterData).buchungszeichen);
            awp.typeTextAtBookmark("Datum", new DateString(((InvoiceData) letterData).invoiceDate).getEditableDateStringShort());
            awp.typeTextAtBookmark("Datum2", new DateString(((InvoiceData) letterData).invoiceDate).getEditableDateStringShort());
        } else {
            awp.typeTextAtBookmark("Datum", new DateString().getEditableDateStringShort());
            awp.typeTextAtBookmark("Datum2", new DateString().getEditableDateStringShort());
            awp.typeTextAtBookmark("Zurueck", returnDateT);
            awp.typeTextAtBookmark("Zurueck2", returnDateT);
            String value = decimalFieldFormat.format(0.01 * dunningCharge);
            awp.typeTextAtBookmark("Gebuehr", value);
            awp.typeTextAtBookmark("Gebuehr2", value);
        }

        awp.beginWorkingWithTable();
        String barcodeNbr;
        // An item with a positive medium number uses its loaded item record for the catalog link,
        // barcode label and price. Otherwise only the catalog record is loaded, and its purchase
        // code and the price stored in the letter data are used.
        for (LetterData.Media toBook : letterData.mediaVector) {
            if (toBook.medienNi > 0) {
                doMedien.load(toBook.medienNi);
                doKata.load(doMedien.getInt("KatalogNi"));
                barcodeNbr = doMedien.getText("MedienEtik");
                price = doMedien.getDouble("Preis");
            } else {
                doKata.load(toBook.katalogNi);
                barcodeNbr = doKata.getText("KaufCode");
                price = toBook.price;
            }
            // The first item writes into the current row, and each later item adds a row first, so
            // N items fill N rows.
            if (loop > 0) awp.newRow();
            awp.typeTextAtBookmark("Medienart", doKata.getText("MedArtKb"));
            awp.typeTextAtBookmark("Titel", doKata.getText("RAKkurz"));
            awp.typeTextAtBookmark("Signatur", doKata.getSignature());
            awp.typeTextAtBookmark("Barcodenummer", barcodeNbr);
            awp.typeTextAtBookmark("Preis", PriceFormat.format(price));
            sum += price;
            loop++;
        }
        awp.endWorkingWithTable();
        // The total is only written when positive, so all-zero prices leave the Summe bookmarks
        // untouched.
        if (sum > 0.0) {
            awp.typeTextAtBookmark("Summe", PriceFormat.format(sum));
            awp.typeTextAtBookmark("Summe2", PriceFormat.format(sum));
        }
    }

    public abstract void book(LetterData letterData);
}
