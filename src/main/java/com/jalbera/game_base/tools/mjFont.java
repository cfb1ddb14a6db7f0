package com.jalbera.game_base.tools;

import com.jalbera.game_base.Main;

import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * a font object that is capable of drawing text.
 *
 */
public class mjFont {
  /**
   * Grabs every pixel of the image once. Regions are then read from that flat array.
   */
  private class ImageHelper {
    private int image_width = 0;
    private int image_height = 0;
    private int start_x = 0;
    private int start_y = 0;
    private Image image = null;
    private int[] data = null;
    private PixelGrabber imagegrabber = null;

    /**
     * Constructor for the image helper, grabs the pixels of the image
	 * and populates this image helper
     *
     * @param  image  the image to read the pixel data from
     */
    public ImageHelper(Image image) {
      this.image = image;
      // The image must already be loaded, because AWT reports -1 while the size is unknown.
      image_width = image.getWidth(null);
      image_height = image.getHeight(null);
      data = new int[image_width * image_height];
      try {
        // Scan size image_width puts pixel (x,y) at data[y*image_width+x].
        imagegrabber = new PixelGrabber(image,0,0,image_width,image_height,data,0,image_width);
        imagegrabber.grabPixels();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * gets an int array of the rgb data of a specified row
     *
     * @param row the row to return data for
     * @param width how many columns to return data for
     * @return int array of the requested
     */
    public final int[] getColData(int row, int width) {
      int[] out_data = new int[width];
      // Example: image_width 100, start (10,20), row 3 gives 23*100+10 = 2310.
      int start_pos = start_y * image_width + row * image_width + start_x;
      // There is no bounds check, so the requested region must lie inside the image.
      for (int x = 0; x < width; x++) out_data[x] = data[start_pos + x];
      return(out_data);
    }

    /**
     * sets the coordinates that data will be returned relative to
     *
     * @param start_x x coordinates of the root position
     * @param start_y y coordinates of the root position
     */
    public final void setStartXY(int start_x,int start_y) {
      this.start_x = start_x;
      this.start_y = start_y;
    }
  }

  /**
   * One glyph column: the character, its top-left corner and its size.
   */
  private class FontCoordinates {
    public String ch = null;
    public int width = 0;
    public int height = 0;
    public int x = 0;
    public int y = 0;
    public FontCoordinates(String ch, int x, int y, int width, int height) {
      this.ch = ch;
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
    }
  }

    private Image images[] = null;
    private Vector font_coordinates = new Vector();
    /**
     * Maps keys of the form character + "_" + variant row to ImageDataEntry.
     */
    private Hashtable table = new Hashtable();
    private String image_file = null;
    private String tga_file = null;
    private int rows = 0;
    private int cols = 0;
    private int num_images = 0;
	private int current_image = 0;
    public int height = 0;

    /**
     * Constructor for the font, reads the configuration file and loads the images into memory
     *
     * @param  config_file  file with full path to image configuration file
     */
    public mjFont(String config_file) {
      // Must run before loadImage, which needs the file names, rows and glyph list set here.
      readConfigFile(config_file);
      loadImage();
    }


    /**
     * Key is character + "_" + row, e.g. "A_0". Returns null for unknown keys.
     */
    public final ImageDataEntry getImageDataEntry(String ch) {
      return((ImageDataEntry)table.get(ch));
    }


    /**
     * reads all the sprites from the image file and creates buffered images of them
     *
     */
    private final void loadImage() {
      // Not cached, unlike Sprite, so each font loads its own copy.
      Image img = Downloader.getImageEntry(image_file,tga_file);

      try {
        ImageHelper helper = new ImageHelper(img);
        for(int x=0;x<font_coordinates.size();x++) {
          FontCoordinates fc = (FontCoordinates)font_coordinates.elementAt(x);
          // Each glyph has `rows` variants stacked one height apart. With height 16, variant 2
          // starts at fc.y+32.
          for(int row=0;row<rows;row++) {
            int[] new_image_data = new int[fc.width*fc.height];

            int pos = 0;
            helper.setStartXY(fc.x,fc.y+row*fc.height);
            for(int _row=0;_row<fc.height;_row++) {
              int [] col_data = helper.getColData(_row,fc.width);
              for(int col=0;col<fc.width;col++) {
                new_image_data[pos++] = col_data[col];
              }
            }
            img = Main.createBufferedImage(new MemoryImageSource(fc.width,fc.height,new_image_data,0,fc.width));
            table.put(fc.ch +"_"+row,new ImageDataEntry(img,new_image_data,fc.width,fc.height));
          }
        }
      } catch(Exception e) {e.printStackTrace();}
    }

    /**
     * reads the image configuration file where the images are defined for the font
     *
     * @param  config_file  file with full path to image configuration file
     */
    private final void readConfigFile(String config_file) {
		try (BufferedReader br = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream(config_file)))) {

            // Config layout: image file, tga file, glyph height, a line with "rows cols", then for
            // each of cols glyphs a character line and a line with "x y width".
            image_file = br.readLine();
            tga_file = br.readLine();

			height = Integer.parseInt(br.readLine());

            StringTokenizer st = new StringTokenizer(br.readLine()," \t");
			rows = Integer.parseInt(st.nextToken());
            cols = Integer.parseInt(st.nextToken());

            for(int y=0;y<cols;y++) {
                String ch = br.readLine();

                st = new StringTokenizer(br.readLine()," \t");
                int xx = Integer.parseInt(st.nextToken());
                int yy = Integer.parseInt(st.nextToken());
                int width = Integer.parseInt(st.nextToken());

                // Every glyph shares the single height read above.
                font_coordinates.addElement(new FontCoordinates(ch,xx,yy,width,height));
            }
        } catch( Exception e ) {e.printStackTrace();}
        // Outside the try, so it is set even when reading fails partway.
        num_images = rows*cols;
    }
}
