/*
 * Shows one ticket as an image loaded from its URL, with a progress layout visible until the load
 * ends and then either the ticket view or an error layout. The ticket and an optional error
 * message travel in the fragment arguments, so they are read back in onCreateView rather than kept
 * from the constructor. The image request's listener picks the outcome: a failure hides the ticket
 * and progress, shows the error text and logs an analytics event, while success reveals the ticket
 * view.
 */
package via.rider.fragments.tickets;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import hannover.rider.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.logs.tickets.TicketsLoadUrlErrorAnalyticsEvent;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.rider.ticket.Ticket;
import via.rider.tracking.AnalyticsTracker;

public class TicketImageFragment extends Fragment {

    private static final String ARG_TICKET = "ticket";
    private static final String ARG_ERROR_MESSAGE = "error_message";

    private String errorMessage;
    private Ticket ticket;
    private ImageView ticketImage;

    /** The framework re-creates the page with this one; the ticket comes back from the arguments. */
    public TicketImageFragment() {
    }

    /**
     * Puts both values in the arguments bundle, which the framework keeps when it re-creates the
     * page through the no-argument constructor; a null error message is allowed and replaced later
     * by a default.
     */
    public TicketImageFragment(Ticket ticket, String errorMessage) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_TICKET, ticket);
        arguments.putString(ARG_ERROR_MESSAGE, errorMessage);
        setArguments(arguments);
    }

    private void showError(ViewGroup view) {
        view.findViewById(R.id.ticket_view).setVisibility(View.GONE);
        view.findViewById(R.id.progress_layout).setVisibility(View.GONE);

        // An empty or null message falls back to the generic loading error string, and the field
        // keeps that fallback for any later call.
        if (TextUtils.isEmpty(TicketImageFragment.this.errorMessage)) {
            TicketImageFragment.this.errorMessage = ViaRiderApplication.getInstance().getString(R.string.activity_tickets_error_loading_message);
        }
        view.findViewById(R.id.error_loading_layout).setContentDescription(this.errorMessage);
        ((CustomTextView) view.findViewById(R.id.errorViewMessage)).setText(this.errorMessage);
        view.findViewById(R.id.error_loading_layout).setVisibility(View.VISIBLE);
    }

    private void showTicket(ViewGroup view) {
        view.findViewById(R.id.progress_layout).setVisibility(View.GONE);
        view.findViewById(R.id.error_loading_layout).setVisibility(View.GONE);
        view.findViewById(R.id.ticket_view).setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_tickets_page, container, false);
        // Read on each view creation so a re-created fragment gets the same ticket; the ticket
        // must be present, since its url is dereferenced below.
        ticket = (Ticket) requireArguments().getSerializable(ARG_TICKET);
        errorMessage = requireArguments().getString(ARG_ERROR_MESSAGE);

        view.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);

        ticketImage = view.findViewById(R.id.ticketImage);
        if (!TextUtils.isEmpty(ticket.url) && ticketImage != null) {
            DrawableRequestBuilder<String> request = Glide.with(ViaRiderApplication.getInstance()).load(ticket.url);
            request.diskCacheStrategy(DiskCacheStrategy.RESULT);
            request.dontTransform();
            request.dontAnimate();
            // Bounds the decoded image to the screen minus margins: for example a 1080-pixel width
            // with a 144-pixel spacer gives 1080 - 2 * 144 = 792, while the height loses a single
            // spacer.
            request.override(getContext().getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.spacer_48) * 2,
                    getContext().getResources().getDisplayMetrics().heightPixels - getResources().getDimensionPixelSize(R.dimen.spacer_48));
            request.listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                    showError(view);
                    AnalyticsTracker.getInstance().trackAnalyticsLog(new TicketsLoadUrlErrorAnalyticsEvent());

                    // Returning false leaves Glide to apply its normal failure handling on the
                    // target after the error layout is shown.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstSet) {

                    showTicket(view);

                    // Returning false lets Glide set the drawable on the image view itself.
                    return false;
                }
            });
            request.into(ticketImage);
        }

        return view;
    }
}
