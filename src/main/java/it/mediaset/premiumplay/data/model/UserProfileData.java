/*
 * Holds the logged-in user's personal data. Only firstName, country and state can be read back;
 * every other field has only a setter. Unlike the serializable models, this class does not
 * implement Serializable.
 */
package it.mediaset.premiumplay.data.model;

/**
 * Personal data of the logged-in user, from GetProfile.
 */
public class UserProfileData {

	private String firstName;
	private String surname;
	private String gender;
	/**
	 * The only numeric field. It reads 0 when it was never set.
	 */
	private long birthdate;
	private String country;
	private String prefixAddress;
	private String userAddress;
	private String addressNumber;
	private String city;
	/**
	 * A nested object, stored as the same reference the caller passes in.
	 */
	private NotificationData notificationData;
	private String state;
	private String stateDescription;
	/**
	 * Kept as a string, so its text is stored exactly as given; "0123" stays "0123", where an int
	 * would become 123.
	 */
	private String pinCode;
	private String favouriteTeam;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setBirthdate(long birthdate) {
		this.birthdate = birthdate;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setPrefixAddress(String prefixAddress) {
		this.prefixAddress = prefixAddress;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}

	public void setAddressNumber(String addressNumber) {
		this.addressNumber = addressNumber;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setNotificationData(NotificationData notificationData) {
		this.notificationData = notificationData;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setStateDescription(String stateDescription) {
		this.stateDescription = stateDescription;
	}

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}

	public void setFavouriteTeam(String favouriteTeam) {
		this.favouriteTeam = favouriteTeam;
	}

}
