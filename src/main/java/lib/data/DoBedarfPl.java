/*
 * Manages plans in the BedarfPl table, each with title, school year, entry date and user, a
 * one-character status and order details. It finds the latest plan still in status 0 or 1, and
 * deleting a plan also deletes its positions in BedarPos and its entries handled by DoBestellP.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.dataobj.WhereCondition;

import java.sql.Connection;

import lib.common.Global;

/**
 * This is the data object class for the table BedarfPl.
 */
public class DoBedarfPl extends DataObject {

    public static final String tableName = "BedarfPl";

    public static final AbstractAttribute[] attributes =
            new AbstractAttribute[]{
        new NumericAttribute("Lfd. Nr der Bedarfsplanung", "BedarfPlNi"),
        new VarcharAttribute("Titel der Bedarfsplanung", "BedarfPlBz", 254),
        new VarcharAttribute("Schuljahr", "Schuljahr", 254),
        new DateAttribute("Erfassungsdatum", "ErfassDat"),
        new VarcharAttribute("Erfassungsanwender", "ErfassAnw", 20),
        new CharAttribute("Status", "BearStatus", 1),
        new DateAttribute("Bestelldatum", "Bestellung"),
        new VarcharAttribute("Bestellnummer", "BestellNr", 20),
        new VarcharAttribute("Titel der Bestellliste", "BestliTit", 254),
        new VarcharAttribute("Untertitel der Bestellliste", "BestliUtit", 254)
    };

    public static final Index[] indices = new Index[]{
        new Index(new IndexItem[] {
            new IndexItem("BedarfPlNi", IndexItem.ASCENDING)
        }, Index.UNIQUE),
        new Index(new IndexItem[]{
            new IndexItem("ErfassDat", IndexItem.ASCENDING)
        }, Index.NONE)
    };

    /**
     * Helpers for the cascading delete, created on first use on this object's connection.
     */
    private DoBedarPos doBedarPos;
    private DoBestellP doBestellP;

    public DoBedarfPl() {
        super(Global.getInstance());
    }

    public DoBedarfPl(Connection connection) {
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
     * Selects plans with status 0 or 1, newest entry date first, and takes the first row, so of
     * several such plans the latest wins; returns -1 when none exists. The identifier comes from
     * the row already fetched before the query was closed.
     */
    public int getApplicableIdentifierValueInt() {
        WhereCondition where = new WhereCondition(this);
        where.append("BearStatus", "0");
        where.appendOr("BearStatus", "1");
        select("*", where, "ErfassDat desc");
        if (nextRow()) {
            closeQuery();
            return getIdentifyValueInt();
        } else {
            closeQuery();
            return -1;
        }
    }

    /**
     * Removes the dependent BedarPos and DoBestellP rows for this plan's number before the plan
     * row itself, so no position is left for a missing plan; returns the base class result.
     */
    public boolean delete() {
        if (doBedarPos == null) {
            doBedarPos = new DoBedarPos(getConnection());
        }
        doBedarPos.deleteAll(getIdentifyValueInt());
        if (doBestellP == null) {
            doBestellP = new DoBestellP(getConnection());
        }
        doBestellP.deleteAll(getIdentifyValueInt());
        return super.delete();
    }
}
