/*
 * Response type with no parsing of its own. handleResponse hands the raw bytes straight to the
 * superclass. Nothing in this class calls commonFields, so the result code, message and resultObj
 * keep their defaults here.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import java.util.ArrayList;

/***
 * Response DoReportingGetAdv
 *
 */

public class DoReportingGetAdvResponse extends BaseResponse {

	private ArrayList<GenericData> arrayList;
	private int contentTotalResult; 
	private ArrayList<String> facetList;


	public DoReportingGetAdvResponse(AbstractNetworkService caller, int taskId){
		super(caller, taskId);
	}

	@Override
	public void handleResponse(byte[] data, String contentType)	{
		super.handleResponse(data, contentType);
	}

	@SuppressWarnings("unused")
	private void parseData(byte[] data){
	}

	
	
}
