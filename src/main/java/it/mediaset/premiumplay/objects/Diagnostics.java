/*
 * Serializable diagnostics record mapped by Simple XML annotations to client and server IP
 * elements; the timestamp is set at construction and is not annotated.
 */
package it.mediaset.premiumplay.objects;

import java.io.Serializable;

import org.simpleframework.xml.Element;

@Element(name = "diagnostics")
public class Diagnostics
	implements Serializable {

	private static final long serialVersionUID = 1L;

	public long timestamp = System.currentTimeMillis();

	@Element(name = "clientip")
	public String clientip;

	@Element(name = "serverip")
	public String serverip;

}
