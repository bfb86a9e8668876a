package de.lorvatra.middle;

import de.lorvatra.io.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Parameters kept in a personal properties file. A key missing there is taken from the optional
 * fallback (defaults) file, and then from the entry's default.
 */
public class ParametersFromPropertyFilesStd extends ParameterStore
{
	private final String fileName;
	private final String fallbackFileName;
	private final Properties personal = new Properties();
	private final Properties fallback = new Properties();

	public ParametersFromPropertyFilesStd(String fileName)
	{
		this(fileName, null);
	}

	public ParametersFromPropertyFilesStd(String fileName, String fallbackFileName)
	{
		this.fileName = fileName;
		this.fallbackFileName = fallbackFileName;
		load(personal, fileName);
		load(fallback, fallbackFileName);
	}

	private void load(Properties properties, String name)
	{
		if (name == null || !new File(name).isFile())
			return;
		try (InputStream in = new FileInputStream(name))
		{
			properties.load(in);
		}
		catch (IOException e)
		{
			Logger.getInstance().error(getClass(), e);
		}
	}

	@Override
	protected synchronized String getStoredValue(String key)
	{
		String value = personal.getProperty(key);
		return value != null ? value : fallback.getProperty(key);
	}

	@Override
	protected synchronized void storeValue(String key, String value)
	{
		personal.setProperty(key, value);
	}

	/**
	 * Writes the personal file. The defaults file is written too if it is given and writable; it
	 * keeps its own values and takes over the personal keys it lacks.
	 */
	protected synchronized void saveProperties(String headerPersonal, String headerDefault)
	{
		store(personal, fileName, headerPersonal);
		if (fallbackFileName != null && new File(fallbackFileName).canWrite())
		{
			for (String key : personal.stringPropertyNames())
				if (fallback.getProperty(key) == null)
					fallback.setProperty(key, personal.getProperty(key));
			store(fallback, fallbackFileName, headerDefault);
		}
	}

	private void store(Properties properties, String name, String header)
	{
		File file = new File(name);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file))
		{
			properties.store(out, header);
		}
		catch (IOException e)
		{
			Logger.getInstance().error(getClass(), e);
		}
	}
}
