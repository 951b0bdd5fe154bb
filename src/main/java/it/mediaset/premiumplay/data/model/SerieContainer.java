package it.mediaset.premiumplay.data.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SerieContainer implements Serializable
{

	private static final long serialVersionUID = 1L;
	private Integer seriesContentId;
	private Integer seriesId;
	private Integer seasonContentId;
	private Integer seasonId;
	private GenericData sourceContent;
	private ArrayList<String> offlineSeasonIds;
	private ArrayList<GenericData> seasons;

	public SerieContainer()
	{
		super();
		// Start with an empty list, not null, so addOfflineSeasonId works on a fresh instance.
		this.offlineSeasonIds = new ArrayList<String>();
	}

	/**
	 * @return the seriesContentId
	 */
	public Integer getSeriesContentId()
	{
		return seriesContentId;
	}

	/**
	 * @param seriesContentId
	 *            the seriesContentId to set
	 */
	public void setSeriesContentId( Integer seriesContentId )
	{
		this.seriesContentId = seriesContentId;
	}

	/**
	 * @return the seriesId
	 */
	public Integer getSeriesId()
	{
		return seriesId;
	}

	/**
	 * @param seriesId
	 *            the seriesId to set
	 */
	public void setSeriesId( Integer seriesId )
	{
		this.seriesId = seriesId;
	}

	/**
	 * @return the seasonContentId
	 */
	public Integer getSeasonContentId()
	{
		return seasonContentId;
	}

	/**
	 * @param seasonContentId
	 *            the seasonContentId to set
	 */
	public void setSeasonContentId( Integer seasonContentId )
	{
		this.seasonContentId = seasonContentId;
	}

	/**
	 * @return the seasonId
	 */
	public Integer getSeasonId()
	{
		return seasonId;
	}

	/**
	 * @param seasonId
	 *            the seasonId to set
	 */
	public void setSeasonId( Integer seasonId )
	{
		this.seasonId = seasonId;
	}

	public GenericData getSourceContent()
	{
		return sourceContent;
	}

	public void setSourceContent( GenericData sourceContent )
	{
		this.sourceContent = sourceContent;
	}

	/**
	 * @return the offlineSeasonIds
	 */
	public ArrayList<String> getOfflineSeasonIds()
	{
		// Returns the live list, so edits by a caller change this container and can bypass the
		// duplicate check.
		return offlineSeasonIds;
	}

	/**
	 * @param offlineSeasonIds
	 *            the offlineSeasonIds to set
	 */
	public void setOfflineSeasonIds( ArrayList<String> offlineSeasonIds )
	{
		// Stores the reference as given. Passing null makes a later addOfflineSeasonId throw
		// NullPointerException.
		this.offlineSeasonIds = offlineSeasonIds;
	}

	/**
	 * @return the seasons
	 */
	public ArrayList<GenericData> getSeasons()
	{
		return seasons;
	}

	/**
	 * @param seasons
	 *            the seasons to set
	 */
	public void setSeasons( ArrayList<GenericData> seasons )
	{
		this.seasons = seasons;
	}

	/**
	 * Adds only ids not already present, which keeps the list free of duplicates. contains is a
	 * linear scan, so each add costs O(n).
	 */
	public void addOfflineSeasonId( String seasonId )
	{
		if ( !this.offlineSeasonIds.contains( seasonId ) )
		{
			this.offlineSeasonIds.add( seasonId );
		}
	}

}
