/*
 * Holds the spam filtering modes; only a three-way mode is defined.
 */
package com.meltarix.portal.core.restmail;

public class SpamSetting {

    public enum SpamMode {
        THREE_WAY
    }
}
