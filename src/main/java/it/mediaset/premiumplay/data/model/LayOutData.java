/*
 * Wraps one RootLayout, held in a public field that the accessors also reach.
 */
package it.mediaset.premiumplay.data.model;

public class LayOutData
{
	public RootLayout root;

	public RootLayout getRoot()
	{
		return root;
	}

	public void setRoot( RootLayout root )
	{
		this.root = root;
	}
}
