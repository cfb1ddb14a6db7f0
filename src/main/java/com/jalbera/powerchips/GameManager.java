package com.jalbera.powerchips;

import com.jalbera.game_base.Main;
import com.jalbera.game_base.interfaces.GameManagerInterface;
import com.jalbera.game_base.tools.SoundManager;
import com.jalbera.game_base.widgets.BaseWidget;

import java.awt.Graphics;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

//*************************************************************************************
/**
*         
*   This is the master game controller of the game. This class knows when
*   events occur and which widgets need to be shown. It keeps the active widgets
*   for each drawing level and handles the commands sent by the widgets.
*<br><br>
*/
public final class GameManager implements GameManagerInterface	{

	//-------------------------------------------------------
	// widgets are broken into different Hashtables. This is
	// to allow control over the drawing order of the
	// widgets.
	// The level determines the index within the array for each widget
	//-------------------------------------------------------
	private Hashtable[] active_widgets = new Hashtable[MAX_LEVELS];
	
	//-------------------------------------------------------
	// this holds all the widgets for the game. 
	//-------------------------------------------------------
	private Hashtable widget_table 	= null;
	
	//-------------------------------------------------------
	// determines if we have been initialized
	//-------------------------------------------------------
	private boolean initialized 	= false;
	private Graphics g = null;
	private GamePlay game_player = null;
	private boolean mute = false;
	private boolean pause = false;
	private boolean was_paused = false;
	private boolean instructions = false;
	
	/**
	 * Level constants are indexes into active_widgets. Levels are painted in rising order, so
	 * widgets on a higher level are drawn over those on lower ones. MAX_LEVELS is the array size.
	 */
	public static final int LEVEL_1 = 0;
	public static final int LEVEL_2 = 1;
	public static final int LEVEL_3 = 2;
	public static final int LEVEL_4 = 3;
	public static final int LEVEL_5 = 4;
	public static final int LEVEL_6 = 5;
	public static final int MAX_LEVELS = 6;
	
	/**
	 * Only levels up to this one are painted. It only grows as widgets are added and never shrinks
	 * when they are removed.
	 */
	private int max_level_used = LEVEL_1;
	
	/** constructor.*/
	public GameManager( )	{
		this.initialized = false;	
	}

	//-----------------------------------------------------------
	/**
	* adds a widget to our active widgets. used for paint routines
	*
	* @param name is the name of the widget in widget_table we want to show.
	* @param level is the drawing level the widget is added to.
	*/
	public final void addActiveWidget(String name, int level)	{
		// setWidgets and initialize must have run first. level must be from LEVEL_1 to LEVEL_6. An
		// unknown name is reported and ignored.
		BaseWidget w = (BaseWidget)widget_table.get(name);

		if (w == null)	{
			System.err.println("Widget ["+name+"] Not Found");
			return;
		}

		w.setActive(true);

		//------------------------------------------------------
		// now we can add it
		//------------------------------------------------------
		this.active_widgets[level].put(name, w);
		// Adding a name again on the same level replaces it. Adding it on another level leaves it
		// in both, which removeActiveWidget handles by clearing every level.
		this.max_level_used = Math.max(this.max_level_used, level);
	} // end addActiveWidget
	
	//-----------------------------------------------------------
	/**
	* paints the active widgets level by level and returns the image for this frame
	*/
	public final Image getNextImage()	{
		
		Enumeration keys;
		String key;
		BaseWidget w;
		
		// Levels are drawn bottom to top. Within one level the Hashtable gives no fixed order, so
		// widgets that overlap belong on different levels.
		for(int x=LEVEL_1;x<=this.max_level_used;x++)	{
		
			keys = this.active_widgets[x].keys();

			while (keys.hasMoreElements())	{

				key = (String)keys.nextElement();

				if (key != null)	{
					w = (BaseWidget)this.active_widgets[x].get(key);

					if (w != null)
						w.paint();
					else
						System.out.println("*** ERROR *** [001] [Widget is null]");
					
				} else
					System.out.println("*** ERROR *** [002] [Name is null]");
			} // end while
		} // end for
		
		return(BaseWidget.getImage());
	} // end getNextImage
	
	//------------------------------------------------------
	/**
	* method returns the widget requested.
	*
	* @return the widget, or null if the widget is not found.
	*/
	public final BaseWidget getWidget(String name )	{
		return((BaseWidget)widget_table.get(name));
	} // end get widget

	//-----------------------------------------------------------
	/**
	* method deactivates the widget and removes it from all levels
	*
	* @param name_id id of the widget we wish to remove.
	*/
	public final void removeActiveWidget(String name_id)	{

		BaseWidget	w = this.getWidget(name_id);

		if (w.isActive())
			w.setActive(false);

		// Every level is cleared, not just those up to max_level_used, because a name may sit on
		// any level. Removing a name a level lacks does nothing.
		for(int x=LEVEL_1;x<MAX_LEVELS;x++)	{
			this.active_widgets[x].remove(name_id);
		}

	} // end removeActiveWidget

	//-------------------------------------------------------
	/**
	* changes the status the game is in. Its determined
	* by a button press.
	*
	* @param status the new status of the game.
	*/
	private final void handleChangeStatus( String status )	{

		// Matching ignores case, and an unknown status does nothing.
		if (status.equalsIgnoreCase("STATUS_NEW_NORMAL_GAME"))	{
			this.game_player.startNewGame(GamePlay.NORMAL_GAME);
		} else if (status.equalsIgnoreCase("STATUS_NEW_TA_GAME"))	{
			this.game_player.startNewGame(GamePlay.TA_GAME);
		}

	} // end handleChangeStatus

	//----------------------------------------------------------------
	/**
	* sets the pause flag
	*/
	public final void setPause(boolean pause)	{
		this.pause = pause;
	} // end setPause

	//----------------------------------------------------------------
	/**
	* sets the table holding all the widgets of the game
	*/
	public final void setWidgets(Hashtable h)	{
		this.widget_table = h;

	} // end setWidgets

	//----------------------------------------------------------------
	/**
	* handles a command sent by a widget
	* @param id is the command id we wish to handle.
	* @param args is the argument of the command.
	*/
	public final void handleEvent(String id, String args)	{

		//--------------------------------------------------------
		// change screen based upon the button press
		//--------------------------------------------------------
		if (id.equals("CHANGE_STATUS"))	{
			// Start-game buttons are ignored while paused or while help is shown.
			if (!this.pause && !this.instructions)
				this.handleChangeStatus(args);
		} else if (id.equals("QUIT"))	{
			Main.endGame();
		} else if (id.equals("GOTO_URL"))	{
			this.openURL(args);
		} else if (id.equals("PAUSE"))	{

			// While help is open, the pause flag stays forced on. The Pause widget is sent another
			// release instead of toggling the flag.
			if (this.instructions)	{
				this.getWidget("PlayFrame.Pause").mouseReleased();
			} else	{
				this.pause = !this.pause;
				this.game_player.pause(this.pause);
			}
		} else if (id.equals("SOUND"))	{
			SoundManager.play(args);
		} else if (id.equals("MUTE"))	{
			this.mute = !this.mute;
			SoundManager.mute(this.mute);
		} else if (id.equals("SHOW_HELP"))	{
			this.instructions = true;
			// The pause state from before help opened is kept so CLOSE_HELP can restore it. Pause
			// is forced on while help is shown.
			this.was_paused = this.pause;
			this.pause = true;
			this.game_player.pause(this.pause);
			// The Pause widget gets a release only when the game was running. CLOSE_HELP sends the
			// matching release under the same test.
			if (!this.was_paused)
				this.getWidget("PlayFrame.Pause").mouseReleased();
				
			this.addActiveWidget("PlayFrame.Instructions1", LEVEL_3);
			this.addActiveWidget("PlayFrame.CloseButton", LEVEL_4);
			this.addActiveWidget("PlayFrame.NextButton", LEVEL_4);
		} else if (id.equals("CLOSE_HELP"))	{
			this.instructions = false;
			this.pause = this.was_paused;
			this.game_player.pause(this.pause);
			if (!this.was_paused)
				this.getWidget("PlayFrame.Pause").mouseReleased();
				
			// Help can be closed from either page, so both pages and both page buttons are
			// removed.
			this.removeActiveWidget("PlayFrame.Instructions1");
			this.removeActiveWidget("PlayFrame.Instructions2");
			this.removeActiveWidget("PlayFrame.CloseButton");
			this.removeActiveWidget("PlayFrame.NextButton");
			this.removeActiveWidget("PlayFrame.BackButton");
		} else if (id.equals("NEXT_HELP"))	{
			// Page 1 and its Next button are swapped for page 2 and Back. CloseButton stays on
			// LEVEL_4 throughout.
			this.removeActiveWidget("PlayFrame.Instructions1");
			this.removeActiveWidget("PlayFrame.NextButton");
			this.addActiveWidget("PlayFrame.Instructions2", LEVEL_3);
			this.addActiveWidget("PlayFrame.BackButton", LEVEL_4);
		} else if (id.equals("BACK_HELP"))	{
			this.removeActiveWidget("PlayFrame.Instructions2");
			this.removeActiveWidget("PlayFrame.BackButton");
			this.addActiveWidget("PlayFrame.Instructions1", LEVEL_3);
			this.addActiveWidget("PlayFrame.NextButton", LEVEL_4);

		}

	} // end handleEvent

	//----------------------------------------------------------------
	/**
	* Initialize the game. creates the widget levels and the game player.
	*/
	public final void initialize()	{

		//-----------------------------------------------------------
		// all arrays are ready
		//-----------------------------------------------------------
		for(int x=LEVEL_1;x<MAX_LEVELS;x++)	{
			// Every level needs its own table before any add, remove or paint, or those calls find
			// null.
			this.active_widgets[x] = new Hashtable();
		}

		//-----------------------------------------------------------
		// class is intialized
		//-----------------------------------------------------------
		this.initialized = true;
		
		this.game_player = new GamePlay(this);

	} // end initialize

	//----------------------------------------------------------------------
	/**
	* opens a url. args holds the url and the target window separated
	* by whitespace.
	*/
	private final void openURL(String args)	{
		
		// args is split on spaces and tabs. The first token is the URL and the second is the
		// target, so a URL cannot contain spaces. Further tokens are ignored.
		StringTokenizer st = new StringTokenizer(args, " \t");
		String url = st.nextToken();
		String target = st.nextToken();
		
		Main.openURL(url, target);
		
	}
	
	//--------------------------------------------------------------------------------
	/**
	* start the thing off
	*/
	public final void play(Graphics g)	{

		this.g = g;
		
		// Clears a fixed area of 450 by 335.
		g.clearRect(0, 0, 450, 335);

		this.setupInitialActiveWidgets();
		// The widgets are activated first, then their displays are reset to zero for a fresh
		// screen.
		this.getWidget("PlayFrame.ScoreText").setTextFont("1");
		this.getWidget("PlayFrame.ScoreText").setText("0");
		this.getWidget("PlayFrame.TimeLeftText_Min").setText("0");
		this.getWidget("PlayFrame.TimeLeftText_Sec1").setText("0");
		this.getWidget("PlayFrame.TimeLeftText_Sec2").setText("0");
		this.getWidget("PlayFrame.GroupsLeftText").setText("0");
		this.getWidget("PlayFrame.RoundText").setText("0");
	} // end play

	//----------------------------------------------------------------------
	/**
	* setup inital active widget screen
	*/
	private final void setupInitialActiveWidgets()	{

		// The frame goes on LEVEL_1 so it is painted beneath everything. Help pages use LEVEL_3
		// and their buttons use LEVEL_4, above this screen.
		this.addActiveWidget("Main.PlayFrame", LEVEL_1);

		this.addActiveWidget("PlayFrame.BannerAd", LEVEL_2);
		this.addActiveWidget("PlayFrame.ScoreText", LEVEL_2);
		this.addActiveWidget("PlayFrame.TimeLeftText_Min", LEVEL_2);
		this.addActiveWidget("PlayFrame.TimeLeftText_Sec1", LEVEL_2);
		this.addActiveWidget("PlayFrame.TimeLeftText_Sec2", LEVEL_2);
		this.addActiveWidget("PlayFrame.GroupsLeftText", LEVEL_2);
		this.addActiveWidget("PlayFrame.RoundText", LEVEL_2);

		this.addActiveWidget("PlayFrame.Mute", LEVEL_2);
		this.addActiveWidget("PlayFrame.Pause", LEVEL_2);
		
		this.addActiveWidget("PlayFrame.NormalGameButton", LEVEL_2);
		this.addActiveWidget("PlayFrame.TAGameButton", LEVEL_2);
		this.addActiveWidget("PlayFrame.InstructionsButton", LEVEL_2);
		this.addActiveWidget("PlayFrame.QuitButton", LEVEL_2);

		
		this.addActiveWidget("PlayFrame.JalbeRa", LEVEL_2);
		
	}
}
