package jp.fenroria.maritime;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.fenroria.maritime";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 70101;
  public static final String VERSION_NAME = "7.1.1";
}
