package de.lorvatra.wuic;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Access to the framework's own UI texts (TEXT_* keys of bundle de.lorvatra.wuic.WuicStrings). */
public class WuicGlobal
{
	private static final WuicGlobal instance = new WuicGlobal();

	private ResourceBundle bundle;

	public static WuicGlobal getInstance()
	{
		return instance;
	}

	/** The translation of key in the default locale; the key itself if there is none. */
	public synchronized String getResourceString(String key)
	{
		try
		{
			if (bundle == null)
			{
				bundle = ResourceBundle.getBundle("de.lorvatra.wuic.WuicStrings");
			}
			return bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}
}
