/*
 * Serializable bundle of a cookie list and a StopContentParams object, both public and null until
 * assigned.
 */
package it.mediaset.premiumplay.objects;

import it.mediaset.premiumplay.data.params.StopContentParams;

import java.io.Serializable;
import java.util.ArrayList;

public class CDNContainer
	implements Serializable {

	private static final long serialVersionUID = 1L;

	public ArrayList<BasicSerializableCookie> cookies;

	public StopContentParams params;

}
