package de.lorvatra.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.Date;
import java.time.LocalDate;
import java.util.Vector;

/**
 * Reads the events (VEVENT) of an iCalendar file.
 */
public class ICalParser
{
	/**
	 * One event with its first and last day (both included) and its summary (or description).
	 */
	public static class Event
	{
		public Date begin;
		public Date end;
		public String description;
	}

	/**
	 * The events of the stream. An all-day event's DTEND is the day after its last day, so end is
	 * DTEND minus one day; an event without DTEND ends on its begin day.
	 */
	public Vector<Event> getEvents(BufferedReader reader) throws IOException
	{
		Vector<Event> events = new Vector<Event>();
		Event event = null;
		String summary = null;
		String description = null;
		boolean endIsExclusive = false;
		for(String line : unfold(reader))
		{
			int colon = line.indexOf(':');
			if(colon < 0)
			{
				continue;
			}
			String name = line.substring(0, colon).toUpperCase();
			String params = "";
			if(name.indexOf(';') >= 0)
			{
				params = name.substring(name.indexOf(';'));
				name = name.substring(0, name.indexOf(';'));
			}
			String value = line.substring(colon + 1);
			if(name.equals("BEGIN") && value.trim().equalsIgnoreCase("VEVENT"))
			{
				event = new Event();
				summary = null;
				description = null;
			}
			else if(event == null)
			{
				continue;
			}
			else if(name.equals("DTSTART"))
			{
				event.begin = toDate(value);
				endIsExclusive = params.contains("VALUE=DATE") && !params.contains("VALUE=DATE-TIME") || value.trim().length() == 8;
			}
			else if(name.equals("DTEND"))
			{
				event.end = toDate(value);
			}
			else if(name.equals("SUMMARY"))
			{
				summary = unescape(value);
			}
			else if(name.equals("DESCRIPTION"))
			{
				description = unescape(value);
			}
			else if(name.equals("END") && value.trim().equalsIgnoreCase("VEVENT"))
			{
				if(event.end == null)
				{
					event.end = event.begin;
				}
				else if(endIsExclusive && event.begin != null && event.end.after(event.begin))
				{
					event.end = Date.valueOf(event.end.toLocalDate().minusDays(1));
				}
				event.description = summary != null ? summary : description != null ? description : "";
				events.add(event);
				event = null;
			}
		}
		return events;
	}

	/** Joins continuation lines (beginning with a blank or tab) to their line. */
	private static Vector<String> unfold(BufferedReader reader) throws IOException
	{
		Vector<String> lines = new Vector<String>();
		String line;
		while((line = reader.readLine()) != null)
		{
			if((line.startsWith(" ") || line.startsWith("\t")) && !lines.isEmpty())
			{
				lines.set(lines.size() - 1, lines.lastElement() + line.substring(1));
			}
			else
			{
				lines.add(line);
			}
		}
		return lines;
	}

	/** yyyyMMdd or yyyyMMddTHHmmss[Z]; the day is taken as written. */
	private static Date toDate(String value)
	{
		String v = value.trim();
		return Date.valueOf(LocalDate.of(Integer.parseInt(v.substring(0, 4)), Integer.parseInt(v.substring(4, 6)), Integer.parseInt(v.substring(6, 8))));
	}

	private static String unescape(String value)
	{
		return value.replace("\\n", "\n").replace("\\N", "\n").replace("\\,", ",").replace("\\;", ";").replace("\\\\", "\\").trim();
	}
}
