/*
 * Static holder for the module's one ApplicationComponent. setApplicationComponent must run before
 * any getApplicationComponent call, which otherwise throws IllegalStateException instead of
 * returning null.
 */
package com.meltarix.portal.android.onlinestorage.injection;

public final class ComponentProvider {
    private static ApplicationComponent applicationComponent;

    private ComponentProvider() {
    }

    public static ApplicationComponent getApplicationComponent() {
        if (applicationComponent == null) {
            throw new IllegalStateException("The application has not created the online storage component yet");
        }
        return applicationComponent;
    }

    public static void setApplicationComponent(ApplicationComponent component) {
        // A later call replaces the stored component, and passing null makes later gets throw
        // again.
        applicationComponent = component;
    }
}
