/*
 * Maps LegrMedart, an association table linking a Lesergruppe number to a three-character
 * Medienart short name. It can test, insert and delete single links and remove all links of one
 * group. Conditions with both columns are built with WhereCondition, while the group-only delete
 * concatenates the number directly.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.AssoDataObject;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.WhereCondition;

import java.sql.Connection;

import lib.common.Global;

public class DoLegrMedart extends AssoDataObject {
  public static final String tableName = "LegrMedart";
  public static final AbstractAttribute[] attributes = new AbstractAttribute[] {
      new NumericAttribute("Lesergruppe, Ni", "LeserGruNi"),
      new CharAttribute("Kurzbezeichnung Medienart", "MedArtKb", 3) };

  /**
   * The pair is unique, so a media type is linked to a group at most once; the reversed index
   * starts from the media type.
   */
  public static final Index[] indices = new Index[] {
      new Index(new IndexItem[] { new IndexItem("LeserGruNi", IndexItem.ASCENDING), new IndexItem("MedArtKb", IndexItem.ASCENDING) }, Index.UNIQUE),
      new Index(new IndexItem[] { new IndexItem("MedArtKb", IndexItem.ASCENDING), new IndexItem("LeserGruNi", IndexItem.ASCENDING) }, Index.NONE) };

  //<editor-fold defaultstate="collapsed" desc=" Standard. Constructor">
  public DoLegrMedart() {
    super(Global.getInstance());
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" Standard. Constructor">
  public DoLegrMedart(final DataObjectConstructionDetails ctorDetails) {
    super(ctorDetails);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" Standard. Constructor">
  public DoLegrMedart(Connection tempConnection) {
    super(tempConnection);
    // Only the connection constructor calls ensureMetaDataIsAvailableForAllColumns; the other two
    // constructors do not call it.
    ensureMetaDataIsAvailableForAllColumns();
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getTableName()">
  public String getTableName() {
    return DoLegrMedart.tableName;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getAttributes()">
  public AbstractAttribute[] getAttributes() {
    return DoLegrMedart.attributes;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getIndices()">
  public Index[] getIndices() {
    return DoLegrMedart.indices;
  }
  //</editor-fold>

  public boolean isLinked(Identifier ausleihquoteId, Identifier ausleihquoteMedartId) {
    // The first identifier is reduced to its integer form and the second to its string form before
    // the column test.
    return isLinked(ausleihquoteId.getIntIdentifier(), ausleihquoteMedartId.getStringIdentifier());
  }

  public boolean isLinked(int lesergruppeNi, String medienartKb) {
    // Collects the group number and short name into one condition and passes it to isAvailable
    // with the two column names to read.
    WhereCondition where = new WhereCondition(this);
    where.append("LeserGruNi", lesergruppeNi);
    where.append("MedArtKb", medienartKb);
    return isAvailable(where.toString(), "LeserGruNi, MedArtKb");
  }

  public void link(Identifier lesergruppeId, Identifier medienartId) {
    // A fresh row gets both keys and is inserted; link does not test for the pair, which the
    // unique index admits once.
    newRow();
    setInt("LeserGruNi", lesergruppeId.getIntIdentifier());
    setText("MedArtKb", medienartId.getStringIdentifier());
    insert();
  }

  public void unlink(Identifier lesergruppeId, Identifier medienartId) {
    // Same two-column condition as isLinked, so exactly the one pair is removed.
    WhereCondition where = new WhereCondition(this);
    where.append("LeserGruNi", lesergruppeId.getIntIdentifier());
    where.append("MedArtKb", medienartId.getStringIdentifier());
    deleteFreeConditioned(where.toString());
  }

  public void unlinkAll(Identifier lesergruppeId) {
    // Removes all media-type links of the group, e.g. id 4 gives "LeserGruNi = 4".
    deleteFreeConditioned("LeserGruNi = " + lesergruppeId.getIntIdentifier());
  }

}
