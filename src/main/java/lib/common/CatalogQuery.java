package lib.common;

import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.WeightedQuery;

import lib.data.DoKata;
import lib.data.KataWhereCondition;

/**
 * Keyword search ("Suchwort") over the catalogue: every word has to occur in one of the columns
 * below, the titles are ranked by where the words occur (title before author before catchwords
 * and so on).
 */
public class CatalogQuery extends WeightedQuery
{
	/** Searched columns, the most telling first (it weighs most). */
	private static final String[] COLUMNS = { "TitelSF", "AutorSF", "SchlagwSF", "UntTitel", "EinhSaTit", "Reihe",
			"NebenEintr", "Herausgeb", "Koerpers", "InterKreis", "Verlag", "ISBN", "Annotation" };

	public CatalogQuery(DoKata doKata, Global global, RowInfoProvider rowInfoProvider, AliveConfirmer aliveConfirmer)
	{
		super(doKata, rowInfoProvider, aliveConfirmer);
	}

	/** Fills hits with at most maxHits titles that match whereCondition and contain the words of text. */
	public int search(int maxHits, String text, KataWhereCondition whereCondition)
	{
		return search(maxHits, text, COLUMNS, whereCondition == null ? null : whereCondition.toString());
	}
}
