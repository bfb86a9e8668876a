/*
 * Maps the FrmdSpra table of foreign languages, keyed by a three-character short name, and tells
 * callers whether a language may be deleted. The deletion check looks the short name up in four
 * language columns of the reader table and four of the catalogue table. It does this through two
 * helper data objects that are created on first use, registered and kept in fields for later
 * calls. isDeletionAllowed reduces that check to yes or no.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DeleteHindranceHint;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.util.HintContainer;

import java.sql.Connection;

import lib.common.Global;
import lib.common.R;

public final class DoFrmdSpra extends DataObject implements DeleteHindranceHint {
  public static final String tableName = "FrmdSpra";
  /**
   * Null until the first deletion check, then built on this object's connection and reused for
   * every later check.
   */
  private DoLeser doLeserForUseCheck;
  private DoKata doKataForUseCheck;

  /**
   * Beside the short name and a 60-character name there is a numeric position and four boolean
   * columns GueltSpra1 to GueltSpra4.
   */
  public static final AbstractAttribute[] attributes = new AbstractAttribute[] {
      new CharAttribute("Kurzbezeichnung Fremdsprache", "FrmdSpraKb", 3),
      new VarcharAttribute("Bezeichnung Fremdsprache", "FrmdSpraBz", 60),
      new NumericAttribute("Pos", "position"),
      new BooleanAttribute("Gültig als Fremdsprache 1", "GueltSpra1"),
      new BooleanAttribute("Gültig als Fremdsprache 2", "GueltSpra2"),
      new BooleanAttribute("Gültig als Fremdsprache 3", "GueltSpra3"),
      new BooleanAttribute("Gültig als Fremdsprache 4", "GueltSpra4") };

  public static final Index[] indices = new Index[] { new Index(new IndexItem[] { new IndexItem("FrmdSpraKb", IndexItem.ASCENDING) }, Index.UNIQUE) };

  public DoFrmdSpra() {
    this(Global.getInstance());
  }

  public DoFrmdSpra(final DataObjectConstructionDetails ctorDetails) {
    super(ctorDetails);
  }

  public DoFrmdSpra(Connection tempConnection) {
    super(tempConnection);
  }

  //<editor-fold defaultstate="collapsed" desc=" getTableName()">
  public String getTableName() {
    return DoFrmdSpra.tableName;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getAttributes()">
  public AbstractAttribute[] getAttributes() {
    return DoFrmdSpra.attributes;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getIndices()">
  public Index[] getIndices() {
    return DoFrmdSpra.indices;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" isDeletionAllowed()">
  public boolean isDeletionAllowed(final Identifier id) {
    // Deletion is allowed only when the container from getDeletionHindrance reports a null hint.
    return getDeletionHindrance(id).getHint() == null;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getDeletionHindrance()">
  public HintContainer getDeletionHindrance(final Identifier id) {
    final HintContainer result = new HintContainer();
    // The helper shares this object's connection and is registered with it once; later calls skip
    // the creation.
    if(doLeserForUseCheck == null)
      register(doLeserForUseCheck = new DoLeser(getConnection()));
    // Each language column is tested separately with the identifier's string form, so a short name
    // used by readers both as FrSpra1Id and as FrSpra3Id adds the Leser hint twice.
    if(doLeserForUseCheck.contains("FrSpra1Id", id.getStringIdentifier()))
      result.addHint(R.getString("Leser"));
    if(doLeserForUseCheck.contains("FrSpra2Id", id.getStringIdentifier()))
      result.addHint(R.getString("Leser"));
    if(doLeserForUseCheck.contains("FrSpra3Id", id.getStringIdentifier()))
      result.addHint(R.getString("Leser"));
    if(doLeserForUseCheck.contains("FrSpra4Id", id.getStringIdentifier()))
      result.addHint(R.getString("Leser"));
    // Same pattern for the catalogue table, adding the Katalog hint once per matching column.
    if(doKataForUseCheck == null)
      register(doKataForUseCheck = new DoKata(getConnection()));
    if(doKataForUseCheck.contains("FrSpra1Id", id.getStringIdentifier()))
      result.addHint(R.getString("Katalog"));
    if(doKataForUseCheck.contains("FrSpra2Id", id.getStringIdentifier()))
      result.addHint(R.getString("Katalog"));
    if(doKataForUseCheck.contains("FrSpra3Id", id.getStringIdentifier()))
      result.addHint(R.getString("Katalog"));
    if(doKataForUseCheck.contains("FrSpra4Id", id.getStringIdentifier()))
      result.addHint(R.getString("Katalog"));
    // If no column matched, no hint was added to the container.
    return result;
  }
  //</editor-fold>

}
