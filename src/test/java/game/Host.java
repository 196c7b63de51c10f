/*
 * Starts the game MIDlet once in MicroEmulator's headless host and drives it the way a player
 * does, so tests can reach any screen by keys alone. boot and fresh start, restart or reset the
 * single MIDlet kept in a static field. That field is shared by every test class, so each test
 * begins on the screen and save the previous one left. waitFor and waitScreen poll the canvas
 * fields until a screen takes keys, and press sends one key. mainMenu, newGame, startStage,
 * quitStage and walk chain these waits and presses into a player's paths.
 */
package game;

import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * Runs the MIDlet in MicroEmulator's headless host, in this JVM, and drives it as a player does:
 * keys through the canvas, soft keys through pendingKey as the command listener sets them. One
 * MIDlet is shared by the tests; a restart asks the same host for the MIDlet again, so the record
 * stores stay.
 */
final class Host {
  /**
   * The negative codes are sent through keyPressed and keyReleased; OK and BACK are never sent as
   * keys but set in pendingKey, as press shows.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, OK = 142, BACK = 135;

  /**
   * Null until the first boot; once the MIDlet has ended its state is 0, and boot then fetches the
   * new instance.
   */
  private static MainMidlet midlet;

  /**
   * The first call starts the host with in-memory record stores and the JAD named by the game.jad
   * system property, then takes the running MIDlet from the bridge. Once the MIDlet has ended, it
   * waits for the launcher, has the emulator start the MIDlet again and waits for the new
   * instance. The stores live in the same host, so they survive the restart. Synchronized so two
   * callers cannot start two hosts.
   */
  static synchronized MainMidlet boot() {
    if (midlet == null) {
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "game.MainMidlet",
          "--propertiesjad", System.getProperty("game.jad")});
      midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
    } else if (midlet.state == 0) {
      waitFor("the launcher", 10000, () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
      waitFor("the game", 10000, () -> MIDletBridge.getCurrentMIDlet() instanceof MainMidlet);
      midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
    }
    return midlet;
  }

  /** Ends the MIDlet as the back command does, clears the record stores and starts it again. */
  static MainMidlet fresh() throws Exception {
    // Nothing has run yet, so the in-memory stores are still empty and a plain boot is already a
    // fresh start.
    if (midlet == null)
      return boot();
    // boot also restarts a MIDlet that had ended, so the state is always cleared on a running one.
    boot().state = 0;
    waitFor("the launcher", 10000, () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    // Deleting a store that was never created throws; the exception is ignored so that any save,
    // even none, is reset.
    for (String store : new String[] {"SW", "S0"}) {
      try {
        MIDletBridge.getRecordStoreManager().deleteRecordStore(store);
      } catch (Exception absent) {}
    }
    return boot();
  }

  /** From the title or any menu screen to the main menu, with fire on the title and the language choice and back elsewhere. */
  static GameScreen mainMenu() {
    GameScreen canvas = boot().canvas;
    // Each pass leaves one screen; after ten passes without reaching screen 3 the test fails
    // instead of looping forever.
    for (int i = 0; canvas.screenType != 3; i++) {
      if (i == 10)
        throw new AssertionError("no way to the main menu from screen " + canvas.screenType);
      // The title (2) has no slide-in, and its first frames reset the keys, so it needs
      // transitionFrame past 2. Every other screen needs its slide-in done (transitionState 1) and
      // loading finished (loadStage 255).
      waitFor("a screen that takes keys", 20000, () -> canvas.loadStage == 255 && (canvas.screenType == 2 ? canvas.transitionFrame > 2 : canvas.transitionState == 1));
      sleep(100);
      int from = canvas.screenType;
      // Fire moves on from the title and from the language choice (24); back leaves every other
      // screen.
      press(canvas, from == 2 || from == 24 ? FIRE : BACK);
      waitFor("leaving screen " + from, 3000, () -> canvas.screenType != from);
    }
    waitScreen(canvas, 3);
    return canvas;
  }

  /**
   * Polls every 10 ms and fails the test, naming the wait, once millis have passed. A condition
   * that is already true returns at once.
   */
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
    waitFor("screen " + type + " (at " + canvas.screenType + ")", 20000, () -> canvas.screenType == type && canvas.transitionState == 1 && canvas.loadStage == 255);
    sleep(100);
  }

  /** Presses the keys one after another and waits for the screen they lead to. */
  static void go(GameScreen canvas, int screen, int... keys) {
    for (int key : keys)
      press(canvas, key);
    waitScreen(canvas, screen);
  }

  /** Moves the selection of a menu to the item and confirms it with fire. */
  static void choose(GameScreen canvas, int item, int screen) {
    select(canvas, item);
    go(canvas, screen, FIRE);
  }

  static void select(GameScreen canvas, int item) {
    // Goes down while below the item and up while above it, never by the shorter wrapped way. It
    // stops after ten presses, so an item past the menu's end ends the loop without failing.
    for (int i = 0; canvas.selectedIndex != item && i < 10; i++)
      press(canvas, canvas.selectedIndex < item ? DOWN : UP);
  }

  /** Waits for the title screen past its first frames, which reset the keys. */
  static void title(GameScreen canvas) {
    waitFor("title", 20000, () -> canvas.screenType == 2 && canvas.loadStage == 255 && canvas.transitionFrame > 2);
  }

  static void press(GameScreen canvas, int key) {
    // The game sets pendingKey back to 0 once it has taken the soft key; waiting for that keeps
    // presses from overwriting each other.
    if (key == OK || key == BACK) {
      canvas.pendingKey = key;
      waitFor("soft key taken", 2000, () -> canvas.pendingKey == 0);
    } else {
      // Other keys are held for 90 ms and then released, and every press is followed by another 90
      // ms before the next one.
      canvas.keyPressed(key);
      sleep(90);
      canvas.keyReleased(key);
    }
    sleep(90);
  }

  /** A new game from the main menu: name entry confirmed, the story dialog read, the world map up. */
  static GameScreen newGame() {
    GameScreen canvas = mainMenu();
    choose(canvas, 0, 4);
    // A non-zero saveData[124] brings the warning screen 5 before name entry, as an existing save
    // does in MenuTest.
    if (canvas.saveData[124] != 0)
      choose(canvas, 0, 5);
    // Name entry is screen 11; fire accepts the name and shows the story dialog (12), and OK reads
    // it and reaches the map (8).
    choose(canvas, 0, 11);
    go(canvas, 12, FIRE);
    go(canvas, 8, OK);
    return canvas;
  }

  /** From the map at the stage wanted: its stage list, then the stage, loaded and running. */
  static void startStage(GameScreen canvas) {
    // In difficultyMode 0 the map shows the worlds, and the first fire opens the stage list, still
    // on screen 8; the next fire starts the stage.
    if (canvas.difficultyMode == 0)
      go(canvas, 8, FIRE);
    press(canvas, FIRE);
    // Screen 0 with gameState 10 is the running stage, after the loading states below 10.
    waitFor("the stage running", 20000, () -> canvas.screenType == 0 && canvas.gameState == 10);
  }

  /** Opens the stage in the save, as finishing the one before it does, and starts it from the map. */
  static void startStage(GameScreen canvas, int level) {
    // saveData[124 + level] opens the stage and saveData[169] makes it the stage Continue starts;
    // level 9, for example, sets saveData[133].
    canvas.saveData[124 + level] = 1;
    canvas.saveData[169] = (byte) level;
    // A running stage or its message is quit first, which lands on the map.
    if (canvas.screenType == 0 || canvas.screenType == 10)
      quitStage(canvas);
    // OK steps from results and dialogs towards the map. Dialogs (13) may chain, so each step also
    // waits until they are past, and eight steps is the limit.
    for (int i = 0; i < 8 && canvas.screenType != 8; i++) {
      int from = canvas.screenType;
      waitScreen(canvas, from);
      press(canvas, OK);
      waitFor("leaving screen " + from, 3000, () -> canvas.screenType != from);
      waitFor("past the dialog chain", 3000, () -> canvas.screenType != 13);
    }
    // Backing out to screen 4 and choosing Continue makes the map take up the saveData[169] just
    // written. From the stage list (difficultyMode 1) one more back is needed.
    if (canvas.screenType == 8) {
      waitScreen(canvas, 8);
      if (canvas.difficultyMode == 1)
        go(canvas, 8, BACK);
      go(canvas, 4, BACK);
    }
    choose(canvas, 1, 8);
    startStage(canvas);
  }

  /** Confirms the in-game message; the stage goes on, or the next message comes up. */
  static void confirmMessage(GameScreen canvas) {
    waitScreen(canvas, 10);
    // The message is remembered so that a follow-up message replacing it also ends the wait.
    int message = canvas.levelRequest;
    press(canvas, OK);
    waitFor("the stage again", 3000, () -> canvas.screenType == 0 || canvas.levelRequest != message);
  }

  /** Leaves a running stage through the pause popup's quit, confirming a message first. */
  static void quitStage(GameScreen canvas) {
    while (canvas.screenType == 10)
      confirmMessage(canvas);
    // '#' opens the pause popup (6), and the fixed key sequence after it leads through quit to the
    // map.
    press(canvas, '#');
    waitFor("pause", 3000, () -> canvas.screenType == 6);
    for (int key : new int[] {DOWN, FIRE, DOWN, FIRE})
      press(canvas, key);
    waitScreen(canvas, 8);
  }

  /**
   * Walks right in a stage until the condition holds, jumping where the player reaches each of
   * the given x positions still ahead, and confirming each in-game message on the way.
   */
  static void walk(GameScreen canvas, String what, BooleanSupplier condition, int... jumps) {
    // One 30 s limit covers the whole walk, messages included.
    long end = System.currentTimeMillis() + 30000;
    int next = 0;
    // Jump points already behind the player are skipped, so a walk can go on mid-stage; the points
    // must be in rising order. With the player at 250 and jumps 190 and 300, next starts at 1.
    while (next < jumps.length && canvas.objX[canvas.playerObj] > jumps[next])
      next++;
    canvas.keyPressed(RIGHT);
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out waiting for " + what);
      // Right is let go while a message is shown and pressed again after it. A message that is
      // itself the condition is left for the caller.
      if (canvas.screenType == 10 && !condition.getAsBoolean()) {
        canvas.keyReleased(RIGHT);
        confirmMessage(canvas);
        canvas.keyPressed(RIGHT);
      }
      // objX is read once into a local and checked for null, so the check cannot throw while the
      // array is absent.
      int[] x = canvas.objX;
      // Each point gives one jump, only on the stage screen (0), with up held for 60 ms.
      if (next < jumps.length && canvas.screenType == 0 && x != null && x[canvas.playerObj] >= jumps[next]) {
        next++;
        canvas.keyPressed(UP);
        sleep(60);
        canvas.keyReleased(UP);
      }
      sleep(5);
    }
    canvas.keyReleased(RIGHT);
  }

  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // An interrupt fails the test, so an interrupted run cannot carry on with waits that were
      // cut short.
      throw new AssertionError(e);
    }
  }
}
