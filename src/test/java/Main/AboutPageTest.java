/*
 * Skips the intro, waits for the title's blinds to close, opens the menu's third item and leaves
 * it with the right soft key. Two ups back to the first item and FIRE must then reach the intro,
 * which only happens if the about page handed the keys back.
 */
package Main;

import org.junit.Test;
import org.junit.runner.RunWith;

import harness.MidletRunner;
import unnamed.GameState;

/** The title menu's about page: about.txt, its images and box load, and the page hands the menu back. */
@RunWith(MidletRunner.class)
public class AboutPageTest {

    @Test
    public void aboutPageOpensAndGivesTheMenuBack() throws Exception {
        Play.pressUntil(Play.RIGHT_SOFT, GameScreen.class);
        long end = System.currentTimeMillis() + 60000;
        while (GameState.blindsWidth < GameState.screenWidth / 9 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
        MidletRunner.press(Play.FIRE); // title → menu: new game, settings, about, quit
        MidletRunner.press(Play.DOWN);
        MidletRunner.press(Play.DOWN);
        MidletRunner.press(Play.FIRE);
        Thread.sleep(1000);
        // The page takes the right soft key only once its images are loaded; stuck there, the
        // new game below never starts.
        MidletRunner.press(Play.RIGHT_SOFT);
        MidletRunner.press(Play.UP);
        MidletRunner.press(Play.UP);
        Play.pressUntil(Play.FIRE, IntroScreen.class);
    }
}
