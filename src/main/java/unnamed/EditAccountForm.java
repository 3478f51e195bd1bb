/*
 * Form for changing the login name and password. It shows the current name as editable, the old
 * password as read-only, and two new-password fields. On the modify command it validates the input
 * and sends a resetpwd request through ScreenController, which leads to a new ProfilePage. The
 * back command puts the canvas back on the page that opened the form.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class EditAccountForm extends Form
		implements CommandListener {

	private static Command modifyCommand = new Command("修改", Command.OK, 1);

	private static Command backCommand = new Command("返回", Command.CANCEL, 1);

	private Display display;

	private GameCanvas canvas;

	private Screen page;

	private String account;

	private String oldPassword;

	private String newPassword;

	private String confirmPassword;

	private TextField accountField;

	private TextField oldPasswordField;

	private TextField newPasswordField;

	private TextField confirmPasswordField;

	public EditAccountForm(GameCanvas canvas, Display display, Screen page,
			String account, String password) {
		super("修改登录帐户");
		// These empty defaults are replaced by the constructor arguments a few lines below.
		this.account = "";
		this.oldPassword = "";
		this.newPassword = "";
		this.confirmPassword = "";
		this.canvas = canvas;
		this.display = display;
		this.page = page;
		this.account = account;
		this.oldPassword = password;
		this.accountField = new TextField("登录用户名",
				this.account, 15, TextField.ANY);
		this.oldPasswordField = new TextField("旧登录密码",
				this.oldPassword, 15, TextField.UNEDITABLE);
		this.newPasswordField = new TextField("新登录密码",
				"", 15, TextField.PASSWORD);
		this.confirmPasswordField = new TextField("确认新登录密码",
				"", 15, TextField.PASSWORD);
		append(this.accountField);
		append(this.oldPasswordField);
		append(this.newPasswordField);
		append(this.confirmPasswordField);
		addCommand(modifyCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable d) {
		if (command == modifyCommand) {
			this.account = this.accountField.getString().trim();
			this.newPassword = this.newPasswordField.getString().trim();
			this.confirmPassword = this.confirmPasswordField.getString().trim();
			// Trimming comes first, so input made only of spaces counts as empty. The alert
			// returns to this form with the typed text kept.
			if (this.account.equals("") || this.newPassword.equals("") || 
					this.confirmPassword.equals("")) {
				this.display.setCurrent(new Alert("修改失败",
						"登录用户名，登录密码不能为空",
						null, AlertType.WARNING), this);
				return;
			}
			// Only the new password is sent, so a mismatch has to be caught here; for example
			// "abc" against "abd" stops with a warning.
			if (!this.newPassword.equals(this.confirmPassword)) {
				this.display.setCurrent(new Alert("修改失败",
						"新登录密码与确认新登录密码不同",
						null, AlertType.WARNING), this);
				return;
			}
			String url = GameConfigLoader.serverUrl + "resetpwd";
			RequestParams requestData = new RequestParams();
			requestData.add("name",
					this.account);
			requestData.add("pwd",
					this.newPassword);
			// The destination is a new ProfilePage, not the page that opened the form. The last
			// argument is the text passed for the success case.
			this.canvas.fullScreenPending = true;
			new ScreenController(this.canvas,
					new ProfilePage(this.canvas, this.display), this.display, (byte) 1, url, true,
					requestData, "个人信息修改成功。").startLoader();
			return;
		}
		if (command == backCommand) {
			this.display.setCurrent(this.canvas);
			this.canvas.setScreen(this.page);
			this.canvas.repaint();
		}
	}

}
