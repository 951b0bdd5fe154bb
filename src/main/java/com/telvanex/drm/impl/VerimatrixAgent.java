package com.telvanex.drm.impl;

import com.telvanex.common.VOLogger;
import com.telvanex.drm.VOVerimatrixAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;
import com.telvanex.voplayer.VOPlayer;

/**
 * Process-wide singleton. The keys are static, but the company name and boot address belong to the
 * single instance.
 */
public class VerimatrixAgent implements VOVerimatrixAgent {
	private String logTag = "VerimatrixAgent";
	private String companyName = null;
	private String bootAddress= null;
	private static String  customerKey= null;
	private static String  licenseKey= null;
	private static VerimatrixAgent instance = null;
	private VerimatrixAgent (VOPlayer player){
		VOLogger.i(logTag,"VerimatrixAgent:Constructor player = "+player);
	}

	private VerimatrixAgent(){
	}

	/**
	 * Get the instance of Verimatrix agent
	 * @return instance
	 * 		   Pointer to Verimatrix agent object
	 */
	public synchronized static VerimatrixAgent getInstance()
	{
   	 	// getInstance and initInstance share the class lock, so two threads cannot each create an
   	 	// instance.
   	 	if( instance == null )
   	 		instance = new VerimatrixAgent();
   	 	return instance;
	}
	/**
	 * This method returns the instance of Verimatrix agent and stores the keys used by createClient.
	 * @param player
	 *		  VOPlayer instance, only logged when the agent is first created.
	 * @return instance
	 * 		  Pointer to Verimatrix agent object
	 */
	 public synchronized static VerimatrixAgent initInstance(VOPlayer player,String aCustomerKey,
			 String aLicenseKey)
	{
		// The player is used only when this call creates the agent. The keys are overwritten on
		// every call, even if the instance already exists.
		if( instance == null )
			instance = new VerimatrixAgent(player);
		customerKey = aCustomerKey;
		licenseKey = aLicenseKey;
		return instance;
	}
	private native void JarSoAlignedSqNVxlDGDF1080401(String companyName,String bootAddress,
			String aCustomerKey,
			String aLicenseKey);
	private native void SqNVxDlDGDFGDHDZARDDEOUB123002();
	/* (non-Javadoc)
	 * @see com.telvanex.drm.VOVerimatrixAgent#createClient()
	 */
	@Override
	public synchronized void createClient() throws VOException {
		VOLogger.i(logTag,"VerimatrixAgent:createClient");
		// All four values must be set before this call: company name and boot address through the
		// setters, the keys through initInstance. Any null one gives ERROR_BAD_ARGUMENTS before
		// native code runs. Empty strings pass this check.
		if((companyName == null)||
				(bootAddress == null) ||
				(customerKey == null)||(licenseKey == null))
			throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);

		JarSoAlignedSqNVxlDGDF1080401(companyName,bootAddress,
				customerKey,
				licenseKey);
	}
	/* (non-Javadoc)
	 * @see com.telvanex.drm.VOVerimatrixAgent#releaseClient()
	 */
	@Override
	public synchronized void releaseClient() {
		VOLogger.i(logTag,"VerimatrixAgent:releaseClient");
		SqNVxDlDGDFGDHDZARDDEOUB123002();
	}

	public final String getBootAddress() {
		return bootAddress;
	}


	public final String getCompanyName() {
		return companyName;
	}




	/* (non-Javadoc)
	 * @see com.telvanex.drm.VOVerimatrixAgent#setBootAddress(java.lang.String)
	 */
	@Override
	public void setBootAddress(String aBootAddress) {
		bootAddress = aBootAddress;
		VOLogger.i(logTag,"VerimatrixAgent:setCompanyName mBootAddress = "
				+ bootAddress);
	}
	/* (non-Javadoc)
	 * @see com.telvanex.drm.VOVerimatrixAgent#setCompanyName(java.lang.String)
	 */
	@Override
	public void setCompanyName(String aCompanyName) {
		companyName = aCompanyName;
		VOLogger.i(logTag,"VerimatrixAgent:setCompanyName mBootAddressSet = "
				+ companyName);
	}



}
