package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.util.Browser;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * Text field holding a URL or a file path, with a button that opens it (browser or desktop) and,
 * for files, a button to choose one.
 */
public class InfoLinkTextField extends DataTextField
{
	private boolean fileNotFolder;
	private JPanel panel;
	private MustButton chooseButton;

	public InfoLinkTextField(DataObject dataObject, String column, int columns)
	{
		super(dataObject, column, columns);
	}

	/** The link points to a file, which can be chosen with a file dialog. */
	public void setFileNotFolder()
	{
		fileNotFolder = true;
		if (chooseButton != null)
			chooseButton.setVisible(true);
	}

	/** The field with its buttons, as put into the form. */
	JPanel getPanel()
	{
		if (panel == null)
		{
			panel = new JPanel(new BorderLayout(2, 0));
			panel.add(this, BorderLayout.CENTER);
			JPanel buttons = new JPanel(new BorderLayout(2, 0));
			chooseButton = new MustButton("...");
			chooseButton.setVisible(fileNotFolder);
			chooseButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					JFileChooser chooser = new JFileChooser(getText().length() > 0 ? new File(getText()).getParentFile() : null);
					if (chooser.showOpenDialog(InfoLinkTextField.this) == JFileChooser.APPROVE_OPTION)
						setText(chooser.getSelectedFile().getPath());
				}
			});
			MustButton openButton = new MustButton(">");
			openButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					open();
				}
			});
			buttons.add(chooseButton, BorderLayout.WEST);
			buttons.add(openButton, BorderLayout.EAST);
			panel.add(buttons, BorderLayout.EAST);
		}
		return panel;
	}

	private void open()
	{
		String link = getText().trim();
		if (link.length() == 0)
			return;
		Browser.visitURL(link.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? link : "file://" + link);
	}
}
