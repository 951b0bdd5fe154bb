/*
 * Collects playback session analytics in two maps. values holds session metrics keyed by the
 * public key constants, and deviceInfo holds device and decoder details. Player events arrive
 * through newValue as key/value pairs, which update counters, running averages and the network
 * type. startSession and pauseSession bracket the timed periods. Session and rebuffering durations
 * grow only when updateRunningValues folds in the time elapsed since the last checkpoint, which
 * the getters and the summary and logging methods do before reading; two separate locks guard the
 * session timer and the buffering timer.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.telvanex.common.VOLogger;

import java.util.HashMap;
import java.util.Map;

public class VOPlaybackSessionReport {
	
	private Context						context = null;
	/**
	 * Metric values keyed by the key constants below; every entry is seeded in the constructor so
	 * the lookups and casts in newValue find a value.
	 */
	private Map							values = null;
	/**
	 * Device properties, plus the decoder, termination and videoShield strings set through
	 * newValue.
	 */
	private Map							deviceInfo = null;
	/**
	 * Bitrate last reported by "new_alt_bitrate", in bps; 0 means none reported yet, which turns
	 * off switch counting and bitrate averaging.
	 */
	private int							currentBitrate = 0;
	private Integer						rebufferingCount = 0;
	/**
	 * Total milliseconds spent rebuffering across all periods, including the elapsed part of a
	 * running period once it has been folded in.
	 */
	private long						rebufferingTimeMs = 0;
	/**
	 * Milliseconds accumulated while the session was started; published as whole seconds under
	 * SESSION_DURATION.
	 */
	private long						sessionDurationMs = 0;
	private Boolean						sessionStarted = false;
	/**
	 * Start of the current session interval not yet counted; moved to now each time elapsed time
	 * is folded into sessionDurationMs.
	 */
	private long						sessionStartTime = 0;
	private Boolean						buffering = false;
	/**
	 * Start of the part of the current rebuffering period not yet counted.
	 */
	private long						bufferingStartTime = 0;
	/**
	 * Guards sessionStarted, sessionStartTime and sessionDurationMs.
	 */
	private final Object				sessionLock = new Object();
	/**
	 * Guards buffering, bufferingStartTime and the rebuffering totals.
	 */
	private final Object				bufferingLock = new Object();
	private Integer						bandwidthSampleCount = 0;
	/**
	 * Sum of sampled bandwidths in kbps, divided by bandwidthSampleCount to give
	 * AVERAGE_BANDWIDTH.
	 */
	private Integer						bandwidthSum = 0;
	private Integer						bitrateSampleCount = 0;
	/**
	 * Sum of sampled bitrates in kbps, taken only on bandwidth samples where a bitrate is known.
	 */
	private Integer						bitrateSum = 0;
	//number of "bandwidth" events left before the next averaging sample
	private int 						bandwidthCountdown = 0;
	public static final String 			UNKNOWN_SVALUE = "Unknown";

	
	private int							unusedCounter = 0;
	//number of bandwidth samples left before the next network type check
	private int 						networkCheckCountdown = 0;

	//public possible Network Types
	public static final String			NETWORK_TYPE_WIFI = "WIFI";
	public static final String			NETWORK_TYPE_CELLULAR = "CELLULAR";
	public static final String			NETWORK_TYPE_OFFLINE = "OFFLINE";
	public static final String			NETWORK_TYPE_MIXED = "MIXED";

	//public possible Session Types
	public static final String			SESSION_TYPE_VOD = "VOD";
	public static final String			SESSION_TYPE_LIVE = "LIVE";
	public static final String			SESSION_TYPE_EVENT = "EVENT";
	
	//keys used for values Map
	public static final String			NETWORK_TYPE					= "network_type";
	public static final String			AVERAGE_BANDWIDTH				= "average_bandwidth";
	public static final String			AVERAGE_BITRATE					= "average_bitrate";
	public static final String			NB_ALTERNATE_SWITCH_UP			= "nb_alternate_switch_up";
	public static final String			NB_ALTERNATE_SWITCH_DN			= "nb_alternate_switch_dn";
	public static final String			CONTENT_DURATION				= "content_duration";
	public static final String			SESSION_TYPE					= "session_type";
	public static final String			SESSION_DURATION				= "session_duration";
	public static final String			REBUFFERING_COUNT				= "rebuffering_count";
	public static final String			AVERAGE_TIME_IN_REBUFFERING		= "average_time_in_rebuffering";
	
	public static final String			ROOTED_DEVICE					= "rooted_device";
	
 

  //VOPlaybackSessionReport constructor
  VOPlaybackSessionReport(Context contextIn) {
	
	VOLogger.v("VOPlaybackSessionReport","LVSDKAnalyticsCollector constructor");

	// The context is kept for the connectivity lookups in updateNetworkType.
	context = contextIn;
	values = new HashMap();
	// Each metric starts at 0 or UNKNOWN_SVALUE; newValue relies on NETWORK_TYPE and SESSION_TYPE
	// holding strings and on the switch counters holding Integers.
	values.put(NETWORK_TYPE,UNKNOWN_SVALUE);
	values.put(AVERAGE_BANDWIDTH,0);
	values.put(AVERAGE_BITRATE,0);
	values.put(NB_ALTERNATE_SWITCH_UP,0);
	values.put(NB_ALTERNATE_SWITCH_DN,0);
	values.put(SESSION_TYPE,UNKNOWN_SVALUE);
	values.put(SESSION_DURATION,0);	
	values.put(CONTENT_DURATION,0);
	values.put(ROOTED_DEVICE,0);
	values.put(REBUFFERING_COUNT,0);
	values.put(AVERAGE_TIME_IN_REBUFFERING,0);
	
	deviceInfo = new HashMap();
	deviceInfo.put("decoder_type",UNKNOWN_SVALUE);
	deviceInfo.put("terminated_code","");
	deviceInfo.put("android_version",android.os.Build.VERSION.RELEASE);
	deviceInfo.put("chipset",android.os.Build.HARDWARE);
	deviceInfo.put("device_model",android.os.Build.MODEL);
	deviceInfo.put("videoShield",UNKNOWN_SVALUE);
	final VOSystemInfo systemInfo = VOSystemInfoRetriever.getSystemInfo(context);
	// The larger screen dimension is written first, so the string does not depend on orientation:
	// 1080 wide by 1920 high gives "1920x1080".
	deviceInfo.put("screen_size",new String(Math.max(systemInfo.screenWidth,systemInfo.screenHeight) + "x" + Math.min(systemInfo.screenWidth,systemInfo.screenHeight)));
		
  }

	/**
	 * Update the network type
	 * */
	private void updateNetworkType() {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Wi-Fi is tested before mobile, so a device connected to both is reported as WIFI; if
		// neither is connected nothing is recorded and the current type stays.
		NetworkInfo 		mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo			mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		if(mWifi!= null && mWifi.isAvailable() && mWifi.isConnected() ) {
			// Going through newValue applies its transition rules, so a change from WIFI to
			// CELLULAR is stored as MIXED.
			newValue(NETWORK_TYPE, NETWORK_TYPE_WIFI);
		}
		else if (mMobile != null && mMobile.isAvailable() && mMobile.isConnected()) {
			newValue(NETWORK_TYPE, NETWORK_TYPE_CELLULAR);
		}
	}

	
	//update session duration and rebuffering time while they are running
	private void updateRunningValues() {
		// Folds the time elapsed since the last checkpoint into the running totals, then moves the
		// checkpoint to now so the next call does not count it again. Example: a session started
		// at 10000 ms and refreshed at 15000 ms adds 5000 ms and moves the start to 15000.
		VOLogger.d("VOPlaybackSessionReport", "updateRunningValues");
		
		//update session duration
		synchronized(sessionLock) {
			if(sessionStarted) {
				long sessionAdd = System.currentTimeMillis() - sessionStartTime;
				sessionStartTime = System.currentTimeMillis();
				sessionDurationMs += sessionAdd;
				
				values.put(SESSION_DURATION,(int) (sessionDurationMs/1000));
			}
		}
		//update average rebuffering time
		synchronized(bufferingLock) {
			if(buffering) {
				rebufferingTimeMs += System.currentTimeMillis() - bufferingStartTime;
				bufferingStartTime = System.currentTimeMillis();
				// The average is whole seconds of total rebuffering divided by the count, with
				// integer division both times: 7500 ms over 2 periods gives 7/2 = 3. The count is
				// at least 1 here, because "new_buffering" increments it before setting buffering,
				// and it includes the period still running.
				values.put(AVERAGE_TIME_IN_REBUFFERING, ((int) (rebufferingTimeMs/1000))/rebufferingCount );

				
			}
		}
		
		
	}
	  
  /**
   * Returns the stored value after refreshing durations; keys not seeded in the constructor give
   * null.
   */
  final Object getValue(String key) {
	//refresh running values first
	updateRunningValues();
		
    return values.get(key);
  }
  
  final Map getDeviceInfo() {
	  //update running values
	  updateRunningValues();

	  // The refresh touches only values, not this map. The internal map itself is returned, so
	  // changes made by the caller show up in this report.
	  return deviceInfo;
  }
  
  
  /**
   * Builds three lines of text. The first holds the network and session type and starts with a
   * comma; the second holds the averages, durations and counters with their units; the third holds
   * the rooted flag and device details.
   */
  protected final String toSummaryString() {
	  updateRunningValues();
	  StringBuffer mSB = new StringBuffer("");
	  mSB.append(","+values.get(NETWORK_TYPE));
	  mSB.append(","+values.get(SESSION_TYPE));
	  mSB.append("\navgBw:"+values.get(AVERAGE_BANDWIDTH));
	  mSB.append("kbps,avgBr:"+values.get(AVERAGE_BITRATE));
	  mSB.append("kbps,sDur:"+values.get(SESSION_DURATION));
	  mSB.append("s,cDur:"+values.get(CONTENT_DURATION));
	  mSB.append("s,nbSwUp:"+values.get(NB_ALTERNATE_SWITCH_UP));
	  mSB.append(",nbSwDown:"+values.get(NB_ALTERNATE_SWITCH_DN));
	  mSB.append(",nbRebuf"+values.get(REBUFFERING_COUNT));
	  mSB.append(",avgBufDur:"+values.get(AVERAGE_TIME_IN_REBUFFERING)+"s");
	  mSB.append("\nroot:"+values.get(ROOTED_DEVICE));
	  mSB.append(",api:"+deviceInfo.get("android_version"));
	  mSB.append(",chips:"+deviceInfo.get("chipset"));
	  mSB.append(",scrSize:"+deviceInfo.get("screen_size"));
	  mSB.append(",mod:"+deviceInfo.get("device_model"));

	  return mSB.toString();

	  
  }
  
  
  /**
   * Logs every metric and device entry at verbose level after refreshing durations.
   */
  void displayCurrentData() {
	updateRunningValues();
	VOLogger.v("VOPlaybackSessionReport","(public) NETWORK_TYPE = " + values.get(NETWORK_TYPE));
	VOLogger.v("VOPlaybackSessionReport","(public) AVERAGE_BANDWIDTH = " + values.get(AVERAGE_BANDWIDTH));
	VOLogger.v("VOPlaybackSessionReport","(public) AVERAGE_BITRATE = " + values.get(AVERAGE_BITRATE));
	VOLogger.v("VOPlaybackSessionReport","(public) SESSION_TYPE = " + values.get(SESSION_TYPE));
	VOLogger.v("VOPlaybackSessionReport","(public) SESSION_DURATION = " + values.get(SESSION_DURATION));
	VOLogger.v("VOPlaybackSessionReport","(public) CONTENT_DURATION = " + values.get(CONTENT_DURATION));
	VOLogger.v("VOPlaybackSessionReport","(public) NB_ALTERNATE_SWITCH_UP = " + values.get(NB_ALTERNATE_SWITCH_UP));
	VOLogger.v("VOPlaybackSessionReport","(public) NB_ALTERNATE_SWITCH_DN = " + values.get(NB_ALTERNATE_SWITCH_DN));
	VOLogger.v("VOPlaybackSessionReport","(public) REBUFFERING_COUNT = " + values.get(REBUFFERING_COUNT));
	VOLogger.v("VOPlaybackSessionReport","(public) AVERAGE_TIME_IN_REBUFFERING = "	+ values.get(AVERAGE_TIME_IN_REBUFFERING));
	VOLogger.v("VOPlaybackSessionReport","(int) TERMINATED_CODE = " + deviceInfo.get("terminated_code"));
	VOLogger.v("VOPlaybackSessionReport","(int) DECODER_TYPE = " + deviceInfo.get("decoder_type"));
	VOLogger.v("VOPlaybackSessionReport","(int) ANDROID_VERSION = " + deviceInfo.get("android_version"));
	VOLogger.v("VOPlaybackSessionReport","(int) CHIPSET = " + deviceInfo.get("chipset"));
	VOLogger.v("VOPlaybackSessionReport","(int) SCREEN_SIZE = " + deviceInfo.get("screen_size"));
	VOLogger.v("VOPlaybackSessionReport","(int) DEVICE_MODEL = " + deviceInfo.get("device_model"));
	VOLogger.v("VOPlaybackSessionReport","(int) ROOTED_DEVICE = " + values.get("rooted_device"));
	VOLogger.v("VOPlaybackSessionReport","(int) VIDEOSHIELD_STATUS = " + deviceInfo.get("videoShield"));
  }

  
  /**
   * Returns the internal map itself after refreshing durations, so later events keep changing what
   * the caller holds.
   */
  public final Map getValues() {
	//return values with latest state
	updateRunningValues();
	
	return values;
  }
  
  
  /**
   * Applies one player event or metric and returns true when the key is recognised, or false with
   * nothing changed. Integer keys need an Integer value and string keys a String, or the cast
   * throws.
   */
  boolean newValue(String key, Object value) {
    boolean bValueSet = false;
    
    VOLogger.v("VOPlaybackSessionReport","LVSDKAnalyticsCollector newValue: " + key + " = " + value);
    
    if(key.equals(NETWORK_TYPE)) {
    	// Network type transitions: OFFLINE is kept for good; from UNKNOWN, or for the same type,
    	// the new value is stored; any other change becomes MIXED. For example, WIFI followed by
    	// CELLULAR gives MIXED, and once MIXED every later value leaves it MIXED.
    	String previousType = (String)values.get(NETWORK_TYPE);
    	if(previousType.equalsIgnoreCase(NETWORK_TYPE_OFFLINE)) {
    		//final OFFLINE type in session
    	} 
    	else  if(previousType.equalsIgnoreCase(UNKNOWN_SVALUE) || previousType.equalsIgnoreCase(NETWORK_TYPE_OFFLINE) || previousType.equalsIgnoreCase((String)(value))) {
    		values.put(NETWORK_TYPE,value);
    		
    	} else {
    		//session was one type, now other
    		values.put(NETWORK_TYPE,NETWORK_TYPE_MIXED);
    	}
    	
    }
    else if(key.equals(CONTENT_DURATION)) {
      values.put(CONTENT_DURATION,(Integer)value);
     
    }
    else if(key.equals(ROOTED_DEVICE)) {
        values.put(ROOTED_DEVICE,(Integer)value);
       
      }
    
    else if(key.equals("bandwidth")) {

    	//take one sample every 10 bandwidth events, averages are in kbps
    	if(bandwidthCountdown == 0) {
    		// bandwidthCountdown starts at 0, so the first event is sampled. The reset to 10 and
    		// the decrement below leave 9, so events 2 to 10 count down to 0 and event 11 is the
    		// next sample: one in every 10. The value is converted from bps to kbps by integer
    		// division (2,500,000 becomes 2500), and the average is the integer quotient of sum
    		// and count.
    		bandwidthSampleCount++;
    	
    		bandwidthSum += (((Integer)value)/1000);
    		Integer bandwidthAvg = bandwidthSum / bandwidthSampleCount;
    		values.put(AVERAGE_BANDWIDTH,bandwidthAvg);
   
    		// Bitrate is sampled on the same schedule, but only after a "new_alt_bitrate" event
    		// has set a positive bitrate.
    		if(currentBitrate > 0) {
    			bitrateSampleCount++;
    			bitrateSum += (currentBitrate/1000);
    			Integer bitrateAvg = bitrateSum/bitrateSampleCount;
    			values.put(AVERAGE_BITRATE,bitrateAvg);
    		}
    		
    		//every 12 samples check if network type has changed
    		bandwidthCountdown = 10;
    		// The network check runs on the first sample and then on every 12th. After a check the
    		// counter is set to 12 and at once decremented to 11, reaching 0 again after 11 more
    		// samples, so samples 1, 13, 25 and so on trigger a check.
    		if(networkCheckCountdown == 0) {
    			updateNetworkType();
    			networkCheckCountdown = 12;
    		}
    		networkCheckCountdown--;
    	}
    	bandwidthCountdown--;
     
    }  
    else if(key.equals(SESSION_TYPE)) {
            // Once SESSION_TYPE is EVENT it is kept; otherwise the new type replaces the old one.
            if(!(values.get(key).equals(SESSION_TYPE_EVENT)))values.put(SESSION_TYPE,(String)value);//EVENT is final
          }
    else if(key.equals(NB_ALTERNATE_SWITCH_UP)) {
           // The switch counters ignore the value and only increment; "new_alt_bitrate" calls them
           // with null.
           Integer value2 = (Integer)values.get(key);
           value2 = value2 + 1;
           values.put(key , value2);
          }
    else if(key.equals(NB_ALTERNATE_SWITCH_DN)) {
           Integer value2 = (Integer)values.get(key);
           value2 = value2 + 1;
           values.put(key , value2);
           
        }
    else if(key.equals("new_buffering")) {
      synchronized(bufferingLock) {
    	  // A repeated "new_buffering" while already buffering is ignored, so each period is
    	  // counted once. The count is published at once, while the time is added when the period
    	  // ends or on a refresh.
    	  if(!buffering) {
        	  //start new buffering
        	  rebufferingCount++;
        	  buffering = true;
        	  bufferingStartTime = System.currentTimeMillis();
        	  
        	  values.put(REBUFFERING_COUNT, rebufferingCount);
          }  
      }
    }
    else if(key.equals("end_buffering")) {
      synchronized(bufferingLock) {
          // An "end_buffering" without a matching start is ignored. The period's duration is added
          // and the average is recomputed the same way as in updateRunningValues.
          if(buffering) {
        	  //end current buffering
        	  buffering = false;
        	  rebufferingTimeMs += (int) (System.currentTimeMillis() - bufferingStartTime);
        	  values.put(AVERAGE_TIME_IN_REBUFFERING, ((int)(rebufferingTimeMs/1000))/rebufferingCount );
        	
          }
      }
          
    }
    
    else if(key.equals("new_alt_bitrate")) {
      // The new bitrate is compared with the previous one to count up or down switches. The first
      // reported bitrate only sets the baseline, and an equal bitrate counts nothing.
      int newBitrate = (Integer)value;
      if (currentBitrate > 0) {
        if (newBitrate>currentBitrate) {
          newValue(NB_ALTERNATE_SWITCH_UP, null);
        } else if (newBitrate<currentBitrate) {
          newValue(NB_ALTERNATE_SWITCH_DN, null);
        } else {
          VOLogger.d("VOPlaybackSessionReport", "newValue NEW_ALT_BITRATE, same bitrate as previous: " + newBitrate);
        }
      }
      currentBitrate = newBitrate;
    }    
    else if (key.equals("decoder_type")) {
      // These three keys write deviceInfo rather than values.
      deviceInfo.put("decoder_type",(String)value);
    }    
    else if(key.equals("terminated_code")) {
      deviceInfo.put("terminated_code",(String)value);
	}
    else if(key.equals("videoShield")) {
      deviceInfo.put("videoShield",(String)value);
	} else {
		// Keys not matched above return false without changing anything.
		return bValueSet;
		
	}
	
    return true;
  }  

	/**
	 * Adds the running interval to the session total and stops the timer. This has no effect when
	 * the session is not started, so repeated pauses do not double count.
	 */
	void pauseSession() {
		VOLogger.d("VOPlaybackSessionReport", "pauseSession");

		//pause & update
		
		synchronized(sessionLock) {
			if(sessionStarted) {
				sessionDurationMs += System.currentTimeMillis() - sessionStartTime;
				values.put(SESSION_DURATION,(int) (sessionDurationMs/1000));
				sessionStarted = false;
			}
		}

	}

	
	/**
	 * Restarts the timer from now without resetting the accumulated total, so start/pause pairs
	 * add up, and refreshes the network type at each start. A start while already running is
	 * ignored.
	 */
	void startSession() {
		VOLogger.d("VOPlaybackSessionReport", "startSession");

		//start counter
		synchronized(sessionLock) {
			if(!sessionStarted) {
				updateNetworkType();
				sessionStartTime = System.currentTimeMillis();
				sessionStarted = true;
			}
		}
		
	}
	
	/**
	 * Lists only values entries and does not refresh durations first, so a running session shows
	 * its total as of the last refresh or pause.
	 */
	@Override
	public String toString() {
		
		
		StringBuffer mSB = new StringBuffer("");
		mSB.append("NETWORK_TYPE = " + values.get(NETWORK_TYPE));		
		mSB.append(", AVERAGE_BANDWIDTH = " + values.get(AVERAGE_BANDWIDTH));
		mSB.append(", AVERAGE_BITRATE = " + values.get(AVERAGE_BITRATE));
		mSB.append(", SESSION_TYPE = " + values.get(SESSION_TYPE));
		mSB.append(", SESSION_DURATION = " + values.get(SESSION_DURATION));
		mSB.append(", CONTENT_DURATION = " + values.get(CONTENT_DURATION));
		mSB.append(", NB_ALTERNATE_SWITCH_UP = " + values.get(NB_ALTERNATE_SWITCH_UP));
		mSB.append(", NB_ALTERNATE_SWITCH_DN = " + values.get(NB_ALTERNATE_SWITCH_DN));
		mSB.append(", REBUFFERING_COUNT = " + values.get(REBUFFERING_COUNT));
		mSB.append(", AVERAGE_TIME_IN_REBUFFERING = "	+ values.get(AVERAGE_TIME_IN_REBUFFERING));
		mSB.append(", ROOTED_DEVICE = " + values.get(ROOTED_DEVICE));
		
		return mSB.toString();
	}
	
	/**
	 * Same as toString plus the deviceInfo entries, also without refreshing durations.
	 */
	protected String toStringWithInternalValues() {
	
		StringBuffer mSB = new StringBuffer("");
		mSB.append("NETWORK_TYPE = " + values.get(NETWORK_TYPE));		
		mSB.append(", AVERAGE_BANDWIDTH = " + values.get(AVERAGE_BANDWIDTH));
		mSB.append(", AVERAGE_BITRATE = " + values.get(AVERAGE_BITRATE));
		mSB.append(", SESSION_TYPE = " + values.get(SESSION_TYPE));
		mSB.append(", SESSION_DURATION = " + values.get(SESSION_DURATION));
		mSB.append(", CONTENT_DURATION = " + values.get(CONTENT_DURATION));
		mSB.append(", NB_ALTERNATE_SWITCH_UP = " + values.get(NB_ALTERNATE_SWITCH_UP));
		mSB.append(", NB_ALTERNATE_SWITCH_DN = " + values.get(NB_ALTERNATE_SWITCH_DN));
		mSB.append(", REBUFFERING_COUNT = " + values.get(REBUFFERING_COUNT));
		mSB.append(", AVERAGE_TIME_IN_REBUFFERING = "	+ values.get(AVERAGE_TIME_IN_REBUFFERING));
		mSB.append(", ROOTED_DEVICE = " + values.get(ROOTED_DEVICE));

		
		mSB.append(", int - TERMINATED_CODE = " + deviceInfo.get("terminated_code"));
		mSB.append(", int - DECODER_TYPE = " + deviceInfo.get("decoder_type"));
		mSB.append(", int - ANDROID_VERSION = " + deviceInfo.get("android_version"));
		mSB.append(", int - CHIPSET = " + deviceInfo.get("chipset"));
		mSB.append(", int - SCREEN_SIZE = " + deviceInfo.get("screen_size"));
		mSB.append(", int - DEVICE_MODEL = " + deviceInfo.get("device_model"));
		mSB.append(", int - VIDEOSHIELD_STATUS = " + deviceInfo.get("videoShield"));
		
		return mSB.toString();
		
	}

	
	  
}
