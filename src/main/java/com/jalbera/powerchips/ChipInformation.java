/*
 * Describes one game chip by its type code. The constructor derives, once, the point value for
 * plain chips and the multiplier for 2X and 4X chips. isBonus and isPeer classify types for the
 * game rules. The sprite is created only when load is called, so it stays null until then.
 */
package com.jalbera.powerchips;

import com.jalbera.game_base.tools.Sprite;

public class ChipInformation {
// === PUBLIC MEMBERS ===
  public static final int CHIPS_5 = 0;
  public static final int CHIPS_10 = 1;
  public static final int CHIPS_25 = 2;
  public static final int CHIPS_50 = 3;
  public static final int CHIPS_NUKE = 4;
  public static final int CHIPS_RAINBOW = 5;
  public static final int CHIPS_ROW = 6;
  public static final int CHIPS_COL = 7;
  public static final int CHIPS_STOPWATCH = 8;
  public static final int CHIPS_2X_5 = 9;
  public static final int CHIPS_2X_10 = 10;
  public static final int CHIPS_2X_25 = 11;
  public static final int CHIPS_2X_50 = 12;
  public static final int CHIPS_4X_5 = 13;
  public static final int CHIPS_4X_10 = 14;
  public static final int CHIPS_4X_25 = 15;
  public static final int CHIPS_4X_50 = 16;
  public static final int CHIPS_FIRE_WORKS = 17; // <= internal use only
  /**
   * One past the last type code (0 to 17), so it equals the number of chip types.
   */
  public static final int ALL_CHIPS = 18;
  public String config_file = null;
  public int type = 0;
  /**
   * Non-zero only for the four plain chips; 2X and 4X chips keep value 0 here.
   */
  public int value = 0;
  public int multiplier = 1;
  public Sprite sprite = null;

  public ChipInformation(final String config_file, final int type) {
    this.config_file = config_file;
    this.type = type;
    // Both helpers switch on type, so type must be assigned before these calls.
    value = getValue();
    multiplier = getMultiplier();
  }

  private final int getMultiplier() {
    switch(type) {
      case CHIPS_2X_5:
      case CHIPS_2X_10:
      case CHIPS_2X_25:
      case CHIPS_2X_50: return 2;
      case CHIPS_4X_5:
      case CHIPS_4X_10:
      case CHIPS_4X_25:
      case CHIPS_4X_50: return 4;
      default: return 1;
    }
  }

  private final int getValue() {
    switch (type){
      case CHIPS_5: return 5;
      case CHIPS_10: return 10;
      case CHIPS_25: return 25;
      case CHIPS_50: return 50;
      default: return 0;
    }
  }

  public final boolean isBonus() {
    // Covers codes 4 to 16 inclusive: nuke, rainbow, row, column, stopwatch and every 2X and 4X
    // chip; plain chips and fireworks (17) are excluded.
    return type >= CHIPS_NUKE && type < CHIPS_FIRE_WORKS;
  }

  /**
   * Peers share a denomination. A plain chip matches only its own type, while a multiplied chip
   * matches the plain, 2X and 4X chips of its denomination. The relation is one-way: a 2X_5
   * accepts a plain 5, but a plain 5 does not accept a 2X_5. Null gives false.
   */
  public final boolean isPeer(final ChipInformation chip) {
    if ( chip == null ) return false;
    
    if ( type == CHIPS_5 && chip.type == CHIPS_5 )
      return true;
    if ( type == CHIPS_10 && chip.type == CHIPS_10 )
      return true;
    if ( type == CHIPS_25 && chip.type == CHIPS_25 )
      return true;
    if ( type == CHIPS_50 && chip.type == CHIPS_50 )
      return true;

    // 2X Chips
    if ( type == CHIPS_2X_5 && (chip.type == CHIPS_5 || chip.type == CHIPS_2X_5 || chip.type == CHIPS_4X_5) )
      return true;
    if ( type == CHIPS_2X_10 && (chip.type == CHIPS_10 || chip.type == CHIPS_2X_10 || chip.type == CHIPS_4X_10) )
      return true;
    if ( type == CHIPS_2X_25 && (chip.type == CHIPS_25 || chip.type == CHIPS_2X_25 || chip.type == CHIPS_4X_25) )
      return true;
    if ( type == CHIPS_2X_50 && (chip.type == CHIPS_50 || chip.type == CHIPS_2X_50 || chip.type == CHIPS_4X_50) )
      return true;

    // 4X Chips
    if ( type == CHIPS_4X_5 && (chip.type == CHIPS_5 || chip.type == CHIPS_4X_5 || chip.type == CHIPS_2X_5) )
      return true;
    if ( type == CHIPS_4X_10 && (chip.type == CHIPS_10 || chip.type == CHIPS_4X_10 || chip.type == CHIPS_2X_10) )
      return true;
    if ( type == CHIPS_4X_25 && (chip.type == CHIPS_25 || chip.type == CHIPS_4X_25 || chip.type == CHIPS_2X_25) )
      return true;
    if ( type == CHIPS_4X_50 && (chip.type == CHIPS_50 || chip.type == CHIPS_4X_50 || chip.type == CHIPS_2X_50) )
      return true;

    return false;
  }

  public final void load() {
    sprite = new Sprite(config_file);
  }
}
