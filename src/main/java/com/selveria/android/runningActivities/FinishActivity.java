/*
 * Shows the end screen of a stopped adventure: onCreate takes the adventure from the application,
 * checks that it is stopped, and fills the layout from its end infos with a victory or defeat
 * banner, the ending text and two horizontal rows of icons for the adventure's conversations and
 * wiki. Each row is fed by an IconListAdapter reading one IconList, and tapping an icon starts the
 * intent that list gives for that position. A share button sends a plain-text message built from
 * the final score.
 */
package com.selveria.android.runningActivities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.IconList;
import com.selveria.adventure.component.module.EndModule;
import com.selveria.android.R;
import com.selveria.android.generalUtils.ImageUtils;

/**
 * An activity displayed when a player finished an adventure.
 */
public class FinishActivity extends BaseAdventureActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        setSupportActionBar(getToolbar());

        // The adventure must already be stopped when this screen opens; otherwise onCreate fails
        // with an IllegalStateException before anything is shown.
        mAdventure = getCodexDApplication().getAdventure();
        if (!mAdventure.isStopped()) {
            throw new IllegalStateException("Finish adventure started when the adventure is not paused");
        }

        EndModule.EndInfos infos = mAdventure.getEndInfos();

        ((TextView) findViewById(R.id.description_title_tv)).setText(mAdventure.getDescription().getName());
        // A victory gives the win string in the accent color, anything else the lose string in
        // red.
        boolean win = infos.isVictory();
        TextView tvBigWin = findViewById(R.id.tv_big_win);
        tvBigWin.setText(win ? R.string.win : R.string.loose);
        tvBigWin.setTextColor(getResources().getColor(win ? R.color.colorAccent : R.color.colorRed));

        // The score view is hidden here; the score still reaches the player through the share text
        // below.
        TextView scoreView = findViewById(R.id.tv_score);
        scoreView.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.tv_description)).setText(infos.getText());

        createRV(R.id.rv_conversation_list, mAdventure.getConversations());

        createRV(R.id.rv_wiki_list, mAdventure.getWiki());

        // The listener captures the end infos, so the score is read when the button is pressed;
        // share_text is a format string whose placeholder getScore fills.
        findViewById(R.id.share_button).setOnClickListener(view -> {
            String shareBody = String.format(getString(R.string.share_text), infos.getScore());
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_title)));
        });
    }

    /**
     * Creates a horizontal RecyclerView
     * @param resource  The id of the RecyclerView element in the layout.
     * @param list      The list to display.
     */
    private void createRV(int resource, IconList list) {
        // The layout manager is horizontal and not reversed, so the first icon of the list sits at
        // the left.
        RecyclerView recyclerView = findViewById(resource);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new IconListAdapter(list));
    }

    /**
     * Adapter used to display an icon list of the adventure in a recycler view.
     */
    private class IconListAdapter extends RecyclerView.Adapter<IconListAdapter.ViewHolder> {
        private IconListAdapter(IconList list){
            this.list = list;
        }

        @Override
        @NonNull
        public IconListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.icon_list_item, parent, false);

            return new IconListAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull IconListAdapter.ViewHolder holder, final int position) {
            // Each bind decodes the icon at that position of the list, passing this activity's
            // adventure to ImageUtils.
            holder.icon.setImageBitmap(ImageUtils.getIcon(this.list.iconAt(position), FinishActivity.this, FinishActivity.this.mAdventure));
            // position is captured for each binding, so a click opens the entry its icon was bound
            // to.
            holder.icon.setOnClickListener(view -> startActivity(list.startingIntentFor(FinishActivity.this, position)));
        }

        @Override
        public int getItemCount() {
            // The count is asked of the list each time rather than stored.
            return list.iconNumber();
        }

        private final IconList list;

        /**
         * The card views used in the RecyclerView.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            public ViewHolder(View v) {
                super(v);
                icon = v.findViewById(R.id.iv_icon);
            }
        }

    }

    /**
     * Set in onCreate and read by the adapter when binding icons.
     */
    private Adventure mAdventure;
}
