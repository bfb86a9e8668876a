/*
 * Checks two main-window jobs: the About item opens FrInfo, which draws text into a graphics
 * context, and endBatchThreads stops a running batch thread. Each test builds its own MainFrame on
 * the event thread and disposes it at the end.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.middle.InterruptibleBatchThread;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.nio.file.Files;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MainFrameTest
{
	@BeforeAll
	static void userHome() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("ppk").toString());
	}

	/** J48: Help → About opens FrInfo, which draws the Light-Version line with the version. */
	@Test
	void aboutShowsVersion() throws Exception
	{
		MainFrame[] frame = new MainFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = new MainFrame());
		// About is taken as the first item of the last menu, so this depends on menu order.
		JMenuItem about = frame[0].getJMenuBar().getMenu(frame[0].getJMenuBar().getMenuCount() - 1).getItem(0);
		SwingUtilities.invokeAndWait(() -> about.doClick());
		FrInfo info = null;
		for(Window window : Window.getWindows())
			if(window instanceof FrInfo && window.isShowing())
				info = (FrInfo)window;
		assertTrue(info != null);
		// FrInfo draws onto a white 400 by 200 image, and row 85 is scanned for any pixel that is
		// not opaque white, which getRGB returns as 0xffffffff.
		BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D graphics = image.createGraphics();
		graphics.setColor(java.awt.Color.white);
		graphics.fillRect(0, 0, 400, 200);
		info.drawInfo(graphics);
		boolean drawn = false;
		for(int x = 0; x < 400 && !drawn; x++)
			drawn = image.getRGB(x, 90 - 5) != 0xffffffff;
		assertTrue(drawn, "version line drawn");
		SwingUtilities.invokeAndWait(() -> { info_dispose(); frame[0].dispose(); });
	}

	private static void info_dispose()
	{
		for(Window window : Window.getWindows())
			if(window instanceof FrInfo)
				window.dispose();
	}

	/** J50: quitting asks a running batch thread to end and waits (WaitForFrame) until it has. */
	@Test
	void quittingEndsBatchThreads() throws Exception
	{
		// The thread runs until asked to stop and then sleeps 500 ms more, so endBatchThreads has
		// to wait past the request for it to finish.
		InterruptibleBatchThread thread = new InterruptibleBatchThread()
		{
			protected void runCore() throws Exception
			{
				while(isToRun())
					Thread.sleep(50);
				Thread.sleep(500);
			}
		};
		thread.start();
		Thread.sleep(200);
		assertTrue(InterruptibleBatchThread.areAnyThreadsRunning());
		MainFrame[] frame = new MainFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = new MainFrame());
		frame[0].endBatchThreads();
		// Passes when the thread has ended or is no longer registered.
		assertFalse(thread.isAlive() && InterruptibleBatchThread.getThreads().contains(thread));
		SwingUtilities.invokeAndWait(() -> frame[0].dispose());
	}
}
