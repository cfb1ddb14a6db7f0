/*
 * Animates an array of banners inside a strip Size pixels wide and 21 high, drawn into the
 * widget's own image rather than the shared buffer. setBannerInfo starts a repeating timer; each
 * tick clears the strip and lets the banners paint themselves until one reports it has finished,
 * then freezes them, tells the listener and stops. initialize must run before setBannerInfo, since
 * the drawing graphics come from it.
 */
package com.jalbera.game_base.widgets;

import com.jalbera.game_base.tools.BannerInfo;
import com.jalbera.game_base.tools.TimerManager;
import com.jalbera.game_base.tools.mjFont;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class uiDigitalBanner
      extends BaseWidget {
   private mjFont font = null;
   /**
    * Shadows the shared buffer in BaseWidget; this strip becomes current_image.
    */
   private Image bi = null;
   private Graphics bgc = null;
   private com.jalbera.game_base.interfaces.BannerListener listener = null;
   private BannerInfo [] banners = null;
   private boolean done_drawing = false;

   public final void initialize() {
      x = new Integer(getAttribute("X")).intValue();
      y = new Integer(getAttribute("Y")).intValue();
      font = loadFont(getAttribute("Font"));

      width = new Integer(getAttribute("Size")).intValue();
      height = 21;

      BannerInfo.setStaticInfo(width, height, font);

      if (bi == null) {
         bi = com.jalbera.game_base.Main.createBufferedImage(width, height);

         bgc = bi.getGraphics();
         bgc.setColor(Color.black);
         bgc.fillRect(0, 0, width, height);
      }

      current_image = bi;
   }

   public void setBannerInfo(com.jalbera.game_base.interfaces.
                             BannerListener listener,
                             BannerInfo [] banners) {
      this.listener = listener;
      this.banners = banners;
      done_drawing = false;
      TimerManager.removeTimer(this, null);
      TimerManager.addTimer(this, 32, null, true);
   }


   public void timerCallBack(Object master) {
      bgc.fillRect(0, 0, width, height);
      if (!done_drawing) {
         for (int x = 0; x < banners.length; x++) {
            // Any one banner returning true ends the movement; the final frozen paint and the
            // listener call happen on the next tick.
            done_drawing |= banners[x].paint(bgc);
         }
      } else {
         for (int x = 0; x < banners.length; x++) {
            banners[x].dontMove();
            banners[x].paint(bgc);
         }

         listener.bannerMoveComplete(banners);
         TimerManager.removeTimer(this, null);
      }

      forceRefresh(false);
   }
}
