/*
 * Tests ParametersFromPropertyFiles, which reads a personal properties file, falls back to a
 * defaults file and then to each entry's default, and writes the personal file on save. The files
 * are checked both through new instances and by loading them with java.util.Properties.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import de.lorvatra.middle.ParameterStore;

import org.junit.jupiter.api.Test;

class ParametersFromPropertyFilesTest
{
	/**
	 * An entry absent from both files, used to show that save copies a key missing from the
	 * defaults file into it.
	 */
	private static final ParameterStore.Entry CLOSED = new ParameterStore.Entry("NeuInfoZu", "closed version", "");

	private static void write(File file, String key, String value) throws Exception
	{
		Properties properties = new Properties();
		properties.setProperty(key, value);
		try (OutputStream out = new FileOutputStream(file))
		{
			properties.store(out, null);
		}
	}

	private static Properties read(File file) throws Exception
	{
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file))
		{
			properties.load(in);
		}
		return properties;
	}

	@Test
	void personalFileFallsBackToDefaultsFileThenToEntryDefault() throws Exception
	{
		File dir = Files.createTempDirectory("props").toFile();
		File personal = new File(dir, "sub/personal.properties");
		File defaults = new File(dir, "defaults.properties");

		// Neither file exists yet, so the font size is the entry default of 14, with or without a
		// defaults path.
		assertEquals(14, new ParametersFromPropertyFiles(personal.getPath()).getFontSize());
		assertEquals(14, new ParametersFromPropertyFiles(personal.getPath(), defaults.getPath()).getFontSize());

		write(defaults, "FontSize", "18");
		ParametersFromPropertyFiles parameters = new ParametersFromPropertyFiles(personal.getPath(), defaults.getPath());
		// The defaults file now holds 18, and the personal file still does not exist.
		assertEquals(18, parameters.getFontSize());

		parameters.setFontSize(20);
		parameters.save();
		// Save writes the personal file, creating its missing sub directory, with the new value
		// 20.
		assertEquals("20", read(personal).getProperty("FontSize"));
		assertEquals(20, new ParametersFromPropertyFiles(personal.getPath(), defaults.getPath()).getFontSize());
		// The saved personal value wins whether or not a defaults file is given.
		assertEquals(20, new ParametersFromPropertyFiles(personal.getPath()).getFontSize());
		// the defaults file keeps its own value
		assertEquals("18", read(defaults).getProperty("FontSize"));

		// the defaults file takes over the personal keys it lacks
		parameters.setValue(CLOSED, "5.0.08");
		parameters.save();
		// Save adds the missing key to the defaults file but leaves its FontSize of 18 as it was.
		assertEquals("5.0.08", read(defaults).getProperty(CLOSED.getKey()));
		assertEquals("18", read(defaults).getProperty("FontSize"));

		// a defaults file that does not exist is not created
		File missing = new File(dir, "missing.properties");
		new ParametersFromPropertyFiles(personal.getPath(), missing.getPath()).save();
		// Saving with a defaults path that does not exist still writes the personal file but
		// creates no defaults file.
		assertFalse(missing.exists());
	}
}
