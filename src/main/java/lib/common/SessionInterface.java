/*
 * Session contract that exposes the current user together with data-object construction details.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;

public interface SessionInterface extends DataObjectConstructionDetails {

    CurrentUser getCurrentUser();
}
