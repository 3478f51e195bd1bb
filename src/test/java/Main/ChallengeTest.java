/*
 * Reaches the map in a new game, returns to the title with the right soft key, then takes the
 * menu's second item into challenge mode, state 11. After fighting to a first kill it leaves the
 * player at 1 hp and keeps walking at the first enemy until the state is 7, which sends challenge
 * mode to the title. The kill count is still above zero there.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import harness.MidletRunner;
import unnamed.Enemy;
import unnamed.GameState;

/** Challenge mode from the title menu: waves of enemies, kills counted, death back to the title. */
@RunWith(MidletRunner.class)
public class ChallengeTest {

    @Test
    public void challengeCountsKillsUntilDeath() throws Exception {
        Play.newGameToMap();
        Play.pressUntil(Play.RIGHT_SOFT, GameScreen.class); // saves, so the menu offers the challenge
        Thread.sleep(300);
        MidletRunner.press(Play.FIRE); // title -> menu, on "continue"
        Thread.sleep(300);
        MidletRunner.press(Play.DOWN);
        MidletRunner.press(Play.FIRE);
        final BattleScreen battle = (BattleScreen) Play.waitFor(BattleScreen.class);
        assertEquals(11, battle.gameState);
        Play.fightUntil(battle, new Play.Condition() {
            public boolean met() {
                return GameState.kills > 0;
            }
        });
        assertEquals(11, battle.gameState);
        battle.player.hp = 1; // and no more kills, which would level up and heal
        long end = System.currentTimeMillis() + 60000;
        while (battle.gameState != 7 && System.currentTimeMillis() < end) {
            // Read again on each pass, as the array is replaced when enemies die or spawn.
            final Enemy[] enemies = battle.enemies;
            if (enemies != null) {
                Play.hold(enemies[0].posX > battle.player.posX ? Play.RIGHT : Play.LEFT, new Play.Condition() {
                    public boolean met() {
                        return battle.gameState == 7 || Math.abs(enemies[0].posX - battle.player.posX) <= 30;
                    }
                });
            }
            Thread.sleep(100);
        }
        Play.waitFor(GameScreen.class);
        assertTrue(GameState.kills > 0);
    }
}
