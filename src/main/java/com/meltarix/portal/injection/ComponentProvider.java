package com.meltarix.portal.injection;

/**
 * Holds the application component that {@link com.meltarix.portal.MailApplication} creates at
 * start, for the classes that Android creates (activities, fragments, providers, workers).
 */
public final class ComponentProvider {
    private static ApplicationComponent applicationComponent;

    private ComponentProvider() {
    }

    public static ApplicationComponent getApplicationComponent() {
        if (applicationComponent == null) {
            throw new IllegalStateException("The application has not created its component yet");
        }
        return applicationComponent;
    }

    public static void setApplicationComponent(ApplicationComponent component) {
        applicationComponent = component;
    }
}
