/*
 * One option of a radio group, drawn from a sprite whose frames 0, 1 and 2 are idle, hover and
 * pressed. Its Value attribute names the option, and its parent must be a uiRadioGroup, which a
 * release tells of the choice. The group then calls setSelected on every button, so the selected
 * one keeps the pressed frame while hover and exit leave it unchanged.
 */
package com.jalbera.game_base.widgets;

import com.jalbera.game_base.tools.Sprite;

public class uiRadioButton
      extends BaseWidget {
   private final static int DEFAULT = 0;
   private final static int MOUSE_OVER = 1;
   private final static int MOUSE_PRESSED = 2;

   private Sprite sprite = null;
   private boolean UIB_HOVER = false;
   private boolean UIB_PRESSED = false;
   private boolean UIB_DONTDRAWIDLE = false;
   private String value = null;
   private boolean selected = false;

   public final String getValue() {
      return value;
   }

   /**
    * Sets no image, so nothing is drawn until a hover, a press or the group's setSelected picks
    * one; X, Y, Value, Sprite and Flags must be present.
    */
   public final void initialize() {
      x = new Integer(getAttribute("X")).intValue();
      y = new Integer(getAttribute("Y")).intValue();
      value = getAttribute("Value");
      sprite = loadSprite(getAttribute("Sprite"));
      width = sprite.width;
      height = sprite.height;

      UIB_HOVER = (getAttribute("Flags").indexOf("UIB_HOVER") != -1);
      UIB_PRESSED = (getAttribute("Flags").indexOf("UIB_PRESSED") != -1);
      UIB_DONTDRAWIDLE = (getAttribute("Flags").indexOf("UIB_DONTDRAWIDLE") !=
                          -1);
   }

   public final void mouseEntered() {
      if (UIB_DONTDRAWIDLE)
         this.current_image = sprite.getImage(DEFAULT);
      else if (selected == false)
         this.current_image = sprite.getImage(MOUSE_OVER);

      forceRefresh(false);
   }

   public final void mouseExited() {
      if (UIB_DONTDRAWIDLE) {
         this.current_image = null;
         forceRefresh(true);
      } else if (selected == false) {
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

   public final void mouseReleased() {
      // The idle look set here is replaced at once, because the group call below selects this
      // button and gives it the pressed frame.
      if (UIB_DONTDRAWIDLE) {
         this.current_image = null;
         forceRefresh(true);
      } else if (selected == false) {
         this.current_image = sprite.getImage(DEFAULT);
         forceRefresh(false);
      }

      ( (uiRadioGroup) getParent()).setValue(value);
   }

   public final void setActive(boolean active) {
      super.setActive(active);

      if (active == true) {
         listenToMouse();
      } else {
         abortMouse();
      }
      forceRefresh(false);
   }

   /**
    * Pressed frame marks the selected option and frame 0 the rest, even with UIB_DONTDRAWIDLE set.
    */
   public final void setSelected(boolean selected) {
      this.selected = selected;
      if (selected)
         this.current_image = sprite.getImage(MOUSE_PRESSED);
      else
         this.current_image = sprite.getImage(DEFAULT);

      forceRefresh(false);
   }
}
