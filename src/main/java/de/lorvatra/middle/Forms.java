package de.lorvatra.middle;

import java.util.Hashtable;

/**
 * Registry of print form definitions, form id -> definition (e.g. "901" = user-defined card).
 */
public class Forms
{
	public static Hashtable<String, Object> userDefinedFormDefintion = new Hashtable<String, Object>();
}
