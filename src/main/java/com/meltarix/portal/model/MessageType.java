/*
 * Maps the string identifiers of message kinds to enum constants and back. fromString and
 * fromInboxAdResponse both match case-insensitively against each constant's text. The is...
 * helpers compare case-sensitively against one constant's text, so "Google" resolves to GOOGLE
 * while isGoogleAd("Google") is false.
 */
package com.meltarix.portal.model;

public enum MessageType {

    EMAIL_AD("emailAd"),
    @SuppressWarnings("unused") EMAIL_NEWS("emailNews"),
    @SuppressWarnings("unused") EMAIL("email"),
    CHROMETAB("browser"),
    GOOGLE("google"),
    CRITEO("criteo"),
    @SuppressWarnings("unused") UNKNOWN("unknown");

    private final String text;

    MessageType(final String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Null, or any text with no match, returns UNKNOWN rather than null, so callers get a constant
     * back in every case.
     */
    public static MessageType fromString(String text) {
        if (text != null) {
            for (MessageType type : MessageType.values()) {
                if (text.equalsIgnoreCase(type.text)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }

    /**
     * Differs from fromString in two cases: null or empty input gives EMAIL_AD, and a match on
     * EMAIL is promoted to EMAIL_AD. For example "Email" matches EMAIL and returns EMAIL_AD,
     * "browser" returns CHROMETAB, and "xyz" returns UNKNOWN.
     */
    public static MessageType fromInboxAdResponse(String adType) {
        MessageType adTypeReceived;

        if (adType != null && adType.length() > 0) {
            adTypeReceived = UNKNOWN;

            for (MessageType type : MessageType.values()) {
                if (adType.equalsIgnoreCase(type.getText())) {
                    adTypeReceived = type;
                    break;
                }
            }

            if (adTypeReceived == EMAIL) {
                adTypeReceived = EMAIL_AD;
            }

        } else {
            // Without a given type the message is treated as an e-mail ad.
            adTypeReceived = EMAIL_AD;
        }
        return adTypeReceived;
    }

    /**
     * A null messageType yields false, because it is passed as the argument to equals on the
     * constant's non-null text.
     */
    private static boolean isAdOfType(String messageType, MessageType ad) {
        return ad.getText().equals(messageType);
    }

    public static boolean isEmail(String messageType) {
        return isAdOfType(messageType, MessageType.EMAIL);
    }

    public static boolean isInboxAd(String messageType) {
        return isAdOfType(messageType, MessageType.EMAIL_AD)
                || isAdOfType(messageType, MessageType.CHROMETAB);
    }

    public static boolean isGoogleAd(String messageType) {
        return isAdOfType(messageType, MessageType.GOOGLE);
    }

    public static boolean isCriteoAd(String messageType) {
        return isAdOfType(messageType, MessageType.CRITEO);
    }

    public static boolean isNews(String messageType) {
        return isAdOfType(messageType, MessageType.EMAIL_NEWS);
    }

}
