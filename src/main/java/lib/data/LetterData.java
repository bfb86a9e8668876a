/*
 * Holds the data for one letter to a borrower: the reader's number, reader group and lending
 * group, plus one Media entry per item to list. getSum adds up the price of every entry in
 * mediaVector.
 */
package lib.data;

import java.sql.Date;
import java.util.Vector;

/**
 * Daten fuer Anschreiben an Ausleiher
 */

public abstract class LetterData {
	public class Media {
		public int katalogNi, medienNi;
		public String itemType, signature;
		public String rakzei, label;
		public double price;

		public Date dateOfIssue;

		public Date dueDate;
		public int dueDays;
		public Date lastReminder;
	};

	public int leserNi, leserGruNi, auslGruNi;
	public Vector<Media> mediaVector = new Vector<Media>();
	public boolean writeToGuardianIfAvailable;
	public boolean ignore;

	public double getSum() {
		double sum = 0;
		for (Media m : mediaVector) {
			sum += m.price;
		}
		return sum;
	}
}
