/*
 * Contract Main drives: initialize, receive the parsed widget table, play, then supply one Image
 * per frame.
 */
package com.jalbera.game_base.interfaces;

import java.awt.Graphics;
import java.awt.Image;
import java.util.Hashtable;

public interface GameManagerInterface {
  public Image getNextImage();
  public void handleEvent(String out_name, String out_data);
  public void initialize();
  public void play(Graphics g);
  public void setWidgets(Hashtable widget_table);
}
