package com.telvanex.voplayer;

import android.content.Context;
import android.os.Build;

import com.telvanex.common.VOLogger;

import java.util.Map;

/**
 * This class implements the Device Adaptation service. On every device, it computes a CPU score, which is combined with other info (such as OS version level).
 * This score is then used to determine the maximum streaming bitrate the device is able to decode.
 * The result is returned to the calling player, who can then adapt the streaming configuration to this limitation.
 */
public class VODeviceAdaptation {
	/** The score values (int) correspond to the initial (unscaled) value of the score. Exemple for the first item (a score init value < 11 corresponds to a scaled score 0) */
	private static final double [] scoreThresholds = {11, 14, 22, 26, 32, 48, 60 } ;
	
	private static final double [] legacyThresholds  = { 18, 26, 29, 34, 40 };
	
	/**
	 * The factor to apply to the normalized CPU frequency depends on the number of cores. 
	 * CPU score = cpuScoreFactors[number of cores] * clockFreq (in 100s of MHz).
	 */
	private static final double [] cpuScoreFactors = { 1, 1, 1.5, 1.8, 2, 2.3, 2.6, 2.8, 3 };
			
	/** Error values returned by getRecommendedMaxBitrate */
	public static final int DATABASE_ERROR = -1;
	public static final int BENCHMARK_ERROR = -2;
	
	/** is this class must be used statically, the constructor must not be allowed */
	protected VODeviceAdaptation() {
	}
	
	/** Check the availability of CPU info, run the two benchmark subtests, and convert combined (unscaled) score to a level score
	 * @return the device level score, which is used to find the max. streaming bitrate
	 */
	protected static int computeScaledScore() {
		// Divided by 100000 below, so the 800000 default gives 8.0 units.
		int clockFreq = VOPlatformAnalyzer.getAverageCpuMaxFrequency();
		if(-1 == clockFreq) {
			// cannot parse the data, use a default value
			clockFreq = 800000;
			VOLogger.w(VODeviceAdaptation.class.getSimpleName(), "WARNING, defaulting to max CPU freq: "+clockFreq);
		}
		else {
			VOLogger.d(VODeviceAdaptation.class.getSimpleName(), "max CPU freq: " + clockFreq);
		}
		
		// get the number of cores
		int coreNb = VOPlatformAnalyzer.getCpuCount(); 
		// coreNb indexes cpuScoreFactors directly. Counts 0 to 8 pick their own factor, and larger
		// counts use the last one.
		if(-1 == coreNb) {
			// cannot parse the data, use a default value
			coreNb = 1;
			VOLogger.w(VODeviceAdaptation.class.getSimpleName(), "WARNING, defaulting to nb of CPU: "+coreNb);
		}
		else {
			VOLogger.d(VODeviceAdaptation.class.getSimpleName(), "nb of CPU: " + coreNb); 
		}
		
		// check the existence of certain CPU features
		boolean neon = VOPlatformAnalyzer.isNeonCpu();
		VOLogger.d(VODeviceAdaptation.class.getSimpleName(), "support of NEON: "+neon);
		// get the CPU score (nb of cores and frequency)
		double cpuScore;
		double cpu100MhzFreq = clockFreq / 1000.0 / 100.0; 
		if(coreNb <= 8) {
			cpuScore = cpuScoreFactors[coreNb] * cpu100MhzFreq;
		}
		else {
			// use highest score
			cpuScore = cpuScoreFactors[8]*cpu100MhzFreq;
		}
		// NEON adds 20% to the CPU part only, not to the OS bonus.
		if(neon)
			cpuScore *= 1.2;
		
		VOLogger.d(VODeviceAdaptation.class.getSimpleName(), "CPU score: "+cpuScore);
		
		// get the OS Bonus score (here, only the OS version)
		double osBonusScore = 0;
		// Older versions listed below get 1.0 to 2.5. Unlisted older ones get 0, and
		// ICE_CREAM_SANDWICH or later gets a flat 3.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        switch (Build.VERSION.SDK_INT) {
	        case 10:
	        case 9:
				osBonusScore = 2.0;
	        	break;
	        case 11:
	        case 12:
				osBonusScore = 2.1;
	        	break;
	        case 13:
				osBonusScore = 2.5;
	        	break;
	        case 8:
				osBonusScore = 1.0;
	        	break;
	        default:
	        	break;
	        }
		}
		else {
			osBonusScore = 3;
		}
		VOLogger.d(VODeviceAdaptation.class.getSimpleName(), "Android version bonus: "+osBonusScore);
		
		// CPU score depends on CPU performance, bonus does not
		double unscaledScore = osBonusScore + (1.0 * cpuScore);
		
		// unscale the score value to a corresponding Level score
		int deviceLevel;
		// check the biggest option first, until a condition is satisfied
		for(deviceLevel = (scoreThresholds.length-1) ; deviceLevel >= 0 ; --deviceLevel) {
			// Scanning from the top, the level is one past the highest threshold strictly
			// exceeded. For example, one NEON core at 800000 gives 8 * 1.2 = 9.6, plus 3 = 12.6.
			// That is above 11 but not 14, so the level is 1. Only scores above 60 reach level 7.
			if( unscaledScore > scoreThresholds[deviceLevel]){
				deviceLevel++;
				break;
			}
		}
		// When no threshold is exceeded the loop ends at -1, so scores of 11 or less become level
		// 0. The result is never negative.
		if(deviceLevel < 0) {
			VOLogger.e(VODeviceAdaptation.class.getSimpleName(), "Device score < 0");
			deviceLevel = 0;
		}
		
		VOLogger.d(VODeviceAdaptation.class.getSimpleName(), "Overall benchmark score: "+unscaledScore);
		VOLogger.d(VODeviceAdaptation.class.getSimpleName(), "Scaled score: "+deviceLevel);

		// return the corresponding level index, which levels can be used to compare scores
		return deviceLevel;
	}

	/**
	 * @param input Map of limits loaded from assets db
	 * @param separator Char or string used to combine device name and OS version
	 * @return max-bitrate limit associated to current device or -1 (error)
	 */
	private static int readLimit(Map input, String separator) {
		int limit = -1;
		// Keys are tried in the order DEVICE, DEVICE+separator+SDK, MODEL, then
		// MODEL+separator+SDK, and the first hit wins. Values must be Integer. The result is -1
		// when nothing matches.
		if ( input.containsKey(Build.DEVICE) ) {
			limit = (Integer) input.get(Build.DEVICE);
		} else if( input.containsKey( Build.DEVICE  + separator + Build.VERSION.SDK_INT )) {
			limit = (Integer) input.get(Build.DEVICE  + separator + Build.VERSION.SDK_INT );
		} else if( input.containsKey( Build.MODEL ) ) {
			limit = (Integer) input.get( Build.MODEL );
		} else if( input.containsKey( Build.MODEL  + separator + Build.VERSION.SDK_INT )) {
			limit = (Integer) input.get( Build.MODEL  + separator + Build.VERSION.SDK_INT );
		}
		return limit;
	}
	
	/**
	 * @param context Android context
	 * @param hw Is the decoder to be used a hardware decoder
	 * @return max-bitrate limit, or DATABASE_ERROR if the assets database cannot be read
	 */
	public static int getRecommendedMaxBitrate(Context context, boolean hw) {
		// The benchmark below runs on every call, even when a per-device entry decides the result.
		DeviceAdaptationReader myReader = new DeviceAdaptationReader();
		// read database
		DeviceAdaptationReader.AdaptationDatabase database = myReader.loadAdaptationDatabase(context);
		
		// check error
		if( null == database ) {
			VOLogger.e(VODeviceAdaptation.class.getSimpleName(), "getRecommendedMaxBitrate - Error while reading assets database");
			return (DATABASE_ERROR);
		}
		
		// get device score
		int scaledScore = computeScaledScore();
		
		// check error
		if( null == database ) {
			VOLogger.e(VODeviceAdaptation.class.getSimpleName(), "getRecommendedMaxBitrate - database is null");
			return (DATABASE_ERROR);
		}
		
		int recommendedBitrate = -1;
		
		// Check for DEVICE + OS, DEVICE, MODEL + OS or MODEL in the SW or HW limits
		if (hw) {
			// Each later source is tried only while the result is still 0 or negative. The order
			// is: the decoder-specific device limit, the generic device limit, the HW default (hw
			// only), the score levels, then the fallback.
			recommendedBitrate = readLimit(database.getHwLimits(), ";");
		} else {
			recommendedBitrate = readLimit(database.getSwLimits(), ";");
		}

		if ( recommendedBitrate <= 0) {
			recommendedBitrate = readLimit(database.getDeviceLimits(), ";");
		}
		
		// if not the recommendedBitrate available, check the level ranges

		if( recommendedBitrate <= 0 ) {
			
			// Revert to OS default recommended bitrates for Hardware decoding if any matching 
			// OS and no matching Device
			if (hw) {
				int hwDefault = database.getDefaultHwLimit();
				if(hwDefault > 0 ) {
					recommendedBitrate = hwDefault;
				}
			}
			
			// if still not available, refer to level ranges
			if ( recommendedBitrate <= 0 ) {
				// first check database content consistency (otherwise we may not find the score-matching level)
				Map scoreLevel = database.getScoreLimits();
				boolean hasIncompatibleDatabase = false;
				// Keys 0 to size-1 are looked up as Integer. A gap would leave some level without
				// a bitrate.
				for(int i=0 ; i<scoreLevel.size() ; i++) {
					if(scoreLevel.containsKey(i) == false) {
						// level does NOT exist, hence the DB is not complete
						VOLogger.w(VODeviceAdaptation.class.getSimpleName(), "db integrity warning, missing score "+i);
						hasIncompatibleDatabase = true;
					}
				}
				
				if(hasIncompatibleDatabase) {
					VOLogger.w(VODeviceAdaptation.class.getSimpleName(), "getRecommendedMaxBitrate - database is corrupted");
					recommendedBitrate = DATABASE_ERROR;
				}
				// then match the bitrate with the score level
				else if( scaledScore < 0 ) {
					VOLogger.e(VODeviceAdaptation.class.getSimpleName(), "getRecommendedMaxBitrate - device score < 0");
					recommendedBitrate = BENCHMARK_ERROR;
				} else {
					Map scoreLimits = database.getScoreLimits();
					// Levels past the last key reuse the last entry; for example, level 7 with
					// five entries reads key 4.
					if ( scaledScore >= scoreLimits.size() ) {
						recommendedBitrate = (Integer) scoreLimits.get( scoreLimits.size() - 1 );
					} else {
						recommendedBitrate = (Integer) scoreLimits.get( scaledScore );
					}					
				}
			}
		}
		
		// Negative codes set above are not returned; they are replaced by the fallback limit. A
		// null database is the only case returned early.
		if ( recommendedBitrate <= 0 ) {
			VOLogger.w(VODeviceAdaptation.class.getSimpleName(), "Error while getting Recommended bitrate : use fallback");
			recommendedBitrate = database.getFallbackLimit();
		}
		
		return recommendedBitrate; 
	}
	
}
