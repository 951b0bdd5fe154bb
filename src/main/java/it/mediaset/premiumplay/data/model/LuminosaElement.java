/*
 * Serializable pair of the descLuminosa and posLuminosa strings. Getters and setters store and
 * return the values unchanged.
 */
package it.mediaset.premiumplay.data.model;

import java.io.Serializable;

public class LuminosaElement implements Serializable
{

	/**
	 * Fixed serial version id; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String descLuminosa;
	private String posLuminosa;

	public String getDescLuminosa()
	{
		return descLuminosa;
	}

	public void setDescLuminosa( String descLuminosa )
	{
		this.descLuminosa = descLuminosa;
	}

	public String getPosLuminosa()
	{
		return posLuminosa;
	}

	public void setPosLuminosa( String posLuminosa )
	{
		this.posLuminosa = posLuminosa;
	}
}
