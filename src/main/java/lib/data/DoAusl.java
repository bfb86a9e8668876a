/*
 * Records loans in the Ausleihe table: book inserts a loan and raises the medium's Zustand value,
 * prolong moves the return date, and both may log a statistics row. Return dates come from the
 * media type of the medium's catalog entry, which gives a loan period in days, adjusted with the
 * regular opening days from Parameter and pushed past any cached closed day. Helper data objects
 * for readers, media, catalog, media types, closed days and statistics are created lazily on the
 * same connection by createRelationshipIfNull, which each path using them calls first.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataChangeListener;
import de.lorvatra.dataobj.DataChangedEvent;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.util.MustCalendar;
import de.lorvatra.util.SimpleDate;

import java.sql.Connection;
import java.sql.Date;
import java.sql.Time;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import lib.common.Global;
import lib.common.Parameter;

/**
 * This is the data object class for the table Ausleihe.
 */
public class DoAusl extends DataObject
                    implements DataChangeListener {

    public static final String tableName = "Ausleihe";

    public static final AbstractAttribute[] attributes = new AbstractAttribute[]{
        new NumericAttribute("Mediennummer intern", "MedienNi"),
        new NumericAttribute("Leser", "LeserNi"),
        new DateAttribute("Ausleihdatum", "AuslDatum"),
        new DateAttribute("Rückgabedatum", "Rueckgabe"),
        new NumericAttribute("Anzahl Verlängerung", "AnzVerl")
    };

    /**
     * The unique index on MedienNi allows at most one loan row per medium; the second index orders
     * loans by reader and then medium.
     */
    public static final Index[] indices = new Index[]{
        new Index(new IndexItem[]{
            new IndexItem("MedienNi", IndexItem.ASCENDING)
        }, Index.UNIQUE),
        new Index(new IndexItem[]{
            new IndexItem("LeserNi", IndexItem.ASCENDING),
            new IndexItem("MedienNi", IndexItem.ASCENDING)
        }, Index.NONE)
    };

    private DateFormat dateFormatDdMmYyyy = new SimpleDateFormat("ddMMyyyy");
    /**
     * Together with the two fields below, caches the last reader's postcode and reader group so
     * consecutive statistics rows for one reader read the reader row only once.
     */
    private int lastReader;
    private String currenReaderPlz = "";
    private int currentLeserGruNi;
    private DoLeser doLeser;
    private DoMedien doMedien;
    private DoKata doKata;
    private DoMedArt doMedArt;
    private DoClosed doClosed;
    private DoStatMedien doStatMedien;
    private DoMahnung doMahnung;
    private DoBedarfPl doBedarPl;
    private DoBedarPos doBedarPos;
    private int aktiveBedarfPlNi;
    /**
     * Both caches are filled on first use by getTargetDate; closed is reset to null by
     * dataChangePerformed so it gets rebuilt from the Closed table.
     */
    private boolean[] regularOpen;
    private Vector<SimpleDate> closed;
    private Date lastTargetDate;
    private int currentYear;
    private int currentMonth;

    public DoAusl() {
        this(Global.getInstance());
    }

    public DoAusl(DataObjectConstructionDetails details) {
        super(details);
    }

    public DoAusl(Connection connection) {
        super(connection);
    }

    public String getTableName() {
        return tableName;
    }

    public AbstractAttribute[] getAttributes() {
        return attributes;
    }

    public Index[] getIndices() {
        return indices;
    }

    /**
     * Builds each helper only while still null, on this object's connection, and registers it;
     * only doClosed gets this object as change listener, which keeps the closed-day cache current.
     */
    private void createRelationshipIfNull() {
        if (doLeser == null) {
            register(doLeser = new DoLeser(getConnection()));
        }
        if (doMedien == null) {
            register(doMedien = new DoMedien(getConnection()));
        }
        if (doKata == null) {
            register(doKata = new DoKata(getConnection()));
        }
        if (doMedArt == null) {
            register(doMedArt = new DoMedArt(getConnection()));
        }
        if (doClosed == null) {
            register(doClosed = new DoClosed(getConnection()));
            doClosed.addDataChangeListener(this);
        }
        if (doStatMedien == null) {
            register(doStatMedien = new DoStatMedien(getConnection()));
        }
    }

    /**
     * Counts by stepping through the selected rows; select, iteration and close run under one lock
     * because the query cursor lives in this object and a concurrent select would disturb it.
     */
    public int countLends(int leserNi) {
        int count = 0;
        synchronized (this) {
            select("*", "LeserNi = " + leserNi);
            while (nextRow()) {
                count++;
            }
            closeQuery();
            return count;
        }
    }

    /**
     * Works on the current row: a loan is late only when its return date is set and lies before
     * today, so a loan due today is not late.
     */
    public boolean isDelayed() {
        Date date = getDate("Rueckgabe");
        return date != null
                && date.compareTo(MustCalendar.getTodaySqlDate()) < 0;
    }

    public boolean book(int mediaNumber, int leserNi) {
        return book(mediaNumber, leserNi, getTargetDate(mediaNumber, leserNi, false));
    }

    public boolean book(int mediaNumber, int leserNi, int duration) {
        return book(mediaNumber, leserNi, getTargetDate(duration));
    }

    /**
     * Inserts the loan dated today with the given return date, then loads the medium, raises its
     * Zustand by one and saves it, and finally writes a statistics row.
     */
    public boolean book(int mediaNumber, int leserNi, Date date) {
        createRelationshipIfNull();
        newRow();
        setInt("MedienNi", mediaNumber);
        setInt("LeserNi", leserNi);
        setDate("AuslDatum", MustCalendar.getTodaySqlDate());
        setDate("Rueckgabe", date);
        insert();
        lastTargetDate = date;
        doMedien.load(mediaNumber);
        doMedien.setInt("Zustand", doMedien.getInt("Zustand") + 1);
        doMedien.save();
        writeStatistics(mediaNumber, leserNi, false);
        return true;
    }

    public synchronized Date getTargetDate(int medienNi, int leserNi, boolean verlaengerung) {
        createRelationshipIfNull();
        return getTargetDateForGroup(medienNi, 0, verlaengerung);
    }

    public synchronized Date getTargetDateForGroup(int medienNi, int auslGruppe, boolean verlaengerung) {
        createRelationshipIfNull();
        doMedien.load(medienNi, "KatalogNi");
        return getTargetDateForKatalogNi(doMedien.getInt("KatalogNi"), auslGruppe, verlaengerung);
    }

    /**
     * A special lend date set in Global overrides every rule. Otherwise Frist of the media type is
     * the period; for a prolongation a positive FristVerl replaces it, so Frist 14 with FristVerl
     * 7 gives 7 days, while FristVerl 0 keeps 14.
     */
    public synchronized Date getTargetDateForKatalogNi(int katalogNi, int auslGruppe, boolean verlaengerung) {
        createRelationshipIfNull();
        int defaultTermin;
        Date specialDate = Global.getInstance().specialLendDate;
        if (specialDate != null) {
            return specialDate;
        } else {
            doKata.load(katalogNi, "MedArtKb");
            doMedArt.load(
                doKata.getText("MedArtKb"));
            defaultTermin = doMedArt.getInt("Frist");
            if (verlaengerung && doMedArt.getInt("FristVerl") > 0) {
                defaultTermin = doMedArt.getInt("FristVerl");
            }
            return getTargetDate(defaultTermin);
        }
    }

    /**
     * While the computed date is a cached closed day the day count goes up by one and the date is
     * recomputed, so 14 days landing on a closed day leads to trying 15, then 16, until a day
     * outside the list is found.
     */
    public synchronized Date getTargetDate(int defaultTermin) {
        createRelationshipIfNull();
        if (closed == null) {
            loadClosed();
        }
        if (regularOpen == null) {
            regularOpen = Parameter.getInstance().getRegularOpenDays();
        }
        Date sqlDate =
                MustCalendar.getSqlDate(
                    MustCalendar.getFutureCalendarDate(defaultTermin, regularOpen));
        while (closed.contains(new SimpleDate(sqlDate))) {
            defaultTermin++;
            sqlDate =
                    MustCalendar.getSqlDate(
                      MustCalendar.getFutureCalendarDate(defaultTermin, regularOpen));
        }
        return sqlDate;
    }

    /**
     * Rebuilds the list from every Closed row: a non-null start date is added, and with an end
     * date each following day up to the day difference too, so a range whose getDiffDays is 2 adds
     * the start plus the next two days. Locked on doClosed because its cursor is shared.
     */
    private void loadClosed() {
        Date date;
        closed = new Vector<SimpleDate>();
        synchronized (doClosed) {
            doClosed.select("*");
            while (doClosed.nextRow()) {
                date = doClosed.getDate("DtClosed");
                Date dateTo = doClosed.getDate("DtClosedTo");
                if (date != null) {
                    closed.add(new SimpleDate(date));
                    if (dateTo != null) {
                        Calendar currentDate = Calendar.getInstance();
                        currentDate.setTime(date);
                        int difference = MustCalendar.getDiffDays(date, dateTo);
                        for (int day = 1; day <= difference; day++) {
                            currentDate.add(Calendar.DAY_OF_YEAR, 1);
                            closed.add(new SimpleDate(currentDate));
                        }
                    }
                }
            }
            doClosed.closeQuery();
        }
    }

    public boolean prolong(int mediaNr) {
        return prolong(mediaNr, null);
    }

    public boolean prolong(int mediaNr, int duration) {
        return prolong(mediaNr, getTargetDate(duration));
    }

    /**
     * Without a given date the prolongation period is computed for the loan's medium. AnzVerl is
     * raised only when getDiffDays from the row's Rueckgabe, read after it is set, to the new date
     * is positive.
     */
    public boolean prolong(int mediaNr, Date nextTargetDate) {
        load(mediaNr);
        if (nextTargetDate == null) {
            nextTargetDate = getTargetDate(mediaNr, getInt("LeserNi"), true);
        }
        setDate("Rueckgabe", nextTargetDate);
        if (MustCalendar.getDiffDays(getDate("Rueckgabe"), nextTargetDate) > 0) {
            setInt("AnzVerl", getInt("AnzVerl") + 1);
        }
        save();
        lastTargetDate = nextTargetDate;
        writeStatistics(mediaNr, getInt("LeserNi"), true);
        return true;
    }

    /**
     * Returns at once unless Global.isProfessional() is true. Takes media type, grouping and
     * statistics group from the catalog entry, reader group and postcode from the reader cache,
     * and stamps the current date and time.
     */
    private void writeStatistics(int medienNi, int leserNi, boolean verlaengert) {
        if (!Global.isProfessional()) {
            return;
        }
        createRelationshipIfNull();
        loadLeserIfChanged(leserNi);
        doMedien.load(medienNi);
        doKata.load(doMedien.getInt("KatalogNi"));
        doStatMedien.newRow();
        doStatMedien.setInt("MedienNi", medienNi);
        doStatMedien.setText("MedArtKb", doKata.getText("MedArtKb"));
        doStatMedien.setText("SystemId", doKata.getText("SystemId"));
        doStatMedien.setText("StatGruppe", doKata.getText("StatGruppe"));
        doStatMedien.setInt("LeserNi", leserNi);
        doStatMedien.setInt("LeserGruNi", currentLeserGruNi);
        doStatMedien.setText("PLZ", currenReaderPlz);
        doStatMedien.setDate("AuslDatum", new Date(System.currentTimeMillis()));
        doStatMedien.setTime("AuslZeit", new Time(System.currentTimeMillis()));
        doStatMedien.setBoolean("Verlaeng", verlaengert);
        doStatMedien.insert();
    }

    /**
     * Reloads only when the number differs from the cached one, reading just the columns needed.
     */
    private void loadLeserIfChanged(int leserNr) {
        if (lastReader != leserNr) {
            doLeser.load(leserNr, "LeserNi, LeserGruNi, AuslGruNi, PLZ");
            currenReaderPlz = doLeser.getText("PLZ");
            currentLeserGruNi = doLeser.getInt("LeserGruNi");
            lastReader = leserNr;
        }
    }

    public Date getLastTargetDate() {
        return lastTargetDate;
    }

    public boolean delete() {
        return super.delete();
    }

    /**
     * Any Closed event whose sequence type is not 1 drops the cached closed days, so the next
     * getTargetDate call reloads them.
     */
    public void dataChangePerformed(DataChangedEvent event) {
        if (event.getEntityName().equals("Closed")
                && event.getSequenceType() != 1) {
            closed = null;
        }
    }
}
