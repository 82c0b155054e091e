package via.rider.tracking.events.dialogs

/** The kind of dialog event: a standard announcement or the terms and conditions one. */
sealed class AnalyticsEventType(val value: String) {
    object Standard : AnalyticsEventType("standard")
    object TermsAndConditions : AnalyticsEventType("terms_and_conditions")
}

/** The announcement dialog shown on the proposal screen. */
sealed class AnnouncementDialogType(val value: String) {
    object TermsAndConditions : AnnouncementDialogType("terms_and_conditions")
    object SkipBilling : AnnouncementDialogType("skip_billing")
    object Subscription : AnnouncementDialogType("subscription")
}

/** What the rider did with the dialog. */
sealed class AnalyticsAction(val value: String) {
    object Accept : AnalyticsAction("accept")
    object Dismiss : AnalyticsAction("dismiss")
}

/** The button the rider used. */
sealed class ProposalAnalyticsSource(val value: String) {
    object OkButton : ProposalAnalyticsSource("ok_button")
    object DismissButton : ProposalAnalyticsSource("dismiss_button")
}
