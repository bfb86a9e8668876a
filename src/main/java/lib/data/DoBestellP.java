/*
 * Maps BestellP, whose rows give a quantity per catalogue number for one BedarfPlNi, with loading
 * by both key columns and removal of every row of one BedarfPlNi.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;

import java.sql.Connection;

import lib.common.Global;

public class DoBestellP extends DataObject {
  public static final String tableName = "BestellP";

  public static final AbstractAttribute[] attributes = new AbstractAttribute[] {
      new NumericAttribute("Lfd. Nr der Bedarfsplanung", "BedarfPlNi"),
      new NumericAttribute("Katalognummer intern", "KatalogNi"), new NumericAttribute("Menge", "Menge") };

  /**
   * BedarfPlNi plus KatalogNi is unique, so a catalogue number appears at most once per planning
   * number; the reversed index serves searches by catalogue number.
   */
  public static final Index[] indices = new Index[] {
      new Index(new IndexItem[] { new IndexItem("BedarfPlNi"), new IndexItem("KatalogNi") }, Index.UNIQUE),
      new Index(new IndexItem[] { new IndexItem("KatalogNi"), new IndexItem("BedarfPlNi") }, Index.NONE) };

  public DoBestellP() {
    super(Global.getInstance());
  }

  public DoBestellP(Connection tempConnection) {
    super(tempConnection);
  }

  //<editor-fold defaultstate="collapsed" desc=" getTableName()">
  public String getTableName() {
    return DoBestellP.tableName;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getAttributes()">
  public AbstractAttribute[] getAttributes() {
    return DoBestellP.attributes;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getIndices()">
  public Index[] getIndices() {
    return DoBestellP.indices;
  }
  //</editor-fold>

  public boolean load(int bestellNi, int p_katalogNi) {
    // The values go into the Identifier in the order of the unique index columns, bestellNi for
    // BedarfPlNi first and p_katalogNi second.
    return load(new Identifier(new Object[] { new Integer(bestellNi), new Integer(p_katalogNi) }));
  }

  //<editor-fold defaultstate="collapsed" desc=" Delete all entries for a BedarfPl Ni">
  public boolean deleteAll(int bedarfNi) {
    // The number is concatenated into the condition, so deleteAll(7) passes "BedarfPlNi = 7", and
    // the result of deleteFreeConditioned is returned unchanged.
    return deleteFreeConditioned("BedarfPlNi = " + bedarfNi);
  }
  //</editor-fold>

}
