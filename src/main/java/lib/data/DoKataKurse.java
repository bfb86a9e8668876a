/*
 * Maps KataKurse, an association table that links a catalogue number to a course identified by
 * short name and Jahrgang. The two-part course Identifier is read by position, with part 0 as
 * KursKb and part 1 as Jahrgang. Conditions with the string parts go through WhereCondition, while
 * the catalogue-only delete concatenates the number directly.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.AssoDataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.WhereCondition;

import java.sql.Connection;

import lib.common.Global;

public class DoKataKurse extends AssoDataObject {
  public static final String tableName = "KataKurse";
  public static final AbstractAttribute[] attributes = new AbstractAttribute[] { A.KATALOG_NI, A.KURS_KB, A.JAHRGANG };

  /**
   * The triple is unique, so a catalogue number is linked at most once per course and Jahrgang;
   * the second index starts with the course for lookups from that side.
   */
  public static final Index[] indices = new Index[] {
      new Index(
          new IndexItem[] { new IndexItem(A.KATALOG_NI, IndexItem.ASCENDING), new IndexItem(A.KURS_KB, IndexItem.ASCENDING),
              new IndexItem(A.JAHRGANG, IndexItem.ASCENDING) }, Index.UNIQUE),
      new Index(
          new IndexItem[] { new IndexItem(A.KURS_KB, IndexItem.ASCENDING), new IndexItem(A.KATALOG_NI, IndexItem.ASCENDING),
              new IndexItem(A.JAHRGANG, IndexItem.ASCENDING) }, Index.NONE) };

  //<editor-fold defaultstate="collapsed" desc=" Standard. Constructor">
  public DoKataKurse() {
    super(Global.getInstance());
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" Standard. Constructor">
  public DoKataKurse(final DataObjectConstructionDetails ctorDetails) {
    super(ctorDetails);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" Standard. Constructor">
  public DoKataKurse(Connection tempConnection) {
    super(tempConnection);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getTableName()">
  public String getTableName() {
    return DoKataKurse.tableName;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getAttributes()">
  public AbstractAttribute[] getAttributes() {
    return DoKataKurse.attributes;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getIndices()">
  public Index[] getIndices() {
    return DoKataKurse.indices;
  }
  //</editor-fold>

  public boolean isLinked(Identifier katalogId, Identifier kurseId) {
    // A null catalogue identifier answers false without any query.
    if(katalogId == null)
      return false;
    else
      return isLinked(katalogId.getIntIdentifier(), kurseId.getStringIdentifier(0), kurseId.getStringIdentifier(1));
  }

  public boolean isLinked(int katalogNi, String kurseKb, String jahrgang) {
    // WhereCondition is bound to this object and collects the three column tests, which toString
    // turns into the condition; isAvailable also gets the list of columns to read.
    WhereCondition where = new WhereCondition(this);
    where.append("KatalogNi", katalogNi);
    where.append("KursKb", kurseKb);
    where.append("Jahrgang", jahrgang);
    return isAvailable(where.toString(), "KatalogNi, KursKb, Jahrgang");
  }

  public void link(Identifier katalogId, Identifier kurseId) {
    // The key is written through the attribute constants, while isLinked and unlink name the same
    // columns as literals, so both have to keep the same column names.
    newRow();
    setInt(A.KATALOG_NI, katalogId.getIntIdentifier());
    setText(A.KURS_KB, kurseId.getStringIdentifier(0));
    setText(A.JAHRGANG, kurseId.getStringIdentifier(1));
    insert();
  }

  public void unlink(Identifier katalogId, Identifier kurseId) {
    // Builds the same three-column condition as isLinked, so only the one link with matching
    // catalogue number, course and Jahrgang is deleted.
    WhereCondition where = new WhereCondition(this);
    where.append("KatalogNi", katalogId.getIntIdentifier());
    where.append("KursKb", kurseId.getStringIdentifier(0));
    where.append("Jahrgang", kurseId.getStringIdentifier(1));
    deleteFreeConditioned(where.toString());
  }

  public void unlinkAllKurse(Identifier katalogId) {
    // Deletes the catalogue number's links to every course and every Jahrgang.
    deleteFreeConditioned("KatalogNi = " + katalogId.getIntIdentifier());
  }

  public void unlinkAllCompletely() {
    deleteFreeConditioned("ALL");
  }

}
