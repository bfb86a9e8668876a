/*
 * Catalog list frame whose inlay runs a wizard thread. Showing the frame starts the thread and
 * hiding it stops the thread. On closing, the frame is removed as a suspender from the RFID
 * controller when RFID is present, and prints use PrKataPr.
 */
package lib.wui;

import de.lorvatra.print.DataPropertyPrint;
import de.lorvatra.wuic.ColumnDataListInlay;

import java.awt.Frame;

import lib.common.Global;
import lib.common.R;

public final class FrKatPending extends KataDataListFrame {

	/**
	 * Kept after createInlay so setVisible can reach the inlay and start or stop its wizard
	 * thread.
	 */
	private KatPendingSearchListInlay katPendingSearchListInlay;

	public static FrKatPending getOrCreateMainInstance() {
		return (FrKatPending) getOrCreateMainInstance(FrKatPending.class);
	}

	public FrKatPending() {
		this(null);
	}

	/***************************************************************************
	 Konstruktor.
	 **************************************************************************/
	public FrKatPending(Frame ownerFrame) {
		super(ownerFrame);
		setTitle(R.getString("Katalogisierungs-Wizard"));
      String[] resourceNames = {"wizard.png", "wizard16.png"};
      setIconImages(resourceNames, GlobalInWui.getInstance());
	}

   protected ColumnDataListInlay createInlay() {
      katPendingSearchListInlay = new KatPendingSearchListInlay(this);
      return katPendingSearchListInlay;
   }

	public void setVisible(boolean toBeVisible) {
		// The wizard thread follows visibility: it runs while the frame is visible and stops when
		// the frame is hidden.
		super.setVisible(toBeVisible);
		katPendingSearchListInlay.startOrStopWizardThread(toBeVisible);
	}

	private void closeRefreshIfNecessary() {
		if (Global.getInstance().isDbMySQLorDerivative() &&
				listRefreshState == 1) {
			listRefreshState = 0;
			getListDataObject().closeQuery();
		}
	}

	protected int getMedartColumn() {
		// The media type is read from column index 2 of this list.
		return 2;
	}

	/***************************************************************************
	 Liefert die Ableitung von DataPropertyPrint für den Ausdruck.
	 **************************************************************************/
	protected Class<? extends DataPropertyPrint> getPrintClass() {
		return PrKataPr.class;
	}

   public void closeInstance() {
		// This frame is removed as an RFID suspender only when RFID is present, before the base
		// class closes the instance.
		if (GlobalInWui.getInstance().gotRFID()) {
   		GlobalInWui.getInstance().getRFIDController().removeSuspender(this);
		}
		super.closeInstance();
	}
}
