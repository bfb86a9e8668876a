/*
 * Lists DoSystem rows for searching. Two filter fields feed getWhereCondition, the selection reads
 * SystemId and SystemBz ordered by SystemId, and each row is shown as "identifier / description".
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.wuic.AbstractDataListInlay;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.SimpleDataListInlay;

import java.sql.Connection;

import lib.common.R;
import lib.data.DoSystem;

public class SystematikSearchListInlay extends SimpleDataListInlay {
    private MustTextField tfSystemBz;
    private MustTextField tfSystemId;

    public SystematikSearchListInlay(Owner owner) {
        super(owner);
    }

    protected void initCalledBySimpleDataListDetailArea() {
        this.setTitle(R.getString("Systematikgruppen"));
        newPanel();
        tfSystemId = createTextField(R.getString("Systematikgruppe")
                , 20);
        tfSystemBz = createTextField(R.getString("Bezeichnung"), 20);
        // Focus starts on the identifier filter.
        tfSystemId.requestFocus();
    }
    
    /**
     * List objects are created on the connection the caller supplies.
     */
    protected DataObject createListDataObjects(Connection con) {
        return new DoSystem(con);
    }
    
    public String getSelectionFields() {
        return "SystemId, SystemBz";
    }
    
    /**
     * An empty field adds nothing, so with both fields empty the condition has no terms. Entering
     * "AB" as identifier appends SystemId with "AB%", a prefix pattern. Entering "kunst" as
     * description appends SystemBz with "%kunst%", which matches anywhere in the text.
     */
    public String getWhereCondition() {
        WhereCondition where = createWhereCondition();
        if (tfSystemId.getText().length() > 0) {
            where.append("SystemId", tfSystemId.getText() + "%");
        }
        if (tfSystemBz.getText().length() > 0) {
            where.append("SystemBz", "%" + tfSystemBz.getText() + "%");
        }
        return where.toString();
    }
    
    public String getOrderByFields() {
        return "SystemId";
    }
    
    /**
     * Reads the current row of the list data object, giving for example "A1 / Sachbuch".
     */
    public String getRowString() {
        return getListDataObject().getText("SystemId")
                + " / "
                + getListDataObject().getText("SystemBz");
    }
}
