/*
 * Runs DRM operations (personalization, rights acquisition and deletion, and rights inspection) on
 * one background thread that shares a single VOPlayer. A caller fills an ActionParams and passes
 * it to DRMActionPooler.submitDrmTask, which picks a PlayReady or Widevine task by agent type.
 * Each task resets the player, points it at the content URL, fetches the matching agent,
 * configures it from the params and performs the action. PlayReady tasks send start, done and
 * error messages to the caller's Handler and queue follow-up tasks for conditional actions.
 * Widevine tasks send a message only when the content cannot be set.
 */
package it.mediaset.premiumplay.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telvanex.drm.VOCommonDrmAgent;
import com.telvanex.drm.VOPlayreadyAgent;
import com.telvanex.drm.VOWidevineAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;
import com.telvanex.voplayer.VOPlayer;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DrmManager {
	private final static String TAG = "DrmManager";

	/**
	 * The PlayReady task acts on ACQUIRE_RIGHTS_IF_NOT_ALREADY_DONE, RENEW_RIGHTS, ACQUIRE_RIGHTS,
	 * DELETE_RIGHTS, PERSO, DELETE_PERSO and GET_RIGHTS_INFO. The Widevine task acts only on
	 * ACQUIRE_RIGHTS and PERSO_AND_ACQUIRE_RIGHT_IF_NOT_ALREADY_DONE. Each task ignores the other
	 * values.
	 */
	public static enum ActionType{
		NONE,
		ACQUIRE_RIGHTS,
		DELETE_RIGHTS,
		PERSO,
		DELETE_PERSO,
		PERSO_AND_ACQUIRE_RIGHT_IF_NOT_ALREADY_DONE,
		PERSO_IF_NOT_ALREADY_DONE,
		ACQUIRE_RIGHTS_IF_NOT_ALREADY_DONE,
		RENEW_RIGHTS,
		GET_RIGHTS_INFO
	}

	/**
	 * A mutable set of inputs for one task. contentUrl and drmAgentType must be set before
	 * submitting. The personalization fields and licenseAcquisitionCustomData are read only by the
	 * PlayReady task, while licenseAcquisitionUrlParameters and contentId are read only by the
	 * Widevine task.
	 */
	public static class ActionParams{
		public ActionType actionType = ActionType.NONE;
		public String contentUrl = null;
		public String drmAgentType = null;
		
		public String persoUrl = "debug://localpersonalization";
		public String persoAppVersion = "1.0";
		public String persoCustomData = null;

		public String licenseAcquisitionCustomData = null;
		public String licenseAcquisitionUrl = null;
		public String licenseAcquisitionUrlParameters = null;
		public String licenseAcquisitionCookie = null;
		/** Download whose stored container is marked once the rights are acquired; 0 for none. */
		public int contentId = 0;
		
		public ActionParams(){	
		}
		
		/**
		 * Copies every field so that a follow-up task can change its actionType without altering
		 * the running task's params. A field added to the class must also be copied here, or
		 * follow-up tasks will run with its default value.
		 */
		public ActionParams(ActionParams source){
			actionType = source.actionType;
			contentUrl = source.contentUrl;
			drmAgentType = source.drmAgentType;
			
			persoUrl = source.persoUrl;
			persoAppVersion = source.persoAppVersion;
			persoCustomData = source.persoCustomData;

			licenseAcquisitionCustomData = source.licenseAcquisitionCustomData;
			licenseAcquisitionUrl = source.licenseAcquisitionUrl;
			licenseAcquisitionUrlParameters = source.licenseAcquisitionUrlParameters;
			licenseAcquisitionCookie = source.licenseAcquisitionCookie;
			contentId = source.contentId;
		}
	}

	/**
	 * Tells the handler which step a message reports. DISPLAY_UNKNOWN is only the initial value
	 * and is never sent by the shown tasks.
	 */
	public static enum NotificationType{
		DISPLAY_UNKNOWN,
		DISPLAY_ERROR,
		ACQUIRE_RIGHTS_START,
		ACQUIRE_RIGHTS_DONE,
		DELETE_RIGHTS_START,
		DELETE_RIGHTS_DONE,
		PERSO_START,
		PERSO_DONE,
		DELETE_PERSO_START,
		DELETE_PERSO_DONE,
		GET_RIGHTS_INFO_START,
		GET_RIGHTS_INFO_DONE
	}

	/**
	 * The payload of every handler message. text is set only for DISPLAY_ERROR and
	 * GET_RIGHTS_INFO_DONE, and stays null for the other types.
	 */
	public static class NotificationParams{
		public NotificationType notificationType = NotificationType.DISPLAY_UNKNOWN;
		public String text = null;
	}

	/**
	 * Uses one worker thread and a fair queue holding at most 10 waiting tasks. When the queue is
	 * full, CallerRunsPolicy runs the task directly on the thread that submitted it.
	 */
	public static class DRMActionPooler extends ThreadPoolExecutor {
		private static final int MAX_THREADS = 1; 
		private static final int MAX_TASKS_QUEUED = 10;
		private VOPlayer player = null;
		private Context appContext = null;
		private Handler handler = null;

		/**
		 * If creating the player throws, the failure is only logged and player stays null.
		 */
		public DRMActionPooler(Context context, Handler handler) {
			super(MAX_THREADS,
					MAX_THREADS,
					1, TimeUnit.MINUTES,
					new ArrayBlockingQueue<Runnable>(MAX_TASKS_QUEUED, true),
					new ThreadPoolExecutor.CallerRunsPolicy());

			appContext = context;
			this.handler = handler;
			try {
				player = new VOPlayer(appContext);
			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, "actionThread constructor fails");
			}
		}

		/**
		 * Only "DrmAgentTypePlayready" selects PlayReady; every other value goes to Widevine.
		 * drmAgentType must be non-null. Each task sets the shared player's data source when it
		 * runs, on the worker, so a task submitted later cannot switch it under a running one.
		 */
		public void submitDrmTask(ActionParams params){
			if (params.drmAgentType.equals("DrmAgentTypePlayready")) {
				PlayReadyTask task = new PlayReadyTask(params);
				// submit wraps the task in a Future that is discarded here, so an exception
				// escaping a task's run is captured in that Future and neither logged nor
				// rethrown.
				submit(task);
			} else {
				WidevineTask task = new WidevineTask(params);
				submit(task);
			}
		}
		
		/**
		 * Sets the license URL, URL parameters and cookie on the Widevine agent, then acquires
		 * rights. On success it updates the stored license for params.contentId, and an
		 * acquisition error is only printed, with no message sent.
		 */
		private class WidevineTask implements Runnable{
			private ActionParams params = null;
			private VOWidevineAgent widevineAgent = null;

			WidevineTask(ActionParams params){
				Log.v(TAG, "PlayReadyTask contentUrl=" + params.contentUrl);
				this.params = params;
			}
			@Override
			public void run() {
				// The agent is fetched here, on the worker, after a reset: the shared player takes a
				// data source only while idle. If the content cannot be set, the handler gets an
				// error and the task ends.
				try {
					player.reset();
					player.setDataSource(params.contentUrl);
					widevineAgent = player.getAgentWidevine();
				} catch (IOException e) {
					e.printStackTrace();
					NotificationParams notificationParams = new NotificationParams();
					notificationParams.notificationType = NotificationType.DISPLAY_ERROR;
					notificationParams.text = "setDataSource error:\n" + e.getMessage();
					// Every message uses what 0 with the NotificationParams as obj. sendMessage
					// sets this handler as the target, so the message is handled on the handler's
					// thread.
					handler.sendMessage(Message.obtain(null, 0, notificationParams));
					return;
				}
				widevineAgent.setLicenseAcquisitionURL(params.licenseAcquisitionUrl);
				widevineAgent.setLicenseAcquisitionURLParameters(params.licenseAcquisitionUrlParameters);
				if (params.licenseAcquisitionCookie != null) {
					// A single cookie string is wrapped in a one-element array, and a null cookie
					// is passed to the agent as null.
					String[] cookies = {params.licenseAcquisitionCookie};
					widevineAgent.setLicenseAcquisitionCookies(cookies);
				} else {
					widevineAgent.setLicenseAcquisitionCookies(null);
				}

				Log.v(TAG, params.actionType + " started");
				switch (params.actionType) {

				case ACQUIRE_RIGHTS:
				case PERSO_AND_ACQUIRE_RIGHT_IF_NOT_ALREADY_DONE:
					try {
						widevineAgent.acquireRights();
						// This runs only when acquireRights returned without throwing.
						DownloadUtils.updateSerializedLicense(params.contentId);
					} catch (VOException e) {
						e.printStackTrace();
					}

					break;

				default:
					break;
				}
			}
		}
			/**
			 * Each direct action sends a START message, then either a DONE message or
			 * DISPLAY_ERROR. The conditional actions instead queue follow-up tasks on this same
			 * pool.
			 */
			private class PlayReadyTask implements Runnable{
				private VOPlayreadyAgent playreadyAgent = null;
				private ActionParams params;
				
				PlayReadyTask(ActionParams p){
					params = p;
				}
				@Override
				public void run() {
					NotificationParams notificationParams = new NotificationParams();
					Message msg;
					
					// The agent is fetched here, on the worker, after a reset: the shared player
					// takes a data source only while idle. If the content cannot be set, an error
					// is reported and the task ends.
					try {
						player.reset();
						player.setDataSource(params.contentUrl);
						playreadyAgent = player.getAgentPlayready();
					} catch (IOException e) {
						e.printStackTrace();
						notificationParams.notificationType = NotificationType.DISPLAY_ERROR;
						notificationParams.text = "setDataSource error:\n" + e.getMessage();
						msg = Message.obtain(null, 0, notificationParams);
						handler.sendMessage(msg);

						return;
					}

					// A VOException from any setter aborts the task with DISPLAY_ERROR carrying
					// the status, so no action runs.
					try {
						playreadyAgent.setPersonalizationURL(params.persoUrl);

						playreadyAgent.setPersonalizationAppVersion(params.persoAppVersion);
						playreadyAgent.setPersonalizationCustomData(params.persoCustomData);

						playreadyAgent.setLicenseAcquisitionURL(params.licenseAcquisitionUrl);
						playreadyAgent.setLicenseAcquisitionCustomData(params.licenseAcquisitionCustomData);
						if (params.licenseAcquisitionCookie != null) {
							String[] cookies = {params.licenseAcquisitionCookie};
							playreadyAgent.setLicenseAcquisitionCookies(cookies);
						} else {
							playreadyAgent.setLicenseAcquisitionCookies(null);
						}
					} catch (VOException e) {
						notificationParams.notificationType = NotificationType.DISPLAY_ERROR;
						notificationParams.text = "set parameter error:\n" + e.getStatus().toString();
						msg = Message.obtain(null, 0, notificationParams);
						handler.sendMessage(msg);

						return;
					}

					Log.v(TAG, params.actionType + " started");
					switch (params.actionType) {
					// Queues PERSO when personalization does not verify and ACQUIRE_RIGHTS when
					// rights do not verify. With one worker, these run after this task and after
					// anything already queued, in that order. For example, a device with neither
					// queues PERSO and then ACQUIRE_RIGHTS. ERROR_DRM_CONTENT_NOT_RECOGNIZED is
					// dropped without a message.
					case ACQUIRE_RIGHTS_IF_NOT_ALREADY_DONE:
						try {
							if (!playreadyAgent.verifyPersonalization()) {
								ActionParams nextTaskParams = new ActionParams(params);
								nextTaskParams.actionType = ActionType.PERSO;
								submitDrmTask(nextTaskParams);
							}

							if (!playreadyAgent.verifyRights()) {
								ActionParams nextTaskParams = new ActionParams(params);
								nextTaskParams.actionType = ActionType.ACQUIRE_RIGHTS;
								submitDrmTask(nextTaskParams);
							}
						} catch (VOException e) {
							if (e.getStatus() != VOStatusCode.ERROR_DRM_CONTENT_NOT_RECOGNIZED) {
								notificationParams.notificationType = NotificationType.DISPLAY_ERROR;
								notificationParams.text = "acquire rights if not done error:\n" + e.getStatus().toString();
								msg = Message.obtain(null, 0, notificationParams);
								handler.sendMessage(msg);
							}
						} 

						break;

					// Unlike the conditional case, ACQUIRE_RIGHTS is always queued, preceded by
					// PERSO only when personalization does not verify.
					case RENEW_RIGHTS:
						try {
							if (!playreadyAgent.verifyPersonalization()) {
								ActionParams nextTaskParams = new ActionParams(params);
								nextTaskParams.actionType = ActionType.PERSO;
								submitDrmTask(nextTaskParams);
							}

							ActionParams nextTaskParams;
							nextTaskParams = new ActionParams(params);
							nextTaskParams.actionType = ActionType.ACQUIRE_RIGHTS;
							submitDrmTask(nextTaskParams);
						} catch (VOException e) {
							notificationParams.notificationType = NotificationType.DISPLAY_ERROR;
							notificationParams.text = "renew rights rights error:\n" + e.getStatus().toString();
							msg = Message.obtain(null, 0, notificationParams);
							handler.sendMessage(msg);
						} 

						break;
					// The same NotificationParams instance is reused for the DONE or error message
					// after the START message is sent.
					case ACQUIRE_RIGHTS:
						notificationParams.notificationType = NotificationType.ACQUIRE_RIGHTS_START;
						msg = Message.obtain(null, 0, notificationParams);
						handler.sendMessage(msg);

						try {
							playreadyAgent.acquireRights();

							notificationParams.notificationType = NotificationType.ACQUIRE_RIGHTS_DONE;
							msg = Message.obtain(null, 0, notificationParams);
							handler.sendMessage(msg);
						} catch (VOException e) {
							notificationParams.notificationType = NotificationType.DISPLAY_ERROR;
							notificationParams.text = "acquireRights error:\n" + e.getStatus().toString();
							msg = Message.obtain(null, 0, notificationParams);
							handler.sendMessage(msg);
						}

						break;

					case DELETE_RIGHTS:
						notificationParams.notificationType = NotificationType.DELETE_RIGHTS_START;
						msg = Message.obtain(null, 0, notificationParams);
						handler.sendMessage(msg);

						try {
							playreadyAgent.deleteRights();

							notificationParams.notificationType = NotificationType.DELETE_RIGHTS_DONE;
							msg = Message.obtain(null, 0, notificationParams);
							handler.sendMessage(msg);
						} catch (VOException e) {
							notificationParams.notificationType = NotificationType.DISPLAY_ERROR;
							notificationParams.text = "deleteRights error:\n" + e.getStatus().toString();
							msg = Message.obtain(null, 0, notificationParams);
							handler.sendMessage(msg);
						}

						break;

					case PERSO:
						notificationParams.notificationType = NotificationType.PERSO_START;
						msg = Message.obtain(null, 0, notificationParams);
						handler.sendMessage(msg);

						try {
							playreadyAgent.performPersonalization();

							notificationParams.notificationType = NotificationType.PERSO_DONE;
							msg = Message.obtain(null, 0, notificationParams);
							handler.sendMessage(msg);
						} catch (VOException e) {
							notificationParams.notificationType = NotificationType.DISPLAY_ERROR;
							notificationParams.text = "performPersonalization error:\n" + e.getStatus().toString();
							msg = Message.obtain(null, 0, notificationParams);
							handler.sendMessage(msg);
						} 
						break;

					case DELETE_PERSO:
						notificationParams.notificationType = NotificationType.DELETE_PERSO_START;
						msg = Message.obtain(null, 0, notificationParams);
						handler.sendMessage(msg);

						try {
							playreadyAgent.deletePersonalization();

							notificationParams.notificationType = NotificationType.DELETE_PERSO_DONE;
							msg = Message.obtain(null, 0, notificationParams);
							handler.sendMessage(msg);
						} catch (VOException e) {
							notificationParams.notificationType = NotificationType.DISPLAY_ERROR;
							notificationParams.text = "deletePersonalization error:\n" + e.getStatus().toString();
							msg = Message.obtain(null, 0, notificationParams);
							handler.sendMessage(msg);
						}
						break;

					case GET_RIGHTS_INFO:
						try {
							notificationParams.notificationType = NotificationType.GET_RIGHTS_INFO_START;
							msg = Message.obtain(null, 0, notificationParams);
							handler.sendMessage(msg);

							// Rights are verified and listed only when personalization verifies.
							// Each entry shows just the constraints it carries; for example, an
							// entry with only a count constraint adds initialCount and countLeft.
							String rightsInfoString = "Rights info:";
							boolean bVerifyPerso = playreadyAgent.verifyPersonalization();
							rightsInfoString += "\nverifyPerso=" + bVerifyPerso;
							if (bVerifyPerso == true) {
								boolean bVerifyRights = playreadyAgent.verifyRights();
								rightsInfoString += "\nverifyRights=" + bVerifyRights;
							}
							if (bVerifyPerso == true) {
								VOCommonDrmAgent.VODrmRightsInfo[] rightsInfo = playreadyAgent.getRightsInfo();

								if (rightsInfo != null) {
									for (int i = 0; i < rightsInfo.length; ++i) {
										Log.d(TAG, "rights["+i+"]:"
												+ "\nhasTimeConstraint=" + rightsInfo[i].hasTimeConstraint()
												+ "\nhasCountConstraint=" + rightsInfo[i].hasCountConstraint()
												+ "\nhasIntervalConstraint=" + rightsInfo[i].hasIntervalConstraint());

										// Entries after the first are preceded by a dashed
										// separator line.
										if (i > 0) {
											rightsInfoString += "\n------";
										}

										if (rightsInfo[i].hasTimeConstraint()) {
											rightsInfoString += "\nstartTime=" + rightsInfo[i].getStartTime() + ", endtime=" + rightsInfo[i].getEndTime();
										}

										if (rightsInfo[i].hasCountConstraint()) {
											rightsInfoString += "\ninitialCount=" + rightsInfo[i].getInitialCount() + ", countLeft=" + rightsInfo[i].getCountLeft();
										}

										if (rightsInfo[i].hasIntervalConstraint()) {
											rightsInfoString += "\nIntervalPeriodInSeconds=" + rightsInfo[i].getIntervalPeriodInSeconds();
										}
									}
								}
							}

							notificationParams.notificationType = NotificationType.GET_RIGHTS_INFO_DONE;
							notificationParams.text = new String(rightsInfoString);
							msg = Message.obtain(null, 0, notificationParams);
							handler.sendMessage(msg);
						} catch (VOException e) {
							notificationParams.notificationType = NotificationType.DISPLAY_ERROR;
							notificationParams.text = "getRightsInfo error:\n" + e.getStatus().toString();
							msg = Message.obtain(null, 0, notificationParams);
							handler.sendMessage(msg);
						} 
						break;
					default:
						break;
					}

					// This is logged even when the action itself failed. It is not reached when
					// setting the data source or the agent parameters failed.
					Log.v(TAG, params.actionType + " finished!");
				}
			}
		}
}
