package de.lorvatra.middle;

import de.lorvatra.io.HtmlFile;
import de.lorvatra.util.Browser;

import java.io.File;
import java.io.IOException;

/**
 * A batch thread writing an HTML report: runCore calls createOutputFile and writes to out. When
 * the run ends the file is closed and shown in the browser.
 */
public abstract class HTMLOutputThread extends InterruptibleBatchThread
{
	protected HtmlFile out;

	private String outputFolder = ".";
	private File outputFile;

	protected void setOutputFolder(String outputFolder)
	{
		this.outputFolder = outputFolder;
	}

	/** Name of the report file inside the output folder. */
	public abstract String getFileName();

	protected void createOutputFile(String title, String application) throws IOException
	{
		outputFile = new File(outputFolder, getFileName());
		out = new HtmlFile(outputFile.getPath(), title, application);
	}

	public void run()
	{
		super.run();
		if(outputFile != null)
		{
			out.close();
			Browser.visitURL("file://" + outputFile.getAbsolutePath());
		}
	}
}
