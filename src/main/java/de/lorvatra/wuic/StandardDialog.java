package de.lorvatra.wuic;

import de.lorvatra.middle.ConversationMatter;

import java.awt.Component;
import java.awt.Frame;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Modal message and question boxes (JOptionPane).
 */
public class StandardDialog
{
	private static String ui(String key)
	{
		return UIManager.getString(key, Locale.getDefault());
	}

	/** The given frame, or when null the active (else any showing) frame; null if there is none. */
	public static Frame optimize(Frame frame)
	{
		if (frame != null)
			return frame;
		for (Frame f : Frame.getFrames())
			if (f.isActive())
				return f;
		for (Frame f : Frame.getFrames())
			if (f.isShowing())
				return f;
		return null;
	}

	public static void presentText(Component owner, String[] lines)
	{
		presentText(owner, lines, ui("OptionPane.messageDialogTitle"));
	}

	public static void presentText(Component owner, String[] lines, String title)
	{
		JOptionPane.showMessageDialog(owner, lines, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static boolean generalConfirme(Component owner, String[] lines)
	{
		return generalConfirme(owner, ui("OptionPane.titleText"), lines);
	}

	/** Yes/No question; true for yes. */
	public static boolean generalConfirme(Component owner, String title, String[] lines)
	{
		return JOptionPane.showConfirmDialog(owner, lines, title, JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
	}

	/** Asks whether to save the changes: 1 = save, 0 = discard, 2 = cancel (keep editing). */
	public static int saveCancelReturnDecision(Component owner)
	{
		int answer = JOptionPane.showConfirmDialog(owner, WuicGlobal.getInstance().getResourceString("TEXT_SAVE_CHANGES"),
			ui("OptionPane.titleText"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		return answer == JOptionPane.YES_OPTION ? 1 : answer == JOptionPane.NO_OPTION ? 0 : 2;
	}

	/** Puts a transaction's question (or notice) to the user as a Yes/No box; true = go on. */
	public static boolean handle(Frame owner, ConversationMatter matter)
	{
		return generalConfirme(owner, matter.getTitle(), matter.getLines());
	}
}
