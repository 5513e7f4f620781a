package app.print.label;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evsavex.gcprinter";
  public static final String BUILD_TYPE = "release";
}
