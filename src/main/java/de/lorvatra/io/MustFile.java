package de.lorvatra.io;

import java.io.File;

/**
 * A file named by its path.
 */
public class MustFile extends File
{
	public MustFile(String path)
	{
		super(path);
	}
}
