/*
 * Sets up app-wide services at start. onCreate builds the billing source with one in-app product
 * id and two subscription ids, then builds the consent manager and passes it the premium state
 * read from billing. Both objects stay in public fields for the rest of the app to use.
 */
package com.ixlarel.dslrcamera;

import android.app.Application;
import android.content.Context;

import com.inhouse.android_module_billing.BillingDataSource;

import common.ErrorReporter;

import consent.ConsentManager;

public class MainApplication extends Application {
    public ConsentManager consentManager;
    public BillingDataSource billing;
    boolean premium = false;
    /**
     * True when billing reports any of the three product ids as purchased. It reads billing, so it
     * can't run before onCreate has set that field.
     */
    public boolean isPremium() {
        // user is considered premium if they own the in-app product or one of the subscriptions
        return
                billing.isPurchased(getResources().getString(R.string.x1_item_minus)) // in-app product
                        || billing.isPurchased(getResources().getString(R.string.item_minus_m11)) // subscription
                        || billing.isPurchased(getResources().getString(R.string.item_minus_y12)) // subscription
                ;
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        billing =  BillingDataSource.getInstance(this,
                new String[]{getResources().getString(R.string.x1_item_minus)},
                new String[] {getResources().getString(R.string.item_minus_m11),
                        getResources().getString(R.string.item_minus_y12)}, null,
                getResources().getString(R.string.license_key));

        // Billing is created first because isPremium reads it. The result is also kept in premium
        // as a snapshot taken at start-up.
        consentManager = ConsentManager.with(this, premium = isPremium(), getPackageName())
                .setPrivacyUrl(getString(R.string.privacy_link))
                .setAdmobDeviceId(getString(R.string.admob_device_id))
                .setTestDeviceId(getResources().getString(R.string.gm_test_news_device_id))
                .setPromoUrl(getString(R.string.promo_url))
                .setErrorReporter(new ErrorReporter())
                .build();

    }
}
