/*
 * Builds image URLs of two kinds. Channel thumbnails join a base URL, the channel image path, the
 * channel name and an asset id. Density-specific variants of .png URLs insert a suffix such as
 * "-hdpi" before ".png", with the suffix taken from the device dpi: directly for the five standard
 * buckets, otherwise from the nearest one.
 */
package it.mediaset.premiumplay.utils;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.data.DataModel;
import it.mediaset.premiumplay.data.ServerDataManager;

import java.util.ArrayList;
import java.util.Collections;

public class ImageUrlCreator {
    
    /**
     * Always starts with "-", so the result can be placed straight before the file extension.
     */
    private static String getScreenType() {

        int dpiScreen = InfinityApplication.getInstance().getDpiScreen();
        String screenresolution = "-";
        switch (dpiScreen) {
        case 120:
            screenresolution += "ldpi";
            break;
        case 160:
            screenresolution += "mdpi";
            break;
        case 240:
            screenresolution += "hdpi";
            break;
        case 320:
            screenresolution += "xhdpi";
            break;
        case 480:
            screenresolution += "xxhdpi";
            break;
        default:
            screenresolution += getDefaultScreenSize(dpiScreen);
            break;
        }
        return screenresolution;
    }

    /**
     * Picks the bucket with the smallest absolute distance to dpi; lastIndexOf breaks ties toward
     * the larger bucket since the list is ascending. Example: dpi 200 gives distances 80, 40, 40,
     * 120, 280, the tie resolves to index 2, so 240 and "hdpi"; dpi 640 gives "xxhdpi".
     */
    private static String getDefaultScreenSize(int dpi) {
        int currentScreenSize = 0;
        String screenType = "";
        int minAbsoluteValue = 0;
        int positionMin = 0;
        ArrayList<Integer> displayScreenList = new ArrayList<Integer>();
        displayScreenList.add(120);
        displayScreenList.add(160);
        displayScreenList.add(240);
        displayScreenList.add(320);
        displayScreenList.add(480);
        ArrayList<Integer> arrayAbsolute = new ArrayList<Integer>();
        for (int i = 0; i < displayScreenList.size(); i++) {
            currentScreenSize = displayScreenList.get(i);
            arrayAbsolute.add(Math.abs(currentScreenSize - dpi));
        }
        minAbsoluteValue = Collections.min(arrayAbsolute);
        positionMin = arrayAbsolute.lastIndexOf(minAbsoluteValue);
        int bestScreenSize = displayScreenList.get(positionMin);

        switch (bestScreenSize) {
        case 120:
            screenType = "ldpi";
            break;
        case 160:
            screenType = "mdpi";
            break;
        case 240:
            screenType = "hdpi";
            break;
        case 320:
            screenType = "xhdpi";
            break;
        case 480:
            screenType = "xxhdpi";
            break;
        default:
            break;
        }

        return screenType;
    }

    public String createThumbsURL(String channelName, String assetId) {
        DataModel dataModel = ServerDataManager.getInstance().getDataModel();
        // The base URL is the "app.url.media" property of the data model.
        String imagePath = dataModel.getStringProperty("app.url.media");
        return imagePath + Constants.PARAMS_IMAGE_SERVICE.getChannelImage() + channelName + "/" + assetId;
    }

    public String createThumbsURL(String imageURL, String channelName, String assetId) {
        return imageURL + Constants.PARAMS_IMAGE_SERVICE.getChannelImage() + channelName + "/" + assetId;
    }

    public String createThumbsURL(String url) {
        String path = "";
        if ((url.isEmpty()) == false) {
            // split takes a regular expression, so the dot matches any character, and the URL is
            // cut at the first match with the rest dropped. Example: "a/logo.png" on an hdpi
            // device becomes "a/logo-hdpi.png". An empty URL returns "", and a URL without a match
            // gets the suffix and ".png" appended.
            String[] splitPath = url.split(".png");
            path = splitPath[0] + getScreenType() + ".png";
        }
        return path;
    }

    public String createThumbsURLEpisodeDetail(String url) {
        String path = "";
        if ((url.isEmpty()) == false) {
            String[] splitPath = url.split(".png");
            // Same as createThumbsURL(String) with "-hl" ahead of the density suffix, so
            // "a/logo.png" becomes "a/logo-hl-hdpi.png".
            path = splitPath[0] + "-hl" + getScreenType() + ".png";
        }
        return path;
    }
}
