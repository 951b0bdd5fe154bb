package com.telvanex.drm.impl;

/**
 * Result of an HTTP exchange made on behalf of the native DRM layer.
 */
enum JniECspDrmStatus
{
	CSP_DRM_SUCCESS,
	CSP_ERROR_BAD_ARGUMENTS,
	CSP_ERROR_COMMUNICATION_FAILURE,
	CSP_ERROR_NO_INTERNET_CONNECTION,
	CSP_ERROR_CANNOT_CONNECT_TO_SERVER,
	CSP_ERROR_GENERAL_FAILURE
}
