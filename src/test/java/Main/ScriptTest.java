/*
 * Clears the first stage's opening talk, then appends a hand-built event to the stage script and
 * starts it directly, setting gameState 3 as BattleScreen.startEvent does. While the cutscene
 * runs, it samples every 10 ms whether the view reached x 23 and whether the first enemy was in
 * state 3. The event ends in a script fight, so the screen must come back to state 0 with no
 * actors.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import harness.MidletRunner;
import unnamed.GameState;
import unnamed.LevelInfo;
import unnamed.ScriptRunner;

/** Script commands a stage event runs, here one more event of the first stage, run by the fight as it runs its own. */
@RunWith(MidletRunner.class)
public class ScriptTest {

    @Test
    public void npcsFollowersCameraAndKnockDown() throws Exception {
        Play.newGameToMap();
        final BattleScreen battle = (BattleScreen) Play.pressUntil(Play.FIRE, BattleScreen.class);
        Play.talkUntilFight(battle, 0);
        assertNull(battle.actors);

        LevelInfo event = new LevelInfo();
        event.script = new String[] { "添加npc", "3,100,240,0,0,1", "添加npc", "4,160,240,0,0,1",
                "移除npc", "0,1", "移除npc", "0,1", // the second NPC moved to slot 0
                "去除跟随", // no follower, no actors
                "镜头", "140,0,0", "镜头", "23,0,1", // right to 140, then left to 23
                "全倒", "战斗", "", "" };
        ScriptRunner script = GameState.script;
        // Java arrays are fixed in size, so the events are copied into one a slot longer.
        LevelInfo[] events = new LevelInfo[script.events.length + 1];
        System.arraycopy(script.events, 0, events, 0, script.events.length);
        events[events.length - 1] = event;
        script.events = events;
        script.startEvent(events.length - 1, (short) 0);
        battle.gameState = 3;

        boolean atTarget = false, knockedDown = false;
        long end = System.currentTimeMillis() + 30000;
        while (battle.gameState == 3 && System.currentTimeMillis() < end) {
            atTarget |= battle.mapView.viewX == 23;
            knockedDown |= battle.enemies[0].state == 3;
            Thread.sleep(10);
        }
        // Sampled once more, as state 3 may come on the tick that ends the cutscene.
        knockedDown |= battle.enemies[0].state == 3;
        assertEquals("the event ran to its fight", 0, battle.gameState);
        assertNull(battle.actors);
        assertTrue(atTarget);
        assertTrue(knockedDown);
    }
}
