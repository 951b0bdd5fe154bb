/*
 * Rights for one content variant: a cp_id, a canWatch string, download limits as nullable
 * Integers, and a list of SolutionOfferData offers.
 */
package it.mediaset.premiumplay.data.model;

import java.util.ArrayList;

public class VariantsContentRights
{
	/**
	 * No list is created here, so getSolutionOfferList returns null until setSolutionOfferList
	 * runs.
	 */
	private ArrayList<SolutionOfferData> solutionOfferList;
	private String cp_id;
	/**
	 * canWatch is a string, so checks must compare its text.
	 */
	private String canWatch;
	/**
	 * The limits are boxed Integers, so they can be null; unboxing an unset value into an int
	 * throws NullPointerException.
	 */
	private Integer dwnNumber;
	private Integer dwnDays;
	private Integer dwnHours;

	public String getCp_id()
	{
		return cp_id;
	}

	public void setCp_id( String cp_id )
	{
		this.cp_id = cp_id;
	}

	public ArrayList<SolutionOfferData> getSolutionOfferList()
	{
		return solutionOfferList;
	}

	public void setSolutionOfferList(
			ArrayList<SolutionOfferData> solutionOfferList )
	{
		this.solutionOfferList = solutionOfferList;
	}

	public String getCanWatch()
	{
		return canWatch;
	}

	public void setCanWatch( String canWatch )
	{
		this.canWatch = canWatch;
	}


	public Integer getDwnNumber()
	{
		return dwnNumber;
	}

	public void setDwnNumber( Integer dvnNumber )
	{
		this.dwnNumber = dvnNumber;
	}

	public Integer getDwnDays()
	{
		return dwnDays;
	}

	public void setDwnDays( Integer dwnDays )
	{
		this.dwnDays = dwnDays;
	}

	public Integer getDwnHours()
	{
		return dwnHours;
	}

	public void setDwnHours( Integer dwnHours )
	{
		this.dwnHours = dwnHours;
	}
	
}
