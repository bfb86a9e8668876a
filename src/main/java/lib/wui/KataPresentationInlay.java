/*
 * Builds a read-only listing of the title loaded in doKata. present writes the media type name,
 * each non-empty field from FIELDS and the signature. It then adds a copies topic with one line
 * per copy, whose numbers getCopies reads from the Medien table and which doMedien loads one by
 * one. The three data objects share the GlobalInWui connection, and destroy frees the two helpers
 * before the base.
 */
package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.wuic.DataPresentationInlay;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import lib.common.R;
import lib.data.DoKata;
import lib.data.DoMedArt;
import lib.data.DoMedien;

/**
 * Read-only view of a catalogue title: its bibliographic data, then each copy with room and
 * lending state.
 */
public class KataPresentationInlay extends DataPresentationInlay
{
	/** R key of the label and column of each shown field. */
	private static final String[][] FIELDS = { { "Autor", "Autor" }, { "Titel", "Titel" }, { "Untertitel", "UntTitel" },
			{ "Band", "Bandangabe" }, { "Nebeneintraege", "NebenEintr" }, { "Herausgeber", "Herausgeb" },
			{ "Koerperschaft", "Koerpers" }, { "Einheits-Sachtitel", "EinhSaTit" }, { "Auflage", "Auflage" },
			{ "Verlagsort", "Verlagsort" }, { "Verlag", "Verlag" }, { "Erscheinungsjahr", "ErschJahr" },
			{ "Reihe", "Reihe" }, { "Umfangsangabe", "Umfang" }, { "ISBN", "ISBN" }, { "Schlagworte", "Schlagwort" },
			{ "Interessenskreise", "InterKreis" }, { "Annotation", "Annotation" }, { "Fussnote", "Fussnote" } };

	private DoKata doKata;
	private DoMedien doMedien;
	private DoMedArt doMedArt;

	public KataPresentationInlay(DataPresentationInlay.Owner owner)
	{
		super(owner);
		doKata = new DoKata(GlobalInWui.getInstance());
		doMedien = new DoMedien(GlobalInWui.getInstance());
		doMedArt = new DoMedArt(GlobalInWui.getInstance());
		setMainDataObject(doKata);
	}

	public void present()
	{
		String medArtKb = doKata.getText("MedArtKb").trim();
		// Falls back to the raw code when no media type with that code loads, so an unknown code
		// "XY" shows as "XY".
		append(R.getString("Medienart"), doMedArt.load(medArtKb) ? doMedArt.getText("MedArtBz") : medArtKb);
		for (String[] field : FIELDS)
		{
			String value = doKata.getText(field[1]).trim();
			// Empty values and a bare "0" are skipped, so an ErschJahr of 0 adds no line.
			if (value.length() > 0 && !"0".equals(value))
				append(R.getString(field[0]), value);
		}
		if (doKata.getSignatureMedium().length() > 0)
			append(R.getString("Signatur"), doKata.getSignatureMedium());
		currentAttributeList.appendTopic(R.getString("Exemplarangaben"));
		for (int medienNi : getCopies())
		{
			// A copy that cannot be loaded is left out, and the listing goes on with the next one.
			if (!doMedien.load(medienNi))
				continue;
			String room = doMedien.getText("RaumBez").trim();
			// The copy's label is the caption and its lending state the value, with the room
			// appended in brackets only when RaumBez is non-empty.
			append(doMedien.getText("MedienEtik").trim(), doMedien.getLendState() + (room.length() > 0 ? " (" + room + ")" : ""));
		}
	}

	/**
	 * Copy numbers of the current title, sorted by their label. On an SQLException the error is
	 * logged and whatever was read before it is returned, possibly an empty vector.
	 */
	private Vector<Integer> getCopies()
	{
		Vector<Integer> copies = new Vector<Integer>();
		try (PreparedStatement ps = doKata.getConnection().prepareStatement(
				"select MedienNi from Medien where KatalogNi = ? order by MedienEtik"))
		{
			ps.setInt(1, doKata.getIdentifyValueInt());
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
					copies.add(rs.getInt(1));
			}
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(getClass(), e);
		}
		return copies;
	}

	public void destroy()
	{
		// Only the helper objects are freed here; doKata was handed to setMainDataObject.
		doMedien.free();
		doMedArt.free();
		super.destroy();
	}
}
