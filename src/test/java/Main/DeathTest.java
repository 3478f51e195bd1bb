/*
 * Starts the first stage, clears its opening talk, leaves the player 1 hp and holds right into the
 * enemy until the battle screen is replaced; the next screen must be the game-over one.
 */
package Main;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Losing all hp in a stage ends the game: the game-over screen. */
@RunWith(harness.MidletRunner.class)
public class DeathTest {

    @Test
    public void lastHpLostShowsGameOver() throws Exception {
        Play.newGameToMap();
        final BattleScreen battle = (BattleScreen) Play.pressUntil(Play.FIRE, BattleScreen.class);
        Play.talkUntilFight(battle, 0);
        battle.player.hp = 1;
        Play.hold(Play.RIGHT, new Play.Condition() {
            public boolean met() {
                return GameCanvas.currentScreen != battle;
            }
        });
        Play.waitFor(GameOverScreen.class);
    }
}
