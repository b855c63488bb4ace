/*
 * Holds one mail account's settings in memory and persists them to SharedPreferences, each field
 * under a key made of the account's uuid, a dot and the field name. Preferences rebuilds stored
 * accounts through the package-private constructor followed by load. A new account gets a random
 * uuid and keeps id 0 until its first save, where Preferences.addAccount hands out the numeric id
 * and records the uuid. Setters only change memory, and nothing reaches storage until save, which
 * writes every field through one editor, with apply by default or commit when asked. The two
 * nested classes are immutable snapshots of single values, rebuilt on every getter call.
 */
package com.meltarix.portal.account;

import android.content.SharedPreferences;

import com.meltarix.portal.core.restmail.SpamSetting;
import com.meltarix.portal.mail.BuildConfig;

import java.util.UUID;

public class Account {
    /**
     * The uuid never changes after construction. It is this account's key in Preferences' map and
     * the prefix of every stored key, so an account under a different uuid would read none of
     * these settings.
     */
    private final String uuid;
    /**
     * 0 means the account has never been saved: load yields 0 when the key is missing, and save
     * then asks Preferences.addAccount for a fresh id, which starts at 1.
     */
    private long id;
    private String email;
    private String name;
    private String loginName;
    /**
     * isWEBDE and isGMXCom compare this against fixed codes; the load default of 0 matches neither
     * of them.
     */
    private int brand;
    private boolean eue;
    private String testgroupString;
    private String tcString;
    private String obfuscatedUserIdForIAP;
    private String mobileContextEndpoint;
    private String newsletterWebViewUri;
    /**
     * This starts true here and also defaults to true in load, so a new account and one whose key
     * is missing behave the same.
     */
    private boolean newsletterWebViewUserEnabled = true;
    private String foldersEtag;
    private String foldersLanguage;
    private String inboxFolderName;
    private String draftsFolderName;
    private String archiveFolderName;
    private String outboxFolderName;
    private String sentFolderName;
    private String spamFolderName;
    private String trashFolderName;
    /**
     * The mode is stored as the enum constant's name; null in memory is written as null and read
     * back as null.
     */
    private SpamSetting.SpamMode spamSettingMode;
    private boolean usingPush;
    private int automaticCheckIntervalMinutes;
    /**
     * Read through getmLastAutomaticCheckTime but written through setLastAutomaticCheckTime; both
     * work on this field.
     */
    private long lastAutomaticCheckTime;
    private boolean categoryNavigationExpanded;
    private boolean oneInboxActive;
    private boolean oneInboxChosen;
    private long lastTimeUserToggledOneInbox;
    private boolean oneInboxOnBoardingDialogShown;
    private boolean oneInboxOffBoardingDialogShown;
    private boolean smartInboxNewsletterActive;
    private boolean ordersCategoryActive;
    private boolean socialMediaCategoryActive;
    private boolean pgpEnabled;
    private boolean pgpPossible;
    /**
     * Like newsletterWebViewUserEnabled, this is true both as the field default and as the load
     * default; outside this class it is read through a NotificationSetting snapshot.
     */
    private boolean mailNotificationEnabled = true;
    /**
     * The value is kept as a float and widened to double when wrapped in a MailaccountQuota; no
     * range is enforced, and 0 is both the field default and the load default.
     */
    private float mailStorageFullPercentage;

    /**
     * Generates a random UUID string, so each new account has its own key prefix; id stays 0 until
     * the first save.
     */
    public Account() {
        this(UUID.randomUUID().toString());
    }

    /**
     * Lets Preferences rebuild an account under a uuid it already stored. All fields keep their
     * Java defaults until load is called, apart from the two flags initialised to true.
     */
    Account(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Reads every field from its uuid-prefixed key, falling back to 0, null or false when a key is
     * missing, except the two flags that default to true. The key names must stay identical to
     * those written by save, or values saved earlier are read as defaults.
     */
    void load(SharedPreferences p) {
        id = p.getLong(key("id"), 0);
        email = p.getString(key("email"), null);
        name = p.getString(key("name"), null);
        loginName = p.getString(key("loginName"), null);
        brand = p.getInt(key("brand"), 0);
        eue = p.getBoolean(key("eue"), false);
        testgroupString = p.getString(key("testgroupString"), null);
        tcString = p.getString(key("tcString"), null);
        obfuscatedUserIdForIAP = p.getString(key("obfuscatedUserIdForIAP"), null);
        mobileContextEndpoint = p.getString(key("mobileContextEndpoint"), null);
        newsletterWebViewUri = p.getString(key("newsletterWebViewUri"), null);
        newsletterWebViewUserEnabled = p.getBoolean(key("newsletterWebViewUserEnabled"), true);
        foldersEtag = p.getString(key("foldersEtag"), null);
        foldersLanguage = p.getString(key("foldersLanguage"), null);
        inboxFolderName = p.getString(key("inboxFolderName"), null);
        draftsFolderName = p.getString(key("draftsFolderName"), null);
        archiveFolderName = p.getString(key("archiveFolderName"), null);
        outboxFolderName = p.getString(key("outboxFolderName"), null);
        sentFolderName = p.getString(key("sentFolderName"), null);
        spamFolderName = p.getString(key("spamFolderName"), null);
        trashFolderName = p.getString(key("trashFolderName"), null);
        String spamMode = p.getString(key("spamSettingMode"), null);
        // Enum.valueOf throws IllegalArgumentException for a name with no matching SpamMode
        // constant, so a stored name must still exist in the enum; a missing key stays null
        // instead of being converted.
        spamSettingMode = spamMode == null ? null : SpamSetting.SpamMode.valueOf(spamMode);
        usingPush = p.getBoolean(key("usingPush"), false);
        automaticCheckIntervalMinutes = p.getInt(key("automaticCheckIntervalMinutes"), 0);
        lastAutomaticCheckTime = p.getLong(key("lastAutomaticCheckTime"), 0);
        categoryNavigationExpanded = p.getBoolean(key("categoryNavigationExpanded"), false);
        oneInboxActive = p.getBoolean(key("oneInboxActive"), false);
        oneInboxChosen = p.getBoolean(key("oneInboxChosen"), false);
        lastTimeUserToggledOneInbox = p.getLong(key("lastTimeUserToggledOneInbox"), 0);
        oneInboxOnBoardingDialogShown = p.getBoolean(key("oneInboxOnBoardingDialogShown"), false);
        oneInboxOffBoardingDialogShown = p.getBoolean(key("oneInboxOffBoardingDialogShown"), false);
        smartInboxNewsletterActive = p.getBoolean(key("smartInboxNewsletterActive"), false);
        ordersCategoryActive = p.getBoolean(key("ordersCategoryActive"), false);
        socialMediaCategoryActive = p.getBoolean(key("socialMediaCategoryActive"), false);
        pgpEnabled = p.getBoolean(key("pgpEnabled"), false);
        pgpPossible = p.getBoolean(key("pgpPossible"), false);
        mailNotificationEnabled = p.getBoolean(key("mailNotificationEnabled"), true);
        mailStorageFullPercentage = p.getFloat(key("mailStorageFullPercentage"), 0f);
    }

    /**
     * Persists asynchronously, the same as save(preferences, false).
     */
    public void save(Preferences preferences) {
        save(preferences, false);
    }

    public void save(Preferences preferences, boolean synchronously) {
        // One editor collects both what addAccount writes (the next id and the uuid list) and
        // every field below, so the new account's registration and its settings are stored by the
        // same apply or commit.
        SharedPreferences.Editor e = preferences.getPreferences().edit();
        // This branch runs on the first save only. If the stored next id is 3, this account gets
        // id 3, the stored next id becomes 4, and the account joins Preferences' map and uuid
        // list; later saves keep the id.
        if (id == 0) {
            id = preferences.addAccount(this, e);
        }
        // Every field is written, nulls included; SharedPreferences.Editor treats putString with a
        // null value as removing the key, which load then reads back as null.
        e.putLong(key("id"), id)
                .putString(key("email"), email)
                .putString(key("name"), name)
                .putString(key("loginName"), loginName)
                .putInt(key("brand"), brand)
                .putBoolean(key("eue"), eue)
                .putString(key("testgroupString"), testgroupString)
                .putString(key("tcString"), tcString)
                .putString(key("obfuscatedUserIdForIAP"), obfuscatedUserIdForIAP)
                .putString(key("mobileContextEndpoint"), mobileContextEndpoint)
                .putString(key("newsletterWebViewUri"), newsletterWebViewUri)
                .putBoolean(key("newsletterWebViewUserEnabled"), newsletterWebViewUserEnabled)
                .putString(key("foldersEtag"), foldersEtag)
                .putString(key("foldersLanguage"), foldersLanguage)
                .putString(key("inboxFolderName"), inboxFolderName)
                .putString(key("draftsFolderName"), draftsFolderName)
                .putString(key("archiveFolderName"), archiveFolderName)
                .putString(key("outboxFolderName"), outboxFolderName)
                .putString(key("sentFolderName"), sentFolderName)
                .putString(key("spamFolderName"), spamFolderName)
                .putString(key("trashFolderName"), trashFolderName)
                .putString(key("spamSettingMode"), spamSettingMode == null ? null : spamSettingMode.name())
                .putBoolean(key("usingPush"), usingPush)
                .putInt(key("automaticCheckIntervalMinutes"), automaticCheckIntervalMinutes)
                .putLong(key("lastAutomaticCheckTime"), lastAutomaticCheckTime)
                .putBoolean(key("categoryNavigationExpanded"), categoryNavigationExpanded)
                .putBoolean(key("oneInboxActive"), oneInboxActive)
                .putBoolean(key("oneInboxChosen"), oneInboxChosen)
                .putLong(key("lastTimeUserToggledOneInbox"), lastTimeUserToggledOneInbox)
                .putBoolean(key("oneInboxOnBoardingDialogShown"), oneInboxOnBoardingDialogShown)
                .putBoolean(key("oneInboxOffBoardingDialogShown"), oneInboxOffBoardingDialogShown)
                .putBoolean(key("smartInboxNewsletterActive"), smartInboxNewsletterActive)
                .putBoolean(key("ordersCategoryActive"), ordersCategoryActive)
                .putBoolean(key("socialMediaCategoryActive"), socialMediaCategoryActive)
                .putBoolean(key("pgpEnabled"), pgpEnabled)
                .putBoolean(key("pgpPossible"), pgpPossible)
                .putBoolean(key("mailNotificationEnabled"), mailNotificationEnabled)
                .putFloat(key("mailStorageFullPercentage"), mailStorageFullPercentage);
        // commit writes to disk before returning; apply updates the in-memory preferences at once
        // and writes to disk in the background, so the default path returns without waiting.
        if (synchronously) {
            e.commit();
        } else {
            e.apply();
        }
    }

    /**
     * For uuid "abc" and name "email" the key is "abc.email"; Preferences.deleteAccount removes an
     * account's settings by this same uuid-plus-dot prefix.
     */
    private String key(String name) {
        return uuid + "." + name;
    }

    public String getUuid() {
        return uuid;
    }

    public long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public int getBrand() {
        return brand;
    }

    public void setBrand(int brand) {
        this.brand = brand;
    }

    /**
     * True only for brand code 1; isGMXCom likewise tests brand code 6, and any other code, such
     * as the default 0, makes both false.
     */
    public boolean isWEBDE() {
        return brand == 1;
    }

    public boolean isGMXCom() {
        return brand == 6;
    }

    public boolean isEue() {
        return eue;
    }

    public void setEue(boolean eue) {
        this.eue = eue;
    }

    /**
     * Builds a new android.accounts.Account on each call, with the email as name and the
     * application id as type; without an email it returns null.
     */
    public android.accounts.Account getAndroidAccount() {
        return email == null ? null : new android.accounts.Account(email, BuildConfig.APPLICATION_ID);
    }

    public String getTestgroupString() {
        return testgroupString;
    }

    public void setTestgroupString(String testgroupString) {
        this.testgroupString = testgroupString;
    }

    public String getTcString() {
        return tcString;
    }

    public void setTcString(String tcString) {
        this.tcString = tcString;
    }

    public String getObfuscatedUserIdForIAP() {
        return obfuscatedUserIdForIAP;
    }

    public void setObfuscatedUserIdForIAP(String obfuscatedUserIdForIAP) {
        this.obfuscatedUserIdForIAP = obfuscatedUserIdForIAP;
    }

    public String getMobileContextEndpoint() {
        return mobileContextEndpoint;
    }

    public void setMobileContextEndpoint(String mobileContextEndpoint) {
        this.mobileContextEndpoint = mobileContextEndpoint;
    }

    public String getNewsletterWebViewUri() {
        return newsletterWebViewUri;
    }

    public void setNewsletterWebViewUri(String newsletterWebViewUri) {
        this.newsletterWebViewUri = newsletterWebViewUri;
    }

    public boolean isNewsletterWebViewUserEnabled() {
        return newsletterWebViewUserEnabled;
    }

    /**
     * The setter is named differently from its getter isNewsletterWebViewUserEnabled; like the
     * others, it only changes memory until save.
     */
    public void setIsNewsletterWebViewUserEnabled(boolean enabled) {
        this.newsletterWebViewUserEnabled = enabled;
    }

    public String getFoldersEtag() {
        return foldersEtag;
    }

    public void setFoldersEtag(String foldersEtag) {
        this.foldersEtag = foldersEtag;
    }

    public String getFoldersLanguage() {
        return foldersLanguage;
    }

    public void setFoldersLanguage(String foldersLanguage) {
        this.foldersLanguage = foldersLanguage;
    }

    public String getInboxFolderName() {
        return inboxFolderName;
    }

    public void setInboxFolderName(String inboxFolderName) {
        this.inboxFolderName = inboxFolderName;
    }

    public String getDraftsFolderName() {
        return draftsFolderName;
    }

    public void setDraftsFolderName(String draftsFolderName) {
        this.draftsFolderName = draftsFolderName;
    }

    public String getArchiveFolderName() {
        return archiveFolderName;
    }

    public void setArchiveFolderName(String archiveFolderName) {
        this.archiveFolderName = archiveFolderName;
    }

    public String getOutboxFolderName() {
        return outboxFolderName;
    }

    public void setOutboxFolderName(String outboxFolderName) {
        this.outboxFolderName = outboxFolderName;
    }

    public String getSentFolderName() {
        return sentFolderName;
    }

    public void setSentFolderName(String sentFolderName) {
        this.sentFolderName = sentFolderName;
    }

    public String getSpamFolderName() {
        return spamFolderName;
    }

    public void setSpamFolderName(String spamFolderName) {
        this.spamFolderName = spamFolderName;
    }

    public String getTrashFolderName() {
        return trashFolderName;
    }

    public void setTrashFolderName(String trashFolderName) {
        this.trashFolderName = trashFolderName;
    }

    public SpamSetting.SpamMode getSpamSettingMode() {
        return spamSettingMode;
    }

    public void setSpamSettingMode(SpamSetting.SpamMode spamSettingMode) {
        this.spamSettingMode = spamSettingMode;
    }

    public boolean isUsingPush() {
        return usingPush;
    }

    public void setUsingPush(boolean usingPush) {
        this.usingPush = usingPush;
    }

    public int getAutomaticCheckIntervalMinutes() {
        return automaticCheckIntervalMinutes;
    }

    public void setAutomaticCheckIntervalMinutes(int automaticCheckIntervalMinutes) {
        this.automaticCheckIntervalMinutes = automaticCheckIntervalMinutes;
    }

    public long getmLastAutomaticCheckTime() {
        return lastAutomaticCheckTime;
    }

    public void setLastAutomaticCheckTime(long lastAutomaticCheckTime) {
        this.lastAutomaticCheckTime = lastAutomaticCheckTime;
    }

    public boolean isCategoryNavigationExpanded() {
        return categoryNavigationExpanded;
    }

    public void setCategoryNavigationExpanded(boolean categoryNavigationExpanded) {
        this.categoryNavigationExpanded = categoryNavigationExpanded;
    }

    public boolean isOneInboxActive() {
        return oneInboxActive;
    }

    public void setOneInboxActive(boolean oneInboxActive) {
        this.oneInboxActive = oneInboxActive;
    }

    public boolean isOneInboxChosen() {
        return oneInboxChosen;
    }

    public void setOneInboxChosen(boolean oneInboxChosen) {
        this.oneInboxChosen = oneInboxChosen;
    }

    public long getLastTimeUserToggledOneInbox() {
        return lastTimeUserToggledOneInbox;
    }

    public void setLastTimeUserToggledOneInbox(long lastTimeUserToggledOneInbox) {
        this.lastTimeUserToggledOneInbox = lastTimeUserToggledOneInbox;
    }

    public boolean isOneInboxOnBoardingDialogShown() {
        return oneInboxOnBoardingDialogShown;
    }

    public void setOneInboxOnBoardingDialogShown(boolean shown) {
        this.oneInboxOnBoardingDialogShown = shown;
    }

    public boolean isOneInboxOffBoardingDialogShown() {
        return oneInboxOffBoardingDialogShown;
    }

    public void setOneInboxOffBoardingDialogShown(boolean shown) {
        this.oneInboxOffBoardingDialogShown = shown;
    }

    public boolean isSmartInboxNewsletterActive() {
        return smartInboxNewsletterActive;
    }

    public void setSmartInboxNewsletterActive(boolean active) {
        this.smartInboxNewsletterActive = active;
    }

    public boolean isOrdersCategoryActive() {
        return ordersCategoryActive;
    }

    public void setOrdersCategoryActive(boolean active) {
        this.ordersCategoryActive = active;
    }

    public boolean isSocialMediaCategoryActive() {
        return socialMediaCategoryActive;
    }

    public void setSocialMediaCategoryActive(boolean active) {
        this.socialMediaCategoryActive = active;
    }

    public boolean isPgpEnabled() {
        return pgpEnabled;
    }

    public void setPgpEnabled(boolean pgpEnabled) {
        this.pgpEnabled = pgpEnabled;
    }

    public boolean isPgpPossible() {
        return pgpPossible;
    }

    public void setPgpPossible(boolean pgpPossible) {
        this.pgpPossible = pgpPossible;
    }

    /**
     * Wraps the flag's current value in a new object on each call; a later
     * setMailNotificationEnabled does not change snapshots already handed out.
     */
    public NotificationSetting getNotificationSetting() {
        return new NotificationSetting(mailNotificationEnabled);
    }

    public void setMailNotificationEnabled(boolean enabled) {
        this.mailNotificationEnabled = enabled;
    }

    /**
     * Same pattern: each call returns a new MailaccountQuota holding the stored float widened to
     * double.
     */
    public MailaccountQuota getMailaccountQuota() {
        return new MailaccountQuota(mailStorageFullPercentage);
    }

    public void setMailStorageFullPercentage(float fullPercentage) {
        this.mailStorageFullPercentage = fullPercentage;
    }

    /**
     * An immutable holder with a package-private constructor, so code outside this package obtains
     * one through getNotificationSetting.
     */
    public static class NotificationSetting {
        private final boolean mailNotificationEnabled;

        NotificationSetting(boolean mailNotificationEnabled) {
            this.mailNotificationEnabled = mailNotificationEnabled;
        }

        public boolean isMailNotificationEnabled() {
            return mailNotificationEnabled;
        }
    }

    /**
     * An immutable holder for the storage fill value; it keeps whatever was stored, with no range
     * check.
     */
    public static class MailaccountQuota {
        private final double mailStorageFullPercentage;

        MailaccountQuota(double mailStorageFullPercentage) {
            this.mailStorageFullPercentage = mailStorageFullPercentage;
        }

        public double getMailStorageFullPercentage() {
            return mailStorageFullPercentage;
        }
    }
}
