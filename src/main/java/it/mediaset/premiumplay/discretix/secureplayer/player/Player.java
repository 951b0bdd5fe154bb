package it.mediaset.premiumplay.discretix.secureplayer.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import it.mediaset.premiumplay.discretix.secureplayer.player.settings.model.Asset;

import java.util.ArrayList;

/**
 * La classe Player è una classe astratta, che tutte le classi di tipo
 * Player dovranno implementare. Questa classe espone un'interfaccia
 * agnostica rispetto al tipo di player implementato. Si tratta di 
 * metodi che devono permettere al PlayerController di gestire azioni 
 * sul Player, a prescindere da che tipo di player interno si sta usando.
 * 
 * Inoltre, la classe deve assumersi l'onore di comunicare gli eventi
 * provenienti dal player interno, tramite un opportuno OnPlayerListener.
 * 
 */ 
@SuppressWarnings("unused")
public abstract class Player extends FrameLayout {
	
	/* ###################################### Define  ##########################  */
	
	/**
	 * Enum per rappresentare i receventi, da parte del player.
	 *<p>
	 * L'Enum seguirà l'eveluzione dei PLAYER_STATUS, dal momento che quest'ultimo
	 * enum rappresenta un evento del Player View, che il Player genera e comunica.
	 *</p>
	 * 
	 */
	public enum PLAYER_EVENT {
		/**
		 * Events the player sends through OnPlayerListener. The Bundle passed with each one
		 * differs by event type, so a listener must switch on the event before reading it.
		 */
		ERROR,
		INFO,
		CHANGE_SYSTEM_VISIBILITY,
		PLAY_PAUSE,
		FAST_FORWARD,
		FAST_BACKWARD,
        SEEKBAR_CHANGE,
        ASSET
	};
	
	public enum PLAYER_ERROR {
		INIT_ERROR,
        OPEN_ERROR
	};
	
	/**
	 * Enum per rappresentare lo status corrente del player.
	 *<p>
	 * Lo status varierà a seconda di come si evolve il processo di riproduzione.
	 *</p>
	 * 
	 */
	public enum PLAYER_STATUS {
		/**
		 * Type of mPlayerStatus. ERROR and IDLE are ordinary states here, separate from the player
		 * having no status yet.
		 */
		ERROR,
		IDLE,
		PREPARING,
		PREPARED,
		BUFFERING,
		PLAYING,
		PAUSED,
		PLAYBACK_COMPLETED,
		FIRST_FRAME_RENDERED,
		RESUME
    };
    
    /* ######################### Attributi della classe Player  #########################  */
	protected Context mContext = null;
	/**
	 * Null until setOnPlayerViewListener is called. Subclasses must check it before firing an
	 * event, or the first event throws NullPointerException.
	 */
	protected OnPlayerListener mListener = null;
	/**
	 * Null until a subclass sets it. Null means no state has been reported yet, which is not the
	 * same as IDLE.
	 */
	protected PLAYER_STATUS mPlayerStatus = null;
	
	
	/* ######################### Callback and interfaces  ###########################  */
	
	/**
	 * L'interfaccia permette al Player View di informare una
	 * classe di qualche tipo (tipicamente una Activity), di avvenuti
	 * eventi da parte di qualche componente esterno.
	 *<p>
	 * L'implementor dovrà gestire i PLAYER_EVENT notificati. L'eventData
	 * sarà un Bundle che varia a seconda del tipo di PLAYER_EVENT passato. 
	 *</p>
	 * 
	 */
	public interface OnPlayerListener {
		void onPlayerEvent( PLAYER_EVENT player_event, Bundle eventData );
	};
	
	/**
	 * Metodo per aggiungere il listener all'opportuna variabile d'istanza.
	 * Il callback è un OnPlayerListener, che lancerà gli eventi richiesti.
	 * 
	 * @param listener
	 */
	public void setOnPlayerViewListener( OnPlayerListener listener ) {
		// Replaces any earlier listener; only one listener is held at a time. Passing null stops
		// events only where subclasses check for null before calling.
		this.mListener = listener;
	}
	
		
	
	/* #############################  Costruttori e metodi statici #############################  */
	
	public Player(Context context) {
		// The three constructors mirror FrameLayout's. That lets the player be created in code
		// with one argument, or inflated from XML with two or three. Each one stores context in
		// mContext for subclasses.
		super(context);
		mContext = context;
	}

	public Player(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * defStyle is passed to FrameLayout unchanged.
	 */
	public Player(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
		
	/* ####################################################################################
	 * 									METODI ASTRATTI
	 *####################################################################################*/
	
	/* ################################# Init Player  ##########################################  */
	
	/**
	 * Metodo per inizializzare il Player. Si deve occupare di allocare tutte le risorse
	 * necessarie per poter riprodurre contenuti.
	 * 
	 */
	public abstract void init();
	
	/* ################################# Metodi East Egg  ####################################  */
	
	/**
	 * Metodo per richiamare l'interfaccia da parte del PlayerController
	 * sotto forma di metodi per leggere da una playlist.
	 * 
	 * @param playlist
	 */
	public abstract void setAsset(ArrayList<Asset> playlist);
	
	/**
	 * Metodo per aggiornare la gestione di un asset, da parte del PlayerCotroller, a partire 
	 * da dei Side Effect sul Player.
	 * 
	 * @param asset
	 */
	public abstract void setAssetOnClick(Asset asset);
	
	
	/* ################################# Metodi sulla gestione del player   ################################  */
	
	/**
	 * Metodo per sapere lo stato della variabile isCompleted, che indica se il player ha
	 * riprodotto o no la risorsa per intero. Il metodo si basa su un controllo di coerenza 
	 * sommario, basato sulla durata e la posizione corrente del player corrente.
	 *<p>
	 * La differenza tra questo metodo e 'isPlaying', sta nella semantica. Se il player e' in
	 * fase di riproduzione, isPlaying restituisce true. Anche se il player e' completato, il
	 * suo stato rimane PAUSE, invece che COMPLETED.
	 *</p>
	 * 
	 * @return <p> isCompleted </p>
	 */
	public abstract boolean isCompleted();
	
	
	/**
	 * Metodo per sapere lo stato della variabile isOpenPlayerCompleted, che indica se il player ha
	 * completato le procedure di apertura del contentuto richiesto.
	 * 
	 * @return <p> isOpenPlayerCompleted </p>
	 */
	public abstract boolean isOpenPlayerCompleted();
	
	/**
	 * Metodo per impostare se il player ha gia' concluso la sua esecuzione.
	 * 
	 * @param isCompleted
	 */
	public abstract void setIsCompleted(boolean isCompleted);
	
	/**
	 * Metodo per impostare il path del video a inizio riproduzione.
	 * 
	 * @param path
	 */
	public abstract void setVideoPath(String path);
	
	/**
	 * Metodo per impostare il path del video a inizio riproduzione
	 * oltre allo start expire e end expire, che saranno inseriti
	 * come query param.
	 * 
	 * @param path le url del file da riprodurre
     * @param offsetStartExpire epoch del tempo di inizio di riproduzione
     * @param offsetEndExpire epoch del tempo di fine di riproduzione
	 */
	public abstract void setVideoPath(String path, int offsetStartExpire, int offsetEndExpire);
	
	/**
	 * Alternativa al setVideoPath.
	 * @param uri
	 */
	public abstract void setVideoURI(Uri uri);
	
	/**
	 * Metodo per far iniziare la riproduzione di un contenuto.
	 */
	public abstract void start();
	
	/**
	 * Metodo per mettere in pausa il contenuto in riproduzione.
	 */
	public abstract void pause();
	
	/**
	 * Metodo per far terminare la riproduzione.
	 */
	public abstract void stopPlayback();
	
	/**
	 * Metodo per ottenere la durata (espressa in millisecondi) del contenuto in
	 * riproduzione.
	 * 
	 * @return <p> Restituisce la durata del contenuto in esecuzione, se espressa,
	 * 			   altrimenti ritorna 0. </p>
	 */
	public abstract int getDuration();
	
	/**
	 * Ritorna la posizione corrente del player.
	 * 
	 * @return <p> Intero rappresentante la posizione corrente, in millisecondi. </p>
	 */
	public abstract int getCurrentPosition();
	
	/**
	 * Metodo per far andare alla posizione specificata.
	 * 
	 * @param millis <p> Posizione in millisecondi </p>
	 */
	public abstract void seekTo(int millis);
	
	/**
	 * Metodo per capire se il player sta riproducendo o no.
	 * @return
	 */
	public abstract boolean isPlaying();
	
	/**
	 * Restituisce la percentuale del buffer che è stato scaricato dal player.
	 * 
	 * 
	 * @return <p> Un intero che rappresenta la percentuale, su un valore
	 * compreso tra 0 e 100 </p>
	 */
	public abstract int getBufferPercentage();
	
	/**
	 * Restituisce l'ID relativo all'audio session del player.
	 * 
	 * @return <p> Un intero che rappresenta l'id del audio session </p>
	 */
	public abstract int getAudioSessionId();
	
	
	/**
	 * Verifica se l'opzione di backward seeking è stata abilitata.
	 * 
	 * @return <p> TRUE/FALSE </p>
	 */
	public abstract boolean canSeekBackward();
	
	
	/**
	 * Verifica se l'opzione di Pause è stata abilitata.
	 * 
	 * @return <p> TRUE/FALSE </p>
	 */
	public abstract boolean canPause();
	
	/**
	 * Verifica se l'opzione di FORWARD seeking è stata abilitata.
	 * 
	 * @return <p> TRUE/FALSE </p>
	 */
	public abstract boolean canSeekForward();
	

	/**
	 * Metodo per sospendere le procedure di riproduzione del player.
	 */
	public abstract void suspend();
	
	/**
	 * Metodo per far riprendere le procedure di riproduzione del player.
	 */
	public abstract void resume();
	
}
