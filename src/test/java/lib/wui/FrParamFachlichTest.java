/*
 * Checks FrParamFachlich in two rounds. First, choosing a usage stores it and shows a restart
 * hint. Then a loan-end value the field refuses is not stored, while a valid one is.
 */
package lib.wui;

import static lib.wui.GruppenausleiheInlayTest.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.MustStatusLabel;
import de.lorvatra.wuic.ParamRadioButtonPanel;
import de.lorvatra.wuic.WuicGlobal;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FrParamFachlichTest
{
	@BeforeAll
	static void userHome() throws Exception
	{
		// A fresh temporary home directory for this test class.
		System.setProperty("user.home", Files.createTempDirectory("ppk").toString());
	}

	/**
	 * J43: usage "learnAid" is stored (learning-aid options on) and the restart hint follows;
	 * "Ausleihe bis" 3102 is refused as formally invalid, 3107 is stored.
	 */
	@Test
	void storesUsageWithRestartHintAndRefusesImpossibleLoanEnd() throws Exception
	{
		// USAGE is reset to empty, so the stored learnAid below comes from this run.
		Parameter.getInstance().setValue(Parameter.USAGE, "");
		FrParamFachlich[] d = new FrParamFachlich[1];
		SwingUtilities.invokeAndWait(() -> {
			d[0] = new FrParamFachlich(null);
			((ParamRadioButtonPanel) field(d[0], "usage")).setSelectedKey("learnAid");
		});
		// OK is sent with invokeLater because it shows a modal hint. The test then polls every 100
		// ms, up to 100 times, for a dialog whose first content component is a JOptionPane.
		SwingUtilities.invokeLater(() -> d[0].actionPerformed(new ActionEvent(d[0], 0, "OK")));
		JDialog hint = null;
		for (int i = 0; i < 100 && hint == null; i++)
		{
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					hint = (JDialog) w;
		}
		assertTrue(hint != null, "restart hint shown");
		// The message is an array of parts, and Arrays.toString joins them so the hint text can be
		// searched.
		String text = Arrays.toString((Object[]) ((JOptionPane) hint.getContentPane().getComponent(0)).getMessage());
		// The hint is closed before asserting, so a failed check leaves no dialog open.
		SwingUtilities.invokeAndWait(hint::dispose);
		assertTrue(text.contains(R.getString("damit_die_Aenderungen_wirksam_werden.")), text);
		assertTrue(Global.isLearnigAidStuffToOffer());

		// The second round runs entirely on the event dispatch thread with a new dialog. field is
		// called without try here, so it throws no checked exception.
		SwingUtilities.invokeAndWait(() -> {
			FrParamFachlich again = new FrParamFachlich(null);
			MustIntField auslBis = (MustIntField) field(again, "auslBis");
			auslBis.setText("3102");
			again.actionPerformed(new ActionEvent(again, 0, "OK"));
			// 3102 is refused with the formally-invalid status text and not stored; 3107 is stored
			// afterwards.
			assertEquals(WuicGlobal.getInstance().getResourceString("TEXT_FORMALLY_INVALID"), ((MustStatusLabel) field(again, "statusLabel")).getText());
			assertFalse("3102".equals(Parameter.getInstance().getValue(Parameter.SCHULJAHRESENDE)));
			auslBis.setText("3107");
			again.actionPerformed(new ActionEvent(again, 0, "OK"));
			assertEquals(3107, Parameter.getInstance().getValueAsInt(Parameter.SCHULJAHRESENDE));
		});
	}
}
