package it.mediaset.premiumplay.data.model;

/**
 * A plain holder of strings that stay null until set. Unlike most model classes here, it is not
 * Serializable.
 */
public class ExtObjectData {

	/**
	 * Reference value for userProvider. Nothing in this class compares against it, so callers
	 * choose whether the comparison ignores case.
	 */
	public final static String VODAFONE_USER_PROVIDER = "VODAFONE";
	
	private String answer;
	private String question;
	/**
	 * The four P1 fields are independent; setting one leaves the others unchanged.
	 */
	private String visionP1;
	private String musicaP1;
	private String libriP1;
	private String giochiP1;
	/**
	 * The setters accept any text, including null, with no validation.
	 */
	private String userProfileType;
	private String userProvider;
	private String device;

	
	
	/**
	 * @return the answer
	 */
	public String getAnswer() {
		return answer;
	}
	/**
	 * @param answer the answer to set
	 */
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	/**
	 * @return the question
	 */
	public String getQuestion() {
		return question;
	}
	/**
	 * @param question the question to set
	 */
	public void setQuestion(String question) {
		this.question = question;
	}
	/**
	 * @return the visionP1
	 */
	public String getVisionP1() {
		return visionP1;
	}
	/**
	 * @param visionP1 the visionP1 to set
	 */
	public void setVisionP1(String visionP1) {
		this.visionP1 = visionP1;
	}
	/**
	 * @return the musicaP1
	 */
	public String getMusicaP1() {
		return musicaP1;
	}
	/**
	 * @param musicaP1 the musicaP1 to set
	 */
	public void setMusicaP1(String musicaP1) {
		this.musicaP1 = musicaP1;
	}
	/**
	 * @return the libriP1
	 */
	public String getLibriP1() {
		return libriP1;
	}
	/**
	 * @param libriP1 the libriP1 to set
	 */
	public void setLibriP1(String libriP1) {
		this.libriP1 = libriP1;
	}
	/**
	 * @return the giochiP1
	 */
	public String getGiochiP1() {
		return giochiP1;
	}
	/**
	 * @param giochiP1 the giochiP1 to set
	 */
	public void setGiochiP1(String giochiP1) {
		this.giochiP1 = giochiP1;
	}
	/**
	 * @return the userProfileType
	 */
	public String getUserProfileType() {
		return userProfileType;
	}
	/**
	 * @param userProfileType the userProfileType to set
	 */
	public void setUserProfileType(String userProfileType) {
		this.userProfileType = userProfileType;
	}
	/**
	 * @return the userProvider
	 */
	public String getUserProvider() {
		return userProvider;
	}
	/**
	 * @param userProvider the userProvider to set
	 */
	public void setUserProvider(String userProvider) {
		this.userProvider = userProvider;
	}
	/**
	 * @return the device
	 */
	public String getDevice() {
		return device;
	}
	/**
	 * @param device the device to set
	 */
	public void setDevice(String device) {
		this.device = device;
	}
	
}
