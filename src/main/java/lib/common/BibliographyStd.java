package lib.common;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.util.Miscellaneous;

/**
 * Literature list: one paragraph per row of the data object that matches the where condition,
 * written as &lt;userdata&gt;/bibliography.html and shown in the browser when done.
 */
public abstract class BibliographyStd extends HTMLOutputThread
{
	protected DataObject dataObject;
	private String whereCondition;
	private String title;

	protected BibliographyStd(DataObject dataObject, String whereCondition, String title)
	{
		this.dataObject = dataObject;
		this.whereCondition = whereCondition;
		this.title = title;
		setOutputFolder(Global.getPerpustakaanUserDataDir());
	}

	public String getFileName()
	{
		return "bibliography" + HtmlFile.HTML_FILE_EXTENSION;
	}

	protected abstract String getOrderByFields();

	/** The entry of the data object's current row, as HTML. */
	protected abstract String getEntry();

	protected void runCore() throws Exception
	{
		createOutputFile(title, "Perpustakaan");
		out.outputHeader(true);
		out.writelnNonConverted("<H2>" + Miscellaneous.getReplacement(title) + "</H2>");
		dataObject.select("*", whereCondition, getOrderByFields());
		int count = 0;
		while (isToRun() && dataObject.nextRow())
		{
			out.writelnNonConverted("<P>" + getEntry() + "</P>");
			setStatusInformation(String.valueOf(++count));
		}
		dataObject.closeQuery();
		out.outputFooter();
	}
}
