/*
 * Drives a new game from the map into the town scene and checks its two NPCs. For each NPC it
 * walks the player beside it, then talks to it with FIRE. One NPC shows a plain line that a second
 * FIRE closes. The other starts an event whose text runs until the map is back, and the canvas's
 * eventStates array records the outcome.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import harness.MidletRunner;
import unnamed.GameState;

/** The town (sceneId 2): NPCs are placed by its script; one has its own line, one an event. */
@RunWith(MidletRunner.class)
public class TownTest {

    @Test
    public void npcsTalkInTown() throws Exception {
        Play.newGameToMap();
        // as stage 1's win leaves it: the town opened and its arrival event armed
        GameState.openScenes = new byte[] { 0, 1, 2 };
        GameMidlet.self.canvas.eventStates[2] = 1;
        MidletRunner.press(Play.RIGHT);
        final BattleScreen town = (BattleScreen) Play.pressUntil(Play.FIRE, BattleScreen.class);
        assertEquals(2, GameState.sceneId);
        // Entering scene 2 with eventStates[2] at 1 runs the arrival event first. Actors are
        // counted only once talkUntilFight and the loop below see it finished, since until then
        // the town is not fully set up.
        Play.talkUntilFight(town, 0);
        while (GameState.eventRunning) {
            Thread.sleep(20);
        }
        assertEquals(3, town.actors.length);

        // NPC 4 (actors[1], at 300,260) has no event: its own line
        Play.hold(Play.DOWN, new Play.Condition() {
            public boolean met() {
                return town.player.posY >= 246;
            }
        });
        Play.hold(Play.RIGHT, new Play.Condition() {
            public boolean met() {
                return town.player.nearNpc;
            }
        });
        // npcEventId -1 means FIRE gives the NPC's own line instead of starting an event.
        assertEquals(-1, town.npcEventId);
        MidletRunner.press(Play.FIRE);
        // Each 300 ms pause gives the game loop time to handle the key before the talk box is
        // checked.
        Thread.sleep(300);
        assertTrue(town.talkBox.isSpeaking());
        assertEquals("我是无所不知的阿土伯。", town.npcLine);
        MidletRunner.press(Play.FIRE);
        Thread.sleep(300);
        assertFalse(town.talkBox.isSpeaking());

        // NPC 3 (actors[0], at 200,220) starts event id 8, which leaves for the map
        Play.hold(Play.UP, new Play.Condition() {
            public boolean met() {
                return town.player.posY <= 234;
            }
        });
        Play.hold(Play.LEFT, new Play.Condition() {
            public boolean met() {
                return town.player.nearNpc;
            }
        });
        assertEquals(0, town.npcEventId);
        MidletRunner.press(Play.FIRE);
        Thread.sleep(300);
        // The event's text is still typing after the first FIRE, so pressUntil keeps pressing FIRE
        // through it until a MapScreen is current.
        assertEquals(3, town.gameState);
        assertTrue(town.talkBox.isTyping());
        Play.pressUntil(Play.FIRE, MapScreen.class);
        // Event 8 ends at state 2, while the arrival event keeps the 1 set above.
        assertEquals(2, GameMidlet.self.canvas.eventStates[8]);
        assertEquals(1, GameMidlet.self.canvas.eventStates[2]);
    }
}
