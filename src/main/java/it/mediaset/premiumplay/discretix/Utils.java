/*
 * Static helpers for file and network I/O: existence checks and deletion, a chunked download from
 * a URL into a local file with an optional byte cap, a recursive name-filtered file search, and
 * reading the first URI line of an M3U8 playlist. The methods share only the timeout and buffer
 * constants, and they can be called in any order.
 */
package it.mediaset.premiumplay.discretix;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class Utils {
	
	/**
	 * Both timeouts are in milliseconds, as URLConnection expects, so each is one minute. They
	 * bound connecting and each blocking read separately, not the whole download.
	 */
	public static final int CONNECTION_TIMEOUT = 60000;
	public static final int READ_DATA_TIMEOUT	= 60000;
	/**
	 * Size of one read chunk in DownloadFile, 4096 bytes.
	 */
	public static final int BUFFER_SIZE		= 4*1024; // bytes
	
	public static boolean checkFileExists(String logFullPath){
		File fileToCheck = new File(logFullPath);
		if(fileToCheck != null && fileToCheck.exists()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Streams strUrl into strDestPath and overwrites it. A downloadSize of -1 copies to end of
	 * stream; any other value caps the bytes written. The destination is opened before the
	 * connection, so a failed connection still leaves an empty file. IOExceptions reach the
	 * caller.
	 */
	public static void DownloadFile(String strUrl, String strDestPath, int downloadSize) 
			throws IOException{
		
		Log.i("DownloadFile", "Downloading url: " + strUrl + ", dest: " + strDestPath);
 
		FileOutputStream fileOutputStream = null; 
		InputStream inputStream = null;
 
		try {
			
			fileOutputStream = new FileOutputStream(strDestPath);
			byte[] byteBuffer = new byte[BUFFER_SIZE];
 
			boolean downloadAll = (downloadSize == -1);
 
			URL url = new URL(strUrl);
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(READ_DATA_TIMEOUT);

			inputStream = connection.getInputStream();
 
			int dataSizeDownloaded = 0;
 
			// With a cap, the request shrinks to what is left: for 10000 the reads ask for 4096,
			// 4096, then 1808. A read may return fewer bytes, so the loop runs until the count is
			// reached. A downloadSize of 0 writes nothing.
			while (downloadAll || dataSizeDownloaded < downloadSize)
			{
				int byteRemain = downloadSize - dataSizeDownloaded;
				int bufferSize = downloadAll ? BUFFER_SIZE : 
					((byteRemain < BUFFER_SIZE) ? byteRemain : BUFFER_SIZE);
 
				int byteRead = inputStream.read(byteBuffer, 0, bufferSize);
				
				// If the stream ends before the cap, the loop stops without an error, so the file
				// can be shorter than downloadSize.
				if (byteRead == -1) {
					break; // End of file
				}
				
				dataSizeDownloaded += byteRead;
				fileOutputStream.write(byteBuffer, 0, byteRead);
			}
 
			Log.i("DownloadFile", "Downloading complete: " + dataSizeDownloaded + " bytes downloaded");
		} 
		finally {
			// The nested finally closes the output even when closing the input throws.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} finally {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			}
		}
	}
	
	public static void DownloadFile(String strUrl, String strDestPath) throws IOException{
		DownloadFile(strUrl, strDestPath, -1);
	}
	
	/**
	 * Deletion is best-effort: delete's result is ignored and exceptions are swallowed, so callers
	 * cannot tell whether the file is gone.
	 */
	public static void deleteFile(File file) {
		try {
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Walks path recursively and collects regular files whose name after the last '/' starts with
	 * startWithText, dropping any that contain a non-empty stringMustNotContains. With ".tmp" and
	 * "seg", "seg_01.ts" is kept, "seg_01.ts.tmp" is dropped and "index.m3u8" is skipped. An empty
	 * startWithText matches every name.
	 */
	public static ArrayList<File> getFilesFromPath(String path, String stringMustNotContains, String startWithText){
		
		File folder = new File(path);
		ArrayList<File> files = new ArrayList<File>();
		
		for (final File fileEntry : folder.listFiles()) {
		
			if (fileEntry.isDirectory()) {
				
		        files.addAll(getFilesFromPath(fileEntry.getAbsolutePath(), stringMustNotContains, startWithText));
		        
			} else {
				String fileName = fileEntry.getAbsolutePath();
				String[] splits = fileName.split("/");				
				String last = splits[splits.length-1];
				
				boolean isValid = false;
				if(!stringMustNotContains.isEmpty() && last.contains(stringMustNotContains)){
					isValid = false;
				}else if(last.startsWith(startWithText)){
					isValid = true;
				}
				
				if(isValid){
					files.add(fileEntry);
				}
				
	        }
			
	    } 
		
		return files;
	}
	
	/**
	 * Reads the playlist as UTF-8. For the lines "#EXTM3U", "#EXT-X-STREAM-INF:BANDWIDTH=800000",
	 * "low/index.m3u8" it returns "low/index.m3u8". It returns null when no such line exists or
	 * reading fails; errors are only printed.
	 */
	public static String ParseFirstM3U8Path(String m3u8FilePath){
		
		BufferedReader in = null;
		String returnValue = null;
		
		try {

			in = new BufferedReader(new InputStreamReader(new FileInputStream(m3u8FilePath), "UTF-8"));

			StringBuilder buff = new StringBuilder();
			String line;
			// first line that is not a '#' comment/tag
			while ((line = in.readLine()) != null ){
				if(!line.isEmpty() && line.charAt(0) != '#'){
					buff.append(line);
					returnValue = buff.toString();
					break;
				}
			}			
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return returnValue;
	}

}
