// Stand-in for the ad servers behind the ad SDK stand-ins (com.criteo.publisher,
// com.google.android.gms.ads): an in-process store of ads per ad unit. A test or the ad-server
// stand-in offers ads; each ad request takes one, and an empty ad unit answers "no fill".
package standin.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public final class AdInventory {
    private static final Map<String, ArrayDeque<Ad>> ADS = new HashMap<>();

    private AdInventory() {
    }

    public static final class Ad {
        public final String title;
        public final String body;
        public final String advertiser;
        public final String imageUrl;
        public final String clickUrl;

        public Ad(String title, String body, String advertiser, String imageUrl, String clickUrl) {
            this.title = title;
            this.body = body;
            this.advertiser = advertiser;
            this.imageUrl = imageUrl;
            this.clickUrl = clickUrl;
        }
    }

    public static synchronized void offer(String adUnitId, Ad ad) {
        ADS.computeIfAbsent(adUnitId, id -> new ArrayDeque<>()).add(ad);
    }

    public static synchronized Ad take(String adUnitId) {
        ArrayDeque<Ad> ads = ADS.get(adUnitId);
        return ads == null ? null : ads.poll();
    }

    public static synchronized void clear() {
        ADS.clear();
    }

    public static void openClickUrl(Context context, String clickUrl) {
        if (clickUrl == null) {
            return;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ignored) {
            // no browser: the click is still reported
        }
    }
}
