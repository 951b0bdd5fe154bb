/*
 * Queues a logging row on a background thread, with the logging type fixed to VIDEO_QUALITY.
 * doInBackground checks app.logging.enable and the user-enabled types, then passes the row it
 * holds to addSingleRow. addSingleRow appends the row to the container from Utils. It then either
 * sends the container through SendLoggingsTask and resets the store, or saves it back. Unlike
 * AddLoggingTask, the batch size and the send-on-error switch come from server properties.
 */
package it.mediaset.premiumplay.utils;

import static it.mediaset.premiumplay.Constants.USER_ENABLED_LOGGING_TYPES.isLoggingEnabled;

import android.os.AsyncTask;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.Constants.USER_ENABLED_LOGGING_TYPES;
import it.mediaset.premiumplay.Constants.USER_ENABLED_LOGGING_TYPES.LOGGING_TYPES;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.UserData;
import it.mediaset.premiumplay.data.objects.BaseAbstractLoggingRow;
import it.mediaset.premiumplay.data.objects.BaseAbstractLoggingRow.LOGGING_EVENT_TYPES;
import it.mediaset.premiumplay.data.objects.LoggingRow;
import it.mediaset.premiumplay.data.objects.LoggingRowContainer;
import it.mediaset.premiumplay.data.objects.ProfilingRow;
import it.mediaset.premiumplay.data.objects.VideoQualityLoggingRow;

import java.util.ArrayList;

public class AddVideoQualityLoggingTask extends AsyncTask<BaseAbstractLoggingRow, Object, Object> {

  /**
   * The difference of these two becomes the duration string of a LoggingRow.
   */
  long starttime;
  long endtime;
  String action;
  String additionalData;
  String exception;
  /**
   * The row handed to addSingleRow. A null row fails every instanceof check below, so it is never
   * queued.
   */
  BaseAbstractLoggingRow loggingRow;

  /**
   * Only the timing, action and text fields are taken here; the logging type is set inside
   * doInBackground.
   */
  public AddVideoQualityLoggingTask(long starttime, long endtime, String action, String additionalData, String exception) {
    super();
    this.starttime = starttime;
    this.endtime = endtime;
    this.action = action;
    this.additionalData = additionalData;
    this.exception = exception;
  }

  /**
   * Static synchronized, so concurrent calls from this class's tasks read, append and save the
   * stored container one at a time.
   */
  private static synchronized void addSingleRow(BaseAbstractLoggingRow loggingRow) {
    int enable = ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.logging.enable");
    InfinityApplication.log.d("LOGGING addSingleRow enable[" + enable + "]");
    if (enable == 1) {
      LoggingRowContainer loggingRowContainer = Utils.getLoggingRows();
      if (loggingRowContainer == null)
        loggingRowContainer = new LoggingRowContainer();
      if (loggingRowContainer.loggingRows == null)
        loggingRowContainer.loggingRows = new ArrayList<BaseAbstractLoggingRow>();
      loggingRowContainer.loggingRows.add(loggingRow);

      // Taken from app.logging.sendAfterLines. For example, with a value of 5 the row that brings
      // the container to 5 sends and clears it, while the 4th is only saved. A value of 0 or less
      // sends on every row, since the size is at least 1 after the append.
      int sendAfterLines = ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.logging.sendAfterLines");
      InfinityApplication.log.d("LOGGING addSingleRow size[" + loggingRowContainer.loggingRows.size() + "]isException[" + loggingRow.isException() + "]sendAfterLines[" + sendAfterLines +
          "]loggingRow[" + loggingRow.toString() + "]");
      // An exception row is handled only when ERROR logging is enabled; otherwise the container is
      // neither sent nor saved.
      if (loggingRow.isException()) {
        if (Constants.USER_ENABLED_LOGGING_TYPES.isLoggingEnabled(LOGGING_TYPES.ERROR)) {
          // A value of 1 uploads the container with the error at once. Any other value saves it,
          // so it waits for the line threshold.
          int sendAfterError = ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.logging.sendAfterError");
          if (sendAfterError == 1) {
            SendLoggingsTask sendLoggingsTask = new SendLoggingsTask();
            sendLoggingsTask.execute(loggingRowContainer);
            Utils.resetLoggings();
          } else
            Utils.saveLoggingRowContainer(loggingRowContainer);
        }
      } else if (loggingRowContainer.loggingRows.size() >= sendAfterLines) {
        SendLoggingsTask sendLoggingsTask = new SendLoggingsTask();
        sendLoggingsTask.execute(loggingRowContainer);
        // The store is reset right after the hand-off, so later rows start a new batch.
        Utils.resetLoggings();
      } else
        Utils.saveLoggingRowContainer(loggingRowContainer);
    }
  }

  /**
   * The params argument is not read; the inputs come from the constructor fields.
   */
  @Override
  protected Object doInBackground(BaseAbstractLoggingRow... params) {
    LOGGING_TYPES loggingType = LOGGING_TYPES.VIDEO_QUALITY;

    int enable = ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.logging.enable");
    InfinityApplication.log.d("LOGGING addLoggingRow loggingType[" + loggingType + "]LoggingsEnabled[" + USER_ENABLED_LOGGING_TYPES.getLoggingsEnabled() + "]enable[" + enable + "]");
    boolean add = false;
    // Logging counts as on only when the server property is exactly 1; any other value skips both
    // building and queuing.
    if (enable == 1) { // if 1 logging is enabled
      if (loggingType != null) {
        if (loggingType.equals(LOGGING_TYPES.ERROR)) {

          // The user lookup falls back to "ANONYMOUS" when there is no manager, data model or
          // user.
          UserData user = ServerDataManager.getInstance() != null && ServerDataManager.getInstance().getDataModel() != null ? ServerDataManager.getInstance().getDataModel().getUser() : null;

          String username = (user != null) ? user.getUsername() : "ANONYMOUS";
          String deviceId = ServerDataManager.getInstance().getDataModel().getDeviceUniqueID();
          String backendId = ServerDataManager.getInstance().getNetworkService().getBECookieValue();
          // appVname stays 0 if the package lookup throws, so the row is still built.
          int appVname = 0;
          try {
            appVname = InfinityApplication.getInstance().getPackageManager().getPackageInfo(InfinityApplication.getInstance().getPackageName(), 0).versionCode;
          } catch (Exception e) {
            e.printStackTrace();
          }

          // Same LoggingRow layout as in AddLoggingTask: API event type, empty content fields, and
          // a duration of endtime minus starttime.
          loggingRow =
              new LoggingRow(String.valueOf(System.currentTimeMillis()), LOGGING_EVENT_TYPES.API, username, deviceId, android.os.Build.MODEL,
                  String.valueOf(android.os.Build.VERSION.SDK_INT), String.valueOf(appVname), backendId, "", "", "", action, String.valueOf(endtime - starttime), additionalData,
                  exception);

        } else if (loggingType.equals(LOGGING_TYPES.LOGGING)) {

          UserData user = ServerDataManager.getInstance() != null && ServerDataManager.getInstance().getDataModel() != null ? ServerDataManager.getInstance().getDataModel().getUser() : null;

          String username = (user != null) ? user.getUsername() : "ANONYMOUS";
          String deviceId = ServerDataManager.getInstance().getDataModel().getDeviceUniqueID();
          String backendId = ServerDataManager.getInstance().getNetworkService().getBECookieValue();
          int appVname = 0;
          try {
            appVname = InfinityApplication.getInstance().getPackageManager().getPackageInfo(InfinityApplication.getInstance().getPackageName(), 0).versionCode;
          } catch (Exception e) {
            e.printStackTrace();
          }

          loggingRow =
              new LoggingRow(String.valueOf(System.currentTimeMillis()), LOGGING_EVENT_TYPES.API, username, deviceId, android.os.Build.MODEL,
                  String.valueOf(android.os.Build.VERSION.SDK_INT), String.valueOf(appVname), backendId, "", "", "", action, String.valueOf(endtime - starttime), additionalData,
                  exception);

        } else if (loggingType.equals(LOGGING_TYPES.PROFILING)) {
        } else if (loggingType.equals(LOGGING_TYPES.VIDEO_QUALITY)) {
        }

      }

      // The queue gate: for ERROR, queuing depends only on the user having ERROR enabled; other
      // types need the row's class to match an enabled type.
      if (loggingType.equals(LOGGING_TYPES.ERROR)) {
        if (isLoggingEnabled(LOGGING_TYPES.ERROR)) {
          add = true;
        }
      } else if ((loggingRow instanceof LoggingRow) && isLoggingEnabled(LOGGING_TYPES.LOGGING)) {
        add = true;
      } else if ((loggingRow instanceof ProfilingRow) && isLoggingEnabled(LOGGING_TYPES.PROFILING)) {
        add = true;
      } else if ((loggingRow instanceof VideoQualityLoggingRow) && isLoggingEnabled(LOGGING_TYPES.VIDEO_QUALITY)) {
        add = true;
      }

      if (add) {
        addSingleRow(loggingRow);
      }

    }
    return null;
  }
}
