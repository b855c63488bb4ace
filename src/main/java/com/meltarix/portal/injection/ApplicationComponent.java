package com.meltarix.portal.injection;

import android.app.Application;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.modules.ModulesManager;

/**
 * The application's object graph: the injection targets and the shared objects that the code asks
 * for through {@link ComponentProvider}. {@link DefaultApplicationComponent} builds it by hand.
 */
public interface ApplicationComponent {
    // host
    Application getApplication();

    MailApplication getMailApplication();

    ModulesManager getModulesManager();
}
