package lib.common;

import de.lorvatra.dataobj.IdManager;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.GlobalStd;
import de.lorvatra.middle.ParameterStore;

import java.io.File;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Locale;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import lib.data.DoLeser;
import lib.data.DoParamUser;

/**
 * Non-UI state of the program: the user data folder, the embedded database, the personal settings
 * file, the readers at the desk and the edition.
 */
public class Global extends GlobalStd implements SessionInterface
{
	private static Global instance;

	private Connection mainConnection;
	private IdManager idManager;
	private ParametersFromPropertyFiles parametersFromPropertyFiles;
	private DataManager dataManager;
	private CurrentUser currentUser = new CurrentUser(System.getProperty("user.name"));
	private ParametersForPrintingUser parametersForPrintingUser;

	public DoLeser currentReader;
	/** The reader identified at the desk (lending, individual return, account). */
	public IdentifiedReader identifiedReader;
	public Date specialLendDate;
	public Date serverTodayDate = new Date(System.currentTimeMillis());
	public DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
	public int lastLeserLoanNotPrinted;
	public boolean opacUser;

	private Global()
	{
	}

	public static synchronized Global getInstance()
	{
		if(instance == null)
		{
			instance = new Global();
			instance.open();
		}
		return instance;
	}

	/** Opens the database in the user data folder and creates the tables that are missing. */
	private void open()
	{
		try
		{
			mainConnection = DriverManager.getConnection("jdbc:h2:file:" + getPerpustakaanUserDataDir() + "/db/perpustakaan", "sa", "");
		}
		catch(SQLException e)
		{
			throw new IllegalStateException(e);
		}
		idManager = new IdManager(mainConnection);
		TableCreator.createMissingTables(mainConnection);
		currentReader = new DoLeser(this);
		identifiedReader = new IdentifiedReader(this);
		// the fixed return date saved for all (FrLendDate), unless it has passed
		Date stored = Parameter.getInstance().getSpecialLendDate();
		if (stored != null && !stored.before(Date.valueOf(java.time.LocalDate.now())))
			specialLendDate = stored;
	}

	public static String getPerpustakaanUserDataDir()
	{
		File dir = new File(System.getProperty("user.home"), ".perpustakaan");
		dir.mkdirs();
		return dir.getPath();
	}

	/** "My documents": the user's home folder. */
	public static String getEigeneDateien()
	{
		return System.getProperty("user.home");
	}

	public File getDownloadDir()
	{
		File downloads = new File(System.getProperty("user.home"), "Downloads");
		return downloads.isDirectory() ? downloads : new File(System.getProperty("user.home"));
	}

	public Connection getMainConnection()
	{
		return mainConnection;
	}

	public Connection getConnection()
	{
		return mainConnection;
	}

	public IdManager getIdManager()
	{
		return idManager;
	}

	public CurrentUser getCurrentUser()
	{
		return currentUser;
	}

	/** The personal settings file, with the program folder's settings file as its fallback. */
	public synchronized ParametersFromPropertyFiles getParametersFromPropertyFiles()
	{
		if(parametersFromPropertyFiles == null)
			parametersFromPropertyFiles = new ParametersFromPropertyFiles(getPerpustakaanUserDataDir() + File.separator + "Perpustakaan.properties",
					System.getProperty("user.dir") + File.separator + "Perpustakaan.properties");
		return parametersFromPropertyFiles;
	}

	public synchronized DataManager getDataManager()
	{
		if(dataManager == null)
			dataManager = new DataManager();
		return dataManager;
	}

	/** A desk transaction of its own for each list (its settings and last reservation stay apart). */
	public LendTransaction getLendTransaction(SessionInterface sessionInterface)
	{
		return new LendTransaction(sessionInterface);
	}

	public static boolean isGerman()
	{
		return Locale.getDefault().getLanguage().equals("de");
	}

	/** This build is the Light edition. */
	public static boolean isProfessional()
	{
		return false;
	}

	public static boolean isLearnigAidStuffToOffer()
	{
		return "learnAid".equals(Parameter.getInstance().getValue(Parameter.USAGE));
	}

	public static boolean isCompanyStuffToOffer()
	{
		return "company".equals(Parameter.getInstance().getValue(Parameter.USAGE));
	}

	public boolean isDbMySQLorDerivative()
	{
		return false;
	}

	/** true for an ISBN-10 or ISBN-13 (hyphens and blanks ignored) whose check digit fits. */
	public boolean isIsbnValid(String isbn)
	{
		String s = isbn == null ? "" : isbn.replace("-", "").replace(" ", "").toUpperCase();
		int sum = 0;
		if(s.matches("[0-9]{9}[0-9X]"))
		{
			for(int i = 0; i < 10; i++)
				sum += (10 - i) * (s.charAt(i) == 'X' ? 10 : s.charAt(i) - '0');
			return sum % 11 == 0;
		}
		if(s.matches("97[89][0-9]{10}"))
		{
			for(int i = 0; i < 13; i++)
				sum += (i % 2 == 0 ? 1 : 3) * (s.charAt(i) - '0');
			return sum % 10 == 0;
		}
		return false;
	}

	/** Buffered label printing: the titles whose spine labels are printed later together. */
	private final java.util.Vector<de.lorvatra.dataobj.Identifier> labelBuffer = new java.util.Vector<de.lorvatra.dataobj.Identifier>();

	public void addLabel(lib.data.DoKata doKata)
	{
		labelBuffer.add(doKata.getIdentifier());
	}

	public void playGoodNbr()
	{
		playSoundConcerning("good.wav");
	}

	public void playBadNbr()
	{
		playSoundConcerning("bad.wav");
	}

	public void playOther()
	{
		playSoundConcerning("other.wav");
	}

	/** Plays a sound of the program's sound folder; without an audio device nothing is played. */
	public void playSoundConcerning(String wavName)
	{
		try
		{
			Clip clip = AudioSystem.getClip();
			clip.open(AudioSystem.getAudioInputStream(Global.class.getResource("/lib/sounds/" + wavName)));
			clip.start();
		}
		catch(Exception | LinkageError e)
		{
			Logger.getInstance().debug(Global.class, "sound " + wavName + " not played: " + e);
		}
	}

	/** The print settings of the current user (table ParamUser). */
	public synchronized ParametersForPrintingUser getParametersForPrintingUser()
	{
		if(parametersForPrintingUser == null)
			parametersForPrintingUser = new ParametersForPrintingUser(getMainConnection(), getCurrentUser().getUserName());
		return parametersForPrintingUser;
	}

	/**
	 * Settings of one user in the table ParamUser (BenutzerId, ParmId, PaWert). The printer for the
	 * output of a class is stored under the class's simple name cut to the 10 characters of ParmId
	 * (e.g. "ReaderBook" for ReaderBookPrinting, "LabelDrawe" for LabelDrawer).
	 */
	public static class ParametersForPrintingUser extends ParameterStore
	{
		private final Connection connection;
		private final String userId;

		ParametersForPrintingUser(Connection connection, String userName)
		{
			this.connection = connection;
			userId = userName.length() > 20 ? userName.substring(0, 20) : userName;
		}

		/** The name of the printer for the output of this class; empty for the default printer. */
		public String getPrinterName(Class<?> printingClass)
		{
			String name = printingClass.getSimpleName();
			return getValue(new Entry(name.length() > 10 ? name.substring(0, 10) : name, "Drucker", "")).trim();
		}

		protected String getStoredValue(String key)
		{
			try(PreparedStatement ps = connection.prepareStatement("select PaWert from " + DoParamUser.tableName + " where BenutzerId = ? and ParmId = ?"))
			{
				ps.setString(1, userId);
				ps.setString(2, key);
				try(ResultSet rs = ps.executeQuery())
				{
					return rs.next() ? rs.getString(1) : null;
				}
			}
			catch(SQLException e)
			{
				Logger.getInstance().error(Global.class, e);
				return null;
			}
		}

		protected void storeValue(String key, String value)
		{
			try(PreparedStatement delete = connection.prepareStatement("delete from " + DoParamUser.tableName + " where BenutzerId = ? and ParmId = ?");
					PreparedStatement insert = connection.prepareStatement("insert into " + DoParamUser.tableName + " (BenutzerId, ParmId, PaWert) values (?, ?, ?)"))
			{
				delete.setString(1, userId);
				delete.setString(2, key);
				delete.executeUpdate();
				insert.setString(1, userId);
				insert.setString(2, key);
				insert.setString(3, value);
				insert.executeUpdate();
			}
			catch(SQLException e)
			{
				Logger.getInstance().error(Global.class, e);
			}
		}
	}
}
