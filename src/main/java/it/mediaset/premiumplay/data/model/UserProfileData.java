package it.mediaset.premiumplay.data.model;

/**
 * Personal data of the logged-in user, from GetProfile.
 */
public class UserProfileData {

	private String firstName;
	private String surname;
	private String gender;
	private long birthdate;
	private String country;
	private String prefixAddress;
	private String userAddress;
	private String addressNumber;
	private String city;
	private NotificationData notificationData;
	private String state;
	private String stateDescription;
	private String pinCode;
	private String favouriteTeam;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public long getBirthdate() {
		return birthdate;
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

	public String getPrefixAddress() {
		return prefixAddress;
	}

	public void setPrefixAddress(String prefixAddress) {
		this.prefixAddress = prefixAddress;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}

	public String getAddressNumber() {
		return addressNumber;
	}

	public void setAddressNumber(String addressNumber) {
		this.addressNumber = addressNumber;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public NotificationData getNotificationData() {
		return notificationData;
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

	public String getStateDescription() {
		return stateDescription;
	}

	public void setStateDescription(String stateDescription) {
		this.stateDescription = stateDescription;
	}

	public String getPinCode() {
		return pinCode;
	}

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}

	public String getFavouriteTeam() {
		return favouriteTeam;
	}

	public void setFavouriteTeam(String favouriteTeam) {
		this.favouriteTeam = favouriteTeam;
	}

}
