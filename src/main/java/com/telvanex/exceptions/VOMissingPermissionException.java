/*
 * Exception naming the permissions an operation lacked, always raised under the missing-permission
 * status code.
 */
package com.telvanex.exceptions;

public final class VOMissingPermissionException extends VOException {
	private static final long serialVersionUID = -2293389430541029149L;
	private String[] mPermissions;
	
	public VOMissingPermissionException(final String aPermission)
	{
		super(VOStatusCode.ERROR_SECURITY_MISSING_PERMISSION);
		// A single name is wrapped in a one-element array so getPermissions has one shape for both
		// constructors.
		mPermissions = new String[1];
		mPermissions[0] = aPermission;
	}
	
	public VOMissingPermissionException(final String[] aPermissions)
	{
		super(VOStatusCode.ERROR_SECURITY_MISSING_PERMISSION);
		// Stores the caller's array itself, not a copy, so later edits to it show through
		// getPermissions.
		mPermissions = aPermissions;
	}
	
	public final String[] getPermissions()
	{
		return mPermissions;
	}
}
