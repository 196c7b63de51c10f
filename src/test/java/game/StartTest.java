/*
 * Checks that a freshly started host moves its canvas to screen type 2 within twenty seconds, then
 * makes player 0 the active one.
 */
package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {
  @Test
  public void splashLeadsToTitleWithMusic() throws Exception {
    GameScreen canvas = Host.fresh().canvas;
    Host.waitFor("title", 20000, () -> canvas.screenType == 2);
    Host.waitFor("title music", 5000, () -> canvas.activePlayer == 0);
    assertEquals(2, canvas.screenType);
    // Being the active player is not enough, so this also requires player 0 to be in the STARTED
    // state.
    assertEquals(Player.STARTED, canvas.players[0].getState());
  }
}
