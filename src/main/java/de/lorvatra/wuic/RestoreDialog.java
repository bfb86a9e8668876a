package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.io.Logger;
import de.lorvatra.io.RestoreDBStd;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

/**
 * Restores the database from a backup file (RestoreDBStd): the rows of every table of
 * getAllDataObjects() that the file holds are replaced, in a batch thread. The subclass adds the
 * charset choice dbCharset before creationEnding(); with startImmediately the restore starts as
 * soon as the dialog is shown.
 */
public abstract class RestoreDialog extends ParameterDialog
{
	protected VariableChoice dbCharset;
	protected FileSpecification fileSpec;

	public RestoreDialog(Frame owner, String backupDirectory, String backupFile, boolean startImmediately)
	{
		super(owner);
		setTitle(getTranslation("TEXT_RESTORE"));
		newPanel();
		for (String line : getInfoWhatsGoingToHappen())
			currentAttributeList.appendInfoLine(line);
		fileSpec = new FileSpecification(owner, backupDirectory == null || backupDirectory.length() == 0 ? backupFile
			: new File(backupDirectory, backupFile).getPath());
		fileSpec.addTo(currentAttributeList, getTranslation("TEXT_BACKUP_FILE"));
		if (startImmediately)
			addWindowListener(new WindowAdapter()
			{
				public void windowOpened(WindowEvent e)
				{
					buttonOk.doClick();
				}
			});
	}

	protected abstract String[] getInfoWhatsGoingToHappen();

	protected abstract DataObject[] getAllDataObjects();

	/** Runs in the restore thread after a successful restore. */
	protected void afterThreadCompletedSuccessfully()
	{
	}

	private RestoreDBStd createRestore()
	{
		String charset = dbCharset == null ? "" : dbCharset.getSelectedItemKey();
		return new RestoreDBStd(fileSpec.getFileName(), charset.length() == 0 ? null : charset);
	}

	/** Row count of the table in the chosen file; null if the file is no backup or lacks it. */
	protected RestoreDBStd.EntryInformation getEntryInformation(String tableName)
	{
		return createRestore().getEntryInformation(tableName);
	}

	protected void act()
	{
		final RestoreDBStd restore = createRestore();
		final DataObject[] dataObjects = getAllDataObjects();
		final GenericInterruptibleThread thread = new GenericInterruptibleThread(getTitle());
		thread.start(new Runnable()
		{
			public void run()
			{
				String[] message;
				try
				{
					thread.setStatusInformation(fileSpec.getFileName());
					int rows = restore.restore(dataObjects[0].getConnection(), dataObjects);
					afterThreadCompletedSuccessfully();
					message = new String[] { getTranslation("TEXT_RESTORE_DONE"), String.valueOf(rows) };
				}
				catch (Exception e)
				{
					Logger.getInstance().error(RestoreDialog.class, e);
					message = new String[] { e.getMessage() };
				}
				StandardDialog.presentText(ownerFrame, message, getTitle());
			}
		});
	}
}
