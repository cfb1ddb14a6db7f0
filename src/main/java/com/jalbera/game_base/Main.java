/*
 * Runs the game as an applet: init starts a thread whose run method loads a startup screen class
 * and a game manager class named by applet parameters, then initializes both. It repaints the
 * startup screen every 100 ms while a Downloader thread fetches the data file. It then loads
 * sounds, parses the UI script into widgets and hands them to the game manager. A frame loop then
 * checks timers, draws the manager's next image and sleeps, until the static done flag is set
 * through endGame or destroy.
 */
package com.jalbera.game_base;

import com.jalbera.game_base.interfaces.GameManagerInterface;
import com.jalbera.game_base.interfaces.StartupInterface;
import com.jalbera.game_base.parser.uiParser;
import com.jalbera.game_base.tools.Downloader;
import com.jalbera.game_base.tools.SoundManager;
import com.jalbera.game_base.tools.TimeWatcher;
import com.jalbera.game_base.tools.TimerManager;
import com.jalbera.game_base.widgets.BaseWidget;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.net.URL;

final public class Main extends Applet implements Runnable {
  /**
   * Set by the constructor; the static image and URL helpers dereference it, so they need the
   * applet constructed first.
   */
  private static Main myself = null;
  private static AppletContext applet_context = null;

  /**
   * Volatile because endGame may be called from a thread other than the frame loop that reads it.
   */
  private static volatile boolean done = false;

  private StartupInterface startup = null;
  private GameManagerInterface game_manager = null;
  private boolean	starting = true;
  private static Image bi = null;
  private TimerManager timer = null;

  public Main() {
    myself = this;
    done = false;
  }

  public final static Image createBufferedImage(int width, int height) {
    return myself.createImage(width, height);
  }
  public final static Image createBufferedImage(MemoryImageSource image_source) {
    return myself.createImage(image_source);
  }

  public final void destroy() {
    System.out.println("destroy :: DONE");
    endGame();
  }
  /**
   * Prints the caller's stack trace and sets the flag; the frame loop stops at its next check and
   * prints timing stats.
   */
  public final static void endGame() {
    System.out.println("endGame :: DONE");
    new Exception().printStackTrace();
    done = true;
  }
  public final static Main getMain() {
    return myself;
  }
  public final void init() {
    new Thread(this).start();
  }
  private final void loadClasses(String startup_class_name, String game_manager_class_name) {
    try {
      game_manager = (GameManagerInterface) Class.forName(game_manager_class_name).newInstance();
      startup = (StartupInterface) Class.forName(startup_class_name).newInstance();
    } catch (Exception e) {
      // the game manager is loaded first, so it is the one that failed if it is still missing
      if (game_manager == null) {
        System.err.println("Class Not Found!! ["+game_manager_class_name+"]");
      } else {
        System.err.println("Class Not Found!! ["+startup_class_name+"]");
      }
    }
  }
  public final static void openURL(String url, String target) {
    // A leading slash means relative to the code base: "/help.html" becomes the code base URL
    // followed by "help.html".
    if (url.startsWith("/")) {
      url = myself.getCodeBase()+url.substring(1);
    }
    try {
      applet_context.showDocument(new URL(url), target);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  public final void paint(Graphics g) {

  }
  public final void run() {
    timer = new TimerManager();
    applet_context = getAppletContext();

    loadClasses(getParameter("StartupInterface"), getParameter("GameManagerInterface"));

    if (startup == null) {
      System.err.println("Startup Interface unable to load");
      return;
    }
    if (game_manager == null) {
      System.err.println("Game Manager Interface unable to load");
      return;
    }
    BaseWidget.setBaseInformation(this, game_manager);
    startup.initialize(this);
    game_manager.initialize();
    Graphics g = getGraphics();
    Downloader dl = new Downloader(getParameter("DataFile"), this, startup);
    dl.start();
    // Downloader marks itself done even when the download throws an exception, so this wait ends
    // once its thread finishes.
    while (!Downloader.done()) {
      startup.paint(g);
      try {
        Thread.sleep(100);
      } catch (Exception e) {}
    }
    startup.paint(g);

    showStatus("Preparing media, please be patient.");
    SoundManager.load(getParameter("Sounds"));
    uiParser parser = new uiParser(getParameter("uiStartScript"));
    game_manager.setWidgets(parser.getWidgetTable());
    game_manager.play(getGraphics());
    showStatus("");

    done = false;
    // These keys must match the strings passed to TimeWatcher.time below.
    TimeWatcher.registerWatcher("timer.checkTimers");
    TimeWatcher.registerWatcher("game_manager.getNextImage");
    TimeWatcher.registerWatcher("getGraphics ( ).drawImage");

    try {
      while (!done) {
        TimeWatcher.time("timer.checkTimers", TimeWatcher.START);
        timer.checkTimers();
        TimeWatcher.time("timer.checkTimers", TimeWatcher.STOP);

        TimeWatcher.time("game_manager.getNextImage", TimeWatcher.START);
        bi = game_manager.getNextImage();
        TimeWatcher.time("game_manager.getNextImage", TimeWatcher.STOP);

        TimeWatcher.time("getGraphics ( ).drawImage", TimeWatcher.START);
        g = getGraphics();
        g.drawImage(bi, 0, 0, null);
        g.dispose();
        TimeWatcher.time("getGraphics ( ).drawImage", TimeWatcher.STOP);

        // A 16 ms pause caps the loop near 62 passes per second, fewer when frame work takes
        // longer.
        Thread.sleep(16);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    TimeWatcher.printStats();

  }
  /**
   * Calling paint directly skips AWT's default background clear; paint does nothing because frames
   * are drawn from run.
   */
  public final void update(Graphics g) {
    paint(g);
  }
}
