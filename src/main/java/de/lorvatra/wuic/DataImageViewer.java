package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.io.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Image of a record: the file directory/prefix + key of the current row (e.g. images/M17). A newly
 * chosen image is copied there when the record is saved.
 */
public class DataImageViewer extends JPanel implements DataComponent
{
	private DataObject dataObject;
	private String directory, prefix;
	private JLabel imageLabel = new JLabel("", SwingConstants.CENTER);
	private String newImagePath;

	public DataImageViewer(DataObject dataObject, String directory, String prefix)
	{
		super(new BorderLayout());
		this.dataObject = dataObject;
		this.directory = directory;
		this.prefix = prefix;
		add(imageLabel, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		MustButton choose = new MustButton("...");
		choose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JFileChooser chooser = new JFileChooser();
				if (chooser.showOpenDialog(DataImageViewer.this) == JFileChooser.APPROVE_OPTION)
					loadImageByCompletePathAsNew(chooser.getSelectedFile().getPath());
			}
		});
		buttons.add(choose);
		add(buttons, BorderLayout.SOUTH);
	}

	private File getFile()
	{
		return new File(directory, prefix + dataObject.getIdentifyValueInt());
	}

	private void show(String path)
	{
		if (path == null || !new File(path).isFile())
		{
			imageLabel.setIcon(null);
			return;
		}
		Image image = new ImageIcon(path).getImage();
		int h = Math.max(1, getHeight() - 40);
		if (image.getHeight(null) > h && h > 50)
			image = image.getScaledInstance(-1, h, Image.SCALE_SMOOTH);
		imageLabel.setIcon(new ImageIcon(image));
	}

	/** Shows the image file as the record's new image; it is stored when the record is saved. */
	public void loadImageByCompletePathAsNew(String path)
	{
		newImagePath = path;
		show(path);
	}

	public void loadValue()
	{
		newImagePath = null;
		show(dataObject.getMode() == 0 ? null : getFile().getPath());
	}

	/** Copies a new image to the record's image file; runs after the record was saved. */
	public void saveValue()
	{
		if (newImagePath == null || dataObject.getIdentifyValueInt() <= 0)
			return;
		try
		{
			getFile().getParentFile().mkdirs();
			if (!new File(newImagePath).getCanonicalFile().equals(getFile().getCanonicalFile()))
				Files.copy(new File(newImagePath).toPath(), getFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
			newImagePath = null;
		}
		catch (IOException e)
		{
			Logger.getInstance().error(getClass(), e);
		}
	}

	public boolean isToSave()
	{
		return newImagePath != null;
	}
}
