package it.mediaset.premiumplay.data.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SeasonContainer implements Serializable
{

	private static final long serialVersionUID = 1L;

	private Integer seriesContentId;
	private Integer seriesId;
	private Integer seasonContentId;
	private Integer seasonId;
	private GenericData sourceContent;
	private ArrayList<String> offlineEpisodeIds;
	private ArrayList<GenericData> episodes;

	public SeasonContainer()
	{
		super();
		// Start with an empty list, not null, so addOfflineEpisodeId works on a fresh instance.
		this.offlineEpisodeIds = new ArrayList<String>();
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
	 * @return the offlineEpisodeIds
	 */
	public ArrayList<String> getOfflineEpisodeIds()
	{
		// Returns the live list, so edits by a caller change this container and can bypass the
		// duplicate check.
		return offlineEpisodeIds;
	}

	/**
	 * @param offlineEpisodeIds
	 *            the offlineEpisodeIds to set
	 */
	public void setOfflineEpisodeIds( ArrayList<String> offlineEpisodeIds )
	{
		// Stores the reference as given. Passing null makes a later addOfflineEpisodeId throw
		// NullPointerException.
		this.offlineEpisodeIds = offlineEpisodeIds;
	}

	/**
	 * @return the episodes
	 */
	public ArrayList<GenericData> getEpisodes()
	{
		return episodes;
	}

	/**
	 * @param episodes
	 *            the episodes to set
	 */
	public void setEpisodes( ArrayList<GenericData> episodes )
	{
		this.episodes = episodes;
	}

	/**
	 * Adds only ids not already present, which keeps the list free of duplicates. contains is a
	 * linear scan, so each add costs O(n).
	 */
	public void addOfflineEpisodeId( String episodeId )
	{
		if ( !this.offlineEpisodeIds.contains( episodeId ) )
		{
			this.offlineEpisodeIds.add( episodeId );
		}
	}

}
