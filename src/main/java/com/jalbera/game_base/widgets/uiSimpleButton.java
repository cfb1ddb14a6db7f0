/*
 * Button that shows its sprite image only while on and nothing while off. By default it toggles on
 * each release; with StayOn set to no it is momentary, showing the image only while held.
 */
package com.jalbera.game_base.widgets;

import com.jalbera.game_base.tools.Sprite;

public class uiSimpleButton
   extends BaseWidget
{
   private Sprite sprite = null;
   private boolean on = false;
   private boolean stay_on = true;

   public final void initialize()
   {
      x = new Integer(getAttribute("X")).intValue();
      y = new Integer(getAttribute("Y")).intValue();
      sprite = loadSprite(getAttribute("Sprite"));
      width = sprite.width;
      height = sprite.height;
      if (getAttribute("StayOn") != null)
      {
         if (getAttribute("StayOn").equalsIgnoreCase("no"))
            stay_on = false;
         else
            stay_on = true;
      }
   }

   public final void mousePushed()
   {
      if (stay_on == true) // ignore if this is a toggle button. in this case
                           // you only need to worry about it when the mouse is
                           // released.
         return;

      current_image = sprite.getImage();
      forceRefresh(false);
   }

   public final void mouseReleased()
   {
      // As a toggle, the first release turns it on and the second turns it off; when momentary,
      // every release turns it off and hides the image.
      if (stay_on)
         on = !on;
      else
         on = false;

      if (on == true)
      {
         current_image = sprite.getImage();
         forceRefresh(false);
      }
      else
      {
         current_image = null;
         forceRefresh(true);
      }
   }

   /**
    * Listens whenever active, even without press handlers.
    */
   public final void setActive(boolean active)
   {
      super.setActive(active);
      if (active == true)
      {
         listenToMouse();
      }
      else
      {
         abortMouse();
      }
   }
}
