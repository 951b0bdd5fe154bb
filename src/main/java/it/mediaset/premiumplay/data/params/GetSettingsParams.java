package it.mediaset.premiumplay.data.params;

/**
 * The settings request takes no values of its own.
 */
public class GetSettingsParams {

}
