/*
 * On its own thread, shows a LoadingScreen with the message and repaints. After three seconds it
 * switches to the target screen and repaints again, so the caller must start it rather than run it
 * inline.
 */
package unnamed;

/** Briefly shows a loading screen, then transitions to the target screen. */
final class TransitionThread extends Thread {

    private BaseScreen screen;
    private final String message;
    private final Screen nextScreen;

    TransitionThread(BaseScreen screen, String message, Screen nextScreen) {
        super();
        this.screen = screen;
        this.message = message;
        this.nextScreen = nextScreen;
    }

    public final void run() {
        screen.client.setScreen(new LoadingScreen(screen.client, screen.display, message));
        screen.client.repaint();
        try {
            // An interrupt only shortens the wait; the target screen is still shown.
            Thread.sleep(3000L);
        } catch (InterruptedException e) {
        }
        screen.client.setScreen(nextScreen);
        screen.client.repaint();
    }
}
