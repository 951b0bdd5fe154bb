/*
 * Builds one logging row from the values given to the constructor, on a background thread, and
 * queues it for upload. doInBackground first checks the server property app.logging.enable. It
 * then picks the row class from loggingType: LoggingRow for ERROR and LOGGING, ProfilingRow for
 * PROFILING, or VideoQualityLoggingRow filled in from the stored IP mapping. It checks the
 * user-enabled types before passing the row to addSingleRow. addSingleRow appends the row to the
 * container held by Utils, then either hands the whole container to SendLoggingsTask and resets
 * the store, or saves the container back.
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
import it.mediaset.premiumplay.objects.Diagnostics;

import java.util.ArrayList;

public class AddLoggingTask extends AsyncTask<BaseAbstractLoggingRow, Object, Object> {

  /**
   * The difference of these two becomes the row's duration string; for example, starttime 1000 and
   * endtime 1250 give "250".
   */
  long starttime;
  long endtime;
  String action;
  String additionalData;
  String exception;
  LOGGING_TYPES loggingType;
  LOGGING_EVENT_TYPES eventType;
  String contentId;
  String cpId;
  String contentType;
  String startupTime;
  String bufferTime;
  String avarageBitrate;
  String bookmark;
  String deltaThreshold;
  /**
   * These start and end values are optional for video-quality rows: a null one is replaced from
   * the stored IP mapping, and a null dateEnd is replaced with the current time.
   */
  String clientIpStart;
  String serverIpStart;
  String date_start;
  String clientIpEnd;
  String serverIpEnd;
  String dateEnd;
  String dns;
  String mbpsSpeedTest;
  /**
   * The row built by doInBackground. A null row fails every instanceof check below, so it is never
   * queued.
   */
  BaseAbstractLoggingRow loggingRow;

  /**
   * Constructor for ERROR and LOGGING rows, which read the action, the time span, the additional
   * data and the exception text.
   */
  public AddLoggingTask(LOGGING_TYPES loggingType, long starttime, long endtime, String action,
      String additionalData, String exception) {
    super();
    this.starttime = starttime;
    this.endtime = endtime;
    this.action = action;
    this.additionalData = additionalData;
    this.exception = exception;
    this.loggingType = loggingType;
  }

  /**
   * Constructor for VIDEO_QUALITY rows; it leaves starttime, endtime and action unset.
   */
  public AddLoggingTask(LOGGING_TYPES loggingType, String exception, String contentId, String cpId, String contentType, String startupTime, String bufferTime, String avarageBitrate, String bookmark, String deltaThreshold, String clientIpStart, String serverIpStart, String date_start, String clientIpEnd, String serverIpEnd, String dateEnd, String dns, String mbpsSpeedTest) {
    this.exception = exception;
    this.loggingType = loggingType;
    this.contentId = contentId;
    this.cpId = cpId;
    this.contentType = contentType;
    this.startupTime = startupTime;
    this.bufferTime = bufferTime;
    this.avarageBitrate = avarageBitrate;
    this.bookmark = bookmark;
    this.deltaThreshold = deltaThreshold;
    this.clientIpStart = clientIpStart;
    this.serverIpStart = serverIpStart;
    this.date_start = date_start;
    this.clientIpEnd = clientIpEnd;
    this.serverIpEnd = serverIpEnd;
    this.serverIpEnd = serverIpEnd;
    this.dateEnd = dateEnd;
    this.dns = dns;
    this.mbpsSpeedTest = mbpsSpeedTest;
  }

  /**
   * Constructor for PROFILING rows, which carry the caller's event type and content identifiers as
   * well as the time span.
   */
  public AddLoggingTask(LOGGING_TYPES loggingType, LOGGING_EVENT_TYPES eventType, String contentId,
      String cpId, String contentType, long starttime, long endtime, String additionalData,
      String exception) {
    super();
    this.loggingType = loggingType;
    this.eventType = eventType;
    this.contentId = contentId;
    this.cpId = cpId;
    this.contentType = contentType;
    this.starttime = starttime;
    this.endtime = endtime;
    this.additionalData = additionalData;
    this.exception = exception;
  }

  /**
   * Appends one row to the persisted container and decides whether to upload now. Because the
   * method is static synchronized, calls from concurrent tasks of this class run one at a time, so
   * one task's read, append and save of the stored container is not interleaved with another's.
   */
  private static synchronized void addSingleRow(BaseAbstractLoggingRow loggingRow) {
    int enable = ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.logging.enable");
    InfinityApplication.log.d("LOGGING method addSingleRow enable[" + enable + "]");
    if (enable == 1) {
      // Utils may return no container, or one with no list; both are created on demand, so the
      // first row starts a fresh batch.
      LoggingRowContainer loggingRowContainer = Utils.getLoggingRows();
      if (loggingRowContainer == null)
        loggingRowContainer = new LoggingRowContainer();
      if (loggingRowContainer.loggingRows == null)
        loggingRowContainer.loggingRows = new ArrayList<BaseAbstractLoggingRow>();
      loggingRowContainer.loggingRows.add(loggingRow);

      // Batch size for ordinary rows: with 9 rows already stored, adding the 10th sends all 10 and
      // clears the store; with 8 stored, the 9th is only saved.
      int sendAfterLines = 10;
      InfinityApplication.log.d("LOGGING addSingleRow size[" + loggingRowContainer.loggingRows.size() + "]isException[" + loggingRow.isException() + "]sendAfterLines[" + sendAfterLines +
          "]loggingRow[" +  loggingRow.toString() + "]");
      // Exception rows ignore the batch size. If ERROR logging is enabled, the whole container is
      // sent at once, earlier rows included. If it is not enabled, the container is neither sent
      // nor saved.
      if (loggingRow.isException()) {
        if (Constants.USER_ENABLED_LOGGING_TYPES.isLoggingEnabled(LOGGING_TYPES.ERROR)) {
          int sendAfterError = 1;
          if (sendAfterError == 1) {
            // Sending is handed to a separate task and the store is reset straight away, so rows
            // added afterwards start a new batch instead of joining the one being sent.
            SendLoggingsTask sendLoggingsTask = new SendLoggingsTask();
            sendLoggingsTask.execute(loggingRowContainer);
            Utils.resetLoggings();
          } else {
            Utils.saveLoggingRowContainer(loggingRowContainer);
          }
        }
      } else if (loggingRowContainer.loggingRows.size() >= sendAfterLines) {
        SendLoggingsTask sendLoggingsTask = new SendLoggingsTask();
        sendLoggingsTask.execute(loggingRowContainer);
        Utils.resetLoggings();
      } else {
        // Below the threshold, the grown container is written back so the next call reads it.
        Utils.saveLoggingRowContainer(loggingRowContainer);
      }
    }
  }

  /**
   * The params argument is not read; all input comes from the fields set by the constructor. Any
   * exception in the body is printed and swallowed, and the task always returns null.
   */
  @Override
  protected Object doInBackground(BaseAbstractLoggingRow... params) {
    try {
      int enable = ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.logging.enable");
      InfinityApplication.log
          .d("LOGGING task AddLoggingTask loggingType[" + loggingType + "]eventType[" + eventType + "]LoggingsEnabled[" + USER_ENABLED_LOGGING_TYPES.getLoggingsEnabled() + "]enable[" + enable + "]");
      boolean add = false;
      if (enable == 1) { // if 1 logging is enabled
        if (loggingType != null) {
          if (loggingType.equals(LOGGING_TYPES.ERROR)) {

            // The user lookup guards against a missing manager or data model and falls back to
            // "ANONYMOUS". The device and backend id calls below use them directly, so a failure
            // there ends up in the outer catch.
            UserData user = ServerDataManager.getInstance() != null && ServerDataManager.getInstance().getDataModel() != null ? ServerDataManager.getInstance().getDataModel().getUser() : null;

            String username = (user != null) ? user.getUsername() : "ANONYMOUS";
            String deviceId = ServerDataManager.getInstance().getDataModel().getDeviceUniqueID();
            String backendId = ServerDataManager.getInstance().getNetworkService().getBECookieValue();
            // appVname stays 0 if the package lookup throws, so the row is still built, with
            // version "0".
            int appVname = 0;
            try {
              appVname =
                  InfinityApplication.getInstance().getPackageManager()
                      .getPackageInfo(InfinityApplication.getInstance().getPackageName(), 0).versionCode;
            } catch (Exception e) {
              e.printStackTrace();
            }

            // ERROR and LOGGING rows use the API event type and empty strings for the three
            // content fields. The duration is endtime minus starttime, written as a string.
            loggingRow =
                new LoggingRow(String.valueOf(System.currentTimeMillis()), LOGGING_EVENT_TYPES.API, username, deviceId,
                    android.os.Build.MODEL, String.valueOf(android.os.Build.VERSION.SDK_INT), String.valueOf(appVname), backendId, "", "", "", action,
                    String.valueOf(endtime - starttime), additionalData, exception);

          } else if (loggingType.equals(LOGGING_TYPES.LOGGING)) {

            UserData user = ServerDataManager.getInstance() != null && ServerDataManager.getInstance().getDataModel() != null ? ServerDataManager.getInstance().getDataModel().getUser() : null;

            String username = (user != null) ? user.getUsername() : "ANONYMOUS";
            String deviceId = ServerDataManager.getInstance().getDataModel().getDeviceUniqueID();
            String backendId = ServerDataManager.getInstance().getNetworkService().getBECookieValue();
            int appVname = 0;
            try {
              appVname =
                  InfinityApplication.getInstance().getPackageManager()
                      .getPackageInfo(InfinityApplication.getInstance().getPackageName(), 0).versionCode;
            } catch (Exception e) {
              e.printStackTrace();
            }

            loggingRow =
                new LoggingRow(String.valueOf(System.currentTimeMillis()), LOGGING_EVENT_TYPES.API, username, deviceId,
                    android.os.Build.MODEL, String.valueOf(android.os.Build.VERSION.SDK_INT), String.valueOf(appVname), backendId, "", "", "", action,
                    String.valueOf(endtime - starttime), additionalData, exception);

          } else if (loggingType.equals(LOGGING_TYPES.PROFILING)) {

            UserData user = ServerDataManager.getInstance() != null && ServerDataManager.getInstance().getDataModel() != null ? ServerDataManager.getInstance().getDataModel().getUser() : null;

            String username = (user != null) ? user.getUsername() : "ANONYMOUS";
            String deviceId = ServerDataManager.getInstance().getDataModel().getDeviceUniqueID();
            String backendId = ServerDataManager.getInstance().getNetworkService().getBECookieValue();
            int appVname = 0;
            try {
              appVname =
                  InfinityApplication.getInstance().getPackageManager()
                      .getPackageInfo(InfinityApplication.getInstance().getPackageName(), 0).versionCode;
            } catch (Exception e) {
              e.printStackTrace();
            }
            // Profiling rows take the caller's eventType and content identifiers in the positions
            // where logging rows have the action.
            loggingRow =
                new ProfilingRow(String.valueOf(System.currentTimeMillis()), eventType, username, deviceId, android.os.Build.MODEL,
                    String.valueOf(android.os.Build.VERSION.SDK_INT), String.valueOf(appVname), backendId, contentId, cpId, contentType, String.valueOf(endtime - starttime),
                    additionalData, exception);

          } else if (loggingType.equals(LOGGING_TYPES.VIDEO_QUALITY)) {

            // Video-quality rows need the stored IP mapping. Without it no row is built here, and
            // loggingRow keeps whatever value it already had.
            Diagnostics ipMappingResponse = Utils.getIpMappingResponse();
            if (ipMappingResponse != null) {

              UserData user = ServerDataManager.getInstance() != null && ServerDataManager.getInstance().getDataModel() != null ? ServerDataManager.getInstance().getDataModel().getUser() : null;

              String username = (user != null) ? user.getUsername() : "ANONYMOUS";
              String deviceId = ServerDataManager.getInstance().getDataModel().getDeviceUniqueID();
              String backendId = ServerDataManager.getInstance().getNetworkService().getBECookieValue();
              int appVname = 0;
              try {
                appVname =
                    InfinityApplication.getInstance().getPackageManager()
                        .getPackageInfo(InfinityApplication.getInstance().getPackageName(), 0).versionCode;
              } catch (Exception e) {
                e.printStackTrace();
              }
              // A start or end value supplied by the caller wins. Each null one falls back to the
              // mapping; for example, a null clientIpStart becomes ipMappingResponse.clientip, and
              // a null dateEnd becomes the current time in milliseconds.
              loggingRow =
                  new VideoQualityLoggingRow(String.valueOf(System.currentTimeMillis()), username, deviceId, android.os.Build.MODEL,
                      String.valueOf(android.os.Build.VERSION.SDK_INT), String.valueOf(appVname), backendId, contentId, cpId, contentType, startupTime, bufferTime,
                      avarageBitrate, bookmark, deltaThreshold, exception, (clientIpStart != null) ? clientIpStart : ipMappingResponse.clientip,
                      (serverIpStart != null) ? serverIpStart : ipMappingResponse.serverip, (date_start != null) ? date_start : String.valueOf(ipMappingResponse.timestamp),
                      (clientIpEnd != null) ? clientIpEnd : ipMappingResponse.clientip, (serverIpEnd != null) ? serverIpEnd : ipMappingResponse.serverip,
                      (dateEnd != null) ? dateEnd : String.valueOf(System.currentTimeMillis()), dns, mbpsSpeedTest);
            }
          }
        }

        // This second gate uses the user-enabled types. An ERROR task is queued whenever ERROR is
        // enabled; any other task is queued only when the class of the built row matches an
        // enabled type.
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
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
