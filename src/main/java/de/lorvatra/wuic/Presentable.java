package de.lorvatra.wuic;

/**
 * Shows additional information about the record a data object holds at the moment
 * (e.g. status labels beside a DataList). The owner loads the record, then calls loadValue().
 */
public interface Presentable
{
	void loadValue();
}
