package via.rider.statemachine.payload;

/**
 * Payload of the states that edit the origin or destination address text. Besides the idle data
 * it keeps the text typed in each input, so late suggestion responses can be matched against it.
 */
public class EditIdleAddressStatePayload extends IdleStatePayload {
    private String mOriginAddressInputText;
    private String mDestinationAddressInputText;

    public EditIdleAddressStatePayload() {
    }

    public EditIdleAddressStatePayload(CorePayload corePayload) {
        super(corePayload);
    }

    /**
     * Copies the idle data; when the source is an edit payload too, its input texts are kept.
     */
    public EditIdleAddressStatePayload(IdleStatePayload idleStatePayload) {
        super(idleStatePayload);
        if (idleStatePayload instanceof EditIdleAddressStatePayload) {
            mOriginAddressInputText = ((EditIdleAddressStatePayload) idleStatePayload).mOriginAddressInputText;
            mDestinationAddressInputText = ((EditIdleAddressStatePayload) idleStatePayload).mDestinationAddressInputText;
        }
    }

    public String getOriginAddressInputText() {
        return mOriginAddressInputText;
    }

    public EditIdleAddressStatePayload setOriginAddressInputText(String originAddressInputText) {
        mOriginAddressInputText = originAddressInputText;
        return this;
    }

    public String getDestinationAddressInputText() {
        return mDestinationAddressInputText;
    }

    public EditIdleAddressStatePayload setDestinationAddressInputText(String destinationAddressInputText) {
        mDestinationAddressInputText = destinationAddressInputText;
        return this;
    }

    @Override
    public String toString() {
        return "EditIdleAddressStatePayload{" +
                "mOriginAddressInputText='" + mOriginAddressInputText + '\'' +
                ", mDestinationAddressInputText='" + mDestinationAddressInputText + '\'' +
                ", " + super.toString() +
                '}';
    }
}
