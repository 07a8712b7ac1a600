/*
 * These tests cover photo answers checked through a local VisionServer. The first plays a script
 * with an ImageRecognitionTransition through AppHost and registers a camera activity and
 * permissions. takePhoto then answers the camera intent with a JPEG whose metadata holds a text.
 * The asserts show the stub's answers follow that text: a photo with "Cauchy" takes the recognised
 * branch, another does not, and the "No camera" button takes the third. The second test calls
 * CloudVisionUtils.analyzeImage directly for each recognition type and with the server stopped.
 */
package com.selveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.google.api.services.vision.v1.model.AnnotateImageResponse;
import com.selveria.adventure.Generator;
import com.selveria.adventure.AdventureDescription;
import com.selveria.adventure.communication.Conversation;
import com.selveria.adventure.communication.message.ImageMessage;
import com.selveria.adventure.communication.message.Message;
import com.selveria.adventure.component.inConversationComponent.ImageRecognitionTransition;
import com.selveria.android.generalUtils.CloudVisionUtils;
import com.selveria.android.generalUtils.CloudVisionUtils.RecognitionType;
import com.selveria.android.runningActivities.MessageActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import stubs.VisionServer;

/** A photo answer recognised through the Vision service (its stand-in). */
@RunWith(RobolectricTestRunner.class)
public class PhotoRecognitionTest {
    /**
     * One server is shared by the class. It is static because the second test stops it and starts
     * a replacement.
     */
    private static VisionServer vision;

    @BeforeClass
    public static void startVision() throws IOException {
        vision = new VisionServer(VisionServer.PORT).start();
    }

    @AfterClass
    public static void stopVision() {
        vision.stop();
    }

    @After
    public void endLoop() {
        AppHost.endLoop();
    }

    /** A photo whose metadata carries the text (a JPEG comment), standing for what it shows. */
    static void writePhoto(OutputStream out, String text) throws IOException {
        // The pixels are left blank; only the metadata text matters to the stub.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
        IIOMetadataNode entry = new IIOMetadataNode("TextEntry");
        entry.setAttribute("value", text);
        IIOMetadataNode textNode = new IIOMetadataNode("Text");
        textNode.appendChild(entry);
        // The text goes in through the format-neutral "javax_imageio_1.0" tree, Text/TextEntry,
        // which is merged into the JPEG writer's default metadata.
        IIOMetadataNode root = new IIOMetadataNode("javax_imageio_1.0");
        root.appendChild(textNode);
        metadata.mergeTree("javax_imageio_1.0", root);
        // Closing the ImageOutputStream flushes the image into out but leaves out open, so callers
        // close it themselves.
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.write(new IIOImage(image, null, metadata));
        }
    }

    private static Generator plaqueScript() {
        return new Generator() {
            @Override
            protected void generate() {
                addConversation(0, "Cauchy");
                // Branch lists {1}, {2} and {3} are for recognised, not recognised and the "No
                // camera" button. The keyword is "Cauchy" and the recognition type is document
                // text.
                addComponent(new ImageRecognitionTransition(0, getAdventure(), new int[][]{{1}, {2}, {3}}, 0, false,
                        "Send me the plaque", new String[]{"Cauchy"}, intArr(0), RecognitionType.DOCUMENT_TEXT,
                        button("No camera")));
                // Both result messages lead back to component 0, which asks for the plaque again.
                // That is why "Send me the plaque" appears three times in the final list.
                messageSender(1, 0, 0, "recognised");
                messageSender(2, 0, 0, "not recognised");
                messageSender(3, -1, 0, "workaround");
            }

            // AppHost.play builds the AndroidAdventure from this description, so it names a data
            // folder.
            @Override
            public AdventureDescription description() {
                AdventureDescription description = new AdventureDescription();
                description.setDataFolder("plaque");
                return description;
            }
        };
    }

    /** Taps the camera button, plays the camera app for the photo, and returns RESULT_OK. */
    private static void takePhoto(MessageActivity activity, String text) throws IOException {
        activity.findViewById(R.id.answerImageButton).performClick();
        // The shadow records the capture intent instead of launching a camera. Its EXTRA_OUTPUT
        // URI belongs to the app's file provider.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.selveria.android.fileprovider", output.getAuthority());
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            writePhoto(out, text);
        }
        // RESULT_OK is delivered with no data, because the photo is already written to the output
        // URI. Idling the main looper lets the activity handle it.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photoAnswersTakeTheBranchThatTheVisionServiceGives() throws Exception {
        CodexDApplication app = AppHost.app();
        AppHost.play(plaqueScript());
        // Registering a capture activity and granting the permissions lets the image answer button
        // be used, as the clickable assert checks.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);

        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class,
                new Intent(app, MessageActivity.class).putExtra(MessageActivity.EXTRA_INDEX, 0)).setup().get();
        Conversation conversation = app.getAdventure().getConversations().getConversationById(0);
        assertTrue(activity.findViewById(R.id.answerImageButton).isClickable());

        takePhoto(activity, "Augustin Louis Cauchy\n1789-1857");
        // The newest message right after the result is the player's own ImageMessage.
        Message photo = conversation.getMessages().get(conversation.getMessages().size() - 1);
        assertTrue(photo.senderIsPlayer() && photo instanceof ImageMessage);
        RecyclerView messages = activity.findViewById(R.id.message_rv);
        AppHost.await(() -> AppHost.characterTexts(conversation).contains("recognised"));
        assertEquals(1, vision.requestCount());
        // At least the prompt, the photo and "recognised" are now in the message list.
        assertTrue(messages.getAdapter().getItemCount() >= 3);

        Thread.sleep(1100);
        takePhoto(activity, "Vauban");
        AppHost.await(() -> AppHost.characterTexts(conversation).contains("not recognised"));
        assertEquals(2, vision.requestCount());

        // After the second failed photo, the transition asks again with its single "No camera"
        // button. Tapping it takes branch 3.
        AppHost.await(() -> conversation.getNumberOfButtons() == 1);
        RecyclerView buttons = activity.findViewById(R.id.answer_button_recycler_view);
        AppHost.await(() -> buttons.getChildCount() == 1);
        buttons.getChildAt(0).performClick();
        AppHost.await(() -> AppHost.characterTexts(conversation).contains("workaround"));
        assertEquals(Arrays.asList("Send me the plaque", "recognised", "Send me the plaque", "not recognised",
                "Send me the plaque", "workaround"), AppHost.characterTexts(conversation));
    }

    @Test
    public void clientAsksForTheFeatureOfEachTypeAndGivesNullWithoutAService() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        try (OutputStream out = Files.newOutputStream(photo.toPath())) {
            writePhoto(out, "Tower Bridge");
        }
        AnnotateImageResponse labels = CloudVisionUtils.analyzeImage(photo.getPath(), RecognitionType.LABEL, AppHost.app())
                .getResponses().get(0);
        assertEquals(Arrays.asList("Tower", "Bridge"), Arrays.asList(labels.getLabelAnnotations().get(0).getDescription(),
                labels.getLabelAnnotations().get(1).getDescription()));
        // A LABEL request returns only label annotations, and a LANDMARK request only landmark
        // ones.
        assertNull(labels.getLandmarkAnnotations());
        AnnotateImageResponse landmarks = CloudVisionUtils.analyzeImage(photo.getPath(), RecognitionType.LANDMARK, AppHost.app())
                .getResponses().get(0);
        assertEquals(1.0f, landmarks.getLandmarkAnnotations().get(1).getScore(), 0f);
        assertNull(landmarks.getLabelAnnotations());

        // With no server, analyzeImage yields null. The server is restarted in finally so the
        // AfterClass stop still finds a running one.
        vision.stop();
        try {
            assertNull(CloudVisionUtils.analyzeImage(photo.getPath(), RecognitionType.LABEL, AppHost.app()));
        } finally {
            vision = new VisionServer(VisionServer.PORT).start();
        }
    }
}
