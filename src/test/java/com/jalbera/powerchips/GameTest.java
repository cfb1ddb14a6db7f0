/*
 * Runs the real game in Main from the built code base folder, using the JNLP's own parameters, and
 * checks it by clicking screen points and reading private state of GameManager, GamePlay and the
 * board's ChipQuadrant cells. start() waits for the game manager and its widget table, then for
 * RoundText's letters. clear() and put() write chips straight into the 12 x 13 board through the
 * cells' setters, and clickCell() aims at a cell's centre. OrderAnnotation runs g1 first and g7
 * second; tests with no order run after them; g10 runs last because it stops the frame loop.
 */
package com.jalbera.powerchips;

import static com.jalbera.game_base.TestHost.*;
import static com.jalbera.powerchips.ChipInformation.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jalbera.game_base.Main;
import com.jalbera.game_base.TestHost;
import com.jalbera.game_base.tools.ImageDataEntry;
import com.jalbera.game_base.tools.SoundManager;
import com.jalbera.game_base.tools.TimerManager;
import com.jalbera.game_base.widgets.BaseWidget;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.*;
import org.junit.jupiter.api.*;

/** The game's jobs, run as the host runs it: Main with the JNLP's parameters and code base. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameTest {
  /**
   * Names under PlayFrame that g1 expects in the widget table.
   */
  static final String[] WIDGETS = {"BannerAd", "ScoreText", "TimeLeftText_Min", "TimeLeftText_Sec1",
      "TimeLeftText_Sec2", "GroupsLeftText", "RoundText", "Mute", "Pause", "NormalGameButton",
      "TAGameButton", "InstructionsButton", "QuitButton", "JalbeRa", "Instructions1", "Instructions2",
      "CloseButton", "NextButton", "BackButton", "Goal", "GameOver", "TimeOut", "Paused", "GameRound",
      "GameRoundText"};
  static TestHost host;
  static GameManager manager;

  @BeforeAll
  static void start() throws Exception {
    host = new TestHost("target/codebase");
    host.start();
    await(() -> get(host.main, "game_manager") != null && get(get(host.main, "game_manager"), "widget_table") != null, 20000);
    manager = get(host.main, "game_manager");
    // text() reads image_letters, so start() waits until RoundText has them.
    await(() -> get(widget("RoundText"), "image_letters") != null, 5000);
  }

  static GamePlay play() {
    return get(manager, "game_player");
  }

  static ChipQuadrant cell(int col, int row) {
    // The board is indexed column first, then row.
    return ((ChipQuadrant[][]) get(play(), "board"))[col][row];
  }

  static int type(int col, int row) {
    ChipInformation chip = cell(col, row).getChipInformation();
    // An empty cell reads as -1, the same marker put() skips.
    return chip == null ? -1 : chip.type;
  }

  static int chips() {
    int count = 0;
    // Checks every cell of the 12 columns by 13 rows.
    for (int col = 0; col < 12; col++) for (int row = 0; row < 13; row++) if (type(col, row) >= 0) count++;
    return count;
  }

  /** Empties the board through the game's own cells. */
  static void clear() {
    for (int col = 0; col < 12; col++) for (int row = 0; row < 13; row++) {
      cell(col, row).setChipInformation(null);
      // Bonus state is reset as well, so no countdown carries into the next layout.
      cell(col, row).setBonusInformation(0, false);
    }
  }

  /** Puts chips of the given types along a row from column 0; -1 leaves a cell empty. */
  static void put(int row, int... types) {
    for (int col = 0; col < types.length; col++) {
      // Types index the game's own chip_info_list, so placed chips share its ChipInformation
      // objects.
      if (types[col] >= 0) cell(col, row).setChipInformation(((ChipInformation[]) get(play(), "chip_info_list"))[types[col]]);
    }
  }

  static void clickCell(int col, int row) throws Exception {
    // Cells are 25 pixels square from (145, 5), aimed at centre offset 12: column 0, row 12 gives
    // (157, 317).
    host.click(145 + 25 * col + 12, 5 + 25 * row + 12);
  }

  /** Starts a game with the button at y and waits until new chips are being presented. */
  static void newGame(int button_y) throws Exception {
    // Button y 140 starts a normal game and 165 a timed one.
    host.click(70, button_y);
    await(() -> (int) get(play(), "current_status") == 1, 6000);
  }

  static double score() {
    return get(play(), "score");
  }

  static List<String> calls(String sound) {
    // Clips are keyed by file name, so CLICK maps to click.wav.
    return host.clips.get(sound.toLowerCase() + ".wav").calls;
  }

  static BaseWidget widget(String name) {
    return manager.getWidget("PlayFrame." + name);
  }

  /** The text a uiTextWidget shows, read back from its font's glyphs. */
  static String text(String name) {
    Hashtable<String, ImageDataEntry> glyphs = get(get(widget(name), "font"), "table");
    StringBuilder text = new StringBuilder();
    for (ImageDataEntry letter : (ImageDataEntry[]) get(widget(name), "image_letters")) {
      // Each letter is matched to its glyph by identity, and the first character of that glyph's
      // key is appended.
      glyphs.forEach((key, glyph) -> { if (glyph == letter) text.append(key.charAt(0)); });
    }
    return text.toString();
  }

  static boolean active(String name, int level) {
    // active_widgets holds one table per level, keyed by the full PlayFrame name.
    return ((Hashtable<?, ?>[]) get(manager, "active_widgets"))[level].containsKey("PlayFrame." + name);
  }

  @Test
  @Order(1)
  void g1StartShowsThePlayScreenWithItsTextsAtZero() {
    for (String name : WIDGETS) assertNotNull(widget(name), name);
    assertNotNull(manager.getWidget("Main.PlayFrame"));
    // index above 0 is taken as proof that the loading screen was drawn.
    assertTrue((int) get(get(host.main, "startup"), "index") > 0, "loading screen drawn");
    for (String name : new String[] {"ScoreText", "TimeLeftText_Min", "TimeLeftText_Sec1", "TimeLeftText_Sec2",
        "GroupsLeftText", "RoundText"}) {
      assertTrue(active(name, GameManager.LEVEL_2), name);
      assertEquals("0", text(name), name);
    }
    assertEquals("_1", get(widget("ScoreText"), "font_id"));
    // Waits for the shared image to show this colour at (300, 200); g7 expects the same colour
    // over a hidden cell.
    await(() -> (((BufferedImage) BaseWidget.getImage()).getRGB(300, 200) & 0xffffff) == 0x204020, 2000);
  }

  @Test
  void g2NormalGameDropsTheFirstRowsThenPresentsChipsOneByOneAndDropsThemAsARow() throws Exception {
    // (70, 140) is the normal game button.
    host.click(70, 140);
    assertTrue(active("GameRound", 1));
    assertEquals("1", text("GameRoundText"));
    // 36 chips are three full rows of 12.
    await(() -> chips() == 36, 3000);
    Vector<?> presented = get(play(), "dropping_chips");
    // After the round banner leaves, chips are presented one at a time, with the board still at
    // 36.
    await(() -> !active("GameRound", 1) && presented.size() == 1, 5000);
    await(() -> presented.size() == 12, 6000);
    assertEquals(36, chips());
    // The 12 presented chips then drop as a row, giving 48.
    await(() -> chips() == 48, 6000);
  }

  @Test
  void g3TimedGameCountsDownFrom65WarnsAt10AndTimesOut() throws Exception {
    newGame(165);
    // 65000 ms is 1 minute 5 seconds, shown as the digits 1, 0, 5.
    assertEquals(65000, (int) get(play(), "time_left"));
    assertEquals("105", text("TimeLeftText_Min") + text("TimeLeftText_Sec1") + text("TimeLeftText_Sec2"));
    await(() -> (int) get(play(), "time_left") == 64000, 1500);
    set(play(), "time_left", 11000);
    // At 10000 ms, the minutes digit leaves level 1 and TIME_WARN is looped; the await at 593
    // expects the digit back within a second.
    await(() -> !active("TimeLeftText_Min", 1), 1500);
    assertEquals(10000, (int) get(play(), "time_left"));
    assertEquals("loop", calls("TIME_WARN").get(calls("TIME_WARN").size() - 1));
    await(() -> active("TimeLeftText_Min", 1), 1000);
    set(play(), "time_left", 1000);
    // At zero, the warning stops, TimeOut shows and game_over is set.
    await(() -> "stop".equals(calls("TIME_WARN").get(calls("TIME_WARN").size() - 1)), 1500);
    assertTrue(active("TimeOut", 1));
    assertTrue((boolean) get(play(), "game_over"));
  }

  @Test
  void g4ClickingAGroupClearsAndScoresItAndTheBoardCollapsesTowardTheCentre() throws Exception {
    newGame(140);
    clear();
    put(12, CHIPS_50, -1, -1, CHIPS_10, CHIPS_10, CHIPS_10, -1, -1, CHIPS_5);
    put(11, -1, -1, -1, -1, CHIPS_25);
    // A single chip is not a group, so the click scores nothing and the chip stays.
    clickCell(8, 12);
    assertEquals(0, score());
    assertEquals(CHIPS_5, type(8, 12));
    clickCell(4, 12);
    // Three tens score 30, and chips_left drops to 49.
    assertEquals(30, score());
    assertEquals(49.0, (double) get(play(), "chips_left"));
    assertEquals("30", text("ScoreText"));
    assertEquals("49", text("GroupsLeftText"));
    // Cleared cells turn into fireworks first.
    for (int col = 3; col <= 5; col++) assertEquals(CHIPS_FIRE_WORKS, type(col, 12));
    assertEquals(1, ((Vector<?>) get(play(), "score_awarded_list")).size());
    // After the 25 above the cleared run falls, the three remaining chips close to columns 5 to 7
    // in their left-to-right order.
    await(() -> type(5, 12) == CHIPS_50 && type(6, 12) == CHIPS_25 && type(7, 12) == CHIPS_5, 2000);
    assertEquals(3, chips());
  }

  @Test
  void g5BonusChipsClearTheirShapes() throws Exception {
    newGame(140);
    int[] tens = new int[12];
    Arrays.fill(tens, CHIPS_10);
    clear();
    for (int row = 4; row < 13; row++) put(row, tens);
    put(8, -1, -1, -1, -1, -1, CHIPS_NUKE);
    // The nuke is expected to clear the 5 x 5 square around (5, 8), except its four corners.
    clickCell(5, 8);
    for (int col = 3; col <= 7; col++) for (int row = 6; row <= 10; row++) {
      boolean corner = Math.abs(col - 5) == 2 && Math.abs(row - 8) == 2;
      assertEquals(corner ? CHIPS_10 : CHIPS_FIRE_WORKS, type(col, row), col + "," + row);
    }
    clear();
    for (int row = 4; row < 13; row++) put(row, tens);
    put(9, -1, -1, CHIPS_ROW);
    put(5, -1, -1, -1, -1, -1, -1, -1, CHIPS_COL);
    // ROW clears all of row 9 and leaves row 10 untouched.
    clickCell(2, 9);
    for (int col = 0; col < 12; col++) assertEquals(CHIPS_FIRE_WORKS, type(col, 9));
    assertEquals(CHIPS_10, type(2, 10));
    // COL clears column 7 from row 4 to row 12; row 3 was already empty.
    clickCell(7, 5);
    for (int row = 4; row < 13; row++) assertEquals(CHIPS_FIRE_WORKS, type(7, row));
    assertEquals(-1, type(7, 3));
    clear();
    put(12, CHIPS_5, CHIPS_5, CHIPS_RAINBOW, CHIPS_10, CHIPS_10, CHIPS_25);
    put(11, -1, -1, CHIPS_25);
    // The rainbow clears the fives to its left and the tens to its right, but not the 25 above it
    // or the 25 past the tens.
    clickCell(2, 12);
    for (int col = 0; col < 5; col++) assertEquals(CHIPS_FIRE_WORKS, type(col, 12));
    assertEquals(CHIPS_25, type(2, 11));
    assertEquals(CHIPS_25, type(5, 12));
    clear();
    put(12, CHIPS_STOPWATCH);
    int rate = get(play(), "drop_rate");
    double groups = get(play(), "chips_left");
    clickCell(0, 12);
    // The stopwatch multiplies drop_rate by 1.75, truncated, so 450 becomes 787; it uses no group,
    // and the rate later eases back.
    assertEquals((int) (rate * 1.75), (int) get(play(), "drop_rate"));
    assertEquals(groups, (double) get(play(), "chips_left"));
    await(() -> (int) get(play(), "drop_rate") < rate * 1.75 - 1, 6000);
    assertTrue(calls("STOPWATCH_DING").contains("play"));
  }

  @Test
  void g6ReachingTheGoalStartsTheNextRound() throws Exception {
    newGame(140);
    set(play(), "chips_left", 1.0);
    clear();
    put(12, CHIPS_25, CHIPS_25, CHIPS_25, CHIPS_5);
    clickCell(0, 12);
    assertTrue(active("Goal", 1));
    await(() -> "2".equals(text("RoundText")), 4000);
    assertFalse(active("Goal", 1));
    assertEquals("2", text("GameRoundText"));
  }

  @Test
  @Order(2)
  void g7PauseHidesTheBoardAndStopsTheGameUntilPressedAgain() throws Exception {
    BaseWidget pause = widget("Pause");
    // (105, 245) is Pause; with no game running the press changes nothing.
    host.click(105, 245);
    assertSame(get(pause, "sprite"), get(pause, "current_sprite"));
    assertFalse((boolean) get(manager, "pause"));
    newGame(140);
    clear();
    put(12, CHIPS_5, CHIPS_5, CHIPS_5);
    host.click(105, 245);
    assertSame(get(pause, "sprite2"), get(pause, "current_sprite"));
    assertTrue(active("Paused", 1));
    int presented = get(play(), "current_chip_displaying");
    // While paused, clicks and chip presentation both stop.
    clickCell(0, 12);
    Thread.sleep(600);
    assertEquals(presented, (int) get(play(), "current_chip_displaying"));
    assertEquals(CHIPS_5, type(0, 12));
    BufferedImage field = (BufferedImage) manager.getWidget("Main.PlayFrame").getCurrentImage();
    // (157, 317) is the centre of cell (0, 12); it shows the background colour rather than the
    // chip.
    assertEquals(0x204020, field.getRGB(157, 317) & 0xffffff);
    host.click(105, 245);
    assertFalse(active("Paused", 1));
    clickCell(0, 12);
    // After resuming, the same click clears the group.
    assertEquals(CHIPS_FIRE_WORKS, type(0, 12));
  }

  @Test
  void g8MuteStopsNewSoundsUntilPressedAgain() throws Exception {
    // (40, 245) is Mute; the first click mutes and the second unmutes.
    host.click(40, 245);
    calls("CLICK").clear();
    host.click(70, 140);
    assertFalse(calls("CLICK").contains("play"));
    host.click(40, 245);
    calls("CLICK").clear();
    host.click(70, 140);
    assertEquals(List.of("play"), calls("CLICK"));
  }

  @Test
  void g9HelpPagesShowOverThePausedGameAndCloseToItsEarlierState() throws Exception {
    newGame(140);
    // (70, 190) opens help on level 2, with its buttons on level 3, and pauses the game.
    host.click(70, 190);
    assertTrue(active("Instructions1", 2) && active("CloseButton", 3) && active("NextButton", 3));
    assertTrue((boolean) get(play(), "paused"));
    // Next is at (350, 305), Back at (185, 305), and Close at (405, 305).
    host.click(350, 305);
    assertTrue(active("Instructions2", 2) && active("BackButton", 3));
    assertFalse(active("Instructions1", 2) || active("NextButton", 3));
    host.click(185, 305);
    assertTrue(active("Instructions1", 2) && active("NextButton", 3));
    assertFalse(active("Instructions2", 2) || active("BackButton", 3));
    host.click(405, 305);
    assertFalse(active("Instructions1", 2) || active("CloseButton", 3) || active("NextButton", 3));
    assertFalse((boolean) get(play(), "paused"));
    // Closing help resumes play, and Pause shows its first sprite again.
    assertSame(get(widget("Pause"), "sprite"), get(widget("Pause"), "current_sprite"));
  }

  @Test
  @Order(Integer.MAX_VALUE)
  void g10QuitStopsTheFrameLoop() throws Exception {
    host.click(70, 140);
    long painted = get(play(), "last_paint");
    // Waits for a new paint before quitting, so the frame loop is known to be running.
    await(() -> (long) get(play(), "last_paint") != painted, 1000);
    // (70, 215) is Quit.
    host.click(70, 215);
    assertTrue((boolean) get(Main.class, "done"));
    Thread.sleep(100);
    long last = get(play(), "last_paint");
    Thread.sleep(200);
    // After 100 ms to settle, last_paint stays unchanged for 200 ms.
    assertEquals(last, (long) get(play(), "last_paint"));
  }

  @Test
  void g11LinkAsksTheHostForThePageUnderTheCodeBase() throws Exception {
    // (70, 312) is the link.
    host.click(70, 312);
    assertEquals(List.of(host.getCodeBase() + " _blank"), host.documents);
  }

  @Test
  void g12SoundsAreAskedOfTheHostByNameAndPlayOnTheirEvents() throws Exception {
    Hashtable<String, Object> table = get(SoundManager.class, "table");
    assertEquals(13, table.size());
    // Each of the 13 sounds is the clip the host made for that name in lower case, with .wav
    // added.
    table.forEach((name, clip) -> assertSame(host.clips.get(name.toLowerCase() + ".wav"), clip, name));
    newGame(140);
    calls("CLICK").clear();
    // Pressing the normal game button during a game plays CLICK and stops BUZZER.
    host.click(70, 140);
    assertEquals(List.of("play"), calls("CLICK"));
    assertTrue(calls("BUZZER").contains("stop"));
    await(() -> (int) get(play(), "current_status") == 1, 6000);
    calls("CHIPS_COLLAPSING").clear();
    clear();
    put(12, CHIPS_5, CHIPS_5, CHIPS_5, CHIPS_10);
    clickCell(0, 12);
    assertEquals(List.of("play"), calls("CHIPS_COLLAPSING"));
  }

  @Test
  void scoreIsValueTimesMultipliersRoundAndGroupSizeWithTheAllClearAndTimeBonuses() throws Exception {
    newGame(140);
    set(play(), "level", 3);
    clear();
    put(12, CHIPS_10, CHIPS_10, CHIPS_10, CHIPS_10, CHIPS_2X_10, CHIPS_4X_10, CHIPS_5);
    // The four tens have value 40; the 2X and 4X tens add value 0 but multiply by 2 and 4, and two
    // further factors of 2 apply at level 3, giving 1280.
    clickCell(4, 12);
    assertEquals(40 * 2 * 4 * 2 * 2, score());
    clear();
    put(12, CHIPS_25, CHIPS_25, CHIPS_25);
    clickCell(0, 12);
    // The three 25s give 75 × 2 and empty the board, adding 10000 and playing UBER_BONUS.
    assertEquals(1280 + 75 * 2 + 10000, score());
    assertTrue(calls("UBER_BONUS").contains("play"));
    newGame(165);
    // The countdown timer is removed so time_left stays at 12345.
    TimerManager.removeTimer(play(), "TIMER");
    set(play(), "chips_left", 1.0);
    set(play(), "time_left", 12345);
    clear();
    put(12, CHIPS_5, CHIPS_5, CHIPS_5, CHIPS_50);
    clickCell(0, 12);
    // Reaching the goal with 12345 ms left adds 12 whole seconds × 500 = 6000 to the group's 15,
    // and gives 500 ms back.
    assertEquals(15 + 12 * 500, score());
    assertEquals(12345 + 500, (int) get(play(), "time_left"));
  }

  @Test
  void peersAndMultipliersFollowTheDenomination() {
    ChipInformation five = new ChipInformation(null, CHIPS_5);
    ChipInformation two_five = new ChipInformation(null, CHIPS_2X_5);
    ChipInformation four_five = new ChipInformation(null, CHIPS_4X_5);
    ChipInformation nuke = new ChipInformation(null, CHIPS_NUKE);
    // Peering is one-way: a multiplier chip is a peer of its plain denomination, but the plain
    // chip is not a peer of it.
    assertTrue(two_five.isPeer(five) && two_five.isPeer(four_five) && four_five.isPeer(two_five));
    assertFalse(five.isPeer(two_five) || two_five.isPeer(new ChipInformation(null, CHIPS_10)));
    // A nuke is not its own peer, and null is no one's peer.
    assertFalse(nuke.isPeer(nuke) || five.isPeer(null));
    assertEquals(List.of(1, 2, 4, 1), List.of(five.multiplier, two_five.multiplier, four_five.multiplier, nuke.multiplier));
    assertEquals(List.of(5, 0), List.of(five.value, two_five.value));
    assertTrue(nuke.isBonus() && two_five.isBonus());
    assertFalse(five.isBonus() || new ChipInformation(null, CHIPS_FIRE_WORKS).isBonus());
  }

  @Test
  void rowsFallAndColumnsCloseTowardTheCentreFromBothSides() throws Exception {
    newGame(140);
    clear();
    put(8, CHIPS_50);
    put(12, CHIPS_5, -1, -1, -1, -1, -1, -1, -1, -1, -1, CHIPS_25, CHIPS_10);
    // Setting the static flag asks for a collapse, and the flag reads false again once the
    // collapse has run.
    ChipQuadrant.collapse = true;
    await(() -> !ChipQuadrant.collapse, 1000);
    // The 50 falls onto the 5 in column 0, and then the three columns close to 5, 6 and 7.
    assertEquals(List.of(CHIPS_50, CHIPS_5, CHIPS_25, CHIPS_10), List.of(type(5, 11), type(5, 12), type(6, 12), type(7, 12)));
    assertEquals(4, chips());
  }

  @Test
  void bonusChipsCountDownBlinkFromFiveAndVanishAtZero() throws Exception {
    newGame(140);
    clear();
    put(12, CHIPS_NUKE);
    ChipQuadrant chip = cell(0, 12);
    chip.setBonusInformation(6, false);
    // From 6, the count reaches 5, where the chip starts to blink, first invisible and then
    // visible again.
    await(() -> chip.time_left == 5 && chip.invisible, 1500);
    await(() -> !chip.invisible, 500);
    chip.time_left = 1;
    Hashtable<?, ?> timers = get(TimerManager.class, "timers");
    // At zero, the chip is removed, its BLINK timer is dropped, and it is left visible.
    await(() -> chip.getChipInformation() == null && !timers.containsKey(chip + " BLINK"), 1500);
    assertFalse(chip.invisible);
  }

  @Test
  void dropRateEasesFrom450To200ByLevel15() throws Exception {
    // A fresh GamePlay is used, so the running game's level is untouched.
    GamePlay play = new GamePlay(manager);
    Method rate = GamePlay.class.getDeclaredMethod("getDropRate");
    rate.setAccessible(true);
    List<Integer> rates = new ArrayList<>();
    for (int level : new int[] {1, 8, 15, 30}) {
      set(play, "level", level);
      rates.add((int) rate.invoke(play));
    }
    // The rate falls linearly by 250 over levels 1 to 15: level 8 gives 450 − 7 × 250 / 14 = 325,
    // and it stays at 200 after level 15.
    assertEquals(List.of(450, 325, 200, 200), rates);
  }

  @Test
  void distributionRowsGiveOnlyTheirLevelsChips() {
    Set<Integer> first = new TreeSet<>(), fifth = new TreeSet<>(), last = new TreeSet<>();
    // 100000 draws per level are taken to see every type a level can give.
    for (int draw = 0; draw < 100000; draw++) {
      first.add(DistributionTable.getRandomChip(1));
      fifth.add(DistributionTable.getRandomChip(5));
      last.add(DistributionTable.getRandomChip(40));
    }
    assertEquals(Set.of(CHIPS_5, CHIPS_10, CHIPS_25), first);
    assertEquals(12, Collections.max(fifth));
    assertEquals(16, Collections.max(last));
  }

  @Test
  void aChipLeftInRowOneWhenARowIsDueEndsTheGame() throws Exception {
    newGame(140);
    // A chip in row 1 with the board not cleared ends the game when the next row is due; the game
    // over is expected with all 12 chips presented.
    put(1, CHIPS_5);
    await(() -> (boolean) get(play(), "game_over"), 7000);
    assertTrue(active("GameOver", 1));
    assertEquals(12, ((Vector<?>) get(play(), "dropping_chips")).size());
  }
}
