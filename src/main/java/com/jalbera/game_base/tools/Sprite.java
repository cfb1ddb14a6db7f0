package com.jalbera.game_base.tools;

import com.jalbera.game_base.Main;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * loads and holds the images to create a moving sprite.
 */
public class Sprite {
    /**
     * images to determine if image already loaded in memory
     */
    private static Hashtable image_table = new Hashtable();
	/**
	 * One entry per frame, in config order: every frame of the first strip, then the next strip.
	 * Its length is the sum of all strip column counts.
	 */
	private Image images[] = null;
	private Vector sprite_coordinates = new Vector();
	private MediaTracker tracker = null;
	private String image_file = null;
	private String tga_file = null;
	private String config_file = null;
    private int rows = 0;
    private int num_images = 0;
	private int current_image = 0;
	public int width = 0;
	public int height = 0;

    /**
     * Constructor for the Sprite object
     *
     * @param config_file  full file path to image configuration file
     */
	public Sprite(String config_file) {
		this.config_file = config_file;
		// Must run before loadImage, which needs the file names, frame size and num_images set
		// here.
		readConfigFile(config_file);
		loadImage();
	}

	/**
	 * the image at the current position
	 *
	 * @return   the Image
	 */
    public final Image getImage() {
        return(images[current_image]);
    }

	/**
	 * image at a specific position
	 *
	 * @param index  position of image to get
	 * @return       the Image
	 */
    public final Image getImage(int index) {
        return(images[index]);
    }


    /**
     * gets a specific image in memory if it has already been read otherwise reads new image
     *
     * @param image_file  .gif or .jpg file
     * @param tga_file .tga file
     * @return Image
     */
    private static final Image getImage(String image_file,String tga_file) {
        // The cache is keyed by image_file only, so a later request with the same image_file but a
        // different tga_file gets the first image loaded.
        Image img = (Image)Sprite.image_table.get(image_file);
        if (img == null) {
            img = Downloader.getImageEntry(image_file,tga_file);
            Sprite.image_table.put(image_file,img);
        }
        return(img);
    }

    /**
     * gets the next image in the image file
     *
     * @return   The NextImage
     */
	public final Image getNextImage() {
	    current_image++;
		// Wraps to the first frame; with 4 frames, index 3 advances to 0.
		if (current_image>=images.length) current_image=0;
		return(images[current_image]);
	}

    /**
     * gets the index of the next image in the image file
     *
     * @return   The NextImageIndex
     */
    public final int getNextImageIndex() {
        // Only looks ahead and leaves current_image unchanged.
        if (current_image+1>=images.length) return(0);
        return(current_image+1);
    }


    /**
     * loads the image from the file
     */
	private final void loadImage() {
        Image img = Sprite.getImage(image_file,tga_file);
        // Sized from the config totals. Any frame not filled in below stays null.
        images = new Image[num_images];

		// If anything here throws, the trace is printed and the remaining frames stay null.
		try {
			//grab the pixels of the source image
            ImageHelper helper = new ImageHelper(img);
            int image_num = 0;

            //create a loop loading only as many images as specified in the file
            for (int x=0;x<sprite_coordinates.size();x++) {
                SpriteCoordinates sc = (SpriteCoordinates)sprite_coordinates.elementAt(x);
                for (int counter=0;counter<sc.num_cols;counter++) {
					int[] new_image_data = new int[width*height];
                    int pos = 0;
                    // Frames in a strip sit side by side. With width 32, frame 2 starts at
                    // start_x+64.
                    helper.setStartXY(sc.start_x+counter*width,sc.start_y);
                    for(int row=0;row<height;row++) {
                        int [] col_data = helper.getColData(row,width);
                        for(int col=0;col<width;col++) {
                            new_image_data[pos++] = col_data[col];
                        }
                    }
                    // image_num runs across every strip, so it is not reset per strip.
                    images[image_num++] = Main.createBufferedImage(new MemoryImageSource(width,height,new_image_data,0,width));
			    }
            }
		} catch(Exception e) {e.printStackTrace();}
	}

    /**
     * reads the sprite config file
     *
     * @param config_file  full file path to image configuration file
     */
	private final void readConfigFile(String config_file) {
		try (BufferedReader br = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream(config_file)))) {

            // Config layout: image file, tga file, a line with "width height", the strip count,
            // then for each strip a column-count line and a line with "start_x start_y".
            image_file = br.readLine();
            tga_file = br.readLine();

            StringTokenizer st = new StringTokenizer(br.readLine()," \t");
			width   = Integer.parseInt(st.nextToken());
			height    = Integer.parseInt(st.nextToken());

			rows = Integer.parseInt(br.readLine());

			for(int x=0;x<rows;x++) {
				int cols = Integer.parseInt(br.readLine());

				st = new StringTokenizer(br.readLine()," \t");
				int start_x = Integer.parseInt(st.nextToken());
				int start_y = Integer.parseInt(st.nextToken());

				sprite_coordinates.addElement(new SpriteCoordinates(cols,start_x,start_y));
                // Total frames across all strips, used to size the images array.
                num_images += cols;
			}
        } catch( Exception e ) { e.printStackTrace();}
	}

	/**
	 * One horizontal strip of num_cols frames starting at (start_x, start_y).
	 */
	private class SpriteCoordinates {
		public int num_cols = 0;
		public int start_x = 0;
		public int start_y = 0;
		public SpriteCoordinates(int num_cols,int start_x, int start_y) {
			this.num_cols = num_cols;
			this.start_x = start_x;
			this.start_y = start_y;
		}
	}
}
