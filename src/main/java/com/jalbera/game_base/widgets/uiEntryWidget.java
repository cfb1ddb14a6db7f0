/*
 * A concrete widget whose initialize reads no attributes and sets nothing up.
 */
package com.jalbera.game_base.widgets;

public class uiEntryWidget
      extends BaseWidget {
   public final void initialize() {
   }
}
