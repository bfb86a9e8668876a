/*
 * Maps KatPending, a list of media labels, each with ISBN/ISSN, an import status, a note, medium
 * and catalogue numbers and capture date, time and user. Two methods delete rows, one by status
 * and one by catalogue number.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.TimeAttribute;
import de.lorvatra.dataobj.VarcharAttribute;

import java.sql.Connection;

import lib.common.Global;

public final class DoKatPending extends DataObject {
  public static final String tableName = "KatPending";

  /**
   * MedienEtik holds up to 20 characters, ISBN up to 17 and Anmerkung up to 60.
   */
  public static final AbstractAttribute[] attributes = new AbstractAttribute[] {
      new CharAttribute("Medien-Etikett", "MedienEtik", 20),
      new CharAttribute("ISBN / ISSN", "ISBN", 17),
      new NumericAttribute("Import-Status", "StatImp", 1),
      new VarcharAttribute("Anmerkung", "Anmerkung", 60), new NumericAttribute("Mediennummer intern", "MedienNi"),
      new NumericAttribute("Katalognummer intern", "KatalogNi"), new DateAttribute("Erfassungsdatum", "ErfassDat"),
      new TimeAttribute("Erfassungszeit", "ErfassZeit"), new VarcharAttribute("Erfassungsanwender", "ErfassAnw", 20) };

  /**
   * Each media label may appear once; the second index orders by status, then newest capture date
   * and time first, then ISBN.
   */
  public static final Index[] indices = new Index[] {
      new Index(new IndexItem[] { new IndexItem("MedienEtik", IndexItem.ASCENDING) }, Index.UNIQUE),
      new Index(new IndexItem[] { new IndexItem("StatImp"), new IndexItem("ErfassDat", IndexItem.DESCENDING),
          new IndexItem("ErfassZeit", IndexItem.DESCENDING), new IndexItem("ISBN") }, Index.NONE) };

  public DoKatPending() {
    this(Global.getInstance());
  }

  public DoKatPending(final DataObjectConstructionDetails ctorDetails) {
    super(ctorDetails);
  }

  public DoKatPending(Connection tempConnection) {
    super(tempConnection);
  }

  //<editor-fold defaultstate="collapsed" desc=" getTableName()">
  public String getTableName() {
    return DoKatPending.tableName;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getAttributes()">
  public AbstractAttribute[] getAttributes() {
    return DoKatPending.attributes;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getIndices()">
  public Index[] getIndices() {
    return DoKatPending.indices;
  }
  //</editor-fold>

  public void removeDone() {
    // Deletes every row whose status is exactly 4, whatever its other columns hold.
    deleteFreeConditioned("StatImp = 4");
  }

  public void deleteWithKatalog(int katNi) {
    // Removes all rows of one catalogue number, e.g. 55 gives the condition "KatalogNi = 55".
    deleteFreeConditioned("KatalogNi = " + katNi);
  }

}
