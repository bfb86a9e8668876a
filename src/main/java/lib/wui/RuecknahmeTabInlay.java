/*
 * Builds a tab that puts a RuecknahmeListInlay, plus an RFIDConsoleInlay when GlobalInWui reports
 * RFID, in one section of a MustSplitpane and an AccountInlay in the other. The constructor stores
 * itself in a static field, so getInstance returns the most recently built tab until destroy
 * clears it. reactivate resets the list and console and then delegates to the superclass. In
 * individual-return mode a barcode identification dialog must succeed before that delegation.
 * Asynchronous input is forwarded to the list, and destroy saves the split-pane properties before
 * tearing down the child inlays.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustSplitpane;
import de.lorvatra.wuic.PublishableContainer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

import lib.common.Global;
import lib.common.R;

public class RuecknahmeTabInlay extends PublishableContainer 
    implements AbstractDataListInlay.Owner
{
    /**
     * Refers to the last constructed tab; it is null before any construction and again after
     * destroy.
     */
    private static RuecknahmeTabInlay mainInstance;
    public static RuecknahmeTabInlay getInstance() {
        return mainInstance;
    }
    
    protected Owner owner;

    private boolean individualReturn;
    private MustSplitpane splitPane;
    private RuecknahmeListInlay rli;
    private RFIDConsoleInlay rci;
    private AccountInlay ai;

    private String specialNewEntryExpression;
    
    public RuecknahmeTabInlay(Owner owner, boolean individualReturn) {
        super(owner);
        mainInstance = this;
        this.owner = owner;
        this.individualReturn = individualReturn;

        getContentPane().setLayout(new BorderLayout());
        rli = new RuecknahmeListInlay(this,
                new RuecknahmeListInlay.Variant() {
                    public boolean isIndividualReturn() {
                        return individualReturn;
                    }
                });
        // rci stays null without RFID, which is why every later use of rci is null-checked.
        if (GlobalInWui.getInstance().gotRFID()) {
            rci = new RFIDConsoleInlay(this);
        }
        ai = new AccountInlay(this);
        // Each element of components is one Component array per split-pane section. With RFID the
        // first array holds {rli, rci} and the second {ai}; without RFID the first holds only
        // {rli}.
        Vector components = new Vector();
        Vector listPanels = new Vector();
        listPanels.add(rli);
        if (rci != null) {
            listPanels.add(rci);
        }
        components.add(listPanels.toArray(new Component[listPanels.size()]));
        Vector accountPanels = new Vector();
        accountPanels.add(ai);
        components.add(accountPanels.toArray(new Component[accountPanels.size()]));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(splitPane = new MustSplitpane(
                components
        ));
    }

    public String getTitle() {
        return R.getString("Rueckgabe(Aktion)");
    }
    
    public String getDifferingIconName() {
        return "return16.png";
    }

    public boolean reactivate(int style) {
        rli.clear();
        rli.reactivate();
        if (rci != null) {
            rci.reactivate();
        }
        // If the identification dialog fails, the method returns false before super.reactivate, so
        // the tab is not reactivated, although the list and console have already been reset above.
        if (individualReturn) {
            if (!GlobalInWui.getInstance().identifyByBarcodeEnterDialog(
                    Global.getInstance().identifiedReader,
                    getFrame())) return false;
            rli.clearAfterIdentification();
        }
        return super.reactivate(style);
    }

    public boolean deactivate() {
        rli.deactivate();
        if (rci != null) {
            rci.deactivate();
        }
        return super.deactivate();
    }
    
    public boolean bookFromAsynchronousInput(String idString) {
        return rli.bookFromAsynchronousInput(idString);
    }

    public DataPropertyAdministrationInlay getPropertyAdministrationInlay() {
        return null;
    }

    public void recover(MustContainer currentContainer) {
        // for a tab inlay no recover necessary
    }

    public void detailClosed() {
    }

    /**
     * Properties are saved before the children are destroyed, and clearing mainInstance makes
     * getInstance return null afterwards.
     */
    public void destroy() {
        splitPane.saveProperties();
        rli.destroy();
        if (rci != null) {
            rci.destroy();
        }
        ai.destroy();
        mainInstance = null;
        super.destroy();
    }
}
