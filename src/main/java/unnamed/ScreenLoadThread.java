/*
 * Loads contacts into an InviteScreen off the UI thread, then marks loading finished and repaints.
 */
package unnamed;

final class ScreenLoadThread extends Thread {

    private InviteScreen screen;
    ScreenLoadThread(InviteScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        screen.invites = GameConfigLoader.loadContacts();
        InviteScreen.finishLoading(screen);
        screen.client.repaint();
    }
}
