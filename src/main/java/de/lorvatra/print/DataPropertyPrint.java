package de.lorvatra.print;

import de.lorvatra.dataobj.Identifier;

/**
 * Printout of one record; list frames and inlays create the subclass they name (by its
 * parameterless constructor) and hand it the record to print.
 */
public abstract class DataPropertyPrint
{
	public abstract void print(Identifier identifier);
}
