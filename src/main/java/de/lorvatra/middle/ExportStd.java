package de.lorvatra.middle;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.wuic.BatchThreadControllerFrame;
import de.lorvatra.wuic.GenericInterruptibleThread;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Exports the rows of a data object as CSV (fields separated by ";", in double quotes, UTF-8).
 * Subclasses write the header and each row through addValue into fileWriter.
 */
public abstract class ExportStd
{
	protected Writer fileWriter;
	protected DataObject mainDataObject;

	private GenericInterruptibleThread thread;
	private String outputFile;
	private BatchThreadControllerFrame statusInfoPresenter;
	private Object whereCondition;

	public ExportStd(GenericInterruptibleThread thread, DataObject mainDataObject, String outputFile)
	{
		this.thread = thread;
		this.mainDataObject = mainDataObject;
		this.outputFile = outputFile;
	}

	public void setStatusInfoPresenter(BatchThreadControllerFrame statusInfoPresenter)
	{
		this.statusInfoPresenter = statusInfoPresenter;
	}

	/** The rows to export: a WhereCondition or SQL text; null or empty exports all. */
	public void setWhereCondition(Object whereCondition)
	{
		this.whereCondition = whereCondition;
	}

	protected abstract void writeColumnHeader() throws IOException;

	/** Writes the current row of mainDataObject. */
	protected abstract void exportRow() throws IOException;

	/** Writes the file: header, then every selected row until the thread is told to stop. */
	public void processExport() throws IOException
	{
		fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), StandardCharsets.UTF_8));
		try
		{
			writeColumnHeader();
			String where = whereCondition == null ? null : whereCondition.toString();
			mainDataObject.select("*", where == null || where.trim().length() == 0 ? null : where);
			int count = 0;
			while((thread == null || thread.isToRun()) && mainDataObject.nextRow())
			{
				exportRow();
				count++;
				if(statusInfoPresenter != null)
				{
					statusInfoPresenter.setStatusInformation(String.valueOf(count));
				}
			}
			mainDataObject.closeQuery();
		}
		finally
		{
			fileWriter.close();
		}
	}

	/** Appends one field. */
	protected void addValue(StringBuffer buffer, String value)
	{
		addValue(buffer, value, false);
	}

	/**
	 * Appends one field; asText writes it as ="value" so that spreadsheets keep it as text
	 * (leading zeros of barcodes).
	 */
	protected void addValue(StringBuffer buffer, String value, boolean asText)
	{
		if(buffer.length() > 0 && buffer.charAt(buffer.length() - 1) != '\n')
		{
			buffer.append(';');
		}
		String quoted = "\"" + (value == null ? "" : value.replace("\"", "\"\"")) + "\"";
		buffer.append(asText ? "=" + quoted : quoted);
	}
}
