/*
 * Callbacks for one sent invite: success removes that invite from the owner's list and shows a
 * confirmation before nextScreen; failure shows a network error screen.
 */
package unnamed;

public class InviteAction {

	private InviteScreen owner;
	private final int index;
	private final Screen nextScreen;

	InviteAction(InviteScreen owner, int index, Screen nextScreen) {
		this.owner = owner;
		this.index = index;
		this.nextScreen = nextScreen;
	}

	public void onInviteSent() {
		owner.invites.removeElementAt(index);

		owner.client
				.setScreen(new LoadingScreen(owner.client, owner.display, "邀请已成功发送."));
		owner.client.repaint();
		try {
			// The sleep blocks whichever thread called this method, keeping the confirmation up
			// for one second.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		owner.client.setScreen(nextScreen);
		owner.client.repaint();
	}

	public void showInviteError() {
		owner.client.setScreen(new NetErrorScreen(owner.client, owner.display));
		owner.client.repaint();
	}

}
