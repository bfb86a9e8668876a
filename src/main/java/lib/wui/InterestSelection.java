package lib.wui;

import lib.common.R;
import lib.data.DoInterKreis;

/**
 * Window offering the areas of interest (InterKreis) for a title.
 */
public class InterestSelection extends CatchwordSelection
{
	public InterestSelection()
	{
		super(false, new DoInterKreis(), "InterKreis", R.getString("Interessenskreise"));
	}
}
