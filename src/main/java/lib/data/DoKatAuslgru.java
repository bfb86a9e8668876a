/*
 * Maps KatAuslgru, an association table linking catalogue numbers to Ausleihgruppe numbers. It can
 * test, insert and delete single links and remove links in bulk. Identifiers are reduced to their
 * integer form and written into the conditions as plain numbers.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.AssoDataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;

import java.sql.Connection;

import lib.common.Global;

public class DoKatAuslgru extends AssoDataObject {
  public static final String tableName = "KatAuslgru";
  public static final AbstractAttribute[] attributes = new AbstractAttribute[] {
      new NumericAttribute("Katalognummer intern", "KatalogNi"),
      new NumericAttribute("Ausleihgruppe, Ni", "AuslGruNi") };

  /**
   * The pair is unique in KatalogNi, AuslGruNi order, so a link can be stored once; the reversed
   * index serves lookups starting from the group.
   */
  public static final Index[] indices = new Index[] {
      new Index(new IndexItem[] { new IndexItem("KatalogNi", IndexItem.ASCENDING), new IndexItem("AuslGruNi", IndexItem.ASCENDING) }, Index.UNIQUE),
      new Index(new IndexItem[] { new IndexItem("AuslGruNi", IndexItem.ASCENDING), new IndexItem("KatalogNi", IndexItem.ASCENDING) }, Index.NONE) };

  public DoKatAuslgru() {
    super(Global.getInstance());
  }

  public DoKatAuslgru(Connection tempConnection) {
    super(tempConnection);
  }

  //<editor-fold defaultstate="collapsed" desc=" getTableName()">
  public String getTableName() {
    return DoKatAuslgru.tableName;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getAttributes()">
  public AbstractAttribute[] getAttributes() {
    return DoKatAuslgru.attributes;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getIndices()">
  public Index[] getIndices() {
    return DoKatAuslgru.indices;
  }
  //</editor-fold>

  public boolean isLinked(Identifier katalogId, Identifier ausleihgruppeId) {
    // A null catalogue identifier answers false without any query.
    if(katalogId == null)
      return false;
    else
      return isLinked(katalogId.getIntIdentifier(), ausleihgruppeId.getIntIdentifier());
  }

  public boolean isLinked(int katalogNi, int ausleihgruppeNi) {
    // For example, isLinked(12, 3) tests the condition "KatalogNi = 12 and AuslGruNi = 3" and
    // names both key columns to read.
    return isAvailable("KatalogNi = " + katalogNi + " and AuslGruNi = " + ausleihgruppeNi, "KatalogNi, AuslGruNi");
  }

  public void link(Identifier katalogId, Identifier ausleihgruppeId) {
    // newRow starts an empty row before both keys are set and inserted; link does not test
    // isLinked itself, and the unique index admits each pair once.
    newRow();
    setInt("KatalogNi", katalogId.getIntIdentifier());
    setInt("AuslGruNi", ausleihgruppeId.getIntIdentifier());
    insert();
  }

  public void unlink(Identifier katalogId, Identifier ausleihgruppeId) {
    deleteFreeConditioned("KatalogNi = " + katalogId.getIntIdentifier() + " and AuslGruNi = "
        + ausleihgruppeId.getIntIdentifier());
  }

  public void unlinkAllAuslgru(Identifier katalogId) {
    // Removes every group link of one catalogue number and leaves other catalogue numbers
    // untouched.
    deleteFreeConditioned("KatalogNi = " + katalogId.getIntIdentifier());
  }

  public void unlinkAllCompletely() {
    deleteFreeConditioned("ALL");
  }

}
