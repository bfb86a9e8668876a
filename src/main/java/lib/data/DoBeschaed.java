/*
 * Maps the Beschaed table of damage records and declares its columns and indexes for the
 * data-object base class. Each record ties an internal damage number to a medium, a reader, a
 * detection date and a capture date and user. Apart from the constructors, which pass a session,
 * connection or construction details to the superclass, the only behaviour is
 * anonymizeAllOlderThan. It walks the rows of one query, clears each row's reader reference, saves
 * it and finally closes the query.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;

import java.sql.Connection;
import java.sql.Date;
import java.util.Calendar;

import lib.common.Global;
import lib.common.SessionInterface;

public final class DoBeschaed extends DataObjectWithSessionData {
  public static final String tableName = "Beschaed";
  /**
   * Returned by getAttributes; each entry pairs a display label with a column name, and BeschaedBz
   * holds up to 256 characters, ErfassAnw up to 20.
   */
  public static final AbstractAttribute[] attributes = new AbstractAttribute[] {
      new NumericAttribute("Beschädigungsnummer intern", "BeschaedNi"),
      new NumericAttribute("Mediennummer intern", "MedienNi"),
      new NumericAttribute("Leser, int. Nr.", "LeserNi"),
      new DateAttribute("Erkennungsdatum", "ErkennDat"),
      new VarcharAttribute("Beschädigung", "BeschaedBz", 256),
      new DateAttribute("Erfassungsdatum", "ErfassDat"),
      new VarcharAttribute("Erfassungsanwender", "ErfassAnw", 20)
      };

  /**
   * BeschaedNi is unique; the second, non-unique index orders by medium, reader, detection date
   * and capture date.
   */
  public static final Index[] indices = new Index[] {
      new Index(new IndexItem[] { new IndexItem("BeschaedNi", IndexItem.ASCENDING) }, Index.UNIQUE),
      new Index(
          new IndexItem[] { new IndexItem("MedienNi", IndexItem.ASCENDING), new IndexItem("LeserNi", IndexItem.ASCENDING),
              new IndexItem("ErkennDat", IndexItem.ASCENDING), new IndexItem("ErfassDat", IndexItem.ASCENDING) }, Index.NONE) };

  //<editor-fold defaultstate="collapsed" desc=" Standard. Constructor">
  public DoBeschaed() {
    this(Global.getInstance());
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" Standard. Constructor">
  public DoBeschaed(SessionInterface si) {
    super(si);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" Standard. Constructor">
  public DoBeschaed(Connection tempConnection) {
    super(tempConnection);
  }
  //</editor-fold>

  public DoBeschaed(final DataObjectConstructionDetails ctorDetails) {
    super(ctorDetails);
  }

  //<editor-fold defaultstate="collapsed" desc=" Constructor with connection and session">
  public DoBeschaed(Connection tempConnection, SessionInterface si) {
    super(tempConnection, si);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getTableName()">
  public String getTableName() {
    return DoBeschaed.tableName;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getAttributes()">
  public AbstractAttribute[] getAttributes() {
    return DoBeschaed.attributes;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getIndices()">
  public Index[] getIndices() {
    return DoBeschaed.indices;
  }
  //</editor-fold>

  public void anonymizeAllOlderThan(int days) {
    // The cutoff is the current moment moved back by days calendar days, so days = 30 on 31 March
    // gives 1 March; zero keeps today and a negative value moves the cutoff into the future.
    final Calendar cal = Calendar.getInstance();
    cal.add(Calendar.DATE, -days);
    // LeserNi > 0 keeps rows whose reader is already 0 out of the result, so a repeated run does
    // not save them again.
    select("*", "LeserNi > 0 and ErfassDat < " + getSqlCompareString(new Date(cal.getTimeInMillis())));
    while(nextRow()) {
      // Writing 0 over the reader number is the whole anonymisation; medium, damage text and dates
      // stay unchanged.
      setInt("LeserNi", 0);
      save();
    }
    closeQuery();
  }

}
