package it.mediaset.premiumplay.data.model;

/**
 * A menu entry.
 */
public class MenuData {

}
