/*
 * Groups public int constants named dg, dg_en, dg_ja, dg_ko, dg_zh, se01 to se13, and version.
 */
package jp.co.telladex.memorieslostonthebeach;

public final class ResourceIds {
  public static final int dg = 2130968576;
  public static final int dg_en = 2130968577;
  public static final int dg_ja = 2130968578;
  public static final int dg_ko = 2130968579;
  public static final int dg_zh = 2130968580;
  /**
   * These se names match the raw resources that SoundPlayer plays through R.raw.
   */
  public static final int se01 = 2130968581;
  public static final int se02 = 2130968582;
  public static final int se03 = 2130968583;
  public static final int se04 = 2130968584;
  public static final int se05 = 2130968585;
  public static final int se06 = 2130968586;
  public static final int se07 = 2130968587;
  public static final int se08 = 2130968588;
  public static final int se09 = 2130968589;
  public static final int se10 = 2130968590;
  public static final int se11 = 2130968591;
  public static final int se12 = 2130968592;
  public static final int se13 = 2130968593;  
  public static final int version = 2130968594;

}
