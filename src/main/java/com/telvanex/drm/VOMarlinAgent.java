package com.telvanex.drm;

/**
 * VOMarlinAgent provides the methods that are implemented by the Marlin DRM agent.
 * 
 */
public interface VOMarlinAgent {

    /**
     * Set the Marlin decryptor option.
     */
    public void setDecryptor(boolean flag, boolean enable) throws UnsupportedOperationException;

}
