/*
 * Names the two web tickets stages, each with its string key.
 */
package via.rider.activities.tickets

enum class WebTicketsStage(val stage: String){
    RIDER_TICKETS(stage = "rider_tickets"),
    PURCHASE_TICKETS("purchase_tickets")
}
