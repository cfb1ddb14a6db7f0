/*
 * Loading-screen contract: Main initializes and repaints it; Downloader reports percentage through
 * mediaLoadComplete.
 */
package com.jalbera.game_base.interfaces;

import com.jalbera.game_base.Main;

import java.awt.Graphics;

public interface StartupInterface {
  public boolean done();
  public void initialize(Main object);
  public void mediaLoadComplete(int percent);
  public void paint(Graphics g);
}
