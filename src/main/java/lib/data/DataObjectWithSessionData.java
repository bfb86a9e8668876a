/*
 * Extends the data object base class with a session reference that subclasses can read through the
 * protected field. Most constructors just pass their arguments to the base class and leave the
 * field null; only those given a session object set it, so subclasses must expect null.
 */
package lib.data;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.IdentifyTemplate;

import java.sql.Connection;

import lib.common.SessionInterface;

public abstract class DataObjectWithSessionData extends DataObject {
    protected SessionInterface sessionInterface;

    public DataObjectWithSessionData(Connection connection,
                                     IdentifyTemplate template) {
        super(connection, template);
    }

    public DataObjectWithSessionData(Connection connection, int identifyValue) {
        super(connection, identifyValue);
    }

    public DataObjectWithSessionData(Connection connection,
                                     String identifyValue) {
        super(connection, identifyValue);
    }

    public DataObjectWithSessionData(Connection connection) {
        super(connection);
    }

    public DataObjectWithSessionData(DataObjectConstructionDetails details,
                                     int identifyValue) {
        super(details, identifyValue);
    }

    /**
     * Construction details count as the session only when the object also implements
     * SessionInterface; any other details leave the field null.
     */
    public DataObjectWithSessionData(DataObjectConstructionDetails details) {
        super(details);
        if (details instanceof SessionInterface) {
            sessionInterface = (SessionInterface) details;
        }
    }

    public DataObjectWithSessionData(SessionInterface sessionInterface) {
        super(sessionInterface);
        this.sessionInterface = sessionInterface;
    }

    /**
     * Takes connection and session separately, so the base class gets only the connection while
     * the field still keeps the session.
     */
    public DataObjectWithSessionData(Connection connection,
                                     SessionInterface sessionInterface) {
        super(connection);
        this.sessionInterface = sessionInterface;
    }
}
