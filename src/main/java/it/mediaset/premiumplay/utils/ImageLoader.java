/*
 * Static helpers that load images into views through one shared AQuery, created lazily from the
 * Context of the first call and reused by all later ones. The overloads differ in what they pass
 * on: cache flags, an error image, a bitmap callback, a bitmap or a drawable resource. When disk
 * caching is requested, the background loader and the last overload first look for a file in
 * AQuery's disk cache and apply it directly; otherwise they start a download.
 */
package it.mediaset.premiumplay.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.io.File;

public class ImageLoader {
	
	/**
	 * Built from the first caller's Context; later calls reuse it whatever Context they pass.
	 */
	static AQuery aq = null;
	
	public static void loadImage(Context ctx, View view, String url, boolean cacheInMemory, boolean cacheOnDisk){
		
		if (aq == null)
		{
			aq = new AQuery(ctx);	
		}		
		aq.hardwareAccelerated11();
		aq.id(view).image(url, cacheInMemory, cacheOnDisk);
	}

	public static void loadImage(Context ctx, View view, String url, boolean cacheInMemory, boolean cacheOnDisk, int errorImage){
		
		if (aq == null)
		{
			aq = new AQuery(ctx);	
		}
		aq.hardwareAccelerated11();		
		aq.id(view).image(url, cacheInMemory, cacheOnDisk, 0, errorImage);
		
	}
		
	public static void loadImage(Context ctx, View view, String url, boolean cacheInMemory, boolean cacheOnDisk, BitmapAjaxCallback cb){
		
		if (aq == null)
		{
			aq = new AQuery(ctx);	
		}	
		aq.hardwareAccelerated11();
		aq.id(view).image(url,cacheInMemory,cacheOnDisk, 0, 0, cb);
					
	}
	
	/**
	 * Sets the image as the view's background rather than its content. The download branches ask
	 * AQuery for memory and disk caching whatever cacheInMemory is.
	 */
	public static void loadImageAsBackground(Context ctx, View view, String url, boolean cacheInMemory, boolean cacheOnDisk){
		
		if (aq == null)
		{
			aq = new AQuery(ctx);	
		}	
		aq.hardwareAccelerated11();
		
		if ( cacheOnDisk )
		{
			File file = aq.getCachedFile(url);
			
			if ( file != null && file.exists() )
			{
				// Only an ImageView gets the cached background; the download paths also apply
				// it to an ImageView only.
				if (view instanceof ImageView)
					((ImageView)view).setBackgroundDrawable(Drawable.createFromPath(file.getAbsolutePath()));
			}
			else
			{
				aq.id(view).image(url, true, true, 0, 0, new BitmapAjaxCallback(){

					@Override
					protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus arg3) {
						
						// A failed download gives a null bitmap, in which case the background is
						// left as it was.
						if(bm != null)
						{
							iv.setBackgroundDrawable(new BitmapDrawable(bm));
							iv.refreshDrawableState();
						}			
					}				
				});
			}
		}
		else
		{
			aq.id(view).image(url, true, true, 0, 0, new BitmapAjaxCallback(){

				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus arg3) {
					
					if(bm != null)
					{
						iv.setBackgroundDrawable(new BitmapDrawable(bm));
						iv.refreshDrawableState();
					}			
				}
				
			});
		}
		
	}
	
	/**
	 * Unlike the other overloads, this one calls hardwareAccelerated11 only when it creates the
	 * shared AQuery.
	 */
	public static void loadImage(Context ctx, View view, int drawableId){
		
		if (aq == null)
		{
			aq = new AQuery(ctx);
			aq.hardwareAccelerated11();
		}
		aq.id(view).image(drawableId);	
	}
	
	public static void loadImage(Context ctx, View view, String url,boolean cacheInMemory, boolean cacheOnDisk,int error, Bitmap bitmap){
	
		if (aq == null)
		{
			aq = new AQuery(ctx);	
		}
		aq.hardwareAccelerated11();
		
		if ( cacheOnDisk )
		{
			File file = aq.getCachedFile(url);
			
			if ( file != null && file.exists() )
			{
				// The cached file is decoded with BitmapFactory on the calling thread, and only an
				// ImageView receives it.
				if (view instanceof ImageView)
					((ImageView)view).setImageBitmap( BitmapFactory.decodeFile(file.getAbsolutePath()) );
			}
			else
			{
				aq.id(view).image(url, cacheInMemory,cacheOnDisk, 0, error, bitmap, -1);
			}
		}
		else
		{
			aq.id(view).image(url, cacheInMemory,cacheOnDisk, 0, error, bitmap, -1);
		}
	}
	
}
