package mvvm.core;

/**
 * A one-time instruction from a view model to its view (show a dialog, move the camera, start an
 * activity …): a type string the view switches on, and the data the instruction needs.
 */
public class ViewAction<T> {

    private final String type;
    private final T data;

    public ViewAction(String type) {
        this(type, null);
    }

    public ViewAction(String type, T data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ViewAction{" + type + ", " + data + '}';
    }
}
