/*
 * Shows a conversation's messages in a RecyclerView, choosing one of three row layouts by whether
 * a message is a notification or was sent by the player or by a character. Rows are bound by
 * position straight from conversation.getMessages(), so the adapter keeps no copy of the list.
 * update() must be called after messages are added; it announces each position the view does not
 * know of yet with notifyItemInserted. announcedMessages counts the positions the view knows, and
 * lastDisplayedMessage holds the highest position bound so far, which triggers a scroll to the end
 * when a later row is first bound.
 */
package com.selveria.android.runningActivities.messageActivityUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selveria.adventure.communication.Conversation;
import com.selveria.adventure.communication.message.ImageMessage;
import com.selveria.adventure.communication.message.MapMessage;
import com.selveria.adventure.communication.message.Message;
import com.selveria.adventure.communication.message.NotificationMessage;
import com.selveria.adventure.communication.message.TextMessage;
import com.selveria.android.R;
import com.selveria.android.generalUtils.ImageUtils;
import com.selveria.android.generalUtils.NetworkUtils;
import com.selveria.android.runningActivities.FullScreenActivity;

import java.util.Objects;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ViewHolder> {
    private final Conversation conversation;
    private final RecyclerView recyclerView;

    /** Use this to scroll to the last message */
    private int lastDisplayedMessage = 0;
    /** Number of messages the RecyclerView knows of: announced, or bound as it lays out */
    private int announcedMessages;

    public ConversationAdapter(Conversation conversation, RecyclerView recyclerView) {
        super();
        this.conversation = Objects.requireNonNull(conversation);
        this.recyclerView = recyclerView;
        // Starts at the current size, so messages present at construction are left to the first
        // layout; e.g. 5 messages now and 7 later means update() announces positions 5 and 6.
        this.announcedMessages = getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        Message message = conversation.getMessages().get(position);
        MessageWriter type;

        if (message.type() == Message.Type.NOTIFICATION) {
            type = MessageWriter.NOTIFICATION;
        } else {
            type = message.senderIsPlayer() ? MessageWriter.SENDER : MessageWriter.CHARACTER;
        }

        // The view type is the MessageWriter ordinal, decoded back with values() in
        // onCreateViewHolder, so the enum's order ties the two methods together.
        return type.ordinal();
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        int id;
        switch (MessageWriter.values()[type]) {
            case SENDER:
                id = R.layout.message_list_item_player;
                break;
            case CHARACTER:
                id = R.layout.message_list_item_character;
                break;
            case NOTIFICATION:
                id = R.layout.message_list_item_notification;
                break;
            default:
                // getItemViewType only yields the three ordinals, so this is reached only for
                // other type values.
                throw new Error();
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(id, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,
                                 @SuppressLint("RecyclerView") int position) {
        final Message message = conversation.getMessages().get(position);
        if (message.type() == Message.Type.NOTIFICATION) {
            TextView textView = holder.view.findViewById(R.id.tv_message_text);
            textView.setVisibility(View.VISIBLE);
            textView.setText(((NotificationMessage) message).text());

        } else {
            handleRegularMessage(message, holder);
        }
        // Binding position 7 shows the view knows at least 8 rows, so update() then starts
        // announcing from 8 rather than repeating positions already laid out.
        announcedMessages = Math.max(announcedMessages, position + 1);

        // Scrolls only when a row beyond every earlier bound row appears: after binding 0 to 4,
        // binding 5 scrolls to the last item, while rebinding 3 when the user scrolls back does
        // not pull the list down.
        if (lastDisplayedMessage < position) {
            lastDisplayedMessage = position;
            recyclerView.scrollToPosition(getItemCount() - 1);
        }
    }

    private void handleRegularMessage(Message message, ViewHolder holder) {
        final Context context = holder.view.getContext();
        final float density = context.getResources().getDisplayMetrics().density;

        ImageView imageView = holder.view.findViewById(R.id.im_message_image);
        TextView textView = holder.view.findViewById(R.id.tv_message_text);
        View arrow = holder.view.findViewById(R.id.message_arrow);

        // All three views are hidden first because recycled holders of the same view type may show
        // a different kind of message; each case then reveals only its own views.
        imageView.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
        arrow.setVisibility(View.GONE);

        switch (message.type()) {
            case IMAGE: {
                imageView.setVisibility(View.VISIBLE);
                String path = ((ImageMessage) message).imagePath();
                if (!message.senderIsPlayer()) {
                    // Character images are resolved to the adventure's file through NetworkUtils,
                    // while player image paths are used as stored.
                    path = NetworkUtils.getAdventureFile(
                            context, conversation.getAdventure(), path).getAbsolutePath();
                }

                Bitmap originalBitmap = ImageUtils.decodeFile(path, 500, 500);
                // Orientation correction is applied only to the player's own photos.
                Bitmap bitmap = message.senderIsPlayer() ?
                        ImageUtils.modifyOrientation(originalBitmap, path) : originalBitmap;

                RoundedBitmapDrawable roundedBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(),
                                bitmap);
                // A 10 dp radius converted to pixels, e.g. 20 px at density 2.0.
                roundedBitmapDrawable.setCornerRadius(10 * density);

                imageView.setImageDrawable(roundedBitmapDrawable);
                imageView.setFitsSystemWindows(true);
                // The full-screen view opens the resolved path, so character images are read from
                // the adventure file there too.
                imageView.setOnClickListener(
                        FullScreenActivity.starterListener(path, conversation.getName()));
                break;
            }
            case MAP: {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(context.getDrawable(R.drawable.ic_map_100dp));
                // The map opens in whatever activity handles ACTION_VIEW for the message's URI,
                // started from the row's context.
                imageView.setOnClickListener(view -> context.startActivity(new Intent(
                        Intent.ACTION_VIEW, ((MapMessage) message).getUri())));
                break;
            }
            case TEXT:
                TextMessage textMessage = (TextMessage) message;
                textView.setText(textMessage.text());
                textView.setVisibility(View.VISIBLE);
                // Only text messages show the arrow; a type with no case here leaves all three
                // views hidden.
                arrow.setVisibility(View.VISIBLE);
                break;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    public void update() {
        // Announces every position that the list does not know of yet, one by one.
        for (; announcedMessages < getItemCount(); announcedMessages++) {
            this.notifyItemInserted(announcedMessages);
        }
    }

    @Override
    public int getItemCount() {
        return conversation.getMessages().size();
    }

    /**
     * The constant order matters because ordinals serve as the view types.
     */
    protected enum MessageWriter {
        SENDER, CHARACTER, NOTIFICATION
    }
}
