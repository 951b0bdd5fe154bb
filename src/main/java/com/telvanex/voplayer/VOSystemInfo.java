/*
 * Holds device, CPU, screen and codec facts in public fields, with no logic beyond defaults and
 * formatting. The constructor sets numbers to 0, codecTypeForce and codecTypeException to -1,
 * flags to false and strings to null. toString turns the fields into newline-separated name=value
 * lines for logging.
 */
package com.telvanex.voplayer;

public class VOSystemInfo {

	public VOSystemInfo() {
	    codecColorFormat = 0;
	    androidVersion = 0;
	    screenWidth = 0;
	    screenHeight = 0;
	    cpuCount = 0;
	    cpuMaxFrequency = 0;
	    cpuScore = 0;
	    gpuTextureUpScore = 0;
	    cpuBenchmarkScore = 0;
	    copyBenchmarkScore = 0;
	    // -1 is the initial value of both codec type fields; for codecTypeException, toString
	    // reports it as "Unknown".
	    codecTypeForce = -1;
	    codecTypeException = -1;
	    codecAdaptivePlaybackSupported = false;
	    codecName = null;
	    secureCodecName = null;
	    deviceModel = null;
	    deviceManufacturer = null;
	    deviceProduct = null;
	    deviceBrand = null;
	    deviceName = null;
	    deviceBoard = null;
	    devicePlatform = null;
	    isEmulator = false;
	    isTV = false;
	    osArch = null;
	    libArch = null;
	}

	public int 		codecColorFormat;
	public int      androidVersion;
	public int 		screenWidth;
	public int 		screenHeight;
	public int 		cpuCount;
	public int 		cpuMaxFrequency;
	public int 		cpuScore;
	public int 		gpuTextureUpScore;
	public int 		cpuBenchmarkScore;
	public int 		copyBenchmarkScore;
	public int 		codecTypeException;
	public int 		codecTypeForce;
	public boolean  codecAdaptivePlaybackSupported;
	public String   codecName;
	public String   secureCodecName;
	public String 	deviceModel;
	public String 	deviceManufacturer;
	public String 	deviceProduct;
	public String 	deviceBrand;
	public String 	deviceName;
	public String 	deviceBoard;
	public String 	devicePlatform;
	public boolean  isEmulator;
	public boolean  isTV;
	public String	osArch;
	public String   libArch;

	@Override
	public String toString()
	{
		String codecTypeExceptionText = null;
		// Maps -1 through 7 to labels; any other value leaves the text null, so it prints as
		// "null".
		switch(codecTypeException)
		{
			case -1:
				codecTypeExceptionText = "Unknown";
				break;
			case 0:	
				codecTypeExceptionText = "Default";
				break;
			case 1:
				codecTypeExceptionText = "HW/MC_TU";
				break;
			case 2:
				codecTypeExceptionText = "HW/MC_NT";
				break;
			case 3:
				codecTypeExceptionText = "HW/SF_TU";
				break;
			case 4:
				codecTypeExceptionText = "HW/SF_NT";
				break;
			case 5:
				codecTypeExceptionText = "SW";
				break;
			case 6:
				codecTypeExceptionText = "AML";
				break;
			case 7:
				codecTypeExceptionText = "HW/MC_TU_TV";
				break;
		}

		// The colour format prints in hex, so 21 shows as 0x15 and a negative value such as -1
		// shows as 0xffffffff; null strings print as "null".
		return new String(
            "codecColorFormat=0x" + Integer.toHexString(codecColorFormat)
                + "\ncodecName="	+ codecName
                + "\nsecureCodecName="	+ secureCodecName
				+ "\ncodecTypeException=" + codecTypeExceptionText
				+ "\ncodecAdaptivePlaybackSupported=" + codecAdaptivePlaybackSupported
				+ "\nandroidVersion=" + androidVersion
				+ "\nscreenWidth=" + screenWidth
				+ "\nscreenHeight=" + screenHeight
				+ "\ncpuCount=" + cpuCount
				+ "\ncpuMaxFrequency=" + cpuMaxFrequency
				+ "\ncpuScore=" + cpuScore
				+ "\ngpuTextureUpScore=" + gpuTextureUpScore
				+ "\ncpuBenchmarkScore=" + cpuBenchmarkScore
				+ "\ncopyBenchmarkScore=" + copyBenchmarkScore
				+ "\ndeviceModel=" + deviceModel
				+ "\ndeviceManufacturer=" + deviceManufacturer
				+ "\ndeviceProduct=" + deviceProduct
				+ "\ndeviceBrand=" + deviceBrand
				+ "\ndeviceName=" + deviceName
				+ "\ndeviceBoard=" + deviceBoard
				+ "\ndevicePlatform=" + devicePlatform
				+ "\nisEmulator=" + isEmulator
				+ "\nisTV=" + isTV
				+ "\nosArch=" + osArch
				+ "\nlibArch=" + libArch
		);
	}
}
