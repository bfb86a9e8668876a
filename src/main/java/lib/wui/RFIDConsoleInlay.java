package lib.wui;

import de.lorvatra.wuic.MustContainer;
import de.lorvatra.wuic.PublishableContainer;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * RFID pane of the lending and return tabs: whether the reader device is open, and the
 * controller's messages while the tab is shown.
 */
public class RFIDConsoleInlay extends MustContainer
{
	private static final int MAX_LINES = 200;

	private final JLabel state = new JLabel();
	private final JTextArea lines = new JTextArea(4, 30);

	public RFIDConsoleInlay(PublishableContainer owner)
	{
		setTitle("RFID");
		lines.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(lines);
		scrollPane.setPreferredSize(new Dimension(200, 80));
		add(state, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
	}

	/** Shows the device state and receives the controller's messages. */
	public void reactivate()
	{
		RFIDController controller = GlobalInWui.getInstance().getRFIDController();
		if (controller == null)
			return;
		controller.setConsole(this);
		state.setText(controller.isOpen() ? "RFID: OK" : "RFID: -");
	}

	public void deactivate()
	{
		RFIDController controller = GlobalInWui.getInstance().getRFIDController();
		if (controller != null && controller.getConsole() == this)
			controller.setConsole(null);
	}

	public void destroy()
	{
		deactivate();
		super.destroy();
	}

	/** Adds a message line; callable from any thread. */
	void append(final String message)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				RFIDController controller = GlobalInWui.getInstance().getRFIDController();
				if (controller != null)
					state.setText(controller.isOpen() ? "RFID: OK" : "RFID: -");
				lines.append(message + "\n");
				while (lines.getLineCount() > MAX_LINES)
					lines.replaceRange("", 0, lines.getText().indexOf('\n') + 1);
				lines.setCaretPosition(lines.getDocument().getLength());
			}
		});
	}
}
