package lib.common;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.ConversationMatter;
import de.lorvatra.middle.ImmediateCertifier;
import de.lorvatra.middle.Transaction;
import de.lorvatra.util.DateString;
import de.lorvatra.util.MustCalendar;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.List;
import java.util.Vector;

import lib.data.DoAusl;
import lib.data.DoAuslHist;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedien;
import lib.data.DoNichtVf;
import lib.data.DoSperrung;
import lib.data.DoVormerkung;

/**
 * The desk's business transaction: lend, return and prolong scanned media, rebook loans, and the
 * reservation checks around them. Each call answers a BookResult that the desk lists show.
 */
public class LendTransaction extends Transaction
{
	/** Sound of a refusal or a notice at the desk. */
	public static final String SOUND_NOTICE = "bus_horn.wav";

	/** Outcome of one scan. */
	public static class BookResult
	{
		public boolean booked;
		/** MedienNi of the medium concerned; null when none was found or nothing was listed. */
		public Identifier identifier;
		public Identifier leserId;
		/** Row of the protocol list: media type code, title, barcode, due date (and prolongations). */
		public Object[] visualItems;
		public String message;
		public List<Transaction.Message> infoMessages;
		public String soundToPlay;
		/** The lent medium was already on loan to this reader and was prolonged. */
		public boolean prolong;
		/** The reader has a stored message (Leser.Nachricht) to present. */
		public boolean messagePending;
		/** The reader changed since the last scan: the protocol list starts anew. */
		public boolean protocolToClear;
		public String newTitle;
		/** Notice to show after the booking. */
		public ConversationMatter infoMatter;

		private BookResult refuse(String text)
		{
			message = text;
			soundToPlay = SOUND_NOTICE;
			return this;
		}
	}

	/** Reader who reserved a returned title, for the pickup notice. */
	public static class ReservationInfo
	{
		public DoLeser doLeser;
		public DoKata doKata;
	}

	private final SessionInterface sessionInterface;
	private final DoAusl doAusl;
	private final DoMedien doMedien;
	private final DoKata doKata;
	private boolean acceptReturnFromIdentifiedReaderOnly;
	private ReservationInfo reservationInfo;
	private int lastReturnLeserNi;
	private int lastProlongLeserNi;

	public LendTransaction(SessionInterface sessionInterface)
	{
		this.sessionInterface = sessionInterface;
		doAusl = new DoAusl(sessionInterface);
		doMedien = new DoMedien(sessionInterface);
		doKata = new DoKata(sessionInterface);
	}

	public void setAcceptReturnFromIdentifiedReaderOnly(boolean only)
	{
		acceptReturnFromIdentifiedReaderOnly = only;
	}

	/** The reservation found by the last return, or null. */
	public ReservationInfo getReservationInfo()
	{
		return reservationInfo;
	}

	/** Most media a reader may have on loan at once; 0 = no limit. */
	public int getMaxLoan(IdentifiedReader reader)
	{
		return Parameter.getInstance().getValueAsInt(Parameter.AUSLEIH_MENGENBEGRENZUNG);
	}

	/**
	 * Lends the medium with the barcode to the identified reader, due at targetDate (null: the
	 * media type's period over the open days). A medium already lent to this reader is prolonged;
	 * one lent to another reader is rebooked only if allowed and confirmed.
	 */
	public synchronized BookResult lend(IdentifiedReader reader, String barcode, Date targetDate, ImmediateCertifier certifier)
	{
		BookResult r = new BookResult();
		int leserNi = reader.getIdentifyValueInt();
		if (leserNi <= 0 || !reader.identified)
			return r.refuse(R.getString("Kein_Leser_identifiziert"));
		if (reader.getInt("SperrungNi") != 0)
		{
			DoSperrung doSperrung = new DoSperrung(sessionInterface);
			doSperrung.load(reader.getInt("SperrungNi"));
			return r.refuse(R.getString("Leser_gesperrt") + " " + doSperrung.getText("SperrungBz"));
		}
		if (!findMedium(barcode, r))
			return r;
		int medienNi = doMedien.getIdentifyValueInt();
		if (doMedien.getInt("NichtVfNi") > 0)
		{
			DoNichtVf doNichtVf = new DoNichtVf(sessionInterface);
			doNichtVf.load(doMedien.getInt("NichtVfNi"));
			return r.refuse(R.getString("nicht_verfuegbar") + ": " + doNichtVf.getText("NichtVfBz"));
		}
		if (doAusl.load(medienNi))
		{
			if (doAusl.getInt("LeserNi") == leserNi)
			{
				r.prolong = true;
				return prolongLoaded(r, targetDate, certifier);
			}
			DoLeser other = new DoLeser(sessionInterface);
			other.load(doAusl.getInt("LeserNi"));
			String text = R.getString("Medium_bereits_ausgeliehen") + ": " + other.getTitledFullName();
			if (!Parameter.getInstance().getValueAsBoolean(Parameter.ALLOW_LOAN_IF_ON_LOAN_BY_OTHER)
					|| !certifier.handle(new ConversationMatter(R.getString("Umbuchen"), new String[] { text, R.getString("Umbuchen") + "?" },
							SOUND_NOTICE)))
				return r.refuse(text);
			closeLoan(null);
		}
		int max = getMaxLoan(reader);
		if (max > 0)
		{
			int count = doAusl.countLends(leserNi);
			if (count >= max)
				return r.refuse(R.getString("Maximale_Ausleihmenge_erreicht") + " (" + count + ")");
		}
		int katalogNi = doMedien.getInt("KatalogNi");
		String reservers = getReservers(katalogNi, leserNi);
		if (reservers.length() > 0
				&& !certifier.handle(new ConversationMatter(R.getString("Titel_ist_vorgemerkt"),
						new String[] { R.getString("Titel_ist_vorgemerkt") + ": " + reservers, R.getString("Trotzdem_ausleihen?") }, SOUND_NOTICE)))
			return r.refuse(R.getString("Titel_ist_vorgemerkt"));
		r.infoMessages = getEarlierLoanWarning(leserNi, katalogNi);
		if (targetDate == null)
			doAusl.book(medienNi, leserNi);
		else
			doAusl.book(medienNi, leserNi, targetDate);
		// the reader's own reservation is served by this loan
		new DoVormerkung(sessionInterface).delete(new Identifier(new Object[] { katalogNi, leserNi }));
		r.booked = true;
		r.identifier = new Identifier(medienNi);
		r.leserId = new Identifier(leserNi);
		r.visualItems = new Object[] { doKata.getText("MedArtKb"), doKata.getText("RAKkurz"), doMedien.getText("MedienEtik"),
				doAusl.getLastTargetDate() };
		return r;
	}

	/**
	 * Prolongs the loan of the scanned medium, whoever has it; the reader becomes the given
	 * (current) reader. targetDate null: the prolongation period from today, refused if that is
	 * not later than the due date.
	 */
	public synchronized BookResult prolong(DoLeser reader, String barcode, Date targetDate, ImmediateCertifier certifier)
	{
		BookResult r = new BookResult();
		if (!findMedium(barcode, r))
			return r;
		if (!doAusl.load(doMedien.getIdentifyValueInt()))
			return r.refuse(R.getString("Medium_nicht_ausgeliehen"));
		int leserNi = doAusl.getInt("LeserNi");
		r.leserId = new Identifier(leserNi);
		if (leserNi != reader.getIdentifyValueInt() || leserNi != lastProlongLeserNi)
		{
			r.protocolToClear = lastProlongLeserNi != 0 && leserNi != lastProlongLeserNi;
			lastProlongLeserNi = leserNi;
			if (leserNi != reader.getIdentifyValueInt())
				reader.load(leserNi);
			r.messagePending = reader.getText("Nachricht").length() > 0;
		}
		r.newTitle = R.getString("Verlaengerung") + " - " + reader.getTitledFullName();
		return prolongLoaded(r, targetDate, certifier);
	}

	/** Prolongs the loans of the media to the date (null: the prolongation period). */
	public synchronized void prolong(int[] medienNis, Date targetDate)
	{
		for (int medienNi : medienNis)
			doAusl.prolong(medienNi, targetDate);
	}

	/** doAusl and doMedien hold the loan and the medium. */
	private BookResult prolongLoaded(BookResult r, Date targetDate, ImmediateCertifier certifier)
	{
		int medienNi = doMedien.getIdentifyValueInt();
		Date date = targetDate;
		if (date == null)
		{
			date = doAusl.getTargetDate(medienNi, doAusl.getInt("LeserNi"), true);
			Date due = doAusl.getDate("Rueckgabe");
			if (due != null && !date.after(due))
				return r.refuse(R.getString("Keine_Verlaengerung_moeglich") + " (" + new DateString(due).getEditableDateStringShort() + ")");
		}
		String reservers = getReservers(doMedien.getInt("KatalogNi"), doAusl.getInt("LeserNi"));
		if (reservers.length() > 0
				&& !certifier.handle(new ConversationMatter(R.getString("Titel_ist_vorgemerkt"),
						new String[] { R.getString("Titel_ist_vorgemerkt") + ": " + reservers, R.getString("Trotzdem_verlaengern?") }, SOUND_NOTICE)))
			return r.refuse(R.getString("Titel_ist_vorgemerkt"));
		doAusl.prolong(medienNi, date);
		r.booked = true;
		r.message = R.getString("Medium_verlaengert");
		r.identifier = new Identifier(medienNi);
		r.visualItems = new Object[] { doKata.getText("MedArtKb"), doKata.getText("RAKkurz"), doMedien.getText("MedienEtik"), date };
		return r;
	}

	/**
	 * Books the scanned medium back (returnDate null: today) and keeps the loan in the history.
	 * The loan's reader becomes the given (current) reader, unless only returns of that reader are
	 * accepted.
	 */
	public synchronized BookResult returnMedia(DoLeser reader, String barcode, Date returnDate, boolean showProlong,
			ImmediateCertifier certifier)
	{
		reservationInfo = null;
		BookResult r = new BookResult();
		if (!findMedium(barcode, r))
			return r;
		int medienNi = doMedien.getIdentifyValueInt();
		r.identifier = new Identifier(medienNi);
		if (!doAusl.load(medienNi))
			return r.refuse(R.getString("Medium_nicht_ausgeliehen"));
		int leserNi = doAusl.getInt("LeserNi");
		if (acceptReturnFromIdentifiedReaderOnly && leserNi != reader.getIdentifyValueInt())
			return r.refuse(R.getString("Medium_an_anderen_Leser_verliehen"));
		r.leserId = new Identifier(leserNi);
		if (leserNi != reader.getIdentifyValueInt() || leserNi != lastReturnLeserNi)
		{
			r.protocolToClear = lastReturnLeserNi != 0 && leserNi != lastReturnLeserNi;
			lastReturnLeserNi = leserNi;
			if (leserNi != reader.getIdentifyValueInt())
				reader.load(leserNi);
			r.newTitle = R.getString("Ruecknahme_von") + " " + reader.getTitledFullName();
			r.messagePending = reader.getText("Nachricht").length() > 0;
		}
		Date due = doAusl.getDate("Rueckgabe");
		Vector<Object> items = new Vector<Object>();
		items.add(doKata.getText("MedArtKb"));
		items.add(doKata.getText("RAKkurz"));
		items.add(doMedien.getText("MedienEtik"));
		items.add(due == null ? "" : new DateString(due).getEditableDateStringShort());
		if (showProlong)
			items.add(Integer.valueOf(doAusl.getInt("AnzVerl")));
		r.visualItems = items.toArray();
		closeLoan(returnDate);
		r.booked = true;
		int reserverNi = getFirstReserver(doKata.getIdentifyValueInt());
		if (reserverNi > 0)
		{
			reservationInfo = new ReservationInfo();
			reservationInfo.doLeser = new DoLeser(sessionInterface);
			reservationInfo.doLeser.load(reserverNi);
			reservationInfo.doKata = new DoKata(sessionInterface);
			reservationInfo.doKata.load(doKata.getIdentifyValueInt());
			r.infoMatter = new ConversationMatter(R.getString("Titel_ist_vorgemerkt"), new String[] {
					R.getString("Titel_ist_vorgemerkt") + ": " + reservationInfo.doLeser.getTitledFullName(), doKata.getRAKline1() }, null);
			r.soundToPlay = SOUND_NOTICE;
		}
		return r;
	}

	/** Gives the loans of the media to another reader. */
	public synchronized void changeLender(Identifier newLeser, Identifier[] medienIds)
	{
		if (medienIds == null)
			return;
		for (Identifier medienId : medienIds)
		{
			if (doAusl.load(medienId))
			{
				doAusl.setInt("LeserNi", newLeser.getIntIdentifier());
				doAusl.save();
			}
		}
	}

	/** True if the reader has reserved a title. */
	public boolean hasReservations(int leserNi)
	{
		return count("select count(*) from Vormerkung where LeserNi = ?", leserNi) > 0;
	}

	/** True if the title of the medium is reserved. */
	public boolean isReservedMedium(int medienNi)
	{
		return count("select count(*) from Vormerkung v join Medien m on m.KatalogNi = v.KatalogNi where m.MedienNi = ?", medienNi) > 0;
	}

	/** True if the title is reserved. */
	public boolean isReserved(int katalogNi)
	{
		return count("select count(*) from Vormerkung where KatalogNi = ?", katalogNi) > 0;
	}

	/** Loads doMedien and doKata by the barcode; the result gets the refusal if none is found. */
	private boolean findMedium(String barcode, BookResult r)
	{
		String code = barcode == null ? "" : barcode.trim();
		if (code.length() == 0)
			return false;
		if (!doMedien.loadByBarcode(code))
		{
			r.refuse(R.getString("Medium_nicht_gefunden") + ": " + code);
			return false;
		}
		doKata.load(doMedien.getInt("KatalogNi"));
		return true;
	}

	/** Keeps the loan loaded in doAusl in the history (AuslHist) and deletes it. */
	private void closeLoan(Date returnDate)
	{
		DoAuslHist hist = new DoAuslHist(sessionInterface);
		hist.newRow();
		hist.setInt("MedienNi", doAusl.getInt("MedienNi"));
		hist.setInt("LeserNi", doAusl.getInt("LeserNi"));
		hist.setDate("AuslDatum", doAusl.getDate("AuslDatum"));
		hist.setDate("Rueckgabe", returnDate != null ? returnDate : MustCalendar.getTodaySqlDate());
		hist.insert();
		doAusl.delete();
	}

	/** Names of the readers other than leserNi who reserved the title, in reservation order. */
	private String getReservers(int katalogNi, int leserNi)
	{
		Vector<String> names = new Vector<String>();
		DoLeser doLeser = new DoLeser(sessionInterface);
		for (int ni : getReserverNis(katalogNi))
			if (ni != leserNi && doLeser.load(ni))
				names.add(doLeser.getTitledFullName());
		return String.join(", ", names);
	}

	private int getFirstReserver(int katalogNi)
	{
		Vector<Integer> nis = getReserverNis(katalogNi);
		return nis.isEmpty() ? 0 : nis.get(0);
	}

	private Vector<Integer> getReserverNis(int katalogNi)
	{
		Vector<Integer> nis = new Vector<Integer>();
		try (PreparedStatement ps = doAusl.getConnection().prepareStatement(
				"select LeserNi from Vormerkung where KatalogNi = ? order by VormDatum, LeserNi"))
		{
			ps.setInt(1, katalogNi);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
					nis.add(rs.getInt(1));
			}
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(getClass(), e);
		}
		return nis;
	}

	/**
	 * Parameter WARN_ALREADY_LOAN_YEARS (n > 0): a notice if the reader borrowed the title within
	 * the last n years (with WARN_BOOK_ONLY only for books).
	 */
	private List<Transaction.Message> getEarlierLoanWarning(int leserNi, int katalogNi)
	{
		int years = Parameter.getInstance().getValueAsInt(Parameter.WARN_ALREADY_LOAN_YEARS);
		if (years <= 0 || Parameter.getInstance().getValueAsBoolean(Parameter.WARN_BOOK_ONLY) && !"Bk".equals(doKata.getText("MedArtKb").trim()))
			return null;
		try (PreparedStatement ps = doAusl.getConnection().prepareStatement("select max(h.AuslDatum) from AuslHist h"
				+ " join Medien m on m.MedienNi = h.MedienNi where h.LeserNi = ? and m.KatalogNi = ? and h.AuslDatum >= ?"))
		{
			ps.setInt(1, leserNi);
			ps.setInt(2, katalogNi);
			ps.setDate(3, Date.valueOf(LocalDate.now().minusYears(years)));
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next() && rs.getDate(1) != null)
				{
					List<Transaction.Message> messages = new Vector<Transaction.Message>();
					messages.add(new Transaction.Message(R.getString("Titel_bereits_ausgeliehen_am") + " "
							+ new DateString(rs.getDate(1)).getEditableDateStringShort()));
					return messages;
				}
			}
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(getClass(), e);
		}
		return null;
	}

	private int count(String sql, int value)
	{
		try (PreparedStatement ps = doAusl.getConnection().prepareStatement(sql))
		{
			ps.setInt(1, value);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getInt(1) : 0;
			}
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(getClass(), e);
			return 0;
		}
	}
}
