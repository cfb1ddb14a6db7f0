/*
 * Renders a text banner from per-character font images and slides it one step per paint call
 * toward a resting position. setStaticInfo must run first, since the width and font it stores are
 * shared by every banner. paint builds the strip lazily, draws it, then moves it two pixels
 * vertically or four horizontally, returning true once the target is reached. reset restores the
 * start position and direction so a banner can replay.
 */
package com.jalbera.game_base.tools;

import com.jalbera.game_base.Main;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public final class BannerInfo {
  /**
   * The color number forms the second half of the font key: 'A' in RED_FONT looks up "A_3".
   */
  public static final int YELLOW_FONT = 4;
  public static final int RED_FONT = 3;
  public static final int GREEN_FONT = 2;

  public static final int FROM_TOP = 0;
  public static final int FROM_BOTTOM = 1;
  public static final int FROM_LEFT = 2;
  public static final int FROM_RIGHT = 3;

  public static final int MOVE_DOWN = 0;
  public static final int MOVE_UP = 1;
  public static final int MOVE_LEFT = 2;
  public static final int MOVE_RIGHT = 3;
  public static final int DONT_MOVE = 4;

  private int x_pos = 0;
  private int y_pos = 0;
  private int image_width = 0;
  private int image_height = 0;
  private int font_color = YELLOW_FONT;
  private int from_direction = FROM_TOP;
  private int to_direction = MOVE_DOWN;
  private int orig_to_direction = MOVE_DOWN;
  private Image image = null;
  private String text = null;

  private static int width = 0;
  private static int height = 0;
  private static mjFont font = null;

  /**
   * reset here runs with zero image size; the real start position is set again after the first
   * paint builds the image.
   */
  public BannerInfo(String text, int font_color, int from_direction, int to_direction) {
    this.text = text;
    this.font_color = font_color;
    this.from_direction = from_direction;
    this.orig_to_direction = to_direction;
    reset();
  }
  /**
   * Width is the sum of letter widths and height the tallest letter: letters 10, 12 and 8 wide
   * give a 30 px strip, drawn at 0, 10 and 22 on black.
   */
  private final Image createImage() {
    Image[] letters = new Image[text.length()];
    int pos = 0;
    image_width = image_height = 0;
    for (int x = 0;x < text.length();x++) {
      // increase width and height here
      letters[x] = font.getImageDataEntry(text.charAt(x)+"_"+font_color).image;
      image_width += letters[x].getWidth(null);
      image_height = Math.max(letters[x].getHeight(null), image_height);
    }
    Image bb = Main.createBufferedImage(image_width, image_height); // Banner Image
    Graphics bbgc = bb.getGraphics();
    bbgc.setColor(Color.black);
    bbgc.fillRect(0, 0, image_width, image_height);

    // create the output image
    for (int x = 0;x < text.length();x++) {
      bbgc.drawImage(letters[x], pos, 0, null);
      pos += letters[x].getWidth(null);
    }
    return bb;
  }
  public final void dontMove() {
    to_direction = DONT_MOVE;
  }
  public final boolean paint(Graphics g) {
    if (image == null) {
      image = createImage();
      reset();
    }
    if (from_direction == FROM_TOP ||
        from_direction == FROM_BOTTOM ||
        from_direction == DONT_MOVE) {
      // Vertical movers are centered horizontally: a 640 px area and 200 px strip give x = 220.
      x_pos = width/2 - image_width/2;
    }

    g.drawImage(image, x_pos, y_pos, null);

    switch (to_direction) {
      // With a 30 px strip starting at -30, y steps by 2 and the 16th paint, drawn at 0, returns
      // true.
      case MOVE_DOWN:
        if (y_pos < 0) {
          y_pos += 2;
        } else {
          y_pos = 0;
          return true;
        }
        break;
      case MOVE_UP:
        // A top banner rises until fully hidden above the edge; any other rises to y = 0.
        if (from_direction == FROM_TOP) {
          if (y_pos > -image_height) {
            y_pos -= 2;
          } else {
            y_pos = -image_height;
            return true;
          }
        } else {
          if (y_pos > 0) {
            y_pos -= 2;
          } else {
            y_pos = 0;
            return true;
          }
        }
        break;
      case MOVE_LEFT:
        // Horizontal moves stop with the strip's right edge 5 px left of center: width 640 and a
        // 100 px strip give x = 215.
        if (x_pos > width/2-image_width-5) {
          x_pos -= 4;
        } else {
          x_pos = width/2-image_width-5;
          return true;
        }
        break;
      case MOVE_RIGHT:
        if (x_pos < width/2-image_width-5) {
          x_pos += 4;
        } else {
          x_pos = width/2-image_width-5;
          return true;
        }
        break;
    }
    return false;
  }
  public final void reset() {
    to_direction = orig_to_direction;
    if (from_direction == FROM_TOP) {
      y_pos = -image_height;
    } else if (from_direction == FROM_BOTTOM) {
      y_pos = image_height;
    } else if (from_direction == FROM_LEFT) {
      x_pos = -image_width;
    } else if (from_direction == FROM_RIGHT) {
      x_pos = width;
    }
  }
  public final static void setStaticInfo(int in_width, int in_height, mjFont in_font) {
    width = in_width;
    height = in_height;
    font = in_font;
  }
  public final void setText(String text) {
    this.text = text;
    image = null;
  }
}
