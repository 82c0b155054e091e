package via.rider.util;

import java.util.List;

import via.rider.frontend.entity.rider.PlusOneType;

/**
 * Text helpers for analytics values.
 */
public class StringUtils {

    /**
     * The types of {@code plusOneTypes} joined with ",", each repeated by its count
     * (e.g. "child,child,bike"); "" for none.
     */
    public static String joinTypes(List<PlusOneType> plusOneTypes) {
        StringBuilder joined = new StringBuilder();
        if (plusOneTypes != null) {
            for (PlusOneType plusOneType : plusOneTypes) {
                if (plusOneType == null) {
                    continue;
                }
                for (int i = 0; i < plusOneType.getCount(); i++) {
                    if (joined.length() > 0) {
                        joined.append(',');
                    }
                    joined.append(plusOneType.getType());
                }
            }
        }
        return joined.toString();
    }
}
