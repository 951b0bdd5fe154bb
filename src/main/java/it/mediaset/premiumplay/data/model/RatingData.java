/*
 * Serializable rating pair of an Integer rating and a Double average rating. Both are boxed, so
 * either may be null.
 */
package it.mediaset.premiumplay.data.model;

import java.io.Serializable;

public class RatingData implements Serializable{

	private static final long serialVersionUID = 1L;
	private Integer userExplRating;
	private Double ratersAverageRating;
	
	/**
	 * Concatenation turns a null field into the text null, e.g. RatingData [userExplRating=null,
	 * ratersAverageRating=3.5].
	 */
	@Override
	public String toString()
	{
		return "RatingData [userExplRating=" + userExplRating
				+ ", ratersAverageRating=" + ratersAverageRating + "]";
	}

	public Integer getUserExplRating() {
		return userExplRating;
	}

	public void setUserExplRating(Integer userExplRating) {
		this.userExplRating = userExplRating;
	}

	public Double getRatersAverageRating() {
		return ratersAverageRating;
	}

	public void setRatersAverageRating(Double ratersAverageRating) {
		this.ratersAverageRating = ratersAverageRating;
	}
	
}
