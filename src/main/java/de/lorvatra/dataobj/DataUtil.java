package de.lorvatra.dataobj;

/**
 * Helpers working on two data objects.
 */
public class DataUtil
{
	/** Copies the values of all columns of the target that the source row holds too. */
	public static void moveCorr(DataObject from, DataObject to)
	{
		for (AbstractAttribute attribute : to.getAttributes())
		{
			String key = DataObject.key(attribute.getFieldName());
			if (from.worked.containsKey(key))
				to.worked.put(key, from.worked.get(key));
		}
	}
}
