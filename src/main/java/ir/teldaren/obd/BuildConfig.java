package ir.teldaren.obd;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ir.fastdiag.obd";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2317;
  public static final String VERSION_NAME = "2.3.17";
}
