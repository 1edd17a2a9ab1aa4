/*
 * Stand-in for the ad service's banner size. The ad service is not rebuilt: this only carries the
 * standard banner's size in dp.
 */
package com.google.ads;

public final class as {
  public static final as a = new as(320, 50);

  final int width;
  final int height;

  private as(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
