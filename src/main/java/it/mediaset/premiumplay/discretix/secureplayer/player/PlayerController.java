package it.mediaset.premiumplay.discretix.secureplayer.player;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import it.mediaset.premiumplay.discretix.secureplayer.player.settings.model.Asset;
import it.mediaset.premiumplay.discretix.secureplayer.player.views.PlayerView;

import java.util.ArrayList;

/**
 * La classe PlayerController è una classe astratta, che tutte le classi di tipo
 * PlayerController dovranno implementare. Lo scopo è quello di fornire
 * una struttura molto libera, che possa ispirare soluzioni differenti,
 * per sviluppare diverse soluzioni.
 * 
 * I PlayerController non fanno altro che prendere delle decisioni in base
 * ad alcuni @link Player invocando una serie di metodi, che agiscono su di 
 * esso. Di solito, si gestisce il Player, nascondendo/mostrando alcuni
 * componenti della Player View.
 * 
 */

@SuppressWarnings("unused")
public abstract class PlayerController extends FrameLayout {
	
	//################################### Define ##################################
	
	/**
	 * Enum per indicare i componenti della Player View Controller
	 * visibili oppure no.
	 *<p>
	 * Questo enum permette al client di scegliere quale componente
	 * della player view controller rendere visibile oppure no. 
	 * A seconda dei casi d'uso, la Player view controller ha bisogno di
	 * rendere invisibili i componenti con i quali l'utente può interagire.
	 *</p>
	 *
	 * @see PlayerController.setViewVisibility()
	 * 
	 */
    public enum COMPONENT_PLAYER_CONTROLLER {
		/**
		 * Targets for setViewVisibility(). setVisibleComponent() takes PlayerView's enum of the
		 * same name instead, so values of the two are not interchangeable.
		 */
		PLAY,
		PAUSE,
		STOP,
		SETTINGS,
		VOLUME_PROGRESSBAR,
		MENU
    };
	
	
	/**
	 * Enum per elencare le diverse azioni che è possibile fare su un Player
	 * controlleer view.
	 *<p>
	 * Si tratta di un Enum che elenca tutte le azioni possibili su un
	 * Player controller view. Quindi tutte le possibili Interaction che
	 * un utente potrebbe fare sui componenti di quest'ultimo.
	 *</p>
	 * 
	 */
	public enum PLAYER_ACTIONS {
		/**
		 * Actions reported through OnPlayerControllerListener. The Bundle that goes with each
		 * action depends on the action.
		 */
		PLAY_OR_PAUSE,
		FAST_BACKWARD,
		FAST_FORWARD,
		SEEK_START,
		SEEK_STOP,
		SEEK_PROGRESS_CHANGED,
        OPTIONS,
        ASSET
	};
	
	//################################ Callback and Interface ############################
	
	/**
	 * Interfaccia utilizzata per permettere agli implementors
	 * di avvisare le notifiche di azioni verificatesi nella view del
	 * player controller.
	 *<p>
	 * L'interfaccia contiene un metodo: per ogni azione svolta su un 
	 * Player Controller view, fa invocare l'opportuna callback.
	 *</p>
	 * 
	 */
	public interface OnPlayerControllerListener {
		/**
		 * Callback richiamata al verificarsi di nuove azioni nella view del player.
		 * 
		 * @param actionType L'azione verificatasi.
		 * @param args Bundle con altri argomenti di supporto.
		 * 
		 * @return Si eseguono operazioni nella callback e viene restituito
		 * un boolean che sta a indicare il risultato dell'azione intrapresa.
		 */
		boolean onPlayerControllerAction(PLAYER_ACTIONS actionType, Bundle args);
	};
	
	/**
	 * Metodo per aggiungere il listener all'opportuna variabile d'istanza.
	 * 
	 * @param listener Callback da richiamare alla fine di un'operazione.
	 */
	public void setOnPlayerControllerListener(OnPlayerControllerListener listener) {
		// Replaces any earlier listener; only one is held. Until one is set mListener is null, so
		// subclasses must check it before reporting an action.
		this.mListener = listener;
	}
	
	//#################################### Attributi ###########################
	protected OnPlayerControllerListener mListener = null;
	/**
	 * The Context given to the constructor, kept for subclasses.
	 */
	protected Context mContext = null;
	
		
	
	//#################################### Costruttori e metodi statici #############################
	public PlayerController(Context context) {
		// Three constructors matching FrameLayout's. The controller can be built in code, or
		// inflated from XML with attributes and an optional default style.
		super(context);
		this.mContext = context;
	}

	public PlayerController(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public PlayerController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}
	
	//#################################### Metodi della classe PlayerController #############################
	
	/*
	 *################################# Metodi astratti, che i subclassi devono ridefinire ##################
	 *####################################################################################################### */
	
	public abstract void init();
	
	/* ################################# Metodi East Egg  #################################  */
	//TODO: da definire
	public abstract void setAssets(ArrayList<Asset> playlist);
	   
	/**
	 * Callback da implementare per notificare eventi che si possono verificare
	 * sulla Player view.
	 * 
	 * @return Se l'operazione è andata a buon fine restituisce true, altrimenti false.
	 */
	public abstract boolean onPlayerViewTouched();
   
	/*
	 *################################# Metodi astratti, che i subclassi devono ridefinire ##################
	 *####################################################################################################### */
	
	public abstract void updatePlayerControllerStatus(Player.PLAYER_STATUS playerStatus);
	   
	/*
	 *################################# Metodi astratti, che i subclassi devono ridefinire ####################
	 *######################################################################################################### */
	
	public abstract void updateSeekbar(int position, int secondaryProgress);
	   
	/* ################## Metodi veramente astratti  (sono metodi che devono essere comunque definiti) ######### */
	
	/**
	 * Metodo per settare la visibilità di un componente specifico della
	 * view del player controllerer.
	 * 
	 * @param component Componente da rendere visibile/invisibile.
	 * @param visibilityStatus Visibilità del componente.
	 */
	public abstract void setViewVisibility( COMPONENT_PLAYER_CONTROLLER component, int visibilityStatus );
	
	
	/**
	 * Metodo per ridefinire la visibilità di un componente specifico della
	 * view del player controllerer.
	 *<p>
	 * Questo metodo può rappresentare un'alternativa al setViewVisibility.
	 * In pratica questo metodo ti permette di espandere le versioni
	 * di un apk, rendendo visibile un componente a seconda del tipo di
	 * versione (FREE/PREMIUM, GO/NOT GO) in cui ti potresti trovare.
	 *</p>
	 * 
	 * @param component Componente da rendere visibile/invisibile.
	 * @param visibilityStatus Visibilità del componente.
	 */
	public abstract void setVisibleComponent( PlayerView.COMPONENT_PLAYER_CONTROLLER component, int visibilityStatus );
	
    
    
    /* ######################################################################################## 
     * 					FINE DEI METODI COMUNI, A PRESCINDERE DAL MEDIA PLAYER
     ########################################################################################  */
	
}
