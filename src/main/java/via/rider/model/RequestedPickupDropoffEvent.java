/*
 * Records how the rider chose pickup and dropoff during a flow and turns that into a flat string
 * map of analytics parameters. One instance lives in the shared AnalyticsContext: callers fetch it
 * with getFromAnalyticsContext, change it through the select and set methods, and store it with
 * pushToAnalyticsContext. The selection-option setters keep dependent fields consistent, putting
 * suggestion, favorite and type-in details back to "N/A" once the chosen option no longer uses
 * them. getAnalyticsParameters reads whatever state the fields hold when it is called.
 */
package via.rider.model;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.HashMap;

import via.rider.controllers.PickupDropoffAddressBarController;
import via.rider.frontend.entity.location.LocationPolygon;
import via.rider.statemachine.analytics.proposal.PickupDropoffFlow;
import via.statemachine.analytics.AnalyticsContext;
import via.statemachine.analytics.IAnalyticsParameterHolder;

public class RequestedPickupDropoffEvent implements IAnalyticsParameterHolder, Serializable {
    /**
     * Key under which the instance is stored in AnalyticsContext, scoped to the PickupDropoffFlow
     * class.
     */
    public static final String REQUESTED_PICKUP_DROPOFF_EVENT_KEY = "RequestedPickupDropoffEvent";
    private String pickupFlowType = "standard";
    private long flowStartTs;
    private String pickupSelectionOption = "current location";
    private String dropoffSelectionOption = "map pin";
    private String suggestionType = "N/A";
    /**
     * -1 marks "no position"; getAnalyticsParameters leaves suggestion_screen_position out of the
     * map in that case.
     */
    private int suggestionScreenPosition = -1;
    private String pickupFavoritesType = "N/A";
    private String dropoffFavoritesType = "N/A";
    private String pickupAddress = "N/A";
    private double pickupLatitude;
    private double pickupLongitude;
    private String dropoffAddress = "N/A";
    private double dropoffLatitude;
    private double dropoffLongitude;
    /**
     * Set from outside as a total count; nothing in this class increments it.
     */
    private int numOfPickupMarkerAdjustments;
    /**
     * Boxed so the map entry can hold null; the shown setter only stores true or false.
     */
    private Boolean lp_ab_dropoffEtaEnabled = true;
    private String dropoffTypeInType = "N/A";
    private String pickupTypeInType = "N/A";
    /**
     * Each polygon adds its id to the analytics map only when it is non-null.
     */
    private LocationPolygon originPolygon;
    private LocationPolygon destinationPolygon;


    private void setDropoffTypeInType(String dropoffTypeInType) {
        this.dropoffTypeInType = dropoffTypeInType;
    }


    private void setPickupTypeInType(String pickupTypeInType) {
        this.pickupTypeInType = pickupTypeInType;
    }

    private void setSuggestionType(String suggestionType) {
        this.suggestionType = suggestionType;
        // Any suggestion type other than "favorites" clears dropoffFavoritesType, so a
        // Home/Work/Other label from an earlier favorite pick is not reported with an unrelated
        // suggestion.
        if (!"favorites".equals(this.suggestionType)) {
            dropoffFavoritesType = "N/A";
        }
    }


    /**
     * Returns the stored instance, or a new one with default values if none is stored. A new
     * instance is not placed in the context, so changes to it stay local until
     * pushToAnalyticsContext is called.
     */
    public static RequestedPickupDropoffEvent getFromAnalyticsContext() {
        RequestedPickupDropoffEvent requestedPickupDropoffEvent = (RequestedPickupDropoffEvent) AnalyticsContext.getInstance()
                .getComplexParameterForAnalyticsLog(PickupDropoffFlow.class, REQUESTED_PICKUP_DROPOFF_EVENT_KEY);

        return requestedPickupDropoffEvent == null ? new RequestedPickupDropoffEvent() : requestedPickupDropoffEvent;
    }


    @Override
    public HashMap<String, String> getAnalyticsParameters() {
        // Builds a new HashMap on each call through an anonymous subclass whose initializer reads
        // the fields at that moment.
        return new HashMap<String, String>() {{
            put("set_pickup_flow_type", pickupFlowType);
            // Reports "0" when setFlowStartTs was never called.
            put("flow_start_ts", String.valueOf(flowStartTs));
            put("pickup_selection_option", pickupSelectionOption);
            put("dropoff_selection_option", dropoffSelectionOption);
            put("suggestion_type", suggestionType);
            // Position 0 is reported; only the -1 marker is skipped.
            if (suggestionScreenPosition != -1) {
                put("suggestion_screen_position", String.valueOf(suggestionScreenPosition));
            }
            put("pickup_favorites_type", pickupFavoritesType);
            put("dropoff_favorites_type", dropoffFavoritesType);
            put("origin_address", pickupAddress);
            put("origin_lat", String.valueOf(pickupLatitude));
            put("origin_long", String.valueOf(pickupLongitude));
            put("destination_address", dropoffAddress);
            put("destination_lat", String.valueOf(dropoffLatitude));
            put("destination_long", String.valueOf(dropoffLongitude));
            // A null flag is stored as a null value under its key rather than left out.
            put("lp_ab_dropoff_eta_enabled", lp_ab_dropoffEtaEnabled == null ? null : String.valueOf(lp_ab_dropoffEtaEnabled));
            put("num_of_pickup_marker_adjustments", String.valueOf(numOfPickupMarkerAdjustments));
            put("dropoff_type_in_type", dropoffTypeInType);
            put("pickup_type_in_type", pickupTypeInType);
            if (originPolygon != null) {
                put("origin_polygon_id", String.valueOf(originPolygon.getId()));
            }
            if (destinationPolygon != null) {
                put("destination_polyogn_id", String.valueOf(destinationPolygon.getId()));
            }
        }
        };
    }

    public LocationPolygon getDestinationPolygon() {
        return destinationPolygon;
    }

    public LocationPolygon getOriginPolygon() {
        return originPolygon;
    }

    public String getPickupTypeInType() {
        return pickupTypeInType;
    }


    /**
     * Stores this instance under REQUESTED_PICKUP_DROPOFF_EVENT_KEY for PickupDropoffFlow, where
     * the next getFromAnalyticsContext call finds it.
     */
    public void pushToAnalyticsContext() {
        AnalyticsContext.getInstance().addComplexParameterToLog(PickupDropoffFlow.class, REQUESTED_PICKUP_DROPOFF_EVENT_KEY, this);
    }


    /**
     * Returns the flow fields to default values. lp_ab_dropoffEtaEnabled, pickupTypeInType and
     * dropoffTypeInType are not touched, and pickupSelectionOption becomes "map pin" while a new
     * instance starts with "current location".
     */
    public void resetAll() {
        pickupFlowType = "standard";
        flowStartTs = 0;
        pickupSelectionOption = "map pin";
        dropoffSelectionOption = "map pin";
        suggestionType = "N/A";
        suggestionScreenPosition = -1;
        pickupFavoritesType = "N/A";
        dropoffFavoritesType = "N/A";
        pickupAddress = "N/A";
        pickupLatitude = 0;
        pickupLongitude = 0;
        dropoffAddress = "N/A";
        dropoffLatitude = 0;
        dropoffLongitude = 0;
        numOfPickupMarkerAdjustments = 0;
        originPolygon = null;
        destinationPolygon = null;
    }


    /**
     * Order matters: setDropoffSelectionOption("suggestion") keeps the suggestion and favorite
     * fields, then setSuggestionType clears dropoffFavoritesType for every type except
     * "favorites". A suggestion type outside the three branches leaves suggestionType at whatever
     * value it already had. The suggestion must be non-null because its type is read directly.
     */
    public void selectDropoffSuggestion(SerializableSuggestion selectedSerializableSuggestion, int position) {
        setDropoffSelectionOption("suggestion");
        suggestionScreenPosition = position;

        if (selectedSerializableSuggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT) {
            setSuggestionType("recent");
        } else if (selectedSerializableSuggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT) {
            setSuggestionType("favorites");
            // Favorite type codes map 2 to "Home", 1 to "Work" and 0 to "Other"; any other code
            // leaves dropoffFavoritesType unchanged.
            if (selectedSerializableSuggestion.getSerializableFavorite().getType() == 2) {
                dropoffFavoritesType = "Home";
            } else if (selectedSerializableSuggestion.getSerializableFavorite().getType() == 1) {
                dropoffFavoritesType = "Work";
            } else if (selectedSerializableSuggestion.getSerializableFavorite().getType() == 0) {
                dropoffFavoritesType = "Other";
            }

        } else if (selectedSerializableSuggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT
                || selectedSerializableSuggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT) {
            setSuggestionType("via-suggestions");
        }
    }


    /**
     * locationSelectionState must be non-null, since equals is called on it; a state other than
     * PICKUP or DROPOFF changes nothing. Setting "favorites from map" first clears the type-in
     * value on that side, and on dropoff also the suggestion fields, before the favorite label is
     * written with the same 2/1/0 mapping.
     */
    public void selectFavoriteFromMap(int favoriteType, LocationSelectionState locationSelectionState) {
        if (locationSelectionState.equals(LocationSelectionState.PICKUP)) {
            setPickupSelectionOption("favorites from map");
            if (favoriteType == 2) {
                pickupFavoritesType = "Home";
            } else if (favoriteType == 1) {
                pickupFavoritesType = "Work";
            } else if (favoriteType == 0) {
                pickupFavoritesType = "Other";
            }
        } else if (locationSelectionState.equals(LocationSelectionState.DROPOFF)) {
            setDropoffSelectionOption("favorites from map");
            if (favoriteType == 2) {
                dropoffFavoritesType = "Home";
            } else if (favoriteType == 1) {
                dropoffFavoritesType = "Work";
            } else if (favoriteType == 0) {
                dropoffFavoritesType = "Other";
            }
        }
    }


    /**
     * A null state is ignored. Pickup is checked first, so it wins if both sides report selected.
     * "map pin" clears the favorite and type-in details on the chosen side, and on dropoff also
     * the suggestion fields.
     */
    public void selectMapPin(LocationSelectionState mapPinSelection) {
        if (mapPinSelection != null) {
            if (mapPinSelection.isPickupSelected()) {
                setPickupSelectionOption("map pin");
            } else if (mapPinSelection.isDropoffSelected()) {
                setDropoffSelectionOption("map pin");
            }
        }
    }


    /**
     * Returns this so setOriginPolygon and setDestinationPolygon can be chained.
     */
    public RequestedPickupDropoffEvent setDestinationPolygon(LocationPolygon destinationPolygon) {
        this.destinationPolygon = destinationPolygon;
        return this;
    }


    /**
     * Worked cases: "map pin" resets suggestionType, position, dropoffFavoritesType and
     * dropoffTypeInType; "suggestion" keeps the suggestion and favorite fields but resets the
     * type-in value; "favorites from map" keeps only dropoffFavoritesType; "type in" keeps only
     * dropoffTypeInType.
     */
    public void setDropoffSelectionOption(String dropoffSelectionOption) {
        this.dropoffSelectionOption = dropoffSelectionOption;
        if (!"suggestion".equals(this.dropoffSelectionOption)) {
            suggestionType = "N/A";
            suggestionScreenPosition = -1;
        }

        if (!"favorites from map".equals(this.dropoffSelectionOption)
                && !"suggestion".equals(this.dropoffSelectionOption)) {
            dropoffFavoritesType = "N/A";
        }

        if (!"type in".equals(this.dropoffSelectionOption)) {
            setDropoffTypeInType("N/A");
        }
    }


    public void setFlowStartTs(long flowStartTs) {
        this.flowStartTs = flowStartTs;
    }


    public void setLP_AB_dropoffEtaEnabled(boolean lp_ab_dropoffEtaEnabled) {
        this.lp_ab_dropoffEtaEnabled = lp_ab_dropoffEtaEnabled;
    }


    public void setNumOfPickupMarkerAdjustments(int numOfPickupMarkerAdjustments) {
        this.numOfPickupMarkerAdjustments = numOfPickupMarkerAdjustments;
    }


    public RequestedPickupDropoffEvent setOriginPolygon(LocationPolygon originPolygon) {
        this.originPolygon = originPolygon;
        return this;
    }


    /**
     * Each address falls back to "N/A" when the controller is null or its text is empty. pickup
     * and dropoff must be non-null because their coordinates are read directly.
     */
    public void setPickupDropoffAddresses(PickupDropoffAddressBarController addressBarController, LatLng pickup, LatLng dropoff) {
        pickupAddress = addressBarController == null || TextUtils.isEmpty(addressBarController.getPickupAddressText())
                ? "N/A" : addressBarController.getPickupAddressText();
        pickupLatitude = pickup.latitude;
        pickupLongitude = pickup.longitude;
        dropoffAddress = addressBarController == null || TextUtils.isEmpty(addressBarController.getDropoffAddressText())
                ? "N/A" : addressBarController.getDropoffAddressText();
        dropoffLatitude = dropoff.latitude;
        dropoffLongitude = dropoff.longitude;
    }


    public void setPickupFlowType(String pickupFlowType) {
        this.pickupFlowType = pickupFlowType;
    }


    /**
     * Pickup counterpart with no suggestion fields: any option except "favorites from map" or
     * "suggestion" resets pickupFavoritesType, and any option except "type in" resets
     * pickupTypeInType.
     */
    public void setPickupSelectionOption(String pickupSelectionOption) {
        this.pickupSelectionOption = pickupSelectionOption;
        if (!"favorites from map".equals(this.pickupSelectionOption)
                && !"suggestion".equals(this.pickupSelectionOption)) {
            pickupFavoritesType = "N/A";
        }

        if (!"type in".equals(this.pickupSelectionOption)) {
            setPickupTypeInType("N/A");
        }
    }


    /**
     * Setting the option to "type in" resets the favorite label on that side, so typeInType and
     * the favorite label must be written after it. For example, PICKUP with isFavorite true and
     * type 1 ends with pickupTypeInType "favorites" and pickupFavoritesType "Work".
     */
    public void setSelectionFromMenu(boolean isFavorite, boolean isSuggestion, boolean isRecent, int type, LocationSelectionState locationSelectionState) {
        // Flags are checked in the order favorite, suggestion, recent. For example, isSuggestion
        // and isRecent both true give "suggestion"; no flag set gives "N/A".
        String typeInType = resolveSelectionSource(isFavorite, isSuggestion, isRecent);
        if (locationSelectionState.equals(LocationSelectionState.PICKUP)) {
            setPickupSelectionOption("type in");
            setPickupTypeInType(typeInType);
            if (isFavorite) {
                if (type == 2) {
                    pickupFavoritesType = "Home";
                } else if (type == 1) {
                    pickupFavoritesType = "Work";
                } else if (type == 0) {
                    pickupFavoritesType = "Other";
                }
            }

        } else if (locationSelectionState.equals(LocationSelectionState.DROPOFF)) {
            setDropoffSelectionOption("type in");
            setDropoffTypeInType(typeInType);
            if (isFavorite) {
                if (type == 2) {
                    dropoffFavoritesType = "Home";
                } else if (type == 1) {
                    dropoffFavoritesType = "Work";
                } else if (type == 0) {
                    dropoffFavoritesType = "Other";
                }
            }
        }
    }

    /**
     * False when the dropoff came from a favorite, either picked on the map or taken as a
     * suggestion whose type is "favorites".
     */
    public boolean shouldAddDropoffAddress() {
        return !dropoffSelectionOption.equals("favorites from map")
                && !(dropoffSelectionOption.equals("suggestion")
                && suggestionType.equals("favorites"));
    }

    /**
     * False only for the two favorite option strings; every other pickup option includes the
     * address.
     */
    public boolean shouldAddPickupAddress() {
        return !pickupSelectionOption.equals("favorites from map")
                && !pickupSelectionOption.equals("favorites");
    }

    /**
     * Unlike the controller overload, stores the addresses exactly as given, with no "N/A"
     * fallback for null or empty text.
     */
    public void setPickupDropoffAddresses(String pickupAddress, String dropoffAddress, LatLng pickup, LatLng dropoff) {
        this.pickupAddress = pickupAddress;
        pickupLatitude = pickup.latitude;
        pickupLongitude = pickup.longitude;
        this.dropoffAddress = dropoffAddress;
        dropoffLatitude = dropoff.latitude;
        dropoffLongitude = dropoff.longitude;
    }

    private String resolveSelectionSource(boolean isFavorite, boolean isSuggestion, boolean isRecent) {
        return isFavorite ? "favorites" :
                isSuggestion ? "suggestion" :
                        isRecent ? "recent"
                                : "N/A";
    }


}
