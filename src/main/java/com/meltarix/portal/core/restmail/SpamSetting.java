package com.meltarix.portal.core.restmail;

/** The account's spam setting on the mail server. */
public class SpamSetting {

    /** How the server sorts suspected spam; THREE_WAY keeps an extra folder for unknown senders. */
    public enum SpamMode {
        THREE_WAY
    }
}
