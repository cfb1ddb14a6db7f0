/*
 * Shows a chip picked by its Type attribute from seventeen kinds and, for the animated kinds,
 * steps through the sprite's frames on a timer while active. The three arrays are parallel: the
 * index found for the type picks both the sprite file and whether it animates. setActive starts
 * the timer, and the callback stops it once the chip is inactive.
 */
package com.jalbera.game_base.widgets;

import com.jalbera.game_base.tools.Sprite;
import com.jalbera.game_base.tools.TimerManager;

public class uiPokerChip
      extends BaseWidget {

   private String[] sprites =
         {"data/sprites/chips_5.spr",
         "data/sprites/chips_10.spr", "data/sprites/chips_25.spr",
         "data/sprites/chips_50.spr", "data/sprites/chips_2x_5.spr",
         "data/sprites/chips_2x_10.spr", "data/sprites/chips_2x_25.spr",
         "data/sprites/chips_2x_50.spr", "data/sprites/chips_4x_5.spr",
         "data/sprites/chips_4x_10.spr", "data/sprites/chips_4x_25.spr",
         "data/sprites/chips_4x_50.spr", "data/sprites/chips_nuke.spr",
         "data/sprites/chips_rainbow.spr", "data/sprites/chips_stopwatch.spr",
         "data/sprites/chips_col.spr", "data/sprites/chips_row.spr"
   };

   private String[] sprite_types = {
                                   "CHIP_5", "CHIP_10", "CHIP_25",
                                   "CHIP_50", "CHIP_2X_5", "CHIP_2X_10",
                                   "CHIP_2X_25", "CHIP_2X_50", "CHIP_4X_5",
                                   "CHIP_4X_10", "CHIP_4X_25", "CHIP_4X_50",
                                   "CHIP_NUKE", "CHIP_RAINBOW",
                                   "CHIP_STOPWATCH", "CHIP_COLUMN", "CHIP_ROW"
   };

   /**
    * The four plain chips 5, 10, 25 and 50 stand still; every multiplier and special chip
    * animates.
    */
   private boolean[] constant_animation =
         new boolean[]
         {
         false, false, false,
         false, true, true,
         true, true, true,
         true, true, true,
         true, true, true,
         true, true};

   private boolean animated = false;
   private Sprite sprite = null;

   /**
    * Exact, case-sensitive match; an unknown or missing type falls back to index 0, the plain 5
    * chip.
    */
   private final int getSpriteID(String type) {
      for (int x = 0; x < sprite_types.length; x++) {
         if (sprite_types[x].equals(type)) {
            return x;
         }
      }

      return 0;
   }

   public final void initialize() {
      x = new Integer(getAttribute("X")).intValue();
      y = new Integer(getAttribute("Y")).intValue();

      sprite = loadSprite(sprites[getSpriteID(getAttribute("Type"))]);
      width = sprite.width;
      height = sprite.height;
      current_image = sprite.getImage();
      animated = constant_animation[getSpriteID(getAttribute("Type"))];
   }

   public final void setActive(boolean active) {
      super.setActive(active);

      // Any timer this chip already has is removed before a new one is added, and none is added
      // for a chip that does not animate.
      TimerManager.removeTimer(this, null);
      if (active && animated)
         TimerManager.addTimer(this, 50, null, true);
   }

   public final void timerCallBack(Object master) {
      current_image = sprite.getNextImage();
      forceRefresh(false);

      // The check comes after drawing, so an inactive chip still advances one frame before its
      // timer is removed.
      if (active == false || animated == false)
         TimerManager.removeTimer(this, null);
   }
}
