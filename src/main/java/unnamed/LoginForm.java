/*
 * Login screen with username and password fields and two item buttons. The login button validates
 * both fields and posts them to logreg with lore 0. The register button posts lore 1 with no
 * credentials. Both target a LoginResultScreen through ScreenController and clear
 * GameConfigLoader.enabled before starting. The form-level back command sets enabled to true again
 * and returns to a new main menu.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class LoginForm extends Form implements CommandListener, ItemCommandListener {

	private Command loginCommand;

	private Command registerCommand;

	private Command backCommand;

	private Display display;

	private GameCanvas canvas;

	private TextField usernameField;

	private TextField passwordField;

	private StringItem loginItem;

	private StringItem registerItem;

	public LoginForm(GameCanvas canvas, Display display) {
		super("用户登录");
		this.loginCommand = new Command("登录", Command.OK, 1);
		this.registerCommand = new Command("新用户进入", Command.OK, 0);
		this.backCommand = new Command("返回", Command.CANCEL, 0);
		this.canvas = canvas;
		this.display = display;
		this.usernameField = new TextField("用户名", "", 15, TextField.ANY);
		this.passwordField = new TextField("密码", "", 15, TextField.PASSWORD);
		append(this.usernameField);
		append(this.passwordField);
		// The button text reuses the command label. setDefaultCommand makes selecting the item
		// fire loginCommand into the item listener below.
		this.loginItem = new StringItem("", this.loginCommand.getLabel());
		append(this.loginItem);
		this.loginItem.setDefaultCommand(this.loginCommand);
		this.loginItem.setItemCommandListener(this);
		append("游戏互动排行榜，更多好友，更多游戏，精彩内容一览无余。");
		this.registerItem = new StringItem("", this.registerCommand.getLabel());
		append(this.registerItem);
		this.registerItem.setDefaultCommand(this.registerCommand);
		this.registerItem.setItemCommandListener(this);
		// Back is the only form-level command, so the Displayable listener handles nothing else.
		addCommand(this.backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command command, Item item) {
		String url;
		if (command == this.loginCommand) {
			String username = this.usernameField.getString().trim();
			String password = this.passwordField.getString().trim();
			// Values are trimmed first, so input of only whitespace is rejected. The error alert
			// returns to this form.
			if (username.equals("") || password.equals("")) {
				this.display.setCurrent(new Alert("登录提示",
						"请输入用户名和密码。",
						null, AlertType.ERROR), this);
				return;
			}
			url = GameConfigLoader.serverUrl + "logreg";
			RequestParams requestData = new RequestParams();
			requestData.add("name", username);
			requestData.add("pwd", password);
			// "lore" selects login (0) or registration (1)
			requestData.add("lore", "0");
			this.canvas.fullScreenPending = true;
			// This constructor takes only the target screen, URL and params; the register path
			// also passes a byte, a flag and a success message.
			ScreenController screenController = new ScreenController(this.canvas,
					new LoginResultScreen(this.canvas, this.display), this.display, url,
					requestData);
			// enabled is cleared before startLoader, as in the register path; of the code here,
			// only the back command sets it true again.
			GameConfigLoader.enabled = false;
			screenController.startLoader();
			return;
		}
		if (command == this.registerCommand) {
			url = GameConfigLoader.serverUrl + "logreg";
			RequestParams requestData = new RequestParams();
			// Registration sends no name or password; the request carries only the lore flag.
			requestData.add("lore", "1");
			this.canvas.fullScreenPending = true;
			ScreenController screenController = new ScreenController(this.canvas,
					new LoginResultScreen(this.canvas, this.display), this.display, (byte) 1,
					url, true, requestData, "注册成功。");
			GameConfigLoader.enabled = false;
			screenController.startLoader();
		}
	}

	public final void commandAction(Command command, Displayable d) {
		// Restores enabled, which both submit paths clear, before returning to a new main menu.
		GameConfigLoader.enabled = true;
		this.display.setCurrent(this.canvas);
		this.canvas.setScreen(new MainMenuScreen(this.canvas, this.display));
		this.canvas.repaint();
	}

}
