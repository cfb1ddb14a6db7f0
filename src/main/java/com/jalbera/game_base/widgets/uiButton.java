/*
 * Push button drawn from a sprite whose frames 0, 1 and 2 are the idle, hover and pressed looks.
 * initialize reads X, Y, Flags and Sprite, and Flags must be present. With UIB_DONTDRAWIDLE in
 * Flags the button shows nothing at rest and shows frame 0 only while hovered or pressed.
 */
package com.jalbera.game_base.widgets;

import com.jalbera.game_base.tools.Sprite;

public class uiButton
      extends BaseWidget {
   private final static int DEFAULT = 0;
   private final static int MOUSE_OVER = 1;
   private final static int MOUSE_PRESSED = 2;

   private Sprite sprite = null;
   private boolean UIB_HOVER = false;
   private boolean UIB_PRESSED = false;
   private boolean UIB_DONTDRAWIDLE = false;

   public final void initialize() {
      x = new Integer(getAttribute("X")).intValue();
      y = new Integer(getAttribute("Y")).intValue();

      // Flags are matched by substring, so any text containing a flag name turns that flag on.
      UIB_HOVER = (getAttribute("Flags").indexOf("UIB_HOVER") != -1);
      UIB_PRESSED = (getAttribute("Flags").indexOf("UIB_PRESSED") != -1);
      UIB_DONTDRAWIDLE = (getAttribute("Flags").indexOf("UIB_DONTDRAWIDLE") !=
                          -1);

      sprite = loadSprite(getAttribute("Sprite"));
      width = sprite.width;
      height = sprite.height;
      if (!UIB_DONTDRAWIDLE)
         current_image = sprite.getImage();
   }

   public final void mouseEntered() {
      if (UIB_DONTDRAWIDLE)
         this.current_image = sprite.getImage(DEFAULT);
      else
         this.current_image = sprite.getImage(MOUSE_OVER);

      forceRefresh(false);
   }

   public final void mouseExited() {
      if (UIB_DONTDRAWIDLE) {
         this.current_image = null;
         forceRefresh(true);
      } else {
         this.current_image = sprite.getImage(DEFAULT);
         forceRefresh(false);
      }
   }

   public final void mousePushed() {
      if (UIB_DONTDRAWIDLE)
         this.current_image = sprite.getImage(DEFAULT);
      else
         this.current_image = sprite.getImage(MOUSE_PRESSED);

      forceRefresh(false);
   }

   /**
    * Returns to the idle frame; if the pointer is still inside, BaseWidget then calls
    * mouseEntered, which swaps in the hover frame.
    */
   public final void mouseReleased() {
      if (UIB_DONTDRAWIDLE) {
         this.current_image = null;
         forceRefresh(true);
      } else {
         this.current_image = sprite.getImage(DEFAULT);
         forceRefresh(false);
      }
   }

   /**
    * Listens whenever active, even without press handlers, and resets the idle image each time.
    */
   public final void setActive(boolean active) {
      super.setActive(active);

      if (!UIB_DONTDRAWIDLE)
         this.current_image = sprite.getImage();
      if (active == true) {
         listenToMouse();
      } else {
         abortMouse();
      }
   }
}
