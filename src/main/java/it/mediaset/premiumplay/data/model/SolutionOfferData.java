/*
 * Plain holder for one offer: a string id, an int rental period, a rights string and a long
 * validity period. Its accessors store and return values unchanged.
 */
package it.mediaset.premiumplay.data.model;

public class SolutionOfferData
{
	private String so_id;
	/**
	 * Primitive fields default to 0 when no setter runs, so 0 cannot be told apart from an unset
	 * value.
	 */
	private int rentalPeriod;
	private String rights;
	private long validityPeriod;
	
	public String getSo_id()
	{
		return so_id;
	}
	
	public void setSo_id( String so_id )
	{
		this.so_id = so_id;
	}
	
	public int getRentalPeriod()
	{
		return rentalPeriod;
	}
	
	public void setRentalPeriod( int rentalPeriod )
	{
		this.rentalPeriod = rentalPeriod;
	}
	
	public String getRights()
	{
		return rights;
	}
	
	public void setRights( String rights )
	{
		this.rights = rights;
	}
	
	public long getValidityPeriod()
	{
		return validityPeriod;
	}
	
	public void setValidityPeriod( long validityPeriod )
	{
		this.validityPeriod = validityPeriod;
	}
	
	
}
