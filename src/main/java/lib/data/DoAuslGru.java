/*
 * Reads and writes lending groups in the AuslGrupp table, each with a name, a class level and a
 * sort position. save always overwrites the class level with one derived from the name through
 * DataManager, and the lookup methods find a group by name, either as given or for the class one
 * level below.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.util.StringFunctions;

import java.sql.Connection;

import lib.common.DataManager;
import lib.common.Global;

/**
 * This is the data object class for the table AuslGrupp.
 */
public final class DoAuslGru extends DataObject {

    public static final String tableName = "AuslGrupp";

    public static final AbstractAttribute[] attributes = new AbstractAttribute[]{
        new NumericAttribute("Ausleihgruppe, Ni", "AuslGruNi"),
        new VarcharAttribute("Ausleihgruppe, Bezeichnung", "AuslGruBz", 60),
        new NumericAttribute("Klassenstufe", "Klassenstu"),
        new NumericAttribute("Pos", "position")
    };

    public static final Index[] Indices = new Index[]{
        new Index(new IndexItem[]{new IndexItem("AuslGruNi", IndexItem.ASCENDING)}, Index.UNIQUE),
        new Index(new IndexItem[]{new IndexItem("position", IndexItem.ASCENDING),
                                  new IndexItem("AuslGruBz", IndexItem.ASCENDING)}, Index.NONE)
    };

    public DoAuslGru() {
        this(Global.getInstance());
    }

    public DoAuslGru(DataObjectConstructionDetails detailsObject) {
        super(detailsObject);
    }

    public DoAuslGru(Connection connection) {
        super(connection);
    }

    public String getTableName() {
        return tableName;
    }

    public AbstractAttribute[] getAttributes() {
        return attributes;
    }

    public Index[] getIndices() {
        return Indices;
    }

    /**
     * Takes the first row whose name matches and closes the query at once; the result tells
     * whether any row matched.
     */
    public boolean loadByAuslGruBz(String bezeichnung) {
        boolean success;
        WhereCondition where = new WhereCondition(this);
        where.append("AuslGruBz", bezeichnung);
        select("*", where);
        success = nextRow();
        closeQuery();
        return success;
    }

    /**
     * Derives the class level from the name and builds the name one level lower by replacing the
     * level's digits, so if the level of "5a" is 5 the method looks for "4a". A level below 1
     * returns false without a query; otherwise the result tells whether that group exists, and on
     * success its row is current.
     */
    public boolean loadNachfolgeKlasseFuer(String klasseBez) {
        int klasseStufe;
        String nachfolgerBez;
        WhereCondition where;
        boolean success;
        klasseStufe = DataManager.getSchoolClassLevel(klasseBez);
        if (klasseStufe < 1) {
            return false;
        }
        nachfolgerBez = StringFunctions.replaceAll(klasseBez, String.valueOf(klasseStufe),
                                        String.valueOf(klasseStufe - 1));
        where = new WhereCondition(this);
        where.append("AuslGruBz", nachfolgerBez);
        select("*", where);
        success = nextRow();
        closeQuery();
        if (!success) {
            return false;
        }
        return true;
    }

    private int getKlassenStufe() {
        return DataManager.getSchoolClassLevel(getText("AuslGruBz"));
    }

    /**
     * Uses the edited name rather than the stored one, so renaming a group also updates its level.
     */
    public boolean save() {
        setInt("Klassenstu", DataManager.getSchoolClassLevel(getWorkedOnText("AuslGruBz")));
        return super.save();
    }
}
