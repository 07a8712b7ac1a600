/*
 * Shows one conversation of the running adventure, chosen by the id passed in EXTRA_INDEX, as a
 * message list with an answer panel. onCreate builds the ConversationAdapter and AnswerPanel, then
 * acknowledges the conversation's modifications; each later update refreshes only the part whose
 * flag is set and acknowledges again, so the flags report changes made since the last refresh.
 */
package com.selveria.android.runningActivities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.communication.Conversation;
import com.selveria.android.CodexDApplication;
import com.selveria.android.R;
import com.selveria.android.runningActivities.messageActivityUtils.AnswerPanel;
import com.selveria.android.runningActivities.messageActivityUtils.ConversationAdapter;

/**
 * To display a conversation in a simple message setting
 */
public class MessageActivity extends BaseAdventureActivity implements CodexDApplication.Updatable {
    public static final String EXTRA_INDEX = "com.codex-d.android.index-extra";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        Intent intent = getIntent();
        // The extra holds a conversation id, not a list position, and falls back to 0 when absent.
        int i = intent.getIntExtra(MessageActivity.EXTRA_INDEX, 0);
        conversation =
                getCodexDApplication().getAdventure().getConversations().getConversationById(i);

        setSupportActionBar(getToolbar());
        getToolbar().setTitle(conversation.getName());

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The answer panel works with this activity, which also hands it every activity result in
        // onActivityResult.
        answerPanel = new AnswerPanel(conversation, this);

        initializeRecyclerView();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening or returning to the conversation removes its notification from the service.
        this.getCodexDApplication().getService().deleteConversationNotification(conversation);
    }

    /**
     * To create the adapter, etc.
     */
    private void initializeRecyclerView(){
        mMessagesRecyclerView = findViewById(R.id.message_rv);
        mLayoutManager = new LinearLayoutManager(this);
        mMessagesRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new ConversationAdapter(conversation, mMessagesRecyclerView);
        mMessagesRecyclerView.setAdapter(mAdapter);

        // Acknowledging right after the adapter is built marks the messages just shown as seen, so
        // the next update does not redraw them.
        conversation.ackModifications();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is passed on to the answer panel after the superclass has handled it.
        answerPanel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void update(Adventure adventure) {
        super.update(adventure);
        // Messages and answer interface are refreshed independently; the acknowledgement at the
        // end clears both flags, even when neither was set.
        if (this.conversation.isMessagesModified()) {
            this.mAdapter.update();
        }
        if (this.conversation.isInterfaceModified()) {
            this.answerPanel.update();
        }
        this.conversation.ackModifications();
    }

    private RecyclerView.LayoutManager  mLayoutManager;
    private RecyclerView                mMessagesRecyclerView;
    private ConversationAdapter         mAdapter;
    private Conversation                conversation;
    private AnswerPanel                 answerPanel;

    @Override
    public int getConversationId() {
        // Gives the shown conversation's id in place of the base value of -1.
        return this.conversation.getId();
    }

}
