// Stand-in for the app store's billing service (not served): the store's subscription products
// by entry point of the in-app purchase library (product id, SKU, price, period) and the
// campaign of each entry point. It knows no purchases: every purchase query answers "nothing
// bought" and every purchase asked for ends unpaid. Only a test may hand in purchases, through
// its own Purchases.
package standin.store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    private static final List<Product> PRODUCTS = new ArrayList<>();
    private static final Map<String, String> CAMPAIGNS = new HashMap<>();
    private static final Purchases UNPAID = Collections::emptyList;
    private static Purchases purchases = UNPAID;

    private Store() {
    }

    public interface Purchases {
        List<String> purchasedSkus();
    }

    public static final class Product {
        public final String entryPoint;
        public final String productId;
        public final String sku;
        public final String price;
        public final String period;

        Product(String entryPoint, String productId, String sku, String price, String period) {
            this.entryPoint = entryPoint;
            this.productId = productId;
            this.sku = sku;
            this.price = price;
            this.period = period;
        }
    }

    /** A product offered at an entry point; the period is ISO 8601 (P1M, P1Y). */
    public static synchronized void addProduct(String entryPoint, String productId, String sku, String price, String period) {
        PRODUCTS.add(new Product(entryPoint, productId, sku, price, period));
    }

    public static synchronized void setCampaign(String entryPoint, String campaign) {
        CAMPAIGNS.put(entryPoint, campaign);
    }

    public static synchronized List<Product> products() {
        return new ArrayList<>(PRODUCTS);
    }

    public static synchronized Map<String, String> campaigns() {
        return new HashMap<>(CAMPAIGNS);
    }

    public static synchronized List<String> purchasedSkus() {
        return purchases.purchasedSkus();
    }

    /** The purchase flow for one SKU: paid only when the purchases handed in hold it. */
    public static synchronized boolean purchase(String sku) {
        return purchases.purchasedSkus().contains(sku);
    }

    public static synchronized void usePurchases(Purchases testPurchases) {
        purchases = testPurchases;
    }

    /** Back to an empty, unpaid store. */
    public static synchronized void clear() {
        PRODUCTS.clear();
        CAMPAIGNS.clear();
        purchases = UNPAID;
    }
}
