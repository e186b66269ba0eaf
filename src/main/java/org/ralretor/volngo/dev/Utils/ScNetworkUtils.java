/*
 * Process-wide holder for a connectivity flag that other code sets and reads, plus shared retry
 * backoff settings.
 */
package org.ralretor.volngo.dev.Utils;

public class ScNetworkUtils {

  private static ScNetworkUtils instance;
  /**
   * Public and mutable: a first delay of 1000 ms and at most 5 tries.
   */
  public static long BACKOFF_FIRST_DELAY = 1000L;
  public static int BACKOFF_MAX_TRIES = 5;

  public static synchronized ScNetworkUtils getInstance() {

    if (instance == null) {
      instance = new ScNetworkUtils();
    }

    return instance;
  }

  private boolean isConnected;

  public void setConnected(boolean connected) {
    this.isConnected = connected;
  }

  public boolean isConnected() {
    return isConnected;
  }
}
