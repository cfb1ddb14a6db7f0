/*
 * Shows the loading screen while the game's media loads. initialize must run first: it stores the
 * Main component, creates two screen-sized back buffers and blocks until the five loading-screen
 * images are in. After that, each mediaLoadComplete call redraws a whole frame, including a
 * progress bar sized by the percentage, into one buffer, and paint copies the most recently
 * finished buffer to the screen.
 */
package com.jalbera.powerchips;

import com.jalbera.game_base.Main;
import com.jalbera.game_base.interfaces.StartupInterface;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;

//****************************************************************************************************
/**
*    Startup class implementions.
*/
public class Startup implements StartupInterface	{

	//-----------------------------------------------------------
	/**
	* points for each for starting bitmaps
	*/
	public static final Point LOADING_POINT 		= new Point(135, 197);
	public static final Point LOGO_POINT 			= new Point(135, 38);
	public static final Point BAR1_POINT 			= new Point(17, 229);
	public static final Point BAR2_POINT 			= new Point(23, 235);
	public static final Point ADDR_POINT 			= new Point(127, 305);

	private Image loading 				= null;
	private Image logo	 					= null;
	private Image progress_bar1 			= null;
	private Image progress_bar2 			= null;
	private Image web_address 				= null;
	
	private Main main = null;
	private Image   bi []   			= new Image[2];
	private Graphics big []   		= new Graphics[2];
	public boolean finished = false;

	/**
	 * Counts completed frames; its parity picks which of the two buffers is drawn into next.
	 */
	private int index = 0;

	//----------------------------------------------------------------------
    /**
    * returns true once loading has finished
    */
    public final boolean done()	{
	    // Becomes true only in mediaLoadComplete, once a percentage of 95 or more arrives.
	    return this.finished;

	} // end done

	//-----------------------------------------------------------
	public void initialize( Main main )	{
		this.main = main;
	
		// Both buffers are sized to the component as it is when initialize runs.
		for(int x=0;x<2;x++)	{
			bi [x] 			= Main.createBufferedImage(main.getSize().width, main.getSize().height);
			big[x]	        = bi[x].getGraphics();
		}
		
		this.loadImages();
	} // end initialize

	//----------------------------------------------------------------------
    /**
    * load all the images of the loading screen
    */
    private final void loadImages()	{

		loading				= this.main.getImage( this.getClass().getResource( "/data/bitmaps/loading.jpg"));
		logo					= this.main.getImage( this.getClass().getResource( "/data/bitmaps/MJLogo.jpg"));
		progress_bar1		= this.main.getImage( this.getClass().getResource( "/data/bitmaps/progbar1.jpg"));
		progress_bar2		= this.main.getImage( this.getClass().getResource( "/data/bitmaps/progbar2.gif"));
		web_address			= this.main.getImage( this.getClass().getResource( "/data/bitmaps/webaddress.jpg"));

		MediaTracker tracker = new MediaTracker( this.main );

		tracker.addImage(this.loading, 0);
		tracker.addImage(this.logo, 1);
		tracker.addImage(this.progress_bar1, 2);
		tracker.addImage(this.progress_bar2, 3);
		tracker.addImage(this.web_address, 4);

		try	{
			// Blocks until every tracked image has finished loading or failed; an interruption is
			// printed and startup continues.
			tracker.waitForAll();
		} catch (Exception e) { e.printStackTrace(); }

	} // end loadImages

	//----------------------------------------------------------------------
    /**
    * callback with the loading progress
    */
    public final void mediaLoadComplete( int percent )	{

		// Anything from 95 up counts as complete, so a report of 96 draws the full bar and ends
		// loading.
		if (percent >= 95)	{
			percent = 100;
			this.finished = true;
		}

		//----------------------------------------------------------------
		// draw the next loading frame into the back buffer.
		//----------------------------------------------------------------
		int width = (int)(this.progress_bar2.getWidth(null)*(percent/100.0));
		int height = this.progress_bar2.getHeight(null);

		// Each frame is rebuilt from scratch on black, so nothing from the buffer's previous frame
		// shows through.
		this.big[this.index%2].setColor(Color.black);
	    this.big[this.index%2].fillRect(0, 0, this.main.getSize().width, this.main.getSize().height);
	    this.big[this.index%2].drawImage(this.logo, LOGO_POINT.x, LOGO_POINT.y, null);
	    this.big[this.index%2].drawImage(this.loading, LOADING_POINT.x, LOADING_POINT.y, null);
	    this.big[this.index%2].drawImage(this.progress_bar1, BAR1_POINT.x, BAR1_POINT.y, null);
	    this.big[this.index%2].drawImage(this.web_address, ADDR_POINT.x, ADDR_POINT.y, null);
	    // Copies only source columns 0 to width of the bar image into an equal-sized area at
	    // BAR2_POINT, so the bar is cropped rather than scaled; a 200 px bar at 40 percent shows
	    // its left 80 px.
	    this.big[this.index%2].drawImage(this.progress_bar2,
	    							BAR2_POINT.x, 
	    							BAR2_POINT.y, 
	    							BAR2_POINT.x + width, 
	    							BAR2_POINT.y + height, 
	    							0, 0, width, height, null);
	    
		// Incremented after drawing, so (index-1)%2 in paint names the buffer just completed while
		// the next call writes into the other one.
		this.index++;

	} // end mediaLoadComplete


	//----------------------------------------------------------------
	/**
	* draws the last completed loading frame.
	*/
	public final void paint( Graphics g )	{
		// Before the first progress frame no buffer holds a picture, and index-1 would be -1,
		// which is not a valid array index.
		if (this.index <= 0)
			return;

		g.drawImage(this.bi[(this.index-1)%2], 0, 0, main);
		
		
	} // end paint


}
