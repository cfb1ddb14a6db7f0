/*
 * Supplies the shared base for screen widgets: a string attribute table that subclasses read in
 * initialize, a named tree of child widgets, and mouse handling that turns raw events from the
 * main window into enter, exit, push, drag and release hooks for the widget and its registered
 * listeners. Every widget paints into one static back buffer that the first constructor creates,
 * so setBaseInformation must run before any widget is built. setActive makes a child's position
 * absolute by adding its parent's position once, and decides whether the widget listens to the
 * mouse. Press handlers declared through attributes are sent to the game manager when a push that
 * began inside the widget is released.
 */
package com.jalbera.game_base.widgets;

import com.jalbera.game_base.interfaces.WidgetMouseListener;
import com.jalbera.game_base.tools.BannerInfo;
import com.jalbera.game_base.tools.Sprite;
import com.jalbera.game_base.tools.mjFont;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  This is the base widget class.  All widgets derive from this.
 *
 */

public abstract class BaseWidget
      implements MouseMotionListener, MouseListener,
                 com.jalbera.game_base.interfaces.TimerInterface {
   /**
    * Attribute values by name; keys other than handleEvent and Refresh are stored with their case
    * as given, so lookups must match it.
    */
   private Hashtable attributes = new Hashtable();
   /**
    * Children by name; a repeated name replaces the table entry while children_list keeps both
    * widgets.
    */
   private Hashtable children = new Hashtable();
   private Vector children_list = new Vector();
   private Vector refresh_list = new Vector();
   private Vector widget_mouse_listeners = new Vector();
   private BaseWidget parent = null;
   private boolean mouse_entered = false;
   /**
    * Set by a press inside the bounds and cleared at every release; a release is only reported
    * while it is set or a drag is running.
    */
   private boolean mouse_pushed = false;
   /**
    * Once set, drag events keep flowing even after the pointer leaves the bounds, until the button
    * is released.
    */
   private boolean dragging = false;
   private boolean not_all = false;
   /**
    * Mirrors whether this widget is registered with main, so listenToMouse registers at most once
    * and abortMouse lets it register again later.
    */
   private boolean listening = false;
   /**
    * Command to argument string, filled from handleEvent attributes whose event is MOUSE_PRESSED;
    * every entry is sent to the game manager on release.
    */
   private Hashtable mousePressedEventHandler = new Hashtable();
   public static int recs_to_draw [][]= new int[300][4];
   public static int draw_pos = 0;

   public int x = 0;
   public int y = 0;
   public int width = 0;
   public int height = 0;
   public String name = null;

   protected static com.jalbera.game_base.interfaces.GameManagerInterface
         game_manager = null;
   protected static com.jalbera.game_base.Main main = null;
   protected boolean active = false;
   protected boolean final_init = false;
   protected Image current_image = null;
   /**
    * One back buffer and its graphics, shared by every widget; paint draws into it.
    */
   protected static Image bi = null;
   protected static Graphics gc = null;

   public BaseWidget() {
      // Only the first widget constructed builds the buffer, sized to main, which must already
      // have been set through setBaseInformation.
      if (bi == null) {
         bi = com.jalbera.game_base.Main.createBufferedImage(main.getSize().width,
                                                                main.getSize().height);

         gc = bi.getGraphics();
         gc.setColor(Color.red);
         gc.fillRect(0, 0, main.getSize().width, main.getSize().height);
      }
   }

   protected final void abortMouse() {
      main.removeMouseMotionListener(this);
      main.removeMouseListener(this);
      this.listening = false;
   }

   public final void addChildWidget(String name, BaseWidget c) {
      children_list.addElement(c);
      children.put(name, c);
      // setActive later reads this parent link to turn the child's coordinates into absolute ones.
      c.setParent(this);
   }

   /**
    *  Lets an outside listener receive this widget's mouse events.
    */
   public final void addWidgetMouseListener(WidgetMouseListener wml) {
      // Registers with main through the listening flag, so a widget that listens already is not
      // registered twice.
      widget_mouse_listeners.addElement(wml);
      listenToMouse();
   }

   public final void forceRefresh(boolean oversized) {


   }

   /**
    * Returns null for an attribute never set; callers that parse the result as a number or call
    * indexOf on it then throw.
    */
   public final String getAttribute(String attribute) {
      return(String) attributes.get(attribute);
   }

   public final Image getCurrentImage() {
      return this.current_image;
   }

   public final Hashtable getHashtableChildren() {
      return children;
   }

   public final static Image getImage() {
      return bi;
   }

   public final BaseWidget getParent() {
      return parent;
   }

   public final Vector getVectorChildren() {
      return this.children_list;
   }

   /**
    *  Sets the widget up from its attributes.
    */
   public abstract void initialize();

   public final boolean isActive() {
      return this.active;
   }

   /**
    * Tell the main class to add this to mouse listeners.
    */
   protected final void listenToMouse() {

      if (listening == false) {
         main.addMouseMotionListener(this);
         main.addMouseListener(this);
      }
      listening = true;
   }

   /**
    * Turns a backslash path into a rooted one, e.g. data\fonts\big.fnt becomes
    * /data/fonts/big.fnt; loadSprite below does the same.
    */
   protected final mjFont loadFont(String config_file) {
      config_file = "/" + config_file.replace('\\', '/');

      return new mjFont(config_file);
   }

   protected final Sprite loadSprite(String config_file) {
      config_file = "/" + config_file.replace('\\', '/');

      return new Sprite(config_file);
   }

   public void mouseClicked() {}

   public final void mouseClicked(MouseEvent e) {}

   public void mouseDragged(int x, int y) {}

   public final synchronized void mouseDragged(MouseEvent e) {
      int mouse_x = e.getX();
      int mouse_y = e.getY();

      // Bounds are exclusive on every side: with x 10 and width 20 only mouse_x 11 to 29 counts,
      // and a drag starts only inside them while a push is held.
      if (((mouse_x) > this.x) && ((mouse_x) < (this.x + this.width)) &&
            ((mouse_y) > this.y) && ((mouse_y) < (this.y + this.height)) &&
            (this.mouse_pushed)) {
         dragging = true;
      }

      if ((dragging) && (mouse_pushed)) {
         for (int x = 0; x < widget_mouse_listeners.size(); x++) {
            ((WidgetMouseListener) widget_mouse_listeners.elementAt(x)).mouseDragged(mouse_x,
                  mouse_y);
         }

         // Listeners hear each drag before the widget's own hook.
         mouseDragged(mouse_x, mouse_y);
      } else {
         return;
      }
   }

   public void mouseEntered() {}

   public final void mouseEntered(MouseEvent e) {}

   public void mouseExited() {}

   public final void mouseExited(MouseEvent e) {}

   public final synchronized void mouseMoved(MouseEvent e) {
      int mouse_x = e.getX();
      int mouse_y = e.getY();

      // Enter and exit fire only when the mouse_entered flag changes, so moving within the widget
      // sends nothing.
      if (((mouse_x) > this.x) && ((mouse_x) < (this.x + this.width)) &&
            ((mouse_y) > this.y) && ((mouse_y) < (this.y + this.height))) {
         if (this.mouse_entered == false) {
            for (int x = 0; x < widget_mouse_listeners.size(); x++) {
               ((WidgetMouseListener) widget_mouse_listeners.elementAt(x)).mouseEntered();
            }

            mouseEntered();
         }

         this.mouse_entered = true;
      } else {
         if (this.mouse_entered == true) {
            for (int x = 0; x < widget_mouse_listeners.size(); x++) {
               ((WidgetMouseListener) widget_mouse_listeners.elementAt(x)).mouseExited();
            }

            mouseExited();
         }

         this.mouse_entered = false;
      }
   }

   public final synchronized void mousePressed(MouseEvent e) {
      int mouse_x = e.getX();
      int mouse_y = e.getY();

      // Presses outside the bounds are ignored and leave mouse_pushed false, so the matching
      // release is ignored too.
      if (((mouse_x) > this.x) && ((mouse_x) < (this.x + this.width)) &&
            ((mouse_y) > this.y) && ((mouse_y) < (this.y + this.height))) {
         for (int x = 0; x < widget_mouse_listeners.size(); x++) {
            ((WidgetMouseListener) widget_mouse_listeners.elementAt(x)).mousePushed(mouse_x,
                  mouse_y);
         }

         mousePushed();
         this.mouse_pushed = true;
      } else {
         return;
      }
   }

   public void mousePushed() {}

   public void mouseReleased() {}

   public void mouseReleased(int x, int y) {}

   public final synchronized void mouseReleased(MouseEvent e) {
      int mouse_x = e.getX();
      int mouse_y = e.getY();

      // A release counts wherever the pointer is, as long as the push began inside this widget.
      if (dragging || this.mouse_pushed) {
         for (int x = 0; x < widget_mouse_listeners.size(); x++) {
            ((WidgetMouseListener) widget_mouse_listeners.elementAt(x)).mouseReleased();
            ((WidgetMouseListener) widget_mouse_listeners.elementAt(x)).mouseReleased(mouse_x,
                  mouse_y);
         }

         mouseReleased();
         mouseReleased(mouse_x, mouse_y);
         // Clearing the flag before the mouseMoved call below makes a release over the widget fire
         // mouseEntered again, restoring the hover look, while a release outside fires no exit.
         this.mouse_entered = false;

         // Hashtable keys come back in no fixed order, so several commands may reach the game
         // manager in any order.
         Enumeration e1 = mousePressedEventHandler.keys();

         while (e1.hasMoreElements()) {
            String command = (String) e1.nextElement();
            String args = (String) mousePressedEventHandler.get(command);

            game_manager.handleEvent(command, args);
         }

         mouseMoved(e);
      }

      // Cleared after every release, including ignored ones, so each drag needs a fresh push.
      dragging = false;
      mouse_pushed = false;
   }

   public void paint() {
      // A widget whose current image is null draws nothing; subclasses use this to hide
      // themselves.
      if ((gc != null) && (current_image != null)) {
         gc.drawImage(current_image, this.x, this.y, null);
      }
   }

   public void setActive(boolean active) {
      this.active = active;

      // Adds the parent's position once per widget; the parent's x and y include its own parent
      // only if the parent was activated first, so activate parents before children.
      if ((getParent() != null) && (!final_init)) {
         x += getParent().x;
         y += getParent().y;
         final_init = true;
      }

      // The base class listens only when active with at least one press handler; subclasses that
      // always need the mouse call listenToMouse after this.
      if ((this.active == true) && (mousePressedEventHandler.size() > 0)) {
         listenToMouse();
      } else {
         abortMouse();
      }

      forceRefresh(false);
   }

   public final void setAttribute(String attribute, String value) {
      // The value reads EVENT COMMAND ARGS, split on spaces and tabs, and fewer than three tokens
      // makes nextToken throw; e.g. MOUSE_PRESSED setVolume level@5 fast stores setVolume with
      // args level=5 fast.
      if (attribute.equalsIgnoreCase("handleEvent")) {
         StringTokenizer st = new StringTokenizer(value, " \t");
         String event = st.nextToken();
         String command = st.nextToken();
         String args = st.nextToken();

         while (st.hasMoreTokens()) {
            args += " " + st.nextToken();
         }

         StringBuffer sb = new StringBuffer(args);

         for (int x = 0; x < sb.length(); x++) {
            if (sb.charAt(x) == '@') {
               sb.setCharAt(x, '=');
            }
         }

         args = sb.toString();

         // Only MOUSE_PRESSED is kept; a repeated command replaces its earlier args and other
         // events are dropped.
         if (event.equalsIgnoreCase("MOUSE_PRESSED")) {
            mousePressedEventHandler.put(command, args);
         }
      } else if (attribute.equalsIgnoreCase("Refresh")) {
         refresh_list.addElement(value);
      } else {
         attributes.put(attribute, value);
      }
   }

   public void setBannerInfo(com.jalbera.game_base.interfaces.BannerListener listener,
                             BannerInfo [] infos) {}

   public final static void setBaseInformation(com.jalbera.game_base.Main in_main,
         com.jalbera.game_base.interfaces.GameManagerInterface
         in_game_manager) {
      game_manager = in_game_manager;
      main = in_main;
   }

   public final void setCurrentImage(Image current_image) {
      this.current_image = current_image;
   }

   public final void setMyName(String name) {
      this.name = name;
   }

   public final void setParent(BaseWidget parent) {
      this.parent = parent;
   }

   public void setText(String text) {}

   public void setTextFont(String font_name) {}

   public void timerCallBack(Object master) {}

   public void timersComplete() {}
}
