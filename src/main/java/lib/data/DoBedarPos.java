/*
 * Stores the positions of a plan in the BedarPos table: for each plan, lending group and catalog
 * entry a use duration and a purchase flag. The unique index makes plan, group and catalog number
 * the key, and the second index serves lookups starting from a catalog entry. Positions are
 * removed together per plan, which DoBedarfPl does before deleting a plan.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;

import java.sql.Connection;

import lib.common.Global;
import lib.common.SessionInterface;

/**
 * This is the data object class for the table BedarPos.
 */
public class DoBedarPos extends DataObject {

    public static final String tableName = "BedarPos";

    public static final AbstractAttribute[] attributes = new AbstractAttribute[]{
        new NumericAttribute("Lfd. Nr der Bedarfsplanung", "BedarfPlNi"),
        A.KATALOG_NI,
        new NumericAttribute("Ausleihgruppe, Ni", "AuslGruNi"),
        A.NUTZUNGSDAUER,
        new BooleanAttribute("Kauf-Vermerk", "KaufVerm")
    };

    public static final Index[] indices = new Index[]{
        new Index(new IndexItem[]{
            new IndexItem("BedarfPlNi"),
            new IndexItem("AuslGruNi"),
            new IndexItem("KatalogNi")
        }, Index.UNIQUE),
        new Index(new IndexItem[]{
            new IndexItem("KatalogNi"),
            new IndexItem("AuslGruNi"),
            new IndexItem("BedarfPlNi")
        }, Index.NONE)
    };

    public DoBedarPos() {
        super(Global.getInstance());
    }

    public DoBedarPos(SessionInterface sessionInterface) {
        super(sessionInterface);
    }

    public DoBedarPos(DataObjectConstructionDetails detailsObject) {
        super(detailsObject);
    }

    public DoBedarPos(Connection connection) {
        super(connection);
    }

    public String getTableName() {
        return tableName;
    }

    public AbstractAttribute[] getAttributes() {
        return attributes;
    }

    public Index[] getIndices() {
        return indices;
    }

    /**
     * Builds the identifier in the order of the unique index, plan, lending group, then catalog
     * number; another order would name a different row.
     */
    public boolean load(int bedarfPlNi, int auslGruNi, int katalogNi) {
        return load(new Identifier(new Object[]{new Integer(bedarfPlNi),
                                                new Integer(auslGruNi),
                                                new Integer(katalogNi)}));
    }

    /**
     * Deletes all positions of the given plan in one conditioned delete.
     */
    public boolean deleteAll(int bedarfPlNi) {
        return deleteFreeConditioned("BedarfPlNi = " + bedarfPlNi);
    }
}
