package it.mediaset.premiumplay.discretix.secureplayer.drm;

import android.content.Context;
import android.os.Bundle;

import it.mediaset.premiumplay.discretix.secureplayer.drm.discretix.DXClient;

/**
 * La classe DRMClient è una classe che permette di creare un DRMController
 * generico, con tutte le operazioni che un qualsiasi DRMClient dovrebbe
 * supportare.
 *<p>
 * Con il metodo statico Builder() si può creare un DRMClient di una specifica
 * libreria DRM.
 *</p>
 */
public abstract class DRMClient {
	
	/**
	 * Enum per i Client DRM supportati.
	 * 
	 */
	public enum DRM_CLIENT_TYPE {
		/**
		 * Only DISCRETIX is built by Builder(); for NATIVE, NEXSTREAM and MS_SDK it returns null.
		 */
		NATIVE,
		DISCRETIX,
		NEXSTREAM,
		MS_SDK
	}
	
	/**
	 * Interfaccia per notificare il completamento di un'operazione asincrona.
	 *<p>
	 * L'argomento eventData varia in base all'operazione richiesta. Consultare
	 * la documentazione per ogni specifica operazione/Client, per sapere il
	 * contenuto di eventData.
	 *</p>
	 * 
	 */
	public interface OnDRMOperationListener {
		/**
		 * Evento richiamato al termine di un'operazione DRM asincrona.
		 * 
		 * @param isSuccess <p> Indica l'esito dell'operazione</p>
		 * @param eventData <p> Un parametro di tipo Bundle che può essere
		 * non-NULL </p>
		 */
		public void onDRMOperationCompleted( boolean isSuccess, Bundle eventData );
	};
	
	/**
	 * Metodo Factory per la creazione di una sottoclasse di DRMClient, rappresentante
	 * un DRM Client specifico.
	 * 
	 * @param drmClientType <p> Il tipo di DRM Client da istanziare </p>
	 * @return <p> Un oggetto DRMClient specifico richiesto. Se non risulta essere tra quelli
	 * supportati, ritorna null.</p>
     */
	public static DRMClient Builder(DRM_CLIENT_TYPE drmClientType) {
		// Stays null unless a case below assigns it. Callers must check the result before using
		// it.
		DRMClient drmClient = null;
		
		// Switching on a null drmClientType throws NullPointerException before any case runs.
		switch(drmClientType) {
		case DISCRETIX:
			// A new DXClient on every call. Builder keeps no cache, so two calls give two separate
			// clients.
			drmClient = new DXClient();
			break;
		case NATIVE:
			// TODO: Da implementare.
			break;
		case NEXSTREAM:
			// TODO: Da implementare.
			break;
		case MS_SDK:
			// TODO: Da implementare.
			break;
		}
		
		return drmClient;
	}
	
	
	/* ##############################  METODI Astratti della classe  #########################  */
	
	/**
	 * Metodo per eseguire la procedura di Device Individualization (Personalization).
	 * Al termine dell'operazione asincrona, la classe richiama
	 * il metodo OnDRMOperationListener.onDRMOperationCompleted().
	 * 
	 * @param context <p> Il contesto dell'activity </p>
	 * @param listener <p> Il parametro rappresenta un referimento al callback che
	 *        verrà chiamato al completamento della richiesta.
	 *     </p>
	 * @param eventData <p> 
	 * Il parametro è un Bundle che contiene tutti i dati necessari ad eseguire
	 * la chiamata DRM richiesta (gli implementor possono usare le opportune
	 * KEY per passare diversi parametri.)
	 *    </p>
	 */
	public abstract void doPersonalization(Context context, OnDRMOperationListener listener, Bundle eventData);
	
	/**
	 * Metodo per eseguire la procedura di verifica di un Rights (tramite DRM).
	 * Al termine dell'operazione asincrona, la classe richiama
	 * il metodo OnDRMOperationListener.onDRMOperationCompleted().
	 * 
	 * @param context <p> Il contesto dell'activity </p>
	 * @param listener <p> Il parametro rappresenta un referimento al callback che
	 *        verrà chiamato al completamento della richiesta.
	 *     </p>
	 * @param eventData <p> 
	 * Il parametro è un Bundle che contiene tutti i dati necessari ad eseguire
	 * la chiamata DRM richiesta (gli implementor possono usare le opportune
	 * KEY per passare gli argomenti al mezzo DRM.)
	 *    </p>
	 */
	public abstract void doVerifyRights(Context context, OnDRMOperationListener listener, Bundle eventData);
	
	/**
	 * Metodo per eseguire la procedura di acquisizione di un Rights (tramite DRM).
	 * Al termine dell'operazione asincrona, la classe richiama
	 * il metodo OnDRMOperationListener.onDRMOperationCompleted().
	 * 
	 * @param context <p> Il contesto dell'activity </p>
	 * @param listener <p> Il parametro rappresenta un referimento al callback che
	 *        verrà chiamato al completamento della richiesta.
	 *     </p>
	 * @param eventData <p> 
	 * Il parametro è un Bundle che contiene tutti i dati necessari ad eseguire
	 * la chiamata DRM richiesta (gli implementor possono usare le opportune
	 * KEY per passare gli argomenti al mezzo DRM.)
	 *    </p>
	 */
	public abstract void doAquireRights(Context context, OnDRMOperationListener listener, Bundle eventData);
    	
	/**
	 * Metodo per eseguire la procedura di richiesta informazioni su un Rights.
	 * Al termine dell'operazione asincrona, la classe richiama
	 * il metodo OnDRMOperationListener.onDRMOperationCompleted().
	 * 
	 * @param context <p> Il contesto dell'activity </p>
	 * @param listener <p> Il parametro rappresenta un referimento al callback che
	 *        verrà chiamato al completamento della richiesta.
	 *     </p>
	 * @param eventData <p> 
	 * Il parametro è un Bundle che contiene tutti i dati necessari ad eseguire
	 * la chiamata DRM richiesta (gli implementor possono usare le opportune
	 * KEY per passare gli argomenti al mezzo DRM.)
	 *    </p>
	 */
    public abstract void getRightsInfo(Context context, OnDRMOperationListener listener, Bundle eventData);
    
    /**
	 * Metodo per eseguire une richiesta di deautorizzazione.
	 * Al termine dell'operazione asincrona, la classe richiama
	 * il metodo OnDRMOperationListener.onDRMOperationCompleted().
	 * 
	 * @param context <p> Il contesto dell'activity </p>
	 * @param listener <p> Il parametro rappresenta un referimento al callback che
	 *        verrà chiamato al completamento della richiesta.
	 *     </p>
	 */
    public abstract void doAppDeauthorization(Context context, OnDRMOperationListener listener);
    
    /**
	 * Metodo per richiedere l'ID unico del dispositivo
	 * Al termine dell'operazione asincrona, la classe richiama
	 * il metodo OnDRMOperationListener.onDRMOperationCompleted().
	 * 
	 * @param context <p> Il contesto dell'activity </p>
	 * @param listener <p> Il parametro rappresenta un referimento al callback che
	 *        verrà chiamato al completamento della richiesta.
	 *     </p>
	 */
    public abstract void getUniqueId(Context context, OnDRMOperationListener listener);
    
    /**
	 * Metodo per controllare la presenza o meno di ROOT sul dispositivo
	 * Al termine dell'operazione asincrona, la classe richiama
	 * il metodo OnDRMOperationListener.onDRMOperationCompleted().
	 * 
	 * @param context <p> Il contesto dell'activity </p>
	 * @param listener <p> Il parametro rappresenta un referimento al callback che
	 *        verrà chiamato al completamento della richiesta.
	 *     </p>
	 */
    public abstract void isRooted(Context context, OnDRMOperationListener listener);
}
