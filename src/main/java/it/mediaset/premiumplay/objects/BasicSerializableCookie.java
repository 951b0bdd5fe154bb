/*
 * Serializable holder for one cookie's attributes as plain public fields; the constructor sets
 * only name and value, and the rest stay null or zero until assigned.
 */
package it.mediaset.premiumplay.objects;

import java.io.Serializable;
import java.util.Date;

public class BasicSerializableCookie implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public String value;
	public String domain;
	public String path;
	public String comment;
	public String commentURL;
	public int version;
	public int[] ports;
	public Date expiryDate;

	public BasicSerializableCookie(String name, String value) {
		this.name = name;
		this.value = value;
	}

}
