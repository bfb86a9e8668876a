/*
 * Builds the ReminderData letters for overdue loans and hands them to LetterBuffer by index
 * through getReaderSize and getReader. Each load method clears data before filling it. loadSimple
 * reads one joined query and starts a new letter whenever a row reports a new reader.
 * loadInvoiceModule opens its data objects on the connection, then walks the readers without a
 * lending group (0), followed by each lending group in name order. For each reader it splits the
 * loans due today or earlier by how many reminders each already has, so one reader can get several
 * letters, one per dunning level.
 */
package lib.data;

import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.util.MustCalendar;

import java.sql.Connection;
import java.sql.Date;
import java.util.Vector;

import lib.common.Parameter;

/**
 * Mahnungen vorbereiten: alle ueberfaelligen Medien je Ausleiher.
 */

public class ReminderBuffer extends LetterBuffer {
	/**
	 * Set only in loadInvoiceModule and shared with loadLeser, which relies on them being open on
	 * the same connection.
	 */
	private DoAuslGru doAuslGru;
	private DoLeser doLeser;
	private DoAusl doAusl;
	private DoMedien doMedien;
	private DoKata doKata;
	private DoMahnung doMahnung;

	public Vector<ReminderData> data = new Vector<ReminderData>();

	//------ abstract
	@Override
	protected int getReaderSize() {
		return data.size();
	}

	//------ abstract
	@Override
	protected LetterData getReader(int readerIdx) {
		return (data.elementAt(readerIdx));
	}

	public void load(Connection con) {
		loadSimple(con);
	}

	public void loadSimple(Connection con) {
		data.clear();
		ReminderData reader = null;
		DoAuslLeserKata doAus = new DoAuslLeserKata(con);
		doAus.selectSlow();
		while (doAus.nextRow()) {
			// The query must return a reader's rows consecutively and flag the first of them as a
			// new reader, because reader stays null until that happens.
			if (doAus.isNewReader()) {
				reader = new ReminderData();
				data.add(reader);
				reader.leserNi = doAus.getInt("LeserNi");
				reader.leserGruNi = doAus.getInt("LeserGruNi");
				reader.auslGruNi = doAus.getInt("AuslGruNi");
			}
			LetterData.Media medium = reader.new Media();
			reader.mediaVector.add(medium);
			medium.medienNi = doAus.getInt("MedienNi");
			medium.itemType = doAus.getText("MedArtKb");
			// trim drops the joining space when SignFort is empty, so "D 12" plus an empty
			// SignFort gives "D 12" rather than "D 12 ".
			medium.signature = (doAus.getText("SystemId") + " " + doAus.getText("SignFort")).trim();
			medium.rakzei = doAus.getText("RAKkurz");
			medium.label = doAus.getText("MedienEtik");
			medium.dueDate = doAus.getDate("Rueckgabe");
			medium.dueDays = MustCalendar.getDiffDays(medium.dueDate, new Date(System.currentTimeMillis()));
			medium.price = doAus.getDouble("Preis");
		}
		doAus.closeQuery();
		doAus.free();
	}

	public void loadInvoiceModule(Connection con) {
		data.clear();
		doAuslGru = new DoAuslGru(con);
		doLeser = new DoLeser(con);
		doAusl = new DoAusl(con);
		doMedien = new DoMedien(con);
		doKata = new DoKata(con);
		doMahnung = new DoMahnung(con);

		// Readers with lending group 0 are handled first, then the members of each lending group
		// in AuslGruBz order.
		loadLeser(0);
		doAuslGru.select("*", (WhereCondition)null, "AuslGruBz");
		while (doAuslGru.nextRow()) {
			loadLeser(doAuslGru.getInt("AuslGruNi"));
		}
		doAuslGru.closeQuery();
	}

	private void loadLeser(int auslGruNi) {
		doLeser.select("LeserNi, LeserGruNi, AuslGruNi",
				"AuslGruNi = " + auslGruNi,
				"Nachname, Vorname");
		while (doLeser.nextRow()) {
			// One slot per dunning level (0 to 99) for this reader. The slot index is the number
			// of reminders already recorded for a loan, so loans with the same count share one
			// letter.
			ReminderData[] reader = new ReminderData[100];

			WhereCondition whereAusl = new WhereCondition(doAusl);
			whereAusl.append("LeserNi", doLeser.getInt("LeserNi"));
			// Only loans whose return date is today or earlier.
			whereAusl.appendLowerEqual("Rueckgabe", MustCalendar.getTodaySqlDate(), doAusl);

			doAusl.select("*", whereAusl);
			while (doAusl.nextRow()) {
				// iterate doMahnung to get out the dueLevel

				// count the reminders; the date of the last one remains
				int dunLevel = 0;
				Date lastDue = null;
				WhereCondition whereMahnung = new WhereCondition(doMahnung);
				whereMahnung.append("MedienNi", doAusl.getInt("MedienNi"));
				whereMahnung.append("LeserNi", doAusl.getInt("LeserNi"));
				// Matching on lending date and due date as well as medium and reader keeps
				// reminders from an earlier loan of the same medium out of the count.
				whereMahnung.append("AuslDatum", doAusl.getDate("AuslDatum"), doMahnung);
				whereMahnung.append("Rueckgabe", doAusl.getDate("Rueckgabe"), doMahnung);

				doMahnung.select("*", whereMahnung, "Mahndatum");
				while (doMahnung.nextRow()) {
					dunLevel++;
					lastDue = doMahnung.getDate("Mahndatum");
				}
				doMahnung.closeQuery();

				// category is represented by array-index: no problem adding this to a vector
				if (dunLevel < reader.length) {
					// Example: a loan with two recorded reminders goes to slot 2 and gets
					// dunningLevel 2. A loan with none goes to slot 0.
					if (reader[dunLevel] == null) {
						reader[dunLevel] = new ReminderData();
					}
					// Each loan at this level rewrites these header fields, so the slot's
					// lastReminder comes from the last loan processed at that level. Each Media
					// entry keeps its own date.
					reader[dunLevel].dunningLevel = dunLevel;
					reader[dunLevel].lastReminder = lastDue;
					// The guardian is addressed only when guardian administration is on and the
					// 1-based level reaches the configured start. With a start of 2, level 0 gives
					// 1 >= 2, which is false, and level 1 gives 2 >= 2, which is true.
					reader[dunLevel].writeToGuardianIfAvailable =
							Parameter.getInstance().getValueAsBoolean(Parameter.ADMINISTER_GUARDIAN)
							&&
							dunLevel + 1 >= Parameter.getInstance().getValueAsInt(Parameter.DUE_MAIL_ADDRESS_GUARDIAN_BEGINNING_WITH);
					reader[dunLevel].leserNi = doLeser.getInt("LeserNi");
					reader[dunLevel].leserGruNi = doLeser.getInt("LeserGruNi");
					reader[dunLevel].auslGruNi = doLeser.getInt("AuslGruNi");

					// The medium row supplies label and price as well as the catalog number that
					// loads the title row.
					doMedien.load(doAusl.getInt("MedienNi"));
					doKata.load(doMedien.getInt("KatalogNi"));
					LetterData.Media medium = reader[dunLevel].new Media();
					reader[dunLevel].mediaVector.add(medium);
					medium.lastReminder = lastDue;
					medium.medienNi = doAusl.getInt("MedienNi");
					medium.itemType = doKata.getText("MedArtKb");
					medium.signature = (doKata.getText("SystemId") + " " + doKata.getText("SignFort")).trim();
					medium.rakzei = doKata.getText("RAKkurz");
					medium.label = doMedien.getText("MedienEtik");
					medium.dueDate = doAusl.getDate("Rueckgabe");
					medium.dueDays = MustCalendar.getDiffDays(medium.dueDate, new Date(System.currentTimeMillis()));
					medium.price = doMedien.getDouble("Preis");
				} else {
					// A level of 100 or more has no slot, so that loan appears in no letter and is
					// only logged.
					Logger.getInstance().warn(getClass(), "Cannot handle dunning level " + dunLevel);
				}
			}
			doAusl.closeQuery();

			// put the categories into the final place
			for (ReminderData redata : reader) {
				if (redata != null) {
					data.add(redata);
				}
			}
		}
		doLeser.closeQuery();
	}
}
