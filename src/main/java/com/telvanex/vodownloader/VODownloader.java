/*
 * Wraps a native downloader behind a Java API. An instance is built from an Android Context and a
 * content id, configured with setters that mostly forward straight to native methods, prepared
 * with asyncPrepare, then driven with start and stop. Results arrive later: native code calls
 * postEventFromNative with a weak reference to the instance, and that queues a Message on the
 * instance's EventHandler, so the prepared, error or info listener runs on the looper thread
 * chosen in the constructor. The application Context, cached unique identifier, licence file path
 * and asset-copy flag are static and shared by all instances. The constructor, reset and
 * setDataSource push the context-derived values to native code again before their main call.
 */
package com.telvanex.vodownloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telvanex.common.VOLibraryLoader;
import com.telvanex.common.VOLogger;
import com.telvanex.drm.VOMarlinAgent;
import com.telvanex.drm.VOPlayreadyAgent;
import com.telvanex.drm.VOVerimatrixAgent;
import com.telvanex.drm.VOViaccessAgent;
import com.telvanex.drm.VOWidevineAgent;
import com.telvanex.drm.impl.DrmAgent;
import com.telvanex.drm.impl.VerimatrixAgent;
import com.telvanex.drm.impl.UnsupportedPlayReadyAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.voplayer.VOPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class VODownloader
{
    /**
     * Declared before the static block, so the libraries are loaded before that block reads this
     * flag; Java runs static initializers in textual order.
     */
    private static final boolean	libraryLoaded = VOLibraryLoader.loadLibraries();
    
    /**
     * Read and incremented by each constructor to number the log tags; it is never decremented, so
     * tags stay unique for the life of the process.
     */
    private static	int	instanceCount = 0;

    /* Native handle, checked against 0 before dispatching events */
    private  int             mNativeContext = 0;
    /**
     * Kept only so setLocalServerPort can log it; the value itself is handed to native code by
     * setDownloadRootPath.
     */
    private  String downloadRootPath = null;

    static
    {
        // The class-wide native initializer runs only if the library load reported success;
        // otherwise it is skipped.
        if (true == libraryLoaded)
        {
            /* Initialize the common variables to all instances of the class, the library should have been loaded already before */
            SqNfDlDGDFGDHDZARDDEOUA123003();
        }
    }

    /* static native initialization */
    private static final native void SqNfDlDGDFGDHDZARDDEOUA123003();
    
    /* Context init for all instances of the class */
    private static Context      appContext = null;
    
    /* native instance initialization */
    private native void SqNfDlDGDFGDHDZARDDEOUA1230032();

    /* set the certificate path for the given context */
    private static native void SqNfDlDGDFGDHDZARDDEOUA123019(Context context, String certificatePath) throws IllegalStateException, SecurityException;
    
    /**
     * Declared with the empty Placeholder type as its element type; no shown Java method calls it.
     */
    private static native Placeholder[] SqNfDlDGDFGDHDZARDDEOUA123002(String sourceUri, String certificatePath);
    
    /* list the downloaded URLs under a root path */
    private static native String[] JarSoAlignedSqNfDl1080401(String rootPath);

    /* parameter retrieved from android context for offline usecase */
    private static	String	mUID = null;
    /**
     * Static, so the first successful copyLicenceToAppFolder call sets it for every instance; it
     * stays null if the copy fails.
     */
    private static	String	licenceFilePath = null;
    /**
     * Internal files directory path, filled by setApplicationPath; stays null when no Context was
     * given or getFilesDir returned null.
     */
    private String	applicationPath = null;
    
    /**
     * Replaced in the constructor by a numbered tag so log lines from several downloaders can be
     * told apart.
     */
    private String	logTag = "VODownloader";
    /**
     * The content id given to the constructor, passed to native setup and returned by getMediaId.
     */
    private String	mediaId = null;
    
    /* set the unique identifier from the android context */
    private native void SqNfDlDGDFGDHDZARDDEOUA12301a(Context context) throws IllegalStateException; 

    /**
     * The three listeners are null until their setters run; reset and asyncPrepare throw
     * IllegalStateException while any of them is still null.
     */
    private    OnPreparedListener    preparedListener;
    private    OnErrorListener          errorListener;
    private    OnInfoListener              infoListener;
    /**
     * Null when no looper was found or after internalCleanup; postEventFromNative drops events
     * while it is null.
     */
    private    EventHandler                eventHandler;

    /**
     * An inner (non-static) class, so the listener fields and logTag it reads belong to the
     * enclosing VODownloader, while gateway is the instance the constructor passes in, which is
     * that same object.
     */
    private final class EventHandler extends Handler
    {
        private VODownloader gateway = null;

        /**
         * Binding to the given looper means each message sent to this handler runs on that
         * looper's thread, not on the thread that posted it.
         */
        public EventHandler(VODownloader gateway, Looper looper)
        {
            super(looper);

            this.gateway = gateway;
        }

        /**
         * Dispatches on msg.what and passes msg.arg1 and msg.arg2 to the listener as its what and
         * extra. For example, a message with what 100, arg1 104 and arg2 0 becomes onInfo(gateway,
         * 104, 0).
         */
        @Override
        public final void handleMessage(Message msg)
        {
            VOLogger.logMethod(logTag, "EventHandler.handleMessage msg = " + msg.what + "; gateway = " + gateway);

            // A zero native handle means any queued event is dropped with a warning and no
            // listener runs.
            if (gateway.mNativeContext == 0)
            {
                VOLogger.w(logTag, "EventHandler.handleMessage - HttpStreamingGateway went away with unhandled events");

                return;
            }

            // Only three keys are matched: DOWNLOADER_INFO_UNKNOWN, DOWNLOADER_ERROR_UNKNOWN and
            // 0; the finer codes travel in arg1.
            switch (msg.what)
            {
                // The info branch; a missing listener is only logged, never treated as an error.
                case VODownloader.DOWNLOADER_INFO_UNKNOWN:
                    VOLogger.i(logTag, "EventHandler.handleMessage - DOWNLOADER_INFO (" + msg.arg1 + "," + msg.arg2 + ")");

                    if (null != infoListener)
                    {
                        infoListener.onInfo(gateway, msg.arg1, msg.arg2);
                    }
                    else
                    {
                        VOLogger.i(logTag, "EventHandler.handleMessage, no onInfoListener");
                    }
                    break;

                // arg2 is logged in hexadecimal here, as it is for the error branch only.
                case VODownloader.DOWNLOADER_ERROR_UNKNOWN:
                    VOLogger.e(logTag, "EventHandler.handleMessage - DOWNLOADER_ERROR (" + msg.arg1 + ",0x" + Integer.toHexString(msg.arg2) + ")");

                    if (null != errorListener)
                    {
                        errorListener.onError(gateway, msg.arg1, msg.arg2);
                    }
                    else
                    {
                        VOLogger.i(logTag, "EventHandler.handleMessage, no onErrorListener");
                    }
                    break;

                // Message type 0 is the only one that reaches onPrepared; its arg1 and arg2 are
                // not used.
                case 0:
                    if (null != preparedListener)
                    {
                        preparedListener.onPrepared(gateway);
                    }
                    else
                    {
                        VOLogger.i(logTag, "EventHandler.handleMessage, no onPreparedListener");
                    }
                    break;

                // Unmatched message types are logged as errors and otherwise ignored.
                default:
                    VOLogger.e(logTag, "EventHandler.handleMessage - Unknown message type " + msg.what);
                    return;
            }


        }
    }

    /**
     * Set to DRM_TYPE_VERIMATRIX by getAgentVerimatrix; it starts as DRM_TYPE_UNKNOWN.
     */
    private DrmAgent.EDrmType drmType = DrmAgent.EDrmType.DRM_TYPE_UNKNOWN;
    /**
     * Non-null only after getAgentVerimatrix; asyncPrepare then passes its boot address and
     * company name to native code. reset does not clear it.
     */
    private VerimatrixAgent verimatrixAgent = null;
    /**
     * Created lazily by getAgentPlayready under agent version VERSION_1, read by asyncPrepare, and
     * cleared by reset.
     */
    private UnsupportedPlayReadyAgent playreadyAgent = null;

    /* native setup with a weak reference to this instance, the application path and the media id */
    private final native void SqNfDlDGDFGDHDZARDDEOUA123004(Object weakThis, String applicationPath, String mediaId) throws IllegalStateException;

    /* delete the local downloaded data */
    private    native	void	SqNfDlDGDFGDHDZARDDEOUA123008();
    
    /* release the native resources */
    private    native	void	SqNfDlDGDFGDHDZARDDEOUA123006();

    /* prepare the download asynchronously */
    private    native	void	SqNfDlDGDFGDHDZARDDEOUA123007();

    /* download the content even if the AllowCache flag is negative */
    private    native	void	SqNfDlDGDFGDHDZARDDEOUA123009(boolean ignore) ;

    /* number of quality / bitrate variants */
    private    native	int		SqNfDlDGDFGDHDZARDDEOUA12300F();

    /* set http cookie(s) */
    private    native	void    SqNfDlDGDFGDHDZARDDEOUA12300L(String cookie);

    /* bitrate in bps of the variant at the given index */
    private    native	int		SqNfDlDGDFGDHDZARDDEOUA12300a(int index) ;

    /* bitrate of the currently downloaded media */
    private    native	int		SqNfDlDGDFGDHDZARDDEOUA12300b();

    /* downloaded time in ms */
    private    native	int		SqNfDlDGDFGDHDZARDDEOUA12300c();

    /* downloaded time in ms for the given audio track name */
    private native int SqNfDlDGDFGDHDZARDDEOUA12300d(String name);

    /* media duration in ms */
    private native	int		SqNfDlDGDFGDHDZARDDEOUA12300e();

    /* reset the native downloader */
    private native void			SqNfDlDGDFGDHDZARDDEOUA12300g();

    /* select quality by bitrate in bps */
    private native	void			SqNfDlDGDFGDHDZARDDEOUA12300h(int bitrate);

    /* select quality by index */
    private native	void			SqNfDlDGDFGDHDZARDDEOUA12300hByIndex(int index) ;

    /**
     * Receives setCACertificate's path and format unchanged.
     */
    private native  void            SqNfDlDGDFGDHDZARDDEOUA12300j(String caCertificatePath, int format);
    
    /**
     * Receives setClientCertificate's four arguments unchanged; the password is masked only in the
     * Java log.
     */
    private native  void            SqNfDlDGDFGDHDZARDDEOUA12300k(String clientCertificate, int format, String password, int store);
    
    /**
     * Receives setDigestAuthentication's user name and password unchanged.
     */
    private native	void			SqNfDlDGDFGDHDZARDDEOUA12300m(String username, String password) ;

    /**
     * Receives the path from setDownloadRootPath after the null check.
     */
    private native	void            SqNfDlDGDFGDHDZARDDEOUA12300o(String downloadRootPath);

    private        native	void			SqNfDlDGDFGDHDZARDDEOUA12300n(String headers) ;

    /**
     * Backs getLocalServerUrl; the result may be whatever native code returns, null included.
     */
    private native	String			SqNfDlDGDFGDHDZARDDEOUA12300q() ;

    /**
     * Receives the loopback URL that setLocalServerPort builds from its port.
     */
    private native	void			SqNfDlDGDFGDHDZARDDEOUA12300p(String url) ;

    private        native	void			SqNfDlDGDFGDHDZARDDEOUA12300r(int id) ;

    /**
     * Called with no arguments by setOnErrorListener right after the listener is stored.
     */
    private        native	 void			SqNfDlDGDFGDHDZARDDEOUA12300s() ;

    /**
     * Called with no arguments by setOnInfoListener right after the listener is stored.
     */
    private        native	void			SqNfDlDGDFGDHDZARDDEOUA12300t() ;

    /**
     * Called with no arguments by setOnPreparedListener right after the listener is stored.
     */
    private        native	void			SqNfDlDGDFGDHDZARDDEOUA12300u() ;

    /**
     * Receives setProxy's host, port and type unchecked.
     */
    private        native	void			SqNfDlDGDFGDHDZARDDEOUA12300v(String host, int port, int type) ;

    /**
     * Called last by setDataSource, after the licence path, identifier and application path have
     * been pushed again.
     */
    private        native	void			SqNfDlDGDFGDHDZARDDEOUA12300w(String path) ;

    /**
     * Backs start; its declared exceptions pass straight through to the caller.
     */
    private        native	void			SqNfDlDGDFGDHDZARDDEOUA12300x()throws IllegalStateException, UnsupportedOperationException ;

    private        native	void			SqNfDlDGDFGDHDZARDDEOUA12300y() ;

    /**
     * Its array is post-processed by getAudioTracks, which fills downloadedDuration for each
     * entry.
     */
    private        native	AudioTrackInfo []SqNfDlDGDFGDHDZARDDEOUA12300z()throws IllegalStateException;

    private        native	void			SqNfDlDGDFGDHDZARDDEOUA123010(String[] audioNames)throws IllegalStateException;

    /**
     * Its array is returned by getSubtitleTracks unchanged.
     */
    private        native	SubtitleTrackInfo [] SqNfDlDGDFGDHDZARDDEOUA123011()throws IllegalStateException;

    private        native	void			SqNfDlDGDFGDHDZARDDEOUA123012(String[] subtitleNames)throws IllegalStateException;

    private static native   String          SqNfDlDGDFGDHDZARDDEOUA12301f();

    /**
     * Called by asyncPrepare with the Verimatrix agent's company name, after the boot address.
     */
    private        native	void	SqNfDlDGDFGDHDZARDDEOUA123013(String companyName) throws IllegalStateException;

    /**
     * Called by asyncPrepare with the Verimatrix agent's boot address.
     */
    private        native	void	SqNfDlDGDFGDHDZARDDEOUA123014(String bootAddress) throws IllegalStateException;
    
    /**
     * Receives the PlayReady agent's URL parameters from asyncPrepare when they are non-null.
     */
    private native  void            SqNfDlDGDFGDHDZARDDEOUA123015(String x_customrights);
    
    /**
     * Receives the PlayReady agent's licence acquisition URL from asyncPrepare when it is
     * non-null.
     */
    private native  void            SqNfDlDGDFGDHDZARDDEOUA123016(String url);
    
    /**
     * Receives the PlayReady agent's custom data from asyncPrepare when it is non-null.
     */
    private native  void            SqNfDlDGDFGDHDZARDDEOUA123017(String customData);
    
    /**
     * Receives the personalization path from asyncPrepare after resolveCertificatePath has mapped
     * it, which may be null.
     */
    private native  void            SqNfDlDGDFGDHDZARDDEOUA123018(String certificatePath);
    
    /* set the application path */
    private native void SqNfDlDGDFGDHDZARDDEOUA12301E(String applicationPath) throws IllegalStateException;

    /* set the licence file path */
    private native void SqNfDlDGDFGDHDZARDDEOUA12301G(String licencePath) throws IllegalStateException;

    /**
     * Backs getOfflineKeysExpiration.
     */
    private native int SqNfDlDGDFGDHDZARDDEOUA12301c();
    
    /**
     * Backs setAESOfflineKeysExpirationTime; the seconds value is passed without a Java-side
     * check.
     */
    private native void SqNfDlDGDFGDHDZARDDEOUA12301d(int delay) throws IllegalArgumentException, IllegalStateException;
        
    /**
     * asyncPrepare calls this with false whenever the DRM agent version is not VERSION_1.
     */
    private native void      SqNfDlDGDFGDHDZARDDEOUA12301h(boolean enabled) throws IllegalStateException;
        
    /* renew the offline keys */
    private native	void	SqNfDlDGDFGDHDZARDDEOUA12301b();
    
    /**
     * Backs getResolutionByIndex, which requires the returned array to hold exactly two values.
     */
    private native int[] nativeDL_getResolutionByIndex(int index) ;
    
    /**
     * A null Context is accepted: the native setup still runs, but the application path, licence,
     * internal init and unique identifier steps are skipped.
     */
    public VODownloader(Context context, String contentId) {
        // The post-increment gives the first instance the tag VODownloader#0, the next
        // VODownloader#1, and so on.
        this.logTag = new String("VODownloader#"+instanceCount++);

        VOLogger.logMethod(this.logTag, "initWithContext", context);
        VOLogger.logCallStack(this.logTag, "initWithContext");
        Looper looper;
        // Prefers the calling thread's looper so events come back on the thread that built the
        // downloader, and falls back to the main looper when the caller has none.
        if ((looper = Looper.myLooper()) != null)
        {
            eventHandler = new EventHandler(this, looper);
        }
        else if ((looper = Looper.getMainLooper()) != null)
        {
            eventHandler = new EventHandler(this, looper);
        }
        else
        {
            eventHandler = null;
        }
        
        // Must come before the native setup call, which takes applicationPath as an argument.
        if (context != null){
            this.setApplicationPath(context);
        }
        this.mediaId = contentId;
        // Native code receives a WeakReference rather than the instance, so it does not keep the
        // downloader alive; postEventFromNative turns it back into the instance.
        SqNfDlDGDFGDHDZARDDEOUA123004(new WeakReference<VODownloader>(this), this.applicationPath, this.mediaId);

        if (context != null)
        {
            // Overwrites the static context, so the last instance built with a non-null Context
            // supplies it to reset and setDataSource for every instance.
            appContext = context;
            // The licence must be in the files folder before its path is passed on the next line;
            // if the copy fails, licenceFilePath keeps its earlier value, possibly null.
            copyLicenceToAppFolder(context);
            SqNfDlDGDFGDHDZARDDEOUA12301G(licenceFilePath);

            VOLogger.logMethod(this.logTag, "internalInit");
            // Runs after the licence path is set and before the unique identifier is set.
            SqNfDlDGDFGDHDZARDDEOUA1230032();

            // Reuses the static cached identifier when one exists, so only the first successful
            // lookup calls into VOPlayer.
            VODownloader.mUID = VODownloader.getUniqueIdentifier(context);
            setUniqueIdentifier(context);
        }
        VOLogger.v(this.logTag, "initWithContext - END");
    }
    
    /**
     * @deprecated does nothing
     */
    public void init() {
        VOLogger.logMethod(this.logTag, "init");
        VOLogger.w(this.logTag, "WARNING: this method is deprecated, you should not use it anymore");
    }
    
    /**
     * Deletes the content downloaded locally
     */
    public void deleteData() {
        // The downloaded data is removed by native code; listeners and handler are left as they
        // are.
        VOLogger.logMethod(this.logTag, "deleteData");
        SqNfDlDGDFGDHDZARDDEOUA123008();
        VOLogger.v(this.logTag, "deleteData - END");
    }
    
    /**
     * @deprecated does nothing
     */
    public void cleanup() {
        VOLogger.logMethod(this.logTag, "cleanup");
        VOLogger.w(this.logTag, "WARNING: this method is deprecated, you should not use it anymore");
    }
    
    /**
     * Releases the listeners, the event handler and the native resources
     */
    private void internalCleanup() {
        
        // Reached only from finalize in the shown code.
        VOLogger.d(this.logTag, "finalize");
        VOLogger.logMethod(this.logTag, "internalCleanup");

        // Nulling the handler first makes postEventFromNative drop any event that arrives while or
        // after the native resources are released.
        this.eventHandler = null;
        this.preparedListener = null;
        this.errorListener = null;
        this.infoListener = null;
        
        // Releases the native side last, after every Java reference that could receive events has
        // been cleared.
        SqNfDlDGDFGDHDZARDDEOUA123006();
        VOLogger.v(this.logTag, "internalCleanup - END");
    }

    /*
     * Description : return the number of qualities / bitrate see getBitrateByIndex
     */
    public int getNbQualities() {
        VOLogger.logMethod(this.logTag, "getNbQualities");

        // The count bounds the indexes accepted by getBitrateByIndex, selectQualityByIndex and
        // getResolutionByIndex; only negative indexes are rejected in Java, and larger ones are
        // left to native code.
        int nbQualities = SqNfDlDGDFGDHDZARDDEOUA12300F();

        VOLogger.v(this.logTag, "getNbQualities - END - nbQualities - " + nbQualities);

        return nbQualities;
    }
    
    /*
     * Description : return media duration in millisecond.
     */
    public int getDuration() {
        VOLogger.logMethod(this.logTag, "getDuration");

        int duration = SqNfDlDGDFGDHDZARDDEOUA12300e();

        VOLogger.v(this.logTag, "getDuration - END - duration - " + duration);

        return duration;
    }

    /*
     * Description :return bitrate in bps
     * @param index starts at 0
     */
    public int getBitrateByIndex(int index)
    {
        VOLogger.logMethod(this.logTag, "getBitrateByIndex", index);

        // Only negative indexes are rejected here; an index at or past getNbQualities is passed to
        // native code.
        if (0 > index)
            throw new IllegalArgumentException("index < 0");

        int bitrate = SqNfDlDGDFGDHDZARDDEOUA12300a(index);

        VOLogger.v(this.logTag, "getBitrateByIndex - END - bitrate - " + bitrate);

        return bitrate;
    }

    /**
     * Description :returns the number of downloaded time in ms
     */
    public int getDownloadedDuration()
    {
        VOLogger.logMethod(this.logTag, "getDownloadedDuration");

        int downloadedDuration = SqNfDlDGDFGDHDZARDDEOUA12300c();
        
        VOLogger.v(this.logTag, "getDownloadedDuration - END - downloadedDuration - " + downloadedDuration);

        return downloadedDuration;
    }
    
    /*
     * Description : select quality / bitrate.
     * 
     * @param bitrate in bps Throws IllegalArgumentException if bitrate < 0
     */
    public void selectQuality(int bitrate) {
        VOLogger.logMethod(this.logTag, "selectQuality", bitrate);

        // Zero is accepted; only negative bitrates are rejected.
        if (bitrate < 0)
        {
            throw new IllegalArgumentException("bitrate < 0");
        }

        SqNfDlDGDFGDHDZARDDEOUA12300h(bitrate);

        VOLogger.v(this.logTag, "selectQuality - END");
    }
    
    /**
     * Description:returns the bitrate of the currently downloaded media
     */
    public int getCurrentBitrate()
    {
        VOLogger.logMethod(this.logTag, "getCurrentBitrate");
        int bitrate = 0;
        
        bitrate = SqNfDlDGDFGDHDZARDDEOUA12300b();

        VOLogger.v(this.logTag, "getCurrentBitrate - END - bitrate - " + bitrate);

        return bitrate;
    }

    /**
     * Description :reset the downloader, the parameters retrieved from the android context are set again
     */
    public void reset(){
        VOLogger.logMethod(this.logTag, "reset");
        VOLogger.logCallStack(this.logTag, "reset");

    	// Checked before any native call, so a reset without all three listeners changes nothing.
    	if (this.errorListener == null || this.infoListener == null || this.preparedListener == null) {
            throw new IllegalStateException("listener had not set");
        }
        
        // The application path is recomputed from the shared static context, which may come from a
        // different instance.
        if (null != VODownloader.appContext) {
            this.setApplicationPath(VODownloader.appContext);
        }

        /* Some parameters retrieved from android context must be set again */
        if (null != VODownloader.appContext) {
            VODownloader.this.setUniqueIdentifier(VODownloader.appContext);
        }
        
        if (null != this.applicationPath) {
            /* Application path is also retrieved from android context */
            SqNfDlDGDFGDHDZARDDEOUA12301E(this.applicationPath);
        }
        
        if (null != VODownloader.licenceFilePath) {
            SqNfDlDGDFGDHDZARDDEOUA12301G(VODownloader.licenceFilePath);
        }
        
        // The native reset runs after the path, identifier and licence values have been pushed
        // again.
        SqNfDlDGDFGDHDZARDDEOUA12300g();

        // Drops events queued before the reset so listeners do not receive them afterwards.
        this.eventHandler.removeCallbacksAndMessages(null);
        
        // Forces getAgentPlayready to build a fresh agent; the Verimatrix agent and drmType are
        // kept.
        this.playreadyAgent = null;

        VOLogger.v(this.logTag, "reset - END");
    }
    
    /**
     * Description : select quality / bitrate by index see getBitrateByIndex/ getNbQualities
     * 
     * @throws IllegalArgumentException
     *             if passed parameter is not valid
     */
    public void selectQualityByIndex(int index)
    {
        VOLogger.logMethod(this.logTag, "selectQualityByIndex", index);
        // Negative indexes throw, but a native failure below is only logged and swallowed, so the
        // caller gets no signal that the selection failed.
        if (index < 0)
        {
            throw new IllegalArgumentException("index < 0");
        }

        try{
            SqNfDlDGDFGDHDZARDDEOUA12300hByIndex(index);
        }
        catch (Exception e){
            VOLogger.e("VODownloader", "selectQualityByIndex failed for index:"+index+", e="+e.getLocalizedMessage());
            return;
        }
        VOLogger.v(this.logTag, "selectQualityByIndex - END");
    }

    /**
     * Prepares the download. Parsing error can be retrieved from
     * listener : setOnErrorListener()
     */
    public void asyncPrepare() {
        VOLogger.logMethod(this.logTag, "asyncPrepare");  
        VOLogger.logCallStack(this.logTag, "asyncPrepare");  

        // All three listeners are required because preparation reports its outcome later through
        // them, not through a return value.
        if (this.preparedListener == null || this.infoListener == null || this.errorListener == null) {
            throw new IllegalStateException("listener had not set");
        }
        
        // The PlayReady settings are forwarded only under agent version VERSION_1, and only those
        // getters returning non-null are sent.
        if (VOPlayer.DRMAgentVersion.VERSION_1 == VOPlayer.getDRMAgentVersion()) {
                
            if (this.playreadyAgent != null) {
                if(this.playreadyAgent.getLicenseAcquisitionUrl() != null) {
                    String licenseAquisitionUrl = this.playreadyAgent.getLicenseAcquisitionUrl();
                    VOLogger.logMethod(this.logTag, "setDRMLicenseAcquisitionUrl", licenseAquisitionUrl);
                    SqNfDlDGDFGDHDZARDDEOUA123016(licenseAquisitionUrl);
                }
                
                if (this.playreadyAgent.getLicenseAcquisitionCustomData() != null) {
                    String customData = this.playreadyAgent.getLicenseAcquisitionCustomData();
                    VOLogger.logMethod(this.logTag, "setDRMCustomData", customData);
                    SqNfDlDGDFGDHDZARDDEOUA123017(customData);
                }
    
                if (this.playreadyAgent.getLicenseAcquisitionUrlParameters() != null) {
                    String x_customRights = this.playreadyAgent.getLicenseAcquisitionUrlParameters();
                    VOLogger.logMethod(this.logTag, "setDRMCustomRights", x_customRights);
                    SqNfDlDGDFGDHDZARDDEOUA123015(x_customRights);
                }
                    
                if (this.playreadyAgent.getPersonalizationUrl()!= null) {
                    
                    // A path inside the APK assets is mapped to a copied folder under the internal
                    // files directory, because native code receives it as a file path. For any
                    // other path, resolveCertificatePath returns the value unchanged.
                    String certificatePath = this.playreadyAgent.getPersonalizationUrl();
                    certificatePath = resolveCertificatePath(this.appContext, certificatePath);
                    VOLogger.logMethod(this.logTag, "setDRMCertificatePath", certificatePath);
                    SqNfDlDGDFGDHDZARDDEOUA123018(certificatePath);
                }
            }
        } else {
            // Taken for any DRM agent version other than VERSION_1, whether or not a PlayReady
            // agent exists.
            SqNfDlDGDFGDHDZARDDEOUA12301h(false);
        }
        
        /* If verimatrix agent is used then we set boot and company name */
        if (this.verimatrixAgent != null) {
            
            // The boot address is sent before the company name; both come from the agent set by
            // getAgentVerimatrix.
            String vcmBootUrl = this.verimatrixAgent.getBootAddress();
            VOLogger.logMethod(this.logTag, "setVerimatrixBootAddress", vcmBootUrl);
            SqNfDlDGDFGDHDZARDDEOUA123014(vcmBootUrl);
            
            String companyName = this.verimatrixAgent.getCompanyName();
            VOLogger.logMethod(this.logTag, "setVerimatrixCompanyName", companyName);
            SqNfDlDGDFGDHDZARDDEOUA123013(companyName);
        }

        // Starts the native prepare only after every DRM setting above has been pushed. The method
        // returns at once, and the result comes back as handler messages.
        SqNfDlDGDFGDHDZARDDEOUA123007();
        VOLogger.v(this.logTag, "asyncPrepare - END");
    }

    /**
     * Renew the current offline keys.
     */
    public void renewOfflineKeys()
    {
        VOLogger.logMethod(this.logTag, "renewOfflineKeys");
        SqNfDlDGDFGDHDZARDDEOUA12301b();
    }

    /**
     * @return the current offline keys expiration time
     */
    public int getOfflineKeysExpiration() {
        VOLogger.logMethod(this.logTag, "getOfflineKeysExpiration");
        // Returns whatever native code reports; no unit conversion happens in Java.
        return SqNfDlDGDFGDHDZARDDEOUA12301c();
    }
    
    /**
     * Change the offline cycle for delayed keys.
     */
    public void setAESOfflineKeysExpirationTime(int seconds) {
        VOLogger.logMethod(this.logTag, "setAESOfflineKeysExpirationTime");
        // Logs only the method name, not the seconds value.
        SqNfDlDGDFGDHDZARDDEOUA12301d(seconds);
    }
    
    /* Methods related to multi-audio tracks */
    /**
     * @return audio tracks of the service, with their downloaded duration
     */
    public AudioTrackInfo[] getAudioTracks()
    {
        VOLogger.v(this.logTag, "getAudioTracks - START");
        // The native array is updated in place and returned, so callers see the filled
        // downloadedDuration fields.
        AudioTrackInfo[] audioTracks = SqNfDlDGDFGDHDZARDDEOUA12300z();

        // A null array is returned to the caller as null, after a warning.
        if (audioTracks == null)
        {
            VOLogger.w(this.logTag, "getAudioTracks : returned tracks is NULL");
        }
        else
        {
            // Each track costs one extra native call, made by its name.
            for(int i = 0; i < audioTracks.length; i++)
            {
                String name = audioTracks[i].name;
                VOLogger.logMethod(this.logTag, "getDownloadedAudioTrackDuration", name);
                
                // A null or empty name throws partway through the loop, leaving earlier entries
                // already updated.
                if (name == null || name.equals(""))
                {
                    throw new IllegalArgumentException("invalid parameter");
                }
                
                int downloadedDuration = SqNfDlDGDFGDHDZARDDEOUA12300d(name);
                VOLogger.v(this.logTag, "getDownloadedAudioTrackDuration - END - downloadedDuration - " + downloadedDuration);
        
                // Negative native results are clamped, so for example -1 is stored as 0.
                if (downloadedDuration < 0)
                    downloadedDuration = 0;
            
                audioTracks[i].downloadedDuration = downloadedDuration;
            }
        }
        
        return audioTracks;
    }

    /**
     * Description :set the selected audio tracks 
     * 
     * @param names
     *            a String array containing the names of the audio tracks that
     *            will be selected
     */
    public void setAudioTracks(String[] names)
    {
        VOLogger.logMethod(this.logTag, "setAudioTracks");

        // Only a null array is rejected; null or empty names inside it are passed through.
        if (names == null)
        {
            throw new IllegalArgumentException("invalid parameter");
        }

        for (String str : names ) {
            VOLogger.d(this.logTag, "setAudioTracks, name: " + str);
        }

        SqNfDlDGDFGDHDZARDDEOUA123010(names);

        VOLogger.v(this.logTag, "setAudioTracks - END");
    }
    
    /* Methods related to multi-subtitle tracks */
    
    /**
     * Description :retrieve all selectable subtitle tracks
     */
    public SubtitleTrackInfo[] getSubtitleTracks()
    {
        VOLogger.logMethod(this.logTag, "getSubtitleTracks");
        // Unlike getAudioTracks, no downloaded duration is filled in here.
        SubtitleTrackInfo[] subtitleTracks = SqNfDlDGDFGDHDZARDDEOUA123011();

        if (subtitleTracks == null)
        {
            VOLogger.w(this.logTag, "getSubtitleTracks : returned subtitles is NULL");
        }

        return subtitleTracks;
    }

    /**
     * Description :set selected subtitle tracks
     * 
     * @param names
     *            a String array containing the names of the subtitle tracks that
     *            will be selected
     */
    public void setSubtitleTracks(String[] names)
    {
        VOLogger.logMethod(this.logTag, "setSubtitleTracks");

        if (names == null)
        {
            throw new IllegalArgumentException("invalid parameter");
        }

        for (String str : names ) {
            VOLogger.d(this.logTag, "setSubtitleTracks, name: " + str);
        }

        SqNfDlDGDFGDHDZARDDEOUA123012(names);
        VOLogger.v(this.logTag, "setSubtitleTracks - END");
    }

    /**
     * Description :this option instructs to download the content even if the
     * AllowCache flag is negative
     * 
     * @param ignore
     */
    public void ignoreAllowCacheFlag(boolean ignore)
    {
        VOLogger.logMethod(this.logTag, "ignoreAllowCacheFlag " + ignore);

        // Stored by native code only; nothing in Java remembers the flag.
        SqNfDlDGDFGDHDZARDDEOUA123009(ignore);
    }

    /**
     * Description :return the resolution (2 values) of the quality at the given index
     * 
     * @throws
     *            IllegalStateException
     * @throws
     *            IllegalArgumentException
     *             if passed parameter is not valid
     * @param index
     */
    public int[] getResolutionByIndex(int index)
    {
        VOLogger.logMethod(this.logTag, "getResolutionByIndex", index);

        // Rejects negative indexes before the native call; the two checks after it turn bad native
        // results into IllegalStateException.
        if (index < 0)
        {
            throw new IllegalArgumentException("index < 0");
        }

        int[] resolution = nativeDL_getResolutionByIndex(index);

        if (null == resolution)
        {
            throw new IllegalStateException("getResolutionByIndex returned null");
        }

        // A valid result has exactly two elements; any other length is treated as a native
        // failure.
        if (2 != resolution.length)
        {
            throw new IllegalStateException("getResolutionByIndex returned an array's length different than 2");            
        }
        VOLogger.v(this.logTag, "getResolutionByIndex - END - resolution - " + resolution);

        return resolution;
    }
    
    /*
     * Description : set parameters for optional Http Digest Authentication
     */
    public void setDigestAuthentication(String userName, String password) {
        VOLogger.logMethod(this.logTag, "setDigestAuthentication", userName, "****");

        // Null arguments are passed through unchecked.
        SqNfDlDGDFGDHDZARDDEOUA12300m(userName, password);

        VOLogger.v(this.logTag, "setDigestAuthentication - END");
    }

    /**
     * @param uri
     *            of the content to download
     */
    public void setDataSource(String uri)
    {
        VOLogger.logMethod(this.logTag, "setDataSource", uri);

        // Only null is rejected; an empty string goes to native code.
        if (uri == null)
        {
            throw new IllegalArgumentException("uri == null");
        }
        
        // The static licence path and identifier are pushed again before the URI, matching what
        // reset does.
        if (null != this.licenceFilePath) {
            SqNfDlDGDFGDHDZARDDEOUA12301G(this.licenceFilePath);
        }

        if (null != this.appContext) {
            VODownloader.this.setUniqueIdentifier(this.appContext);
        }
        
        if (null != this.applicationPath) {
            /* Application path is also retrieved from android context */
            SqNfDlDGDFGDHDZARDDEOUA12301E(this.applicationPath);
        }

        SqNfDlDGDFGDHDZARDDEOUA12300w(uri);
        VOLogger.v(this.logTag, "setDataSource - END");
    }

    /**
     * @param downloadPath root path of the download
     */
    public void setDownloadRootPath(String downloadPath)
    {
        VOLogger.logMethod(this.logTag, "setDownloadRootPath", downloadPath);

        if (downloadPath == null)
        {
            throw new IllegalArgumentException("uri == null");
        }

        // Stored before the native call so setLocalServerPort can log it.
        this.downloadRootPath = downloadPath;
        SqNfDlDGDFGDHDZARDDEOUA12300o(this.downloadRootPath);
        VOLogger.v(this.logTag, "setDownloadRootPath - END");
    }

    public void setLocalServerPort(int port)
    {
        VOLogger.logMethod(this.logTag, "setLocalServerPort", port);

        VOLogger.d(this.logTag, "setLocalServerPort; rootPath=" + this.downloadRootPath);

        // Builds a loopback URL with a trailing slash from the port, with no range check; port
        // 8080 gives a URL ending in :8080/.
        SqNfDlDGDFGDHDZARDDEOUA12300p("http://127.0.0.1:"+port+"/");
        VOLogger.v(this.logTag, "setLocalServerPort - END");
    }

    private void setUniqueIdentifier(Context context)
    {
        VOLogger.logMethod(this.logTag, "setUniqueIdentifier", context);
        // Native code reads the identifier through the Context itself; the cached static value is
        // not passed.
        SqNfDlDGDFGDHDZARDDEOUA12301a(context);
    }
    
    private void setApplicationPath(Context context)
    {
        // getFilesDir gives the app-private internal files directory, whatever the variable's name
        // suggests.
        File externalFilesDir = context.getFilesDir();
        VOLogger.v(this.logTag, "setApplicationPath");

        // A null directory leaves applicationPath as it was.
        if (null != externalFilesDir)
        {
            this.applicationPath = externalFilesDir.getAbsolutePath();
        }
    }
    
    /*
     * Description : set proxy parameters, no check on values is done
     */
    public void setProxy(String host, int port, int type)
    {
        VOLogger.logMethod(this.logTag, "setProxy", host, port, type);

        // No values are checked; each is passed to native code as given.
        SqNfDlDGDFGDHDZARDDEOUA12300v(host, port, type);

        VOLogger.v(this.logTag, "setProxy - END");
    }

    public void setCookie(String cookie)
    {
        VOLogger.logMethod(this.logTag, "setCookie", cookie);

        // Passed through unchecked; null is not rejected.
        SqNfDlDGDFGDHDZARDDEOUA12300L(cookie);

        VOLogger.v(this.logTag, "setCookie - END");
    }

    /**
     * @param headers a user specified HTTP header
     */
    public void setHttpCustomHeader(String headers)
    {

        VOLogger.logMethod(this.logTag, "setHttpCustomHeader", headers);

        // Passed through unchecked; null is not rejected.
        SqNfDlDGDFGDHDZARDDEOUA12300n(headers);

        VOLogger.v(this.logTag, "setHttpCustomHeader - END");
    }

    /**
     * @param listener
     *            application's listener for Error
     */
    public void setOnErrorListener(OnErrorListener listener) {
        VOLogger.logMethod(this.logTag, "setOnErrorListener", listener);
        // Null is rejected before anything is stored, so a failed call keeps the earlier listener.
        if (listener == null) {
            throw new IllegalArgumentException("listener == null");
        }
        else {
            this.errorListener = listener;
        }

        // Runs only after a non-null listener has been stored.
        SqNfDlDGDFGDHDZARDDEOUA12300s();
        VOLogger.v(this.logTag, "setOnErrorListener - END");
    }

    /**
     * @param listener
     *            application's listener for Info
     */
    public void setOnInfoListener(OnInfoListener listener) {
        VOLogger.logMethod(this.logTag, "setOnInfoListener", listener);
        if (listener == null) {
            throw new IllegalArgumentException("listener == null");
        }
        else {
            this.infoListener = listener;
        }
        
        SqNfDlDGDFGDHDZARDDEOUA12300t();
        VOLogger.v(this.logTag, "setOnInfoListener - END");
    }

    /**
     * @param listener
     *            application's listener for prepared
     */
    public void setOnPreparedListener(OnPreparedListener listener)
    {
        VOLogger.logMethod(this.logTag, "setOnPreparedListener", listener);
        if (listener == null) {
            throw new IllegalArgumentException("listener == null");
        }
        else {
            this.preparedListener = listener;
        }
        
        SqNfDlDGDFGDHDZARDDEOUA12300u();

        VOLogger.v(this.logTag, "setOnPreparedListener - END");
    }

    /**
     * Has no members; it exists only as the element type of SqNfDlDGDFGDHDZARDDEOUA123002's
     * result.
     */
    private static final class Placeholder {
        
    }

    /**
     * Static and needs no instance, so it works before any downloader is built; it may return
     * null, which is passed on after a warning.
     */
    public static String[] getDownloadedURLs(String rootPath)
    {
        String[] downloadedURLs;

        VOLogger.logMethod("VODownloader", "getDownloadedURLs", rootPath);

        if (rootPath == null)
        {
            throw new IllegalArgumentException("rootPath == null");
        }

        // Native code lists the URLs found under rootPath; the Java side only checks for null.
        downloadedURLs = VODownloader.JarSoAlignedSqNfDl1080401(rootPath);

        if (downloadedURLs == null)
        {
            VOLogger.w("VODownloader", "getDownloadedURLs : returned urls is NULL");
        }

        VOLogger.v("VODownloader", "getDownloadedURLs - END");

        return downloadedURLs;
    }

    /**
     * Description :start to download the content
     */
    public void start() throws IllegalStateException, UnsupportedOperationException {
        VOLogger.logMethod(this.logTag, "start");

        // Any IllegalStateException or UnsupportedOperationException from native code reaches the
        // caller.
        SqNfDlDGDFGDHDZARDDEOUA12300x();

        VOLogger.v(this.logTag, "start - END");
    }

    /**
     * Description :stop the download
     */
    public void stop() {
        VOLogger.logMethod(this.logTag, "stop");

        SqNfDlDGDFGDHDZARDDEOUA12300y();

        VOLogger.v(this.logTag, "stop - END");
    }

    /**
     * Description: returns the full local url for the local server
     */
    public String getLocalServerUrl()
    {
        VOLogger.logMethod(this.logTag, "getLocalServerUrl");

        // May return null; the value is only logged here.
        String localServerUrl = SqNfDlDGDFGDHDZARDDEOUA12300q();

        VOLogger.v(this.logTag, "getLocalServerUrl - END - url - " + localServerUrl);

        return localServerUrl;

    }

    public String getMediaId()
    {
        return this.mediaId;
    }

    /**
     * Description :only logs the given id
     */
    public        void	setID(int id)
    {
        VOLogger.logMethod(this.logTag, "setID", id);
    }

    /**
     * Methods to set specifics parameters for DRM and to get DRM's object
     */

    public VOMarlinAgent getAgentMarlin() {
        // Returns null in every case.
        return null;
    }
        
    /**
     * Returns null unless the DRM agent version is VERSION_1; otherwise it returns one agent per
     * downloader, built on first use and reused until reset clears it.
     */
    public	VOPlayreadyAgent getAgentPlayready() {
        
        VOPlayreadyAgent playReadyAgent = null;
        
        if (VOPlayer.DRMAgentVersion.VERSION_1 == VOPlayer.getDRMAgentVersion()) {
            
            // Lazy creation means repeated calls return the same object, so settings made on it
            // are kept for asyncPrepare.
            if(this.playreadyAgent == null) {
                this.playreadyAgent = new UnsupportedPlayReadyAgent();
            }
        
            VOLogger.logMethod(this.logTag, "getAgentPlayready", this.playreadyAgent);
            playReadyAgent = this.playreadyAgent;
        }
    
        return playReadyAgent;
    }

    public VOViaccessAgent getAgentVOdrm() {
        // Returns null in every case.
        return null;
    }

    /**
     * Each call refetches the shared VerimatrixAgent instance and marks drmType; from then on,
     * asyncPrepare pushes its boot address and company name.
     */
    public		VOVerimatrixAgent getAgentVerimatrix() {
        
        this.verimatrixAgent = VerimatrixAgent.getInstance();
        this.drmType = DrmAgent.EDrmType.DRM_TYPE_VERIMATRIX;
        
        VOLogger.logMethod(this.logTag, "getAgentVerimatrix", this.verimatrixAgent);

        return this.verimatrixAgent;
    }

    public VOWidevineAgent getAgentWidevine() {
        // Returns null in every case.
        return null;
    }
    
    /**
     * Caches the identifier in the static mUID. A failed lookup leaves it null, so the next call
     * tries again; after a success, the cached value is returned without a new lookup.
     */
    public static String getUniqueIdentifier(Context context) throws IllegalStateException, SecurityException
    {
        String ret;

        // The licence is copied before the lookup, apparently so it is present in the files folder
        // first.
        if (null == VODownloader.mUID)
        {
            VODownloader.copyLicenceToAppFolder(context);
            try
            {
                VODownloader.mUID = VOPlayer.getUniqueIdentifier(context);
            }
            catch(VOException e)
            {
                // VOException is logged and swallowed, so callers get null instead of an
                // exception.
                VOLogger.e("VODownloader", "getUniqueIdentifier fails with error:" + e.getStatus().toString());
            }
        }

        VOLogger.v("VODownloader", "getUniqueIdentifier uniqueID = " + VODownloader.mUID);
          
        ret = VODownloader.mUID;
        return ret;
    }
    
/**
 * Description : Copy the quickplayer.lic from the assets in internal memory in order to be used by native
 * 
 * @param context
 */
    private static void copyLicenceToAppFolder(Context context)
    {
        // A null Context skips the whole copy and leaves licenceFilePath unchanged.
        if (null != context)
        {
            boolean copyLicence = false;
            
            // A known path whose file has since disappeared triggers a new copy.
            if (null != VODownloader.licenceFilePath)
            {
                File licenceFile = new File(VODownloader.licenceFilePath);
                
                if (false == licenceFile.exists())
                {
                    copyLicence = true;
                }
            }

            // With no path recorded yet, a copy is needed; only an existing file at the recorded
            // path avoids one.
            if ((false == copyLicence) && (null == VODownloader.licenceFilePath))
                copyLicence = true;

            if (true == copyLicence)
            {
                AssetManager assetManager = context.getAssets();
                InputStream lAssestLicenceReader = null;
                OutputStream lAppFolderLicenceWriter = null;
                int      readOctets = 0;
                String applicationFolder = null;
                String licenceFile = null;
                
                try
                {
                    
                    // Reads the licence from the APK assets and writes it to the internal files
                    // directory, overwriting any file already there.
                    lAssestLicenceReader = assetManager.open("quickplayer.lic");
                    applicationFolder    = context.getFilesDir().getAbsolutePath();
                    licenceFile = applicationFolder + "/quickplayer.lic";

                    File outputFile = new File(licenceFile);
                    
                    lAppFolderLicenceWriter = new FileOutputStream(outputFile);
                
                    // Copies in 1 KB chunks until read returns -1 at end of stream, which stops
                    // the loop.
                    byte[] buffer = new byte[1024];

                    /* read the licence file from assets/ and copy it the application data folder */
                    while ((readOctets = lAssestLicenceReader.read(buffer)) > 0)
                    {
                        lAppFolderLicenceWriter.write(buffer, 0, readOctets);
                    }

                    // The output is closed before the path is published, so the recorded path
                    // points at a fully written file.
                    lAppFolderLicenceWriter.close();
                    lAssestLicenceReader.close();
                
                    // Set only after a complete copy; an IOException anywhere above leaves the
                    // earlier value in place.
                    VODownloader.licenceFilePath = licenceFile;
                    VOLogger.v("VODownloader", "copyLicenceInAppFolder " + VODownloader.licenceFilePath);
                }
                catch (IOException e)
                {
                    VOLogger.e("VODownloader", "copyLicenceInAppFolder error when copying licence");
                }
            }
        }
    }

    // called from JNI
    private static void postEventFromNative(Object weakThis, int what, int arg1, int arg2, Object obj)
    {
        VOLogger.v("VODownloader", "postEventFromNative START");
        // The object is the WeakReference passed at native setup; get returns null once the
        // downloader has been collected.
        VODownloader gateway = (VODownloader) ((WeakReference) weakThis).get();

        // Events for a collected instance are dropped.
        if (gateway == null)
        {
            VOLogger.w("VODownloader", "postEventFromNative, the gateway instance is null, returning");

            return;
        }

        // Events are also dropped when no looper was found or after internalCleanup cleared the
        // handler.
        if (gateway.eventHandler != null)
        {
            VOLogger.v("VODownloader", "postEventFromNative gateway = " + gateway + ", event handler = " + gateway.eventHandler);
            VOLogger.v("VODownloader", "postEventFromNative extract message: " + what + ", " + arg1 + ", " + arg2 + ", " + obj);
            // what, arg1, arg2 and obj are copied into the Message unchanged; sendMessage queues
            // it for the handler's looper thread, where handleMessage runs.
            Message m = gateway.eventHandler.obtainMessage(what, arg1, arg2, obj);
            gateway.eventHandler.sendMessage(m);
        }

        VOLogger.v("VODownloader", "postEventFromNative END");
    }

    /**
     * Releases native resources at garbage collection, because no public method in the class calls
     * internalCleanup.
     */
    @Override
    protected void finalize() throws Throwable
    {
        this.internalCleanup();

        super.finalize();
    }

    /**
     * EventHandler matches msg.what only against DOWNLOADER_INFO_UNKNOWN and
     * DOWNLOADER_ERROR_UNKNOWN. The what passed to a listener is msg.arg1, so the finer codes are
     * compared with that argument.
     */
    public static final     int DOWNLOADER_INFO_UNKNOWN                               = 100;
    public static final     int DOWNLOADER_INFO_NETWORK_DOWN                          = 101;
    public static final     int DOWNLOADER_INFO_NETWORK_BACK                          = 102;
    public static final     int DOWNLOADER_INFO_DOWNLOAD_PROGRESS                     = 103;
    public static final     int DOWNLOADER_INFO_DOWNLOAD_COMPLETED                    = 104;
    public static final     int DOWNLOADER_INFO_LOWSPACE                              = 105;
    public static final     int DOWNLOADER_INFO_DOWNLOAD_SPEED                        = 106;
    public static final     int DOWNLOADER_INFO_OFFLINE_NOT_ALLOWED                = 107;
    public static final     int DOWNLOADER_INFO_OFFLINE_KEYS_RENEWAL_STARTED       = 108;
    public static final     int DOWNLOADER_INFO_OFFLINE_KEYS_RENEWAL_COMPLETED     = 109;
    public static final     int DOWNLOADER_INFO_OFFLINE_KEYS_RENEWAL_INTERRUPTED   = 110;
    public static final     int DOWNLOADER_INFO_FRAGMENT_SKIPPED                   = 111;

    /**
     * The error codes are not contiguous: 207 to 211 are not defined here.
     */
    public static final     int DOWNLOADER_ERROR_UNKNOWN                              = 200;
    public static final     int DOWNLOADER_ERROR_NETWORK_BROKEN                       = 201;
    public static final     int DOWNLOADER_ERROR_NOMORESPACE                          = 202;
    public static final     int DOWNLOADER_ERROR_VERSION_UNSUPPORTTED                 = 203;
    public static final     int DOWNLOADER_ERROR_LIVE_UNSUPPORTTED                 	  = 204;
    public static final     int DOWNLOADER_ERROR_BAD_URL                 			  = 205;
    public static final     int DOWNLOADER_ERROR_CACHEALLOWFLAG_NO              	  = 206;
    public static final     int DOWNLOADER_ERROR_OFFLINE_NOT_ALLOWED              	  = 212;
                            
    /**
     * Built by native code; downloadedDuration is filled in afterwards by getAudioTracks and is
     * never negative after that.
     */
    public static final class AudioTrackInfo
    {
        public      String  name;
        public      String  language;
        public      boolean isDefault;
        public int downloadedDuration;
    }

    /**
     * Returned as native code built it; getSubtitleTracks does not touch downloadedDuration.
     */
    public static final class SubtitleTrackInfo
    {
        public      String  name;
        public      String  language;
        public      boolean isDefault;
        public      boolean isForce;
        public int downloadedDuration;
    }
    
    /**
     * Static and shared by all instances; it is set after the first successful asset listing, even
     * if some files failed to copy, so later calls skip the copy.
     */
    private static boolean      assetsCopied = false;

    /* copies the "dc=" entries of an android_asset folder to <files>/tmpforqp once and returns that folder,
     * other paths are returned unchanged */
    private static String resolveCertificatePath(Context iContext, String iCertificatePath)
    {
        // Starts as the input, so every early break returns the path unchanged.
        String      rCertificatePath = iCertificatePath;

        boolean     lResolveCertificatePath = false;

        // A do-while(false) used so break can leave the block early.
        do
        {
            String lCertificatePath = iCertificatePath;

            if (null == lCertificatePath)
            {
                break;
            }

            // Only paths containing /android_asset/ are remapped; file system paths pass through
            // unchanged.
            if (lCertificatePath.contains("/android_asset/") == false)
            {
                break;
            }

            if (null == iContext)
            {
                break;
            }

            // The copy folder is tmpforqp under the internal files directory, whichever asset
            // folder was named.
            File filesDir = iContext.getFilesDir();

            /* plugins should not be copied several time */
            if (false == VODownloader.assetsCopied)
            {
                /* copy plugins files container from assets to tmp folder */

                String rootPluginsFolder = lCertificatePath.replaceAll("file:///android_asset/", "");
                // Strips the asset prefix to get an AssetManager-relative folder. For example, a
                // path under /android_asset/certs/ gives certs/; the trailing slash is kept for
                // opening files and dropped only for list.
                rootPluginsFolder = rootPluginsFolder.replaceAll("/android_asset/", "");

                AssetManager assetManager = null;
                String[]     assets = null;

                try
                {
                    assetManager = iContext.getAssets();

                    /* delete trailing / if any */
                    if ((rootPluginsFolder.length() > 0) && (rootPluginsFolder.charAt(rootPluginsFolder.length()-1) == '/'))
                    {
                        // AssetManager.list takes the folder without a trailing slash, so certs/
                        // is listed as certs.
                        assets = assetManager.list(rootPluginsFolder.substring(0, rootPluginsFolder.length()-1));
                    }
                    else
                    {
                        assets = assetManager.list(rootPluginsFolder);
                    }
                }
                catch(IOException e)
                {
                    VOLogger.v("VODownloader", "copyDRMCertificatesIfNeeded impossible to access to assets folder");
                    // A listing failure returns null rather than the input path and leaves
                    // assetsCopied false, so a later call tries again.
                    rCertificatePath = null;
                    break;
                }

                // An empty folder copies nothing but still marks the assets as copied and returns
                // the tmpforqp path.
                if(assets.length > 0){
                    /* copy plugins from assets to files folder */
                    for(String source_folder : assets) {
                        InputStream in = null;
                        OutputStream out = null;
                        
                        // Only entries whose names start with dc= are copied; others are skipped.
                        if ( (source_folder != null) && source_folder.startsWith("dc=")) {
                            try {
                              in = assetManager.open(rootPluginsFolder + source_folder);
                              // With folder certs/ and entry dc=a, certs/dc=a is copied to
                              // tmpforqp/dc=a under the files directory; the parent is created if
                              // it is missing.
                              File outFile = new File(filesDir.getAbsolutePath() + "/tmpforqp/" + source_folder);
                              outFile.getParentFile().mkdir();
                      
                              out = new FileOutputStream(outFile);
                              byte[] buffer = new byte[1024];
                              int read;
                              while((read = in.read(buffer)) > 0){
                                out.write(buffer, 0, read);
                              }
                              out.close();
                              out = null;
                              in.close();
                              in = null;
                              VOLogger.v("VODownloader", "copyDRMCertificatesIfNeeded copy "+rootPluginsFolder + source_folder
                              +" to " + filesDir.getAbsolutePath() + "/tmpforqp/" + source_folder+ " done");
                            } catch(IOException e) {
                              VOLogger.v("VODownloader", "copyDRMCertificatesIfNeeded drop copy of "+source_folder);
                            } finally {
                              // Streams are nulled after a normal close, so these closes run only
                              // when an IOException cut the copy short; a failed entry is skipped
                              // and the loop continues.
                              if (out != null) { try { out.close(); } catch(IOException ce) { VOLogger.v("VODownloader", "copyDRMCertificatesIfNeeded close error"); } }
                              if (in != null) { try { in.close(); } catch(IOException ce) { VOLogger.v("VODownloader", "copyDRMCertificatesIfNeeded close error"); } }
                            } 
                        }
                    }
                }
                /* assets plugins files have been copied, we don't need to do it again */
                VODownloader.assetsCopied = true;
            } 

            // The returned folder is independent of which asset folder was given, so a later call
            // with another asset path still gets this one folder.
            lCertificatePath = filesDir.getAbsolutePath() + "/tmpforqp";

            rCertificatePath = lCertificatePath;
        } while(false == lResolveCertificatePath);

        return rCertificatePath;
    }

    /**
     * Invoked on the handler's looper thread for message type 0.
     */
    public interface OnPreparedListener
    {
        void onPrepared(VODownloader gateway);
    }

    /**
     * Receives msg.arg1 as what and msg.arg2 as extra; the boolean result is ignored by
     * EventHandler.
     */
    public interface OnErrorListener
    {
        boolean onError(VODownloader gateway, int what, int extra);
    }

    /**
     * Receives msg.arg1 as what and msg.arg2 as extra; the boolean result is ignored by
     * EventHandler.
     */
    public interface OnInfoListener
    {
        boolean onInfo(VODownloader gateway, int what, int extra);
    }
    
    /**
     * Description: set certificate and its format
     * 
     * @param caCertificatePath
     *            path
     * @param format
     *            certificate format
     */
    public void setCACertificate(String caCertificatePath, int format)
    {
        VOLogger.logMethod(this.logTag, "setCACertificate", caCertificatePath, format);
        
        // Path and format are passed through without any check.
        SqNfDlDGDFGDHDZARDDEOUA12300j(caCertificatePath, format);

        VOLogger.v(this.logTag, "setCACertificate - END");
    }

     /**
     * Description: set client certificate and its format
     * 
     * @param clientCertificate
     *            path
     * @param format
     *            certificate format
     */
    public void setClientCertificate(String clientCertificate, int format, String password, int store)
    {
        VOLogger.logMethod(this.logTag, "setClientCertificate", clientCertificate, format, "****", store);
        
        // The password reaches native code unchanged; only the log line masks it.
        SqNfDlDGDFGDHDZARDDEOUA12300k(clientCertificate, format, password, store);

        VOLogger.v(this.logTag, "setClientCertificate - END");
    }
}
