/*
 * Wraps one SwitchDataVideo in a public field that can be set directly or through setVideo.
 */
package it.mediaset.premiumplay.data.model;

public class SwitchData
{
	public SwitchDataVideo video;

	public SwitchDataVideo getVideo()
	{
		return video;
	}

	public void setVideo( SwitchDataVideo video )
	{
		this.video = video;
	}
	
}
