package lib.wui;

import de.lorvatra.io.Logger;

import java.util.EventObject;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import lib.common.Global;
import lib.common.Parameter;
import lib.data.DoAusl;
import lib.data.DoMedien;

/**
 * Base of the RFID controllers. A background thread (runCore of the device's subclass) polls the
 * antenna and hands each package of transponders to handlePackage, which books the media in the
 * active lending or return list. Reading pauses while a suspending window (a catalogue form that
 * writes transponders) is active.
 */
public abstract class RFIDController
{
	public interface RFIDListener
	{
		void rfidEventOccurred(RFIDEvent event);
	}

	public static class RFIDEvent extends EventObject
	{
		public RFIDEvent(Package rfidPackage)
		{
			super(rfidPackage);
		}

		public Package getResult()
		{
			return (Package) getSource();
		}
	}

	/** The transponders read at once: media (multi-part media once) and reader cards. */
	public static class Package
	{
		public class Media
		{
			public int medienNi;
			/** Item id written on the transponder: the medium's barcode. */
			public String label;
			/** Parts of a multi-part medium not read yet. */
			public int missingMediaPackageItems;

			public Media(int medienNi, String label)
			{
				this.medienNi = medienNi;
				this.label = label;
			}
		}

		public Vector<Media> medien = new Vector<Media>();
		public int nbrOfUserCards;
		/** Id of the (last) reader card read. */
		public String userId;

		/** A reader card together with media: a self check-out. */
		public boolean isLend()
		{
			return userId != null && !medien.isEmpty();
		}
	}

	protected int openResult = -1;
	protected RFIDListener priorityUserIdListener;
	protected Object activeListInlay;
	/** Labels already handled while they stay on the antenna. */
	protected Vector<String> recognizedItems = new Vector<String>();

	private RFIDListener rfidListener;
	private final Vector<JFrame> suspenders = new Vector<JFrame>();
	private RFIDConsoleInlay console;
	private volatile boolean toRun;
	private Thread thread;

	/** Polls the device until isToRun() turns false. */
	protected abstract void runCore() throws Exception;

	/** True when the device library answers. */
	public abstract boolean gotAPI();

	/** True while the reader device is open. */
	public abstract boolean isOpen();

	/** Writes the barcode as item id on the single transponder on the antenna. */
	public abstract boolean writeItemId(String fakeMediaLabel, String medienCode);

	/** Theft protection: the returned media are secured again. */
	protected abstract void checkinMedia(Vector<String> mediaIds);

	/** Theft protection: the lent media are released. */
	protected abstract void checkoutMedia(Vector<String> removedMediaIds);

	public synchronized void start()
	{
		if (thread != null)
			return;
		toRun = true;
		thread = new Thread("RFID")
		{
			public void run()
			{
				try
				{
					runCore();
				}
				catch (Exception e)
				{
					Logger.getInstance().error(RFIDController.class, e);
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void close()
	{
		toRun = false;
		if (thread != null)
			thread.interrupt();
		thread = null;
	}

	protected boolean isToRun()
	{
		return toRun;
	}

	protected void idle(int millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			toRun = false;
		}
	}

	/**
	 * Reading pauses while a suspending window is active. Otherwise it reads while a dialog waits
	 * for a reader card or a desk list is active, or always (Parameter RFID_READ "A").
	 */
	protected boolean isToReadRFID()
	{
		for (JFrame frame : suspenders.toArray(new JFrame[0]))
			if (frame.isActive())
				return false;
		return priorityUserIdListener != null || activeListInlay != null
				|| "A".equals(Parameter.getInstance().getValue(Parameter.RFID_READ));
	}

	public void addSuspender(JFrame frame)
	{
		if (frame != null && !suspenders.contains(frame))
			suspenders.add(frame);
	}

	public void removeSuspender(JFrame frame)
	{
		suspenders.remove(frame);
	}

	public void setAusleiheListInlay(AusleiheListInlay inlay)
	{
		activeListInlay = inlay;
		recognizedItems.clear();
	}

	public void setRuecknahmeListInlay(RuecknahmeListInlay inlay)
	{
		activeListInlay = inlay;
		recognizedItems.clear();
	}

	/** While set, every package goes to this listener only (a dialog waiting for a reader card). */
	public void setPriorityUserIdListener(RFIDListener listener)
	{
		priorityUserIdListener = listener;
	}

	/** Hears every package that is handled. */
	public void setRFIDListener(RFIDListener listener)
	{
		rfidListener = listener;
	}

	/** The console that shows the messages; null for none. */
	void setConsole(RFIDConsoleInlay console)
	{
		this.console = console;
	}

	RFIDConsoleInlay getConsole()
	{
		return console;
	}

	public void log(String message)
	{
		Logger.getInstance().info(getClass(), message);
		RFIDConsoleInlay c = console;
		if (c != null)
			c.append(message);
	}

	public void logWarn(String message)
	{
		Logger.getInstance().warn(getClass(), message);
		RFIDConsoleInlay c = console;
		if (c != null)
			c.append("! " + message);
	}

	/** True if every multi-part medium of the package was read completely; missing parts are logged. */
	protected boolean isAllComplete(Package rfidPackage)
	{
		boolean complete = true;
		for (Package.Media media : rfidPackage.medien)
		{
			if (media.missingMediaPackageItems > 0)
			{
				logWarn(media.label + ": " + media.missingMediaPackageItems + " ?");
				complete = false;
			}
		}
		return complete;
	}

	/** True if every medium of the package is on loan. */
	protected boolean isAllLend(Package rfidPackage)
	{
		DoMedien doMedien = new DoMedien(Global.getInstance());
		DoAusl doAusl = new DoAusl(Global.getInstance());
		for (Package.Media media : rfidPackage.medien)
			if (media.label == null || !doMedien.loadByBarcode(media.label) || !doAusl.load(doMedien.getIdentifyValueInt()))
				return false;
		return true;
	}

	/**
	 * Books each complete medium of the package that is not handled yet in the active lending or
	 * return list (on the event thread), and with theft protection (RFID_CHECK_IN_OUT) releases or
	 * secures the booked ones. Then the RFID listener hears of the package.
	 */
	protected void handlePackage(final Package rfidPackage)
	{
		final Object inlay = activeListInlay;
		Vector<String> booked = new Vector<String>();
		for (Package.Media media : rfidPackage.medien)
		{
			final String label = media.label;
			if (label == null || media.missingMediaPackageItems > 0 || recognizedItems.contains(label))
				continue;
			recognizedItems.add(label);
			if (!(inlay instanceof AusleiheListInlay) && !(inlay instanceof RuecknahmeListInlay))
				continue;
			final boolean[] done = new boolean[1];
			Runnable booking = new Runnable()
			{
				public void run()
				{
					done[0] = inlay instanceof AusleiheListInlay ? ((AusleiheListInlay) inlay).bookFromAsynchronousInput(label)
							: ((RuecknahmeListInlay) inlay).bookFromAsynchronousInput(label);
				}
			};
			try
			{
				if (SwingUtilities.isEventDispatchThread())
					booking.run();
				else
					SwingUtilities.invokeAndWait(booking);
			}
			catch (Exception e)
			{
				Logger.getInstance().error(getClass(), e);
			}
			log(label + (done[0] ? " +" : " -"));
			if (done[0])
				booked.add(label);
		}
		if (!booked.isEmpty() && Parameter.getInstance().getValueAsBoolean(Parameter.RFID_CHECK_IN_OUT))
		{
			if (inlay instanceof AusleiheListInlay)
				checkoutMedia(booked);
			else
				checkinMedia(booked);
		}
		if (rfidListener != null)
			rfidListener.rfidEventOccurred(new RFIDEvent(rfidPackage));
	}
}
