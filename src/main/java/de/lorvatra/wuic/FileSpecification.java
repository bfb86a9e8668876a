/*
 * Panel that pairs a text field for a path with a browse button. The button opens a file chooser
 * that starts at the path in the field, and an approved choice replaces the text. getFileName
 * returns the trimmed text, and the chooser also reads its starting point from it, so typed and
 * chosen paths are handled the same way. Enabling, focus and tool tips are passed on to the inner
 * field.
 */
package de.lorvatra.wuic;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Text field for a file path with a button that opens a file chooser.
 */
public class FileSpecification extends JPanel
{
	MustTextField textField = new MustTextField(40);
	private JButton browse = new JButton("...");
	private Frame owner;
	private FileFilter filter;
	/** JFileChooser.FILES_ONLY or DIRECTORIES_ONLY */
	protected int selectionMode = JFileChooser.FILES_ONLY;

	public FileSpecification(Frame owner)
	{
		super(new BorderLayout(3, 0));
		this.owner = owner;
		add(textField, BorderLayout.CENTER);
		add(browse, BorderLayout.EAST);
		browse.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				choose();
			}
		});
	}

	public FileSpecification(Frame owner, String initialPath)
	{
		this(owner);
		setFilePath(initialPath);
	}

	private void choose()
	{
		File current = new File(getFileName());
		// A path that is not a directory starts the chooser in its parent; empty text has a null
		// parent, which makes JFileChooser use its default directory.
		JFileChooser chooser = new JFileChooser(current.isDirectory() ? current : current.getParentFile());
		chooser.setFileSelectionMode(selectionMode);
		// The path is preselected only in file mode and only when some text is present.
		if (selectionMode == JFileChooser.FILES_ONLY && getFileName().length() > 0)
			chooser.setSelectedFile(current);
		if (filter != null)
			chooser.setFileFilter(filter);
		// A canceled chooser leaves the text unchanged.
		if (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION)
			setFilePath(chooser.getSelectedFile().getPath());
	}

	/** Puts a labelled row with this field into the list. */
	public void addTo(AttributeList list, String label)
	{
		list.append(label, this);
	}

	public String getFileName()
	{
		return textField.getText().trim();
	}

	public void setFilePath(String path)
	{
		// null becomes empty text, so getFileName never returns null.
		textField.setText(path == null ? "" : path);
	}

	public void setFilter(FileFilter filter)
	{
		this.filter = filter;
	}

	public void setOnGraphicFileFilter()
	{
		// Takes effect on the next browse; an earlier setFilter call is replaced.
		filter = new FileNameExtensionFilter("Grafik (png, jpg, gif, bmp)", "png", "jpg", "jpeg", "gif", "bmp");
	}

	/**
	 * Disabling a Swing container does not reach its children, so the field and the button are
	 * switched as well.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		textField.setEnabled(enabled);
		browse.setEnabled(enabled);
	}

	public void requestFocus()
	{
		textField.requestFocus();
	}

	public void setToolTipText(String text)
	{
		textField.setToolTipText(text);
	}
}
