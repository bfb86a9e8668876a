/*
 * Keeps one process-wide logger, created lazily by the synchronized getInstance, which appends
 * UTF-8 lines to application.log in the user's home folder. Each line holds a timestamp, the
 * level, the thread name and the class name when one is given. Every level goes through the
 * synchronized write, so the shared SimpleDateFormat and the writer are used by one thread at a
 * time.
 */
package de.lorvatra.io;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The application log: timestamped lines in <user.home>/.perpustakaan/application.log; errors
 * also go to stderr.
 */
public class Logger
{
	private static Logger instance;

	private Writer writer;
	private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	private Logger()
	{
		File dir = new File(System.getProperty("user.home"), ".perpustakaan");
		dir.mkdirs();
		try
		{
			// true appends to the existing log. If opening fails, writer stays null, and only
			// ERROR lines are still printed, to stderr.
			writer = new FileWriter(new File(dir, "application.log"), java.nio.charset.StandardCharsets.UTF_8, true);
		}
		catch(IOException e)
		{
			System.err.println("application.log not writable: " + e);
		}
	}

	public static synchronized Logger getInstance()
	{
		if(instance == null)
		{
			instance = new Logger();
		}
		return instance;
	}

	public void debug(Class<?> c, String message)
	{
		write("DEBUG", c, message, false);
	}

	public void info(Class<?> c, String message)
	{
		write("INFO", c, message, false);
	}

	public void warn(String message)
	{
		write("WARN", null, message, false);
	}

	public void warn(Class<?> c, String message)
	{
		write("WARN", c, message, false);
	}

	public void error(Class<?> c, String message)
	{
		write("ERROR", c, message, true);
	}

	public void error(Class<?> c, Throwable t)
	{
		StringWriter trace = new StringWriter();
		t.printStackTrace(new PrintWriter(trace));
		// The whole stack trace becomes one entry spread over several lines, with its trailing
		// line break trimmed.
		write("ERROR", c, trace.toString().trim(), true);
	}

	private synchronized void write(String level, Class<?> c, String message, boolean toStderr)
	{
		String line = timeFormat.format(new Date()) + " " + level + " [" + Thread.currentThread().getName() + "] "
			+ (c == null ? "" : c.getName() + ": ") + message;
		if(toStderr)
		{
			System.err.println(line);
		}
		if(writer != null)
		{
			try
			{
				writer.write(line + System.lineSeparator());
				// Flushing after each line keeps the file current even if the writer is never
				// closed.
				writer.flush();
			}
			catch(IOException e)
			{
				// If the file write fails, the line goes to stderr instead, so an ERROR line
				// appears there twice.
				System.err.println(line);
			}
		}
	}
}
