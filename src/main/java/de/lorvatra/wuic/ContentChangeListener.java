package de.lorvatra.wuic;

import java.util.EventListener;

/** Informed when the user changes the text of a MustTextField. */
public interface ContentChangeListener extends EventListener
{
	/** changeType: MustTextField.CONTENT_INSERTED or MustTextField.CONTENT_REMOVED */
	void contentChanged(int changeType);
}
