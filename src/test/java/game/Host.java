package game;

import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the MIDlet in MicroEmulator's headless host, in this JVM, once for all tests, and drives
 * it as a player does: keys through the canvas, soft keys through pendingKey.
 */
final class Host {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, OK = 142, BACK = 135;

  private static MainMidlet midlet;

  static synchronized MainMidlet boot() {
    if (midlet == null)
      midlet = start();
    return midlet;
  }

  /** A new MIDlet in the same host; the record stores stay as they are. */
  static MainMidlet start() {
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "game.MainMidlet",
        "--propertiesjad", System.getProperty("game.jad")});
    return (MainMidlet) MIDletBridge.getCurrentMIDlet();
  }

  static void waitFor(String what, long millis, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out waiting for " + what);
      sleep(10);
    }
  }

  /** Waits until the screen is up and past its slide-in, so that it takes keys. */
  static void waitScreen(GameScreen canvas, int type) {
    waitFor("screen " + type, 20000, () -> canvas.screenType == type && canvas.transitionState == 1 && canvas.loadStage == 255);
    sleep(100);
  }

  static void press(GameScreen canvas, int key) {
    if (key == OK || key == BACK) {
      canvas.pendingKey = key;
      waitFor("soft key taken", 2000, () -> canvas.pendingKey == 0);
    } else {
      canvas.keyPressed(key);
      sleep(90);
      canvas.keyReleased(key);
    }
    sleep(90);
  }

  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }
}
