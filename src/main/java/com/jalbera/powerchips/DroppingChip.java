/*
 * A chip falling down one board column. Once move is called, each paint advances y by velocity and
 * adds ACCELERATION_RATIO times the elapsed paint time to the velocity. checkBoard then lands the
 * chip in the cell just above the first occupied one. After landing, the chip stops drawing and
 * doneMoving returns true.
 */
package com.jalbera.powerchips;

import java.awt.Graphics;

public class DroppingChip {
  // === MEMBERS ===
  private ChipInformation chip = null;
  private int x = 0;
  private int y = 5;
  private int col = 0;
  private int width = 25;
  private int height = 25;

  // Velocity members
  private double velocity = 1.;

  private boolean done = false;
  private boolean move = false;
  private boolean warning = false;

  private static double ACCELERATION_RATIO = 0.165;

  // === CONSTRUCTORS ===
  public DroppingChip(final ChipInformation chip, final int x, final int col) {
    this.chip = chip;
    this.x = x;
    this.col = col;
  }

  // === PRIVATE METHODS ===
  private final void checkBoard(final ChipQuadrant board[][]) {
    // i ends one above the first occupied cell, or at the last cell if the column is empty. With
    // cell 7 occupied, the chip lands in cell 6 once (y+5)/25 reaches 6, which is y at least 145.
    int i, row = (y+5)/height;
    for (i=0;i<board[col].length;i++) {
      if (board[col][i].getChipInformation() != null) {
        break;
      }
    }
    i--;
    
    if (row >= i) {
      board[col][i].setChipInformation(chip);
      if ( chip.isBonus() )
        board[col][i].setBonusInformation(30, false);
      // Landing in one of the top three rows raises the warning.
      if ( i < 3 )
        warning = true;
      done = true;
      move = false;
    }
  }

  // === PUBLIC METHODS ===
  public final boolean doneMoving() {
    return done;
  }

  public final boolean isWarning() {
    return warning;
  }

  public final void move() {
    move = true;
  }

  public final void paint(final Graphics g, final ChipQuadrant[][] board, final long last_paint_time) {
    if (move) {
      // The compound assignment truncates the sum into the int y. With last_paint_time 20,
      // velocity grows by 3.3 per paint.
      y += velocity;
      velocity += ACCELERATION_RATIO * last_paint_time;

      checkBoard(board);
    }
    if(!done) {
      g.drawImage(chip.sprite.getImage(),x,y,null);
    }
  }
}
