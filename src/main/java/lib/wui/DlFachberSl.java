/*
 * Offers every subject area for picking, with no filter, ordered by position and then name. Each
 * row shows its name, and the list fills automatically when opened.
 */
package lib.wui;

import de.lorvatra.wuic.SimpleDataSelectDialog;

import java.awt.Frame;

import lib.common.R;
import lib.data.DoFachber;

public class DlFachberSl extends SimpleDataSelectDialog
{
	private DoFachber doFachber;

	public DlFachberSl(Frame frame)
	{
		super(frame);
		
		doFachber = new DoFachber();
		setTitle(R.getString("Fachbereichsauswahl"));
		buttonList.setVisible(false);
		setAutoInitialListFill(true);
		setListDataObject(doFachber);
		creationEnding();
	}

	public String getSelectionFields()
	{
		return "position, FachberBz";
	}

	public String getWhereCondition()
	{
		return "";
	}

	public String getOrderByFields()
	{
		return "position, FachberBz";
	}

	public String getRowString()
	{
		return doFachber.getText("FachberBz");
	}

}
