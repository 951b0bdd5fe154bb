/*
 * Holds one rights record for a DRM type: status, an optional start and end time, an interval
 * period and use counts. The constructor stores the flags and numbers as given and parses the two
 * time strings with DrmHelperUtils.getTimeFromString in yyyy.MM.dd HH:mm:ss form. The getters
 * return the stored values, except the interval period, which returns -1 when the interval flag is
 * false.
 */
package com.telvanex.drm.impl;

import com.telvanex.drm.VOCommonDrmAgent;

import java.util.Date;

/**
 * Implementation of {@link VOCommonDrmAgent.VODrmRightsInfo} for any {@link DrmAgent.EDrmType}
 * 
 */
final class DrmRightsInfo implements VOCommonDrmAgent.VODrmRightsInfo
{
	private final DrmAgent.EDrmType mDrmType;
	private EDrmRightsInfo mStatus;
	private boolean mHasTimeConstraint;
	private Date mStartTime;
	private Date mEndTime;
	private boolean mHasIntervalConstraint;
	private long mIntervalPeriodInSeconds;
	private boolean mHasCountConstraint;
	private long mInitialCount;
	private long mCountLeft;

	/**
	 * Create a {@link VOCommonDrmAgent.VODrmRightsInfo}.
	 * 
	 * @param status
	 *            The {@link EDrmRightsInfo}
	 */
	DrmRightsInfo(DrmAgent.EDrmType type, EDrmRightsInfo status, boolean hasTimeConstraint, String startTime, String endTine,
			boolean hasIntervalConstraint, long intervalPeriodInSeconds, boolean hasCountConstraint, long initialCount, long countLeft)
	{
		mDrmType = type;
		mStatus = status;

		mHasTimeConstraint = hasTimeConstraint;
		// A null or unparseable string leaves the date null, whatever hasTimeConstraint says, so
		// callers must check for null.
		mStartTime = (startTime != null ? DrmHelperUtils.getTimeFromString(startTime) : null);
		mEndTime = (endTine != null ? DrmHelperUtils.getTimeFromString(endTine) : null);

		mHasIntervalConstraint = hasIntervalConstraint;
		mIntervalPeriodInSeconds = intervalPeriodInSeconds;

		mHasCountConstraint = hasCountConstraint;
		// Counts are kept exactly as passed; nothing checks that countLeft is at most
		// initialCount.
		mInitialCount = initialCount;
		mCountLeft = countLeft;
	}

	/**
	 * @return {@link VODrmRightsInfo#getCountLeft()}
	 */
	@Override
	public final long getCountLeft()
	{
		return mCountLeft;
	}

	/**
	 * @return {@link VODrmRightsInfo#getEndTime()}
	 */
	@Override
	public final Date getEndTime()
	{
		return mEndTime;
	}

	/**
	 * @return {@link VODrmRightsInfo#getInitialCount()}
	 */
	@Override
	public final long getInitialCount()
	{
		return mInitialCount;
	}

	/**
	 * {@link VODrmRightsInfo#getIntervalPeriodInSeconds()}
	 */
	@Override
	public final long getIntervalPeriodInSeconds()
	{
		// For example, a period of 3600 with the interval flag false returns -1.
		return hasIntervalConstraint() ? mIntervalPeriodInSeconds : -1;
	}

	/**
	 * @return {@link VODrmRightsInfo#getStartTime()}
	 */
	@Override
	public final Date getStartTime()
	{
		return mStartTime;
	}

	/**
	 * @return {@link VODrmRightsInfo#getStatus()}
	 */
	@Override
	final public EDrmRightsInfo getStatus()
	{
		return mStatus;
	}

	/**
	 * @return {@link VODrmRightsInfo#hasCountConstraint()}
	 */
	@Override
	final public boolean hasCountConstraint()
	{
		return mHasCountConstraint;
	}

	/**
	 * @return {@link VODrmRightsInfo#hasIntervalConstraint()}
	 */
	@Override
	final public boolean hasIntervalConstraint()
	{
		return mHasIntervalConstraint;
	}

	/**
	 * @return {@link VODrmRightsInfo#hasTimeConstraint()}
	 */
	@Override
	final public boolean hasTimeConstraint()
	{
		return mHasTimeConstraint;
	}
}
