/*
 * Base list frame for catalogue data that prints with PrKataPr, creates no property administration
 * of its own and removes itself as RFID suspender when closed.
 */
package lib.wui;

import de.lorvatra.print.DataPropertyPrint;
import de.lorvatra.wuic.ColumnDataListFrameForInlay;
import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;

import java.awt.Frame;

public abstract class KataDataListFrame extends ColumnDataListFrameForInlay {

  public KataDataListFrame(Frame mainFrame) {
    super(mainFrame);
  }

  protected void setAssociatedPropertyAdministration(DataPropertyAdministration propertyAdministration) {
    super.setAssociatedPropertyAdministration(propertyAdministration);
  }
  
  /**
   * Comes from the inlay rather than from this frame.
   */
  public DataPropertyAdministrationInlay getPropertyAdministrationInlay() {
    return getInlay().getAssociatedPropertyAdministrationInlay();
  }
  
  protected Class<? extends DataPropertyPrint> getPrintClass() {
    return PrKataPr.class;
  }

  protected DataPropertyAdministration createPropertyAdministration() {
    return null;
  }
  
  /**
   * With RFID present, the frame is removed as suspender before the inherited close.
   */
  public void closeInstance() {
    if(GlobalInWui.getInstance().gotRFID()) {
      GlobalInWui.getInstance().getRFIDController().removeSuspender(this);
    }
    super.closeInstance();
  }
}
