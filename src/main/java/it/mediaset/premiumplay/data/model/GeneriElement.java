package it.mediaset.premiumplay.data.model;

import java.io.Serializable;

/**
 * One genre of a content item and its position in the list.
 */
public class GeneriElement implements Serializable {

	private static final long serialVersionUID = 1L;

	private String genere;
	private int posizione;

	public String getGenere() {
		return genere;
	}

	public void setGenere(String genere) {
		this.genere = genere;
	}

	public int getPosizione() {
		return posizione;
	}

	public void setPosizione(int posizione) {
		this.posizione = posizione;
	}

}
