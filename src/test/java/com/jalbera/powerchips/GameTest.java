package com.jalbera.powerchips;

import static com.jalbera.game_base.TestHost.await;
import static com.jalbera.game_base.TestHost.get;
import static org.junit.jupiter.api.Assertions.*;

import com.jalbera.game_base.TestHost;
import com.jalbera.game_base.tools.ImageDataEntry;
import com.jalbera.game_base.widgets.BaseWidget;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import org.junit.jupiter.api.*;

/** The game's jobs, run as the host runs it: Main with the JNLP's parameters and code base. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameTest {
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
    await(() -> get(widget("RoundText"), "image_letters") != null, 5000);
  }

  static BaseWidget widget(String name) {
    return manager.getWidget("PlayFrame." + name);
  }

  /** The text a uiTextWidget shows, read back from its font's glyphs. */
  static String text(String name) {
    Hashtable<String, ImageDataEntry> glyphs = get(get(widget(name), "font"), "table");
    StringBuilder text = new StringBuilder();
    for (ImageDataEntry letter : (ImageDataEntry[]) get(widget(name), "image_letters")) {
      glyphs.forEach((key, glyph) -> { if (glyph == letter) text.append(key.charAt(0)); });
    }
    return text.toString();
  }

  static boolean active(String name, int level) {
    return ((Hashtable<?, ?>[]) get(manager, "active_widgets"))[level].containsKey("PlayFrame." + name);
  }

  @Test
  @Order(1)
  void g1StartShowsThePlayScreenWithItsTextsAtZero() {
    for (String name : WIDGETS) assertNotNull(widget(name), name);
    assertNotNull(manager.getWidget("Main.PlayFrame"));
    assertTrue((int) get(get(host.main, "startup"), "index") > 0, "loading screen drawn");
    for (String name : new String[] {"ScoreText", "TimeLeftText_Min", "TimeLeftText_Sec1", "TimeLeftText_Sec2",
        "GroupsLeftText", "RoundText"}) {
      assertTrue(active(name, GameManager.LEVEL_2), name);
      assertEquals("0", text(name), name);
    }
    assertEquals("_1", get(widget("ScoreText"), "font_id"));
    await(() -> (((BufferedImage) BaseWidget.getImage()).getRGB(300, 200) & 0xffffff) == 0x204020, 2000);
  }
}
