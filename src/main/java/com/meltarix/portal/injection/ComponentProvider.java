/*
 * Holds the one ApplicationComponent in a static field. The app must set it before anything calls
 * get, or get throws IllegalStateException, and a later set replaces it.
 */
package com.meltarix.portal.injection;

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
