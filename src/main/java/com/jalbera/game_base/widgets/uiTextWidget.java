/*
 * Draws a line of text as a row of glyph images taken from a font. initialize reads the anchor
 * position, the font and the justification. setActive adds the parent's offset once. setText looks
 * up one glyph per character, totals the width, takes the tallest height and moves x away from the
 * anchor to suit the justification. paint then draws the glyphs left to right.
 */
package com.jalbera.game_base.widgets;

import com.jalbera.game_base.tools.ImageDataEntry;
import com.jalbera.game_base.tools.mjFont;

public class uiTextWidget extends BaseWidget {

    private mjFont font = null;
    /**
     * Suffix added to each character to form the font lookup key; setTextFont turns "2" into "_2",
     * so 'A' is then looked up as "A_2".
     */
    private String font_id = "_0";
    private String justify = null;
    /**
     * Anchor that justification is measured from; setText recomputes x from it every time.
     */
    private int orig_x = 0;


    private ImageDataEntry image_letters[] = null;

    ////////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS                                                         //
    ////////////////////////////////////////////////////////////////////////////
    public final void initialize() {
        orig_x = x = new Integer(getAttribute("X")).intValue();
        y = new Integer(getAttribute("Y")).intValue();
        font = loadFont(getAttribute("Font"));
        justify = getAttribute("Justify");

    }

    public void paint() {
        try {
        	
        // No graphics context means nothing is drawn.
        if ( gc != null ) {
        int x_loc = x;
        if ( image_letters == null ) return;
        for ( int i=0;i<image_letters.length;i++ ) {
             if ( image_letters == null || i > image_letters.length ) {
                     System.out.println("***Caught the problem***");
                     System.out.println("image_letters = " + image_letters);
                     System.out.println("index = " + i);
                     System.out.println("image_letters.length = " + image_letters.length);
                     break;
             }
             gc.drawImage(image_letters[i].image, x_loc, y, null);
             // Each glyph is placed right after the previous one by adding its width.
             x_loc += image_letters[i].width;
        }
        } } 
        catch(NullPointerException e){

        	e.printStackTrace();
        	System.out.println("***Caught the problem***");
            System.out.println("image_letters = " + image_letters);
            System.out.println("image_letters.length = " + image_letters.length);
        	
        	
        }
    }

    public void setActive(final boolean active) {
        this.active = active;

        // final_init makes the parent offset apply only once across repeated activations; orig_x
        // is shifted too, so later setText calls keep the offset.
        if ( !final_init ) {
            x += getParent().x;
            y += getParent().y;
            orig_x += getParent().x;
            final_init = true;
        }

        forceRefresh(false);
    }

    public final void setText(final String text) {
        forceRefresh(true);
        ImageDataEntry tmp_image_letters[] = new ImageDataEntry[text.length()];
        width = height = 0;
        for (int i=0;i<text.length();i++) {
            tmp_image_letters[i] = font.getImageDataEntry(text.charAt(i)+font_id);
            width += tmp_image_letters[i].width;
            height = Math.max(tmp_image_letters[i].height, height);
        }

        // justify must be non-null here, and initialize must already have set the font. Example:
        // orig_x 100 and width 40 give x 80 for CENTER, 60 for RIGHT and 100 otherwise.
        if ( justify.equals("CENTER") ) {
            x = orig_x - width/2;
        } else if ( justify.equals("RIGHT") ) {
            x = orig_x - width;
        } else {
            x = orig_x;
        }

        // The array is filled in a temporary and only then assigned, so paint never sees a
        // half-built array.
        image_letters = tmp_image_letters;
        forceRefresh(true);
    }

    public final void setTextFont(final String font_id) {
        if ( font_id == null ) return;
        this.font_id = "_"+font_id;
    }
}
