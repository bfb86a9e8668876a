package de.lorvatra.middle;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.util.StringFunctions;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Keyword search ranked by relevance. Every word of the search text must occur in one of the
 * searched columns of a row (compared in the search form of StringFunctions.getSearchValue). A
 * word scores 3 when it is a column's whole value, 2 when it is a whole word in it, 1 when it is
 * part of a word, multiplied by the column's weight (the first of n columns weighs n, the last 1).
 * Hits are sorted by score, the best first.
 */
public class WeightedQuery
{
	/** One hit: the row's identifier, the table row built for it and its score. */
	public static class Hit
	{
		public Identifier id;
		public Object[] rowPresentation;
		public int weight;
	}

	/** Builds the table row for the data object's current row. */
	public interface RowInfoProvider
	{
		Object[] getRowPresentation();
	}

	public List<Hit> hits = new Vector<Hit>();

	protected DataObject dataObject;
	private RowInfoProvider rowInfoProvider;
	private AliveConfirmer aliveConfirmer;

	public WeightedQuery(DataObject dataObject, RowInfoProvider rowInfoProvider, AliveConfirmer aliveConfirmer)
	{
		this.dataObject = dataObject;
		this.rowInfoProvider = rowInfoProvider;
		this.aliveConfirmer = aliveConfirmer;
	}

	/**
	 * Fills hits with at most maxHits rows of the data object's table that match whereCondition
	 * (SQL, null for all) and contain every word of text; stops early when the AliveConfirmer
	 * says so. Returns the number of hits.
	 */
	public int search(int maxHits, String text, String[] columns, String whereCondition)
	{
		hits.clear();
		String[] words = StringFunctions.getSearchValue(text).split("\\s+");
		List<Hit> found = new ArrayList<Hit>();
		dataObject.select("*", whereCondition);
		while(aliveConfirmer.isToRun() && dataObject.nextRow())
		{
			int weight = 0;
			for(String word : words)
			{
				int wordWeight = 0;
				for(int c = 0; c < columns.length; c++)
				{
					wordWeight += (columns.length - c) * score(StringFunctions.getSearchValue(dataObject.getText(columns[c])), word);
				}
				if(wordWeight == 0)
				{
					weight = 0;
					break;
				}
				weight += wordWeight;
			}
			if(weight > 0)
			{
				Hit hit = new Hit();
				hit.id = dataObject.getIdentifier();
				hit.rowPresentation = rowInfoProvider.getRowPresentation();
				hit.weight = weight;
				found.add(hit);
			}
		}
		dataObject.closeQuery();
		found.sort((a, b) -> b.weight - a.weight);
		hits.addAll(found.subList(0, Math.min(maxHits, found.size())));
		return hits.size();
	}

	private static int score(String value, String word)
	{
		if(word.length() == 0 || value.indexOf(word) < 0)
		{
			return 0;
		}
		if(value.equals(word))
		{
			return 3;
		}
		for(String part : value.split("[^\\p{L}\\p{N}]+"))
		{
			if(part.equals(word))
			{
				return 2;
			}
		}
		return 1;
	}
}
