package com.jalbera.powerchips;

import com.jalbera.game_base.interfaces.TimerInterface;
import com.jalbera.game_base.tools.ImageDataEntry;
import com.jalbera.game_base.tools.TimerManager;
import com.jalbera.game_base.tools.mjFont;

import java.awt.Graphics;
import java.text.NumberFormat;

//*************************************************************************************
/**
*  Score text shown when points are awarded. It moves up the screen
*  until its timer marks it as done.
*<br><br>
*/
public class ScoreAwardedText implements TimerInterface	{

	//--------------------------------------------------------------------------------
	// how fast we move up the screen.
	//--------------------------------------------------------------------------------
	private static double MOVE_RATIO = 0.028;
	/**
	 * MOVE_RATIO is pixels per millisecond. A 40 ms gap moves 1.12, rounded to 1 pixel. Gaps of 17
	 * ms or less round to 0, so the text does not move.
	 */
	private int x = 0;
	private int y = 0;
	private int width = 0;
	private int height = 0;
	private static mjFont font = new mjFont("/data/fonts/font3.font");
	private ImageDataEntry[] image_letters = null;
	private static NumberFormat nf = null;
	//----------------------------------------------------------------
	/**
	* constructor. builds the score text centered on x and starts
	* the timer that ends it.
	*/
	public ScoreAwardedText( double points_awarded, int x, int y )	{
		
		// The formatter is shared and made on first use. With no fraction digits, 1234.6 gives
		// "$1,235" in an English locale.
		if (nf == null)	{
			nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(0);
		}
		this.x = x;
		this.y = y;

		this.setText("$"+nf.format(points_awarded));
		
		TimerManager.addTimer(this, 1000, null, false);
	} // end ScoreAwardedText

	//----------------------------------------------------------------
	/**
	* draws the score text.
	*/
	public boolean done = false;
	private long lastPaint = 0;
	public final void paint( Graphics g )	{

		if (done)
			return;
			
		long time = System.currentTimeMillis();
		
		int move_amount = 0;
		// The first paint has no earlier time, so it draws at the start y without moving.
		if (this.lastPaint != 0)
			move_amount = (int)Math.round((time-this.lastPaint) * MOVE_RATIO);
			
		this.y -= move_amount;
		this.lastPaint = time;

		int x_loc = this.x;
		for(int x=0;x<this.image_letters.length;x++)	{
			g.drawImage(this.image_letters[x].image, x_loc, this.y, null);
			x_loc += this.image_letters[x].width;
		}
	} // end paint

	//----------------------------------------------------------------------
	// builds the letter images for the text
	//----------------------------------------------------------------------
	private final void setText( String text )	{
		this.image_letters = new ImageDataEntry[text.length()];
		for(int x=0;x<text.length();x++)	{
			
			// Every character, including "$" and the grouping separator, needs an entry named char
			// + "_0" in the font.
			this.image_letters[x] = font.getImageDataEntry(text.charAt(x)+"_0");
			width += this.image_letters[x].width;
			height = Math.max(this.image_letters[x].height, this.height);
		}
		
		// Centres the text on the given x. A width of 60 at x 200 starts drawing at 170. Run once
		// only, since width keeps adding up.
		this.x -= width/2;
		
	} // end setText

	//----------------------------------------------------------------
	// marks the text as done when the timer fires.
	//----------------------------------------------------------------
	public final void timerCallBack( Object obj) {
		// done is set only here. After it, paint draws nothing.
		this.done = true;
	} // end timerCallBack
	
	public void timersComplete() {}
	
}
