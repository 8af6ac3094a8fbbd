package unnamed;

import org.jetbrains.annotations.NotNull;

/**
 * Holds one shared set of providers. Each field is read from its source once, when this class is
 * first loaded.
 */
public final class Providers {
    @NotNull
    public static final Providers INSTANCE = new Providers();
    @NotNull
    public static final ConfigProvider wifiProvider = WifiConfigProviders.provider;
    @NotNull
    public static final ConfigProvider carrierProvider = WifiProviderSource.provider;
    @NotNull
    public static final ConfigProvider tetheringProvider = TetheringProviderSource.provider;

    @NotNull
    public static final ConfigProvider getWifiProvider() {
        return wifiProvider;
    }

    /**
     * This is read from its source on every call, not cached in a field like the others.
     */
    @NotNull
    public static final CarrierProvider getCarrierProviderSource() {
        return CarrierProviderSource.carrierProvider;
    }

    @NotNull
    public static final ConfigProvider getTetheringProvider() {
        return tetheringProvider;
    }
}
