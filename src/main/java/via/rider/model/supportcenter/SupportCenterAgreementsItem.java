package via.rider.model.supportcenter;

/**
 * The row of the support center list that leads to the legal agreements (terms of use, privacy
 * policy); the screen that shows the list handles its clicks.
 */
public class SupportCenterAgreementsItem {
}
