package de.lorvatra.util;

import java.io.File;

/**
 * Fills documents without showing them; they are printed when printAndForget() was called,
 * otherwise only written.
 */
public class BatchWordProcessing extends AbstractWordProcessing
{
	protected void present(File document)
	{
	}
}
