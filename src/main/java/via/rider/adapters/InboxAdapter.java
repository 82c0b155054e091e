/*
 * Shows inbox messages as RecyclerView rows and passes row gestures to one listener. The adapter
 * only reports reading, opening and removing; what they do is up to the listener. The message list
 * is held by reference, and setMessages swaps it wholesale and redraws every row.
 */
package via.rider.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.leanplum.LeanplumInboxMessage;

import java.util.ArrayList;
import java.util.List;

import hannover.rider.R;

/**
 * The notification center list: one row per inbox message, unread ones in bold. A tap opens the
 * message (and marks it read), a long press asks to remove it.
 */
public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.InboxViewHolder> {

    /**
     * The adapter calls these but never changes the messages itself. The list only changes when
     * the caller passes a new one to setMessages.
     */
    public interface InboxItemListener {
        void onItemClick(LeanplumInboxMessage message);

        void onItemRead(LeanplumInboxMessage message);

        void onItemRemove(LeanplumInboxMessage message);
    }

    private final Context context;
    private final InboxItemListener listener;
    private List<LeanplumInboxMessage> messages;

    public InboxAdapter(Context context, List<LeanplumInboxMessage> messages, InboxItemListener listener) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and binding need no null checks.
        this.messages = messages != null ? messages : new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Replaces the list reference rather than its contents and redraws all rows; null shows
     * nothing.
     */
    public void setMessages(List<LeanplumInboxMessage> messages) {
        this.messages = messages != null ? messages : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public InboxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new InboxViewHolder(LayoutInflater.from(context).inflate(R.layout.item_inbox_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull InboxViewHolder holder, int position) {
        LeanplumInboxMessage message = messages.get(position);
        holder.title.setText(message.getTitle());
        holder.subtitle.setText(message.getSubtitle());
        // Read state sets both the title weight and the unread mark on every bind, so a recycled
        // row never keeps the look of its previous message.
        holder.title.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        holder.unreadMark.setVisibility(message.isRead() ? View.INVISIBLE : View.VISIBLE);

        // Read state is checked at tap time. For an unread message onItemRead runs before
        // onItemClick, so the listener can mark it read before opening it.
        holder.itemView.setOnClickListener(v -> {
            if (!message.isRead()) {
                listener.onItemRead(message);
            }
            listener.onItemClick(message);
        });
        // Returning true consumes the long press, so the row's click listener does not also fire.
        holder.itemView.setOnLongClickListener(v -> {
            listener.onItemRemove(message);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class InboxViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final View unreadMark;

        InboxViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvInboxTitle);
            subtitle = itemView.findViewById(R.id.tvInboxSubtitle);
            unreadMark = itemView.findViewById(R.id.vInboxUnread);
        }
    }
}
