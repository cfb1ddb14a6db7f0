/*
 * Plain holder pairing an Image with its pixel array and dimensions; BannerInfo reads only its
 * image field.
 */
package com.jalbera.game_base.tools;

import java.awt.Image;

public class ImageDataEntry {
  public Image image = null;
  public int[] data = null;
  public int width = 0;
  public int height = 0;
  public ImageDataEntry(Image image, int[] data, int width, int height) {
    this.image = image;
    this.data = data;
    this.width = width;
    this.height = height;
  }
}
