package de.lorvatra.wuic;

import java.awt.Frame;

import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Chooser for the word-processor template (an RTF file with bookmarks).
 */
public class TemplateLink extends FileSpecification
{
	public TemplateLink(Frame owner)
	{
		super(owner);
		setFilter(new FileNameExtensionFilter("RTF", "rtf"));
	}

	public String getTemplatePath()
	{
		return getFileName();
	}

	public void setTemplatePath(String path)
	{
		setFilePath(path);
	}
}
