/*
 * Gathers device facts for platform reporting. Codec name and color format come from native code
 * reading HWBenchmark.txt in the app's files directory, and each is cached in a static field once
 * a usable value arrives. CPU count and average maximum frequency are parsed from sysfs files. The
 * device model is checked against a block list, both by exact match and by prefix. Benchmark and
 * architecture queries are native methods exposed as they are.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.os.Build;

import com.telvanex.common.VOLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

class VOPlatformAnalyzer {
	
	/**
	 * Cached values where null and -1 mean not yet known, so a later call with a non-null context
	 * asks native code again.
	 */
	private static String codecName = null;
	private static int codecColorFormat = -1;
	
	/**
	 * Compared with Build.MODEL for equality ignoring case, while sensationModelPrefixes entries
	 * only need to start the model name.
	 */
	private static final String[] blockedModels = new String[] { "2710E",
			"X315", "Z710E"  };
	private static final String[] sensationModelPrefixes = new String[] { "HTC Sensation" };

	protected static native int doCPUBenchmark();
	protected static native int doGPUBenchmark();
	protected static native String getLibraryArch();
	protected static native int doCopyBenchmark();
	protected static native boolean isNeonCpu();

	private static native String getCodecNameFromNative(String hwInfoFile);
	private static native int getCodecColorFormatFromNative(String hwInfoFile);

	protected static String getCodecName(Context context) {
		if (null == codecName && null != context) {
			File dataDir = context.getFilesDir();
			if (null != dataDir) {
				String hwInfoFile = dataDir.getAbsolutePath()
						+ "/HWBenchmark.txt";
				codecName = getCodecNameFromNative(hwInfoFile);
			}
			if (null == codecName) {
				VOLogger.e("VOPlatformAnalyzer",
						"impossible to get codec name!");
			}
		}
		return codecName;
	}

	/**
	 * Returns false when the model equals a blocked entry or begins with a listed prefix; the
	 * prefix loop runs only if the exact match did not already reject it.
	 */
	protected static boolean isDeviceAllowed() {
		boolean result = true;

		String device = Build.MODEL;

		// check blacklist using equality
		for (int i = 0; i < blockedModels.length; i++) {
			String macro = blockedModels[i];
			if (device.equalsIgnoreCase(macro)) {
				VOLogger.v("VOPlatformAnalyzer", "Device is HTC sensation: "
						+ device);
				result = false;
				break;
			}
		}

		// check blacklist using prefix if not rejected already
		if (true == result) {
			for (int i = 0; i < sensationModelPrefixes.length; i++) {
				String prefix = sensationModelPrefixes[i];
				// Lowercasing with Locale.US keeps the comparison independent of the device's
				// language setting.
				if (device.toLowerCase(Locale.US).startsWith(
						prefix.toLowerCase(Locale.US))) {
					VOLogger.v("VOPlatformAnalyzer",
							"Device is HTC sensation: " + device);
					result = false;
					break;
				}
			}
		}

		return result;
	}

	private final static class CpuDirectoryFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			// The whole name must be cpu plus one digit, as in cpu0 to cpu9, so entries such as
			// cpufreq or cpuidle are skipped.
			if (Pattern.matches("cpu[0-9]", pathname.getName())) {
				return true;
			}
			return false;
		}
	}

	/* get Average CPU maximum frequency of device
	 */
	protected final static int getAverageCpuMaxFrequency() {
		int numberOfCPU = 0;
		int totalFrequency = 0;
		int cpuMaxFreq = -1;
		try {
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new CpuDirectoryFilter());
			// Files are opened by index cpu0, cpu1 and so on up to the matched count. If one is
			// missing midway, the loop stops and numberOfCPU holds how many were read, so the
			// average covers only those.
			for (numberOfCPU = 0; numberOfCPU < files.length; numberOfCPU++) {
				File cpuInfoMaxFreqFile = new File(
						"/sys/devices/system/cpu/cpu" + numberOfCPU
								+ "/cpufreq/cpuinfo_max_freq");
				FileReader fileReaderFreq = new FileReader(cpuInfoMaxFreqFile);
				BufferedReader bufferedReaderFreq = new BufferedReader(
						fileReaderFreq);
				String currentLine = bufferedReaderFreq.readLine();
				if (null != currentLine) {
					totalFrequency += Integer.parseInt(currentLine.trim());
				}
				bufferedReaderFreq.close();
				fileReaderFreq.close();
			}
		} catch (FileNotFoundException ex) {
			VOLogger.v("VOPlatformAnalyzer", "FileNotFoundException");
		} catch (IOException ex) {
			VOLogger.v("VOPlatformAnalyzer", "IOException");
		}

		// make average
		if (0 < numberOfCPU && 0 != totalFrequency) {
			cpuMaxFreq = totalFrequency / numberOfCPU;
		}

		return cpuMaxFreq;
	}

	protected static int getCpuCount() {
		int result = -1;
		File presentCPUFile = new File("/sys/devices/system/cpu/present");
		try {
			FileReader fileReader = new FileReader(presentCPUFile);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			String currentLine = bufferedReader.readLine();
			if (null != currentLine) {
				// The file holds a range such as 0-7, so the last number plus one gives 8. A
				// single value such as 0 gives 1.
				String[] values = currentLine.split("-");
				result = Integer.parseInt(values[values.length - 1]) + 1;
			}
			bufferedReader.close();
			fileReader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		VOLogger.d("VOPlatformAnalyzer", "getCPUCount: " + result);

		return result;
	}

	protected static int getCodecColorFormat(Context context) {
		// A negative value means unknown, so the native lookup repeats on each call until it
		// returns zero or more.
		if (0 > codecColorFormat && null != context) {
			File dataDir = context.getFilesDir();
			if (null != dataDir) {
				String hwInfoFile = dataDir.getAbsolutePath()
						+ "/HWBenchmark.txt";
				codecColorFormat = getCodecColorFormatFromNative(hwInfoFile);
			}
			if (0 > codecColorFormat) {
				
				VOLogger.e("VOPlatformAnalyzer",
						"impossible to get codec color format!");
			}
		}
		return codecColorFormat;
	}
}
