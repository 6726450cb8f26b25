/*
 * Builds a new AdMob ad request on every call and registers a fixed set of device ids, so that
 * those devices are served test ads instead of live ones.
 */
package com.mirator.utils.ads;

import com.google.android.gms.ads.AdRequest;

public class CustomAdRequestBuilder {

    public static AdRequest build() {
        // Each call returns a new request that carries all thirteen ids. Changing the set of test
        // devices means editing this chain, because no other source supplies them.
        return new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("F795456A0F043EDA4E906182BFD0E7A5")
                .addTestDevice("FA6D110CAD56C1B93773794AA3F422BE")
                .addTestDevice("B987CE890ED6EA8A3AD63520700BA81A")
                .addTestDevice("D01F2CEDB9AFCABD1AE220B1F77F8344")
                .addTestDevice("B2AC142DF2CF7586BEA54FF1F0E93104")
                .addTestDevice("3C6CB59EA3AAB08AED57741E3F7BDCC7")
                .addTestDevice("B0B83479D49E93799A37AE5B6B00CDC1")
                .addTestDevice("CA06C96E2DE41B5E3F92A4FA798EA6E8")
                .addTestDevice("DB8B21694C85887661CFF4E448EDB4F4")
                .addTestDevice("D6B4E33EF57B47BAFF1D949B574B7297")
                .addTestDevice("F6044E2EDB8A0C4C32C64580A4BF8700")
                .addTestDevice("C15AE5820881FEB087E9E494FB6690BB")
                .build();
    }
}
