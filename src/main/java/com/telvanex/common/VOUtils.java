package com.telvanex.common;

import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * VOUtils is a helper class containing different usefull methods.
 * 
 */
public final class VOUtils
{
    public static final String HTTP_GET = "GET";
    public static final String HTTP_POST = "POST";
    public static final String HTTP_PUT  = "PUT";
    /**
     * Reports 24 on a build that still says 23 but has a codename starting with 'N', so version
     * checks treat that preview like the next release.
     */
    public static final int SDK_INT = Build.VERSION.SDK_INT == 23 && Build.VERSION.CODENAME.charAt(0) == 'N' ? 24 : Build.VERSION.SDK_INT;
    /**
     * Indexed by a 4-bit value from 0 to 15, giving its uppercase hex digit.
     */
    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    
    /**
     * VOUtils.bytesToHex renders a byte array into a hex string.
     * 
     * @param bytes The byte array to convert
     */
    public static String bytesToHex(byte[] bytes) {
        // Null in gives null out. Otherwise the output has exactly two characters per byte.
        String s = null;
        if(null != bytes)
        {
            char[] hexChars = new char[bytes.length * 2];
            int v;
            for (int j = 0; j < bytes.length; j++) {
                // The mask turns the signed byte into 0..255, so -1 becomes 255 and renders as
                // "FF" instead of giving a negative index.
                v = bytes[j] & 0xFF;
                // High nibble first: 0x3A gives '3' then 'A'.
                hexChars[j * 2] = HEX_DIGITS[v >>> 4];
                hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
            }
            s = new String(hexChars);
        }
        return s;
    }

    /**
     * Convert milliseconds to human readable time (99:99:99)
     *
     * @param p_millisecondsTime Time in milliseconds
     */
    public static String convertTimeToText(int p_millisecondsTime) {
        Integer secsInHour = 60 * 60;
        // Example: 3,725,000 ms is 3725 s, which is 1 h 2 min 5 s, giving "01:02:05". Below one
        // hour the hour field is dropped, so 65,000 ms gives "01:05". Partial seconds are
        // truncated.
        int secondsSinceBeginning = p_millisecondsTime / 1000;
        int hours = secondsSinceBeginning / secsInHour;
        int minutes = (secondsSinceBeginning % secsInHour) / 60;
        int seconds = secondsSinceBeginning % 60;
        
        return (hours>0 ? ((hours < 10 ? "0" : "") + String.valueOf(hours) + ":") : "") + 
               (minutes<10 ? "0" : "") + String.valueOf(minutes) + ":" +
               (seconds<10 ? "0" : "") + String.valueOf(seconds);
    }
    
    /**
     * Calculates a SHA256 Hash from the string given in parameters.
     * 
     * @param s_dataToHash
     *        The string to calculate Hash
     * @return The Hash value in bytes
     */
    public static byte[] getSHA256Hash(String s_dataToHash)
    {
        byte[] r_hash = null;
        MessageDigest algorithm = null;
        byte[] hash = null;
        
        try {
            algorithm = MessageDigest.getInstance("SHA-256");
            
        } catch (NoSuchAlgorithmException e) {
            // Should not happen.
        }
        
        algorithm.reset();
        try {
            // Hashes the UTF-8 bytes, so the same text gives the same 32-byte digest whatever the
            // device charset.
            hash = algorithm.digest(s_dataToHash.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Should not happen.
        }
        
        r_hash = hash;
        return r_hash;
    }
    
    /**
     * Result of an HTTP request.
     */
    public static final class HttpResult {
        /**
         * headers is the map from getHeaderFields. body is set only for a 2xx reply and is null
         * otherwise.
         */
        public Map headers;
        public int responseCode;
        public byte[] body;
    }
    
    /**
     * Sends an HTTP request.
     * 
     * @param p_urlAsString URL as string format
     * @param p_method HTTP method (GET, POST, PUT...)
     * @param p_content Body of the HTTP message
     * @param p_headers HTTP headers
     * @return Result of the HTTP connection, or null if the URL is malformed
     */
    public static HttpResult sendHTTPRequest(String p_urlAsString, String p_method, byte[] p_content, Map p_headers) {
        // Returns null only for a malformed URL. After an I/O failure the result is still
        // returned, holding whatever was read before it; responseCode stays 0 if none was read.
        URL url = null;
        HttpURLConnection con = null;
        HttpResult result = new HttpResult();
        
        // URL creation.
        try {
            url = new URL(p_urlAsString);
            
        } catch (MalformedURLException e) {
            return null;
        }
        
        try {
            // Open the connection.
            con = (HttpURLConnection) url.openConnection();
            
            // Set headers. Should be name-value pairs.
            if (null != p_headers) {
                for (Object key : p_headers.keySet()) {
                    // Keys and values are cast to String, so a map holding other types throws
                    // ClassCastException, which is not caught here.
                    con.setRequestProperty((String)key, (String)p_headers.get(key));
                }
            }
            
            // Set method.
            con.setRequestMethod(p_method);
            
            // POST and PUT send a body.
            if (VOUtils.HTTP_POST.equals(p_method) || VOUtils.HTTP_PUT.equals(p_method)) {
                con.setDoOutput(true);
                
                // If there is data, write in the HTTP body.
                if (null != p_content) {
                    // Must be set before getOutputStream. It sends a Content-Length header and
                    // streams the body without buffering it all. A POST or PUT with null content
                    // sends no body.
                    con.setFixedLengthStreamingMode(p_content.length);
                    OutputStream out = new BufferedOutputStream(con.getOutputStream());
                    
                    out.write(p_content);
                    out.flush();
                    // Closing completes the body before getResponseCode reads the reply.
                    out.close();
                }
            }
            else {
                con.setDoInput(true);
            }
        
            // Recover the response code.
            result.responseCode = con.getResponseCode();
            
            // Recover headers.
            result.headers = con.getHeaderFields();
            
            // Recover the response body on success (2xx).
            if (result.responseCode >= 200 && result.responseCode < 300) {
                // Only success replies are read, because getInputStream throws for error codes.
                result.body = VOUtils.toByteArray(con.getInputStream());
            }
        }
        catch (IOException e) {}
        finally {
            if(null != con) {
                // Runs on every path, including failures, so the connection is always released.
                con.disconnect();
            }
        }
        
        return result;
    }

    /**
     * Fill a byte array with a the given stream.
     * 
     * @param inputStream The stream to read
     */
    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        // Reads until end of stream in 4 KB chunks. It does not close the stream; the caller owns
        // it.
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int cnt;
        while ((cnt = inputStream.read(buffer)) != -1) {
            baos.write(buffer, 0, cnt);
        }
        return baos.toByteArray();
    }
}
