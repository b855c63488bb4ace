// Stand-in for the Criteo publisher SDK (not served by the registry here): native ads come from the
// in-process standin.ads.AdInventory; an empty ad unit answers "no fill".
package com.criteo.publisher;

import android.app.Application;
import androidx.annotation.NonNull;
import com.criteo.publisher.model.AdUnit;
import java.util.List;

public final class Criteo {
    private static Criteo instance;

    private Criteo() {
    }

    @NonNull
    public static synchronized Criteo getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Criteo SDK is not initialized");
        }
        return instance;
    }

    public static final class Builder {
        private final String publisherId;

        public Builder(@NonNull Application application, @NonNull String publisherId) {
            this.publisherId = publisherId;
        }

        /**
         * The ad units and the debug-log flag below are ignored in this stub, unlike the Criteo
         * SDK, which uses them when it initializes.
         */
        public Builder adUnits(List<AdUnit> adUnits) {
            return this;
        }

        public Builder debugLogsEnabled(boolean enabled) {
            return this;
        }

        public Criteo init() throws CriteoInitException {
            if (publisherId == null || publisherId.isEmpty()) {
                throw new CriteoInitException("publisher id is missing");
            }
            synchronized (Criteo.class) {
                if (instance == null) {
                    instance = new Criteo();
                }
                return instance;
            }
        }
    }
}
