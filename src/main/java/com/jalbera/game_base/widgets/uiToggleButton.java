/*
 * Two-state button that switches between two sprites each time the mouse is released. Each sprite
 * supplies its default, hover and pressed frames by index. The mouse callbacks pick the frame from
 * current_sprite and request a refresh, and setActive registers or cancels mouse listening.
 */
package com.jalbera.game_base.widgets;

import com.jalbera.game_base.tools.Sprite;

public class uiToggleButton extends BaseWidget {

    ////////////////////////////////////////////////////////////////////////////
    // CONSTANTS                                                              //
    ////////////////////////////////////////////////////////////////////////////
    private static final int DEFAULT = 0;
    private static final int MOUSE_OVER = 1;
    private static final int MOUSE_PRESSED = 2;

    ////////////////////////////////////////////////////////////////////////////
    // MEMBERS                                                                //
    ////////////////////////////////////////////////////////////////////////////
    private Sprite sprite = null;
    private Sprite sprite2 = null;
    /**
     * Always either sprite or sprite2; it starts as sprite, and mouseReleased alternates it.
     */
    private Sprite current_sprite = null;

    public final void initialize() {
        y = new Integer(getAttribute("Y")).intValue();
        x = new Integer(getAttribute("X")).intValue();
        current_sprite = sprite = loadSprite(getAttribute("Sprite"));
        sprite2 = loadSprite(getAttribute("Sprite2"));
        // The widget size comes only from the first sprite; sprite2's dimensions are not used.
        width = sprite.width;
        height = sprite.height;
        current_image = sprite.getImage();
    }

    ////////////////////////////////////////////////////////////////////////////
    // MOUSE INTERFACE                                                        //
    ////////////////////////////////////////////////////////////////////////////

    public final void mouseEntered() {
        current_image = current_sprite.getImage(MOUSE_OVER);
        forceRefresh(false);
    }

    public final void mouseExited() {
        current_image = current_sprite.getImage(DEFAULT);
        forceRefresh(false);
    }

    public final void mousePushed() {
        current_image = current_sprite.getImage(MOUSE_PRESSED);
        forceRefresh(false);
    }

    public final void mouseReleased() {
        // A release toggles the state and shows the default frame of the newly selected sprite;
        // for example, releasing while on sprite switches to frame 0 of sprite2.
        if ( current_sprite == sprite )
            current_sprite = sprite2;
        else
            current_sprite = sprite;

        current_image = current_sprite.getImage(DEFAULT);
        forceRefresh(false);
    }

    public void setActive(boolean active) {
        super.setActive(active);
        if (active)
            listenToMouse();
        else
            abortMouse();
    }
}
