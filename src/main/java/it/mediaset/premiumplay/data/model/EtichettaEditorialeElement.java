package it.mediaset.premiumplay.data.model;

import java.io.Serializable;

/**
 * One editorial label of a content item, with its validity dates.
 */
public class EtichettaEditorialeElement implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dataFine;
	private String dataInizio;
	private String etichetta;

	public void setDataFine(String dataFine) {
		this.dataFine = dataFine;
	}

	public void setDataInizio(String dataInizio) {
		this.dataInizio = dataInizio;
	}

	public void setEtichetta(String etichetta) {
		this.etichetta = etichetta;
	}

}
