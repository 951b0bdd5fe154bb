/*
 * Defines the integer codes carried as Message.what between components that talk through Android
 * Messengers, and sends one such message with an optional Bundle payload. Callers get the single
 * shared object from getInstance, then call sendMessage with their own Messenger, which is
 * attached as replyTo so the receiving side can answer on it.
 */
package com.lantanor.downloadmanager.messages;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class Messages
{
	//Singleton Class Implementation
	private static Messages _instance;
	
	/**
	 * Each code travels as the message's what value, so every value here must stay distinct.
	 * Values 18 and 19 are not assigned in this list.
	 */
	public static final int REGISTER_CLIENT = 1;
	public static final int CLIENT_REGISTERED = 2;
	public static final int START_DOWNLOAD = 3;
	public static final int START_DOWNLOAD_NOW = 4;
	public static final int ASK_FOR_PROGRESS = 5;
	public static final int PAUSE_DOWNLOAD_BY_ID = 6;
	public static final int RESUME_DOWNLOAD_BY_ID = 7;
	public static final int CANCEL_DOWNLOAD_BY_ID = 8;
	public static final int DELETE_CONTENT_BY_ID = 9;
	public static final int DOWNLOAD_STATUS_BY_ID = 10;
	public static final int PATH_MANIFEST = 11;
	public static final int SIZE_OF_DOWNLOADED_CONTENT_BY_ID = 12;
	public static final int PAUSE_ALL_DOWNLOADS = 13;
	public static final int FLUSH_QUEUE = 14;
	public static final int NUMBER_OF_DOWNLOADS = 15;
	public static final int IDENTIFIER_LIST_FOR_ALL_DOWNLOADS = 16;
	public static final int DOWNLOAD_EVENT = 17;
	public static final int INIT = 20;
	public static final int ENQUEUE_DOWNLOAD = 21 ;
	public static final int RESUME_ALL_DOWNLOADS = 22;
	public static final int PATH_FOR_SRT = 23;
	public static final int PATH_FIRST_TS = 24;
	public static final int RESUME = 25;
	public static final int SUSPEND = 26;
	public static final int RE_ENQUEUE_DOWNLOAD_BY_ID = 27;

	
	private Messages()
	{
		
	}
	
	/**
	 * Creates the object on the first call and hands the same object back on every later call.
	 */
	public static Messages getInstance()
	{
		if (_instance == null)
		{
			_instance = new Messages();
		}
		return _instance;
	}
	
	/**
	 * Returns true only when both messengers are non-null and send completes. If either messenger
	 * is null, nothing is sent and the result is false. A RemoteException from send is caught, so
	 * a failed delivery also yields false instead of an exception.
	 */
	public boolean sendMessage(Messenger thisMessenger, Messenger otherMessenger, Bundle messageBundle, int messageType)
	{
		boolean to_return = false;
		try 
		{
			if (thisMessenger != null && otherMessenger != null)
			{
				Message m = Message.obtain(null, messageType);
				m.replyTo = thisMessenger;
				// With a null bundle, the message carries only its type and reply messenger.
				if (messageBundle != null)
				{
					m.setData(messageBundle);
				}
				otherMessenger.send(m);
				to_return = true;
			}
		}
		catch (RemoteException e) 
		{

		}
		return to_return;
	}
}
