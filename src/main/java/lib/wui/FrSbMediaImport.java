/*
 * Imports media titles from a CSV or text file through CsvMediaImport in an interruptible
 * background thread. The constructor lists the expected columns, sets up a file chooser defaulting
 * to Medien.csv and adds a charset choice. isInputAccepted requires an existing file and refuses
 * the import once the Katalog table holds 2000 or more rows. act wires cancellation and the
 * maxImport cap into the importer, then runs the import and reports the imported title count to
 * the owner frame if that frame is a MessageReceiver.
 */
package lib.wui;

import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.util.GenericFileFilter;
import de.lorvatra.wuic.FileSpecification;
import de.lorvatra.wuic.GenericInterruptibleThread;
import de.lorvatra.wuic.ParameterDialog;
import de.lorvatra.wuic.StandardDialog;
import de.lorvatra.wuic.VariableChoice;

import java.awt.Frame;
import java.io.File;
import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.sql.SQLException;

import lib.common.ApplConst;
import lib.common.CsvMediaImport;
import lib.common.Global;
import lib.common.ParamLoc;
import lib.common.R;

public final class FrSbMediaImport extends ParameterDialog {

	/**
	 * Only .csv and .txt files are offered in the chooser.
	 */
	private static String[] fileExt = {".csv", ".txt"};

	private GenericInterruptibleThread thread;

	private CsvMediaImport csvMediaImport;
	private FileSpecification importFileSpec;
	private VariableChoice dbCharset;

	/**
	 * Upper bound on imported titles, checked before each line by the alive confirmer;
	 * setMaxImport replaces it.
	 */
	private int maxImport = 999999999;

	private File importFile;

	public FrSbMediaImport(Frame frame) {
		super(frame);
		setTitle(R.getString("MedImp0"));
		newPanel();
		String[] explanationLines = new String[] {
				R.getString("MedImp1"),
				R.getString("MedImp2") + " " + R.getString("MedImp3"),
				"",
				R.getString("MedImp4"),
				" - " + R.getString("Medien-Nummer_(Barcode-Etitekett,_eindeutig)"),
				" - " + R.getString("ISBN"),
				" - " + R.getString("Autor"),
				" - " + R.getString("Titel"),
				" - " + R.getString("Untertitel"),
				" - " + R.getString("Band"),
				" - " + R.getString("Verlagsort"),
				" - " + R.getString("Verlag"),
				" - " + R.getString("Erscheinungsjahr"),
				" - " + R.getString("VerfWerk"),
				" - " + R.getString("Nebeneintraege"),
				" - " + R.getString("Medienart"),
				" - " + R.getString("Systematikgruppe"),
				" - " + R.getString("Zusatz_zur_Systematikgruppe,_z.B._Titelbeginn"),
				" - " + R.getString("Zusatz_zur_Systematikgruppe_2"),
				" - " + R.getString("Umfangsangabe"),
				" - " + R.getString("Schlagworte"),
				" - " + R.getString("Reihe"),
				" - " + R.getString("Annotation"),
				" - " + R.getString("Auflage"),
				"",
				R.getString("MedImp99")
		};
		for (int i = 0; i < explanationLines.length; i++) {
			currentAttributeList.appendInfoLine(explanationLines[i]);
		}
		currentAttributeList.appendInfoLine(" ");
		importFileSpec = new FileSpecification(frame);
		importFileSpec.setFilter(new GenericFileFilter(fileExt));
		importFileSpec.addTo(currentAttributeList, R.getString("Import-Datei"));
		dbCharset = createChoice("DB-Charset", ApplConst.CHARSETS);
		// Starts with the charset stored in ParamLoc.
		dbCharset.setSelectedItemKey(ParamLoc.getDBcharSet());
		// A single importer per dialog, reused on each act call; its import count feeds both the
		// cap check and the result message.
		csvMediaImport = new CsvMediaImport();
		setFilePath(Global.getEigeneDateien());
		creationEnding();
	}

	private void setFilePath(String filePath) {
		importFileSpec.setFilePath(filePath + "/" + "Medien.csv");
	}
	
	public void setMaxImport(int maxImport) {
		this.maxImport =  maxImport;
	}

	@Override
	protected boolean isInputAccepted() {
		if (importFileSpec.getFileName().length() == 0) {
			importFileSpec.requestFocus();
			setMessageToKeep(R.getString("Datei_muss_angegeben_werden"));
			return false;
		}
		// Kept for act, which reads its path; act relies on this validation having run.
		importFile = new File(importFileSpec.getFileName());
		if (!importFile.exists()) {
			importFileSpec.requestFocus();
			setMessageToKeep(R.getString("Datei_nicht_zugaenglich"));
			return false;
		}
		ResultSet rs = null;
		try {
			rs = Global.getInstance().getMainConnection().prepareStatement("select count(*) from Katalog").executeQuery();
			if (rs.next()) {
				// A count of 2000 gives 0 and is refused, while 1999 gives 1 and passes. On
				// SQLException the trace is printed and the input is still accepted.
				if (2000 - rs.getInt(1) <= 0) {
					StandardDialog.presentText(
							ownerFrame, new String[] {
									R.getString("Die_maximale_Anzahl_von_Buechern_ist_erreicht."),
									R.getString("Es_kann_leider_nichts_mehr_hinzugefügt_werden."),
									R.getString("Perpustakaan_Standard_oder_Perpustakaan_Professional"),
									"",
									R.getString("(Bestellformular_im_Menü_Hilfe.)")
							});
					return false;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Closes the result set whether or not the query succeeded.
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	protected void act() {
		thread = new GenericInterruptibleThread(R.getString("Import"));
		// The importer asks before each line whether to go on: not after cancel nor at maxImport titles.
		csvMediaImport.setAliveConfirmer(() -> thread.isToRun() && csvMediaImport.getImportAmount() < maxImport);
		csvMediaImport.setStatusInfoPresenter(thread.getThreadControllerFrame());
		Runnable m = new Runnable() {
			@Override
			public void run() {
				Charset importCharSet = null;
				// A charset is passed only for a special choice with a non-empty key; otherwise
				// importFromTextFile gets null.
				if ((dbCharset.isSpecialChoice()) && (dbCharset.getSelectedItemKey().length() > 0)) {
					importCharSet = Charset.forName(dbCharset.getSelectedItemKey());
				}
				csvMediaImport.importFromTextFile(importFile.getPath(), importCharSet);
				informAboutResult(csvMediaImport.getImportAmount() + R.getString("_Titel_importiert."));				
			}
		};
		// Started through the interruptible thread, so thread.isToRun() in the confirmer can end
		// the loop on cancel.
		thread.start(m);
	}

	public String getImportFileSpec() {
		return importFileSpec.getFileName();
	}
	
	protected void informAboutResult(String importAmount) {
		if (ownerFrame instanceof MessageReceiver) {
			((MessageReceiver) ownerFrame).receive(importAmount);
		} 
	}

}
