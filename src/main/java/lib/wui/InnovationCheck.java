/*
 * Configures the rich-client update check with an icon, a remote info file, the running version
 * and the last dismissed version read from property-file parameters. When the panel's callback
 * fires, the offered version becomes that parameter and is saved.
 */
package lib.wui;

import de.lorvatra.middle.InnovationCheckForRichClients;
import de.lorvatra.util.Callback;
import de.lorvatra.wuic.InnovationPanelStd;

import javax.swing.JPanel;

import lib.common.Global;
import lib.common.Parameter;

/**
 * Encapsules the innovation check facilities for bookie
 */
public class InnovationCheck extends InnovationCheckForRichClients {

	public InnovationCheck(JPanel parent) {
		super(parent, "clipBT.png", "http://vendor.example/ppklneu1.txt", "5.0.07",
				Global.getInstance().getParametersFromPropertyFiles().getValue(Parameter.NEW_VERSION_INFO_ALREADY_CLOSED));
	}

	@Override
	protected InnovationPanelStd createInnovationPanel(String aHeadLine, String aText,
			String aNewVersion, String aReleaseNote, final String aVersionOffered) {
		return new InnovationPanel(aHeadLine, aText, aNewVersion, aReleaseNote, new Callback() {
			public void callback() {
				// setValue alone changes only memory; save() persists it for the constructor to
				// read on the next start.
				Global.getInstance().getParametersFromPropertyFiles().setValue(Parameter.NEW_VERSION_INFO_ALREADY_CLOSED, aVersionOffered);
				Global.getInstance().getParametersFromPropertyFiles().save();
			}
		});
	}

}
