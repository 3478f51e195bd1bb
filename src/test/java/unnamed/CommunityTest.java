/*
 * Walks the game's online community screens end to end. Each test drives the emulator with key
 * presses and direct form commands, then waits until the community canvas shows the expected
 * screen, reading private fields by reflection to check what it holds. A local HTTP server is
 * started once for the class and set as the HTTP proxy, so the game's requests reach it. Its state
 * file lasts for the whole class, so players registered earlier remain. GameConfigLoader's statics
 * stand for the phone's stored identity, and tests switch players by rewriting userId.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import Main.GameMidlet;
import harness.MidletRunner;

/** Community: each job of the online client, walked as a player does, against the stand-in server. */
@RunWith(MidletRunner.class)
public class CommunityTest {

    /**
     * Negative key codes for the arrows, select and the two soft keys. Every key goes through
     * press, which pauses after it.
     */
    private static final int DOWN = -2, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /** The stand-in runs beside the phone, in the test JVM's own class loader, not the MIDlet's. */
    private static Object server;
    private static int port;
    /**
     * One state file for the whole class, so stopping and restarting the server within a test
     * keeps its players.
     */
    private static File state;

    @BeforeClass
    public static void startServer() throws Exception {
        // createTempFile reserves a unique name, and deleting the file means none exists yet when
        // the server first starts.
        state = File.createTempFile("community", ".state");
        state.delete();
        serve();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        stop();
        state.delete();
    }

    @Test
    public void newPlayerRegistersThenLogsIn() throws Exception {
        // With both fields empty the form refuses the login with an Alert and sends no request.
        // Registering then creates a player whose uid lands in userId, and whose generated name
        // and password are read off the result screen.
        LoginForm form = askLogin();
        form.commandAction(command(form, "loginCommand"), (Item) null);
        waitCurrent(Alert.class); // empty user name and password
        form.commandAction(command(form, "registerCommand"), (Item) null);
        LoginResultScreen result = (LoginResultScreen) screenAfter(null, LoginResultScreen.class);
        String uid = GameConfigLoader.userId, name = (String) get(result, "userName");
        String pwd = (String) get(result, "password");
        assertFalse(uid.equals(""));

        form = askLogin();
        // Appending 0 makes the password wrong. The new result screen reports loggedIn false and
        // userId is cleared to empty.
        login(form, name, pwd + "0");
        // Passing the previous result makes screenAfter wait for a new LoginResultScreen, not the
        // one still held.
        result = (LoginResultScreen) screenAfter(result, LoginResultScreen.class);
        assertEquals(Boolean.FALSE, get(result, "loggedIn"));
        assertEquals("", GameConfigLoader.userId);
        press(FIRE); // "重新登录"
        form = (LoginForm) waitCurrent(LoginForm.class);
        login(form, name, pwd);
        result = (LoginResultScreen) screenAfter(result, LoginResultScreen.class);
        assertEquals(Boolean.TRUE, get(result, "loggedIn"));
        assertEquals(uid, GameConfigLoader.userId);
    }

    @Test
    public void rankingsShowTheScoresSubmitted() throws Exception {
        // Each submit uses the current userId. Board 41 gets a's 120 and b's 300, and the board
        // lists b first with 300. The viewer a sees its own 120 in score.
        String a = register(), b = register();
        as(a);
        // The pairs alternate board id and score: 41 to 120, 42 to 7.
        submit(new String[] { "41", "120", "42", "7" });
        as(b);
        submit(new String[] { "41", "300" });
        as(a);
        RankScreen board = openBoard("41");
        assertEquals("120", get(board, "score"));
        Vector entries = (Vector) get(board, "entries");
        assertEquals(2, entries.size());
        assertEquals(b, ((ItemInfo) entries.elementAt(0)).playerId);
        assertEquals("300", ((ItemInfo) entries.elementAt(0)).score);
        assertEquals(a, ((ItemInfo) entries.elementAt(1)).playerId);

        option(1); // "好友排名": no friends yet
        RankScreen friends = (RankScreen) screenAfter(board, RankScreen.class);
        assertTrue(((Vector) get(friends, "entries")).isEmpty());
        // The friends view lists nobody yet still shows a's own score.
        assertEquals("120", get(friends, "score"));
    }

    @Test
    public void friendRequestAcceptedListedAndDeleted() throws Exception {
        // b was registered last, so the submit posts b's 10 on board 51, and b's is the only entry
        // a sees there.
        String a = register(), b = register();
        submit(new String[] { "51", "10" });
        as(a);
        RankScreen board = openBoard("51");
        option(2); // "加为好友" on b, the first entry
        // Adding a friend passes through a LoadingScreen and lands on a RankScreen. With null as
        // before, any instance of that type counts.
        screenAfter(board, LoadingScreen.class);
        screenAfter(null, RankScreen.class);

        as(b);
        FriendListScreen list = openFriends();
        assertTrue(((Vector) get(list, "friends")).isEmpty());
        // b has no friends yet, but one request is pending. DOWN then FIRE opens the request list.
        assertEquals("1", GameConfigLoader.friendRequestCount);
        press(DOWN);
        press(FIRE);
        FriendRequestScreen requests = (FriendRequestScreen) screenAfter(list, FriendRequestScreen.class);
        Vector asking = (Vector) get(requests, "requests");
        assertEquals(1, asking.size());
        assertEquals(a, ((ItemInfo) asking.elementAt(0)).playerId);
        option(0); // "接受请求"
        screenAfter(requests, LoadingScreen.class);
        screenAfter(null, FriendRequestScreen.class);
        // The accepted request is gone from the very Vector the screen was holding, so the
        // reference taken before accepting now sees it empty.
        assertTrue(asking.isEmpty());

        as(a);
        list = openFriends();
        Vector friends = (Vector) get(list, "friends");
        assertEquals(1, friends.size());
        assertEquals(b, ((ItemInfo) friends.elementAt(0)).playerId);
        press(FIRE);
        PlayerInfoScreen info = (PlayerInfoScreen) screenAfter(list, PlayerInfoScreen.class);
        assertEquals(Boolean.TRUE, get(info, "isFriend"));
        press(FIRE); // "解除好友"
        screenAfter(info, LoadingScreen.class);
        screenAfter(null, PlayerInfoScreen.class);
        // The check runs on info after the reload, and its isFriend has turned false.
        assertEquals(Boolean.FALSE, get(info, "isFriend"));
        assertTrue(((Vector) get(openFriends(), "friends")).isEmpty());
    }

    @Test
    public void playersGamesAndGameDetailWithImage() throws Exception {
        // The second register leaves b as the current user, so the score 5 on board 61 is b's.
        // Switched back to a, b's is the first entry.
        String a = register();
        register();
        submit(new String[] { "61", "5" });
        as(a);
        RankScreen board = openBoard("61");
        press(FIRE); // b's entry
        PlayerInfoScreen info = (PlayerInfoScreen) screenAfter(board, PlayerInfoScreen.class);
        press(DOWN);
        press(DOWN);
        press(FIRE); // "TA的游戏"
        GameListScreen games = (GameListScreen) screenAfter(info, GameListScreen.class);
        Vector items = (Vector) get(games, "items");
        assertEquals(1, items.size());
        GameEntry game = (GameEntry) items.elementAt(0);
        assertEquals(GameConfigLoader.groupId, game.gameId);
        assertTrue(Integer.parseInt(game.playedCount) >= 2);
        press(FIRE);
        GameDetailScreen detail = (GameDetailScreen) screenAfter(games, GameDetailScreen.class);
        // A non-null logo means the detail screen loaded the game's image. The played count must
        // match the one on the list.
        assertNotNull(get(detail, "logo"));
        assertEquals(game.playedCount, get(detail, "playedCount"));
        assertTrue(((String[]) get(detail, "recommendIds")).length > 0);
        option(0); // "游戏排行" of this game
        MainRankScreen ranks = (MainRankScreen) screenAfter(detail, MainRankScreen.class);
        // The game's own rankings list board 61 among their ids.
        assertTrue(indexOf((String[]) get(ranks, "ids"), "61") >= 0);

        option(0); // back to the detail, then its first recommendation, another game
        assertTrue(current() == detail);
        String other = ((String[]) get(detail, "recommendIds"))[0];
        // hitRegions[3] gives the number of DOWN presses that take focus to the first
        // recommendation; for example, 2 means two presses.
        for (int i = ((int[]) get(detail, "hitRegions"))[3]; i > 0; i--) {
            press(DOWN);
        }
        press(FIRE);
        GameDetailScreen next = (GameDetailScreen) screenAfter(detail, GameDetailScreen.class);
        // The new detail screen is for the recommended game's id, and its image loads as well.
        assertEquals(other, get(next, "gameId"));
        assertNotNull(get(next, "logo"));
    }

    @Test
    public void gameDetailWithFourRecommendations() throws Exception {
        // A hand-made answer: a global line, a head line, data with a row count, then this game's
        // row and four recommendation rows, 9101 to 9104. Painting must cope with all four, and
        // recommendIds keeps four.
        GcData answer = new GcData("gcdata-start\nglobal||0||0||0||0\nhead||x\ndata||5\n"
                + GameConfigLoader.groupId + "||4||2||3||x||d\n9101||a\n9102||b\n9103||c\n9104||e\ngcdata-end\n");
        answer.parse();
        // Built with no parent and no request, then handed the parsed answer directly.
        GameDetailScreen detail = new GameDetailScreen(null, GameMidlet.self.display, "g", null, GameConfigLoader.groupId);
        detail.handleInput(answer);
        detail.paint(Image.createImage(360, 320).getGraphics());
        assertEquals(4, ((String[]) get(detail, "recommendIds")).length);
    }

    @Test
    public void answerWithANewerVersionOrNoRowCount() throws Exception {
        // A global line whose first field, 10005, differs from the stored 10001 replaces userId,
        // and parse sets code 200. A data line without its row count leaves code 0. userId is
        // restored in finally because later tests rely on it.
        String uid = GameConfigLoader.userId;
        try {
            GameConfigLoader.userId = "10001";
            GcData newer = new GcData("gcdata-start\nglobal||10005||0||0||0\nhead||x\ndata||0\ngcdata-end\n");
            newer.parse();
            assertEquals(200, newer.code);
            assertEquals("10005", GameConfigLoader.userId);
            GcData truncated = new GcData("gcdata-start\nglobal||10005||0||0||0\nhead||x\ndata\ngcdata-end\n");
            truncated.parse();
            assertEquals(0, truncated.code);
        } finally {
            GameConfigLoader.userId = uid;
        }
    }

    @Test
    public void keyWhileAPageLoadsIsIgnored() throws Exception {
        as(register());
        MainMenuScreen menu = home();
        GameCanvas canvas = (GameCanvas) GameMidlet.self.display.getCurrent();
        // Holding the canvas lock keeps the rankings' loader from switching screens while FIRE and
        // DOWN arrive. The test passes only if the rankings still open despite the extra DOWN.
        synchronized (canvas) { // the rankings' loader can't set its screen yet
            canvas.keyPressed(FIRE);
            canvas.keyPressed(DOWN);
        }
        screenAfter(menu, MainRankScreen.class);
    }

    @Test
    public void profileAndPasswordEdited() throws Exception {
        // The first player takes login name "n" plus its uid with password p1. The second player's
        // later attempt to use that name is then refused.
        String taken = "n" + register();
        editAccount(profile(), taken, "p1", "p1");
        as(register());
        ProfilePage page = profile();
        press(FIRE); // "编辑个人信息"
        Form form = (Form) waitCurrent(EditProfileForm.class);
        ((TextField) form.get(0)).setString("Ann");
        ((TextField) form.get(1)).setString("1990");
        ((TextField) form.get(2)).setString("hi");
        ((ChoiceGroup) form.get(3)).setSelectedIndex(1, true);
        submitForm(form, "saveCommand");
        // The save counts as done only once a ProfilePage shows the new signature, since the old
        // page can still be current meanwhile.
        waitFor("profile saved", new Cond() {
            boolean ok() throws Exception {
                return current() instanceof ProfilePage && "hi".equals(profileOf(current()).signature);
            }
        });
        UserProfile p = profileOf(current());
        assertEquals("Ann", p.nickname);
        assertEquals(1, p.gender);
        // Age is shown as the current year minus the entered birth year 1990.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1990), p.age);

        editAccount(page, "x" + taken, "", ""); // each waits for the form's alert
        editAccount(page, "x" + taken, "p2", "p3");
        // Matching passwords reach the server, and the taken name is refused with a failure
        // notice.
        page = editAccount(page, taken, "p2", "p2");
        assertEquals("修改失败。此登录名已经被使用。", get(page, "notice"));
        // A free name succeeds, and the profile then holds the new login name and password.
        page = editAccount(page, "x" + taken, "p2", "p2");
        assertEquals("登录帐户修改成功，请牢记。", get(page, "notice"));
        assertEquals("x" + taken, profileOf(page).loginName);
        assertEquals("p2", profileOf(page).password);
    }

    @Test
    public void vendorFeedbackSentAndAnswered() throws Exception {
        // a starts with no messages, so pageSum is 0. After two are sent, the test posts a reply
        // for a straight to the server's /cpreply path.
        String a = register();
        home();
        press(RIGHT);
        press(FIRE);
        VendorFeedbackPage inbox = (VendorFeedbackPage) screenAfter(null, VendorFeedbackPage.class);
        assertEquals(0, inbox.pageSum);
        sendFeedback(inbox, "first");
        sendFeedback(inbox, "second");
        HttpURLConnection vendor = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/cpreply?uid="
                + a + "&text=" + URLEncoder.encode("谢谢", "UTF-8")).openConnection();
        assertEquals(200, vendor.getResponseCode());

        option(2); // "已发送"
        VendorFeedbackPage sent = (VendorFeedbackPage) screenAfter(inbox, VendorFeedbackPage.class);
        // The sent box shows the latest message first, "second", and RIGHT turns to "first".
        // newMessageCount 1 counts the unread reply and drops to 0 once the inbox is shown.
        assertEquals(2, sent.pageSum);
        assertEquals("second", get(sent, "bodyText"));
        assertEquals("1", GameConfigLoader.newMessageCount);
        press(RIGHT);
        waitFor("second page", new Cond() {
            boolean ok() throws Exception {
                return current() instanceof VendorFeedbackPage && "first".equals(get(current(), "bodyText"));
            }
        });
        option(1); // "收件箱"
        inbox = (VendorFeedbackPage) screenAfter(sent, VendorFeedbackPage.class);
        assertEquals("谢谢", get(inbox, "bodyText"));
        assertEquals("0", GameConfigLoader.newMessageCount);
    }

    @Test
    public void connectionSettingAndHelp() throws Exception {
        as(register());
        MainMenuScreen menu = home();
        // Option 0 sets mode 0, and the rankings still load in that mode. Option 1 sets mode 1
        // again.
        option(0); // "使用移动GPRS连接": direct
        assertEquals(0, GameConfigLoader.connectionMode);
        press(FIRE);
        screenAfter(menu, MainRankScreen.class);
        menu = home();
        option(1); // back to the gateway
        assertEquals(1, GameConfigLoader.connectionMode);
        // DOWN, RIGHT, RIGHT moves the grid focus to help. DOWN there scrolls its text, which
        // shows as a negative scrollOffset.
        press(DOWN);
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        final HelpScreen help = (HelpScreen) screenAfter(menu, HelpScreen.class);
        press(DOWN);
        waitFor("help scrolls", new Cond() {
            boolean ok() {
                return help.scrollOffset < 0;
            }
        });
    }

    @Test
    public void serverDownShowsNetworkErrorAndGameGoesOn() throws Exception {
        as(register());
        MainMenuScreen menu = home();
        stop();
        try {
            press(FIRE);
            Object error = screenAfter(menu, NetErrorScreen.class);
            press(FIRE);
            screenAfter(error, MainMenuScreen.class);
            press(RIGHT_SOFT); // "返回游戏"
            waitFor("back in the game", new Cond() {
                boolean ok() {
                    return GameMidlet.self.display.getCurrent() == GameMidlet.self.canvas;
                }
            });
        } finally {
            serve();
        }
    }

    private static void serve() throws Exception {
        // The class is fetched by name from the system loader and used only through reflection, so
        // the server runs outside the MIDlet's loader.
        Class c = ClassLoader.getSystemClassLoader().loadClass("community.CommunityServer");
        // Port 0 lets the server choose a free port, which is read back next. Each restart can
        // therefore use a new port.
        server = c.getMethod("start", new Class[] { int.class, File.class }).invoke(null, new Object[] { new Integer(0), state });
        port = ((Integer) c.getMethod("port", new Class[0]).invoke(server, new Object[0])).intValue();
        // With the server set as proxy, HttpURLConnection requests go to it whatever host they
        // name. This is re-set on every restart to follow the port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private static void stop() throws Exception {
        server.getClass().getMethod("stop", new Class[0]).invoke(server, new Object[0]);
    }

    /** A new player (no uid on the phone) picks the rankings and is asked to log in. */
    private static LoginForm askLogin() throws Exception {
        // Empty userId makes the phone look unregistered, so FIRE on the first grid item asks for
        // a login.
        GameConfigLoader.userId = "";
        GameConfigLoader.enabled = true;
        home();
        press(FIRE);
        return (LoginForm) waitCurrent(LoginForm.class);
    }

    private static String register() throws Exception {
        LoginForm form = askLogin();
        form.commandAction(command(form, "registerCommand"), (Item) null);
        // By the time the result screen shows, the registration answer has already set userId.
        screenAfter(null, LoginResultScreen.class);
        return GameConfigLoader.userId;
    }

    private static void login(LoginForm form, String name, String pwd) throws Exception {
        ((TextField) form.get(0)).setString(name);
        ((TextField) form.get(1)).setString(pwd);
        form.commandAction(command(form, "loginCommand"), (Item) null);
    }

    /** The other player's phone. */
    private static void as(String uid) {
        GameConfigLoader.userId = uid;
    }

    /** The game's call for a score table, then back to the title menu. */
    private static void submit(String[] pairs) throws Exception {
        // Turns id, score pairs into the table openLoadingPage takes, so pairs must have an even
        // length.
        Hashtable table = new Hashtable();
        for (int i = 0; i < pairs.length; i += 2) {
            table.put(pairs[i], pairs[i + 1]);
        }
        final GameMidlet m = GameMidlet.self;
        final Displayable before = m.display.getCurrent();
        AppStarter.openLoadingPage(m, m.display, m.canvas, "成绩", table);
        // Done once a ResultCanvas replaces whatever was showing before the call.
        waitFor("the upload notice", new Cond() {
            boolean ok() {
                return m.display.getCurrent() != before && m.display.getCurrent() instanceof ResultCanvas;
            }
        });
    }

    /** From the title menu (right soft key) or a community screen, to a fresh home grid. */
    private static MainMenuScreen home() throws Exception {
        // Presses RIGHT_SOFT every 400 ms, for up to 90 s, until the current screen is a home grid
        // with items, the first item selected and no menu open.
        long end = System.currentTimeMillis() + 90000;
        while (System.currentTimeMillis() < end) {
            Object s = current();
            if (s instanceof MainMenuScreen && ((MainMenuScreen) s).itemCount > 0 && ((MainMenuScreen) s).selectedIndex == 0
                    && !((MainMenuScreen) s).menuOpen) {
                return (MainMenuScreen) s;
            }
            press(RIGHT_SOFT);
            Thread.sleep(400);
        }
        throw new AssertionError("no home grid, at " + GameMidlet.self.display.getCurrent());
    }

    private static RankScreen openBoard(String rid) throws Exception {
        MainMenuScreen menu = home();
        press(FIRE);
        final MainRankScreen main = (MainRankScreen) screenAfter(menu, MainRankScreen.class);
        // ids are read only after more than 2 items are drawn.
        waitFor("boards drawn", new Cond() {
            boolean ok() {
                return main.itemCount > 2;
            }
        });
        int index = indexOf((String[]) get(main, "ids"), rid);
        assertTrue(index >= 0);
        // One DOWN per index moves focus from the first board to rid's; index 3 takes three
        // presses.
        for (int i = index; i > 0; i--) {
            press(DOWN);
        }
        press(FIRE);
        return (RankScreen) screenAfter(main, RankScreen.class);
    }

    private static FriendListScreen openFriends() throws Exception {
        MainMenuScreen menu = home();
        // RIGHT twice from the first grid item reaches the friends item.
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        return (FriendListScreen) screenAfter(menu, FriendListScreen.class);
    }

    private static ProfilePage profile() throws Exception {
        MainMenuScreen menu = home();
        // DOWN then RIGHT reaches the profile item.
        press(DOWN);
        press(RIGHT);
        press(FIRE);
        return (ProfilePage) screenAfter(menu, ProfilePage.class);
    }

    /** "修改用户名密码" on the profile page; returns the page the answer lands on, or null after the form's alert. */
    private static ProfilePage editAccount(ProfilePage page, String name, String pwd, String confirm) throws Exception {
        // An open form means a refused attempt left it current, so the same form is filled again.
        if (!(GameMidlet.self.display.getCurrent() instanceof EditAccountForm)) {
            press(DOWN);
            press(FIRE);
            waitCurrent(EditAccountForm.class);
        }
        Form form = (Form) GameMidlet.self.display.getCurrent();
        ((TextField) form.get(0)).setString(name);
        ((TextField) form.get(2)).setString(pwd);
        ((TextField) form.get(3)).setString(confirm);
        submitForm(form, "modifyCommand");
        // Empty or mismatched passwords are refused by the form with an Alert and no request.
        // setCurrent restores the form for the next try.
        if (pwd.equals("") || !pwd.equals(confirm)) {
            waitCurrent(Alert.class);
            GameMidlet.self.display.setCurrent(form);
            return null;
        }
        return (ProfilePage) screenAfter(page, ProfilePage.class);
    }

    private static void sendFeedback(VendorFeedbackPage page, String text) throws Exception {
        option(0); // "写留言"
        Form form = (Form) waitCurrent(FeedbackForm.class);
        ((TextField) form.get(0)).setString(text);
        submitForm(form, "sendCommand");
        // Sending passes through a LoadingScreen and then a VendorFeedbackPage is shown again.
        screenAfter(null, LoadingScreen.class);
        screenAfter(null, VendorFeedbackPage.class);
    }

    private static void submitForm(Form form, String command) throws Exception {
        ((CommandListener) form).commandAction(command(form, command), form);
        Thread.sleep(300);
    }

    /** Opens the options with the left soft key, moves to option n and picks it. */
    private static void option(int n) throws Exception {
        // The first LEFT_SOFT opens the options, DOWN n times moves to option n, and the second
        // LEFT_SOFT picks it.
        press(LEFT_SOFT);
        for (int i = 0; i < n; i++) {
            press(DOWN);
        }
        press(LEFT_SOFT);
        Thread.sleep(300);
    }

    private static void press(int key) throws Exception {
        MidletRunner.press(key);
        // 150 ms after each key lets the game act before the next one.
        Thread.sleep(150);
    }

    /** The community canvas's screen, an Alert, or null. */
    private static Object current() throws Exception {
        Displayable d = GameMidlet.self.display.getCurrent();
        // Reads GameCanvas's private screen field. Any displayable other than a GameCanvas or an
        // Alert gives null.
        return d instanceof GameCanvas ? get(d, "screen") : d instanceof Alert ? d : null;
    }

    private static Object screenAfter(final Object before, final Class type) throws Exception {
        waitFor(type.getName(), new Cond() {
            boolean ok() throws Exception {
                Object s = current();
                // A new instance is required, so a screen of the same type left from the previous
                // step is not taken. With before null, any instance counts.
                return s != before && type.isInstance(s);
            }
        });
        return current();
    }

    private static Displayable waitCurrent(final Class type) throws Exception {
        waitFor(type.getName(), new Cond() {
            boolean ok() {
                return type.isInstance(GameMidlet.self.display.getCurrent());
            }
        });
        return GameMidlet.self.display.getCurrent();
    }

    private abstract static class Cond {
        abstract boolean ok() throws Exception;
    }

    private static void waitFor(String what, Cond c) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // Checks every 50 ms and fails after 15 s, naming both the current displayable and the
        // screen.
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) {
                fail("waiting for " + what + ", at " + GameMidlet.self.display.getCurrent() + " / " + current());
            }
            Thread.sleep(50);
        }
    }

    private static UserProfile profileOf(Object page) throws Exception {
        return (UserProfile) get(page, "profile");
    }

    private static Command command(Object form, String name) throws Exception {
        return (Command) get(form, name);
    }

    private static int indexOf(String[] ids, String id) {
        // A null array gives -1, the same as an id that is not found.
        for (int i = 0; ids != null && i < ids.length; i++) {
            if (ids[i].equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static Object get(Object o, String name) throws Exception {
        // Searches the class and then each superclass for the field, so inherited private fields
        // are found too.
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }
}
