/*
 * Runs one chip-clearing board game: a 12 by 13 grid of ChipQuadrant cells fills from the top as
 * rows of DroppingChip objects fall, and presses on the play field clear groups of matching or
 * special chips for points. A repeating unnamed timer calls timerCallBack, which steps a
 * three-state drop cycle. The same method also handles named timers for the intro, the stopwatch
 * slowdown, the countdown and the level goal. It collapses the board when ChipQuadrant.collapse is
 * raised, then paints into one of two back buffers before handing that buffer to the field widget.
 * mousePushed collects cells in marked_for_deton, scores them, turns them into fireworks and
 * empties the list. reset, reached through startNewGame, registers this object as the field's
 * mouse listener and builds the board, so it runs before any press arrives.
 */
package com.jalbera.powerchips;

import com.jalbera.game_base.Main;
import com.jalbera.game_base.interfaces.TimerInterface;
import com.jalbera.game_base.interfaces.WidgetMouseListener;
import com.jalbera.game_base.tools.SoundManager;
import com.jalbera.game_base.tools.TimerManager;
import com.jalbera.game_base.widgets.BaseWidget;

import java.awt.Graphics;
import java.awt.Image;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Vector;

public class GamePlay implements TimerInterface, WidgetMouseListener, Runnable
	{
	/**
	 * Values for startNewGame: NORMAL_GAME plays untimed, and any other value starts a timed game.
	 */
	public static final int NORMAL_GAME=0;
	public static final int TA_GAME=1;

	private static final int COL_1=0;
	private static final int COL_2=1;
	private static final int COL_3=2;
	private static final int COL_4=3;
	private static final int COL_5=4;
	private static final int COL_6=5;
	private static final int COL_7=6;
	private static final int COL_8=7;
	private static final int COL_9=8;
	private static final int COL_10=9;
	private static final int COL_11=10;
	private static final int COL_12=11;

	private static final int ROW_1=0;
	private static final int ROW_2=1;
	private static final int ROW_3=2;
	private static final int ROW_4=3;
	private static final int ROW_5=4;
	private static final int ROW_6=5;
	private static final int ROW_7=6;
	private static final int ROW_8=7;
	private static final int ROW_9=8;
	private static final int ROW_10=9;
	private static final int ROW_11=10;
	private static final int ROW_12=11;
	private static final int ROW_13=12;

	/**
	 * Columns 0..11 and rows 0..12. Row 0 is never a press target or a collapse source, and a chip
	 * left in row 1 when a new row is released ends the game.
	 */
	private static final int COLS=12;
	private static final int ROWS=13;

	/**
	 * Indexed by ChipInformation type constants, both directly here and through the index
	 * DistributionTable.getRandomChip returns, so the entry order must match those constants.
	 */
	private ChipInformation chip_info_list[]=
		{
		new ChipInformation("/data/sprites/chips_5.spr",ChipInformation.CHIPS_5),
		new ChipInformation("/data/sprites/chips_10.spr",ChipInformation.CHIPS_10),
		new ChipInformation("/data/sprites/chips_25.spr",ChipInformation.CHIPS_25),
		new ChipInformation("/data/sprites/chips_50.spr",ChipInformation.CHIPS_50),
		new ChipInformation("/data/sprites/chips_nuke.spr",ChipInformation.CHIPS_NUKE),
		new ChipInformation("/data/sprites/chips_rainbow.spr",ChipInformation.CHIPS_RAINBOW),
		new ChipInformation("/data/sprites/chips_row.spr",ChipInformation.CHIPS_ROW),
		new ChipInformation("/data/sprites/chips_col.spr",ChipInformation.CHIPS_COL),
		new ChipInformation("/data/sprites/chips_stopwatch.spr",ChipInformation.CHIPS_STOPWATCH),
		new ChipInformation("/data/sprites/chips_2x_5.spr",ChipInformation.CHIPS_2X_5),
		new ChipInformation("/data/sprites/chips_2x_10.spr",ChipInformation.CHIPS_2X_10),
		new ChipInformation("/data/sprites/chips_2x_25.spr",ChipInformation.CHIPS_2X_25),
		new ChipInformation("/data/sprites/chips_2x_50.spr",ChipInformation.CHIPS_2X_50),
		new ChipInformation("/data/sprites/chips_4x_5.spr",ChipInformation.CHIPS_4X_5),
		new ChipInformation("/data/sprites/chips_4x_10.spr",ChipInformation.CHIPS_4X_10),
		new ChipInformation("/data/sprites/chips_4x_25.spr",ChipInformation.CHIPS_4X_25),
		new ChipInformation("/data/sprites/chips_4x_50.spr",ChipInformation.CHIPS_4X_50),
		new ChipInformation("/data/sprites/fireworks.spr",ChipInformation.CHIPS_FIRE_WORKS)
		};

	/**
	 * In the intro, whole rows drop at once. Later rows are presented one chip per column at
	 * drop_rate intervals. DROPPING waits until every falling chip has landed.
	 */
	private static final int STATUS_INTRO_PRESENT_NEW_CHIPS=0;
	private static final int STATUS_PRESENT_NEW_CHIPS=1;
	private static final int STATUS_DROPPING_NEW_CHIPS=2;
	private static final int STATUS_GAME_OVER=3;

	private ChipQuadrant board[][]= new ChipQuadrant[COLS][ROWS];
	private GameManager manager=null;
	/**
	 * Cells chosen for the current clear, kept unique by identity. mousePushed only starts a clear
	 * while this list is empty, and it empties the list before returning.
	 */
	private Vector marked_for_deton=new Vector();
	private Vector score_awarded_list=new Vector();
	private Vector dropping_chips=new Vector();
	/**
	 * Cells already visited by the current flood fill. It must be cleared between fills, or a
	 * later fill stops at cells an earlier one saw.
	 */
	private Hashtable checked_table=new Hashtable();
	private double score=0;
	/**
	 * Groups still to clear for the level goal, reset from getChipsLeft. Reaching 0 triggers the
	 * GOAL timer.
	 */
	private double chips_left=50;
	private int level=1;
	private int intro_drop_count=0;
	private int current_status=STATUS_INTRO_PRESENT_NEW_CHIPS;
	/**
	 * Lets DROPPING return to whichever state started the drop.
	 */
	private int last_status=STATUS_INTRO_PRESENT_NEW_CHIPS;
	private int current_chip_displaying=0;
	/**
	 * Index of the back buffer last drawn and shown. Each unpaused frame flips it.
	 */
	private int current_bi=0;
	private int game_type=NORMAL_GAME;
	private int drop_speed=10;

	private long last_chip_displayed=0;
	private long last_paint=0;
	private NumberFormat nf=NumberFormat.getInstance();
	/**
	 * Stays true until INTRO_OVER fires 3 s after reset, and presses are ignored meanwhile.
	 */
	private boolean intro=true;
	private boolean warning=false;
	private boolean paused=false;
	private boolean first_display=true;
	private boolean timed_game=false;
	/**
	 * False while the countdown digits are hidden during the last-ten-seconds flash.
	 */
	private boolean timer_showing=true;
	/**
	 * True while a stopwatch slowdown is active, so a second stopwatch does not slow the rate
	 * again.
	 */
	private boolean stop_watch=false;
	private boolean game_over=false;
	private boolean playing_time_warn=false;
	private boolean debug=false;

	/**
	 * Set once a batch of landed chips has played CHIPS_FALLING. The intro and present states
	 * reset it each tick, so each drop plays the sound once.
	 */
	private boolean played_chips_falling=false;

	/**
	 * Pixel position of cell (0,0) in the field image. Cells are 25 pixels apart on both axes.
	 */
	private static final int X_OFFSET=145;
	private static final int Y_OFFSET=5;

	private Image orig_field_image=null;
	private BaseWidget field_widget=null;

	/**
	 * Two back buffers and their graphics, shared by every instance because they are static. The
	 * first reset creates them at the field image's size.
	 */
	private static Image bi[]=new Image[2];
	private static Graphics gc[]= new Graphics[2];

	/**
	 * Both tables are indexed by min(level-1,9). Level 1 pre-fills 3 rows and starts with 65 s.
	 * Levels 10 and up pre-fill 6 rows and start with 45 s.
	 */
	private static final int PRE_POP_ROWS[]={3,3,4,4,4,5,5,5,6,6};
	private static final int STARTING_TIME[]={65000,65000,65000,70000,80000,75000,70000,65000,60000,45000};
	/**
	 * The drop interval eases from 450 ms at level 1 to 200 ms at level 15, then stays there.
	 */
	private static final int GAME_MAX_SPEED_LEVEL=15;
	private static final int GAME_START_DROP_RATE=450;
	private static final int GAME_MAX_DROP_RATE=200;

	private int drop_rate=GAME_START_DROP_RATE;

	private int time_left=0;


	public GamePlay(GameManager manager)
		{
		field_widget=null;

		this.manager=manager;

		// Score, goal and level are shown as whole numbers.
		nf.setMaximumFractionDigits(0);
		}

	/**
	 * Adds countdown time for a clear: 1000 ms times the multiplier, divided by 2, or from level
	 * 10 by 2 + level/50 capped at 2.3. At level 1, multiplier 3 adds 1500 ms. At level 10,
	 * multiplier 1 adds 1000/2.2, about 454 ms, and the sum is truncated into the int field.
	 */
	private final void addTimeToTimer(double multiplier)
		{
		double factor=2;

		if(level>=10)
			{
			factor=Math.min(2.30,2.0+(level/(double)50));
			}

		time_left+=(1000*multiplier)/factor;
		}

	/**
	 * Recursive four-way flood fill that marks every in-bounds cell reachable from the start whose
	 * chip chip.isPeer accepts. checked records each newly seen cell even when it does not match,
	 * so each cell is tested at most once per fill.
	 */
	private final void checkNeighbor(int col,int row,ChipInformation chip)
		{
		if(col>=COLS || col<0 || row>=ROWS || row<0)
			{
			return;
			}

		if(!markedForDelete(col,row) && !checked(col,row))
			{
			if(chip.isPeer(board[col][row].getChipInformation()))
				{
				markForDeletion(col,row);

				checkNeighbor(col+1,row,chip);
				checkNeighbor(col-1,row,chip);
				checkNeighbor(col,row+1,chip);
				checkNeighbor(col,row-1,chip);
				}
			}
		}

	/**
	 * Returns whether the cell was already visited, and records it if not, so one call both tests
	 * and marks.
	 */
	private final boolean checked(int col,int row)
		{
		ChipQuadrant q=board[col][row];

		if(checked_table.get(q)!=null)
			{
			return(true);
			}

		checked_table.put(q,q);

		return(false);
		}

	private final void collapseAll()
		{
		collapseRows();
		// Columns are closed up only outside the DROPPING state. This keeps columns in place while
		// chips, each created for a fixed column index, are still falling.
		if(current_status!=STATUS_DROPPING_NEW_CHIPS)
			{
			collapseCols();
			}
		}

	private final void collapseCols()
		{
		// Left half: an empty column among 1..6 (rows 1..12) pulls the columns to its left one
		// step right, and column 0 is emptied. Column 0 itself is never tested.
		for(int col=COL_7;col>COL_1;)
			{
			boolean shifted=false;

			if(columnClear(col))
				{
				for(int col2=col;col2>COL_1;col2--)
					{
					for(int row=ROW_2;row<ROWS;row++)
						{
						board[col2][row].setChipInformation(board[col2-1][row].getChipInformation());
						board[col2][row].setBonusInformation(board[col2-1][row].time_left,board[col2-1][row].invisible);

						shifted|= (board[col2-1][row].getChipInformation()!=null);
						}
					}

				for(int row=ROW_2;row<ROWS;row++)
					{
					board[COL_1][row].setChipInformation(null);
					board[COL_1][row].setBonusInformation(0,false);
					}
				}

			// If anything non-empty moved in, the same column is tested again, so a run of empty
			// columns closes fully. If only empty cells moved, the loop moves on, which also ends
			// it when the rest of that side is empty.
			if(shifted)
				{
				col++;
				}

			col--;
			}

		// Right half: an empty column among 5..10 pulls the columns to its right one step left, and
		// column 11 is emptied.
		for(int col=COL_6;col<COL_12;)
			{
			boolean shifted=false;

			if(columnClear(col))
				{
				for(int col2=col;col2<COL_12;col2++)
					{
					for(int row=ROW_2;row<ROWS;row++)
						{
						board[col2][row].setChipInformation(board[col2+1][row].getChipInformation());
						board[col2][row].setBonusInformation(board[col2+1][row].time_left,board[col2+1][row].invisible);

						shifted|= (board[col2+1][row].getChipInformation()!=null);
						}
					}

				for(int row=ROW_2;row<ROWS;row++)
					{
					board[COL_12][row].setChipInformation(null);
					board[COL_12][row].setBonusInformation(0,false);
					}
				}

			// Same re-test as the left half, stepping back one column.
			if(shifted)
				{
				col--;
				}

			col++;
			}
		}

	/**
	 * Lets chips fall within each column. Sources run from row 12 up to row 1, so every chip below
	 * is already settled. Each chip scans down and stops above the first occupied cell, or drops
	 * to row 12 if everything below is empty. For example, a chip at row 9 with rows 10 and 11
	 * empty and row 12 full moves to row 11.
	 */
	private final void collapseRows()
		{
		for(int col=COL_1;col<COLS;col++)
			{
			for(int row=ROW_13;row>ROW_1;row--)
				{
				if(board[col][row].getChipInformation()!=null)
					{
					ChipInformation chip=board[col][row].getChipInformation();

					for(int row2=row+1;row2<ROWS;row2++)
						{
						if(row2==(ROWS-1))
							{
							if(board[col][row2].getChipInformation()==null)
								{
								board[col][row2].setChipInformation(board[col][row].getChipInformation());
								board[col][row2].setBonusInformation(board[col][row].time_left,board[col][row].invisible);
								board[col][row].setChipInformation(null);
								board[col][row].setBonusInformation(0,false);

								break;
								}
							}

						// At the first occupied cell below, the chip moves into the gap above it,
						// or stays if that gap is its own cell.
						if(board[col][row2].getChipInformation()!=null)
							{
							if(board[col][row2-1].getChipInformation()==null)
								{
								board[col][row2-1].setChipInformation(board[col][row].getChipInformation());
								board[col][row2-1].setBonusInformation(board[col][row].time_left,board[col][row].invisible);
								board[col][row].setChipInformation(null);
								board[col][row].setBonusInformation(0,false);

								break;
								}
							}
						}
					}
				}
			}

		// The buzzer warning ends once row 2 (ROW_3) is empty in every column.
		for(int col=0;col<COLS;col++)
			{
			if(board[col][ROW_3].getChipInformation()!=null)
				{
				return;
				}
			}

		warning=false;

		SoundManager.stop("BUZZER");
		}

	/**
	 * Tests rows 1..12 only; row 0 is not considered.
	 */
	private final boolean columnClear(int col)
		{
		for(int row=ROW_2;row<ROWS;row++)
			{
			if(board[col][row].getChipInformation()!=null)
				{
				return(false);
				}
			}

		return(true);
		}

	/**
	 * Groups to clear per level: 50 at level 1, plus 10 per level, capped at 150 from level 11.
	 */
	private final double getChipsLeft()
		{
		return(Math.min(40+(10*level),150));
		}

	/**
	 * Cosine ease: val goes from 1 at level 1 to 0 at level 15, so the rate moves from 450 to 200
	 * ms, slowly at first. Level 8 gives cos(pi/2)=0, so val is 0.5 and the rate is
	 * 450-0.5*250=325 ms, rounded to the nearest ms.
	 */
	private final int getDropRate()
		{
		int my_level=Math.min(level,GAME_MAX_SPEED_LEVEL);

		double val=0.5+0.5*Math.cos(Math.PI/14*(my_level-1));
		double speed=GAME_START_DROP_RATE-(1.0-val)*(GAME_START_DROP_RATE-GAME_MAX_DROP_RATE);

		return((int)(speed+0.5));
		}

	/**
	 * Cells outside the grid are ignored, so blast patterns near the edges need no clipping.
	 * Duplicates are skipped by an identity scan of the list.
	 */
	private final void markForDeletion(int col,int row)
		{
		if(col<0 || col>=COLS || row<0 || row>=ROWS)
			{
			return;
			}

		if(!markedForDelete(col,row))
			{
			marked_for_deton.addElement(board[col][row]);
			}
		}

	private final boolean markedForDelete(int col,int row)
		{
		ChipQuadrant q=board[col][row];

		for(int x=0;x<marked_for_deton.size();x++)
			{
			ChipQuadrant quad=(ChipQuadrant)marked_for_deton.elementAt(x);
			if(quad==q)
				{
				return(true);
				}
			}

		return(false);
		}

	public void mouseClicked()
		{
		}

	public void mouseDragged(int x, int y)
		{
		}
	public void mouseEntered()
		{

		}
	public void mouseExited()
		{

		}
	/**
	 * Finds the pressed cell in rows 1..12 and collects the cells to clear in marked_for_deton.
	 * The clear is scored if it holds at least 3 cells or the chip is a special one that forces
	 * it.
	 */
	public void mousePushed(int x,int y)
		{
		boolean done=false;
		boolean force=false;
		boolean row_col=false;

		// Presses are ignored while paused, after game over, during the intro, and until all
		// pre-fill rows for the level have dropped.
		if(paused || game_over || intro || intro_drop_count<PRE_POP_ROWS[Math.min(level-1,9)])
			{
			return;
			}

		for(int col=0;col<COLS && !done;col++)
			{
			for(int row=ROW_2;row<ROWS && !done;row++)
				{
				if(board[col][row].isClicked(x,y))
					{
					ChipInformation chip=board[col][row].getChipInformation();
					double multiplier=1;

					if(chip!=null)
						{
						multiplier=chip.multiplier;
						}

					// The lock keeps concurrent presses, such as those from the debug thread
					// started by reset, from building one list together.
					synchronized(marked_for_deton)
						{
						//if it is already being deleted do not do it again
						if(chip!=null && marked_for_deton.size()==0 && current_status!=STATUS_INTRO_PRESENT_NEW_CHIPS)
							{
							// The pressed cell is marked first, so it sits at index 0.
							markForDeletion(col,row);

							//row chip
							if(chip.type==ChipInformation.CHIPS_ROW)
								{
								for(int _col=0;_col<COLS;_col++)
									{
									markForDeletion(_col,row);
									}

								SoundManager.play("CHIP_ROWCOL");
								row_col=true;
								}
							//column chip
							else if(chip.type==ChipInformation.CHIPS_COL)
								{
								for(int _row=ROW_2;_row<ROWS;_row++)
									{
									markForDeletion(col,_row);
									}
								SoundManager.play("CHIP_ROWCOL");
								row_col=true;
								}
							//bomb chip
							else if(chip.type==ChipInformation.CHIPS_NUKE)
								{
								// A 5 by 5 square centred on the chip without its four corners, 21
								// cells, clipped at the edges by markForDeletion.
								markForDeletion(col-1,row-2);markForDeletion(col,row-2);markForDeletion(col+1,row-2);
								markForDeletion(col-2,row-1);markForDeletion(col-1,row-1);markForDeletion(col,row-1);markForDeletion(col+1,row-1);markForDeletion(col+2,row-1);
								markForDeletion(col-2,row);markForDeletion(col-1,row);markForDeletion(col,row);markForDeletion(col+1,row);markForDeletion(col+2,row);
								markForDeletion(col-2,row+1);markForDeletion(col-1,row+1);markForDeletion(col,row+1);markForDeletion(col+1,row+1);markForDeletion(col+2,row+1);
								markForDeletion(col-1,row+2);markForDeletion(col,row+2);markForDeletion(col+1,row+2);

								SoundManager.play("CHIP_DETONATE");

								force=true;
								}
							//rainbow chip
							else if(chip.type==ChipInformation.CHIPS_RAINBOW)
								{
								boolean keeper =false;
								// Each plain type floods out from the rainbow's four neighbours on
								// its own. A type reaching fewer than 2 cells has its marks
								// removed. If no type reached 2, the rainbow's own mark, the only
								// one left, is removed too, so nothing is cleared.
								ChipInformation plain_chips[]={chip_info_list[ChipInformation.CHIPS_5],chip_info_list[ChipInformation.CHIPS_10],chip_info_list[ChipInformation.CHIPS_25],chip_info_list[ChipInformation.CHIPS_50]};

								for(int xx=0;xx<plain_chips.length;xx++)
									{
									ChipInformation plain_chip=plain_chips[xx];

									int count=marked_for_deton.size();

									checkNeighbor(col+1,row,plain_chip);
									checkNeighbor(col-1,row,plain_chip);
									checkNeighbor(col,row+1,plain_chip);
									checkNeighbor(col,row-1,plain_chip);

									// Cleared per type so the next type's fill can revisit the
									// same cells.
									checked_table.clear();

									int diff=marked_for_deton.size()-count;

									// diff is 0 or 1 here, so at most one element is removed.
									if(diff<2)
										{
										for(int yy=0;yy<diff;yy++)
											{
											marked_for_deton.removeElementAt(count+yy);
											}
										}
									else
										{
										keeper= true;
										}
									}

								if(!keeper)
									{
									marked_for_deton.removeElementAt(marked_for_deton.size()-1);
									}
								else
									{
									force=true;

									SoundManager.play("CHIP_RAINBOW");
									}
								}
							//stopwatch chip
							else if(chip.type==ChipInformation.CHIPS_STOPWATCH)
								{
								// Slows presentation by 1.75x, and the STOPWATCH timer divides it
								// back after 5 s. Only the first stopwatch while one is active
								// slows it and starts that timer.
								if(!stop_watch)
									{
									drop_rate= (int)(drop_rate*1.75);

									SoundManager.play("STOPWATCH_TICK",true);
									TimerManager.addTimer(this,5000,"STOPWATCH",false);
									}

								// Offsets the decrement below, so a stopwatch clear leaves the
								// goal count unchanged.
								chips_left++;

								stop_watch=true;

								force=true;
								}
							else
								{
								checkNeighbor(col+1,row,chip);
								checkNeighbor(col-1,row,chip);
								checkNeighbor(col,row+1,chip);
								checkNeighbor(col,row-1,chip);
								}

							// A plain group needs 3 marked cells. Nuke, a kept rainbow and the
							// stopwatch set force, and row or column chips set row_col, so those
							// clear at any size.
							if(marked_for_deton.size()>=3 || force || row_col)
								{
								if(chip.multiplier==2)
									{
									SoundManager.play("CHIP_BONUS");
									}
								else if(chip.multiplier==4)
									{
									SoundManager.play("BIG_CHIP_BONUS");
									}
								else if(!force && !row_col){
								SoundManager.play("CHIPS_COLLAPSING");
								}
								// Each scored clear counts one group toward the goal, never going
								// below 0.
								chips_left=Math.max(chips_left-1,0);

									double amount=0;
									int num_bonuses=0;

									// Sums the values of marked cells that hold chips. Empty cells
									// swept by a row, column or nuke stay in the list and still
									// count toward num_chips below. Except in a row or column
									// clear, each other marked chip's multiplier multiplies into
									// the pressed chip's.
									for(int xx=0;xx<marked_for_deton.size();xx++)
										{
										if(((ChipQuadrant)marked_for_deton.elementAt(xx)).getChipInformation()!=null)
											{
											ChipQuadrant quad=(ChipQuadrant)marked_for_deton.elementAt(xx);

											amount+=quad.getChipInformation().value;

											if(quad.getChipInformation().multiplier!=1)
												{
												num_bonuses++;
												}
											if(!row_col && quad!=board[col][row])
												{
												multiplier*=quad.getChipInformation().multiplier;
												}

											//set the deleted chips to fireworks
											//for effect as chips are being deleted
											((ChipQuadrant)marked_for_deton.elementAt(xx)).setChipInformation(chip_info_list[ChipInformation.CHIPS_FIRE_WORKS]);
											((ChipQuadrant)marked_for_deton.elementAt(xx)).setBonusInformation(0,false);
											}
										}

									// Goal reached: in a timed game, each whole remaining second
									// adds 500 points, so 12 345 ms gives 6 000. The board then
									// settles, the game stops, the goal banner shows, and the GOAL
									// timer advances the level after 3 s.
									if(chips_left==0)
										{
										//if this is a timed game and they reached the goal award them extra points
										//for time left
										if(timed_game)
											{
											amount+=(time_left/1000*500);
											}

										collapseAll();

										setGameOver(true);

										manager.addActiveWidget("PlayFrame.Goal",GameManager.LEVEL_2);

										TimerManager.addTimer(this,3000,"GOAL",false);

										SoundManager.stop("TIME_WARN");
										}

									double total=0;

									// Level factor ceil(level/2): levels 1-2 give 1, and levels
									// 3-4 give 2.
									int round_modifier=(int)Math.ceil(level/(double)2);

									int chip_count_modifier=1;
									// Cell-count factor, using the marked cells minus bonus chips.
									// Below 4 it is 1, otherwise num_chips-2 capped at 8, so 4
									// gives 2, 5 gives 3 and 10 or more give 8. For example, 5
									// plain chips at level 3 score amount x 1 x 2 x 3.
									int num_chips=marked_for_deton.size()-num_bonuses;

									if(num_chips>=4)
										{
										chip_count_modifier=Math.min(8,(num_chips-2));
										}

									score+=(total=amount*multiplier*round_modifier*chip_count_modifier);

									// Earned time uses the same multiplier and cell-count factor
									// as the score.
									if(timed_game)
										{
										addTimeToTimer(multiplier*chip_count_modifier);
										}

									// Fireworks count as cleared, since the marked cells were just
									// turned into fireworks.
									boolean all_gone=true;
									for(int col2=0;col2<COLS;col2++)
										{
										for(int row2=ROW_2;row2<ROWS && all_gone;row2++)
											{
											if(!(board[col2][row2].getChipInformation()==null || board[col2][row2].getChipInformation().type==ChipInformation.CHIPS_FIRE_WORKS))
												{
												all_gone=false;
												}
											}
										}

									if(all_gone)
										{
										SoundManager.play("UBER_BONUS");

										score+=10000;
										total+=10000;
										}

									// No floating score text appears once the goal is reached or
									// for a stopwatch. Otherwise it is placed at the top centre of
									// the pressed cell.
									if(chips_left!=0 && chip.type!=ChipInformation.CHIPS_STOPWATCH)
										{
										score_awarded_list.addElement(new ScoreAwardedText(total,board[col][row].x_pos+(board[col][row].width/2),board[col][row].y_pos));
										}

									setText();
								}

							// Runs whenever a chip was pressed, scored or not, so the next press
							// starts with an empty list and a fresh fill.
							marked_for_deton.removeAllElements();

							checked_table.clear();

							done=true;
							}
						}
					}
				}
			}
		}
	public void mouseReleased()
		{

		}

	public void mouseReleased(int x,int y)
		{

		}

	/**
	 * Acts only once the field image is loaded and the game is running. Otherwise the request is
	 * undone by releasing the Pause widget and clearing the manager's pause flag. While paused the
	 * buffer shows the bare field, and resuming repaints every cell.
	 */
	public void pause(boolean paused)
		{
		if(orig_field_image!=null && !game_over)
			{
			this.paused=paused;

			gc[current_bi].drawImage(orig_field_image,0,0,null);

			for(int col=0;col<COLS;col++)
				{
				for(int row=0;row<ROWS;row++)
					{
					board[col][row].pause(paused);
					}
				}

			if(!paused)
				{
				for(int col=0;col<COLS;col++)
					{
					for(int row=0;row<ROWS;row++)
						{
						board[col][row].paint(gc[current_bi]);
						}
					}

				manager.removeActiveWidget("PlayFrame.Paused");
				}
			else
				{
				manager.removeActiveWidget("PlayFrame.GameRound");
				manager.removeActiveWidget("PlayFrame.GameRoundText");

				manager.addActiveWidget("PlayFrame.Paused",GameManager.LEVEL_2);
				}
			}
		else
			{
			manager.getWidget("PlayFrame.Pause").mouseReleased();
			manager.setPause(false);
			}
		}

	/**
	 * Starts the current level. The first call also binds to the play-frame widget, registers as
	 * its mouse listener, creates the back buffers, loads the chip sprites and builds the cells 25
	 * pixels apart. Later calls reuse all of these.
	 */
	private final void reset()
		{
		if(field_widget==null)
			{
			field_widget=manager.getWidget("Main.PlayFrame");
			orig_field_image=field_widget.getCurrentImage();
			field_widget.addWidgetMouseListener(this);

			for(int x=0;x<bi.length;x++)
				{
				bi[x]=Main.createBufferedImage(orig_field_image.getWidth(null),orig_field_image.getHeight(null));
				gc[x]=bi[x].getGraphics();
				}

			for(int x=0;x<chip_info_list.length;x++)
				{
				chip_info_list[x].load();
				}

			for(int col=0;col<COLS;col++)
				{
				for(int row=0;row<ROWS;row++)
					{
					board[col][row]=new ChipQuadrant(X_OFFSET+(25*col),Y_OFFSET+(25*row));
					}
				}
			}

		// Both buffers start from the bare field, so a flip never shows the previous board.
		for(int x=0;x<bi.length;x++)
			{
			gc[x].drawImage(orig_field_image,0,0,null);
			}

		field_widget.setCurrentImage(bi[current_bi]);

		for(int col=0;col<COLS;col++)
			{
			for(int row=0;row<ROWS;row++)
				{
				board[col][row].setChipInformation(null);
				board[col][row].setBonusInformation(0,false);
				}
			}

		intro=true;
		first_display=true;
		intro_drop_count=0;
		paused=false;
		current_status=STATUS_INTRO_PRESENT_NEW_CHIPS;
		last_status=STATUS_INTRO_PRESENT_NEW_CHIPS;
		current_chip_displaying=0;
		// Drop rate and goal both come from the level just set.
		drop_rate=getDropRate();
		chips_left=getChipsLeft();
		stop_watch=false;
		playing_time_warn=false;

		score_awarded_list.removeAllElements();
		dropping_chips.removeAllElements();

		setGameOver(false);

		if(timed_game)
			{
			// Timed games start with STARTING_TIME for the level. Untimed games keep 0 and never
			// start TIMER.
			time_left=STARTING_TIME[Math.min(level-1,9)];
			}
		else
			{
			time_left=0;
			}

		stopAllSounds();

		manager.removeActiveWidget("PlayFrame.Goal");
		manager.removeActiveWidget("PlayFrame.GameOver");
		manager.removeActiveWidget("PlayFrame.TimeOut");

		manager.addActiveWidget("PlayFrame.GameRound",GameManager.LEVEL_2);
		manager.addActiveWidget("PlayFrame.GameRoundText",GameManager.LEVEL_2);
		manager.getWidget("PlayFrame.GameRoundText").setText(Integer.toString(level));

		setText();

		// Drops every timer this object owns before scheduling the unnamed 32 ms frame timer,
		// handled as timerCallBack(null), and the one-off INTRO_OVER after 3 s.
		TimerManager.removeTimer(this,null);
		TimerManager.removeTimer(this,"INTRO_OVER");
		TimerManager.removeTimer(this,"STOPWATCH");
		TimerManager.removeTimer(this,"TIMER");
		TimerManager.removeTimer(this,"GOAL");

		TimerManager.addTimer(this,32,null,true);
		TimerManager.addTimer(this,3000,"INTRO_OVER",false);

		// Restores the countdown digits if the reset came while they were hidden by the flash.
		if(!timer_showing)
			{
			manager.addActiveWidget("PlayFrame.TimeLeftText_Min",GameManager.LEVEL_2);
			manager.addActiveWidget("PlayFrame.TimeLeftText_Sec1",GameManager.LEVEL_2);
			manager.addActiveWidget("PlayFrame.TimeLeftText_Sec2",GameManager.LEVEL_2);

			timer_showing=true;
			}

		if(debug)
			{
			(new Thread(this)).start();
			}
		}

	/**
	 * Debug autoplayer: presses a point 10 pixels into each cell of rows 2..12, one every 16 ms,
	 * until the game ends.
	 */
	public final void run()
	{
	System.out.println("Made it to level = "+level);

	try
		{
		while(!game_over)
			{
			for(int row=ROW_3;row<ROWS;row++)
				{
				for(int col=0;col<COLS;col++)
					{
					mousePushed(X_OFFSET+25*col+10,Y_OFFSET+25*row+10);

					Thread.sleep(16);
					}
				}
			}
		}
	catch(Exception e)
		{
		e.printStackTrace();
		}
	}
	private final void setGameOver(boolean game_over)
		{
		this.game_over=game_over;

		for(int col=0;col<COLS;col++)
			{
			for(int row=0;row<ROWS;row++)
				{
				board[col][row].setGameOver(game_over);
				}
			}
		}
	/**
	 * Remembers the state being left, which DROPPING uses to pick the state to return to.
	 */
	private final void setStatus(int status)
		{
		last_status=current_status;
		current_status=status;
		}

	/**
	 * Splits the remaining time into whole minutes and two second digits: 75 000 ms gives 1, '1',
	 * '5', and 65 000 ms gives 1, '0', '5'.
	 */
	private final void setText()
		{
		int used_time_left=time_left/1000;

		int min=used_time_left/60;

		String secs=Integer.toString(used_time_left-(min*60));

		String sec_1="0";
		String sec_2="0";


		if(secs.length()==1)
			{
			sec_2=String.valueOf(secs.charAt(0));
			}
		else
			{
			sec_1=String.valueOf(secs.charAt(0));
			sec_2=String.valueOf(secs.charAt(1));
			}

		manager.getWidget("PlayFrame.ScoreText").setText(nf.format(score));
		manager.getWidget("PlayFrame.GroupsLeftText").setText(nf.format(chips_left));
		manager.getWidget("PlayFrame.RoundText").setText(nf.format(level));

		if(timer_showing)
			{
			manager.getWidget("PlayFrame.TimeLeftText_Min").setText(nf.format(min));

			manager.getWidget("PlayFrame.TimeLeftText_Sec1").setText(sec_1);
			manager.getWidget("PlayFrame.TimeLeftText_Sec2").setText(sec_2);
			}
		}

	public final void startNewGame(int game_type)
		{
		this.game_type=game_type;

		if(game_type==NORMAL_GAME)
			{
			startNewNormalGame();
			}
		else
			{
			startNewTAGame();
			}
		}
	private final void startNewNormalGame()
		{
		timed_game=false;
		level=1;
		score=0;

		reset();
		}
	private final void startNewTAGame()
		{
		timed_game=true;
		level=1;
		score=0;
		reset();
		}

	private final void stopAllSounds()
	{
	SoundManager.stop("BUZZER");
	SoundManager.stop("TIME_WARN");
	SoundManager.stop("CHIP_ROWCOL");
	SoundManager.stop("CHIP_DETONATE");
	SoundManager.stop("CHIP_RAINBOW");
	SoundManager.stop("STOPWATCH_TICK");
	SoundManager.stop("CHIP_BONUS");
	SoundManager.stop("BIG_CHIP_BONUS");
	SoundManager.stop("CHIPS_COLLAPSING");
	SoundManager.stop("UBER_BONUS");

	}

	/**
	 * Every call, named or not, ends by collapsing the board when ChipQuadrant.collapse is set
	 * and, unless paused, drawing a frame. A paused frame tick returns early with only the bare
	 * field drawn.
	 */
	public final void timerCallBack(Object obj)
		{
		String timer_name=(String)obj;

		// Set on the first call only, so the first frame does not see a huge elapsed time.
		if(last_paint==0)
			{
			last_paint=System.currentTimeMillis();
			}

		if(obj==null)
			{
			if(paused)
				{
				gc[current_bi].drawImage(orig_field_image,0,0,null);

				return;
				}

			switch(current_status)
				{
				case STATUS_INTRO_PRESENT_NEW_CHIPS:
					{
					played_chips_falling=false;

					// Each intro step spawns a full row of 12 chips at once and moves them
					// immediately. Once the level's pre-fill rows are done, the cycle waits for
					// INTRO_OVER to clear first_display before presenting chips one by one.
					if(intro_drop_count++<PRE_POP_ROWS[Math.min(level-1,9)])
						{
						for(int col=0;col<COLS;col++)
							{
							int random_chip=DistributionTable.getRandomChip(level);
							DroppingChip dc=new DroppingChip(chip_info_list[random_chip],X_OFFSET+(25*col),col);
							dc.move();
							dropping_chips.addElement(dc);
							}

						setStatus(STATUS_DROPPING_NEW_CHIPS);
						}
					else
						{
						if(!first_display)
							{
							setStatus(STATUS_PRESENT_NEW_CHIPS);
							}
						}

					break;
					}
				case STATUS_PRESENT_NEW_CHIPS:
					{
					if(!game_over)
						{
						played_chips_falling=false;

						//if it is time to display a new chip
						if(last_chip_displayed<System.currentTimeMillis())
							{
							if(current_chip_displaying==COLS)
								{
								current_chip_displaying=0;
								setStatus(STATUS_DROPPING_NEW_CHIPS);

								// A chip still in row 1 when a new row is released ends the game.
								for(int col=0;col<COLS;col++)
									{
									if(board[col][ROW_2].getChipInformation()!=null)
										{
										manager.addActiveWidget("PlayFrame.GameOver",GameManager.LEVEL_2);

										stopAllSounds();

										setGameOver(true);

										playing_time_warn=false;
										if(debug)
											{
											startNewGame(game_type);
											}
										}
									}

								if(!game_over)
									{
									for(int index=0;index<dropping_chips.size();index++)
										{
										DroppingChip dc=(DroppingChip)dropping_chips.elementAt(index);

										dc.move();
										}
									}
								}
							else
								{
								int random_chip=DistributionTable.getRandomChip(level);
								dropping_chips.addElement(new DroppingChip(chip_info_list[random_chip],X_OFFSET+(25*current_chip_displaying),current_chip_displaying++));

								last_chip_displayed=System.currentTimeMillis()+drop_rate;
								}
							}
						}

					break;
					}
				case STATUS_DROPPING_NEW_CHIPS:
					{
					if(!game_over)
						{
						int first_hit=0;

						if(first_hit<=3 && first_hit>=1)
							{
							if(!warning)
								{
								SoundManager.play("BUZZER",true);
								}

							warning=true;
							}

						// Once all falling chips have landed, the cycle returns to the state that
						// started the drop.
						if(dropping_chips.size()==0)
							{
							if(last_status==STATUS_INTRO_PRESENT_NEW_CHIPS)
								{
								setStatus(STATUS_INTRO_PRESENT_NEW_CHIPS);
								}
							else
								{
								setStatus(STATUS_PRESENT_NEW_CHIPS);
								}
							}
						}

					break;
					}
				}

			// The frame timer and any pending GOAL timer are kept, so the board keeps painting
			// after game over.
			if(game_over)
				{
				TimerManager.removeTimer(this,"INTRO_OVER");
				TimerManager.removeTimer(this,"STOPWATCH");
				TimerManager.removeTimer(this,"TIMER");
				}
			}
		else
			{
			// Ends the intro: presses are accepted, the round banner goes, and a timed game starts
			// its 1 s countdown.
			if(timer_name.equals("INTRO_OVER"))
				{
				intro=false;
				first_display=false;

				manager.removeActiveWidget("PlayFrame.GameRound");
				manager.removeActiveWidget("PlayFrame.GameRoundText");

				if(timed_game)
					{
					TimerManager.addTimer(this,1000,"TIMER",true);
					}
				}
			else if(timer_name.equals("STOPWATCH"))
				{
				SoundManager.stop("STOPWATCH_TICK");
				SoundManager.play("STOPWATCH_DING");

				// Undoes the 1.75 slowdown with int truncation: for example, 450 becomes 787 when
				// slowed and 449 here.
				drop_rate=(int)(drop_rate/1.75);

				stop_watch=false;
				}
			else if(timer_name.equals("TIMER"))
				{
				if(!paused)
					{
					// Time does not run down while paused, but the tick still refreshes the
					// display.
					time_left=Math.max(time_left-1000,0);
					}

				if(time_left==0)
					{
					setGameOver(true);

					playing_time_warn=false;

					manager.addActiveWidget("PlayFrame.TimeOut",GameManager.LEVEL_2);

					stopAllSounds();

					if(!timer_showing)
						{
						manager.addActiveWidget("PlayFrame.TimeLeftText_Min",GameManager.LEVEL_2);
						manager.addActiveWidget("PlayFrame.TimeLeftText_Sec1",GameManager.LEVEL_2);
						manager.addActiveWidget("PlayFrame.TimeLeftText_Sec2",GameManager.LEVEL_2);

						timer_showing=true;
						}

					if(debug)
						{
						startNewGame(game_type);
						}
					}
				else if(time_left<=10000)
					{
					// In the last 10 s the warning loop starts once. Each tick hides the digits
					// and schedules SHOW_TIMER 500 ms later, so the digits flash every second.
					if(!playing_time_warn)
						{
						SoundManager.play("TIME_WARN",true);
						}

					playing_time_warn=true;

					//if they have 10 seconds or less left have the timer flash
					if(timer_showing)
						{
						manager.removeActiveWidget("PlayFrame.TimeLeftText_Min");
						manager.removeActiveWidget("PlayFrame.TimeLeftText_Sec1");
						manager.removeActiveWidget("PlayFrame.TimeLeftText_Sec2");
						timer_showing=false;

						TimerManager.addTimer(this,500,"SHOW_TIMER",false);
						}
					}
				else if(playing_time_warn)
					{
					// Earned time pushed the clock back above 10 s, so the warning stops.
					SoundManager.stop("TIME_WARN");

					playing_time_warn=false;
					}

				setText();
				}
			else if(timer_name.equals("SHOW_TIMER"))
				{
				if(!timer_showing)
					{
					manager.addActiveWidget("PlayFrame.TimeLeftText_Min",GameManager.LEVEL_2);
					manager.addActiveWidget("PlayFrame.TimeLeftText_Sec1",GameManager.LEVEL_2);
					manager.addActiveWidget("PlayFrame.TimeLeftText_Sec2",GameManager.LEVEL_2);

					timer_showing=true;

					setText();
					}
				}
			else if(timer_name.equals("GOAL"))
				{
				// Fires 3 s after the goal was reached and starts the next level with the score
				// kept.
				level++;
				reset();
				}
			}

		// This class only reads and clears this static flag here. Collapsing settles the cleared
		// cells.
		if(ChipQuadrant.collapse)
			{
			collapseAll();

			ChipQuadrant.collapse=false;
			}

		//important to paint to back buffer first and then set image
		//that way when field paints it pulls the updated image
		//not an image in the process of updating (this makes it very smooth)
		if(!paused)
			{
			current_bi=(current_bi==0)?1:0;

			gc[current_bi].drawImage(orig_field_image,0,0,null);

			long current_time=System.currentTimeMillis();

			// Each falling chip moves by the time since the last frame. Finished chips are
			// removed, with index-- keeping the loop on the next one. They play CHIPS_FALLING once
			// per batch and may start the buzzer.
			for(int index=0;index<dropping_chips.size();index++)
				{
				DroppingChip dc=(DroppingChip)dropping_chips.elementAt(index);

				if(dc.doneMoving())
					{
					dropping_chips.removeElementAt(index--);

					if(!played_chips_falling)
						{
						SoundManager.play("CHIPS_FALLING");
						}
					if(dc.isWarning())
						{
						if(!warning)
							{
							SoundManager.play("BUZZER",true);
							}

						warning=true;
						}

					played_chips_falling=true;
					}
				else
					{
					dc.paint(gc[current_bi],board,current_time-last_paint);
					}
				}

			last_paint=current_time;

			for(int col=0;col<COLS;col++)
				{
				for(int row=0;row<ROWS;row++)
					{
					board[col][row].paint(gc[current_bi]);
					}
				}

			// Finished score texts are removed after their last paint, with the same index
			// step-back.
			for(int x=0;x<score_awarded_list.size();x++)
				{
				ScoreAwardedText sat=(ScoreAwardedText)score_awarded_list.elementAt(x);

				sat.paint(gc[current_bi]);

				if(sat.done)
					{
					score_awarded_list.removeElementAt(x--);
					}
				}

			field_widget.setCurrentImage(bi[current_bi]);
			}
		}

	public void timersComplete(){}
	}
