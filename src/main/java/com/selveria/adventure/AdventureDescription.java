/*
 * Holds the metadata of one adventure as a mutable bean: texts, download locations, start and end
 * points, keywords and ratings per category. Setters store values as given, except setRating,
 * which clamps through Rating.constraintRating before putting the value in an EnumMap. getRating
 * reads that map back and answers 0 for a category that was never set.
 */
package com.selveria.adventure;

import com.selveria.adventure.communication.GeoPoint;

import java.util.EnumMap;
import java.util.Map;

public class AdventureDescription {
    public enum Rating {
        DIFFICULTY, FUN, TOURISM;

        /**
         * Clamps to the range 0..10: -3 becomes 0, 14 becomes 10 and 7 stays 7. The result doesn't
         * depend on which constant the method is called on.
         */
        public int constraintRating(int value) {
            if (value < 0)
                value = 0;
            else if (value > 10)
                value = 10;
            return value;
        }
    }

    private String name;
    private String dataFolder;
    /**
     * Starts as an empty array, so callers can iterate it without a null check unless a setter
     * stores null.
     */
    private String[] filesToDownload = new String[0];
    private String urlDataDepository;
    private int estimatedTimeMinutes;
    private String description;
    private String summarize;
    private String presentationImagePath;
    /**
     * Holds entries only for categories passed to setRating, and each value has already been
     * clamped to 0..10.
     */
    private Map<Rating, Integer> rating = new EnumMap<Rating, Integer>(Rating.class);
    /**
     * Stored as given, with no clamping, unlike the ratings.
     */
    private int successRate;
    private GeoPoint startingPoint;
    private GeoPoint finishingPoint;
    private String startingPointDescription;
    private String[] keywords = new String[0];

    private String disclaimerMessage;

    /**
     * @return disclaimer message.
     */
    public String getDisclaimerMessage() {
        return disclaimerMessage;
    }

    /**
     * @param disclaimerMessage disclaimer message.
     */
    public void setDisclaimerMessage(String disclaimerMessage) {
        this.disclaimerMessage = disclaimerMessage;
    }

    /**
     * @return estimated game time in minutes
     */
    public int getEstimatedTimeMinutes() {
        return estimatedTimeMinutes;
    }

    /**
     * @param estimatedTimeMinutes estimated game time to play the game in minutes
     */
    public void setEstimatedTimeMinutes(int estimatedTimeMinutes) {
        this.estimatedTimeMinutes = estimatedTimeMinutes;
    }

    /**
     * @return short description of starting point.
     */
    public String getStartingPointDescription() {
        return startingPointDescription;
    }

    /**
     * @param startingPointDescription short description of starting point
     */
    public void setStartingPointDescription(String startingPointDescription) {
        this.startingPointDescription = startingPointDescription;
    }

    public String getName() {
        return name;
    }

    public String getUrlDataDepository() {
        return urlDataDepository;
    }

    public String getDataFolder() {
        return dataFolder;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this
     * description too.
     */
    public String[] getFilesToDownload() {
        return filesToDownload;
    }

    public String getDescription() {
        return description;
    }

    public String getSummarize() {
        return summarize;
    }

    public String getPresentationImagePath() {
        return presentationImagePath;
    }

    /**
     * Unboxing a missing entry would throw a NullPointerException, so an unset category reads as
     * 0, the same as an explicit rating of 0.
     */
    public int getRating(Rating ratingKey) {
        Integer integer = rating.get(ratingKey);
        return integer == null ? 0 : integer;
    }

    public int getSuccessRate() {
        return successRate;
    }

    public GeoPoint getStartingPoint() {
        return startingPoint;
    }

    public GeoPoint getFinishingPoint() {
        return finishingPoint;
    }

    public String[] getKeywords() {
        return keywords;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrlDataDepository(String urlDataDepository) {
        this.urlDataDepository = urlDataDepository;
    }

    public void setDataFolder(String dataFolder) {
        this.dataFolder = dataFolder;
    }

    /**
     * Keeps the caller's array reference, so later changes to that array show through
     * getFilesToDownload.
     */
    public void setFilesToDownload(String[] filesToDownload) {
        this.filesToDownload = filesToDownload;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSummarize(String summarize) {
        this.summarize = summarize;
    }

    public void setPresentationImagePath(String presentationImagePath) {
        this.presentationImagePath = presentationImagePath;
    }

    /**
     * key must not be null, because constraintRating is called on it. For example, setRating(FUN,
     * 12) stores 10 and replaces any earlier FUN value.
     */
    public void setRating(Rating key, int rating) {
        this.rating.put(key, key.constraintRating(rating));
    }

    public void setSuccessRate(int successRate) {
        this.successRate = successRate;
    }

    public void setStartingPoint(GeoPoint startingPoint) {
        this.startingPoint = startingPoint;
    }

    public void setFinishingPoint(GeoPoint finishingPoint) {
        this.finishingPoint = finishingPoint;
    }

    public void setKeywords(String[] keywords) {
        this.keywords = keywords;
    }
}
