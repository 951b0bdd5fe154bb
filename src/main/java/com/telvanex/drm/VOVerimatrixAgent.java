package com.telvanex.drm;

import com.telvanex.exceptions.VOException;

/**
 * VOVerimatrixAgent provides the methods that are implemented by the Verimatrix DRM agent.
 * 
 */
public interface VOVerimatrixAgent {

    /**
     * Create the Verimatrix client. Set the company name and the boot address first.
     */
    public void createClient() throws VOException;

    /**
     * Release the Verimatrix client.
     */
    public void releaseClient();

    /**
     * Set the address of the Verimatrix boot server.
     */
    public void setBootAddress(String bootAddress);

    /**
     * Set the company name.
     */
    public void setCompanyName(String companyName);

}
