package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.DecimalAttribute;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;

import java.sql.Connection;

import lib.common.Global;

public class DoKauf extends DataObject {
  public static final String tableName = "Kauf";
  public static final AbstractAttribute[] attributes = new AbstractAttribute[] {
      new NumericAttribute("Katalognummer intern", "KatalogNi"), new NumericAttribute("Leser", "LeserNi"),
      new DateAttribute("Kaufdatum", "KaufDatum"), new NumericAttribute("Anzahl", "Anzahl"),
      new DecimalAttribute("Einzelpreis", "Preis") };

  public static final Index[] indices = new Index[] {
      new Index(new IndexItem[] { new IndexItem("LeserNi", IndexItem.ASCENDING), new IndexItem("KatalogNi", IndexItem.ASCENDING) }, Index.UNIQUE),
      new Index(new IndexItem[] { new IndexItem("KatalogNi", IndexItem.ASCENDING) }, Index.NONE) };

  //<editor-fold defaultstate="collapsed" desc=" Standard. Constructor">
  public DoKauf() {
    // The no-argument constructor works with the global session.
    this(Global.getInstance());
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" Standard. Constructor">
  public DoKauf(final DataObjectConstructionDetails ctorDetails) {
    super(ctorDetails);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" Standard. Constructor">
  public DoKauf(Connection tempConnection) {
    super(tempConnection);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getTableName()">
  public String getTableName() {
    return DoKauf.tableName;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getAttributes()">
  public AbstractAttribute[] getAttributes() {
    return DoKauf.attributes;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getIndices()">
  public Index[] getIndices() {
    return DoKauf.indices;
  }
  //</editor-fold>

  public boolean load(int katalogNi, int leserNi) {
    return load(new Identifier(new Object[] { new Integer(katalogNi), new Integer(leserNi) }));
  }

  //<editor-fold defaultstate="collapsed" desc=" deleteReaderTitle(katalogNi, leserNi)">
  /**
  * deletes a given combination of reader and titel in table.
  * @param katalogNi integer
  * @param leserNi integer
  * @return boolean
  */
  public boolean deleteReaderTitle(int katalogNi, int leserNi) {
    // Only rows matching both numbers are removed. Other titles of the same reader stay.
    return deleteFreeConditioned("KatalogNi = " + katalogNi + " and LeserNi = " + leserNi);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" deleteReader(leserNi)">
  /**
  * deletes a given reader in table.
  * @param leserNi integer
  * @return boolean
  */
  public boolean deleteReader(int leserNi) {
    // Removes every purchase of the reader across all titles. The result of the delete call is
    // returned unchanged.
    return deleteFreeConditioned("LeserNi = " + leserNi);
  }
  //</editor-fold>

}
