package com.selveria.adventure.component.inConversationComponent;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.communication.ResponseButton;
import com.selveria.android.generalUtils.CloudVisionUtils;
import com.google.api.services.vision.v1.model.AnnotateImageResponse;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.EntityAnnotation;

import java.util.List;

/**
 * Class for receiver components with conversation results
 */
public class ImageRecognitionTransition extends InConversationMultiTransition {

    private final String[] expectedKeyWords;
    private final int[] scores;
    private final CloudVisionUtils.RecognitionType recognitionType;
    private final ResponseButton unavailableButton;

    private String imagePath;

    /**
     * Construct a new {@link ImageRecognitionTransition}
     *
     * @param id                 id of this component
     * @param adventure          attached adventure
     * @param nextComponents     the id of next components
     * @param conversationOrVarId    the id of the var holding the id of the conversation
     * @param fromVar            if the id is a var
     * @param message            the message, if any sent when the conversation starts
     * @param keywords           the list of expected keywords
     * @param scores             the score required for each word
     * @param type               the kind of recognition to request
     * @param unavailableButton button offering a workaround to the recognition
     */
    public ImageRecognitionTransition(int id, Adventure adventure, int[][] nextComponents, int conversationOrVarId, boolean fromVar, String message, String[] keywords, int[] scores, CloudVisionUtils.RecognitionType type, ResponseButton unavailableButton) {
        // There are exactly three branches: 0 when recognized, 1 when not recognized, and 2 when
        // the workaround button is pressed.
        super(id, adventure, nextComponents, 3, conversationOrVarId, fromVar, message);
        // Keywords and scores are paired by index.
        if (keywords.length != scores.length) {
            throw new IllegalArgumentException();
        }
        expectedKeyWords = new String[keywords.length];
        for (int i = 0; i < keywords.length; i++) {
            // Keywords are lowercased once here. Label and landmark matching compares descriptions
            // ignoring case.
            expectedKeyWords[i] = keywords[i].toLowerCase();
        }
        // Scores are percentages: 75 requires an annotation score of at least 0.75.
        this.scores = scores;
        this.recognitionType = type;
        this.unavailableButton = unavailableButton;
    }

    @Override
    protected int condition() {
        // The workaround button takes precedence over any pending image.
        if (unavailableButton.hasBeenTriggered()) {
            return 2;
        }
        // The image is fetched once and kept, so a failed request is retried on later updates with
        // the same image.
        if (imagePath == null) {
            imagePath = conv().getPendingImage();
        }
        if (imagePath == null) {
            // A negative result keeps the component waiting.
            return -1;
        }
        BatchAnnotateImagesResponse response = adventure.requestImageRecognition(imagePath, recognitionType);
        // When no response arrives, the component keeps waiting and retries on the next update.
        if (response == null) {
            return -1;
        }
        if (recognize(response)) {
            return 0;
        }
        return 1;
    }

    @Override
    protected void otherActionsOnWakeUp() {
        super.otherActionsOnWakeUp();
        conv().registerImageWaiter();
        conv().addButton(unavailableButton);
        // The image is cleared on each wake-up so an image from an earlier activation is not
        // reused.
        imagePath = null;
    }

    @Override
    protected void otherActionsOnDie() {
        super.otherActionsOnDie();
        conv().unregisterImageWaiter();
        conv().removeButton(unavailableButton);
        imagePath = null;
    }

    private boolean recognize(BatchAnnotateImagesResponse response) {
        // Only the first response of the batch is examined.
        AnnotateImageResponse annotateImageResponse = response.getResponses().get(0);
        switch (recognitionType) {
            case LABEL:
                // In label mode, any single keyword meeting its score is enough.
                return oneKeywordsPresent(annotateImageResponse.getLabelAnnotations());
            case LANDMARK:
                // In landmark mode, every keyword must be present and meet its score.
                return allKeywordsPresent(annotateImageResponse.getLandmarkAnnotations());
            case DOCUMENT_TEXT:
                List<EntityAnnotation> textAnnotations = annotateImageResponse.getTextAnnotations();
                if (textAnnotations == null) {
                    return false;
                }
                StringBuilder content = new StringBuilder();
                for (EntityAnnotation textAnnotation : textAnnotations) {
                    // Pieces are joined without a separator, so a keyword can match across two
                    // annotations.
                    content.append(textAnnotation.getDescription().toLowerCase());
                }
                // Line breaks become spaces so multi-word keywords can match text split over
                // lines.
                String contentString = content.toString().replace('\n', ' ');
                for (int i = 0; i < expectedKeyWords.length; i++) {
                    // Text mode ignores confidence and only accepts zero scores; any other value
                    // throws an Error.
                    if (scores[i] != 0) {
                        throw new Error();
                    }
                    if (!contentString.contains(expectedKeyWords[i])) {
                        return false;
                    }
                }
                return true;
            default:
                throw new Error();
        }
    }

    /**
     * This returns the index of the first annotation whose description matches ignoring case, or
     * -1 if none does.
     */
    private int indexOf(String description, List<EntityAnnotation> annotations) {
        int i = 0;
        for (EntityAnnotation annotation : annotations) {
            if (annotation.getDescription().equalsIgnoreCase(description)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * With no keywords this returns true. oneKeywordsPresent returns false in the same case.
     */
    private boolean allKeywordsPresent(List<EntityAnnotation> annotations) {
        if (annotations == null) {
            return false;
        }
        for (int i = 0; i < expectedKeyWords.length; i++) {
            int loc = indexOf(expectedKeyWords[i], annotations);
            // For example, a score of 80 becomes 0.8.
            float expectedScore = scores[i] / 100f;
            if (loc < 0 || expectedScore > annotations.get(loc).getScore()) {
                return false;
            }
        }
        return true;
    }

    private boolean oneKeywordsPresent(List<EntityAnnotation> annotations) {
        if (annotations == null) {
            return false;
        }
        for (int i = 0; i < expectedKeyWords.length; i++) {
            int loc = indexOf(expectedKeyWords[i], annotations);
            float expectedScore = scores[i] / 100f;
            if (loc >= 0 && expectedScore <= annotations.get(loc).getScore()) {
                return true;
            }
        }
        return false;
    }
}
