/*
 * Records visited section titles in one static list that every caller shares, and joins them into
 * a single breadcrumb string. Steps are appended, trimmed from the end, or cleared.
 */
package it.mediaset.premiumplay.navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe statica per tenere traccia della Sequenza di sezione visitata nell'arco di
 * Navigazione dell'utente.
 * 
 */
public class NavigationTracker {

	private static List<String> sectionTitle = new ArrayList<String>();

	public static void addNavigationStep(String sectionTitle) {
		if (NavigationTracker.sectionTitle.size() == 0) {
			NavigationTracker.sectionTitle.add(sectionTitle);
		} else {
			// Every step after the first is stored with its separator, so getNavigation only has
			// to concatenate: adding Home and then Film yields "Home - Film".
			NavigationTracker.sectionTitle.add(" - " + sectionTitle);
		}
	}

	public static void resetNavigation() {
		NavigationTracker.sectionTitle.clear();
	}

	public static String getNavigation() {
		String navString = "";
		for (int i = 0; i < NavigationTracker.sectionTitle.size(); i++)
			navString += NavigationTracker.sectionTitle.get(i);
		return navString;
	}

	public static void removeLastStep() {
		// The first step is never removed, so a single remaining title survives; only
		// resetNavigation empties the list.
		if (NavigationTracker.sectionTitle.size() > 1) {
			NavigationTracker.sectionTitle.remove(NavigationTracker.sectionTitle
					.size() - 1);
		}

	}

	/**
	 * @return the sectionTitle
	 */
	public static List<String> getSectionTitle() {
		return sectionTitle;
	}

	/**
	 * @param sectionTitle
	 *            the sectionTitle to set
	 */
	public static void setSectionTitle(List<String> sectionTitle) {
		NavigationTracker.sectionTitle = sectionTitle;
	}

}
