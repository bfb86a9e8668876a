package de.lorvatra.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for files with one of the given extensions (e.g. ".ics"), compared without
 * regard to case; folders always pass.
 */
public class GenericFileFilter extends FileFilter
{
	private String[] extensions;

	public GenericFileFilter(String extension)
	{
		this(new String[] { extension });
	}

	public GenericFileFilter(String[] extensions)
	{
		this.extensions = extensions;
	}

	public boolean accept(File file)
	{
		if(file.isDirectory())
		{
			return true;
		}
		String name = file.getName().toLowerCase();
		for(String extension : extensions)
		{
			if(name.endsWith(extension.toLowerCase()))
			{
				return true;
			}
		}
		return false;
	}

	public String getDescription()
	{
		StringBuilder b = new StringBuilder();
		for(String extension : extensions)
		{
			if(b.length() > 0)
			{
				b.append(", ");
			}
			b.append('*').append(extension);
		}
		return b.toString();
	}
}
