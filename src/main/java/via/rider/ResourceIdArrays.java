/*
 * Holds a fixed set of public integer arrays of attribute resource ids and nothing else. The
 * fields are declared in the lexical order of their names, so styleableAttrs10 to styleableAttrs19
 * come before styleableAttrs2. Within each array the values run in ascending order.
 */
package via.rider;

/**
 * Arrays of attribute resource ids.
 */
public final class ResourceIdArrays {
    /**
     * Declaring the arrays final fixes only the references. Any caller can still overwrite an
     * element, and every other reader sees that change, because each field is one shared array
     * instance.
     */
    public static final int[] styleableAttrs1 = {2130968947, 2130969090, 2130969311, 2130969398, 2130969462};
    public static final int[] styleableAttrs10 = {2130968822};
    public static final int[] styleableAttrs11 = {2130968718, 2130968719, 2130968720};
    public static final int[] styleableAttrs12 = {2130969302};
    public static final int[] styleableAttrs13 = {2130969391, 2130969392, 2130969393};
    public static final int[] styleableAttrs14 = {2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384};
    public static final int[] styleableAttrs15 = {2130969432};
    public static final int[] styleableAttrs16 = {2130969508, 2130969509, 2130969510, 2130969511};
    public static final int[] styleableAttrs17 = {2130968857, 2130968858};
    public static final int[] styleableAttrs18 = {2130968616, 2130968618, 2130968987, 2130968988, 2130968999, 2130969020, 2130969022, 2130969305, 2130969374, 2130969596, 2130969646, 2130969647};
    public static final int[] styleableAttrs19 = {2130969663, 2130969664, 2130969665, 2130969666, 2130969667, 2130969668, 2130969669, 2130969670, 2130969671, 2130969672, 2130969673, 2130969674, 2130969675, 2130969676};
    public static final int[] styleableAttrs2 = {2130968783};
    public static final int[] styleableAttrs3 = {2130968679, 2130968680};
    public static final int[] styleableAttrs4 = {2130968969, 2130968970, 2130968971, 2130968972};
    public static final int[] styleableAttrs5 = {2130968940, 2130968941, 2130969472};
    public static final int[] styleableAttrs6 = {2130968626, 2130968867, 2130969411};
    public static final int[] styleableAttrs7 = {2130969095, 2130969121, 2130969427};
    public static final int[] styleableAttrs8 = {2130969314};
    public static final int[] styleableAttrs9 = {2130968989};
}
