/*
 * Shows a full-screen, non-cancelable kiosk-mode countdown dialog over a blurred copy of the
 * activity's content, in the inactivity or after-booking variant picked by KioskDialogType.
 * onCreate finds the views and then, in this order, fills the texts from the type's string
 * resources, blurs the background and starts an RxJava timer that rewrites the message each second
 * with the seconds left. The positive and negative buttons call the KioskCountdownListener and
 * then dismiss. dismiss also disposes the timer, so no updates run after the dialog closes.
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import hannover.rider.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import via.rider.activities.MapActivity;
import via.rider.components.CustomTextView;
import via.rider.components.CustomTypefaceSpan;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.BlurUtils;
import via.rider.util.ImagePicker;
import via.rider.util.TypefaceUtils;

public class KioskModeCountdownDialog extends Dialog implements View.OnClickListener
{
    private Activity activity;
    private CustomTextView titleView;
    private CustomTextView messageView;
    private CustomTextView positiveButton;
    private CustomTextView negativeButton;
    private ImageView blurredScreen;
    private Disposable countdownDisposable;

    private KioskCountdownListener actionListener;

    /**
     * Starting value of the countdown; each tick index is subtracted from it.
     */
    private int totalSeconds;

    private KioskDialogType dialogType;

    private static final ViaLogger logger = ViaLogger.getLogger(KioskModeCountdownDialog.class);

    /**
     * Supported dialog types.
     */
    public  enum KioskDialogType
    {
        /**
         * Each constant holds four string resource ids: title, message, positive label and
         * negative label. populateTexts treats -1 as no text.
         */
        INACTIVITY(R.string.kiosk_mode_inactivity_title,
                   R.string.kiosk_mode_inactivity_message,
                   R.string.kiosk_mode_inactivity_btn_positive,
                   R.string.kiosk_mode_inactivity_btn_negative),
        AFTER_BOOKING(R.string.kiosk_mode_after_booking_title,
                      R.string.kiosk_mode_after_booking_message,
                      R.string.kiosk_mode_after_booking_btn_positive,
                      R.string.kiosk_mode_after_booking_btn_negative);

        private int titleId;
        private int messageId;
        private int positiveButtonId;
        private int negativeButtonId;

        KioskDialogType(int titleId, int messageId, int defaultYesId, int defaultNoId)
        {
            this.titleId = titleId;
            this.messageId = messageId;
            this.positiveButtonId = defaultYesId;
            this.negativeButtonId = defaultNoId;
        }

        public int getMessageId()
        {
            return messageId;
        }

        public int getNegativeButtonId()
        {
            return negativeButtonId;
        }

        public int getPositiveButtonId()
        {
            return positiveButtonId;
        }

        public int getTitleId()
        {
            return titleId;
        }
    }

    /**
     * Callback for clicking on positive and negative buttons
     */
    public interface KioskCountdownListener
    {
        void onPositiveClick();

        void onNegativeClick();
    }

    /**
     * @param  activity   Activity where the dialog is created.
     * @param  dialogType Supported types of dialog
     * @param  totalSeconds Number of seconds to count down from.
     * @param  listener   Action listener.
     *
     */
    public KioskModeCountdownDialog(@NonNull Activity activity,
                                    KioskDialogType dialogType,
                                    int totalSeconds,
                                    KioskCountdownListener listener)
    {
        // A MapActivity host gets the blurred map theme; any other activity gets the default one.
        super(activity, activity instanceof MapActivity ? R.style.MapBlurredAnnouncementDialogTheme : R.style.DefaultAnnouncementDialogTheme);
        this.activity = activity;
        this.actionListener = listener;
        this.totalSeconds = totalSeconds;
        this.dialogType = dialogType;
    }

    /**
     * Sets each text from the type's resource ids. It hides the title and message when their id is
     * -1 and leaves a button's layout label in place when that button's id is -1.
     */
    private void populateTexts()
    {
        if (dialogType.getTitleId() != -1)
        {
            titleView.setText(activity.getString(this.dialogType.getTitleId()));
            titleView.setVisibility(View.VISIBLE);
        }
        else
        {
            titleView.setVisibility(View.GONE);
        }

        if (dialogType.getMessageId() != -1)
        {
            messageView.setText(activity.getString(this.dialogType.getMessageId()));
            messageView.setVisibility(View.VISIBLE);
        }
        else
        {
            messageView.setVisibility(View.GONE);
        }

        if (dialogType.getPositiveButtonId() != -1)
        {
            positiveButton.setText(activity.getString(this.dialogType.getPositiveButtonId()));
        }

        if (dialogType.getNegativeButtonId() != -1)
        {
            negativeButton.setText(activity.getString(this.dialogType.getNegativeButtonId()));
        }

        // The message uses the light typeface when a title id is set and the regular one when the
        // title id is -1.
        messageView.setTypeface(TypefaceUtils.getTypeface(activity, activity.getResources().getString(dialogType.getTitleId() == -1 ? R.string.typeface_regular : R.string.typeface_light)));
    }

    /**
     * Converts the interval's tick index to seconds left: with totalSeconds 10, ticks 0, 1 and 10
     * give 10, 9 and 0, and tick 11 gives -1.
     */
    private Long remainingSeconds(Long tick) throws Exception
    {
        return totalSeconds - tick;
    }

    private void blurBackground()
    {
        // Captures the activity's content view as a bitmap; if no bitmap comes back, the blurred
        // image view keeps whatever the layout shows.
        Bitmap mapScreenshot = ImagePicker.getViewBitmap(activity.findViewById(android.R.id.content));

        if (mapScreenshot != null)
        {
            // Shrinking by 4 on each side, for example from 1080 by 1920 to 270 by 480, leaves a
            // sixteenth of the pixels to blur.
            int blurDivider = 4;
            int smallWidth = (int)(mapScreenshot.getWidth() / (float) blurDivider);
            int smallHeight = (int)(mapScreenshot.getHeight() / (float) blurDivider);
            Bitmap smallerBitmap = Bitmap.createScaledBitmap(mapScreenshot, smallWidth, smallHeight, true);
            Bitmap finalBitmap = BlurUtils.blur(getContext(), smallerBitmap, 10);
            // Paints the kiosk background colour over the blurred image on its own bitmap.
            Canvas bitmapCanvas = new Canvas(finalBitmap);
            bitmapCanvas.drawColor(ContextCompat.getColor(getContext(), R.color.kiosk_dialog_background));

            blurredScreen.setImageBitmap(finalBitmap);

            // Only the full-size screenshot is recycled; the blurred bitmap stays in use by the
            // image view.
            mapScreenshot.recycle();
        }
    }

    /**
     * The timer emits at once and then each second on the main thread, so the view updates run
     * where views may be touched. takeWhile ends the stream once the value goes negative, so with
     * totalSeconds 3 the message shows 03, 02, 01 and 00, and then the timer stops. Nothing here
     * closes the dialog or calls the listener when the count reaches zero.
     */
    private void startCountdown()
    {
        // tick every second and subtract the tick value from the starting point
        countdownDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                                    .map(tick -> remainingSeconds(tick))
                                    .takeWhile(tick -> tick >= 0L)
                                    .doOnNext(this::updateCountdownMessage)
                                    .subscribe();
    }

    @Override
    public void dismiss()
    {
        // The field is cleared after disposing, and the check skips a null or already disposed
        // timer, so repeated dismiss calls do not dispose twice.
        super.dismiss();

        if (countdownDisposable != null && !countdownDisposable.isDisposed())
        {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    /**
     * Updates the view inside the dialog every second. <br>
     * Formats the message and applies the correct color and typeface to the positive nr.
     *
     * @param stringToBePart remaining seconds to show
     */
    public void updateCountdownMessage(Long stringToBePart)
    {
        if (stringToBePart != null)
        {
            // Pads the number to at least two digits: 5 gives "05" and 120 gives "120".
            final String stringBold = (new DecimalFormat("00")).format(stringToBePart.longValue());

            // Picks the message resource by type and inserts the padded number as its format
            // argument, replacing the text that populateTexts set.
            String completeMessage =
                    getContext().getString(dialogType == KioskDialogType.AFTER_BOOKING
                                           ? R.string.kiosk_mode_after_booking_message
                                           : R.string.kiosk_mode_inactivity_message,
                                           stringBold);

            SpannableStringBuilder spannableString = new SpannableStringBuilder(completeMessage);

            // The first occurrence of the number in the formatted message gets the bold typeface
            // and dark colour; for example, in "Closing in 05 seconds", characters 11 to 13 are
            // styled.
            int boldStart = completeMessage.indexOf(String.valueOf(stringBold));
            int boldEnd = String.valueOf(stringBold).length() + boldStart;

            CustomTypefaceSpan reservedTypefaceSpan = new CustomTypefaceSpan(TypefaceUtils.getTypeface(activity, activity.getString(R.string.typeface_bold)));

            spannableString.setSpan(reservedTypefaceSpan, boldStart, boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.colorAppDark)), boldStart, boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            messageView.setText(spannableString);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // The listener is told before the dialog is dismissed, and the dialog closes even when
            // no listener is set.
            case R.id.btnPositive:
                if (actionListener != null)
                {
                    actionListener.onPositiveClick();
                }
                dismiss();
                break;
            case R.id.btnNegative:
                if (actionListener != null)
                {
                    actionListener.onNegativeClick();
                }

                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The dialog can close only through the two buttons or a direct dismiss.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.user_inactivity_dialog);

        blurredScreen = findViewById(R.id.ivBlurredScreen);
        titleView = findViewById(R.id.tvTitle);
        messageView = findViewById(R.id.tvMessage);
        positiveButton = findViewById(R.id.btnPositive);
        negativeButton = findViewById(R.id.btnNegative);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        // These three steps run after the views are found, since all of them use the views. The
        // countdown starts last so that its updates replace the message set by populateTexts.
        populateTexts();
        blurBackground();
        startCountdown();
    }
}
