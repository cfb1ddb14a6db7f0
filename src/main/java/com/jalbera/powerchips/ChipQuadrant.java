/*
 * One board cell at a fixed pixel position, holding at most one chip. paint draws the chip, or
 * plays the fireworks animation and then empties the cell. A bonus chip gets a 1-second DECREMENT
 * countdown and a 250 ms BLINK timer for its last five seconds, both driven through timerCallBack.
 * Emptying a cell sets the static collapse flag shared by all cells.
 */
package com.jalbera.powerchips;

import com.jalbera.game_base.interfaces.TimerInterface;
import com.jalbera.game_base.tools.TimerManager;

import java.awt.Graphics;

public class ChipQuadrant implements TimerInterface {
// === PUBLIC MEMBERS ===
  public int x_pos = 0;
  public int y_pos = 0;
  public int width = 25;
  public int height = 25;
  /**
   * Fireworks frame index; it counts down once per paint, starting from 5.
   */
  public int fireworks_pos = 5;

  private ChipInformation chip = null;

  public boolean invisible = false;
  public boolean fireworks = false;
  public boolean paused = false;
  public boolean game_over = false;
  public int time_left = 0;
  /**
   * Shared by every cell; this class only ever sets it to true.
   */
  public static boolean collapse = false;

  // === CONSTRUCTORS ===
  public ChipQuadrant(final int x_pos, final int y_pos) {
    this.x_pos = x_pos;
    this.y_pos = y_pos;
  }

  // === PUBLIC METHODS ===
  public final ChipInformation getChipInformation() {
    return chip;
  }
  
  public final boolean isClicked(final int x, final int y) {
    // Bounds are inclusive, so a 25-pixel cell accepts 26 pixel positions on each axis.
    if ( x >= x_pos && x <= x_pos+width &&
         y >= y_pos && y <= y_pos+height ) {
      return true;
    }
    return false;
  }
  
  public final void paint(final Graphics g) { 
    if ( fireworks ) {
      // Starting at 5, paints one to five draw frames 4 down to 0; the sixth paint reaches -1 and
      // empties the cell.
      if ( --fireworks_pos < 0 ) {
        chip = null;
        collapse = true;
        fireworks = false;
      } else {
        // Advances the sprite's own frame counter; the image drawn below is still chosen by
        // fireworks_pos.
        chip.sprite.getNextImage();
      }
    }
    
    if ( fireworks )
      g.drawImage(chip.sprite.getImage(fireworks_pos), x_pos, y_pos, null);
    else if ( chip != null && !invisible )
      g.drawImage(chip.sprite.getImage(), x_pos, y_pos, null);
  }
  
  public final void pause(final boolean paused) {
    this.paused = paused;
  }

  public final void setBonusInformation(final int time_left, final boolean invisible) {
    this.time_left = time_left;
    this.invisible = invisible;
    // time_left 3 starts both timers at once; time_left 30 starts only DECREMENT, which adds BLINK
    // on reaching 5; zero or less removes both timers.
    if ( time_left > 0 ) {
      TimerManager.addTimer(this, 1000, "DECREMENT", true);
      if ( time_left <= 5 ) {
        TimerManager.addTimer(this, 250, "BLINK", true);
      }
    } else {
      TimerManager.removeTimer(this, "DECREMENT");
      TimerManager.removeTimer(this, "BLINK");
    }
  }
  
  public final void setChipInformation(final ChipInformation chip) {
    this.chip = chip;
    fireworks = false;
    // Only CHIPS_FIRE_WORKS starts the animation; any other chip, or null, cancels one in
    // progress.
    if ( chip != null && chip.type == ChipInformation.CHIPS_FIRE_WORKS ) {
      fireworks_pos = 5;
      fireworks = true;
    }
  }
  
  public final void setGameOver(final boolean game_over) {
    this.game_over = game_over;
  }

  public final void timerCallBack(final Object obj) {
    final String timer_name = (String) obj;
    // Ticks that arrive while paused are dropped, not deferred, so the countdown stops.
    if ( paused ) return;
    
    // After game over, ticks only force the chip visible.
    if ( game_over ) {
      invisible = false;
      return;
    }
    
    if ( timer_name.equals("BLINK") ) {
      // BLINK cancels itself once the cell no longer holds a bonus chip, but it still toggles
      // visibility on that tick.
      if ( chip == null || !chip.isBonus() ) {
        TimerManager.removeTimer(this, "BLINK");
      }
      invisible = !invisible;
    } else if ( timer_name.equals("DECREMENT") ) {
      time_left--;
      if ( time_left == 5 ) {
        TimerManager.addTimer(this, 250, "BLINK", true);
        invisible = true;
      }
      // At 0 the chip is cleared and BLINK is removed. DECREMENT fires once more, taking time_left
      // to -1, and is then removed by the chip == null branch.
      if ( time_left == 0 ) {
        chip = null;
        invisible = false;
        collapse = true;
        TimerManager.removeTimer(this, "BLINK");
      } else if ( chip == null ) {
        TimerManager.removeTimer(this, "DECREMENT");
      }
    }
  }

  public void timersComplete() {}
}
