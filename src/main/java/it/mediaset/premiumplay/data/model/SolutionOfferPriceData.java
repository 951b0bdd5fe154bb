/*
 * Price record for one offer id: a one-off price and a recurring price, each with a discounted
 * counterpart, plus a currency and a category description. All values are stored exactly as set.
 */
package it.mediaset.premiumplay.data.model;

public class SolutionOfferPriceData
{
	private String so_id;
	/**
	 * Prices are doubles, so binary rounding applies; for example, 0.1 + 0.2 gives
	 * 0.30000000000000004, and values need formatting before display.
	 */
	private double itemPrice;
	/**
	 * Defaults to 0.0 when unset, which looks the same as a real discounted price of zero.
	 */
	private double discountedPrice;
	private double itemRecurringPrice;
	private double discountedRecurringPrice;
	/**
	 * Currency is free text kept next to the amounts; nothing here converts or checks it.
	 */
	private String currency;
	private String priceCategoryDescription;

	public String getSo_id()
	{
		return so_id;
	}

	public void setSo_id( String so_id )
	{
		this.so_id = so_id;
	}

	public double getItemPrice()
	{
		return itemPrice;
	}

	public void setItemPrice( double itemPrice )
	{
		this.itemPrice = itemPrice;
	}

	public double getDiscountedPrice()
	{
		return discountedPrice;
	}

	public void setDiscountedPrice( double discountedPrice )
	{
		this.discountedPrice = discountedPrice;
	}

	public double getItemRecurringPrice()
	{
		return itemRecurringPrice;
	}

	public void setItemRecurringPrice( double itemRecurringPrice )
	{
		this.itemRecurringPrice = itemRecurringPrice;
	}

	public double getDiscountedRecurringPrice()
	{
		return discountedRecurringPrice;
	}

	public void setDiscountedRecurringPrice( double discountedRecurringPrice )
	{
		this.discountedRecurringPrice = discountedRecurringPrice;
	}

	public String getCurrency()
	{
		return currency;
	}

	public void setCurrency( String currency )
	{
		this.currency = currency;
	}

	public String getPriceCategoryDescription()
	{
		return priceCategoryDescription;
	}

	public void setPriceCategoryDescription( String priceCategoryDescription )
	{
		this.priceCategoryDescription = priceCategoryDescription;
	}

}
