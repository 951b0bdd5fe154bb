/*
 * A serializable description of where a news item leads, made of ref, type and link_type. Only
 * type has a getter.
 */
package it.mediaset.premiumplay.data.model;

import java.io.Serializable;

/**
 * Where a news item leads.
 */
public class Target_linkData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ref;
	private String type;
	private String link_type;

	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setLink_type(String link_type) {
		this.link_type = link_type;
	}

}
