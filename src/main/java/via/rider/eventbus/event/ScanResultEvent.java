package via.rider.eventbus.event;

/**
 * Result of scanning the boarding code: the code (null when none) and whether the camera read it.
 */
public class ScanResultEvent {

    private final String code;
    private final boolean fromCamera;

    public ScanResultEvent(String code, boolean fromCamera) {
        this.code = code;
        this.fromCamera = fromCamera;
    }

    public String getCode() {
        return code;
    }

    public boolean isFromCamera() {
        return fromCamera;
    }
}
