/*
 * Fetches a zip file from the applet's code base on its own thread and keeps each entry's bytes in
 * static storage keyed by entry name, reporting progress after each entry. The loaded flag is set
 * when the thread ends, even after an exception, and later runs only report 100 percent. Static
 * getters then hand out stored bytes or decode them into images; audio clips are loaded straight
 * from the code base instead.
 */
package com.jalbera.game_base.tools;

import com.jalbera.game_base.interfaces.StartupInterface;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Downloader extends Thread {
  private static MediaTracker tracker = null;
  private static Hashtable name_indexes = new Hashtable();
  private static byte[][] downloaded_files = new byte[100][];
  private static volatile boolean loaded = false;
  private static Applet applet = null;
  private static int save_pos = 0;
  private URL url = null;
  private String data_file = null;
  private StartupInterface listener = null;

  public Downloader(String data_file, Applet applet, StartupInterface listener) {
    this.data_file = data_file;
    Downloader.applet = applet;
    this.listener = listener;
    tracker = new MediaTracker(applet);
  }
  /**
   * Copies only length bytes because the read buffer is reused and larger; storage doubles when
   * full, so 100 slots become 200.
   */
  private final static void addNewEntry(String name, byte[] buf, int length) {
    byte[] b = new byte[length];
    System.arraycopy(buf, 0, b, 0, length);
    if (save_pos == downloaded_files.length) {
      downloaded_files = Arrays.copyOf(downloaded_files, save_pos*2);
    }
    downloaded_files[save_pos] = b;
    // A repeated entry name points the index at the newer bytes.
    name_indexes.put(name, new Integer(save_pos++));
  }
  public final static boolean done() {
    return loaded;
  }
  public final static AudioClip getAudioClip(String name) {
    AudioClip clip = null;
    if (name.startsWith("/")) {
      name = name.substring(1);
    }
    try {
      clip = applet.getAudioClip(new URL(applet.getCodeBase()+name));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return clip;
  }
  /**
   * The leading slash is stripped to match zip entry names; a name never stored makes the unboxing
   * throw a NullPointerException.
   */
  public final static byte[] getDataEntry(String name) {
    if (name.startsWith("/")) {
      name = name.substring(1);
    }
    return downloaded_files[((Integer) name_indexes.get(name)).intValue()];
  }
  public final static Image getImageEntry(String name, String tga_file) {
    byte[] b = getDataEntry(name);
    Image image = null;
    image = Toolkit.getDefaultToolkit().createImage(b, 0, b.length);
    // waitForAll blocks until every image added to this tracker has loaded.
    tracker.addImage(image, 0);
    try {
      tracker.waitForAll();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return image;
  }
  public final void run() {
    if (loaded) {
      listener.mediaLoadComplete(100);
      return;
    }
    applet.showStatus("Downloading media");
    try {
      url = new URL(applet.getCodeBase()+data_file);
      URLConnection connection = url.openConnection();
      int total_amount_to_read = connection.getContentLength();
      int amount_read = 0;
      ZipInputStream zis = new ZipInputStream(connection.getInputStream());
      ZipEntry entry = null;
      // One buffer, starting at 1 MiB, is reused for all entries; index restarts at 0 per entry.
      byte[] buf = new byte[1024*1024];
      while ((entry = zis.getNextEntry()) != null) {
        int read = 0;
        int index = 0;
        while ((read = zis.read(buf, index, buf.length-index)) != -1) {
          index += read;
          // A full buffer doubles, so an entry of any size is read whole.
          if (index == buf.length) {
            buf = Arrays.copyOf(buf, buf.length*2);
          }
        }
        amount_read += entry.getCompressedSize();
        if (listener != null) {
          // The cast applies before dividing, so integer division rounds down: 2500 compressed
          // bytes of a 10000 byte file gives 25.
          listener.mediaLoadComplete((int) (amount_read*100.0)/total_amount_to_read);
        } else {
          System.out.println("Downloader - StartupListner has not been defined");
        }
        addNewEntry(entry.getName(), buf, index);
      }
      zis.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Set after the catch so Main's wait loop ends even if the download failed part way.
    loaded = true;
  }
}
