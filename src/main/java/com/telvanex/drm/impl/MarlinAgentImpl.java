package com.telvanex.drm.impl;

import com.telvanex.drm.VOMarlinAgent;

/**
 * This class is a no op implementation of MarlinAgent; it is never initialized.
 * 
 */
public final class MarlinAgentImpl implements VOMarlinAgent {
	/**
	 * Error log tag.
	 */
	private String tag = "MarlinAgent";

	/**
	 * global variable for initialize.
	 */
	private boolean initialized = false;

	/**
	 * global variable for decryptorflag.
	 */
	private boolean decryptorFlag = false;

	/**
	 * global variable for decryptoroption.
	 */
	private boolean decryptorOption = false;

	/**
	 * Creates the agent in the uninitialized state.
	 * 
	 */
	public MarlinAgentImpl() {
        // Nothing in this class sets initialized to true, so setDecryptor always throws.
        initialized = false;
	}

    /**
     * @brief This method Use to set the marlin decryptor option.
     * 
     * @param flag
     *            set the decryptor flag.
     * @param enable
     *            set the decryptor option.
     * 
     * @throws UnsupportedOperationException
     */
	@Override
	public final void setDecryptor(final boolean flag, final boolean enable)
			throws UnsupportedOperationException {
		// The check runs before the assignments, so both flags stay false.
		if (!initialized) {
			throw new UnsupportedOperationException();
		}
		this.decryptorFlag = flag;
		this.decryptorOption = enable;
	}

}
