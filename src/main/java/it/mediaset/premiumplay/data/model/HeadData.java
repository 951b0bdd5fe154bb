package it.mediaset.premiumplay.data.model;

import java.util.ArrayList;

/**
 * Head of a CDN answer: its meta entries (id, result, code) and layout.
 */
public class HeadData {

	private ArrayList<MetaData> meta;
	private LayOutData layOut;

	public ArrayList<MetaData> getMeta() {
		return meta;
	}

	public void setMeta(ArrayList<MetaData> meta) {
		this.meta = meta;
	}

	public void setLayOut(LayOutData layOut) {
		this.layOut = layOut;
	}

}
