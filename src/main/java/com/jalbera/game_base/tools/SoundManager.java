/*
 * Keeps a static table from sound names to audio clips, filled once from a list, and plays, loops
 * or stops clips by name. Muting blocks play and loop but not stop; an unknown name prints an
 * error and does nothing.
 */
package com.jalbera.game_base.tools;

import java.applet.AudioClip;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SoundManager {
  private static Hashtable table = new Hashtable();
  private static boolean mute = false;
  private static boolean loaded = false;

  private final static AudioClip getAudio(String sound) {
    AudioClip audio = (AudioClip) table.get(sound);
    if (audio == null) {
      System.err.println("Audio ["+sound+"] Not Found!!!");
    }
    return audio;
  }
  public static boolean isPlaying(String sound) {
    getAudio(sound);
    return false;
  }
  /**
   * Parses "boom=/snd/boom.au;click=click.au" into two entries; only the first call takes effect,
   * later ones return at once.
   */
  public final static void load(String sound_list) {
    if (loaded) {
      return;
    }
    StringTokenizer st1 = new StringTokenizer(sound_list, ";");
    while (st1.hasMoreTokens()) {
      StringTokenizer st2 = new StringTokenizer(st1.nextToken(), "=");
      String name = st2.nextToken();
      String file = st2.nextToken();
      table.put(name, Downloader.getAudioClip(file));
    }
    loaded = true;
  }
  public final static void mute(boolean in_mute) {
    mute = in_mute;
  }
  public final static void play(String sound) {
    AudioClip audio = getAudio(sound);
    if ((audio != null) && !mute) {
      audio.play();
    }
  }
  public final static void play(String sound, boolean loop) {
    AudioClip audio = getAudio(sound);
    if ((audio != null) && !mute) {
      if (loop) {
        audio.loop();
      } else {
        audio.play();
      }
    }
  }
  /**
   * Ignores mute so a looping clip can still be stopped after muting.
   */
  public final static void stop(String sound) {
    AudioClip audio = getAudio(sound);
    if (audio != null) {
      audio.stop();
    }
  }
}
