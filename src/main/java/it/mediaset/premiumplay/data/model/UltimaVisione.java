/*
 * Serializable record of three strings, canale, codiceCanele and data. Its accessors store and
 * return them unchanged.
 */
package it.mediaset.premiumplay.data.model;

import java.io.Serializable;

public class UltimaVisione implements Serializable
{

	private static final long serialVersionUID = 1L;

	private String canale;
	private String codiceCanele;
	/**
	 * data is plain text here; nothing parses or checks its format.
	 */
	private String data;
	
	public String getCanale()
	{
		return canale;
	}

	public void setCanale( String canale )
	{
		this.canale = canale;
	}

	public String getCodiceCanele()
	{
		return codiceCanele;
	}

	public void setCodiceCanele( String codiceCanele )
	{
		this.codiceCanele = codiceCanele;
	}

	public String getData()
	{
		return data;
	}

	public void setData( String data )
	{
		this.data = data;
	}

}
