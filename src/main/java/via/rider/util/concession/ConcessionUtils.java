/*
 * Static helpers that build comma-terminated lists of names or keys from concession data, find a
 * concession's index by numeric id, and render a Boolean as "on" or "off".
 */
package via.rider.util.concession;

import java.util.List;

import via.rider.frontend.entity.rider.concessions.Concession;
import via.rider.frontend.entity.rider.concessions.ConcessionField;

public class ConcessionUtils {

    /**
     * Each matching name is followed by a comma, so matches "A" and "B" give "A,B,". A null list
     * gives an empty string.
     */
    public static String joinDisabledNames(List<? extends Concession> concessions) {
        String concessionName = "";

        if (concessions != null) {
            for (Concession concession : concessions) {
                if (concession.getIsEnabled() == false) {
                    concessionName += concession.getName() + ",";
                }
            }
        }
        return concessionName;
    }

    public static String joinEnabledNames(List<? extends Concession> concessions) {
        String enabledNames = "";
        if (concessions != null) {
            for (Concession concession : concessions) {
                // Unlike joinDisabledNames, this loop skips null entries.
                if (concession != null && concession.getIsEnabled()) {
                    enabledNames += concession.getName() + ",";
                }
            }
        }
        return enabledNames;
    }

    public static String joinZeroLengthKeys(List<ConcessionField> formValues) {

        String zeroLength = "";

        if (formValues != null) {

            for (ConcessionField value : formValues) {

                // Fields with a minimum length of zero go here, and fields with a positive minimum
                // go to joinPositiveLengthKeys; a negative minimum matches neither.
                if (value.getMinLength() == 0) {
                    zeroLength += value.getServerKey() + ",";
                }
            }
        }

        return zeroLength;
    }

    public static String joinPositiveLengthKeys(List<ConcessionField> formValues) {

        String positiveLength = "";

        if (formValues != null) {

            for (ConcessionField value : formValues) {

                if (value.getMinLength() > 0) {
                    positiveLength += value.getServerKey() + ",";
                }
            }
        }

        return positiveLength;
    }

    public static int indexOfId(List<? extends Concession> concessions, int id) {

        for (Concession concession : concessions) {

            // Ids are compared as strings, so id 7 matches "7" but not "07". lastIndexOf returns
            // the position of the last element equal to the match. If no concession matches, the
            // method returns 0.
            if (concession.getId().equals(String.valueOf(id))) {
                return concessions.lastIndexOf(concession);
            }
        }

        return 0;
    }

    public static String toOnOff(Boolean aBoolean) {
        return aBoolean ? "on" : "off";
    }

}
