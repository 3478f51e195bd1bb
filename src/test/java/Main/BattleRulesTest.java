/*
 * Starts a new game and enters the first stage once for all its tests, with two items worn before
 * the stage loads. It then checks skill gating, the free transform that cannot restart, stats
 * after transforming back, and walls and map edges. The tests share one screen and player and may
 * run in any order, so each starts with settle and each tolerates the form another left: a player
 * already in kind 3 ignores key 9.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import harness.MidletRunner;
import unnamed.GameState;

/** Rules the fight rests on, checked in the first stage while its enemy is still out of sight. */
@RunWith(MidletRunner.class)
public class BattleRulesTest {

    private static BattleScreen battle;

    @BeforeClass
    public static void enterFirstStage() throws Exception {
        Play.newGameToMap();
        GameState.equipment = new byte[] { 0, 0, 0, 1, 2 }; // items worn: +30 attack, +80 max hp
        battle = (BattleScreen) Play.pressUntil(Play.FIRE, BattleScreen.class);
        Play.talkUntilFight(battle, 0);
    }

    private static void settle() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Waits for state 0 but gives up after 5 s without failing.
        while (battle.player.state != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void skillsNeedLearningAndMp() throws Exception {
        settle();
        GameState.skills = new int[] { 0 };
        int mp = battle.player.maxMp;
        battle.player.mp = mp;
        // The char sends that number key's code, since Canvas.KEY_NUM3 is '3'.
        MidletRunner.press('3'); // skill 12 not learned
        Thread.sleep(300);
        assertEquals(0, battle.player.state);
        assertEquals(mp, battle.player.mp);

        battle.player.mp = 99;
        MidletRunner.press('1'); // skill 11 costs 100
        Thread.sleep(300);
        assertTrue(battle.player.noMpWarn);
        assertEquals(0, battle.player.state);
        assertEquals(99, battle.player.mp);

        battle.player.mp = 100;
        MidletRunner.press('1');
        Thread.sleep(200);
        // setState took the full 100.
        assertEquals(0, battle.player.mp);
        settle();
    }

    @Test
    public void transformIsFreeAndOnlyFromTheBaseForm() throws Exception {
        settle();
        int mp = battle.player.mp;
        MidletRunner.press('9');
        long end = System.currentTimeMillis() + 5000;
        // Waits while the player is still kind 2; from kind 3 the press does nothing and the loop
        // ends at once.
        while (battle.player.kind == 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(3, battle.player.kind);
        assertEquals(mp, battle.player.mp);
        settle();
        int since = battle.player.transformStart;
        MidletRunner.press('9');
        Thread.sleep(300);
        assertEquals(3, battle.player.kind);
        // A second press neither restarts nor re-times the transform.
        assertEquals(since, battle.player.transformStart);
    }

    @Test
    public void transformEndsWithTheSameItemBonuses() throws Exception {
        settle();
        int attack = battle.player.attack, maxHp = battle.player.maxHp;
        if (battle.player.kind == 2) {
            MidletRunner.press('9');
        }
        long end = System.currentTimeMillis() + 5000;
        while ((battle.player.kind != 3 || battle.player.transformStart == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        settle();
        battle.player.transformStart = GameState.timer - 20; // its 20 seconds are up
        end = System.currentTimeMillis() + 5000;
        while (battle.player.kind != 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(2, battle.player.kind);
        assertEquals(attack, battle.player.attack);
        assertEquals(maxHp, battle.player.maxHp);
        settle();
    }

    @Test
    public void wallsAndMapEdgesHoldThePlayerAndView() throws Exception {
        settle();
        Play.hold(Play.LEFT, new Play.Condition() {
            public boolean met() {
                // Walks left until within 10 px of the map's left edge.
                return battle.player.posX < 10;
            }
        });
        Thread.sleep(500);
        // After the release and a pause, x is not negative and the view sits at the map's left
        // edge.
        assertTrue(battle.player.posX >= 0);
        assertEquals(0, battle.mapView.viewX);
        long end = System.currentTimeMillis() + 1500;
        Play.hold(Play.UP, new Play.Condition() {
            public boolean met() {
                // Holds up for a fixed 1.5 s rather than until a position is reached.
                return System.currentTimeMillis() > end;
            }
        });
        // the wall block covers y < 180 and the player's box reaches 8 px above its feet
        assertTrue(battle.player.posY >= 188);
        assertEquals(0, battle.mapView.viewY);
    }
}
