/*
 * Mouse callbacks for a widget; press, drag and one release variant carry x and y coordinates.
 */
package com.jalbera.game_base.interfaces;

public interface WidgetMouseListener {
  public void mouseClicked();
  public void mouseDragged(int x, int y);
  public void mouseEntered();
  public void mouseExited();
  public void mousePushed(int x, int y);
  public void mouseReleased();
  public void mouseReleased(int x, int y);
}
