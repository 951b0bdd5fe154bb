package it.mediaset.premiumplay.download;

/**
 * Stored in VideoContainer; NEW clears and INITIALIZED sets the license flag in
 * updateSerializedData.
 */
public enum DownloadState {
    UNAVAILABLE,
    NEW,
    INITIALIZED,
    /** Stato prima di avviare un download */
    PREPARED,
    ERROR_NOT_STARTED,
    /** Quando download ancora non iniziato */
    IN_QUEUE,
    /** Download iniziato */
    DOWNLOADING,
    RENEWINGKEYS,
    PAUSED,
    /** Errore generico durante il download */
    ERROR,
    /** Download completato */
    COMPLETED,
}
