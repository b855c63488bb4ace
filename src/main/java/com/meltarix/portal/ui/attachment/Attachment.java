/*
 * A mutable holder for an attachment's identifiers, name, content type, locations and action. It
 * has a getter and setter for each of its ten fields and checks or derives nothing.
 */
package com.meltarix.portal.ui.attachment;

import android.net.Uri;

/**
 * Unset fields read as 0 for the longs and the int and as null for the references; no setter
 * validates its input.
 */
public class Attachment {
    private long id;
    /**
     * Held apart from id, so setting one of the two leaves the other unchanged.
     */
    private long attachmentId;
    private long mailId;
    private long accountId;
    private String name;
    private String contentType;
    /**
     * attachmentUri is a String while attachmentLocalPathUri is an android.net.Uri; nothing in
     * this class converts between them or keeps them consistent.
     */
    private String attachmentUri;
    private String temporaryUriFactoryUri;
    private Uri attachmentLocalPathUri;
    /**
     * A plain int with no range check, so any value set is stored as given.
     */
    private int action;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getAttachmentId() { return attachmentId; }
    public void setAttachmentId(long attachmentId) { this.attachmentId = attachmentId; }
    public long getMailId() { return mailId; }
    public void setMailId(long mailId) { this.mailId = mailId; }
    public long getAccountId() { return accountId; }
    public void setAccountId(long accountId) { this.accountId = accountId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getContentType() { return contentType; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public String getAttachmentUri() { return attachmentUri; }
    public void setAttachmentUri(String attachmentUri) { this.attachmentUri = attachmentUri; }
    public String getTemporaryUriFactoryUri() { return temporaryUriFactoryUri; }
    public void setTemporaryUriFactoryUri(String uri) { this.temporaryUriFactoryUri = uri; }
    public Uri getAttachmentLocalPathUri() { return attachmentLocalPathUri; }
    public void setAttachmentLocalPathUri(Uri uri) { this.attachmentLocalPathUri = uri; }
    public int getAction() { return action; }
    public void setAction(int action) { this.action = action; }
}
