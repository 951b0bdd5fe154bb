/*
 * Reads device identifiers and app storage paths from Android services and files, using the
 * context held by DrmHelperUtils. getWifiMAC tries three sources in turn: the WifiManager
 * connection info, the wlan0 network interface, then the wlan0 sysfs address file. It returns a
 * non-null string in every case. getIMEI reports failures as VOException, while the MAC and
 * Android ID helpers log or swallow errors and return null.
 */
package com.telvanex.drm.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;

import com.telvanex.common.VOLogger;
import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOMissingPermissionException;
import com.telvanex.exceptions.VOStatusCode;

import java.io.File;
import java.io.FileInputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

class PlatformUtils {

    /**
     * Returns null when no interface is named wlan0, when it has no hardware address, or when
     * enumeration throws, in which case the error is logged.
     */
    private static String getMacFromInterface() {
        String mac=null;
        try {
            List<NetworkInterface> nifs = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface nif : nifs) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return null;
                    }
                    StringBuilder res1 = new StringBuilder();
                    // Each byte becomes two uppercase hex digits and a colon, and the trailing
                    // colon is then removed, so six bytes give a 17-character string.
                    for (byte b : macBytes) {
                        res1.append(String.format("%02X:", b));
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    mac=res1.toString();
                    break;
                }
            }
        } catch (Exception ex) {
            VOLogger.e("PlatformUtils", "getAdressMacByInterface error "+ex.getMessage());
        }
        return mac;
    }

    /**
     * Turns Wi-Fi on for the read and afterwards leaves it on only if the earlier state was
     * WIFI_STATE_ENABLED. A radio that was disabled or still changing state therefore ends up
     * disabled. The file content is returned as read, without trimming.
     */
    private static String getMacFromFile(WifiManager wifiman) {
        String mac=null;
        try {
            int prevstate=wifiman.getWifiState();
            wifiman.setWifiEnabled(true);
            try {
                File f =  new File("/sys/class/net/wlan0/address");
                FileInputStream fin=new FileInputStream(f);
                StringBuilder builder = new StringBuilder();
                int ch;
                while((ch = fin.read()) != -1){
                    builder.append((char)ch);
                }
                mac=builder.toString();
                fin.close();
            } finally {
                wifiman.setWifiEnabled((WifiManager.WIFI_STATE_ENABLED == prevstate)?true:false);
            }
        } catch (Exception ex) {
            VOLogger.e("PlatformUtils", "getAddressMacByFile error "+ex.getMessage());
        }
        return mac;
    }

    public static String getAndroidID() {
        String sandroid_id = null;
        try {
            int sdkVersion = Build.VERSION.SDK_INT;
            // The ID is read only when SDK_INT is above 5, and any exception, including a null
            // context, yields null.
            if (sdkVersion > 5) {
                sandroid_id = Settings.Secure.getString(DrmHelperUtils
                    .getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception _ex) {
        }
        return sandroid_id;
    }

    public static String getDrmPath() {
        // getDir creates the private DxDrm directory if it does not exist yet.
        return DrmHelperUtils.getContext().getDir("DxDrm", Context.MODE_PRIVATE).getPath();
    }

    /**
     * Failures are thrown, not returned as null. A missing context or telephony service gives
     * ERROR_GENERAL_FAILURE, a missing READ_PHONE_STATE grant gives VOMissingPermissionException,
     * and any exception from getDeviceId is also mapped to ERROR_GENERAL_FAILURE.
     */
    public static String getIMEI() throws VOException {
        String simID = null;
        Context context = DrmHelperUtils.getContext();
        if (context == null) {
            throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
        }
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            throw new VOMissingPermissionException(Manifest.permission.READ_PHONE_STATE);
        }
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
        }
        try {
            simID = telephonyManager.getDeviceId();
        } catch (Exception e) {
            throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
        }
        return simID;
    }

    public static String getRootPath() {
        return DrmHelperUtils.getContext().getFilesDir().getPath() + "/";
    }

    public static String getWifiMAC() {
        String mac=null;

        WifiManager wifiman = null;
        Context ctx = DrmHelperUtils.getContext();
        if (ctx != null) {
            wifiman = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiman != null) {
                WifiInfo wifiInfo = wifiman.getConnectionInfo();
                if (wifiInfo != null) {
                    mac = wifiInfo.getMacAddress();
                }
            }
        }
        // Fall back to the network interface, then to the sysfs file
        if (mac == null || mac.equals("02:00:00:00:00:00")) {
            mac = getMacFromInterface();
            // The sysfs fallback needs the WifiManager, so it is skipped when there was no context
            // or no Wi-Fi service.
            if(mac == null && wifiman != null) {
                mac = getMacFromFile(wifiman);
            }
        }
        return mac == null ? "02:00:00:00:00:00" : mac;
    }
}
