/*
 * Defines the edit form for DoSystem records, with two text fields bound to the SystemId and
 * SystemBz columns, a second DoSystem used for duplicate checks, and the identifier field as the
 * unique identifying component. dialogPrepared then picks the field that receives focus first,
 * depending on the administration mode.
 */
package lib.wui;

import de.lorvatra.wuic.DataCheckBox;
import de.lorvatra.wuic.DataComboBox;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.DataTextField;

import lib.common.R;
import lib.data.DoSystem;

public class SystematikPropertyInlay extends DataPropertyAdministrationInlay {

    private DataTextField dtfSystemId;
    private DataTextField dtfSystemBz;
    private DataComboBox dcbGrdz;
    private DataCheckBox grugzu;

    public SystematikPropertyInlay(Owner owner) {
        super(owner);
    }

    /**
     * Final, so subclasses cannot replace it. Both data objects are set before the panel and
     * fields are created, and each field is bound to its column by name.
     */
    protected final void initCalledByDataPropertyAdministrationInlay() {
        this.setTitle(R.getString("Systematikgruppen"));
        setMainDataObject(new DoSystem());
        setDuplicateCheckDataObject(new DoSystem());
        newPanel();
        dtfSystemId = createTextField(R.getString("Identifikation")
                , "SystemId");
        // The tooltip is set on the whole inlay, not on a single field.
        this.setToolTipText(R.getString("Systematische_Klassifikation,_z.B._ASB"));
        dtfSystemBz = createTextField(R.getString("Bezeichnung")
                , "SystemBz");
        setFrameTitleNew(R.getString("Neue_Systematikgruppe"));
        // The update frame title is built from both the identifier and the description field.
        setFrameUpdateTitleField(new DataTextField[] {
            dtfSystemId, dtfSystemBz
        });
        // The identifier field is what identifies a record uniquely, so it is the field checked
        // against the duplicate-check object.
        setUniqueStringIdentifyDataComponent(dtfSystemId);
    }

    public void dialogPrepared() {
        // In MODE_EDIT, focus starts on the description; in every other mode it starts
        // on the identifier.
        if (getAdministrationMode() == MODE_EDIT) {
            dtfSystemBz.requestFocus();
        } else {
            dtfSystemId.requestFocus();
        }
    }

}
