/*
 * Tests the stage objects, their messages and the four placeable items on a save made by playing a
 * new game. newUser does this and stops on the map; each test opens the stage it needs with
 * Host.startStage, walks to the object and reads the canvas arrays. The held items are set
 * directly in saveData[177] to [180], one per kind from 20 to 23. The tests run in name order
 * because counts and opened stages carry over between them. The last two tests build a GameScreen
 * of their own with a stage loaded and call its collision, platform and coin code directly,
 * without running frames.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The objects of the stages, their messages and the four items, in name order on one save. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ObjectTest {
  /**
   * x positions where walk jumps, shared with StageTest's stage layout.
   */
  static final int PIT = StageTest.PIT, LEDGE = StageTest.LEDGE;

  @BeforeClass
  public static void newUser() throws Exception {
    Host.fresh();
    Host.newGame();
  }

  /**
   * The player counts as hurt while either timer runs: deathTimer when harm kills, hintTimer when
   * a heart takes the hit, as b_ shows.
   */
  static boolean hurt(GameScreen c) {
    return c.deathTimer > 0 || c.hintTimer > 0;
  }

  @Test
  public void a_pickupsAddTheirItemWithItsMessagesOnce() {
    GameScreen c = Host.boot().canvas;
    Host.startStage(c, 0);
    // Walking right from the start reaches the first pickup, which shows message 14 before the
    // bomb count changes.
    c.keyPressed(Host.RIGHT);
    Host.waitFor("the first pickup ever", 5000, () -> c.screenType == 10);
    c.keyReleased(Host.RIGHT);
    Host.waitScreen(c, 10);
    assertEquals(14, c.dialogId);
    assertEquals(0, c.bombCount);
    Host.press(c, Host.OK);
    c.keyPressed(Host.RIGHT);
    // Once that message is confirmed the pickup is counted, and a message with request 20 follows
    // showing the item's icon.
    Host.waitFor("the platform's message", 5000, () -> c.screenType == 10 && c.levelRequest == 20);
    c.keyReleased(Host.RIGHT);
    Host.waitScreen(c, 10);
    assertEquals(10, c.dialogId);
    assertEquals(50, c.dialogIcon);
    assertEquals(1, c.bombCount);
    assertEquals(1, c.saveData[177]);
    Host.press(c, Host.OK);
    // The first pickup ever also brings a follow-up message with request 99.
    Host.waitFor("the follow-up", 5000, () -> c.screenType == 10 && c.levelRequest == 99);
    Host.waitScreen(c, 10);
    assertEquals(35, c.dialogId);
    Host.press(c, Host.OK);
    // Stage 9 holds a crate, which walking picks up into keyCount and saveData[178].
    Host.startStage(c, 9);
    Host.walk(c, "the crate", () -> c.keyCount == 1);
    assertEquals(1, c.saveData[178]);
  }

  @Test
  public void b_aHeartTakesOneHitWithFortyFramesOfBlinking() {
    GameScreen c = Host.boot().canvas;
    Host.startStage(c, 11);
    // The heart lies before the pit and the mine after the ledge. With the heart held, the mine
    // only starts hintTimer, and when the blinking ends the heart is gone.
    Host.walk(c, "the heart", () -> c.healCount == 1, PIT);
    Host.walk(c, "the mine", () -> c.hintTimer > 0, LEDGE);
    assertEquals(0, c.deathTimer);
    Host.waitFor("the blinking to end", 3000, () -> c.hintTimer == 0);
    assertEquals(0, c.healCount);
    assertEquals(0, c.deathTimer);
  }

  @Test
  public void c_hazardsHurtThePlayer() {
    GameScreen c = Host.boot().canvas;
    // spike, jumper, hazard, guard, dropper: walking up to each and standing there
    for (int level : new int[] {1, 2, 5, 6, 8}) {
      Host.startStage(c, level);
      Host.walk(c, "stage " + level + "'s hazard", () -> hurt(c) || c.objX[c.playerObj] >= 468, PIT, LEDGE);
      Host.waitFor("harm on stage " + level, 3000, () -> hurt(c));
      // Harm ends the stage back on the map before the next level starts.
      Host.waitScreen(c, 8);
    }
  }

  /** Jumps right from where the player stands and lets go of right above the given x. */
  static void hopOnto(GameScreen c, int x, int top) {
    // Right and up are held together until x is reached, then both are let go so the player drops;
    // the landing counts only when the player's y equals top exactly.
    c.keyPressed(Host.RIGHT);
    c.keyPressed(Host.UP);
    Host.waitFor("the jump", 2000, () -> c.objX[c.playerObj] >= x);
    c.keyReleased(Host.UP);
    c.keyReleased(Host.RIGHT);
    Host.waitFor("the landing on top", 2000, () -> c.objY[c.playerObj] == top);
  }

  @Test
  public void d_aTrapHurtsOnlyWhileHurtingAndABlockHoldsThePlayer() {
    GameScreen c = Host.boot().canvas;
    Host.startStage(c, 12);
    // The trap is object slot 2 on this stage.
    int trap = 2;
    Host.walk(c, "the trap in the way", () -> c.objX[c.playerObj] >= 450, PIT, LEDGE);
    // 172 is the ground's y, and the player lands 22 above it on the trap.
    hopOnto(c, 464, 172 - 22);
    // The animation is read before each look at the harm, so the last two reads bracket the frame
    // that hurt.
    int before = -1, anim = c.objAnim[trap];
    for (long end = System.currentTimeMillis() + 6000; !hurt(c) && System.currentTimeMillis() < end; anim = c.objAnim[trap]) {
      before = anim;
      Host.sleep(5);
    }
    assertTrue("harm", hurt(c));
    // 17 is the trap's hurting animation; either of the two last reads may be the one that caught
    // it.
    assertTrue("the trap hurts in its hurting animation", before == 17 || anim == 17);
    Host.waitScreen(c, 8);
    Host.startStage(c, 3);
    int block = 3;
    // The block has to be down on the ground (y 172) before the hop, and the player lands 32 above
    // it.
    Host.walk(c, "the block in the way", () -> c.objY[block] == 172 && c.objX[c.playerObj] >= 450, PIT, LEDGE);
    hopOnto(c, 466, 172 - 32);
  }

  @Test
  public void e_aSecretShowsWhatIsLeftAndTheSixthEndsInItsDialog() {
    GameScreen c = Host.boot().canvas;
    // Five secrets already found make the secret on stage 4 the sixth.
    c.saveData[175] = 5;
    Host.startStage(c, 4);
    Host.walk(c, "the secret", () -> c.screenType == 10 && c.levelRequest == 6, PIT);
    Host.waitScreen(c, 10);
    assertEquals(16, c.dialogId);
    Host.press(c, Host.OK);
    Host.walk(c, "the exit", () -> c.screenType != 0 && c.screenType != 10, PIT, LEDGE);
    Host.waitScreen(c, 12);
    // After the sixth secret the stage ends in dialog 61, and the stage's entry at 154 + level
    // becomes 3 as for any finished stage.
    assertEquals(61, c.dialogId);
    assertEquals(6, c.saveData[175]);
    assertEquals(3, c.saveData[154 + 4]);
  }

  /** Opens the item overlay with key 9 and moves its choice to the item kind. */
  static void choose(GameScreen c, int item) {
    // Key 9 opens the overlay, shown by interactObj being set. Up to four presses of right step
    // through the kinds, and fire takes the one under the cursor, setting the new object's state
    // to 1.
    Host.press(c, '9');
    Host.waitFor("the overlay", 2000, () -> c.interactObj != -1);
    for (int i = 0; i < 4 && c.objType[c.cursorObj] != item; i++)
      Host.press(c, Host.RIGHT);
    assertEquals(item, c.objType[c.cursorObj]);
    Host.press(c, Host.FIRE);
    assertEquals(1, c.objState[c.interactObj]);
  }

  /** Moves the cursor by holding the key until it is there, then places the item with fire. */
  static int place(GameScreen c, int key, BooleanSupplier there) {
    // The cursor object is the item that gets placed, so its slot is kept as the return value.
    int item = c.cursorObj;
    c.keyPressed(key);
    Host.waitFor("the cursor there", 3000, there);
    c.keyReleased(key);
    Host.sleep(100);
    // Animation 20 marks the cursor's spot as one where the item may be placed.
    assertEquals("a valid spot", 20, c.objAnim[c.interactObj]);
    Host.press(c, Host.FIRE);
    Host.waitFor("the item placed", 2000, () -> c.interactObj == -1);
    return item;
  }

  @Test
  public void f_theOverlayChoosesAmongHeldKindsSkippingEmptyOnesAndCancels() {
    GameScreen c = Host.boot().canvas;
    // One platform, no crate, two bombs and one shield, so the crate kind (21) has to be skipped.
    c.saveData[177] = 1;
    c.saveData[178] = 0;
    c.saveData[179] = 2;
    c.saveData[180] = 1;
    Host.startStage(c, 0);
    Host.press(c, '9');
    Host.waitFor("the overlay", 2000, () -> c.interactObj != -1);
    assertEquals(20, c.objType[c.cursorObj]);
    Host.press(c, Host.RIGHT);
    assertEquals("the empty crates are skipped", 22, c.objType[c.cursorObj]);
    assertEquals(2, c.itemCount);
    assertEquals(7, c.overlayImage);
    // Two rights from the bomb pass the shield and wrap to the platform; left from the platform
    // wraps back to the shield.
    Host.press(c, Host.RIGHT);
    Host.press(c, Host.RIGHT);
    assertEquals(20, c.objType[c.cursorObj]);
    Host.press(c, Host.LEFT);
    assertEquals(23, c.objType[c.cursorObj]);
    // Pressing 9 again closes the overlay without placing anything.
    Host.press(c, '9');
    Host.waitFor("the overlay closed", 2000, () -> c.interactObj == -1);
    assertEquals(1, c.orbCount);
  }

  @Test
  public void g_aPlacedPlatformAndCrateHoldThePlayer() {
    GameScreen c = Host.boot().canvas;
    c.saveData[177] = 1;
    c.saveData[178] = 1;
    Host.startStage(c, 0);
    choose(c, 20);
    // The platform is brought down to within 20 pixels of cameraY + 176 and placed, using up the
    // only one held.
    int platform = place(c, Host.DOWN, () -> c.objY[c.interactObj] >= c.cameraY + 176 - 20);
    assertEquals(0, c.bombCount);
    // The player stands 13 above the platform's y, and animation 18 shows the platform pressed.
    hopOnto(c, 84, c.objY[platform] - 13);
    Host.waitFor("the platform pressed", 2000, () -> c.objAnim[platform] == 18);
    choose(c, 21);
    // The crate is placed 60 pixels right of the player and falls; state 2 marks it landed on the
    // ground.
    int crate = place(c, Host.RIGHT, () -> c.objX[c.interactObj] >= c.objX[c.playerObj] + 60);
    Host.waitFor("the crate landed", 2000, () -> c.objState[crate] == 2);
    assertEquals(172, c.objY[crate]);
    Host.walk(c, "the crate's top", () -> c.objY[c.playerObj] == 172 - 8);
    // findPlatform clears targetObj before each frame's search, so it is read until a frame has set it.
    Host.waitFor("the crate as the player's platform", 1000, () -> c.targetObj == crate);
  }

  @Test
  public void h_aPlacedBombCountsDownAndDestroysWhatIsNearButNotThePlayerSlot() {
    GameScreen c = Host.boot().canvas;
    // A single bomb, placed on stage 1 just past the ledge.
    c.saveData[179] = 1;
    Host.startStage(c, 1);
    Host.walk(c, "the ground past the ledge", () -> c.objX[c.playerObj] >= 396 && c.objY[c.playerObj] == 172, PIT, LEDGE);
    choose(c, 22);
    // The blast reaches 32 pixels each way: the spike at 480, but not the player; the bomb lands
    // clear of the spike and of the ledge's chaser, either of which would set it off at once.
    int bomb = place(c, Host.RIGHT, () -> c.objX[c.interactObj] >= c.objX[c.playerObj] + 44);
    // Once the fuse burns, objTimer of the bomb holds the slot of its counter object, of type 99,
    // and that slot must not be the player's.
    Host.waitFor("the fuse", 3000, () -> c.objState[bomb] > 1 && c.objTimer[bomb] > 0);
    int counter = c.objTimer[bomb];
    assertNotEquals(c.playerObj, counter);
    assertEquals(99, c.objType[counter]);
    assertEquals(0, c.objType[c.playerObj]);
    Host.waitFor("the explosion", 3000, () -> c.objType[bomb] != 22);
    // The spike in slot 3 becomes type 28 in the blast, while the player is neither killed nor
    // changed.
    assertEquals(28, c.objType[3]);
    assertEquals(0, c.deathTimer);
    assertEquals(0, c.objType[c.playerObj]);
  }

  @Test
  public void i_aPlacedShieldRidesAboveThePlayerAndKeepsHarmOff() {
    GameScreen c = Host.boot().canvas;
    c.saveData[180] = 1;
    Host.startStage(c, 1);
    choose(c, 23);
    c.keyPressed(Host.LEFT);
    Host.sleep(240);
    c.keyReleased(Host.LEFT);
    // The shield is lowered to within 20 pixels of cameraY + 176 and placed; it then sits 18 above
    // the player and is held in pushObj.
    int shield = place(c, Host.DOWN, () -> c.objY[c.interactObj] >= c.cameraY + 176 - 20);
    Host.waitFor("the shield on", 2000, () -> c.pushObj == shield);
    assertEquals(c.objY[c.playerObj] - 18, c.objY[shield]);
    // The walk into the spike ends when the spike's type changes, with deathTimer still 0.
    Host.walk(c, "the spike", () -> c.objType[3] != 2, PIT, LEDGE);
    assertEquals(0, c.deathTimer);
  }

  /** A canvas of its own on the booted host, with the stage's sprites, tiles and objects loaded. */
  static GameScreen loaded(int level) {
    // Each loader is called again until it returns 100.
    GameScreen s = new GameScreen(Host.boot());
    s.init();
    while (s.loadSprites("anim", "spr") != 100)
      ;
    while (s.loadTiles(level) != 100)
      ;
    s.loadObjects(level);
    return s;
  }

  @Test
  public void collideAndFindPlatformCountBoxesThatTouch() {
    GameScreen s = loaded(1);
    int spike = 3;
    // At x 494 the player touches the spike, so collide returns 172 and sets flag 4 on it; at 495,
    // one pixel further, it returns -999.
    s.objX[s.playerObj] = 494;
    assertEquals(172, s.collide(spike, s.playerObj));
    assertEquals(4, s.objFlags[spike] & 4);
    s.objX[s.playerObj] = 495;
    assertEquals(-999, s.collide(spike, s.playerObj));
    // A crate at x 200, y 172 is spawned and made the only visible object for findPlatform.
    int crate = s.spawnObject(s.findFreeSlot(0), (byte) 21, (byte) 0, 200, 172, 23, (byte) 2, (byte) 0);
    s.visibleObjs[0] = (byte) crate;
    s.visibleCount = 1;
    // The crate's top is 164. x 215 still finds it while 216 misses, and from x 185 a y of 132
    // finds it while 131 does not.
    assertEquals(164, s.findPlatform(s.playerObj, 215, 172));
    assertEquals(crate, s.targetObj);
    assertEquals(-999, s.findPlatform(s.playerObj, 216, 172));
    assertEquals(164, s.findPlatform(s.playerObj, 185, 132));
    assertEquals(-999, s.findPlatform(s.playerObj, 185, 131));
  }

  @Test
  public void theCoinCounterCarriesIntoTheNextDigit() {
    GameScreen s = loaded(1);
    // The slots hold digits, lowest first, with -1 unused; one coin onto 9, 9 carries to 0, 0, 1,
    // as 99 + 1 = 100.
    s.comboSlots = new byte[] {9, 9, -1};
    int coin = s.spawnObject(s.findFreeSlot(0), (byte) 8, (byte) 0, s.objX[s.playerObj], s.objY[s.playerObj], 8, (byte) 0, (byte) 0);
    s.updateCoin(coin);
    assertEquals(1, s.killCount);
    assertEquals(0, s.comboSlots[0]);
    assertEquals(0, s.comboSlots[1]);
    assertEquals(1, s.comboSlots[2]);
    // Type -1 shows the coin removed once counted.
    assertEquals(-1, s.objType[coin]);
  }
}
