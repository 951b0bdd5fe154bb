/*
 * Starts image downloads on the inherited executor. Each getImage overload wraps the URI in a
 * Request. With cache false it queues an ItemImageDownloadTask that returns a decoded bitmap; with
 * cache true it queues an ImageDownloadTask backed by a directory on disk. The shorter overloads
 * only fill in defaults.
 */
package it.mediaset.premiumplay.net.engine;

import android.os.Handler;

import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;
import it.mediaset.premiumplay.util.net.engine.ItemImageDownloadTask;
import it.mediaset.premiumplay.util.net.engine.Request;

public class ImageDownloadService extends AbstractNetworkService {
	
	private String cacheDir="";
	
	public ImageDownloadService(String cacheDir) {
		super();
		this.cacheDir=cacheDir;
	}

	public  void getImage(String uri,String tab,String id,Handler handler) {
		getImage(uri,tab,id, handler, false);
	}
	
	public  void getImage(String uri,String id,Handler handler) {
		getImage(uri,id, handler, false);
	}

	
	public  void getImage(String uri,String tab,String id,Handler handler,boolean cache) {
		getImage(uri, tab, id, handler, cache,"");
	}
	public  void getImage(String uri,String id,Handler handler,boolean cache) {
		getImage(uri, id, handler, cache,"");
	}
	
	public void getImage(String uri,String tab,String id,Handler handler,boolean cache,String imagePrefix) {
		Request r = getRequest(uri);
		if(!cache){
			executor.execute(new ItemImageDownloadTask(r, tab, id,handler));
		}else{
			// tab goes in as the task's dataItem, so it comes back as msg.obj in the handler's
			// messages.
			executor.execute(new ImageDownloadTask(r, cacheDir, id, tab,handler));
		}
	}
	
	public void getImage(String uri,String id,Handler handler,boolean cache,String imagePrefix) {
		Request r = getRequest(uri);
		if(!cache){
			
			executor.execute(new ItemImageDownloadTask(r,id,handler));
		}else{
			
			executor.execute(new ImageDownloadTask(r, cacheDir,id,null,handler));
		}
	}
	
	/**
	 * Always uses the disk-backed task, but stores the image in the caller's directory rather than
	 * cacheDir.
	 */
	public void getImage(String uri,String id,Handler handler,String directory,String imagePrefix) {
		Request r = getRequest(uri);
		executor.execute(new ImageDownloadTask(r, directory,id,null,handler));
	}

	
	private Request getRequest(String uri){
		Request r = new Request();
		r.setUri(uri);
		return r;
	}
	
	
	
}
