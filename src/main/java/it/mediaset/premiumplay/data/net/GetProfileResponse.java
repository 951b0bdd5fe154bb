/*
 * Turns a profile reply into one UserData object holding account settings, a cluster list,
 * personal profile data with notification preferences, an extension object, and lists of packages
 * and payment methods. handleResponse parses before the base handler, and getUserData returns the
 * result. Optional sections are read only when their key is present and not JSON null. Text and
 * number fields fall back to empty strings and zeros when absent.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.ClusterData;
import it.mediaset.premiumplay.data.model.ExtObjectData;
import it.mediaset.premiumplay.data.model.NotificationData;
import it.mediaset.premiumplay.data.model.PackageData;
import it.mediaset.premiumplay.data.model.PaymentData;
import it.mediaset.premiumplay.data.model.UserData;
import it.mediaset.premiumplay.data.model.UserProfileData;
import it.mediaset.premiumplay.data.params.RatingParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetProfileResponse extends BaseResponse {

	private UserData userData;

	/**
	 * The RatingParams argument is neither stored nor read, so this constructor behaves like the
	 * two-argument one.
	 */
	public GetProfileResponse(AbstractNetworkService networkService, int taskId,
			RatingParams params) {

		super(networkService, taskId);
	}

	public GetProfileResponse(AbstractNetworkService networkService, int taskId) {
		super(networkService, taskId);
	}

	@Override
	public void handleResponse(byte[] result, String url) {

		parseData(result);
		super.handleResponse(result, url);

	}

	private void parseData(byte[] result) {
		if (result != null) {
			String json = new String(result);

			try {
				JSONObject jsonObj = new JSONObject(json);
				commonFields(jsonObj);

				if (isValid()) {
					// userData is assigned before any field is read, so if a later step throws,
					// getUserData returns a partly filled object while the reply is marked
					// invalid; for an invalid reply or a null body it stays null.
					userData = new UserData();
					userData.setAccountDeviceId(resultObj.optString("accountDeviceId"));
					userData.setAccountDeviceIdType(resultObj.optString("accountDeviceIdType"));
					// A missing or null clusterList leaves the cluster list unset, while an empty
					// array sets an empty list.
					if (resultObj.has("clusterList") && !resultObj.isNull("clusterList")) {
						JSONArray clusterList = resultObj.getJSONArray("clusterList");
						ArrayList<ClusterData> clusterListData = new ArrayList<ClusterData>();
						for (int i = 0; i < clusterList.length(); i++) {

							// Unlike the other sections, cluster fields use getString and getInt.
							// A cluster missing clusterName, clusterPriority or clusterType
							// therefore makes the whole reply invalid and leaves every section
							// after this one unset.
							JSONObject clusterListElement = clusterList.getJSONObject(i);
							ClusterData cluster = new ClusterData();
							cluster.setClusterName(clusterListElement.getString("clusterName"));
							cluster.setClusterPriority(clusterListElement.getInt("clusterPriority"));
							cluster.setClusterType(clusterListElement.getString("clusterType"));
							clusterListData.add(cluster);
						}
						userData.setClusterList(clusterListData);
					}

					// optInt gives 0 when the threshold is absent or not a number.
					userData.setCrmAccountPurchaseBlockingThresholdValue(resultObj
							.optInt("crmAccountPurchaseBlockingThresholdValue"));
					userData.setUserPcLevelVod(resultObj.optString("userPcLevelVod"));
					userData.setUserPCLevelEpg(resultObj.optString("userPCLevelEpg"));
					userData.setUserRememberPinFlag(resultObj.optString("userRememberPinFlag"));
					userData.setCrmAccountStatus(resultObj.optString("crmAccountStatus"));
					userData.setRememberPurchasePin(resultObj.optString("rememberPurchasePin"));
					userData.setStatusDescription(resultObj.optString("statusDescription"));
					// Flags such as isFirstLogin and userRememberPinFlag are kept as the raw
					// strings from the reply, with no conversion to booleans.
					userData.setIsFirstLogin(resultObj.optString("isFirstLogin"));
					userData.setLoglevel(resultObj.optString("loglevel"));

					if (resultObj.has("userProfileData")
							&& !resultObj.isNull("userProfileData")) {
						UserProfileData userProfileData = new UserProfileData();

						// getJSONObject throws if userProfileData is present but is not an object,
						// which ends parsing with the reply invalid.
						JSONObject profileData = resultObj.getJSONObject("userProfileData");

						userProfileData.setFirstName(profileData.optString("firstName"));
						userProfileData.setSurname(profileData.optString("surname"));
						userProfileData.setGender(profileData.optString("gender"));
						// Read as a long and set to 0 when absent; its unit is not interpreted
						// here.
						userProfileData.setBirthdate(profileData.optLong("birthdate"));
						userProfileData.setCountry(profileData.optString("country"));
						userProfileData.setPrefixAddress(profileData.optString("prefixAddress"));
						userProfileData.setUserAddress(profileData.optString("userAddress"));
						userProfileData.setAddressNumber(profileData.optString("addressNumber"));
						userProfileData.setCity(profileData.optString("city"));
						// Without notificationData, setNotificationData is never called, so no
						// empty NotificationData is created.
						if (profileData.has("notificationData")
								&& !profileData.isNull("notificationData")) {
							NotificationData notification = new NotificationData();
							JSONObject notificationData = profileData
									.getJSONObject("notificationData");
							notification.setNewSubscriptions(notificationData
									.optString("newSubscriptions"));
							notification.setNewsletters(notificationData.optString("newsletters"));
							notification.setSubscriptionRenew(notificationData
									.optString("subscriptionRenew"));
							userProfileData.setNotificationData(notification);

						}
						userProfileData.setState(profileData.optString("state"));
						userProfileData.setStateDescription(profileData
								.optString("stateDescription"));
						userProfileData.setPinCode(profileData.optString("pinCode"));
						userProfileData.setFavouriteTeam(profileData.optString("favouriteTeam"));
						userData.setProfileData(userProfileData);
					}

					userData.setQualitySetting(resultObj.optString("qualitySetting"));
					userData.setCrmAccountType(resultObj.optString("crmAccountType"));

					// Package fields use optString, so incomplete entries are kept with empty
					// strings.
					if (resultObj.has("packageList") && !resultObj.isNull("packageList")) {
						JSONArray packageList = resultObj.getJSONArray("packageList");
						ArrayList<PackageData> packageListData = new ArrayList<PackageData>();
						for (int i = 0; i < packageList.length(); i++) {
							JSONObject packageListElement = packageList.getJSONObject(i);
							PackageData pk = new PackageData();
							pk.setPackageId(packageListElement.optString("packageId"));
							pk.setPackageName(packageListElement.optString("packageName"));
							pk.setPackageType(packageListElement.optString("packageType"));
							packageListData.add(pk);
						}
						userData.setPackageList(packageListData);
					}

					userData.setUserPcExtendedRatings(resultObj
							.optString("userPcExtendedRatings"));
					userData.setUserParentalControl(resultObj.optString("userParentalControl"));
					userData.setStreamingEnabled(resultObj.optString("streamingEnabled"));
					userData.setUsername(resultObj.optString("username"));
					userData.setFlagPayPal(resultObj.optString("flagPayPal"));
					// This section has its own try with an empty catch, so a failure here only
					// leaves the extension object unset; it does not change validity or stop the
					// payment list from being read.
					try {
						if (resultObj.has("extObject")
								&& !resultObj.isNull("extObject")) {
							ExtObjectData extobj = new ExtObjectData();

							JSONObject extObject = resultObj.getJSONObject("extObject");
							extobj.setAnswer(extObject.optString("answer"));
							extobj.setQuestion(extObject.optString("question"));
							extobj.setVisionP1(extObject.optString("visionP1"));
							extobj.setMusicaP1(extObject.optString("musicaP1"));
							extobj.setLibriP1(extObject.optString("libriP1"));
							extobj.setGiochiP1(extObject.optString("giochiP1"));
							extobj.setUserProfileType(extObject.optString("userProfileType"));
							extobj.setUserProvider(extObject.optString("userProvider"));

							extobj.setDevice(extObject.optString("device"));

							userData.setExtObject(extobj);
						}
					} catch (Exception e) {

					}

					if (resultObj.has("paymentList") && !resultObj.isNull("paymentList")) {
						ArrayList<PaymentData> payments = new ArrayList<PaymentData>();
						JSONArray paymentList = resultObj.getJSONArray("paymentList");
						for (int i = 0; i < paymentList.length(); i++) {
							PaymentData payElement = new PaymentData();
							JSONObject paymentListElement = paymentList.getJSONObject(i);
							payElement.setPaymentType(paymentListElement.optString("paymentType"));
							// A missing or non-numeric paymentTypeId becomes 0.
							payElement.setPaymentTypeId(paymentListElement.optInt("paymentTypeId"));
							payElement.setUserPaymentFlag(paymentListElement
									.optString("userPaymentFlag"));
							payments.add(payElement);
						}

						// An empty paymentList array still sets an empty list; only a missing or
						// null key leaves the list unset.
						userData.setPaymentList(payments);
					}

				}
			} catch (Exception e) {
				// Reached by any failure outside the extension-object block.
				setValid(false);
				e.printStackTrace();
			}
		}

	}

	public UserData getUserData() {
		return userData;
	}

}
