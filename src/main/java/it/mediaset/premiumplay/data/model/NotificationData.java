/*
 * Holds three notification values as strings, not booleans, so callers must interpret their text
 * themselves. Each field stays null until its setter runs.
 */
package it.mediaset.premiumplay.data.model;

public class NotificationData
{
	/**
	 * No parsing or validation happens here, so any text, including null, is stored as given.
	 */
	private String newSubscriptions;
	private String newsletters;
	private String subscriptionRenew;

	public String getNewSubscriptions()
	{
		return newSubscriptions;
	}

	public void setNewSubscriptions( String newSubscriptions )
	{
		this.newSubscriptions = newSubscriptions;
	}

	public String getSubscriptionRenew()
	{
		return subscriptionRenew;
	}

	public void setSubscriptionRenew( String subscriptionRenew )
	{
		this.subscriptionRenew = subscriptionRenew;
	}

	public String getNewsletters()
	{
		return newsletters;
	}

	public void setNewsletters( String newsletters )
	{
		this.newsletters = newsletters;
	}

}
