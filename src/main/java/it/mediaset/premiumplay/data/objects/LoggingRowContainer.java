package it.mediaset.premiumplay.data.objects;

import java.io.Serializable;
import java.util.ArrayList;

/** Just a container to maintain loggingRows.
 */
public class LoggingRowContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Not initialised here, so it is null until assigned. It can hold any row kind, since all
	 * share the base type.
	 */
	public ArrayList<BaseAbstractLoggingRow> loggingRows;

}
