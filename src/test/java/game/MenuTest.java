/*
 * Tests the menus from the title onwards on one shared MIDlet whose stores newUser empties first.
 * The tests run in name order and each relies on what the one before left behind. The German
 * chosen in a_ is what later texts are checked against, and the save made in g_ is what h_ finds.
 * Screens are reached with Host's key steps and checked through canvas fields and the saved
 * records. z_ quits and boots the MIDlet again, so it has to stay last.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** The menus as a new user meets them; the tests run in name order on one MIDlet and its save. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
  @BeforeClass
  public static void newUser() throws Exception {
    Host.fresh();
  }

  @Test
  public void a_languageChoiceReloadsTheTextsAndIsSaved() {
    GameScreen c = Host.boot().canvas;
    Host.title(c);
    // For a new user, fire on the title leads to the language choice (24); its item 2 is saved and
    // leads on to the main menu.
    Host.go(c, 24, Host.FIRE);
    assertEquals("Deutsch", GameScreen.dialogStrings[2].toString());
    Host.choose(c, 2, 3);
    assertEquals("Spielen", c.textLines[44].toString());
    assertEquals("Zur\u00fcck", c.helpCommand.getLabel());
    // Byte 6 of record 0 in store S0 holds the chosen language index, here 2.
    assertEquals(2, GameScreen.loadRecord("S0", 0)[6]);
  }

  @Test
  public void b_mainMenuItemsLeadToTheirScreensAndBackToTheTitle() {
    GameScreen c = Host.mainMenu();
    // The screen each of the five main-menu items opens, in item order.
    int[] screens = {4, 21, 19, 15, 14};
    for (int i = 0; i < 5; i++) {
      Host.choose(c, i, screens[i]);
      Host.go(c, 3, Host.BACK);
    }
    // Back from the main menu returns to the title.
    Host.press(c, Host.BACK);
    Host.waitFor("title", 3000, () -> c.screenType == 2);
  }

  @Test
  public void c_menuSelectionWrapsAtBothEnds() {
    GameScreen c = Host.mainMenu();
    // select stops on item 0, so up from there has to wrap to the last item (4), and down from it
    // back to 0.
    Host.select(c, 0);
    Host.press(c, Host.UP);
    assertEquals(4, c.selectedIndex);
    Host.press(c, Host.DOWN);
    assertEquals(0, c.selectedIndex);
  }

  @Test
  public void ca_languageFromTheOptionsReloadsTheTextsAndReturnsThere() {
    GameScreen c = Host.mainMenu();
    Host.choose(c, 1, 21);
    Host.choose(c, 0, 24);
    // Item 4 switches the language and returns to the options (21), not to the main menu. Item 2
    // afterwards restores the language that a_ set, for the tests after this one.
    Host.choose(c, 4, 21);
    assertEquals("Lingua", c.textLines[71].toString());
    Host.choose(c, 0, 24);
    Host.choose(c, 2, 21);
  }

  @Test
  public void d_soundOffIsSavedAndKeepsTheTitleSilent() {
    GameScreen c = Host.mainMenu();
    Host.choose(c, 1, 21);
    // Options item 1 opens the sound screen (23); its item 0 turns sound off, and its item 1 later
    // turns it on again.
    Host.choose(c, 1, 23);
    Host.choose(c, 0, 21);
    assertEquals(0, c.soundOn);
    assertEquals(0, GameScreen.loadRecord("S0", 0)[5]);
    Host.go(c, 3, Host.BACK);
    Host.press(c, Host.BACK);
    // The title is given time past ten frames so that music, if it played, would have started.
    Host.waitFor("the title music's time", 5000, () -> c.screenType == 2 && c.transitionFrame > 10);
    // activePlayer -1 and a first player not in the started state show that nothing plays.
    assertEquals(-1, c.activePlayer);
    assertNotEquals(Player.STARTED, c.players[0].getState());
    // Sound is turned back on for the tests that follow.
    Host.mainMenu();
    Host.choose(c, 1, 21);
    Host.choose(c, 1, 23);
    Host.choose(c, 1, 21);
    assertEquals(1, c.soundOn);
  }

  @Test
  public void e_helpTopicsOpenPagesThatScroll() {
    GameScreen c = Host.mainMenu();
    Host.choose(c, 2, 19);
    Host.choose(c, 0, 20);
    // Down is held for 800 ms; a negative menuAnimOffset then shows the page has scrolled.
    c.keyPressed(Host.DOWN);
    Host.sleep(800);
    c.keyReleased(Host.DOWN);
    Host.sleep(200);
    assertTrue("page scrolled", c.menuAnimOffset < 0);
    Host.go(c, 19, Host.BACK);
    Host.choose(c, 1, 20);
    Host.go(c, 19, Host.BACK);
  }

  @Test
  public void f_aboutItemsOpenTheirPages() {
    GameScreen c = Host.mainMenu();
    Host.choose(c, 3, 15);
    Host.choose(c, 0, 16);
    Host.go(c, 15, Host.BACK);
    Host.choose(c, 1, 17);
    Host.go(c, 15, Host.BACK);
  }

  @Test
  public void g_newGameWithoutASaveGoesStraightToNameEntryAndOnToTheMap() {
    GameScreen c = Host.mainMenu();
    Host.choose(c, 0, 4);
    assertEquals(1, c.menuItemCount);
    Host.choose(c, 0, 11);
    // Each press of '2' cycles the letter under the cursor; after two presses the name reads BAAA.
    Host.press(c, '2');
    Host.press(c, '2');
    assertEquals("BAAA", c.editBuffer.toString());
    // The name is already in record 0 of SW while it is typed, before fire confirms it.
    assertEquals('B', GameScreen.loadRecord("SW", 0)[0]);
    // saveData[130] is set only to show that the new game clears it, while saveData[124] becomes 1
    // and opens stage 0.
    c.saveData[130] = 5;
    Host.go(c, 12, Host.FIRE);
    assertEquals(57, c.dialogId);
    assertEquals(1, c.saveData[124]);
    assertEquals(0, c.saveData[130]);
    assertEquals('B', GameScreen.loadRecord("SW", 0)[0]);
    Host.go(c, 8, Host.OK);
  }

  @Test
  public void h_continueIsOfferedWithASaveAndNewGameWarnsFirst() {
    GameScreen c = Host.boot().canvas;
    // The map that g_ left is still up; back leads to screen 4, which now offers two items because
    // a save exists.
    Host.waitScreen(c, 8);
    Host.go(c, 4, Host.BACK);
    assertEquals(2, c.menuItemCount);
    // Continue starts from saveData[169], so 3 here puts the map on stage 3.
    c.saveData[169] = 3;
    Host.choose(c, 1, 8);
    assertEquals(3, c.currentLevel);
    Host.go(c, 4, Host.BACK);
    Host.choose(c, 0, 5);
    Host.go(c, 4, Host.BACK);
  }

  @Test
  public void i_multiTapCyclesWrapsAndTimesOut() {
    GameScreen c = Host.mainMenu();
    Host.choose(c, 0, 4);
    Host.choose(c, 0, 5);
    Host.choose(c, 0, 11);
    // Five presses of the same key wrap round its letters and end on A.
    for (int i = 0; i < 5; i++)
      Host.press(c, '2');
    assertEquals('A', c.editBuffer.charAt(0));
    // A different key moves the cursor on at once, and 900 ms without a key moves it on by itself.
    Host.press(c, '3');
    assertEquals(1, c.editCursor);
    assertEquals('D', c.editBuffer.charAt(1));
    Host.sleep(900);
    assertEquals(2, c.editCursor);
    // Down on A wraps to Z; left goes back to the D, and up turns it into E.
    Host.press(c, Host.DOWN);
    assertEquals('Z', c.editBuffer.charAt(2));
    Host.press(c, Host.LEFT);
    Host.press(c, Host.UP);
    assertEquals('E', c.editBuffer.charAt(1));
    Host.go(c, 4, Host.BACK);
  }

  @Test
  public void j_hostPauseReloadsTheSoundsAndGoesOnWhereItWas() throws Exception {
    MainMidlet midlet = Host.boot();
    GameScreen c = Host.mainMenu();
    hostPause(midlet, c);
    assertEquals(5, c.soundsLoaded);
    for (int i = 0; i < 5; i++)
      assertNotNull(c.players[i]);
    // A sound of a type that the device makes no player for is skipped, and the load still ends.
    StringBuffer[] names = c.soundNames;
    byte name = c.soundIndices[2];
    // soundIndices picks an entry of soundNames for each sound; pointing sound 2 at an added entry
    // makes only that player fail to load.
    c.soundNames = new StringBuffer[] {names[0], new StringBuffer("audio/amr")};
    c.soundIndices[2] = 1;
    hostPause(midlet, c);
    assertNull(c.players[2]);
    assertNotNull(c.players[4]);
    // The names and index are put back and reloaded, so the later tests have all five players.
    c.soundNames = names;
    c.soundIndices[2] = name;
    hostPause(midlet, c);
    assertNotNull(c.players[2]);
    // After three host pauses the game is still on the main menu.
    assertEquals(3, c.screenType);
    Host.choose(c, 3, 15);
  }

  /** Hides the game as the host does on a call, then shows it again, and waits for the sounds. */
  static void hostPause(MainMidlet midlet, GameScreen c) throws Exception {
    // pauseApp with another Displayable shown makes the canvas close its sounds, seen as loadStage
    // leaving 255. Showing the canvas again and calling startApp reload them and clear paused.
    // Either 3 s wait fails if its side does not happen.
    Display display = Display.getDisplay(midlet);
    MIDletBridge.getMIDletAccess(midlet).pauseApp();
    display.setCurrent(new Form(""));
    Host.waitFor("sounds closed", 3000, () -> c.loadStage != 255);
    display.setCurrent(c);
    MIDletBridge.getMIDletAccess(midlet).startApp();
    Host.waitFor("sounds reloaded", 3000, () -> c.loadStage == 255 && !c.paused);
  }

  @Test
  public void z_quitEndsTheMidletAndTheNextStartKeepsTheSettings() {
    MainMidlet midlet = Host.boot();
    GameScreen c = Host.mainMenu();
    // Item 4 asks first: its item 0 cancels back to the main menu, and down with fire confirms and
    // ends the MIDlet.
    Host.choose(c, 4, 14);
    Host.choose(c, 0, 3);
    Host.choose(c, 4, 14);
    Host.press(c, Host.DOWN);
    Host.press(c, Host.FIRE);
    Host.waitFor("the MIDlet ends", 5000, () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    assertEquals(0, midlet.state);
    // boot sees state 0 and starts a new instance; its canvas is new, but the language and sound
    // come back from the kept stores.
    GameScreen next = Host.boot().canvas;
    assertNotEquals(c, next);
    assertEquals(2, next.languageIndex);
    assertEquals(1, next.soundOn);
    assertEquals("Spielen", next.textLines[44].toString());
  }
}
