package via.rider.model;

/**
 * The kind of row in an address suggestion list: a section header or one kind of suggestion.
 */
public enum SuggestionType {
    SUGGESTION_TYPE_HEADER_FAVORITE,
    SUGGESTION_TYPE_HEADER_HISTORY,
    SUGGESTION_TYPE_HEADER_SUGGESTION,
    SUGGESTION_TYPE_FAVORITE_ELEMENT,
    SUGGESTION_TYPE_ADDRESS_ELEMENT,
    SUGGESTION_TYPE_PLACE_ELEMENT,
    SUGGESTION_TYPE_AIRPORT_ELEMENT,
    SUGGESTION_TYPE_MANUAL_ELEMENT
}
