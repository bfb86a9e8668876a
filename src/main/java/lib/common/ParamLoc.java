package lib.common;

import de.lorvatra.middle.ParameterStore;

import java.io.File;

/**
 * Parameters of this workstation, kept in the personal properties file.
 */
public class ParamLoc
{
	private static final ParameterStore.Entry DB_CHARSET = new ParameterStore.Entry("DBcharSet", "Zeichensatz der Datenbank", "UTF-8");
	private static final ParameterStore.Entry IMAGE_DIRECTORY = new ParameterStore.Entry("ImageDirectory", "Ordner der Bilder", "");

	private ParamLoc()
	{
	}

	/** The charset key (one of ApplConst.CHARSETS) for exports and imports of the database. */
	public static String getDBcharSet()
	{
		return Global.getInstance().getParametersFromPropertyFiles().getValue(DB_CHARSET);
	}

	/** The folder of the cover images (default: images in the user data folder), created if missing. */
	public static String getImageDirectoryPath()
	{
		String path = Global.getInstance().getParametersFromPropertyFiles().getValue(IMAGE_DIRECTORY);
		if (path.trim().length() == 0)
			path = Global.getPerpustakaanUserDataDir() + File.separator + "images";
		new File(path).mkdirs();
		return path;
	}
}
