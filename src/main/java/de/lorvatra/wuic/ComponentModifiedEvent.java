package de.lorvatra.wuic;

import java.util.EventObject;

/** A data component's value was changed by the user. */
public class ComponentModifiedEvent extends EventObject
{
	public ComponentModifiedEvent(Object source)
	{
		super(source);
	}
}
