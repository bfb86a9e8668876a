/*
 * Lists recorded damage entries sorted by detection date and exports the current result to a CSV
 * file. For each list row, getRowObjects starts from the damage row. It loads the medium through
 * MedienNi, then the catalog entry through the medium's KatalogNi, then the reader when one is
 * referenced. The Exp button runs the inner Export in a GenericInterruptibleThread and hands it
 * the list's current where condition, so the file covers the rows the filter selects. Export
 * repeats the same lookups with its own data objects and writes one line per damage row.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.ExportStd;
import de.lorvatra.util.DateString;
import de.lorvatra.wuic.ColumnDataListFrame;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.Connection;
import java.text.DecimalFormat;

import lib.common.Global;
import lib.common.R;
import lib.data.DoBeschaed;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoLeserAbg;
import lib.data.DoMedien;

public class FrBeschaedSl extends ColumnDataListFrame {

	/**
	 * Set by createListDataObjects. When getRowObjects runs it is positioned on the row being
	 * shown, and that method reads all its keys from it.
	 */
	private DoBeschaed doBeschaed;
   /**
    * These helper data objects serve the list rows; the inner Export class has its own, because it
    * runs in its own thread. They are reloaded for every row, so they only hold the current row's
    * data.
    */
   private DoMedien doMedien = new DoMedien(GlobalInWui.getInstance());
   private DoKata doKata = new DoKata(GlobalInWui.getInstance());
   private DoLeser doLeser = new DoLeser(GlobalInWui.getInstance());
   private DoLeserAbg doLeserAbg = new DoLeserAbg(GlobalInWui.getInstance());

	/**
	 * Opens the shared main instance, creating it first if none exists yet.
	 */
	public static void openMainInstance(Frame ownerFrame) {
		getOrCreateMainInstance(ownerFrame).open();
	}

	public static FrBeschaedSl getOrCreateMainInstance(Frame ownerFrame) {
		return (FrBeschaedSl) getOrCreateMainInstance(FrBeschaedSl.class, ownerFrame);
	}

	public FrBeschaedSl() {
		this(null);
	}
	
	public FrBeschaedSl(Frame ownerFrame) {
		// The five header labels must stay in the same order as the array built by getRowObjects
		// and the widths passed on the next line.
		super(ownerFrame, new String[] {
				R.getString("Datum"), 
				R.getString("Beschaedigung"), 
				R.getString("Medien-Etikett"),
				R.getString("Titel"), 
				R.getString("Leser") });
		setPreferredColumnWidth(new int[] { 50, 150, 50, 100, 100 });
		setTitle(R.getString("Beschaedigungen"));
		setAutoInitialListFill(true);
		inquiryHistory.setVisible(false);
		setAssociatedPropertyAdministration(new FrBeschaedPr());
      
      MustButton expButton = new MustButton(R.getString("Exp"));
      expButton.setToolTipText(R.getString("Exportiert_das_Ergebnis_vollstaendig."));
      panelSelectButtons.add(expButton);
      
      expButton.addActionListener(new ActionListener() {

			public void actionPerformed (ActionEvent e) {
				generalActionBeginnung();
            // The export always writes to this fixed file name in the user data directory.
            String outputFileName = Global.getPerpustakaanUserDataDir() + "/Beschaedigungen.csv";
				GenericInterruptibleThread c = new GenericInterruptibleThread("Export");
   			final Export export = new Export(c, outputFileName);
				// Progress of the export is shown in the controller frame of the export thread.
				export.setStatusInfoPresenter(c.getThreadControllerFrame());
				// Passes the list's current filter, so the exported rows match what the list
				// selects rather than the whole table.
				export.setWhereCondition(getElaboratedWhereCondition());
				c.start(new Runnable() {
					public void run() {
						try {
							// On success a dialog shows the file path. An IOException is logged
							// and its message is shown instead.
							export.processExport();
	                  StandardDialog.presentText(ownerFrame, new String[] { 
		   					"Exportdatei erstellt. Siehe", outputFileName });
						} catch(IOException exc) {
							Logger.getInstance().error(this.getClass(), exc);
	                  StandardDialog.presentText(ownerFrame, new String[] { exc.getMessage() });
						}
					}
				});
			}
		});

		creationEnding();
		// The new, copy and properties buttons are hidden once creationEnding has run, so the list
		// can only be viewed and exported.
		buttonNew.setVisible(false);
      buttonCopy.setVisible(false);
      buttonProperties.setVisible(false);
	}
	
	protected DataObject createListDataObjects(Connection conn) {
		// Keeps the created object in doBeschaed so getRowObjects can read the current row from
		// it.
		return doBeschaed = new DoBeschaed(conn);
	}
	
	public String getSelectionFields() {
		return "*";
	}
	
	public String getWhereCondition() {
		return createWhereCondition().toString();
	}
	
	public String getOrderByFields() {
		// Rows are ordered by detection date (ErkennDat).
		return "ErkennDat";
	}

	public Object[] getRowObjects() {
      // Chained lookups: the medium comes from the damage row, and the catalog entry comes from
      // the medium. The title column therefore depends on both loads.
      doMedien.load(doBeschaed.getInt("MedienNi"));
      doKata.load(doMedien.getInt("KatalogNi"));

		String leserName = null;
		// A LeserNi of zero or less means no reader. Otherwise DoLeser is tried first and
		// DoLeserAbg second. If both loads fail, the name stays null and the anonymised label
		// below is used.
		if (doBeschaed.getInt("LeserNi") > 0) {
			if (doLeser.load(doBeschaed.getInt("LeserNi"))) {
				leserName = doLeser.getTitledFullName();
			} else if (doLeserAbg.load(doBeschaed.getInt("LeserNi"))) {
				leserName = doLeserAbg.getTitledFullName();
			}
		}
		if (leserName == null) {
			leserName = "- " + R.getString("anonymisiert") + " -";
		}

		return new Object[] { doBeschaed.getDate("ErkennDat"), 
				doBeschaed.getText("BeschaedBz"), 
            doMedien.getText("MedienEtik"), 
            doKata.getRAKline1(),
				leserName };
	}

   /**
    * Writes the export file. ExportStd supplies mainDataObject positioned on each row in turn,
    * together with fileWriter and addValue. This class adds the header line and the row format.
    */
   class Export extends ExportStd {

      /**
       * Fixed to two fraction digits in the constructor, so a price of 12.5 is written as 12.50,
       * using the default locale's decimal separator.
       */
      private DecimalFormat decimalFieldFormat = (DecimalFormat) DecimalFormat.getInstance();
      private DoMedien doMedien = new DoMedien(GlobalInWui.getInstance());
      private DoKata doKata = new DoKata(GlobalInWui.getInstance());
      private DoLeser doLeser = new DoLeser(GlobalInWui.getInstance());

      public Export(GenericInterruptibleThread c, String outputFileName) {
         // Uses its own DoBeschaed as the main data object, separate from the list's doBeschaed,
         // because the export runs on another thread.
         super(c, new DoBeschaed(GlobalInWui.getInstance()), outputFileName);
         decimalFieldFormat.setMinimumFractionDigits(2);
         decimalFieldFormat.setMaximumFractionDigits(2);
      }

      /**
       * Writes 19 header columns: seven damage and media fields, four reader fields and eight
       * address lines. exportRow must produce the same count.
       */
      protected void writeColumnHeader() throws IOException {
         StringBuffer buffer = new StringBuffer();
         addValue(buffer, "ErkennDat");
         addValue(buffer, "BeschaedBz");
         addValue(buffer, "MedienEtik");
         addValue(buffer, "MedArtKb");
         addValue(buffer, "Signatur");
         addValue(buffer, "Titel");
         addValue(buffer, "Preis");
         addValue(buffer, "Nachname");
         addValue(buffer, "Vorname");
         addValue(buffer, "Geschlecht");
         addValue(buffer, "Anrede");
         for (int i=1; i<=8; i++) {
            addValue(buffer, "Adresszeile " + i);
         }
         buffer.append("\r\n");
         fileWriter.write(buffer.toString());
      }

      protected void exportRow() throws IOException {
         doMedien.load(mainDataObject.getInt("MedienNi"));
         doKata.load(doMedien.getInt("KatalogNi"));

			boolean leserAdresseOk = false;
			// Only DoLeser is consulted here. If LeserNi is not positive or the load fails,
			// leserAdresseOk stays false and all reader columns are left empty.
			if (mainDataObject.getInt("LeserNi") > 0) {
				leserAdresseOk = doLeser.load(mainDataObject.getInt("LeserNi"));
			}

         StringBuffer buffer = new StringBuffer();
         addValue(buffer, new DateString(mainDataObject.getDate("ErkennDat")).getEditableDateStringShort());
         addValue(buffer, mainDataObject.getText("BeschaedBz"));
         addValue(buffer, doMedien.getText("MedienEtik"), true);
         addValue(buffer, doKata.getText("MedArtKb"));
         addValue(buffer, doKata.getSignature());
         addValue(buffer, doKata.getRAKline1());
         // Writes the medium's price with two decimals.
         addValue(buffer, decimalFieldFormat.format(doMedien.getDouble("Preis")));

			if (leserAdresseOk) {
				boolean salutation = true;
				addValue(buffer, doLeser.getText("Nachname"));
				addValue(buffer, doLeser.getText("Vorname"));
				addValue(buffer, doLeser.getText("Geschlecht"));
				addValue(buffer, doLeser.getSalutation(salutation));
				// The address is always written as exactly eight columns. Five lines become five
				// values plus three empty ones, and lines beyond the eighth are dropped.
				String[] adresslines = doLeser.getAdresslines(salutation);
				for (int i=0; i<8; i++) {
					if (i < adresslines.length) {
						addValue(buffer, adresslines[i]);
					} else {
						addValue(buffer, "");
					}
				}
			} else {
				// Twelve empty values stand for the four name fields plus eight address lines,
				// which keeps the row aligned with the 19-column header.
				for (int i=1; i<=12; i++) {
					addValue(buffer, "");
				}
			}

         // Each line ends with CR LF.
         buffer.append("\r\n");
         fileWriter.write(buffer.toString());
      }
   }
}
