package it.mediaset.premiumplay.data.model;

/**
 * Image and label shown for one subscription type.
 */
public class SubscriptionValues {

	private String image;
	private String label;

	public SubscriptionValues(String image, String label) {
		this.image = image;
		this.label = label;
	}

	public String getImage() {
		return image;
	}

	public String getLabel() {
		return label;
	}

}
