/*
 * Serializable pair of a file URL string and a posizioneTesto string, with plain accessors. Both
 * values stay null until they are set.
 */
package it.mediaset.premiumplay.data.model;

import java.io.Serializable;

public class LocandinaTestata implements Serializable
{

	/**
	 * Explicit serial version id; instances serialized under a different value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String fileLocandinaUrl;
	private String posizioneTesto;
	
	public String getFileLocandinaUrl()
	{
		return fileLocandinaUrl;
	}

	public void setFileLocandinaUrl( String fileLocandinaUrl )
	{
		this.fileLocandinaUrl = fileLocandinaUrl;
	}

	public String getPosizioneTesto()
	{
		return posizioneTesto;
	}

	public void setPosizioneTesto( String posizioneTesto )
	{
		this.posizioneTesto = posizioneTesto;
	}
}
