// Stand-in for the maker's in-app promotional-message library (not served by any registry): messages
// are kept in a small local SQLite store where they can be added, listed and closed.
package com.meltarix.android.pcl.model;

public class PCLMessage {
    private final String id;
    private final String account;
    private final String location;
    private final String title;
    private final String text;
    private final String actionText;
    private final String actionUri;
    private int displayCounter;

    public PCLMessage(String id, String account, String location, String title, String text,
            String actionText, String actionUri) {
        this.id = id;
        this.account = account;
        this.location = location;
        this.title = title;
        this.text = text;
        this.actionText = actionText;
        this.actionUri = actionUri;
    }

    public String getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getLocation() {
        return location;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getActionText() {
        return actionText;
    }

    public String getActionUri() {
        return actionUri;
    }

    public int getDisplayCounter() {
        return displayCounter;
    }

    public void setDisplayCounter(int displayCounter) {
        this.displayCounter = displayCounter;
    }
}
