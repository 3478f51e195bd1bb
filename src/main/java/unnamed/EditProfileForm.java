/*
 * Lets the user edit nickname, birth year, signature and sex in a form filled from a UserProfile.
 * On save the entered values are written into that same profile and sent as an updateuserinfo
 * request through a ScreenController, which is given returnScreen. On back the canvas is shown
 * again at returnScreen.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class EditProfileForm extends Form implements CommandListener {
    /**
     * Both commands are static, so every form shares them, and commandAction tells them apart by
     * reference.
     */
    private static Command saveCommand = new Command("保存", Command.OK, 1);

    private static Command backCommand = new Command("返回", Command.CANCEL, 1);

    private GameCanvas gameCanvas;
    private Display display;
    private Screen returnScreen;
    private UserProfile profile;
    private TextField nicknameField;
    private TextField birthYearField;
    private TextField signatureField;
    /**
     * Index 0 is female and 1 is male, matching the 0/1 values kept in profile.gender.
     */
    private String[] sexOptions = new String[]{"女", "男"};

    private ChoiceGroup sexChoice;

    public EditProfileForm(GameCanvas gameCanvas, Display display, Screen returnScreen,
                           UserProfile profile) {
        super("编辑个人信息");
        this.gameCanvas = gameCanvas;
        this.display = display;
        this.returnScreen = returnScreen;
        this.profile = profile;

        // Nickname and signature are limited to 15 characters; birth year to 4 digits.
        nicknameField = new TextField("昵称", profile.nickname, 15,
                TextField.ANY);
        // A MIDP TextField rejects initial text longer than its maximum size, or non-digits under
        // NUMERIC, so a stored birthYear such as "19800" makes this constructor throw.
        birthYearField = new TextField("出生年", profile.birthYear, 4,
                TextField.NUMERIC);
        signatureField = new TextField("签名档", profile.signature, 15,
                TextField.ANY);
        sexChoice = new ChoiceGroup("性别", Choice.EXCLUSIVE, sexOptions, null);
        // profile.gender is used directly as the index, so it must be 0 or 1, or setSelectedIndex
        // throws.
        sexChoice.setSelectedIndex(profile.gender, true);

        this.append(nicknameField);
        this.append(birthYearField);
        this.append(signatureField);
        this.append(sexChoice);

        this.addCommand(saveCommand);
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == saveCommand) {
            // The profile already holds the new values when the request starts, before any server
            // reply.
            profile.nickname = nicknameField.getString();
            profile.birthYear = birthYearField.getString();
            profile.signature = signatureField.getString();
            // Any selection other than index 0 stores 1, so gender always ends up 0 or 1.
            if (sexChoice.getSelectedIndex() == 0) {
                profile.gender = 0;
            } else {
                profile.gender = 1;
            }
            final String url = GameConfigLoader.serverUrl
                    + "updateuserinfo";
            RequestParams requestParams = new RequestParams();

            // Parameters are appended in this order to one string, e.g. nickname Tom and gender 1
            // start it as userName=Tom:sexid=1:.
            requestParams.add("userName", profile.nickname);
            requestParams.add("sexid", String.valueOf(profile.gender));
            requestParams.add("birthYear", profile.birthYear);
            requestParams.add("label", profile.signature);
            gameCanvas.fullScreenPending = true;
            new ScreenController(gameCanvas, this.returnScreen, this.display,
                    1, url, true, requestParams, "个人信息修改成功。").startLoader();
        } else if (command == backCommand) {
            // Back sends nothing and leaves the profile untouched; the form's edits are dropped.
            display.setCurrent(gameCanvas);
            gameCanvas.setScreen(returnScreen);
            gameCanvas.repaint();
        }
    }
}
