/*
 * Holds two feature switches, both fixed on, and a reassignable channel code string.
 */
package unnamed;

/**
 * Global switches and values.
 */
public class FeatureFlags {

    public static final Boolean isFirstFeatureEnabled = true;

    public static final Boolean isSecondFeatureEnabled = true;

    public static String channelCode = "1";

}
