/*
 * Plays the world map and the first stages on a fresh save, in name order, each test going on from
 * the screen and save the one before left. The run goes from the map in a_, through a stage
 * cleared in c_ and failed in d_, to opening the next world in f_. PIT and LEDGE are the x
 * positions where walk jumps in the shared stage layout. The last three tests build their own
 * GameScreen with a stage's tiles and check ground probing, camera limits and result scores by
 * direct calls.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The world map and the stages, played as a new user plays them, in name order on one save. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageTest {
  /**
   * The pit is jumped at x 190 and the raised ground at x 300.
   */
  static final int PIT = 190, LEDGE = 300, EXIT = 600;

  @BeforeClass
  public static void newUser() throws Exception {
    Host.fresh();
  }

  /**
   * Reads through a local and gives -1 while objects are absent, so walk conditions may call it at
   * any moment.
   */
  static int playerX(GameScreen c) {
    int[] x = c.objX;
    return x == null ? -1 : x[c.playerObj];
  }

  static int playerY(GameScreen c) {
    int[] y = c.objY;
    return y == null ? -1 : y[c.playerObj];
  }

  @Test
  public void a_mapArrowsLeadOnlyToUnlockedWorldsAndStages() {
    // On the world map (mode 0) up does not move to a locked world. Fire opens the stage list
    // (mode 1), where right stays put until saveData[125] and [129] are set.
    GameScreen c = Host.newGame();
    assertEquals(0, c.difficultyMode);
    Host.press(c, Host.UP);
    assertEquals(0, c.currentLevel);
    Host.go(c, 8, Host.FIRE);
    assertEquals(1, c.difficultyMode);
    Host.press(c, Host.RIGHT);
    assertEquals(0, c.currentLevel);
    c.saveData[125] = 1;
    c.saveData[129] = 1;
    Host.press(c, Host.RIGHT);
    assertEquals(1, c.currentLevel);
    Host.press(c, Host.LEFT);
    Host.go(c, 8, Host.BACK);
    assertEquals(0, c.difficultyMode);
    // With the next world open, up moves to level 5 and down back to 0.
    Host.press(c, Host.UP);
    assertEquals(5, c.currentLevel);
    Host.press(c, Host.DOWN);
    assertEquals(0, c.currentLevel);
    // The unlocks are undone so the next tests start with only stage 0 open.
    c.saveData[125] = 0;
    c.saveData[129] = 0;
    Host.go(c, 4, Host.BACK);
  }

  @Test
  public void b_aStageLoadsThenWalksJumpsAndFallsWithTheCameraFollowing() {
    GameScreen c = Host.boot().canvas;
    Host.choose(c, 1, 8);
    Host.go(c, 8, Host.FIRE);
    // Fire is held until a loading state between 1 and 8 is seen, so the loading steps are shown
    // to run before the stage.
    c.keyPressed(Host.FIRE);
    Host.waitFor("the loading bar", 5000, () -> c.screenType == 0 && c.gameState > 1 && c.gameState < 9);
    c.keyReleased(Host.FIRE);
    Host.waitFor("the stage running", 10000, () -> c.gameState == 10);
    int time = c.timeLeft;
    Host.walk(c, "the camera to follow", () -> c.cameraX > 40 && playerX(c) > 150);
    assertTrue(c.timeLeft < time);
    assertTrue("the background scrolls", c.bgOffsetX > 0);
    Host.walk(c, "a jump over the pit", () -> playerX(c) > 240, PIT);
    assertEquals(172, playerY(c));
    Host.walk(c, "the raised ground", () -> playerY(c) == 156, LEDGE);
    Host.walk(c, "a fall off its end", () -> playerX(c) > 400 && playerY(c) == 172);
  }

  @Test
  public void c_theTreasureWakesTheChaserAndTheExitEndsTheStageWithItsResults() {
    GameScreen c = Host.boot().canvas;
    // Taking the treasure sets carriedObj, wakes the chaser (attackObj, state 1) and turns blocks
    // and enemies into coins of type 8.
    Host.walk(c, "the treasure", () -> c.carriedObj != -1);
    assertEquals(1, c.objState[c.attackObj]);
    assertEquals(1, c.specialFlag);
    boolean coins = false;
    for (int i = 0; i < c.objCount; i++)
      coins |= c.objType[i] == 8;
    assertTrue("blocks and enemies turned into coins", coins);
    Host.walk(c, "the exit", () -> c.screenType != 0 && c.screenType != 10);
    Host.waitScreen(c, 12);
    assertEquals(56, c.dialogId);
    // OK on the results dialog shows screen 9, which stores the best score as save int 0.
    Host.go(c, 9, Host.OK);
    int score = c.getSaveInt(0);
    assertTrue("best score stored", score > 0);
    Host.go(c, 12, Host.OK);
    assertEquals(60, c.dialogId);
    Host.go(c, 8, Host.OK);
    // Clearing stage 0 opens stage 1 at [125], makes it Continue's stage at [169] and writes 3 at
    // [154].
    assertEquals(1, c.saveData[125]);
    assertEquals(1, c.saveData[169]);
    assertEquals(3, c.saveData[154]);
    assertEquals(1, c.saveData[175]);
  }

  @Test
  public void d_touchingAnEnemyOrFallingIntoAPitFailsTheStage() {
    GameScreen c = Host.boot().canvas;
    // Walking without jumps falls into the pit; a failed stage returns to the stage list and
    // leaves stage 2 closed with a best of 0.
    assertEquals(1, c.currentLevel);
    Host.startStage(c);
    Host.walk(c, "the pit", () -> c.screenType != 0 && c.screenType != 10);
    Host.waitScreen(c, 8);
    assertEquals(1, c.difficultyMode);
    assertEquals(0, c.saveData[126]);
    assertEquals(0, c.getSaveInt(1));
    Host.startStage(c);
    Host.walk(c, "the spike", () -> c.deathTimer > 0, PIT, LEDGE);
    Host.waitScreen(c, 8);
    assertEquals(0, c.saveData[126]);
  }

  @Test
  public void e_pauseResumesOrQuitsTheStageAsAFailure() {
    GameScreen c = Host.boot().canvas;
    Host.startStage(c);
    // OK during the stage opens the pause popup, and fire resumes play.
    Host.press(c, Host.OK);
    Host.waitFor("pause", 3000, () -> c.screenType == 6);
    Host.press(c, Host.FIRE);
    Host.waitFor("resume", 3000, () -> c.screenType == 0 && c.gameState == 10);
    Host.quitStage(c);
    assertEquals(0, c.saveData[126]);
    assertNotEquals(0, c.saveData[125]);
  }

  @Test
  public void f_theLastStageOfAWorldOpensTheNextWorld() {
    GameScreen c = Host.boot().canvas;
    // Stage 4 is opened and made Continue's stage; clearing it sets saveData[129] and points
    // Continue at stage 5.
    c.saveData[128] = 1;
    c.saveData[169] = 4;
    Host.go(c, 8, Host.BACK);
    Host.go(c, 4, Host.BACK);
    Host.choose(c, 1, 8);
    Host.startStage(c);
    assertEquals(4, c.currentLevel);
    Host.walk(c, "the exit", () -> c.screenType != 0 && c.screenType != 10, PIT, LEDGE);
    Host.waitScreen(c, 12);
    assertEquals(19, c.dialogId);
    assertEquals("Green Hills ", GameScreen.dialogStrings[0].toString());
    assertEquals("Sand Dunes ", GameScreen.dialogStrings[1].toString());
    assertEquals(1, c.saveData[129]);
    assertEquals(5, c.saveData[169]);
  }

  /** A canvas of its own on the booted host, with the stage's tiles loaded. */
  static GameScreen tiles(int level) {
    GameScreen s = new GameScreen(Host.boot());
    while (s.loadTiles(level) != 100)
      ;
    return s;
  }

  @Test
  public void probeGroundFindsSurfaceWallPitExitAndTheMapEdges() {
    GameScreen s = tiles(0);
    // On the ground probeGround returns the surface y 172 and sets probeResult 12; probing from y
    // 150 above finds the same surface.
    assertEquals(172, s.probeGround(100, 172, 2));
    assertEquals(12, s.probeResult);
    assertEquals(172, s.probeGround(100, 150, 2));
    // At x 324 the surface found lies more than 8 above the ground, a wall.
    assertTrue("wall", s.probeGround(324, 172, 2) < 172 - 8);
    // x 212 lies over the pit (result 99) and x 612 on the exit (result 98).
    s.probeGround(212, 172, 2);
    assertEquals(99, s.probeResult);
    s.probeGround(612, 172, 2);
    assertEquals(98, s.probeResult);
    // At the left edge, x 4, it returns 72; below the map, at y 300, it returns 400 with the pit
    // result.
    assertEquals(72, s.probeGround(4, 172, 2));
    assertEquals(400, s.probeGround(100, 300, 2));
    assertEquals(99, s.probeResult);
  }

  @Test
  public void theCameraStaysOnTheMapAndMovesAtMost16PixelsAFrame() {
    GameScreen s = tiles(0);
    // Negative targets clamp to 0. A far target moves x by 16 but y only by 10 in one call, and 40
    // more calls stop x at 464.
    s.scrollCamera(-50, -50);
    assertEquals(0, s.cameraX);
    assertEquals(0, s.cameraY);
    s.scrollCamera(1000, 1000);
    assertEquals(16, s.cameraX);
    assertEquals(10, s.cameraY);
    for (int i = 0; i < 40; i++)
      s.scrollCamera(1000, 1000);
    assertEquals(640 - 176, s.cameraX);
  }

  @Test
  public void theResultsAddTimeHeartAndCoinsAndKeepOnlyABetterBest() {
    GameScreen s = new GameScreen(Host.boot());
    s.init();
    // Screen 9 with stage 14, time 300, one heart and two coins gives a best of 1000 at save int
    // 14. The worse run after it clamps timeLeft from -5 to 0 and leaves 1000 in place.
    s.screenType = 9;
    s.currentLevel = 14;
    s.timeLeft = 300;
    s.healCount = 1;
    s.killCount = 2;
    s.buildMenuItem(null, 75, 0, 5, 1, 166, 0);
    assertEquals(1000, s.getSaveInt(14));
    s.timeLeft = -5;
    s.healCount = 0;
    s.buildMenuItem(null, 75, 0, 5, 1, 166, 0);
    assertEquals(0, s.timeLeft);
    assertEquals(1000, s.getSaveInt(14));
  }
}
