package com.jalbera.game_base.widgets;

/**
 * A widget that only holds a position and draws nothing of its own.
 *
 */

public class uiNonVisualWidget
      extends BaseWidget {

   /**
    * Only X and Y are read, and both must be numeric strings.
    */
   public final void initialize() {
      x = new Integer(getAttribute("X")).intValue();
      y = new Integer(getAttribute("Y")).intValue();
   }

}
