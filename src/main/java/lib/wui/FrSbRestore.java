/*
 * Restore dialog built on RestoreDialog, with the backup directory and file taken from Parameter
 * and a charset choice added. Before restoring, isInputAccepted compares the Medien count in the
 * backup with the count in the database and asks for confirmation when the backup holds clearly
 * fewer. After a successful restore, a fixed set of media types is added to MedArt wherever a code
 * is missing.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.io.Logger;
import de.lorvatra.io.RestoreDBStd;
import de.lorvatra.wuic.RestoreDialog;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import lib.common.ApplConst;
import lib.common.Global;
import lib.common.ParamLoc;
import lib.common.Parameter;
import lib.common.R;
import lib.common.TableCreator;
import lib.data.DoMedArt;

public final class FrSbRestore extends RestoreDialog {

	/**
	 * Prepared once in the constructor and executed again on each validation call.
	 */
	private PreparedStatement stmt;

	public FrSbRestore(Frame frame) {
		this(frame, false);
	}

	public FrSbRestore(Frame frame, boolean startImmediately) {
		super(
				frame,
				Parameter.getInstance().getValue(Parameter.BACKUP_DIRECTORY),
				Parameter.getInstance().getValue(Parameter.BACKUP_FILE),
				startImmediately
		);
		dbCharset = createChoice("DB-Charset", ApplConst.CHARSETS);
		dbCharset.setSelectedItemKey(ParamLoc.getDBcharSet());
		try {
			stmt = Global.getInstance().getMainConnection().prepareStatement("select count(MedienNi) from Medien");
		} catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
		}
		creationEnding();
	}

	@Override
	protected String[] getInfoWhatsGoingToHappen() {
		return new String[] {
				R.getString("RestoreInf1"),
				R.getString("RestoreInf2"),
				R.getString("RestoreInf3")
		};
	}
	
	@Override
	protected DataObject[] getAllDataObjects() {
		return TableCreator.getAllDataObjects();
	}

	@Override
	protected boolean isInputAccepted() {
		if (!super.isInputAccepted()) return false;
		String tableName = "Medien";
		// Confirmation is asked only when the backup holds more than 50 fewer media: with 1000 in
		// the database, a backup of 949 asks, while 950 passes silently.
		int tolerance = 50;
		RestoreDBStd.EntryInformation origCount = getEntryInformation(tableName);
		// Null entry information rejects the file as unsuitable for restore.
		if (origCount == null) {
			fileSpec.requestFocus();
			setMessageToKeep(R.getString("Datei_fuer_Ruecksicherung_nicht_geeignet"));
			return false;
		}
		try (ResultSet rs = stmt.executeQuery()) {
			// An empty result also rejects the input.
			if (!rs.next()) {
				return false;
			}
			int inDatabse = rs.getInt(1);
			if (origCount.itemCount < (inDatabse - tolerance)) {
				String[] question = new String[] { 
						R.getString("Medien_in_Datenbank") + ": " + inDatabse,
						R.getString("Medien_in_Sicherungsdatei") + ": " + origCount.itemCount,
						"",
						R.getString("Trotzdem_zuruecksichern") + "?"
				};
				if (StandardDialog.generalConfirme(ownerFrame, R.getString("Achtung!"), question)) {
					return true;
				} else {
					return false;
				}
			}
		} catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
			return false;
		}
		return true;
	}

	@Override
	protected void afterThreadCompletedSuccessfully() {
		// Runs after the base class's own completion handling; each code is inserted only when
		// load finds no row, so repeated restores add no duplicates.
		super.afterThreadCompletedSuccessfully();
		DoMedArt doMedArt = new DoMedArt();
		insertMediaTypeIfMissing(doMedArt, "DVD", "Digital Video Disc", 14);
		insertMediaTypeIfMissing(doMedArt, "BD", "Blu-ray Disc", 14);
		insertMediaTypeIfMissing(doMedArt, "eBk", "eBook", 21);
		insertMediaTypeIfMissing(doMedArt, "eAu", "eAudio ", 21); 
		insertMediaTypeIfMissing(doMedArt, "eMu", "eMusic", 7);
		insertMediaTypeIfMissing(doMedArt, "eVi", "eVideo", 7); 
		insertMediaTypeIfMissing(doMedArt, "ePa", "ePaper", 1);
	}

	/**
	 * MedArtKb takes the code, MedArtBz the text, and Frist is stored as given.
	 */
	private void insertMediaTypeIfMissing(DoMedArt doMedArt, String code, String text, int frist) {
		if (!doMedArt.load(code)) {
			doMedArt.newRow();
			doMedArt.setText("MedArtKb", code);
			doMedArt.setText("MedArtBz", text);
			doMedArt.setInt("Frist", frist);
			doMedArt.insert();
		}
	}

}
