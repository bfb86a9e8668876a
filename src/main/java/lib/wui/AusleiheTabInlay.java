/*
 * Builds the lending tab as a split pane with two groups: the lending list plus an optional RFID
 * console, and an optional user-books overview, the account inlay and an optional sell inlay. The
 * constructor stores itself as the static instance returned by `getInstance()`, and `destroy()`
 * clears it. `reactivate` first activates the list and console, then requires reader
 * identification unless the variant bypasses it. RFID input is passed straight to the lending
 * list.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPresentationInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustSplitpane;
import de.lorvatra.wuic.PresentationInlay;
import de.lorvatra.wuic.PublishableContainer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;

public class AusleiheTabInlay extends PublishableContainer implements AbstractDataListInlay.Owner,
		DataPresentationInlay.Owner {
	private static AusleiheTabInlay mainInstance;
	protected PublishableContainer.Owner owner;
	private ReactivationVariant variant;
	private AusleiheListInlay ali;
	private AccountInlay ai;
	private KaufInlay ki;
	private UserBooksInlay ubi;
	private RFIDConsoleInlay rci;
	private MustSplitpane mustSplitpane;
	private String specialNewEntryExpression;

	/**
	 * The default variant returns false, so identification is required; a subclass can override it
	 * to skip the dialog.
	 */
	public static class ReactivationVariant {
		public boolean isToBypassUserIdentification() {
			return false;
		}
	}

	public static AusleiheTabInlay getInstance() {
		return mainInstance;
	}

	public AusleiheTabInlay(PublishableContainer.Owner owner, ReactivationVariant variant) {
		super(owner);
		mainInstance = this;
		this.owner = owner;
		this.variant = variant;
		ali = new AusleiheListInlay(this);
		if (Global.isLearnigAidStuffToOffer() && Parameter.getInstance().getValueAsBoolean(Parameter.OVERVIEW_TO_LOAN)) {
			ubi = new UserBooksInlay(this);
		}
		if (GlobalInWui.getInstance().gotRFID())
			rci = new RFIDConsoleInlay(this);
		ai = new AccountInlay(this);
		if (false & Parameter.getInstance().getValueAsBoolean(Parameter.OPEN_SELL_WINDOW_WITH_LOAN_WINDOW))
			ki = new KaufInlay(this);
		// Each array in `groups` becomes one side of the split pane, in the order added.
		Vector<Component[]> groups = new Vector<Component[]>();
		Vector<Component> vector = new Vector<Component>();
		vector.add(ali);
		if (rci != null)
			vector.add(rci);
		groups.add(vector.toArray(new Component[vector.size()]));
		vector = new Vector<Component>();
		if (ubi != null)
			vector.add(ubi);
		vector.add(ai);
		if (ki != null)
			vector.add(ki);
		groups.add(vector.toArray(new Component[vector.size()]));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mustSplitpane = new MustSplitpane(groups));
	}

	public String getTitle() {
		return R.getString("Ausleihe");
	}
	
	@Override
	public String getDifferingIconName() {
		return "loan16.png";
	}

	public boolean reactivate(int mode) {
		ali.reactivate();
		if (rci != null)
			rci.reactivate();
		if (!variant.isToBypassUserIdentification()) {
		// When identification is cancelled this returns false before `super.reactivate` runs,
		// although the lending list and console have already been reactivated.
		if (!GlobalInWui.getInstance().identifyByBarcodeEnterDialog(Global.getInstance().identifiedReader, getFrame()))
			return false;
		}
		return super.reactivate(mode);
	}

	public boolean deactivate() {
		ali.deactivate();
		if (rci != null)
			rci.deactivate();
		return super.deactivate();
	}

	public boolean bookFromAsynchronousInput(String inputString) {
		return ali.bookFromAsynchronousInput(inputString);
	}

	public DataPropertyAdministrationInlay getPropertyAdministrationInlay() {
		return null;
	}

	public void recover(MustContainer mustContainer) {
	}

	public void recover(PresentationInlay presentationInlay) {
	}

	public void detailClosed() {
	}

	public void destroy() {
		// The split pane properties are saved before the child inlays are destroyed.
		mustSplitpane.saveProperties();
		ali.destroy();
		if (ubi != null)
			ubi.destroy();
		if (rci != null)
			rci.destroy();
		ai.destroy();
		mainInstance = null;
		super.destroy();
	}
}
