/*
 * Drives the reply area of the message screen: a text field with a send button, a camera button
 * and a horizontal row of response buttons, each enabled or filled from the Conversation's current
 * state. The constructor looks up the views and wires the listeners. After that the activity must
 * call update() whenever the conversation changes, and must forward onActivityResult so that a
 * captured photo becomes an image entry. Sending text, triggering a response button or taking a
 * photo each writes into the conversation and then asks the application to update. The photo's
 * path travels in the capture intent and is also kept in a static field as a fallback.
 */
package com.selveria.android.runningActivities.messageActivityUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selveria.adventure.communication.Conversation;
import com.selveria.adventure.communication.ResponseButton;
import com.selveria.android.R;
import com.selveria.android.generalUtils.PermissionUtils;
import com.selveria.android.runningActivities.MessageActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** This class manages the panel for answering. It manages input event as well. */
public class AnswerPanel {
    /**
     * Request code given to startActivityForResult and matched in onActivityResult to recognise
     * the camera's result; results with any other code are ignored there.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1651;
    /**
     * Key of the extra that carries the photo's absolute path in the capture intent;
     * onActivityResult reads it back when the returned data holds it.
     */
    private static final String IMAGE_PATH_EXTRA = "com.codex-d.android.MessageActivityUtils.image-path-extra";

    /**
     * Static, so a new AnswerPanel built while the camera is open still sees the path of the file
     * last handed to the camera.
     */
    private static String last_image_path;

    private final EditText editText;
    private final ImageButton imageButton;
    private final ImageButton sendButton;
    private final RecyclerView buttons;
    private final MessageActivity activity;
    private final Conversation conversation;
    private final ResponseButtonAdapter adapter;

    public AnswerPanel(Conversation conversation, MessageActivity activity) {
        this.conversation = conversation;
        this.activity = activity;
        editText = activity.findViewById(R.id.answerEditText);
        imageButton = activity.findViewById(R.id.answerImageButton);
        buttons = activity.findViewById(R.id.answer_button_recycler_view);
        adapter = new ResponseButtonAdapter();
        sendButton = activity.findViewById(R.id.sendButton);

        // The adapter is created above, before initializeEditText runs, because updateEditTextHint
        // reads adapter.getItemCount().
        initializeButtons();
        initializeEditText();

        imageButton.setOnClickListener(new imageButtonListener());
        updateImageButton();

        // Keeps the soft keyboard hidden when the window appears, even though updateEditText may
        // just have requested focus on the field.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /** Initialize the editText and sendButton */
    private void initializeEditText() {
        editText.setOnEditorActionListener(new editTextListener());
        // Returning true consumes the long click while written entries are unavailable, so the
        // field's selection menu does not open; otherwise false leaves the default behaviour.
        editText.setOnLongClickListener(view -> !conversation.areWrittenEntryAvailable());

        sendButton.setOnClickListener(view -> sendText());
        updateEditText();
    }

    /** Initialize the buttons for response */
    private void initializeButtons() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                activity, LinearLayoutManager.HORIZONTAL, false);
        buttons.setLayoutManager(layoutManager);
        buttons.setAdapter(adapter);
    }

    /** Update the editText and imageButton if needed, then buttons */
    public void update() {
        // Focusability mirrors the availability last applied, so a mismatch means it changed;
        // updateEditText moves focus and hides the keyboard, so it runs only on a change and not
        // on every update.
        if (conversation.areWrittenEntryAvailable() != editText.isFocusable()) {
            updateEditText();
        }
        // Clickability likewise records the last applied image availability, so the icon is only
        // swapped when that availability changes.
        if (conversation.areImageAvailable() != imageButton.isClickable()) {
            updateImageButton();
        }

        // The adapter reads count and labels straight from the conversation, so the whole row is
        // redrawn on each update.
        adapter.notifyDataSetChanged();

        // Refreshed on every update because the empty-hint case depends on the button count, which
        // can change while written-entry availability stays the same.
        updateEditTextHint();
    }

    private void updateEditText() {
        // Both focus flags follow availability; focus is requested or cleared accordingly, and the
        // keyboard is hidden in both cases, so the user has to tap the field to type.
        final boolean enable = conversation.areWrittenEntryAvailable();

        updateEditTextHint();
        editText.setFocusable(enable);
        editText.setFocusableInTouchMode(enable);
        sendButton.setImageDrawable(activity.getDrawable(enable ?
                R.drawable.ic_send_available : R.drawable.ic_send_unavailable));

        if (enable) {
            editText.requestFocus();
        } else {
            editText.clearFocus();
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, in which case the keyboard is left as is.
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    private void updateEditTextHint() {
        // Three cases: written entries available gives the available hint; unavailable with
        // buttons, e.g. 2 buttons, gives the unavailable hint; unavailable with 0 buttons gives an
        // empty hint.
        editText.setHint(conversation.areWrittenEntryAvailable() ?
                activity.getString(R.string.answerEditTextAvailableMessage) :
                adapter.getItemCount() > 0 ?
                        activity.getString(R.string.answerEditTextUnAvailableMessage) : "");
    }

    private void updateImageButton() {
        final boolean enable = conversation.areImageAvailable();
        imageButton.setClickable(enable);
        imageButton.setImageDrawable(activity.getDrawable(enable ?
                R.drawable.ic_camera_available : R.drawable.ic_camera_unavailable));
    }

    private void requestUpdate() {
        activity.getCodexDApplication().update();
    }

    private void sendText() {
        // A send is ignored while written entries are unavailable; otherwise the field's text,
        // even if empty, becomes a text entry, and updateEditText re-reads availability since the
        // new entry may have changed it.
        if (conversation.areWrittenEntryAvailable()) {
            conversation.newTextEntry(editText.getText().toString());
            editText.setText("");
            updateEditText();
            requestUpdate();
        }
    }

    /** Call this in activity.onActivityResult */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            final String image_path;
            // The path extra is preferred, and last_image_path is used when the returned data is
            // null or lacks it. Neither is known once the process was killed while the camera was
            // open: there is then no file to record or delete.
            if (data != null && data.hasExtra(IMAGE_PATH_EXTRA)) {
                image_path = data.getStringExtra(IMAGE_PATH_EXTRA);
            } else {
                image_path = last_image_path;
            }
            // Neither the extra nor the static path is known, so there is no file to record or
            // delete.
            if (image_path == null) return;

            // On success the file becomes an image entry; on cancel or failure the file handed to
            // the camera is deleted so it is not left behind.
            if (resultCode == Activity.RESULT_OK) {
                conversation.newImageEntry(image_path);
                // HACK: Waiting 200ms before updating the image
                new Handler().postDelayed(this::requestUpdate, 200);

            } else {
                new File(image_path).delete();
            }
        }
    }

    /** Sends the text when the keyboard's done action is triggered */
    private class editTextListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Done action sends; returning false for other actions leaves them to the
            // framework.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                sendText();
                return true;
            }
            return false;
        }
    }

    /** Listener for the image button */
    private class imageButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Capture starts only when PermissionUtils.requestPermission, given request code 2 and
            // both permissions, returns true.
            if (PermissionUtils.requestPermission(activity, 2,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {

                // Add the image
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    // createImageFile only builds the File object; if it throws, photoFile stays
                    // null and the tap does nothing.
                    try {
                        photoFile = createImageFile();
                    } catch (IOException ignore) {
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The camera app receives a content URI from the FileProvider, not a raw
                        // path; the authority string has to match a FileProvider configured for
                        // the app, or getUriForFile throws.
                        Uri photoURI = FileProvider.getUriForFile(activity,
                                "com.selveria.android.fileprovider", photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        takePictureIntent.putExtra(IMAGE_PATH_EXTRA, photoFile.getAbsolutePath());
                        // Kept as well as the extra, so onActivityResult still finds the path when
                        // the camera returns no data or returns data without this extra.
                        last_image_path = photoFile.getAbsolutePath();

                        activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    }
                }
            }
        }

        /**
         * Names the file JPEG plus a yyyyMMdd_HHmmss stamp plus .jpg in the app's external
         * pictures directory, so two captures within the same second get the same name; Locale.US
         * keeps the digits ASCII.
         */
        private File createImageFile() throws IOException {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            String imageFileName = "JPEG" + timeStamp + ".jpg";
            File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            return new File(storageDir, imageFileName);
        }

    }

    /** Adapter for the buttons */
    private class ResponseButtonAdapter extends RecyclerView.Adapter<ResponseButtonAdapter.ViewHolder> {
        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.response_button_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // holder.button is the inflated row root, so the actual Button is looked up inside it
            // on each bind.
            Button button = holder.button.findViewById(R.id.response_button);
            final ResponseButton responseButton = conversation.getButton(position);
            button.setText(responseButton.buttonText());
            button.setOnClickListener(view -> {
                // The stopped check runs at click time, so a button bound before the adventure
                // stopped does nothing once it has stopped.
                if (!conversation.getAdventure().isStopped()) {
                    conversation.triggerButton(responseButton);
                    requestUpdate();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count is read live from the conversation, which is what lets
            // notifyDataSetChanged in update() pick up new or removed buttons.
            return conversation.getNumberOfButtons();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private View button;

            public ViewHolder(View button) {
                super(button);
                this.button = button;
            }
        }
    }

}
