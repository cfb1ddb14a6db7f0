package com.jalbera.game_base.tools;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.util.Hashtable;

/** Grabs and caches the pixel data of Images.
 */
class ImageHelper {
  private int image_width = 0;// width of Image
  private int image_height = 0;// height of Image
  private int start_x = 0;
  private int start_y = 0;
  private Image image = null;
  private int[] data = null;
  private PixelGrabber imagegrabber = null;
  private static Hashtable data_table = new Hashtable();

  /**
   * Pixel arrays are cached per Image, so later helpers for the same image share one array. The
   * image must be fully loaded, or the width and height are not yet known.
   */
  public ImageHelper(Image image) {
    this.image = image;
    image_width = image.getWidth(null);
    image_height = image.getHeight(null);

    // Now check to see if data has already been created for this image.
    // If it has, used the previously created information.
    if (data_table.get(image) != null) {
      data = (int[]) data_table.get(image);
      // All the information from this image has already been created; exit.
      return;
    }
    data = new int[image_width*image_height];

    try {
      imagegrabber = new PixelGrabber(image, 0, 0, image_width, image_height, data, 0, image_width);
      imagegrabber.grabPixels();
    } catch (Exception e) {
      e.printStackTrace();
    }
    data_table.put(image, data);
  }
  /** Gets width pixels of the given row, offset by the start position.
   */
  public final int[] getColData(int row, int width) {
    int[] out_data = new int[width];
    int start_pos = start_y * image_width + row * image_width + start_x;
    for (int x = 0;x < width;x++) {
      out_data[x] = data[start_pos+x];
    }
    return out_data;
  }
  public final void setStartXY(int start_x, int start_y) {
    this.start_x = start_x;
    this.start_y = start_y;
  }
}
