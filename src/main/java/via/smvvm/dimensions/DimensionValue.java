package via.smvvm.dimensions;

/**
 * The space a view takes from one edge of the screen: its size in pixels from that edge, and an
 * offset. Values of the same edge from several views add up.
 */
public class DimensionValue {

    private final Class<?> viewClass;
    private final DimensionType type;
    private int value;
    private int offset;

    public DimensionValue(Class<?> viewClass, DimensionType type, int value, int offset) {
        this.viewClass = viewClass;
        this.type = type;
        this.value = value;
        this.offset = offset;
    }

    /**
     * The class of the view that reports this value.
     */
    public Class<?> getViewClass() {
        return viewClass;
    }

    public DimensionType getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        return "DimensionValue{" + (viewClass != null ? viewClass.getSimpleName() : null) + ", " + type + ", " + value + ", " + offset + '}';
    }
}
