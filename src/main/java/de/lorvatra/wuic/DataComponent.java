package de.lorvatra.wuic;

/**
 * A component bound to a column of a data object's current row, registered with a
 * DataPropertyAdministrationInlay that loads and saves it.
 */
public interface DataComponent
{
	/** Shows the value of the row buffer. */
	void loadValue();

	/** Writes the shown value into the row buffer. */
	void saveValue();

	/** true if the shown value differs from the loaded one. */
	boolean isToSave();
}
