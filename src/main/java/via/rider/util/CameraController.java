package via.rider.util;

import android.graphics.ImageFormat;

import androidx.annotation.NonNull;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.otaliastudios.cameraview.size.Size;

import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;

/**
 * Looks for a QR code in the preview frames of a {@link CameraView} and reports the first one
 * read to its listener, on the main thread. Scanning stops by itself once a code is reported and
 * runs again after the next {@link #startScanning}.
 */
public class CameraController implements FrameProcessor {

    private static final ViaLogger logger = ViaLogger.getLogger(CameraController.class);

    public interface QrCodeScanListener {
        void onQrCodeScanned(String qrCode);
    }

    private final QrCodeScanListener listener;
    private final QRCodeReader reader = new QRCodeReader();
    private volatile boolean scanning;

    public CameraController(@NonNull QrCodeScanListener listener) {
        this.listener = listener;
    }

    /** Opens the camera if needed and reads its frames until a code is found. */
    public void startScanning(@NonNull CameraView cameraView) {
        scanning = true;
        cameraView.removeFrameProcessor(this);
        cameraView.addFrameProcessor(this);
        if (!cameraView.isOpened()) {
            cameraView.open();
        }
    }

    /** Stops reading frames; the preview itself stays as it is. */
    public void stopScanning(@NonNull CameraView cameraView) {
        scanning = false;
        cameraView.removeFrameProcessor(this);
    }

    @Override
    public void process(@NonNull Frame frame) {
        // Runs on the camera's frame thread. Only the luminance plane of NV21 frames is read.
        if (!scanning || frame.getDataClass() != byte[].class || frame.getFormat() != ImageFormat.NV21) {
            return;
        }
        byte[] data = frame.getData();
        Size size = frame.getSize();
        String qrCode = decode(data, size.getWidth(), size.getHeight());
        if (qrCode != null && scanning) {
            scanning = false;
            logger.debug("QR code found");
            ActivityUtil.runOnMainThread(() -> listener.onQrCodeScanned(qrCode));
        }
    }

    private String decode(byte[] data, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException e) {
            // No code in this frame; the next one is tried.
            return null;
        } catch (ReaderException e) {
            logger.debug("QR code could not be read: " + e.getMessage());
            return null;
        } finally {
            reader.reset();
        }
    }
}
