package de.lorvatra.dataobj;

/**
 * Describes how a record is identified; a data object built with it starts without a row.
 */
public class IdentifyTemplate
{
}
