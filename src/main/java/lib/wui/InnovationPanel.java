package lib.wui;

import de.lorvatra.util.Callback;
import de.lorvatra.wuic.InnovationPanelStd;

/**
 * Toolbar panel of Perpustakaan announcing a new version; closing it calls onClose.
 */
public class InnovationPanel extends InnovationPanelStd {

	public InnovationPanel(String headline, String text, String newVersion, String releaseNote, Callback onClose) {
		super(headline, text, newVersion, releaseNote, onClose);
	}

}
