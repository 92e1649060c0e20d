// Stand-in for the maker's billing library: no store here, so every product stays unpaid.
package com.inhouse.android_module_billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingDataSource {
    private static final String TAG = "BillingDataSource";
    private static BillingDataSource instance;

    private final Application application;
    private final List<String> productIds = new ArrayList<>();
    // Kept as given; it never unlocks anything.
    private final String licenseKey;
    // Owned products: only a test fills this, through setPurchasedForTest.
    private final Set<String> owned = new HashSet<>();

    private BillingDataSource(Application application, String[] inApp, String[] subs, String[] other,
                              String licenseKey) {
        this.application = application;
        this.licenseKey = licenseKey;
        for (String[] ids : new String[][]{inApp, subs, other}) {
            if (ids != null) {
                productIds.addAll(Arrays.asList(ids));
            }
        }
    }

    // One instance per Application: a new Application (e.g. a new Robolectric test) gets a new
    // instance, so owned products do not carry over.
    public static synchronized BillingDataSource getInstance(Application application, String[] inApp,
                                                             String[] subs, String[] other, String licenseKey) {
        if (instance == null || instance.application != application) {
            instance = new BillingDataSource(application, inApp, subs, other, licenseKey);
        }
        return instance;
    }

    public boolean isPurchased(String productId) {
        return owned.contains(productId);
    }

    // The product ids given at creation: in-app first, then subscriptions, then others.
    public List<String> getProductIds() {
        return productIds;
    }

    // For tests only: marks a product as owned or not. Nothing in the app calls it.
    public void setPurchasedForTest(String productId, boolean isOwned) {
        if (isOwned) {
            owned.add(productId);
        } else {
            owned.remove(productId);
        }
    }

    public void purchase(Activity activity, String productId) {
        Log.i(TAG, "No store here: " + productId + " stays unpaid");
    }

    public void restore() {
        Log.i(TAG, "No store here: nothing to restore");
    }
}
