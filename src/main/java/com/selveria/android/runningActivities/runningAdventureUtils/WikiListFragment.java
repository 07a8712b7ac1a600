/*
 * Lists the adventure's wiki as a mix of section separators and entries, and opens an entry's full
 * content when it is tapped. The fragment creates the adapter and registers for updates only when
 * attached to an activity, and unregisters in onDestroy under the same check. The adapter turns
 * each display item's type into a view type, inflates a separator or entry layout to match, and
 * casts both holder and item back by that type when binding. update() rebinds the whole list when
 * the wiki reports list changes.
 */
package com.selveria.android.runningActivities.runningAdventureUtils;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.wiki.Wiki;
import com.selveria.adventure.wiki.WikiEntry;
import com.selveria.android.CodexDApplication;
import com.selveria.android.R;
import com.selveria.android.generalUtils.ImageUtils;
import com.selveria.android.runningActivities.WikiEntryActivity;

public class WikiListFragment extends Fragment implements CodexDApplication.Updatable {
    /**
     * Stays null if no activity was attached when the view was created.
     */
    private WikiListAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the conversation list layout and its RecyclerView id, so both lists share one
        // screen structure.
        View response = inflater.inflate(R.layout.fragment_list_conversation, container, false);

        RecyclerView list = response.findViewById(R.id.rv_list_conversation);
        list.setLayoutManager(new LinearLayoutManager(getContext()));

        FragmentActivity activity = getActivity();
        // Without an activity, no adapter is set and no registration is made, so the list stays
        // empty.
        if(activity != null) {
            mAdapter = new WikiListAdapter(CodexDApplication.getInstance(activity).getAdventure());
            list.setAdapter(mAdapter);
            CodexDApplication.getInstance(activity).registerUpdater(this);
        }

        return response;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentActivity activity = getActivity();
        if(activity != null) {
            CodexDApplication.getInstance(activity).unregisterUpdater(this);
        }
    }

    @Override
    public void update(Adventure adv) {
        // Rebinds everything only when the wiki reports a list change; anything else leaves the
        // rows as drawn.
        if(adv.getWiki().ackListChanges()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private static class WikiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Adventure adventure;

        private WikiListAdapter(Adventure adv)
        {
            adventure = adv;
        }

        /**
         * Fetched from the adventure on every call, so the adapter always sees the adventure's
         * current wiki.
         */
        private Wiki getWiki(){
            return adventure.getWiki();
        }

        // The view type is the ordinal of the item's display type
        @Override
        public int getItemViewType(int position) {
            return getWiki().getItem(position).getType().ordinal();
        }

        @Override
        public int getItemCount() {
            // Separators and entries are counted alike, since each takes one row.
            return getWiki().size();
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType comes from getItemViewType, so it is a valid ordinal; for example 0 turns
            // back into the first declared Type constant.
            Wiki.DisplayItem.Type type = Wiki.DisplayItem.Type.values()[viewType];
            switch (type) {
                case SEPARATOR:
                    return new SeparatorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wiki_list_item_separator, parent, false));
                case WIKIENTRY:
                    return new EntryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wiki_list_item_entry, parent, false));
                default:
                    // Reached for any Type constant other than the two handled here.
                    throw new Error();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The type is recomputed from the position rather than read from the holder. This
            // matches the holder's layout because RecyclerView binds holders made for the same
            // view type.
            Wiki.DisplayItem.Type type = Wiki.DisplayItem.Type.values()[getItemViewType(position)];
            switch(type) {
                case SEPARATOR: {
                    SeparatorViewHolder tHolder = (SeparatorViewHolder) holder;
                    // The cast relies on every SEPARATOR item being a Wiki.Separator.
                    Wiki.Separator separator = (Wiki.Separator) getWiki().getItem(position);

                    tHolder.title.setText(separator.getSeparatorText(tHolder.title.getResources()));
                    break;
                }
                case WIKIENTRY:
                {
                    EntryViewHolder eHolder = (EntryViewHolder) holder;
                    // Likewise, every WIKIENTRY item must be a WikiEntry for this cast to hold.
                    WikiEntry entry = (WikiEntry) getWiki().getItem(position);

                    eHolder.title.setText(entry.name());
                    eHolder.icon.setImageBitmap(ImageUtils.getIcon(entry.icon(), eHolder.globalView.getContext(), adventure));

                    eHolder.globalView.setOnClickListener(v -> {
                        // Marks the entry seen before opening it. No rebind is requested here; a
                        // redraw waits for the next reported list change.
                        entry.ackSeen();

                        Intent i = new Intent(v.getContext(), WikiEntryActivity.class);
                        // All content goes as extras, so WikiEntryActivity can show the entry
                        // without looking it up in the wiki.
                        i.putExtra(WikiEntryActivity.EXTRA_TITLE, entry.name())
                                .putExtra(WikiEntryActivity.EXTRA_ICON, entry.icon())
                                .putExtra(WikiEntryActivity.EXTRA_IMAGE, entry.image())
                                .putExtra(WikiEntryActivity.EXTRA_TEXT, entry.text());
                        v.getContext().startActivity(i);
                    });
                    break;
                }
                default:
                    // Unreachable while onCreateViewHolder accepts the same two types.
                    throw new Error();
            }
        }

        /**
         * Holds only the separator's text view; separators have no click action.
         */
        public static class SeparatorViewHolder extends RecyclerView.ViewHolder {
            private final TextView title;
            public SeparatorViewHolder(@NonNull View itemView) {
                super(itemView);

                title = itemView.findViewById(R.id.tv_wiki_separator);
            }
        }

        /**
         * Keeps the root view so onBindViewHolder can attach the click listener and get a Context
         * for icon loading.
         */
        public static class EntryViewHolder extends RecyclerView.ViewHolder {
            private final TextView title;
            private final ImageView icon;
            private final View globalView;
            public EntryViewHolder(@NonNull View itemView) {
                super(itemView);

                title = itemView.findViewById(R.id.tv_wiki_entry_title);
                icon = itemView.findViewById(R.id.iv_wiki_entry_icon);

                globalView = itemView;
            }
        }
    }
}
