package de.lorvatra.dataobj;

import de.lorvatra.util.HintContainer;

/**
 * Data objects that can tell why a record must not be deleted.
 */
public interface DeleteHindranceHint
{
	HintContainer getDeletionHindrance(Identifier identifier);
}
