/*
 * Bulk changes and lookups on the library tables. Most methods follow one data-object pattern:
 * select, step with nextRow, change fields, save each row, then closeQuery. getUserBookList builds
 * a WhereCondition from one reader's class level, branch, bilingual, religion and up to four
 * foreign languages. It queries matching catalog titles in SortFolge order, filters them by course
 * assignment through matchingKurse, and collects them in a UserBookList. The only state shared
 * between calls is the prepared statement held for countLeser.
 */
package lib.common;

import de.lorvatra.dataobj.DataUtil;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.util.StringFunctions;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoBedarPos;
import lib.data.DoKatAuslgru;
import lib.data.DoKata;
import lib.data.DoKataKurse;
import lib.data.DoLeser;
import lib.data.DoLeserKurse;
import lib.data.DoMedien;

/** Contains business operations for data. */
public class DataManager {

	/**
	 * Result holder for getUserBookList: the reader number plus the titles found for that reader,
	 * in the order the query returned them.
	 */
	public class UserBookList {
		int leserNi;

		public class Book {
			private int katalogNi;
			private String rakKurz;

			public Book(int katalogNi, String rakKurz) {
				this.katalogNi = katalogNi;
				this.rakKurz = rakKurz;
			}

			public String getRakKurz() {
				return rakKurz;
			}

			public int getKatalogNi() {
				return katalogNi;
			}
		}

		/**
		 * getBooklist returns this vector itself, not a copy, and getUserBookList fills the list
		 * by adding to it.
		 */
		private Vector<Book> booklist = new Vector<Book>();

		public UserBookList(int leserNi) {
			this.leserNi = leserNi;
		}

		public int getLeserNi() {
			return this.leserNi;
		}

		public Vector<Book> getBooklist() {
			return booklist;
		}

	}



	/**
	 * Replaces the system id of all catalog entries having the old system id.
	 */
	public int changeSign(String oldSystemId, String newSystemId) {
		int changed = 0;
		try {
			DoKata objKata = new DoKata();
			// The old value goes into the WHERE text built by WhereCondition, while the new value
			// is bound as a parameter. The result is the update count, or 0 when an SQLException
			// is logged.
			WhereCondition wc = new WhereCondition(objKata);
			wc.append(A.SYSTEMID, oldSystemId);
			String sql = "update Katalog set SystemId = ? where " + wc.toString();
			Logger.getInstance().debug(getClass(), sql);
			try (PreparedStatement stAngsb = Global.getInstance().getMainConnection().prepareStatement(sql)) {
				stAngsb.setString(1, newSystemId);
				changed = stAngsb.executeUpdate();
			}
		} catch (SQLException e) {
			Logger.getInstance().error(this.getClass(), e);
		}
		return changed;
	}

	public int changeRaum(String oldRaum, String newRaum) {
		int changed = 0;
		try {
			DoMedien objMedien = new DoMedien();
			// Same scheme as changeSign, applied to Medien.RaumBez; returns rows updated, or 0
			// after a logged SQL error.
			WhereCondition wc = new WhereCondition(objMedien);
			wc.append("RaumBez", oldRaum);
			String sql = "update Medien set RaumBez = ? where " + wc.toString();
			Logger.getInstance().debug(getClass(), sql);
			try (PreparedStatement stAngsb = Global.getInstance().getMainConnection().prepareStatement(sql)) {
				stAngsb.setString(1, newRaum);
				changed = stAngsb.executeUpdate();
			}
		} catch (SQLException e) {
			Logger.getInstance().error(this.getClass(), e);
		}
		return changed;
	}

	public int changeCatchword(String replaceValue, String replaceWith) {
		DoKata objKata = new DoKata();
		int returnValue = 0;
		// The select finds rows where replaceValue occurs as a whole word delimited by space,
		// semicolon, comma or newline, and each such row counts once toward the result.
		objKata.select("*", WhereCondition.getEntireWordCondition("Schlagwort", replaceValue, " ;,\n"));
		while (objKata.nextRow()) {
			returnValue++;
			// The lookbehind and lookahead accept only the start or end of the text, or one of the
			// same delimiters, next to the match. For example, replacing "Art" with "Kunst" turns
			// "Art; Artist" into "Kunst; Artist". Pattern.quote and Matcher.quoteReplacement make
			// regex characters and $ or \ in either value literal.
			objKata.setText("Schlagwort", objKata.getText("Schlagwort").replaceAll("(?<![^ ;,\n])" + Pattern.quote(replaceValue) + "(?![^ ;,\n])", Matcher.quoteReplacement(replaceWith)));
			objKata.save();
		}
		objKata.closeQuery();
		return returnValue;
	}

	public void createBedarfPos(int bedarfPlNi) {
		DoKata objKata = new DoKata();
		DoBedarPos objBedarfPos = new DoBedarPos();
		// Adds one requirement position under bedarfPlNi for every catalog row, with no filter.
		objKata.select("*");
		while (objKata.nextRow()) {
			objBedarfPos.newRow();
			objBedarfPos.setInt("BedarfPlNi", bedarfPlNi);
			objBedarfPos.setInt("KatalogNi", objKata.getInt("KatalogNi"));
			objBedarfPos.save();
		}
		objKata.closeQuery();
	}

	public void copyBedarfPos(int sourceBedarfPosNi, int destBedarfPosNi) {
		DoBedarPos objBedarfPosSource = new DoBedarPos();
		DoBedarPos objBedarfPosDest = new DoBedarPos();
		DoKatAuslgru objKatAusl = new DoKatAuslgru();
		// The parameter is matched against BedarfPlNi, so all positions of the source plan are
		// read.
		objBedarfPosSource.select("*", "BedarfPlNi = " + sourceBedarfPosNi);
		while (objBedarfPosSource.nextRow()) {
			// Copies a position only while its title is still linked to the position's loan group.
			// moveCorr copies the fields first, so the plan number must be overwritten afterwards.
			if (objKatAusl.isLinked(objBedarfPosSource.getInt("KatalogNi"), objBedarfPosSource.getInt("AuslGruNi"))) {
				objBedarfPosDest.newRow();
				DataUtil.moveCorr(objBedarfPosSource, objBedarfPosDest);
				objBedarfPosDest.setInt("BedarfPlNi", destBedarfPosNi);
				objBedarfPosDest.save();
			}
		}
		objBedarfPosSource.closeQuery();
	}

	/**
	 * Prepared on the first countLeser call and reused by later calls on the same DataManager.
	 */
	private PreparedStatement psCountLeser;

	/**
	 * Number of readers in the given loan group; 0 if no row is returned or an SQL error is
	 * logged.
	 */
	public int countLeser(int auslGruNi) {
		try {
			if (psCountLeser == null) {
				psCountLeser = Global.getInstance().getMainConnection().prepareStatement("select count(leserNi) from Leser where AuslGruNi = ?");
			}
			psCountLeser.setInt(1, auslGruNi);
			ResultSet rs = psCountLeser.executeQuery();
			if (rs.next()) {
				return rs.getInt(1);
			} else {
				return 0;
			}
		} catch (SQLException e) {
			Logger.getInstance().error(this.getClass(), e);
			return 0;
		}
	}

	public UserBookList getUserBookList(int leserNi, SessionInterface sessionInterface) {
		// Uses the reader's current class level.
		return getUserBookList(leserNi, sessionInterface, false);
	}

	public UserBookList getUserBookList(int leserNi, SessionInterface sessionInterface, boolean nextYear) {
		Logger.getInstance().debug(getClass(), "building user book list for LeserNi = " + leserNi);
		DoLeser objLeser = new DoLeser(sessionInterface);
		DoKata objKata = new DoKata(sessionInterface);
		DoLeserKurse objLeserKurse = new DoLeserKurse(sessionInterface);
		DoKataKurse objKataKurse = new DoKataKurse(sessionInterface);
		UserBookList objUserBookList = new UserBookList(leserNi);
		WhereCondition wc = new WhereCondition(objKata);
		// --- to get all attributes ----------------------------------------------------------
		objLeser.load(leserNi);
		// The class level drives most of the condition, and an empty value skips the class and
		// language brackets below.
		String jahrgang = objLeser.getKlassenstufe();
		// --- to evaluate high school class --------------------------------------------------
		if (nextYear) {
			// For the following year, the digit part of the class level is replaced by its
			// increased form from StringFunctions.increaseDigits. Without digits the level stays
			// unchanged.
			String tokenInteger = StringFunctions.extractDigitPart(jahrgang);
			if (tokenInteger.length() > 0) {
				jahrgang = StringFunctions.replaceAll(jahrgang, tokenInteger, StringFunctions.increaseDigits(tokenInteger));
			} else {
				Logger.getInstance().debug(getClass(), "Jahrgang missing");
			}
		}
		// --- to create the relevant where condition -----------------------------------------
		if (objLeser.getText("ZweigId").length() > 0) {
			wc.appendEqualsOrEmpty("ZweigId", objLeser.getText("ZweigId"));
		}
		if (objLeser.getText("BilingId").length() > 0) {
			wc.appendEqualsOrEmpty("BilingId", objLeser.getText("BilingId"));
		}
		if (objLeser.getText("ReligionId").length() > 0) {
			wc.appendEqualsOrEmpty("ReligionId", objLeser.getText("ReligionId"));
		}
		// --- to collect foreign languages ---------------------------------------------------
		boolean fremdsprache = false;
		// Reads FrSpra1Id to FrSpra4Id, and fremdsprache becomes true if any of them is non-empty.
		String[] fremdsprachen = new String[4];
		for (int i = 0; i < fremdsprachen.length; i++) {
			fremdsprachen[i] = objLeser.getText("FrSpra" + (i + 1) + "Id");
			if (fremdsprachen[i].length() > 0) {
				fremdsprache = true;
			}
		}
		// --- to select either the appropriate high school class or a foreign language -------
		if (jahrgang.length() > 0) {
			// Outer bracket, closed only at the end of the method under the same jahrgang check,
			// so the additional-language part lands inside it.
			wc.openBracket();
			// --- standard ---------------------------------------------------------------
			wc.openBracket();
			wc.append("Klassenstu", jahrgang);
			// Integer.valueOf needs jahrgang to be all digits here, or it throws
			// NumberFormatException. For "8" the loop accepts level 8, or 7 with NUTZUNGSDAUER 2,
			// 6 with 3, 5 with 4, and 4 with 5.
			int jahrgangInt = Integer.valueOf(jahrgang).intValue();
			for (int i = 2; i <= 5; i++) {
				wc.appendOr("Klassenstu", Integer.toString(jahrgangInt - i + 1));
				wc.append(A.NUTZUNGSDAUER, i);
			}
			wc.closeBracket();
			// --- foreign language -------------------------------------------------------
			if (fremdsprache) {
				if (fremdsprachen[0].length() > 0) {
					wc.appendEqualsOrEmpty("FrSpra1Id", fremdsprachen[0]);
				}
				// Languages two to four each add a bracket that needs a non-empty KlassenstN and a
				// matching FrSpraNId.
				for (int i = 1; i < fremdsprachen.length; i++) {
					if (fremdsprachen[i].length() > 0) {
						String fremdsN = Integer.toString(i + 1);
						wc.openBracket();
						wc.append("Klassenst" + fremdsN, "<>", "");
						wc.appendEqualsOrEmptyAsOrCombination("FrSpra" + fremdsN + "Id", fremdsprachen[i]);
						wc.closeBracket();
					}
				}
			}
		}
		// --- to append further foreign language ---------------------------------------------
		WhereCondition wcAdditionalLanguages = new WhereCondition(objKata);
		for (int i = 1; i < fremdsprachen.length; i++) {
			if (fremdsprachen[i].length() > 0) {
				String fremdsN = Integer.toString(i + 1);
				wcAdditionalLanguages.appendOr("FrSpra" + fremdsN + "Id", fremdsprachen[i]);
				wcAdditionalLanguages.append("Klassenst" + fremdsN, jahrgang);
			}
		}
		if (wcAdditionalLanguages.toString().length() > 0) {
			wc.openBracketAsOrCombination();
			wc.append(wcAdditionalLanguages);
			wc.closeBracket();
		}
		// --- close for all foreign languages ------------------------------------------------
		if (jahrgang.length() > 0) {
			wc.closeBracket();
		}
		// ------------------------------------------------------------------------------------
		Logger.getInstance().debug(getClass(), "user = " + objLeser.getTitledFullName());
		// The query runs only when the condition text is longer than six characters; otherwise the
		// returned list stays empty.
		if (wc.toString().length() > 6) {
			Logger.getInstance().debug(getClass(), "where condition = " + wc.toString());
			objKata.select("KatalogNi, RAKkurz", wc, "SortFolge");
			while (objKata.nextRow()) {
				// objKataKurse and objLeserKurse are reused for every title, and matchingKurse
				// closes its own query each time.
				if (matchingKurse(leserNi, objKata.getIdentifyValueInt(), objKataKurse, objLeserKurse)) {
					UserBookList.Book b = objUserBookList.new Book(objKata.getIdentifyValueInt(), objKata.getText("RAKkurz"));
					objUserBookList.getBooklist().add(b);
				}
			}
			objKata.closeQuery();
		}
		return objUserBookList;
	}

	// --- It results in true, if either a course is allocated or no courses exists ---------------
	private boolean matchingKurse(int leserNi, int katalogNi, DoKataKurse objKataKurse, DoLeserKurse objLeserKurse) {
		// Returns true when the title has no course rows at all, or when any of its course and
		// year pairs is linked to the reader. The loop stops at the first link.
		boolean returnValue = false;
		int kursCount = 0;
		objKataKurse.select("*", "KatalogNi = " + katalogNi);
		while (objKataKurse.nextRow()) {
			kursCount++;
			if (objLeserKurse.isLinked(leserNi, objKataKurse.getText(A.KURS_KB), objKataKurse.getText(A.JAHRGANG))) {
				returnValue = true;
				break;
			}
		}
		objKataKurse.closeQuery();
		// --- because no courses are assigned to this title ----------------------------------
		if (kursCount == 0) {
			returnValue = true;
		}
		return returnValue;
	}
 
	public static synchronized int getSchoolClassLevel(String schoolClass) {
		// accepts "05c", "4_GY" or "wft"
		String digits = StringFunctions.extractDigitPart(schoolClass);
		if (digits.length() == 0) {
			return 0;
		} else {
			return Integer.valueOf(digits).intValue();
		}
	}

	public int shiftLoanGroup() {
		int returnValue = 0;
 
		DoAuslGru objAuslGru = new DoAuslGru();
		// Loan group names with a digit part get that part increased, and String.replace changes
		// every occurrence of that digit string in the name. Each run shifts again.
		objAuslGru.select("*");
		while (objAuslGru.nextRow()) {
			String s = objAuslGru.getText("AuslGruBz");
			String tokenInteger = StringFunctions.extractDigitPart(s);
			if (tokenInteger.length() > 0) {
				objAuslGru.setText("AuslGruBz", s.replace(tokenInteger, StringFunctions.increaseDigits(tokenInteger)));
				returnValue++;
				objAuslGru.save();
			}
		}
		objAuslGru.closeQuery();
 
		DoLeser objLeser = new DoLeser();
		objLeser.select("*");
		// Same increase applied to every reader's JAHRGANG. The result counts changed groups and
		// changed readers together.
		while (objLeser.nextRow()) {
			String s = objLeser.getText(A.JAHRGANG);
			String tokenInteger = StringFunctions.extractDigitPart(s);
			if (tokenInteger.length() > 0) {
				objLeser.setText(A.JAHRGANG, s.replace(tokenInteger, StringFunctions.increaseDigits(tokenInteger)));
				objLeser.save();
				returnValue++;
			}
		}
		objLeser.closeQuery();
 
		return returnValue;
	}

	public void mergeMedia(Identifier[] titleIds, SessionInterface sessionInterface) {
		DoMedien objMedien = new DoMedien(sessionInterface);
		DoKata objKata = new DoKata(sessionInterface);
		// titleIds[0] is the title that is kept. Every medium of each other title is moved to it
		// before that title is deleted, and with fewer than two ids nothing happens.
		for (int i = 1; i < titleIds.length; i++) {
			objMedien.select("*", "KatalogNi = " + titleIds[i].getIntIdentifier());
			while (objMedien.nextRow()) {
				objMedien.setInt("KatalogNi", titleIds[0].getIntIdentifier());
				objMedien.save();
			}
			objMedien.closeQuery();
			objKata.delete(titleIds[i]);
		}
	}

}
