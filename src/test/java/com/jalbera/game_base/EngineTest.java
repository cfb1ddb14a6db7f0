/*
 * Drives the engine end to end through one running Main. start() gives TestHost the test archive,
 * the UI script and the class names of Manager and Loading. It waits until Main hands Manager its
 * widget table, then activates the widgets the tests press. Each test sends mouse events on the
 * AWT event thread through host, reads or writes private fields with get and set, and checks
 * widgets, images and the static Downloader, TimerManager and SoundManager. Main and those statics
 * stay shared across tests, so the tests that read Manager.events clear it first.
 */
package com.jalbera.game_base;

import static com.jalbera.game_base.TestHost.*;
import static java.awt.event.MouseEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jalbera.game_base.interfaces.BannerListener;
import com.jalbera.game_base.interfaces.GameManagerInterface;
import com.jalbera.game_base.interfaces.StartupInterface;
import com.jalbera.game_base.interfaces.TimerInterface;
import com.jalbera.game_base.interfaces.WidgetMouseListener;
import com.jalbera.game_base.parser.uiParser;
import com.jalbera.game_base.tools.*;
import com.jalbera.game_base.widgets.BaseWidget;
import java.awt.Graphics;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The engine's jobs, through Main as a game joins it, with a UI script and game manager of the tests. */
class EngineTest {
  /** The game manager that the tests hand to Main: it records the commands it gets. */
  public static final class Manager implements GameManagerInterface {
    /**
     * Synchronized because handleEvent runs on the AWT event thread while the tests read the list;
     * each entry is the command, one space, then its arguments, such as "GO a=b c d".
     */
    static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Filled once through setWidgets; start() polls it until it is non-null to know Main is ready,
     * and w() reads it by keys of the form parent name, dot, child name.
     */
    static Hashtable<String, BaseWidget> widgets;
    public Image getNextImage() {
      // Paints each widget in the table before returning the image BaseWidget holds statically.
      widgets.values().forEach(BaseWidget::paint);
      return BaseWidget.getImage();
    }
    public void handleEvent(String command, String args) { events.add(command + " " + args); }
    public void initialize() { }
    public void play(Graphics g) { }
    public void setWidgets(Hashtable table) { widgets = table; }
  }

  /** The startup screen that the tests hand to Main: it records the percents it is told. */
  public static final class Loading implements StartupInterface {
    /**
     * Gets one entry per call; e1 expects exactly one per archive entry, in archive order.
     */
    static final List<Integer> percents = new ArrayList<>();
    public boolean done() { return false; }
    public void initialize(Main main) { }
    public void mediaLoadComplete(int percent) { percents.add(percent); }
    public void paint(Graphics g) { }
  }

  /** Records its timer calls, and the due time a looping timer holds when it is called. */
  static final class Recorder implements TimerInterface {
    /**
     * Synchronized because callbacks arrive off the test thread.
     */
    final List<Object> calls = Collections.synchronizedList(new ArrayList<>());
    final List<Long> due = new ArrayList<>();
    /**
     * Volatile because await reads it on the test thread.
     */
    volatile int completes = 0;
    public void timerCallBack(Object obj) {
      calls.add(obj);
      // The timer table is keyed by the listener's toString, a space and the callback object, the
      // same key form e6 and e9 look up; the ms recorded is whatever the entry holds at callback
      // time.
      Object timer = ((Hashtable<?, ?>) get(TimerManager.class, "timers")).get(this + " " + obj);
      if (timer != null) due.add(get(timer, "ms"));
    }
    public void timersComplete() { completes++; }
  }

  static TestHost host;

  @BeforeAll
  static void start() throws Exception {
    // Set before Main starts; e9 expects TimeWatcher to hold three watchers by then, each with a
    // counted interval.
    TimeWatcher.debug = true;
    // The JNLP parameters are read first, and the puts below then replace the archive, the UI
    // script and the two class names Main loads.
    host = new TestHost("target/test-classes");
    host.params.put("DataFile", "engine.zip");
    host.params.put("uiStartScript", "/data/test/engine.ui");
    host.params.put("GameManagerInterface", Manager.class.getName());
    host.params.put("StartupInterface", Loading.class.getName());
    host.start();
    // Allows 20 s for Main to load the archive and parse the script.
    await(() -> Manager.widgets != null, 20000);
    // Widgets are inactive until set active, and the presses, drags and animations in these tests
    // need them active.
    for (String name : new String[] {"Root", "Root.Panel"}) w(name).setActive(true);
    Manager.widgets.forEach((key, widget) -> { if (key.startsWith("Panel.")) widget.setActive(true); });
    w("Choice.A").setActive(true);
    w("Choice.B").setActive(true);
  }

  static BaseWidget w(String key) {
    return Manager.widgets.get(key);
  }

  @Test
  void e1ArchiveIsReadWithItsPercentAndImagesAreCut() throws Exception {
    File zip = new File("target/test-classes/engine.zip");
    List<Integer> expected = new ArrayList<>();
    // Counts compressed bytes only.
    int read = 0;
    try (ZipFile file = new ZipFile(zip)) {
      for (ZipEntry entry : Collections.list(file.entries())) {
        read += entry.getCompressedSize();
        // The multiply happens before the integer division, so 300 then 500 compressed bytes in a
        // 1000-byte archive give 30000 / 1000 = 30, then 80000 / 1000 = 80; entry headers keep the
        // last value under 100.
        expected.add((int) (read * 100.0) / (int) zip.length());
      }
    }
    assertEquals(expected, Loading.percents);
    // The bytes served from the archive must match the source file byte for byte.
    assertArrayEquals(Files.readAllBytes(new File("src/test/media/test/grid.png").toPath()),
        Downloader.getDataEntry("/test/grid.png"));
    // two strips: the lower quadrants, then the upper left one
    Sprite sprite = new Sprite("/data/test/strips.spr");
    assertEquals(0x0000ff, rgb(sprite.getImage(0)));
    assertEquals(0xffffff, rgb(sprite.getImage(1)));
    assertEquals(0xff0000, rgb(sprite.getImage(2)));
    mjFont font = new mjFont("/data/test/grid.font");
    assertEquals(0x00ff00, rgb(font.getImageDataEntry("A_0").image));
    assertEquals(0xffffff, rgb(font.getImageDataEntry("A_1").image));
    // an entry larger than the 1 MiB read buffer is read whole
    byte[] big = new byte[1536 * 1024];
    Arrays.fill(big, (byte) 7);
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream("target/test-classes/big.zip"))) {
      out.putNextEntry(new ZipEntry("big.bin"));
      out.write(big);
    }
    set(Downloader.class, "loaded", false);
    // The loaded flag is cleared first, then run() executes on the test thread under a preemptive
    // 10 s limit, so a read that never finishes fails the test instead of hanging it.
    assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new Downloader("big.zip", host.main, null).run());
    assertArrayEquals(big, Downloader.getDataEntry("big.bin"));
  }

  @Test
  void e2ScriptBuildsTheTreeTableAndAttributes() {
    assertSame(w("Root.Panel"), w("Panel.Choice").getParent());
    assertSame(w("Panel.Choice"), w("Choice.A").getParent());
    // The parent's own children table holds the short name Extra, while the shared table holds
    // Panel.Extra.
    assertSame(w("Panel.Extra"), w("Root.Panel").getHashtableChildren().get("Extra"));
    assertEquals("7", w("Panel.Extra").getAttribute("X"));
    assertEquals(50, w("Panel.Flip").y);
    assertEquals("UIB_HOVER UIB_PRESSED", w("Panel.Go").getAttribute("Flags"));
    // The press table keeps the whole argument text after GO, spaces included, which e3 then sees
    // sent.
    assertEquals(Map.of("GO", "a=b c d"), get(w("Panel.Go"), "mousePressedEventHandler"));
  }

  @Test
  void e3ButtonsShowTheirFramesAndSendTheirCommandsOnRelease() throws Exception {
    BaseWidget go = w("Panel.Go");
    Sprite frames = get(go, "sprite");
    // (20, 30) lies on Go: hovering is expected to show frame 1, pressing frame 2, and leaving to
    // (300, 300) frame 0.
    host.mouse(MOUSE_MOVED, 20, 30);
    assertSame(frames.getImage(1), go.getCurrentImage());
    Manager.events.clear();
    host.mouse(MOUSE_PRESSED, 20, 30);
    assertSame(frames.getImage(2), go.getCurrentImage());
    // Nothing is sent on the press; the command arrives only on release.
    assertEquals(List.of(), Manager.events);
    host.mouse(MOUSE_RELEASED, 20, 30);
    assertEquals(List.of("GO a=b c d"), Manager.events);
    host.mouse(MOUSE_MOVED, 300, 300);
    assertSame(frames.getImage(0), go.getCurrentImage());
    // an outside listener on a listening button hears each press once
    List<String> heard = Collections.synchronizedList(new ArrayList<>());
    go.addWidgetMouseListener((WidgetMouseListener) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {WidgetMouseListener.class}, (proxy, method, args) -> { heard.add(method.getName()); return null; }));
    host.click(20, 30);
    // Counts by method name, so the other listener calls recorded in heard do not affect this
    // check.
    assertEquals(1, Collections.frequency(heard, "mousePushed"));

    BaseWidget flip = w("Panel.Flip");
    // Each click on Flip swaps current_sprite between sprite2 and sprite.
    host.click(20, 60);
    assertSame(get(flip, "sprite2"), get(flip, "current_sprite"));
    host.click(20, 60);
    assertSame(get(flip, "sprite"), get(flip, "current_sprite"));

    // Keep toggles its image on each click, while Once shows its image only for as long as it is
    // held pressed.
    host.click(90, 60);
    assertNotNull(w("Panel.Keep").getCurrentImage());
    host.click(90, 60);
    assertNull(w("Panel.Keep").getCurrentImage());
    host.mouse(MOUSE_PRESSED, 160, 60);
    assertNotNull(w("Panel.Once").getCurrentImage());
    host.mouse(MOUSE_RELEASED, 160, 60);
    assertNull(w("Panel.Once").getCurrentImage());
  }

  @Test
  void e4RadioGroupSelectsTheClickedValueAlone() throws Exception {
    // The script selects B at start.
    assertTrue((boolean) get(w("Choice.B"), "selected"));
    // (20, 90) lies on Choice A; the group's value becomes "a", and B is deselected.
    host.click(20, 90);
    assertEquals("a", get(w("Panel.Choice"), "value"));
    assertTrue((boolean) get(w("Choice.A"), "selected"));
    assertFalse((boolean) get(w("Choice.B"), "selected"));
  }

  @Test
  void e5SliderKnobFollowsTheDragBetweenMinXAndMaxX() throws Exception {
    BaseWidget knob = w("Panel.Knob");
    // The knob starts at its maximum x.
    assertEquals(110, knob.x);
    host.mouse(MOUSE_PRESSED, 120, 120);
    host.mouse(MOUSE_DRAGGED, 125, 120);
    host.mouse(MOUSE_DRAGGED, 60, 120);
    // 45 is 110 less the 65 pixels from 125 to 60, so the first drag's 5 pixels to the right do
    // not carry past the 110 maximum.
    assertEquals(45, knob.x);
    host.mouse(MOUSE_DRAGGED, 300, 120);
    assertEquals(110, knob.x);
    host.mouse(MOUSE_DRAGGED, -100, 120);
    // Drags far past either end clamp to 110 and to 10.
    assertEquals(10, knob.x);
    host.mouse(MOUSE_RELEASED, -100, 120);
  }

  @Test
  void e6SpritesAnimateAndPlainChipsStayStill() {
    Sprite frames = get(w("Panel.Spin"), "sprite");
    Set<Image> seen = new HashSet<>();
    boolean[] blank = {false};
    // Within 2 s, Spin must show five distinct images and Blink must at some point show none.
    await(() -> {
      seen.add(w("Panel.Spin").getCurrentImage());
      blank[0] |= w("Panel.Blink").getCurrentImage() == null;
      return seen.size() == 5 && blank[0];
    }, 2000);
    for (int frame = 0; frame < 5; frame++) assertTrue(seen.contains(frames.getImage(frame)));
    Hashtable<?, ?> timers = get(TimerManager.class, "timers");
    // Chip is expected to hold a timer keyed by its name and a null object, and Plain none.
    assertTrue(timers.containsKey(w("Panel.Chip") + " null"));
    assertFalse(timers.containsKey(w("Panel.Plain") + " null"));
  }

  @Test
  void e7TextIsJustifiedOnItsX() {
    // With "12" set, each width is 16: Left keeps x = 110, Center moves to 110 − 16 / 2 = 102, and
    // Right to 110 − 16 = 94.
    for (String name : new String[] {"Left", "Center", "Right"}) w("Panel." + name).setText("12");
    assertEquals(110, w("Panel.Left").x);
    assertEquals(102, w("Panel.Center").x);
    assertEquals(94, w("Panel.Right").x);
    assertEquals(16, w("Panel.Right").width);
  }

  @Test
  void e8BannersSlideInAndTellTheirListenerOnce() throws Exception {
    BannerInfo top = new BannerInfo("12", BannerInfo.GREEN_FONT, BannerInfo.FROM_TOP, BannerInfo.MOVE_DOWN);
    BannerInfo left = new BannerInfo("3", BannerInfo.RED_FONT, BannerInfo.FROM_LEFT, BannerInfo.MOVE_RIGHT);
    List<BannerInfo[]> told = Collections.synchronizedList(new ArrayList<>());
    BannerListener listener = told::add;
    w("Panel.Banner").setBannerInfo(listener, new BannerInfo[] {top, left});
    // The listener receives the array it was given, once the banners are in place.
    await(() -> told.size() == 1, 2000);
    assertArrayEquals(new BannerInfo[] {top, left}, told.get(0));
    assertEquals(0, (int) get(top, "y_pos"));
    assertEquals(10, (int) get(top, "image_width"));
    Thread.sleep(100);
    // After 100 ms more, the listener has still been called only once.
    assertEquals(1, told.size());
    top.setText("123");
    // Image type 1 is TYPE_INT_RGB; painting after setText is expected to resize the banner to the
    // new text, with width going from 10 for two characters to 15 for three.
    top.paint(new java.awt.image.BufferedImage(100, 21, 1).getGraphics());
    assertEquals(15, (int) get(top, "image_width"));
    assertEquals(4, (int) get(top, "image_height"));
  }

  @Test
  void e9TimersFireOnceOrLoopAndCompleteOncePerPassWhileTheWatcherTimesTheFrames() {
    Recorder recorder = new Recorder();
    Hashtable<String, Object> timers = get(TimerManager.class, "timers");
    // Both timers are added 10 s out, then their ms is moved to 100 ms ahead, so they fire within
    // the await instead of after 10 s.
    TimerManager.addTimer(recorder, 10000, "a", false);
    TimerManager.addTimer(recorder, 10000, "b", true);
    long due = System.currentTimeMillis() + 100;
    set(timers.get(recorder + " a"), "ms", due);
    set(timers.get(recorder + " b"), "ms", due);
    await(() -> recorder.completes > 0, 2000);
    assertEquals(2, recorder.calls.size());
    // The two callbacks produce a single timersComplete.
    assertEquals(1, recorder.completes);
    // The one-shot timer is gone after firing, while the looping one remains, so removing it
    // returns true.
    assertFalse(timers.containsKey(recorder + " a"));
    assertTrue(TimerManager.removeTimer(recorder, "b"));
    Hashtable<String, Object> watchers = get(TimeWatcher.class, "watchers");
    assertEquals(3, watchers.size());
    watchers.values().forEach(item -> assertTrue((long) get(item, "interval_count") > 0));
  }

  @Test
  void loopingTimersAdvanceFromTheirDueTime() {
    Recorder recorder = new Recorder();
    TimerManager.addTimer(recorder, 100, "loop", true);
    // The due time is one second in the past, so the timer is already overdue when it is first
    // checked.
    long due = System.currentTimeMillis() - 1000;
    set(((Hashtable<?, ?>) get(TimerManager.class, "timers")).get(recorder + " loop"), "ms", due);
    await(() -> !recorder.due.isEmpty(), 2000);
    TimerManager.removeTimer(recorder, "loop");
    // The next due time is the old due time plus 100, not the call time plus 100.
    assertEquals(due + 100, recorder.due.get(0));
  }

  @Test
  void pressesCountOnlyStrictlyInsideAWidget() throws Exception {
    Manager.events.clear();
    // Presses on x = 10, x = 135 and y = 20 are expected to be on Go's edges and send nothing;
    // (11, 21), one pixel inside, sends GO.
    host.click(10, 30);
    host.click(135, 30);
    host.click(20, 20);
    assertEquals(List.of(), Manager.events);
    host.click(11, 21);
    assertEquals(List.of("GO a=b c d"), Manager.events);
  }

  @Test
  void anUnknownWidgetTypeStopsTheParse() {
    Hashtable<?, ?> table = new uiParser("/data/test/bad.ui").getWidgetTable();
    // Parsing stops at the unknown type, so only the widgets read before it are kept.
    assertEquals(Set.of("Top", "Top.First"), table.keySet());
  }

  @Test
  void unknownSoundsAreLoggedAndSkippedAndMuteBlocksPlayButNotStop() {
    PrintStream err = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    // System.err is redirected only around the play call and restored in finally, so other output
    // is not captured.
    System.setErr(new PrintStream(log, true));
    try {
      SoundManager.play("NO_SUCH_SOUND");
    } finally {
      System.setErr(err);
    }
    assertTrue(log.toString().contains("Audio [NO_SUCH_SOUND] Not Found"));
    TestHost.Clip click = host.clips.get("click.wav");
    click.calls.clear();
    // While muted, both plays are dropped but stop still reaches the clip; after unmuting, the
    // looping play gets through, giving stop then loop.
    SoundManager.mute(true);
    SoundManager.play("CLICK");
    SoundManager.play("CLICK", true);
    SoundManager.stop("CLICK");
    SoundManager.mute(false);
    SoundManager.play("CLICK", true);
    assertEquals(List.of("stop", "loop"), click.calls);
  }
}
