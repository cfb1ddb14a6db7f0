/*
 * Horizontal slider knob that the user drags between MinX and MaxX, starting at MaxX. Its own
 * setActive replaces the base one and shifts the position and both limits by the parent's position
 * once, so the widget must have a parent.
 */
package com.jalbera.game_base.widgets;

import com.jalbera.game_base.tools.Sprite;

public class uiSliderButton
      extends BaseWidget {
   private final static int DEFAULT = 0;
   private final static int MOUSE_OVER = 1;
   private final static int MOUSE_PRESSED = 2;

   private Sprite sprite = null;
   private int mouse_pushed_x = 0;
   private int min_x = 0;
   private int max_x = 0;
   private int orig_x = 0;

   public final void initialize() {

      x = max_x = new Integer(getAttribute("MaxX")).intValue();
      y = new Integer(getAttribute("Y")).intValue();
      min_x = new Integer(getAttribute("MinX")).intValue();

      sprite = loadSprite(getAttribute("Sprite"));
      width = sprite.width;
      height = sprite.height;
      current_image = sprite.getImage();
   }

   public final void mouseDragged(int mouse_x, int mouse_y) {
      // Zero means no drag has started since the last release, so the first drag event records the
      // anchor point and the starting x.
      if (mouse_pushed_x == 0) {
         mouse_pushed_x = mouse_x;
         orig_x = x;
      }

      // E.g. orig_x 100, anchor 150 and pointer at 170 give x 120, which is then clamped to the
      // MinX to MaxX range.
      x = orig_x + mouse_x - mouse_pushed_x;
      if (x > max_x)
         x = max_x;
      else if (x < min_x)
         x = min_x;
      forceRefresh(true);
   }

   public final void mouseEntered() {
      current_image = sprite.getImage(MOUSE_OVER);
      forceRefresh(false);
   }

   public final void mouseExited() {
      current_image = sprite.getImage(DEFAULT);
      forceRefresh(false);
   }

   public final void mousePushed() {
      this.current_image = sprite.getImage(MOUSE_PRESSED);
      forceRefresh(false);
   }

   public final void mouseReleased() {
      current_image = sprite.getImage(DEFAULT);
      // Resetting the anchor makes the next drag start afresh from the knob's new position.
      mouse_pushed_x = 0;
      orig_x = 0;
      forceRefresh(false);
   }

   public void setActive(boolean active) {
      if (final_init == false) {
         x += getParent().x;
         y += getParent().y;
         min_x += getParent().x;
         max_x += getParent().x;
         final_init = true;
      }

      if (active == true) {
         listenToMouse();
      } else {
         abortMouse();
      }

      forceRefresh(false);
   }
}
