package it.mediaset.premiumplay.discretix.secureplayer.drm;

import android.content.Context;
import android.os.Bundle;

/**
 * La classe DRMManager funziona da Manager, per hidare al mondo esterno le classi
 * specifiche dei mezzi DRM che potrebbero essere usate a seconda dei casi.
 * Una gestione accentrata di questi mezzi, permette al client l'utilizzo di un solo
 * Manager, delegando con le opportune configurazioni il reale mezzo da usare.
 * 
 * @see DRMClient.Builder()
 * 
 */
public class DRMManager {
	/**
	 * The single shared instance. It is created on the first getInstance() call and never
	 * replaced, so every caller goes through the same DRMClient.
	 */
	private static DRMManager instance = null;
	/**
	 * Set once in the constructor and never reassigned, so all operations below use the same
	 * client.
	 */
	private DRMClient mDrmClient = null;
	
	private DRMManager() {
		// Always the Discretix client. Builder returns non-null for DISCRETIX, so the methods
		// below use mDrmClient without a null check. With a type that Builder leaves null, every
		// method below would throw NullPointerException.
		mDrmClient = DRMClient.Builder(DRMClient.DRM_CLIENT_TYPE.DISCRETIX);
	}
	
	public static DRMManager getInstance() {
		// The check and assignment are not synchronized. The first call should come from a single
		// thread so that only one DRMManager is built.
		if(instance == null)
			instance = new DRMManager();
		
		return instance;
	}
	
	/* ###############################################################################
	 *  METODI richiamati dal client per eseguire le operazioni con i diversi mezzi DRM
	 ###################################################################################*/
	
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
	public void doDeviceIndividualization(Context context, DRMClient.OnDRMOperationListener listener, Bundle eventData) {
		// The name differs from the client's: device individualization maps to doPersonalization.
		// Returns at once; the outcome arrives only through listener.
		this.mDrmClient.doPersonalization(context, listener, eventData);
	}
	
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
	public void doVerifyRights(Context context, DRMClient.OnDRMOperationListener listener, Bundle eventData) {
		// Returns before the check finishes. The result reaches the caller only through listener.
		this.mDrmClient.doVerifyRights(context, listener, eventData);
	}
	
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
	public void doAcquireRights(Context context, DRMClient.OnDRMOperationListener listener, Bundle eventData) {
		// Forwards to doAquireRights, the client's spelling of the same operation.
		this.mDrmClient.doAquireRights(context, listener, eventData);
	}
	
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
	public void getRightsInfo(Context context, DRMClient.OnDRMOperationListener listener, Bundle eventData) {
		// eventData is passed through untouched. The keys it must carry are defined by the client
		// in use.
		this.mDrmClient.getRightsInfo(context, listener, eventData);
	}
	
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
	public void doAppDeauthorization(Context context, DRMClient.OnDRMOperationListener listener) {
		// No Bundle here; the client receives only context and listener.
		this.mDrmClient.doAppDeauthorization(context, listener);
	}
	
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
	public void getUniqueId(Context context, DRMClient.OnDRMOperationListener listener) {
		// There is no return value. Anything produced reaches the caller only through listener.
		this.mDrmClient.getUniqueId(context, listener);
	}
	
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
	public void isRooted(Context context, DRMClient.OnDRMOperationListener listener) {
		// Like getUniqueId, the answer can only come back through listener's eventData.
		this.mDrmClient.isRooted(context, listener);
	}
}
