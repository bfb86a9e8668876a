package de.lorvatra.wuic;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/** Label showing an image file, scaled down to a maximal height (e.g. a reader's photo). */
public class ImageLabel extends JLabel
{
	private int maxHeight;

	public ImageLabel(int maxHeight)
	{
		this.maxHeight = maxHeight;
		setHorizontalAlignment(CENTER);
	}

	/** Shows the image of the file; nothing if it cannot be read. */
	public void setPath(String path)
	{
		ImageIcon icon = path == null ? null : new ImageIcon(path);
		if (icon == null || icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0)
		{
			setIcon(null);
			return;
		}
		if (maxHeight > 0 && icon.getIconHeight() > maxHeight)
		{
			int width = icon.getIconWidth() * maxHeight / icon.getIconHeight();
			icon = new ImageIcon(icon.getImage().getScaledInstance(width, maxHeight, Image.SCALE_SMOOTH));
		}
		setIcon(icon);
	}
}
