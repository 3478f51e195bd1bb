/*
 * Plays the first stage of a new game with two items worn: walks right to the enemy, casts skill
 * 11 for 100 MP, sets experience one short of the next level and fights until no enemy is left. It
 * then checks that effects appeared and that the level rose, with attack and max hp equal to a
 * fresh Actor's. Back on the map, it checks that the fight was won, scene 1 opened and the save
 * holds it.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import harness.MidletRunner;
import unnamed.Actor;
import unnamed.Enemy;
import unnamed.GameState;
import unnamed.ScriptRunner;

/** A new game plays its first stage from the map: walk, skill, combo, a kill that levels up, the win, back on the map saved. */
@RunWith(MidletRunner.class)
public class StageTest {

    @Test
    public void firstStageIsWonAndSaved() throws Exception {
        Play.newGameToMap();
        GameState.equipment = new byte[] { 0, 0, 0, 1, 2 }; // items worn: +30 attack, +80 max hp
        final BattleScreen battle = (BattleScreen) Play.pressUntil(Play.FIRE, BattleScreen.class);
        Play.talkUntilFight(battle, 0);
        ScriptRunner script = GameState.script;
        Enemy enemy = battle.enemies[0];
        int startX = battle.player.posX;
        Play.walkToEnemy(battle);
        assertTrue(battle.player.posX > startX);

        int mp = battle.player.mp;
        long end = System.currentTimeMillis() + 5000;
        // Pressed until the MP drops, since a press can land while the player cannot start a
        // skill.
        while (battle.player.mp == mp && System.currentTimeMillis() < end) {
            MidletRunner.press('1'); // skill 11
            Thread.sleep(200);
        }
        assertEquals(mp - 100, battle.player.mp);

        GameState.experience = battle.player.expNeeded - 1; // the kill levels up
        int level = GameState.playerLevel;
        final boolean[] numbers = { false };
        Play.fightUntil(battle, new Play.Condition() {
            public boolean met() {
                numbers[0] |= battle.effects != null;
                return battle.enemies == null;
            }
        });
        assertTrue(numbers[0]);
        assertTrue(enemy.hp <= 0);
        assertEquals(level + 1, GameState.playerLevel);
        Actor fresh = new Actor((byte) 2); // a player of the new level wearing the same items
        assertEquals(fresh.attack, battle.player.attack);
        assertEquals(fresh.maxHp, battle.player.maxHp);

        Play.pressUntil(Play.FIRE, MapScreen.class);
        assertEquals(1, script.battleResult);
        assertTrue(Play.contains(GameState.openScenes, 1));
        // openScenes is overwritten so that loadData must restore scene 1 from the save.
        GameState.openScenes = new byte[] { 0 };
        assertTrue(GameCanvas.loadData());
        assertTrue(Play.contains(GameState.openScenes, 1));
        assertEquals(1, GameMidlet.self.canvas.eventStates[1]);
    }
}
