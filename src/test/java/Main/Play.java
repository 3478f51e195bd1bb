/*
 * Drives the running midlet for the tests: MidletRunner.press sends single keys, and hold calls
 * the canvas's keyPressed and keyReleased directly. Every wait polls GameCanvas.currentScreen or
 * game fields against a deadline and fails with where the game stood. newGameToMap chains
 * pressUntil from the intro to the map, talkUntilFight clears the opening talk, and walkToEnemy
 * and fightUntil steer the player with hold. All loops sleep between checks so the game gets ticks
 * to react.
 */
package Main;

import static org.junit.Assert.fail;

import harness.MidletRunner;
import unnamed.Enemy;
import unnamed.GameState;

/** Walks the game as a player does: keys pressed and held as the keypad sends them, waits with deadlines. */
final class Play {

    /**
     * These are the negative codes KeyMapper returns, so presses skip its number-key mapping.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7;

    private Play() {
    }

    /** Presses key every 150 ms until the current screen is a c. */
    static Screen pressUntil(int key, Class c) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!c.isInstance(GameCanvas.currentScreen)) {
            if (System.currentTimeMillis() > end) {
                fail("no " + c.getName() + ", at " + GameCanvas.currentScreen);
            }
            MidletRunner.press(key);
            Thread.sleep(150);
        }
        return GameCanvas.currentScreen;
    }

    static Screen waitFor(Class c) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!c.isInstance(GameCanvas.currentScreen)) {
            if (System.currentTimeMillis() > end) {
                fail("no " + c.getName() + ", at " + GameCanvas.currentScreen);
            }
            Thread.sleep(50);
        }
        return GameCanvas.currentScreen;
    }

    /** Sound off, intro skipped, title, menu "new game", first role, story text: the map. */
    static MapScreen newGameToMap() throws Exception {
        pressUntil(RIGHT_SOFT, GameScreen.class);
        // A key in the frame the title appears, before its menu loads, kills the event thread.
        long end = System.currentTimeMillis() + 60000;
        // Waits until the title's blinds reach screenWidth / 9, then 500 ms more.
        while (GameState.blindsWidth < GameState.screenWidth / 9 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
        // FIRE opens the title menu and takes its first item into the intro; more FIRE presses
        // then page through to the map.
        pressUntil(FIRE, IntroScreen.class);
        return (MapScreen) pressUntil(FIRE, MapScreen.class);
    }

    /** Once the stage's first event has started, confirms talk boxes until the player has control. */
    static void talkUntilFight(BattleScreen battle, int state) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // Before the event starts, gameState is already 0, so without this wait the loop below
        // would return at once.
        while (!GameState.eventRunning && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Keeps confirming while the state is not the target or a bubble is still typing or
        // showing.
        while (battle.gameState != state || battle.talkBox.isTyping() || battle.talkBox.showingMessage) {
            if (System.currentTimeMillis() > end) {
                fail("no fight, state " + battle.gameState);
            }
            MidletRunner.press(FIRE);
            Thread.sleep(200);
        }
    }

    /** Holds key until the condition holds, pressing it again each 300 ms (a hit stops a walk). */
    static void hold(int key, Condition done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        for (int i = 0; !done.met(); i++) {
            if (System.currentTimeMillis() > end) {
                // Released before failing so that the key does not stay down for the next test.
                GameMidlet.self.canvas.keyReleased(key);
                fail("key " + key + " held in vain");
            }
            // With 20 ms sleeps, i % 15 re-presses every 300 ms, the first press coming at once.
            if (i % 15 == 0) {
                GameMidlet.self.canvas.keyPressed(key);
            }
            Thread.sleep(20);
        }
        GameMidlet.self.canvas.keyReleased(key);
    }

    interface Condition {
        boolean met();
    }

    /** Holds right until the player stands within reach of the first enemy. */
    static void walkToEnemy(final BattleScreen battle) throws Exception {
        hold(RIGHT, new Condition() {
            public boolean met() {
                Enemy[] enemies = battle.enemies;
                // Stops within 40 px of the first enemy, or when none is left.
                return enemies == null || enemies[0].posX - battle.player.posX <= 40;
            }
        });
    }

    /** Walks up to the first enemy, faces it and attacks, again and again, until done holds. */
    static void fightUntil(final BattleScreen battle, Condition done) throws Exception {
        long end = System.currentTimeMillis() + 90000;
        while (!done.met()) {
            if (System.currentTimeMillis() > end) {
                fail("fight went on");
            }
            Enemy[] enemies = battle.enemies;
            if (enemies != null) {
                final Enemy enemy = enemies[0];
                // The side is fixed once per round; the player must face it and be within 40 px,
                // then line up within 10 px vertically; a null sprite means the enemy is gone.
                final boolean left = enemy.posX < battle.player.posX;
                hold(left ? LEFT : RIGHT, new Condition() {
                    public boolean met() {
                        return enemy.sprite == null || battle.player.facingLeft == left
                                && Math.abs(enemy.posX - battle.player.posX) <= 40;
                    }
                });
                hold(enemy.posY > battle.player.posY ? DOWN : UP, new Condition() {
                    public boolean met() {
                        return enemy.sprite == null || Math.abs(enemy.posY - battle.player.posY) <= 10;
                    }
                });
            }
            // One attack per round; the next round re-aims at whichever enemy is now first.
            MidletRunner.press(FIRE);
            Thread.sleep(100);
        }
    }

    static boolean contains(byte[] values, int v) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == v) {
                return true;
            }
        }
        return false;
    }
}
