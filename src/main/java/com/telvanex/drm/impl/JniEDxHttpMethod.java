package com.telvanex.drm.impl;

/**
 * HTTP method of a request made on behalf of the native DRM layer.
 */
enum JniEDxHttpMethod
{
	DX_HTTP_METHOD_GET,
	DX_HTTP_METHOD_POST
}
