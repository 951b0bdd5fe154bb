/*
 * Mutable holder pairing a header text with a position string. Both fields start null and are only
 * read and written through plain accessors.
 */
package it.mediaset.premiumplay.data.model;

public class HeaderMessageData
{

	private String headerText;
	private String headerTextPosition;

	public String getHeaderText()
	{
		return headerText;
	}

	public void setHeaderText( String headerText )
	{
		this.headerText = headerText;
	}

	public String getHeaderTextPosition()
	{
		return headerTextPosition;
	}

	public void setHeaderTextPosition( String headerTextPosition )
	{
		this.headerTextPosition = headerTextPosition;
	}
}
