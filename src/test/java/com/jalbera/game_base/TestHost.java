package com.jalbera.game_base;

import static org.junit.jupiter.api.Assertions.fail;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the applet host's part for the tests: the JNLP's parameters and code base folder, status,
 * images, clips that record what is asked of them, and the pages asked for. Also drives the
 * applet with mouse events and reads private state.
 */
public final class TestHost implements AppletStub, AppletContext {
  public final Map<String, String> params = new HashMap<>();
  public final Map<String, Clip> clips = new HashMap<>();
  public final List<String> documents = Collections.synchronizedList(new ArrayList<>());
  public final Main main = new Main();
  private final URL code_base;

  /** A clip that records play, loop and stop; these machines have no sound device. */
  public static final class Clip implements AudioClip {
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public void play() { calls.add("play"); }
    public void loop() { calls.add("loop"); }
    public void stop() { calls.add("stop"); }
  }

  /** The parameters of the JNLP in the code base folder that the build lays out. */
  public TestHost(String code_base_folder) throws Exception {
    File folder = new File(code_base_folder);
    code_base = folder.toURI().toURL();
    String jnlp = Files.readString(new File("target/codebase/powerchips.jnlp").toPath());
    Matcher m = Pattern.compile("<param name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(jnlp);
    while (m.find()) params.put(m.group(1), m.group(2));
  }

  /** Shows Main in a 450 x 335 frame and starts it as the host does. */
  public Main start() {
    Frame frame = new Frame();
    frame.setLayout(null);
    frame.add(main);
    main.setBounds(0, 0, 450, 335);
    frame.setSize(500, 400);
    frame.setVisible(true);
    main.setStub(this);
    main.init();
    main.start();
    return main;
  }

  public void mouse(int id, int x, int y) throws Exception {
    EventQueue.invokeAndWait(() -> main.dispatchEvent(
        new MouseEvent(main, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
  }

  public void click(int x, int y) throws Exception {
    mouse(MouseEvent.MOUSE_PRESSED, x, y);
    mouse(MouseEvent.MOUSE_RELEASED, x, y);
  }

  public static void await(BooleanSupplier condition, long ms) {
    long end = System.currentTimeMillis() + ms;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) fail("timed out");
      try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
  }

  private static Field field(Object o, String name) throws NoSuchFieldException {
    for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
      } catch (NoSuchFieldException e) { }
    }
    throw new NoSuchFieldException(name);
  }

  /** A field of an object, or a static field of a class. */
  @SuppressWarnings("unchecked")
  public static <T> T get(Object o, String name) {
    try { return (T) field(o, name).get(o instanceof Class ? null : o); } catch (Exception e) { throw new RuntimeException(e); }
  }

  public static void set(Object o, String name, Object value) {
    try { field(o, name).set(o instanceof Class ? null : o, value); } catch (Exception e) { throw new RuntimeException(e); }
  }

  /** The colour of an image's top-left pixel. */
  public static int rgb(Image image) throws InterruptedException {
    int[] pixel = new int[1];
    new PixelGrabber(image, 0, 0, 1, 1, pixel, 0, 1).grabPixels();
    return pixel[0] & 0xffffff;
  }

  // AppletStub
  public boolean isActive() { return true; }
  public URL getDocumentBase() { return code_base; }
  public URL getCodeBase() { return code_base; }
  public String getParameter(String name) { return params.get(name); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) { }

  // AppletContext
  public synchronized AudioClip getAudioClip(URL url) {
    return clips.computeIfAbsent(new File(url.getPath()).getName(), n -> new Clip());
  }
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
  public Applet getApplet(String name) { return null; }
  public Enumeration<Applet> getApplets() { return Collections.enumeration(List.of(main)); }
  public void showDocument(URL url) { showDocument(url, "_self"); }
  public void showDocument(URL url, String target) { documents.add(url + " " + target); }
  public void showStatus(String status) { }
  public void setStream(String key, InputStream stream) { }
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
