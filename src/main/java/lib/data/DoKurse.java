/*
 * Maps the Kurse table of courses, keyed by short name plus Jahrgang. It loads a course by that
 * pair, tests whether the table holds any row and checks whether a course may be deleted. The
 * check looks the course short name up in the reader-course and catalogue-course association
 * tables. It uses two helper objects that are created on first use on this object's connection,
 * registered and then kept.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DeleteHindranceHint;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.util.HintContainer;

import java.sql.Connection;

import lib.common.Global;
import lib.common.R;

public final class DoKurse extends DataObject implements DeleteHindranceHint {
  public static final String tableName = "Kurse";
  /**
   * Besides the key short name, a course has a 60-character name, a two-character Jahrgang and
   * 20-character subject and course-type columns.
   */
  public static final AbstractAttribute[] attributes = new AbstractAttribute[] { A.KURS_KB,
      new CharAttribute("Kursbezeichnung", "KursBez", 60), new CharAttribute("Jahrgang", "Jahrgang", 2),
      new VarcharAttribute("Fach", "Fach", 20), new VarcharAttribute("Kursart", "Kursart", 20) };
  /**
   * The unique index makes short name plus Jahrgang the key; the second index orders by Jahrgang
   * first.
   */
  public static final Index[] indices = new Index[] {
      new Index(
          new IndexItem[] { new IndexItem(A.KURS_KB, IndexItem.ASCENDING), new IndexItem("Jahrgang", IndexItem.ASCENDING) },
          Index.UNIQUE),
      new Index(
          new IndexItem[] { new IndexItem("Jahrgang", IndexItem.ASCENDING), new IndexItem(A.KURS_KB, IndexItem.ASCENDING) },
          Index.NONE) };

  private DoLeserKurse doLeserKurse;
  private DoKataKurse doKataKurse;

  //<editor-fold defaultstate="collapsed" desc=" Standard Konstruktor">
  public DoKurse() {
    this(Global.getInstance());
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" Standard Konstruktor">
  public DoKurse(final DataObjectConstructionDetails ctorDetails) {
    super(ctorDetails);
  }
  //</editor-fold>

  public DoKurse(Connection tempConnection) {
    super(tempConnection);
  }

  public boolean load(String kursKb, String jahrgang) {
    // The Identifier lists short name then Jahrgang, the column order of the unique index.
    return load(new Identifier(new Object[] { kursKb, jahrgang }));
  }

  //<editor-fold defaultstate="collapsed" desc=" getTableName()">
  public String getTableName() {
    return DoKurse.tableName;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getAttributes()">
  public AbstractAttribute[] getAttributes() {
    return DoKurse.attributes;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getIndices()">
  public Index[] getIndices() {
    return DoKurse.indices;
  }
  //</editor-fold>

  public boolean hasGotAnyRecord() {
    // Passes isQueryFindingRecords a select of the short-name column with no condition, over the
    // whole Kurse table.
    return isQueryFindingRecords("select " + A.KURS_KB.getFieldName() + " from Kurse");
  }

  //<editor-fold defaultstate="collapsed" desc=" isDeletionAllowed()">
  public boolean isDeletionAllowed(final Identifier id) {
    // Only a null hint from getDeletionHindrance permits deletion.
    return getDeletionHindrance(id).getHint() == null;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getDeletionHindrance()">
  public HintContainer getDeletionHindrance(final Identifier id) {
    final HintContainer result = new HintContainer();
    if(doLeserKurse == null)
      register(doLeserKurse = new DoLeserKurse(getConnection()));
    // The test covers the KursKb column only; Jahrgang is not part of it.
    if(doLeserKurse.contains("KursKb", id.getStringIdentifier()))
      result.addHint(R.getString("Leser"));
    if(doKataKurse == null)
      register(doKataKurse = new DoKataKurse(getConnection()));
    // Same test on the catalogue-course table adds the Katalog hint.
    if(doKataKurse.contains("KursKb", id.getStringIdentifier()))
      result.addHint(R.getString("Katalog"));
    return result;
  }
  //</editor-fold>

}
