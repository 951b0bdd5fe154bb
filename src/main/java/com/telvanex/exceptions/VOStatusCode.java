package com.telvanex.exceptions;

/**
 * Status codes shared by the Java side and the native DRM layer. The ordinals are the native
 * values: DrmHelperUtils.sanityCheck() verifies ERROR_BAD_ARGUMENTS=2,
 * ERROR_SECURITY_MISSING_PERMISSION=8, ERROR_DRM_TRUSTED_TIME_NOT_SET=15, ERROR_FILE_ACCESS=24
 * and INVALID_CODE=27, so the order must not change. The RESERVED_n slots are values this side
 * never names.
 */
public enum VOStatusCode {
	SUCCESS,                                  // 0
	ERROR_GENERAL_FAILURE,                    // 1
	ERROR_BAD_ARGUMENTS,                      // 2
	ERROR_NOT_INITIALIZED,                    // 3
	ERROR_NOT_SUPPORTED,                      // 4
	ERROR_OPERATION_ABORTED,                  // 5
	ERROR_OPERATION_NOT_SUPPORTED,            // 6
	RESERVED_7,                               // 7
	ERROR_SECURITY_MISSING_PERMISSION,        // 8
	ERROR_SECURITY_OS_TAMPERED,               // 9
	RESERVED_10,                              // 10
	ERROR_DRM_CONTENT_NOT_RECOGNIZED,         // 11
	ERROR_DRM_NO_RIGHTS,                      // 12
	ERROR_DRM_PROVISIONING_NOT_SET,           // 13
	RESERVED_14,                              // 14
	ERROR_DRM_TRUSTED_TIME_NOT_SET,           // 15
	RESERVED_16,                              // 16
	RESERVED_17,                              // 17
	RESERVED_18,                              // 18
	RESERVED_19,                              // 19
	ERROR_NETWORK_COMMUNICATION_FAILURE,      // 20
	ERROR_NETWORK_NO_INTERNET_CONNECTION,     // 21
	ERROR_NETWORK_SERVER_NOT_REACHABLE,       // 22
	RESERVED_23,                              // 23
	ERROR_FILE_ACCESS,                        // 24
	RESERVED_25,                              // 25
	RESERVED_26,                              // 26
	INVALID_CODE;                             // 27
}
