package lib.common;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class R
{
	private static final String BUNDLE_NAME_EN = "lib.common.UiStrings";
	private static final String BUNDLE_NAME_DE = "lib.common.UiStringsDe";
	private static final String BUNDLE_NAME_ES = "lib.common.UiStringsEs";
	private static final String BUNDLE_NAME_MA = "lib.common.UiStringsMa";

	private static ResourceBundle RESOURCE_BUNDLE;
	static
	{
		if(Global.isGerman())
    		RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_DE);
		else
			RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_EN);
	}

	// -------------------------------
	
	private R()
	{
	}

  	public static String getString(String key)
  	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch(MissingResourceException e)
		{
      		e.printStackTrace();
			return '!'+key+'!';
		}
	}
}
