/*
 * Shows the full-screen result of a prescheduled ride booking: a title, a message, a done button
 * and an optional book-return button. The constructor builds the message once. For a RESERVED
 * confirmation, it fills time placeholders from the response's timestamps, which are given in
 * seconds, and bolds the inserted times; otherwise it uses the response text as it is. Either
 * button reports a ConfirmationType to the listener set through setListener and then dismisses the
 * dialog, which cannot be cancelled any other way.
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hannover.rider.R;

import java.util.Date;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.CustomTypefaceSpan;
import via.rider.frontend.entity.ride.PrescheduledConfirmationType;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.StyledTextUtils;
import via.rider.util.DateUtils2;
import via.rider.util.TypefaceUtils;

public class PrescheduleConfirmationDialog extends Dialog
{
    private final String title;
    private final String bookReturnButtonText;
    private final String doneButtonText;
    private final SpannableString message;
    /**
     * Set by the caller; the book-return button shows only when this is true and its text is
     * non-empty.
     */
    private final boolean bookReturnAllowed;

    private PrescheduleConfirmationListener listener;

    public enum ConfirmationType
    {
        BOOK_RETURN,
        DONE
    }

    public PrescheduleConfirmationDialog(@NonNull Activity activity, PrescheduledRecurringRideResponse preScheduledResponse, boolean bookReturnAllowed)
    {
        super(activity, R.style.DialogFullScreen);

        title = preScheduledResponse.getTitle();
        this.bookReturnAllowed = bookReturnAllowed;

        if (PrescheduledConfirmationType.RESERVED.equals(preScheduledResponse.getConfirmationType()))
        {
            // buildMessage calls getContext for the bold typeface, which works here because super
            // has already set the context.
            message = buildMessage(preScheduledResponse);
        }
        else
        {
            // A null response message becomes an empty string.
            message = new SpannableString(preScheduledResponse.getResponseMessage() == null ? "" : preScheduledResponse.getResponseMessage());
        }

        doneButtonText = preScheduledResponse.getResponseButtonText();
        bookReturnButtonText = preScheduledResponse.getBookReturnButtonText();
    }

    /**
     * Tells the listener, if there is one, and dismisses in either case.
     */
    private void notifyConfirmation(ConfirmationType confirmationType)
    {
        if (listener != null)
        {
            listener.onConfirmed(confirmationType);
        }

        dismiss();
    }

    /**
     * Parses the response and creates a spannableString which will display the pickup and dropoff time bolded or the times fetched from the given range
     *
     * @param preScheduledResponse response of booking preschedule request
     * @return the message
     */
    private SpannableString buildMessage(PrescheduledRecurringRideResponse preScheduledResponse)
    {
        boolean isPickupBolded = false;
        String pickupTime = "";

        // A missing timestamp counts as 0 seconds. The values arrive in seconds, while Date needs
        // milliseconds, hence the conversion below.
        Long pickupStartTimestamp = 0L;
        Long pickupEndTimestamp = 0L;
        Long dropoffStartTimestamp = 0L;
        Long dropoffEndTimestamp = 0L;

        if (preScheduledResponse.getPickupStartTimestamp() != null)
        {
            pickupStartTimestamp = preScheduledResponse.getPickupStartTimestamp();
        }

        if (preScheduledResponse.getPickupEndTimestamp() != null)
        {
            pickupEndTimestamp = preScheduledResponse.getPickupEndTimestamp();
        }

        if (preScheduledResponse.getDropoffStartTimestamp() != null)
        {
            dropoffStartTimestamp = preScheduledResponse.getDropoffStartTimestamp();
        }

        if (preScheduledResponse.getDropoffEndTimestamp() != null)
        {
            dropoffEndTimestamp = preScheduledResponse.getDropoffEndTimestamp();
        }

        // convert seconds to milliseconds
        pickupStartTimestamp *= 1000L;
        pickupEndTimestamp *= 1000L;
        dropoffStartTimestamp *= 1000L;
        dropoffEndTimestamp *= 1000L;

        String responseMessage = preScheduledResponse.getResponseMessage();
        // Replaces each two-character sequence of backslash and n in the server text with the
        // platform line separator.
        if (responseMessage.contains("\\n"))
        {
            responseMessage = responseMessage.replace("\\n", System.getProperty("line.separator"));
        }

        // Only the first matching pickup placeholder is filled, checked in the order time, window,
        // median. For example, a start of 3600 s becomes new Date(3600000), which DateUtils2 then
        // formats.
        if (responseMessage.contains("{pickup_time}"))
        {
            pickupTime = DateUtils2.formatTime(new Date(preScheduledResponse.getPickupStartTimestamp() != null ? preScheduledResponse.getPickupStartTimestamp() * 1000 : 0));
            responseMessage = responseMessage.replace("{pickup_time}", pickupTime);
            isPickupBolded = true;
        }
        else if (responseMessage.contains("{pickup_window}"))
        {
            pickupTime = DateUtils2.formatTimeWindow(new Date(pickupStartTimestamp), new Date(pickupEndTimestamp));
            responseMessage = responseMessage.replace("{pickup_window}", pickupTime);
            isPickupBolded = true;
        }
        else if (responseMessage.contains("{pickup_median_time}"))
        {
            // The median of start and end comes from DateUtils2, with 0L given to resolveOrElse as
            // the fallback, and is converted to milliseconds before formatting.
            Long medianTimestamp = ObjectUtils.resolveOrElse(() -> DateUtils2.getMedianTimestamp(preScheduledResponse.getPickupStartTimestamp(), preScheduledResponse.getPickupEndTimestamp()), 0L);
            pickupTime = DateUtils2.formatTime(new Date(medianTimestamp * 1000L));
            responseMessage = responseMessage.replace("{pickup_median_time}", pickupTime);
            isPickupBolded = true;
        }

        boolean isDropoffBolded = false;
        String dropoffTime = "";

        // Dropoff placeholders follow the same order and rules as the pickup ones.
        if (responseMessage.contains("{dropoff_time}"))
        {
            dropoffTime = DateUtils2.formatTime(new Date(preScheduledResponse.getDropoffStartTimestamp() != null ? preScheduledResponse.getDropoffStartTimestamp() * 1000 : 0));
            responseMessage = responseMessage.replace("{dropoff_time}", dropoffTime);
            isDropoffBolded = true;
        }
        else if (responseMessage.contains("{dropoff_window}"))
        {
            dropoffTime = DateUtils2.formatTimeWindow(new Date(dropoffStartTimestamp), new Date(dropoffEndTimestamp));
            responseMessage = responseMessage.replace("{dropoff_window}", dropoffTime);
            isDropoffBolded = true;
        }
        else if (responseMessage.contains("{dropoff_median_time}"))
        {
            Long medianTimestamp = ObjectUtils.resolveOrElse(() -> DateUtils2.getMedianTimestamp(preScheduledResponse.getDropoffStartTimestamp(), preScheduledResponse.getDropoffEndTimestamp()), 0L);
            dropoffTime = DateUtils2.formatTime(new Date(medianTimestamp * 1000L));
            responseMessage = responseMessage.replace("{dropoff_median_time}", dropoffTime);
            isDropoffBolded = true;
        }

        SpannableString completeMessage = new SpannableString(responseMessage);

        // Bolds the first place the formatted pickup time occurs; for example, if the result reads
        // "Pickup at 10:30", characters 10 to 15 are bolded.
        if (isPickupBolded)
        {
            int bookingFrom = responseMessage.indexOf(pickupTime);
            int bookingTo = pickupTime.length() + bookingFrom;

            CustomTypefaceSpan boldPickup = new CustomTypefaceSpan(TypefaceUtils.getTypeface(getContext(), getContext().getString(R.string.typeface_bold)));
            completeMessage.setSpan(boldPickup, bookingFrom, bookingTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // Same for the dropoff time. Its bounds are taken from responseMessage after both
        // replacements, so they match the text in completeMessage.
        if (isDropoffBolded)
        {
            int bookingFrom = responseMessage.indexOf(dropoffTime);
            int bookingTo = dropoffTime.length() + bookingFrom;

            CustomTypefaceSpan boldDropoff = new CustomTypefaceSpan(TypefaceUtils.getTypeface(getContext(), getContext().getString(R.string.typeface_bold)));
            completeMessage.setSpan(boldDropoff, bookingFrom, bookingTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return completeMessage;
    }

    private void onDoneClicked(View v)
    {
        notifyConfirmation(ConfirmationType.DONE);
    }

    private void onBookReturnClicked(View v)
    {
        notifyConfirmation(ConfirmationType.BOOK_RETURN);
    }

    public void setListener(@Nullable PrescheduleConfirmationListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_preschedule_confirmation);
        // The back key does not close the dialog; only the two buttons do, through
        // notifyConfirmation.
        setCancelable(false);

        CustomButton bookReturn = findViewById(R.id.btnBookReturn);
        CustomButton gotIt = findViewById(R.id.btnGotIt);
        CustomTextView tvTitle = findViewById(R.id.tvTitle);
        CustomTextView tvMessage = findViewById(R.id.tvMessage);

        // Lets the message text shrink down to ultra_small_text_size.
        tvMessage.setMinAutoTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.ultra_small_text_size));

        tvTitle.setText(title);
        tvMessage.setText(message);
        // StyledTextUtils derives the content description from the plain message text.
        tvMessage.setContentDescription(StyledTextUtils.getContentDescription(message.toString(), getContext()));

        gotIt.setText(doneButtonText);
        gotIt.setOnClickListener(this::onDoneClicked);

        bookReturn.setText(bookReturnButtonText);
        // Hidden when returns are not allowed or the response gave no button text.
        bookReturn.setVisibility(bookReturnAllowed && !TextUtils.isEmpty(bookReturnButtonText) ? View.VISIBLE : View.GONE);
        bookReturn.setOnClickListener(this::onBookReturnClicked);
    }

    public interface PrescheduleConfirmationListener
    {
        void onConfirmed(ConfirmationType confirmationType);
    }
}
