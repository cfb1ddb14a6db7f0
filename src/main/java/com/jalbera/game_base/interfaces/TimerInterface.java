/*
 * Callback contract: timerCallBack receives an object; timersComplete takes no arguments.
 */
package com.jalbera.game_base.interfaces;

public interface TimerInterface {
  public void timerCallBack(Object obj);
  public void timersComplete();
}
