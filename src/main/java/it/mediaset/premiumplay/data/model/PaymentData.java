/*
 * One payment method of the user, with its type label, numeric type id and user flag. All three
 * fields have only setters, and unlike PackageData and Category this class is not Serializable.
 */
package it.mediaset.premiumplay.data.model;

/**
 * One payment method of the user, from GetProfile.
 */
public class PaymentData {

	private String paymentType;
	private int paymentTypeId;
	private String userPaymentFlag;

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public void setPaymentTypeId(int paymentTypeId) {
		this.paymentTypeId = paymentTypeId;
	}

	public void setUserPaymentFlag(String userPaymentFlag) {
		this.userPaymentFlag = userPaymentFlag;
	}

}
