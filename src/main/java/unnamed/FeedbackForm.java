/*
 * Single-field form for a message of up to 100 characters. Send posts it to the sendcpmsg endpoint
 * through ScreenController and targets the opening page; back returns there without sending.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class FeedbackForm extends Form
		implements CommandListener {

	private static Command sendCommand = new Command("发送", Command.OK, 1);

	private static Command backCommand = new Command("返回", Command.CANCEL, 1);

	private Display display;

	private GameCanvas canvas;

	private Screen page;

	private TextField messageField;

	public FeedbackForm(GameCanvas canvas, Display display,
			Screen page) {
		super("建议求助留言");
		this.canvas = canvas;
		this.display = display;
		this.page = page;
		this.messageField = new TextField("留言", "", 100, TextField.ANY);
		append(this.messageField);
		append("(请限制在100字以内)");
		addCommand(sendCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable d) {
		if (command == sendCommand) {
			String url = GameConfigLoader.serverUrl + "sendcpmsg";
			RequestParams requestData = new RequestParams();
			// The text is sent as typed, with no trimming and no empty check, so a blank message
			// is still submitted.
			requestData.add("msg",
					this.messageField.getString());
			this.canvas.fullScreenPending = true;
			new ScreenController(this.canvas,
					this.page, this.display, (byte) 1, url, false,
					requestData, "您的留言正在发送中。").startLoader();
			return;
		}
		if (command == backCommand) {
			// The display is switched to the canvas before setScreen and repaint, so the opening
			// page shows again with its state intact.
			this.display.setCurrent(this.canvas);
			this.canvas.setScreen(this.page);
			this.canvas.repaint();
		}
	}

}
