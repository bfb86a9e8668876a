package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.wuic.DataComponent;

import javax.swing.JComboBox;

/**
 * Choice of the years a learning aid is used (Nutzungsdauer), bound to a number column; the blank
 * entry stands for 0 (not given).
 */
public class NutzungsChoice extends JComboBox<String> implements DataComponent
{
	private final DataObject dataObject;
	private final String column;
	private int loaded;

	public NutzungsChoice(DataObject dataObject, String column)
	{
		super(new String[] { " ", "1", "2", "3", "4", "5", "6", "7", "8", "9" });
		this.dataObject = dataObject;
		this.column = column;
	}

	private int getYears()
	{
		return getSelectedIndex() < 0 ? 0 : getSelectedIndex();
	}

	public void loadValue()
	{
		loaded = dataObject.getInt(column);
		setSelectedIndex(loaded >= 0 && loaded < getItemCount() ? loaded : 0);
	}

	public void saveValue()
	{
		dataObject.setInt(column, getYears());
	}

	public boolean isToSave()
	{
		return getYears() != loaded;
	}
}
