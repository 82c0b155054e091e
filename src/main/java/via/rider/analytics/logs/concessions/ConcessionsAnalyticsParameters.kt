/*
 * Builds the concession logs' parameters as mutable hash maps of the given strings, with a null
 * argument kept as a null entry. Callers pass field lists and states already turned into strings.
 */
package via.rider.analytics.logs.concessions

/**
 * The parameters of the concession logs, filled by position from the values their callers pass.
 */
internal fun concessionListImpressionParameters(
    source: String?,
    result: String?,
    enabledConcessions: String?,
    disabledConcessions: String?
): Map<String, String?> = hashMapOf(
    "source" to source,
    "result" to result,
    "enabled_concessions" to enabledConcessions,
    "disabled_concessions" to disabledConcessions
)

/**
 * Carries the source of the change, which the result map below replaces with result.
 */
internal fun concessionToggleChangeParameters(
    concessionName: String?,
    toggleState: String?,
    source: String?,
    filledFields: String?,
    emptyFields: String?
): Map<String, String?> = hashMapOf(
    "concession_name" to concessionName,
    "toggle_state" to toggleState,
    "source" to source,
    "filled_fields" to filledFields,
    "empty_fields" to emptyFields
)

/**
 * Has the same keys as concessionToggleChangeParameters except that result takes the place of
 * source.
 */
internal fun concessionToggleChangeResultParameters(
    concessionName: String?,
    toggleState: String?,
    result: String?,
    filledFields: String?,
    emptyFields: String?
): Map<String, String?> = hashMapOf(
    "concession_name" to concessionName,
    "toggle_state" to toggleState,
    "result" to result,
    "filled_fields" to filledFields,
    "empty_fields" to emptyFields
)

/**
 * This map and concessionToggleInputFieldEditClickParameters build the same four keys from the
 * same arguments.
 */
internal fun concessionToggleInputFieldApplyClickParameters(
    concessionName: String?,
    toggleState: String?,
    filledFields: String?,
    emptyFields: String?
): Map<String, String?> = hashMapOf(
    "concession_name" to concessionName,
    "toggle_state" to toggleState,
    "filled_fields" to filledFields,
    "empty_fields" to emptyFields
)

/**
 * Has the same keys as the apply-click map; the filled and empty fields arrive as ready-made
 * strings.
 */
internal fun concessionToggleInputFieldEditClickParameters(
    concessionName: String?,
    toggleState: String?,
    filledFields: String?,
    emptyFields: String?
): Map<String, String?> = hashMapOf(
    "concession_name" to concessionName,
    "toggle_state" to toggleState,
    "filled_fields" to filledFields,
    "empty_fields" to emptyFields
)
