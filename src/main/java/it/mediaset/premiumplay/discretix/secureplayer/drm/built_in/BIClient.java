package it.mediaset.premiumplay.discretix.secureplayer.drm.built_in;

import android.content.Context;
import android.os.Bundle;

import it.mediaset.premiumplay.discretix.secureplayer.drm.DRMClient;

/**
 * Classe costruita per simulare lo stesso funzionamento e la struttura dei
 * DRMClient, ma senza alcuna vera operazione DRM legata ad essa, limitandosi 
 * a notificare al chiamante l'avvenuta operazioni con successo.
 *<p>
 * NB. Questa classe viene usata come sostituto in attesa di una vera 
 * implementazione di DRM.
 *</p>
 * 
 * @see DRMClient
 * 
 */
public class BIClient extends DRMClient {

	/**
	 * Each stub calls the listener synchronously, on the caller's thread, before returning. It
	 * always passes isSuccess true and null eventData. A null listener throws
	 * NullPointerException.
	 */
	@Override
	public void doPersonalization(Context context,
			OnDRMOperationListener listener, Bundle eventData) {
		listener.onDRMOperationCompleted(true, null);
	}

	@Override
	public void doVerifyRights(Context context,
			OnDRMOperationListener listener, Bundle eventData) {
		listener.onDRMOperationCompleted(true, null);
	}

	@Override
	public void doAquireRights(Context context,
			OnDRMOperationListener listener, Bundle eventData) {
		listener.onDRMOperationCompleted(true, null);
	}

	@Override
	public void getRightsInfo(Context context,
			OnDRMOperationListener listener, Bundle eventData) {
		listener.onDRMOperationCompleted(true, null);
	}

	@Override
	public void doAppDeauthorization(Context context,
			OnDRMOperationListener listener) {
		listener.onDRMOperationCompleted(true, null);
	}

	@Override
	public void getUniqueId(Context context, OnDRMOperationListener listener) {
		
	}

	@Override
	public void isRooted(Context context, OnDRMOperationListener listener) {
		
	}

}
