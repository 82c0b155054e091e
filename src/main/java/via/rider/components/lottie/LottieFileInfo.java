/*
 * Holds a Lottie asset file name and checks whether an asset with that exact name is listed at the
 * top level of the app's assets. An I/O failure counts as absent.
 */
package via.rider.components.lottie;

import java.io.IOException;
import java.util.Arrays;

import via.rider.ViaRiderApplication;

public class LottieFileInfo {

    private String fileName;

    public LottieFileInfo(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean assetExists() {
        try {
            // Listing "" covers only the assets root, so a file inside a subfolder is not found
            // under its bare name.
            String[] assets = ViaRiderApplication.getInstance().getResources().getAssets().list("");

            if (assets != null && Arrays.asList(assets).contains(getFileName())) {
                return true;
            }
        } catch (IOException e) {
            // assets could not be listed
        }

        return false;
    }
}
