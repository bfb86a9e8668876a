/*
 * Builds a tab that pairs a VerlaengerungListInlay with an AccountInlay in a MustSplitpane. As
 * with the other tab inlays, the constructor stores itself in a static field read by getInstance,
 * and destroy clears that field. reactivate clears the list before delegating to the superclass.
 * destroy saves the split-pane properties before destroying the two child inlays.
 */
package lib.wui;

import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.MustSplitpane;
import de.lorvatra.wuic.PublishableContainer;

import java.awt.BorderLayout;

import lib.common.R;

public class VerlaengerungTabInlay extends PublishableContainer 
    implements AbstractDataListInlay.Owner
{
    /**
     * Refers to the last constructed tab; it is null before any construction and after destroy.
     */
    private static VerlaengerungTabInlay mainInstance;
    public static VerlaengerungTabInlay getInstance() {
        return mainInstance;
    }
    
    protected Owner owner;

    private MustSplitpane splitPane;
    private VerlaengerungListInlay vli;
    private AccountInlay ai;

    private String specialNewEntryExpression;
    
    public VerlaengerungTabInlay(Owner owner) {
        super(owner);
        mainInstance = this;
        this.owner = owner;

        getContentPane().setLayout(new BorderLayout());
        vli = new VerlaengerungListInlay(this);
        ai = new AccountInlay(this);
        getContentPane().add(splitPane = new MustSplitpane(
                vli, ai
        ));
    }

    public String getTitle() {
        return R.getString("Verlaengerung");
    }
    
    public String getDifferingIconName() {
        return "prolong16.png";
    }

    /**
     * Clearing first means each reactivation starts with an empty barcode field, an empty table,
     * the default title and no message.
     */
    public boolean reactivate(int style) {
        vli.clear();
        return super.reactivate(style);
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
     * Properties are saved while the split pane still holds both children, and getInstance returns
     * null afterwards.
     */
    public void destroy() {
        splitPane.saveProperties();
        vli.destroy();
        ai.destroy();
        mainInstance = null;
        super.destroy();
    }
}
