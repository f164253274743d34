// Stand-in for AndroidX webkit's internal feature list (not the real library): only the feature
// the compat code checks. A feature is supported when the provider factory lists its name.
package app.bridge2;

import java.util.Arrays;

public final class FeatureGate {
    public static final FeatureGate WRAPPER_FEATURE = new FeatureGate("WEB_VIEW_PROVIDER_WRAPPER");

    public final String name;

    public FeatureGate(String name) {
        this.name = name;
    }

    public boolean isSupported() {
        return Arrays.asList(ProviderFactoryHolder.factory.getSupportedFeatures()).contains(name);
    }
}
