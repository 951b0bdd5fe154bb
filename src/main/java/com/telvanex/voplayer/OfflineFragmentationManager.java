/*
 * Works out a numeric codec exception code for the current device from a small database of
 * semicolon-separated CSV rule files. getCodecExceptionOffline gets the database in one of three
 * ways: it downloads a zip, downloads each CSV on its own, or copies a local file. Zip data and
 * local copies go through decryptBytes, and for zip paths the known CSV entries are then unpacked
 * into the app files directory. The static File fields and the decryption key are shared state
 * that getCodecExceptionOffline sets before any check runs, so the check methods only work inside
 * that call. The checks run in a fixed priority order, and the first result other than -1 wins.
 */
package com.telvanex.voplayer;

import android.content.Context;

import com.telvanex.common.VOLogger;
import com.telvanex.common.VOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Has only static members, and the only method it exposes is the package-private
 * getCodecExceptionOffline.
 */
final class OfflineFragmentationManager 
{
    /**
     * Paths of the unpacked or downloaded CSVs. getCodecExceptionOffline reassigns these on every
     * call, and the check methods open them.
     */
    private static File brandColorFile = null;
    private static File modelNameFile = null;
    private static File sdkExceptionFile = null;
    /**
     * Four-byte rolling key. It is reset at the start of each call and changed in place by
     * decryptBytes.
     */
    private static byte[] decryptKey = null;
    /**
     * Used only by the per-file download branch. The zip extraction whitelist spells the same
     * three names out again.
     */
    private final static String[] csvFileNames={"faas_v1-codecexceptionbybrandandcolorformat.csv","faas_v1-codecexceptionbymodelname.csv","faas_v1-exceptionsfordevicemodels_vsc_sdk.csv"};

    
/**
 * Check in the file faas_v1-codecexceptionbymodelname.csv if there is some 
 * specific codec exception for a buildModel
 * @return the exception code found, or -1 if the model is not listed
 * @throws FileNotFoundException
 */	
    private static int checkDeviceModelException(int androidVersion, String formatedBuildModel) throws FileNotFoundException {
        // If the CSV is absent, FileNotFoundException propagates to getCodecExceptionOffline,
        // which then returns -1.
        FileInputStream fis = new FileInputStream(modelNameFile);
        try {
            BufferedReader reader=new BufferedReader(new InputStreamReader(fis));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Columns used: 0 is the model, 2 is the code for Android versions below 20, and 3
                // is the code for version 20 and above.
                String[] split = line.split(";");
                // The match is exact and case-sensitive against the underscored, URL-encoded
                // model, so the CSV must store models in that same form.
                if (split[0].contentEquals(formatedBuildModel)){
                    VOLogger.d("VOFragmentationManagerOffline", "checkExceptionForDeviceModel found for "+formatedBuildModel);
                    
                    // The first matching row decides. For example, androidVersion 21 with row
                    // "m;x;4;2" returns 2, while version 19 returns 4.
                    if(androidVersion >= 20){
                        return Integer.parseInt(split[3]);
                    }else{
                        return Integer.parseInt(split[2]);
                    }
                }
            }
            reader.close();
        } catch (IOException e) {
            VOLogger.e("VOFragmentationManagerOffline", "checkExceptionForDeviceModel error when checking database faas");
        } finally {
            // Runs on the early return inside the loop too, so the stream is closed whichever way
            // the method leaves.
            try { fis.close(); } catch (IOException ignored) { }
        }
        
        return -1;
    }


/**
 * Check the codec name (and color format) against the known codec exceptions
 * @return the exception code found, or -1 if the codec is not listed
 */	
    private static int checkCodecNameException(int androidVersion,String codecName, int cm,int do_rotation)
    {
        // Stays -1 when no branch applies. Branches are tested top to bottom and the first
        // substring hit wins, so their order sets priority between overlapping names.
        int exceptionCode = -1;

        try{
            // All three conditions must hold. The same codec name with do_rotation 2 falls through
            // to the later "ST" branch instead, giving 2 from version 20, 4 from 16 and 5 below.
            if( (do_rotation==3)&&(codecName.contentEquals("OMX.ST.VFM.H264Dec")) && (cm==0x7FA00000))
            {
                exceptionCode = 4;
            }
            else if(codecName.contains("Nvidia") && (cm == 19))
            {
                // Nvidia names only match together with color format 19. Other color formats move
                // on to the later substring tests.
                if(androidVersion >= 20) exceptionCode = 0;
                else exceptionCode = 4;
            }
            else if(codecName.contains("DUCATI1"))
            {
                if(androidVersion >= 20) exceptionCode = 2;
                else exceptionCode = 4;
            }
            else if(codecName.contains("Exynos"))
            {
                if(androidVersion >= 16) exceptionCode = 2;
                else exceptionCode = 4;
            }
            else if (codecName.contains("SEC"))
            {
                if(androidVersion >= 16) exceptionCode = 2;
                else exceptionCode = 4;
            }
            else if (codecName.contains("MSVDX"))
            {
                if(androidVersion >= 16) exceptionCode = 2;
                else exceptionCode = 4;
            }
            else if (codecName.contains("k3"))
            {
                // contains is case-sensitive, so "k3" must appear in lowercase.
                if(androidVersion >= 16) exceptionCode = 1;
                else exceptionCode = 5;
            }
            else if (codecName.contains("MARVELL"))
            {
                if(androidVersion >= 16) exceptionCode = 2;
                else exceptionCode = 5;
            }
            else if (codecName.contains("MTK"))
            {
                // MTK has three tiers. From version 18 the code is 2. For 16 and 17 it depends on
                // the color format. Below 16 it is 5.
                if(androidVersion >= 18) exceptionCode = 2;
                else if(androidVersion >= 16)
                {
                    // For example, version 17 with cm 0x7F000200 gives 1, while version 17 with cm
                    // 19 gives 2.
                    if(cm==0x7F000001 || cm==0x7F000200) exceptionCode = 1;
                    else exceptionCode = 2;
                }
                else exceptionCode = 5;
            }

            else if (codecName.contains("ST"))
            {
                // "ST" is a broad substring and is tested late, so the more specific names above
                // take precedence over it.
                if(androidVersion >= 20) exceptionCode = 2;
                else if(androidVersion >= 16) exceptionCode = 4;
                else exceptionCode = 5;
            }
            else if(codecName.contains("amlogic"))
            {
                // The lowercase "amlogic" is the only branch here that can yield 6.
                if(androidVersion >= 16) exceptionCode = 6;
                else exceptionCode = 5;
            }
        }
        catch(Exception e){ VOLogger.e("VOFragmentationManagerOffline", "checkExceptionForCodecNameAndColorFormat Exception:"+e.getMessage());}
        // Any exception in the tests, such as a null codecName, is logged by the catch and leaves
        // the result at -1.
        return exceptionCode;
    }
    

    
/**
 * Init the database faas (downloaded or copied from disk, decrypted and extracted)
 * and check if a fragmentation issue is known for the device described by systemInfo
 * @param context android context
 * @param systemInfo device info
 * @param sdkVersion sdk version string
 * @param faasPath URL or path on disk of the database
 * @return the exception code, 0 if none found, -1 on error
 */	
    static int getCodecExceptionOffline(Context context, VOSystemInfo systemInfo, String sdkVersion, String faasPath) {
        // Every temporary zip and CSV lives directly in this app-private directory.
        File filesDir = context.getFilesDir();
        VOLogger.d("VOFragmentationManagerOffline", "getCodecExceptionOffline = " + systemInfo + " " + sdkVersion + " " + faasPath);

        int androidVersion=systemInfo.androidVersion;
        // Spaces become underscores before URL encoding. For example, "Moto G (5)" becomes
        // "Moto_G_(5)" and then "Moto_G_%285%29"; the model-keyed CSVs must use this same form.
        String formatedBuildModel = systemInfo.deviceModel.replace(" ","_");
        try{
            formatedBuildModel = URLEncoder.encode(formatedBuildModel,"UTF-8");
        }catch (UnsupportedEncodingException e){
            // Without encoding, the underscored form is used for the lookups.
            VOLogger.d("VOFragmentationManagerOffline", "getCodecExceptionOffline not possible to encode formatedBuildModel - use it as is");
        }
        // The brand only has spaces replaced and is not URL-encoded, unlike the model.
        String formatedBuildBrand = systemInfo.deviceBrand.replace(" ","_");
        String codecName=systemInfo.codecName;
        int cc=systemInfo.codecColorFormat;
        String platform=systemInfo.osArch;
        // codecTypeException reaches checkCodecNameException as do_rotation, where the value 3
        // selects a special case.
        int do_rotation=systemInfo.codecTypeException;
        String devicePlatform=systemInfo.devicePlatform;

        File zipFile = new File(filesDir.getAbsolutePath()+"/dbFaasOffline.zip");
        // Removing leftovers first means a later open can only find files written during this
        // call.
        zipFile.delete(); //cleaning anyway
        File origZipFile = new File(filesDir.getAbsolutePath()+"/dbFaasOffline_orig.zip");
        origZipFile.delete(); //cleaning anyway
        brandColorFile = new File(filesDir.getAbsolutePath()+"/faas_v1-codecexceptionbybrandandcolorformat.csv");
        brandColorFile.delete(); //cleaning anyway
        modelNameFile = new File(filesDir.getAbsolutePath()+"/faas_v1-codecexceptionbymodelname.csv");
        modelNameFile.delete(); //cleaning anyway
        sdkExceptionFile = new File(filesDir.getAbsolutePath()+"/faas_v1-exceptionsfordevicemodels_vsc_sdk.csv");
        sdkExceptionFile.delete(); //cleaning anyway
        
        // initial key of the database decryption
        decryptKey = new byte[] {0x00, 0x00, 0x00, 0x00};

        // A value starting with "http" is fetched over the network; anything else is treated as a
        // local file path.
        if (faasPath.startsWith("http")) {
            // ".zip" anywhere in the lowercased URL selects a single archive download; otherwise
            // faasPath is used as a base URL for the three CSVs.
            if (faasPath.toLowerCase().contains(".zip")) {
                try {
                    VOUtils.HttpResult response = VOUtils.sendHTTPRequest(faasPath, "GET", null, null);
                    // A null response ends the whole lookup with -1.
                    if (response == null) {
                        return -1;
                    }
                    VOLogger.logMethod("VOFragmentationManagerOffline", "getCodecExceptionOffline - response code = " + response.responseCode);
                    // The downloaded body is written to the undecrypted copy only when the status
                    // is between 200 and 299.
                    if (response.responseCode >= 200 && response.responseCode < 300) {
                        VOLogger.d("VOFragmentationManagerOffline", "getCodecExceptionOffline: download file");
                        FileOutputStream fos = new FileOutputStream(origZipFile);
                        fos.write(response.body);
                        fos.close();
                    }
                    VOLogger.d("VOFragmentationManagerOffline", "getCodecExceptionOffline: decrypt file");
                    // The buffer length matches the key length, so each read decrypts one block
                    // with the key left by the previous block; the file must therefore be
                    // processed strictly in order.
                    byte[] buffer = new byte[4];
                    InputStream is = new FileInputStream(origZipFile);
                    FileOutputStream fos = new FileOutputStream(zipFile);
                    while (true) {
                        int read = is.read(buffer);
                        if (read <= 0) {
                            break;
                        }
                        // Only the bytes actually read are decrypted and written, so a short final
                        // read of 3 bytes uses key bytes 0 to 2.
                        decryptBytes(buffer, read);
                        fos.write(buffer, 0, read);
                    }
                    fos.close();
                    is.close();
                } catch (IOException e) {
                    VOLogger.e("VOFragmentationManagerOffline", "getCodecExceptionOffline error when downloading database faas");
                    return -1;
                }
            } else {
                // download each csv file separately
                for (String fileName : csvFileNames) {
                    try {
                        String localPath = filesDir.getAbsolutePath() + "/" + fileName;
                        VOUtils.HttpResult response = VOUtils.sendHTTPRequest(faasPath + "/" + fileName, "GET", null, null);
                        if (response == null) {
                            return -1;
                        }
                        VOLogger.logMethod("VOFragmentationManagerOffline", "getCodecExceptionOffline - response code = " + response.responseCode);
                        // A non-2xx status or null body leaves that CSV absent, so any check that
                        // later opens it makes the whole call return -1.
                        if (response.responseCode >= 200 && response.responseCode < 300 && response.body != null) {
                            FileOutputStream fos = new FileOutputStream(new File(localPath));
                            fos.write(response.body);
                            fos.close();
                        }
                    } catch (IOException e) {
                        VOLogger.e("VOFragmentationManagerOffline", "getCodecExceptionOffline error when downloading database faas");
                        return -1;
                    }
                }
            }
        } else {
            String zipPath = filesDir.getAbsolutePath() + "/dbFaasOffline.zip";
            try {
                byte[] buffer = new byte[4];
                // The local source goes through the same block decryption as a downloaded archive,
                // and the result is written to dbFaasOffline.zip.
                File sourceFile = new File(faasPath);
                InputStream is = new FileInputStream(sourceFile);
                FileOutputStream fos = new FileOutputStream(zipFile);
                while (true) {
                    int read = is.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    decryptBytes(buffer, read);
                    fos.write(buffer, 0, read);
                }
                fos.close();
                is.close();
            } catch (IOException e) {
                VOLogger.e("VOFragmentationManagerOffline", "getCodecExceptionOffline error when copying database faas");
                return -1;
            }
        }

        // Only paths containing ".zip" are unpacked, because the per-file download already wrote
        // the CSVs in place.
        if (faasPath.toLowerCase().contains(".zip")) {
            try {
                // This first open only checks that the archive can be read and logs its entry
                // count; a failure aborts before anything is extracted.
                ZipFile archive = new ZipFile(zipFile);
                VOLogger.d("VOFragmentationManagerOffline", "getCodecExceptionOffline : zipFile.size() " + archive.size());
                archive.close();
            } catch (IOException e) {
                VOLogger.e("VOFragmentationManagerOffline", "getCodecExceptionOffline error when opening database faas");
                return -1;
            }
            try {
                ZipFile archive = new ZipFile(zipFile);
                VOLogger.d("VOFragmentationManagerOffline", "getCodecExceptionOffline : zipFile.size() " + archive.size());
                Enumeration<? extends ZipEntry> entries = archive.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (!entry.isDirectory()) {
                        // Names are lowercased and compared exactly with the three known names, so
                        // an entry under a folder prefix, such as "db/…csv", is skipped.
                        String entryName = entry.getName().toLowerCase();
                        // only the known csv files are extracted
                        if (!entryName.contentEquals("faas_v1-codecexceptionbybrandandcolorformat.csv")
                                && !entryName.contentEquals("faas_v1-codecexceptionbymodelname.csv")
                                && !entryName.contentEquals("faas_v1-exceptionsfordevicemodels_vsc_sdk.csv")) {
                            VOLogger.w("VOFragmentationManagerOffline", "getCodecExceptionOffline filename skipped :" + entryName);
                            continue;
                        }
                        // A plain 1 KB copy loop; no decryption is needed here because the whole
                        // archive was already decrypted.
                        byte[] buffer = new byte[1024];
                        String outPath = filesDir.getAbsolutePath() + "/" + entryName;
                        File outFile = new File(outPath);
                        VOLogger.d("VOFragmentationManagerOffline", "getCodecExceptionOffline" + outFile);
                        InputStream is = archive.getInputStream(entry);
                        OutputStream os = new FileOutputStream(outFile);
                        while (true) {
                            int read = is.read(buffer);
                            if (read <= 0) {
                                break;
                            }
                            os.write(buffer, 0, read);
                        }
                        is.close();
                        os.close();
                    }
                }
                archive.close();
            } catch (IOException e) {
                VOLogger.e("VOFragmentationManagerOffline", "getCodecExceptionOffline error when extracting database faas");
                return -1;
            }
        }

        int exceptionCode;
        try {
            // Priority order is: SDK-specific, device model, brand with color format, CPU
            // architecture, sofia3g platform, then codec name. Each later check runs only while
            // the result is still -1.
            exceptionCode = checkQPSDKSpecificException(sdkVersion, androidVersion, formatedBuildModel, codecName);
            if (exceptionCode == -1) {
                exceptionCode = checkDeviceModelException(androidVersion, formatedBuildModel);
            }
            if (exceptionCode == -1) {
                exceptionCode = checkBrandAndColorFormatException(formatedBuildBrand, cc);
            }
            if (exceptionCode == -1) {
                exceptionCode = checkPlatformException(androidVersion, platform);
            }
            if (exceptionCode == -1) {
                exceptionCode = checkSofia3gException(androidVersion, devicePlatform);
            }
            if (exceptionCode == -1) {
                exceptionCode = checkCodecNameException(androidVersion, codecName, cc, do_rotation);
            }
            if (exceptionCode == -1) {
                // When no rule matched, -1 becomes 0, which is the "no exception" code returned to
                // the caller.
                exceptionCode = 0;
            }
        } catch (FileNotFoundException e) {
            VOLogger.e("VOFragmentationManagerOffline", "getCodecExceptionOffline error when checking database faas");
            // A FileNotFoundException from any CSV-backed check ends the lookup with -1.
            return -1;
        }

        // On the normal path all temporary files are removed; the fields are pointed at the same
        // paths again before deleting.
        new File(filesDir.getAbsolutePath()+"/dbFaasOffline.zip").delete();
        new File(filesDir.getAbsolutePath()+"/dbFaasOffline_orig.zip").delete();
        brandColorFile = new File(filesDir.getAbsolutePath()+"/faas_v1-codecexceptionbybrandandcolorformat.csv");
        brandColorFile.delete();
        modelNameFile = new File(filesDir.getAbsolutePath()+"/faas_v1-codecexceptionbymodelname.csv");
        modelNameFile.delete();
        sdkExceptionFile = new File(filesDir.getAbsolutePath()+"/faas_v1-exceptionsfordevicemodels_vsc_sdk.csv");
        sdkExceptionFile.delete();
        return exceptionCode;
    }

    /**
     * Columns used: 1 is the brand, 2 is the color format as an integer, and 3 is the returned
     * code. For example, brand "my brand" with cc 21 matches the row "x;my_brand;21;2" and returns
     * 2.
     */
    private static int checkBrandAndColorFormatException(String formatedBuildBrand, int cc) throws FileNotFoundException {
        FileInputStream fis = new FileInputStream(brandColorFile);
        try {
            BufferedReader reader=new BufferedReader( new InputStreamReader(fis));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				String[] split = line.split(";");
				// The brand match is exact and case-sensitive, and both columns must match on the
				// same row.
				if ((split[1].contentEquals(formatedBuildBrand))&&(Integer.parseInt(split[2])==cc)){
            	VOLogger.d("VOFragmentationManagerOffline", "checkExceptionForBrandAndColorFormat found for "+formatedBuildBrand+" "+cc);
                return Integer.parseInt(split[3]);
				}
			}
            reader.close();
        } catch (IOException e) {
            VOLogger.e("VOFragmentationManagerOffline", "checkExceptionForBrandAndColorFormat error when checking database faas");
        } finally {
            try { fis.close(); } catch (IOException ignored) { }
        }
        
        return -1;

    }

    /**
     * This check applies only when sdkVersion contains "vsc" and codecName contains "sec", both
     * compared in lowercase; otherwise it returns -1 without opening any file.
     */
    private static int checkQPSDKSpecificException( String sdkVersion, int androidVersion, String formatedBuildModel, String codecName) throws FileNotFoundException {
        if (sdkVersion.toLowerCase().contains("vsc")){
            if(codecName.toLowerCase().contains("sec")){
                FileInputStream fis = new FileInputStream(sdkExceptionFile);
                try {
                    BufferedReader reader=new BufferedReader( new InputStreamReader(fis));
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        String[] split = line.split(";");
                        // Only column 0 (the encoded model) is compared. The code comes from the
                        // Android version rather than from the file: 5 below 16, otherwise 2.
                        if (split[0].contentEquals(formatedBuildModel)){
                            VOLogger.d("VOFragmentationManagerOffline", "checkQPSDKSpecificException found for "+formatedBuildModel);
                            if(androidVersion < 16){
                                return 5;
                            }else{                              
                                return 2;
                            }
                        }
                    }
                    reader.close();
                } catch (IOException e) {
                    VOLogger.e("VOFragmentationManagerOffline", "checkQPSDKSpecificException error when checking database faas");
                } finally {
                    try { fis.close(); } catch (IOException ignored) { }
                }
            }
        }
        
        return -1;
    }


    
/**
 * Decrypt bytes; the key is updated with each decrypted block
 */
    private static void decryptBytes(byte[] data, int length) {
        // length must not exceed the 4-byte key. Each byte is XORed with its key byte, and the
        // resulting plaintext becomes the next key byte; for example, key 0x12 with input 0x34
        // gives 0x26, which becomes the next key byte.
        for (int i=0;i<length;i++){
            data[i]= (byte) (decryptKey[i]^data[i]);
            decryptKey[i]=data[i];
        }
    }

    /**
     * Matches only the exact strings "i686", "x86_64" and "x86", case-sensitively. These give 2
     * from version 16 and 5 below; a null platform is caught and gives -1.
     */
    private static int checkPlatformException( int androidVersion, String platform)
    {
        int exceptionCode = -1;
        try{
            if (platform.contentEquals("i686")||platform.contentEquals("x86_64")||platform.contentEquals("x86")){
                if(androidVersion >= 16) exceptionCode = 2;
                else exceptionCode = 5;
            }
        }catch(Exception e){ VOLogger.e("VOFragmentationManagerOffline", "checkExceptionForPlatform Exception:"+e.getMessage());}
        
        return exceptionCode;
    }

    /**
     * A substring match on "sofia3g" gives 1 from version 16 and 5 below; a null devicePlatform is
     * caught, logged and gives -1.
     */
    private static int checkSofia3gException( int androidVersion, String devicePlatform)
    {
        int exceptionCode = -1;
        try{
            if (devicePlatform.contains("sofia3g")){
                if(androidVersion >= 16) exceptionCode = 1;
                else exceptionCode = 5;
            }
        }catch(Exception e){ VOLogger.e("VOFragmentationManagerOffline", "checkExceptionForPlatform Exception:"+e.getMessage());}
        
        return exceptionCode;
    }

}
