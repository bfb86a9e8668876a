/*
 * Abstract base for group action inlays. It creates the reader, media, catalogue and lending data
 * objects and a media ID field. It also persists the RecordSelectTable column layout to an XML
 * file in GlobalInWuicStd.layoutStorageDir, named after the concrete subclass. Restoring is left
 * to subclasses. Saving happens on deactivate. table is never assigned here, so a subclass must
 * set it first.
 */
package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.wuic.ActionInlay;
import de.lorvatra.wuic.GlobalInWuicStd;
import de.lorvatra.wuic.HalfDataComboBox;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.PublishableContainer;
import de.lorvatra.wuic.RecordSelectTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import lib.data.DoAusl;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoLeserKurse;
import lib.data.DoMedien;

public abstract class GroupActionInlay extends ActionInlay {

  /**
   * LEND_GROUP, LEND_FOREIGN and LEND_BANNED are distinct single bits.
   */
  public final static int
      STATE_OK = 0x0,
      STATE_LEND_GROUP = 0x1,
      STATE_LEND_FOREIGN = 0x2,
      STATE_LEND_BANNED = 0x4,
      STATE_EXHAUSTED = 0x5;

  protected SimpleDateFormat fileDateFormat;

  protected DoLeser doLeser;
  protected DoMedien doMedien;
  protected DoKata doKata;
  protected DoLeserKurse doLeserKurse;
  protected DoAusl doAusl;

  protected HalfDataComboBox kurs;
  protected HalfDataComboBox auslGru;

  protected MustTextField jahrgang;
  protected MustTextField medienId;

  protected RecordSelectTable table;
  protected Vector<Integer> state;

  private File layoutStorageFile;

  public GroupActionInlay(PublishableContainer.Owner aParent) {
    super(aParent);
    // The pattern yields timestamps without spaces or colons.
    fileDateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss");

    medienId = new MustTextField(15, 20, true);

    doLeser = new DoLeser(GlobalInWui.getInstance());
    doMedien = new DoMedien(GlobalInWui.getInstance());
    doKata = new DoKata(GlobalInWui.getInstance());
    doAusl = new DoAusl();

    // The field is still null at this point, so only layoutStorageDir decides. Without that
    // directory, both layout methods do nothing. getSimpleName of the runtime class gives each
    // subclass its own file, for example Foo.xml.
    if (layoutStorageFile == null && GlobalInWuicStd.layoutStorageDir != null) {
      layoutStorageFile = new File(GlobalInWuicStd.layoutStorageDir, this.getClass().getSimpleName() + ".xml");
      Logger.getInstance().debug(getClass(),
              "table column layout persistence activated " + "with file " + layoutStorageFile.getName());
    }
  }

  /**
   * Returns true only when the file existed and restoring finished. Read errors are logged and
   * give false.
   */
  protected boolean restoreColumLayout() {
    if (layoutStorageFile != null && layoutStorageFile.exists()) {
      try (FileInputStream in = new FileInputStream(layoutStorageFile)) {
        table.restoreColumnLayout(in);
        return true;
      } catch (IOException ex) {
        Logger.getInstance().error(getClass(), ex);
      }
    }
    return false;
  }

  protected void saveColumLayout() {
    // The file is written only when getColumnLayoutChangedAndReset returns true. Write errors are
    // logged, not thrown.
    if (layoutStorageFile != null && table.getColumnLayoutChangedAndReset()) {
      try (FileOutputStream out = new FileOutputStream(layoutStorageFile)) {
        table.saveColumnLayout(out);
      } catch (IOException ex) {
        Logger.getInstance().error(getClass(), ex);
      }
    }
  }

  @Override
  public boolean deactivate() {
    // Saving runs before and regardless of the superclass's deactivate result.
    saveColumLayout();
    return super.deactivate();
  }


}
