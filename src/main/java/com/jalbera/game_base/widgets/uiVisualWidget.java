/*
 * Static picture widget: initialize reads X and Y, loads the sprite named by the Sprite attribute,
 * takes its size and sets its image as the one displayed. It has no timer or mouse handling.
 */
package com.jalbera.game_base.widgets;

import com.jalbera.game_base.tools.Sprite;

public class uiVisualWidget extends BaseWidget {

    private Sprite sprite = null;

    ////////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS                                                         //
    ////////////////////////////////////////////////////////////////////////////
    public final void initialize() {
        x = new Integer(getAttribute("X")).intValue();
        y = new Integer(getAttribute("Y")).intValue();

        sprite = loadSprite(getAttribute("Sprite"));
        width = sprite.width;
        height = sprite.height;
        current_image = sprite.getImage();
    }

}
