/*
 * Shows an animated sprite that steps through its frames on a repeating timer while the widget is
 * active. initialize reads the position, the timer period and the sprite from attributes.
 * setActive starts or stops the timer, and timerCallBack advances the frame and asks for a
 * repaint. With the USE_BLANK option, one empty frame is shown each time the animation is about to
 * wrap to its first image.
 */
package com.jalbera.game_base.widgets;

import com.jalbera.game_base.tools.Sprite;
import com.jalbera.game_base.tools.TimerManager;

public class uiSprite extends BaseWidget {

    private Sprite sprite = null;
    /**
     * Period passed to TimerManager.addTimer, read from the "Rotate" attribute.
     */
    private int rotateTimer = Integer.MAX_VALUE;
    private boolean use_blank = false;
    /**
     * Set while the blank frame is showing, so the next tick goes back to the sprite instead of
     * staying blank.
     */
    private boolean on_blank = false;

    ////////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS                                                         //
    ////////////////////////////////////////////////////////////////////////////

    public final void initialize() {
        x = Integer.parseInt(getAttribute("X"));
        y = Integer.parseInt(getAttribute("Y"));
        rotateTimer = Integer.parseInt(getAttribute("Rotate"));
        sprite = loadSprite(getAttribute("Sprite"));
        width = sprite.width;
        height = sprite.height;
        String options = null;

        if ( (options = getAttribute("Options"))!=null ) {
            use_blank = options.indexOf("USE_BLANK")!=-1;
        }

        current_image = sprite.getImage();
    }

    public final void setActive(final boolean active) {
        super.setActive(active);
        // Removing first keeps only one repeating timer for this widget, so repeated
        // setActive(true) calls do not stack up timers.
        TimerManager.removeTimer(this, null);
        if (active)
            TimerManager.addTimer(this, rotateTimer, null, true);
        forceRefresh(false);
    }

    ////////////////////////////////////////////////////////////////////////////
    // TIMER INTERFACE                                                        //
    ////////////////////////////////////////////////////////////////////////////
    public void timerCallBack(Object obj) {
        // When the sprite is about to wrap to index 0, this tick shows a null image instead of
        // advancing; the following tick takes the else branch and advances normally.
        if ( sprite.getNextImageIndex()==0 && use_blank && !on_blank ) {
            on_blank = true;
            current_image = null;
        } else {
            current_image = sprite.getNextImage();
            on_blank = false;
        }

        forceRefresh(false);
    }

}
