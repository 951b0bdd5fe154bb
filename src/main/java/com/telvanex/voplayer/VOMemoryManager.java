/*
 * Wraps native memory-allocation tracking: a static block loads the native libraries when the
 * class initializes, and each instance method logs, then forwards to one native call to start with
 * a configuration folder, dump, clean up or read the currently allocated amount.
 */
package com.telvanex.voplayer;

import com.telvanex.common.VOLibraryLoader;
import com.telvanex.common.VOLogger;

class VOMemoryManager {
	private static final String TAG = "VOMemoryManager";
	private static boolean libraryLoaded = false;

	static {
		// Runs once, before any native method below can be reached, and keeps the loader's result
		// in libraryLoaded.
		libraryLoaded = VOLibraryLoader.loadLibraries();
	}

	//call this to dump remaining memory allocations
	private static final native void native_dump();

	//call this to clean remaining memory allocations
	private static final native void native_cleanup();

	//call this to get current allocated memory 
	private static final native int native_getCurrentAlloc();

	//native init
	private static final native void native_start(String config_files_folder);

	protected VOMemoryManager() { 
		VOLogger.d(TAG, "VOMemoryManager");
	}

	protected void cleanup() {
		VOLogger.d(TAG, "cleanup start");
		native_cleanup();
		VOLogger.d(TAG, "cleanup end"); 
	}

	protected void dump() {
		VOLogger.d(TAG, "dump start");
		native_dump();
		VOLogger.d(TAG, "dump end");
	}

	protected int getCurrentAlloc() {
		VOLogger.d(TAG, "getCurrentAlloc start");
		// Only the start is logged, because the native value is returned directly.
		return native_getCurrentAlloc();
	}

	protected void start(String config_files_folder) { 
		VOLogger.d(TAG, "VOMemoryManager start");
		native_start(config_files_folder);
		VOLogger.d(TAG, "VOMemoryManager start");
	}
}
