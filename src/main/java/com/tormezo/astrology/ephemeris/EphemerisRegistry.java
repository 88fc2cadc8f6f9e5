/*
 * Builds a provider list holding one mode-0 provider and publishes both the list and that provider
 * through static fields.
 */
package com.tormezo.astrology.ephemeris;

import com.tormezo.astrology.AppGlobals;

import java.util.ArrayList;

public class EphemerisRegistry {
    public static EphemerisProvider provider;
    public static ArrayList<EphemerisProvider> providers;

    public EphemerisRegistry() {
        providers = new ArrayList<>();
        providers.add(new EphemerisProvider(0));
        provider = AppGlobals.lastItem(providers);
    }
}
