package it.mediaset.premiumplay;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "it.mediaset.premiumplay";
  public static final String BUILD_TYPE = "Final_Signed";
  public static final String FLAVOR = "PremiumPlay";
  public static final int VERSION_CODE = 991;
  public static final String VERSION_NAME = "v5.9.5";

  public static final InfinityApplication.PremiumType PREMIUM_TYPE = InfinityApplication.PremiumType.PLAY;
}
