/*
 * Stand-in for the ad service's ad request. The ad service is not rebuilt: this keeps the test
 * devices that the request names, and is sent nowhere.
 */
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
  /** The name that stands for the emulator as a test device. */
  public static final String TEST_EMULATOR = "TEST_EMULATOR";

  private final Set<String> testDevices = new HashSet<String>();

  /** Adds a test device. */
  public void addTestDevice(String device) {
    testDevices.add(device);
  }
}
