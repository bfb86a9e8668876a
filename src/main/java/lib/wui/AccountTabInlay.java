/*
 * Tab container that holds a single account view and hands reactivation to it only after a reader
 * has been identified by barcode. The constructor stores itself as the static instance returned by
 * getInstance, and destroy clears it again after destroying the account view.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.PublishableContainer;

import java.awt.BorderLayout;

import lib.common.Global;
import lib.common.R;

public class AccountTabInlay extends PublishableContainer implements AbstractDataListInlay.Owner {
	private static AccountTabInlay mainInstance;
	public static AccountTabInlay getInstance() {return mainInstance;}
	protected PublishableContainer.Owner owner;
	AccountInlay ai;

	public AccountTabInlay(PublishableContainer.Owner owner) {
		super(owner);
		mainInstance = this;
		this.owner = owner;
		getContentPane().setLayout(new BorderLayout());
		ai = new AccountInlay(this);
		getContentPane().add(ai);
	}

	public String getTitle() {
		return R.getString("Konto");
	}

	/**
	 * Cancelling the barcode identification keeps the tab from being reactivated.
	 */
	public boolean reactivate(int mode) {
		if (!GlobalInWui.getInstance().identifyByBarcodeEnterDialog(Global.getInstance().identifiedReader, getFrame())) {
			return false;
		}
		return super.reactivate(mode);
	}

	public DataPropertyAdministrationInlay getPropertyAdministrationInlay() {return null;}

	public void detailClosed() {
	}

	public void recover(MustContainer container) {
	}

	public void destroy() {
		ai.destroy();
		mainInstance = null;
		super.destroy();
	}

} // main class
