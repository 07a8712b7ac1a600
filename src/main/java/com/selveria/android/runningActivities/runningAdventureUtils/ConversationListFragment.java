/*
 * Shows the running adventure's conversations as a scrolling list and opens a conversation's
 * messages when a row is tapped. The fragment builds a RecyclerView whose adapter reads straight
 * from the application's Adventure on every bind instead of keeping its own copy. The whole list
 * is redrawn on resume, and also from update() when the conversation store reports a change. The
 * adapter takes its row count from the active conversations and fetches each row by priority, so
 * those two calls must agree on which conversations are shown.
 */
package com.selveria.android.runningActivities.runningAdventureUtils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.communication.Conversation;
import com.selveria.android.CodexDApplication;
import com.selveria.android.R;
import com.selveria.android.generalUtils.ImageUtils;
import com.selveria.android.runningActivities.MessageActivity;

public class ConversationListFragment extends Fragment implements CodexDApplication.Updatable {
    private RecyclerView rv;
    /**
     * Null until onCreateView runs; onResume and update call it directly, so both rely on the view
     * having been created first.
     */
    private ConversationListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View res = inflater.inflate(R.layout.fragment_list_conversation, container, false);

        rv = res.findViewById(R.id.rv_list_conversation);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter keeps the Adventure reference itself, so later changes inside it show up on
        // the next bind.
        adapter = new ConversationListAdapter(CodexDApplication.getInstance(getActivity()).getAdventure());
        rv.setAdapter(adapter);

        // Registered with the view but unregistered in onDestroy, so this stays registered for the
        // fragment's whole life, not just its view's.
        CodexDApplication.getInstance(getActivity()).registerUpdater(this);

        return res;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A full rebind on return, for example after MessageActivity closes, redraws rows whose
        // seen state or summary changed while the list was hidden.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        CodexDApplication.getInstance(getActivity()).unregisterUpdater(this);
    }

    @Override
    public void update(Adventure adv) {
        // Only a true result from the conversation store triggers a full rebind, so update calls
        // without a list change cost no redraw.
        if(adv.getConversations().ackConversationListChanged()) {
            adapter.notifyDataSetChanged();
        }
    }

    public static class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.ViewHolder> {
        private final Adventure adventure;

        public ConversationListAdapter(Adventure adventure) {
            this.adventure = adventure;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            final Context context = holder.globalView.getContext();
            // The position is a rank in priority order, so index 0 is the highest-priority
            // conversation, not the one with the lowest id.
            final Conversation conv = adventure.getConversations().getConversationByPriority(position);
            final Resources res = holder.globalView.getResources();

            holder.title.setText(conv.getName());
            // Summary text, weight and colour are set only when the conversation has messages;
            // unseen conversations are bold and use their own colour. Else a recycled row's
            // summary is emptied.
            if(!conv.getMessages().isEmpty()) {
                holder.sumup.setText(conv.getSumup(context));
                holder.sumup.setTypeface(null, conv.isNotSeen() ? Typeface.BOLD : Typeface.NORMAL);
                holder.sumup.setTextColor(res.getColor(conv.isNotSeen() ? R.color.colorSumupNotSeen : R.color.colorSumupSeen));
            } else {
                holder.sumup.setText("");
            }
            holder.icon.setImageBitmap(ImageUtils.getIcon(conv.getIconPath(), context, adventure));

            // The listener captures this bind's conversation and position. The intent carries the
            // conversation id, not the list index. Acknowledging before notifyItemChanged lets the
            // rebind draw the summary in its seen style.
            holder.globalView.setOnClickListener(v -> {
                Intent i = new Intent(context, MessageActivity.class);
                i.putExtra(MessageActivity.EXTRA_INDEX, conv.getId());

                conv.ackModifications();
                notifyItemChanged(position);

                context.startActivity(i);
            });

        }

        @Override
        public int getItemCount() {
            // Only active conversations are counted, so any others get no row.
            return adventure.getConversations().activeSize();
        }

        /**
         * Looks up the row's child views once per inflated layout, so binding a recycled row needs
         * no further findViewById.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            private final View globalView;
            private final TextView title;
            private final TextView sumup;
            private final ImageView icon;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                title = itemView.findViewById(R.id.tv_conversation_name);
                sumup = itemView.findViewById(R.id.tv_conversation_sumup);
                icon = itemView.findViewById(R.id.iv_conversation_icon);

                globalView = itemView;
            }
        }
    }
}
