package com.telvanex.drm.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOMissingPermissionException;
import com.telvanex.exceptions.VOStatusCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utilities for DRM: {@link Date}/{@link String} conversions.<br>
 * Context handling<br>
 * Conversion between VOStatusCode and native error code.
 */
class DrmHelperUtils
{
	private static Context appContext = null;
	private static int httpTimeoutInSec = 60;

	static
	{
		sanityCheck();
	}

	public static String _subtitleTypeStringFromSqId(int sqId)
	{
		String type = "UNKNOWN";

		switch (sqId)
		{
		case 1:
			type = "EXTERNAL";
			break;
		case 2:
			type = "CEA608";
			break;
		case 3:
			type = "WEBVTT";
			break;
		case 4:
			type = "SMPTE";
			break;
		case 5:
			type = "DVB";
			break;
		case 6:
			type = "TTML";
			break;
		}
		return type;
	}

	/**
	 * Throw a missing Permission if there is some missing
	 * 
	 * @param context
	 *            The Context object
	 * @throws VOException
	 *             if Context is null or if some Permission is missing
	 */
	private static void verifyPermissions(Context context) throws VOException, ClassNotFoundException
	{
		if (context == null)
			throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS, "Context is null");

		int permCheck = 0;
		int missingPermissionCount = 0;
		String[] requiredPermissionList = {
			"android.permission.ACCESS_NETWORK_STATE", 
			"android.permission.ACCESS_WIFI_STATE", 
			"android.permission.BLUETOOTH",
			"android.permission.BLUETOOTH_ADMIN"
		};

		String[] missingPermissionList = new String[requiredPermissionList.length];
		for (String permission : requiredPermissionList)
		{
			permCheck = PermissionChecker.checkSelfPermission(context, permission);
			if (permCheck != PackageManager.PERMISSION_GRANTED)
			{
				missingPermissionList[missingPermissionCount++] = permission;
			}
		}

		if (missingPermissionCount > 0)
		{
			String[] missingPermissions = new String[missingPermissionCount];
			for (int i = 0; i < missingPermissionCount; i++)
				missingPermissions[i] = missingPermissionList[i];

			throw new VOMissingPermissionException(missingPermissions);
		}
	}

	/**
	 * Check if there is missing permission<br>
	 * The other method takes a context as parameter, this one uses the context
	 * set with <code>setContext</code>
	 * 
	 * @throws VOException
	 *             If some required permission is missing of if the support
	 *             library is absent
	 */
	public static void checkPermissions() throws VOException
	{
		try
		{
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
			{
				verifyPermissions(appContext);
			}
		} catch (ClassNotFoundException e)
		{
			throw new VOException(VOStatusCode.ERROR_OPERATION_ABORTED,
					"Failed resolution of: Landroid/support/v4/content/PermissionChecker;");
		} catch (NoClassDefFoundError e)
		{
			throw new VOException(VOStatusCode.ERROR_OPERATION_ABORTED,
					"Failed resolution of: Landroid/support/v4/content/PermissionChecker;");
		}
	}

	/**
	 * Check if there is missing permission
	 * 
	 * @param context
	 *            The Context
	 * @throws VOException
	 *             If some required permission is missing of if the support
	 *             library is absent
	 */
	public static void checkPermissions(Context context, boolean forceCheck) throws VOException
	{
		try
		{
			if (forceCheck || Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
			{
				verifyPermissions(context);
			}
		} catch (ClassNotFoundException cnfe)
		{
			throw new VOException(VOStatusCode.ERROR_OPERATION_ABORTED,
					"Failed resolution of: Landroid/support/v4/content/PermissionChecker;");

		} catch (NoClassDefFoundError e)
		{
			throw new VOException(VOStatusCode.ERROR_OPERATION_ABORTED,
					"Failed resolution of: Landroid/support/v4/content/PermissionChecker;");
		}
	}

	/**
	 * Call this to delete a previous cache object
	 * 
	 * @param contentKey
	 *            The content key
	 */
	public static void deleteContentCache(Object contentKey)
	{
		try
		{
			String id = String.format("%s", contentKey);
			String cachePath = 	DrmHelperUtils.getContext().getApplicationInfo().dataDir + "/" + id.hashCode();
			File contentDir = new File(cachePath);

			if (contentDir.exists())
			{
				for (File file : contentDir.listFiles()) file.delete();
				contentDir.delete();
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * Receives bytes of a file and stores them to a local file (path is
	 * idenpendent of key)
	 * 
	 * @param url
	 *            The url that points to the file
	 * @param localFilename
	 *            The filename
	 * @throws IOException
	 */
	public static void downloadFile(String url, String localFilename) throws IOException
	{
		if (url != null)
		{
			if (url.toLowerCase().endsWith(".ts") || url.toLowerCase().endsWith(".eny"))
			{
				 downloadFile(url, localFilename, 1024);
			}
			else
			{
				downloadFile(url, localFilename, -1);
			}
		}
		else
		{
			throw new IOException("Url is null");
		}
	}

	/**
	 * Receives bytes of a file and stores them to a local file (path is
	 * idenpendent of key)
	 * 
	 * @param url
	 *            The url that points to the file
	 * @param localFilename
	 *            The filename
	 * @param byteArrayLen
	 *            Number of bytes to receive, -1 to read until end of stream
	 * @throws IOException
	 */
	public static void downloadFile(String url, String localFilename, int byteArrayLen) throws IOException
	{
		FileOutputStream fos = null;
		InputStream is = null;
		try
		{
			fos = new FileOutputStream(localFilename);
			byte[] buffer = new byte[4096];
			int bytesFetched = 0;
			boolean isEofReached = (byteArrayLen == -1);
			URL netURL = new URL(url);
			URLConnection connection = netURL.openConnection();
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			is = connection.getInputStream();

			while ((isEofReached || (bytesFetched < byteArrayLen)))
			{
				int expectedBytesLen = byteArrayLen - bytesFetched;
				int readByteArrayLen = 4096;
				if (!isEofReached && expectedBytesLen < 4096) readByteArrayLen = expectedBytesLen;

				int bytesRead = is.read(buffer, 0, readByteArrayLen);

				if (bytesRead != -1)
				{
					fos.write(buffer, 0, bytesRead);
					bytesFetched += bytesRead;
				} else break;
			}
		} finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				} catch (IOException e)
				{
				}
			}
			if (fos != null)
			{
				fos.close();
			}
		}
	}

	/**
	 * Builds the local cache file name for a source URL, creating the content
	 * directory if needed
	 * 
	 * @param contentKey
	 *            Application 's master key to its content
	 * @param sourceURL
	 *            The file to get
	 * @return The local file name in the cache
	 * @throws IOException
	 *             If anything bad happen with the caching
	 */
	public static String generateFileName(Object contentKey, String sourceURL) throws IOException
	{
		try
		{
			String id = String.format("%s", contentKey);
			String contentPath = DrmHelperUtils.getContext().getApplicationInfo().dataDir + "/" + id.hashCode();
			File contentDir = new File(contentPath);

			// ensure directory is present
			if (contentDir.mkdirs() == false && contentDir.exists() == false)
			{
				throw new IOException("Cannot create content directory on application folder");
			}

			String fileName = sourceURL.substring(sourceURL.lastIndexOf('/') + 1);
			int indexQs = fileName.lastIndexOf('?');
			if (indexQs > 0) fileName = fileName.substring(0, fileName.lastIndexOf('?'));

			String localFilename = null;

			if (fileName.lastIndexOf('.') > 0)
			{
				localFilename = String.format("%s/%08X%s", contentPath, sourceURL.hashCode(),
						fileName.substring(fileName.lastIndexOf('.')));
			} else
			{
				localFilename = String.format("%s/%08X_%s", contentPath, sourceURL.hashCode(), fileName);
			}

			return localFilename;

		} catch (Exception e)
		{
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * @return the static Android context
	 */
	public static Context getContext()
	{
		return appContext;
	}

	/**
	 * @return the HTTP timeout as it is set with
	 *         {@link DrmHelperUtils#setHttpTimeoutInSec(int)}
	 */
	public static int getHttpTimeoutInSec()
	{
		return httpTimeoutInSec;
	}

	/**
	 * @param urlOrFilename if it is an absolute path, urlOrFilename is
	 *        returned as is
	 * @return The local path of the file, download it first if necessary
	 * @throws VOException in case of local filesystem or network errors
	 */
	public static String getLocalPath(Object key, String urlOrFilename) throws VOException
	{
		if (urlOrFilename == null) throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS, "The filename is null");

		if (urlOrFilename.startsWith("/") == false)
		{
			// not an absolute path: download it to a local cache file
			File file = null;
			String localFilename = urlOrFilename;

			try
			{
				String filename = localFilename;
				localFilename = generateFileName(key, filename);

				file = new File(localFilename);

				if (file.exists() == false)
				{
					downloadFile(filename, localFilename);
				}
			} catch (IOException e)
			{
				if (file != null)
				{
					if (file.exists()) file.delete();
				}
				throw new VOException(VOStatusCode.ERROR_FILE_ACCESS, "cannot get local path of " + urlOrFilename);
			}

			urlOrFilename = localFilename;
		}

		return urlOrFilename;
	}

	/**
	 * Get the {@link Date} object from a string in the format
	 * yyyy.MM.dd HH:mm:ss
	 * 
	 * @param string
	 *            The date in a String
	 * @return A java date object if the string parses properly returns null
	 *         otherwise
	 */
	public static Date getTimeFromString(String string)
	{
		Date date = null;
		try
		{
			// Note that DateFormat is not Thread safe, create the object
			// locally to prevent concurrent access
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US);
			date = dateFormat.parse(string);
		} catch (ParseException e)
		{
		}
		return date;
	}

	/**
	 * This function copies an asset file in the application folder. The
	 * filename will be the same as assetFileName (with no path)
	 * 
	 * @param assetFileName
	 *            The file to extract from the asset and copy to the application
	 *            folder
	 * @param subFolder
	 *            Where the file should go in the application. If null it is put
	 *            in the application files dir
	 * 
	 * @throws VOException
	 *             In case of local filesystem errors
	 */
	static public void moveAssetFileInApplicationFolder(Context theContext, String assetFileName, String subFolder) throws VOException
	{
		try
		{
			File filesDir = null != subFolder ? theContext.getDir(subFolder, Context.MODE_PRIVATE) : theContext
					.getFilesDir();
			String dbName = filesDir + "/" + assetFileName;

			// Copy ony if necessary, the file has not been copied yet
			File file = new File(dbName);
			if (!file.exists())
			{
				InputStream fileStream = theContext.getAssets().open(assetFileName);
				FileOutputStream outputStream = null;
				boolean copied = false;
				try
				{
					// Read stream
					int ArraySizeInBytes = 8000;
					byte[] bytes = new byte[ArraySizeInBytes];

					// Write data to the right file
					outputStream = new FileOutputStream(dbName);
					int bytes_read;
					while ((bytes_read = fileStream.read(bytes)) > 0)
						outputStream.write(bytes, 0, bytes_read);
					outputStream.close();
					copied = true;
				} finally
				{
					try
					{
						fileStream.close();
					} catch (IOException ce)
					{
					}
					if (!copied)
					{
						if (outputStream != null)
						{
							try
							{
								outputStream.close();
							} catch (IOException ce)
							{
							}
						}
						file.delete();
					}
				}
			}
		} catch (IOException e)
		{
			throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
		}

	}

	public static void sanityCheck()
	{
		if (VOStatusCode.ERROR_BAD_ARGUMENTS.ordinal() != 2 || VOStatusCode.ERROR_SECURITY_MISSING_PERMISSION.ordinal() != 8
				|| VOStatusCode.ERROR_DRM_TRUSTED_TIME_NOT_SET.ordinal() != 15 || VOStatusCode.ERROR_FILE_ACCESS.ordinal() != 24
				|| VOStatusCode.INVALID_CODE.ordinal() != 27)
		{
			throw new RuntimeException("Check the VOStatusCode from native and Java");
		}
	}

	/**
	 * Set the Android Context used for Assets
	 */
	public static void setContext(Context c)
	{
		appContext = c;
	}

	/**
	 * Set the HTTP timeout
	 * 
	 * @param DrmtimeoutInSec
	 *            The new timeout in second
	 */
	public static void setHttpTimeoutInSec(int DrmtimeoutInSec)
	{
		httpTimeoutInSec = DrmtimeoutInSec;
	}

	/**
	 * Throw a VOException directly from a StatusCode.
	 * 
	 * @param status
	 *            {@link VOStatusCode}
	 * @throws VOException
	 *             if status is not SUCCESS
	 * @throws VOMissingPermissionException
	 *             is status is ERROR_SECURITY_MISSING_PERMISSION
	 */
	public static void throwVOException(VOStatusCode status) throws VOException
	{
		switch (status)
		{
		case SUCCESS:
			break;
		case ERROR_SECURITY_MISSING_PERMISSION:
			throw new VOMissingPermissionException(Manifest.permission.READ_PHONE_STATE);
		default:
			throw new VOException(status);
		}
	}

}
