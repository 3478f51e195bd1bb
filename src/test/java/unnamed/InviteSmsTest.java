/*
 * Tests the invite-by-SMS screen. Each test writes a contacts file and points system properties at
 * it and at an outbox file, opens the community home grid, picks the invite item and reads the
 * InviteScreen's list. FIRE sends one invitation to the first contact in the list, shows a notice,
 * comes back to the same screen and drops that contact. Every send appears as a line in the outbox
 * file. Screens are found through GameCanvas's private screen field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import Main.GameMidlet;
import harness.MidletRunner;

/** Invite by SMS: contacts from the address book file, invitations recorded by the SMS stand-in. */
@RunWith(MidletRunner.class)
public class InviteSmsTest {

    @Test
    public void invitesTwoContactsOneAfterTheOther() throws Exception {
        File outbox = File.createTempFile("outbox", ".txt");
        outbox.delete();
        // The second line has a space after its comma, yet its number is still read and later sent
        // to as 13800000002.
        InviteScreen invite = openInvite("张三,13800000001\n李四, 13800000002\n王五,13800000003\n", outbox);
        assertEquals(3, invite.invites.size());
        StringPair first = (StringPair) invite.invites.elementAt(0);
        assertEquals("张三", first.key);
        assertEquals("13800000001", first.value);

        // Each outbox line must start with this text, built from the game's group name.
        String text = "Hi，我正在玩" + GameConfigLoader.groupName + "手机游戏";
        MidletRunner.press(-5);
        waitForNotice();
        waitFor(invite);
        MidletRunner.press(-5);
        waitForNotice();
        waitFor(invite);

        Vector lines = read(outbox);
        assertEquals(2, lines.size());
        assertTrue(((String) lines.elementAt(0)).startsWith("SMS to 13800000001: " + text));
        assertTrue(((String) lines.elementAt(1)).startsWith("SMS to 13800000002: " + text));
        // Two of the three contacts were sent to, in file order, and one is left.
        assertEquals(1, invite.invites.size());
    }

    @Test
    public void emptyContactsFileGivesEmptyListAndConfirmStays() throws Exception {
        File outbox = File.createTempFile("outbox", ".txt");
        // Deleting the file means it exists only if something gets sent, which the last assertion
        // relies on.
        outbox.delete();
        InviteScreen invite = openInvite("", outbox);
        assertTrue(invite.invites.isEmpty());
        MidletRunner.press(-5);
        Thread.sleep(500);
        // FIRE with nothing to invite keeps the same screen and writes no outbox.
        assertSame(invite, current());
        assertTrue(!outbox.exists());
    }

    @Test
    public void contactWithoutNumberIsLeftOut() throws Exception {
        // A line with no comma or number is skipped, leaving only the second contact.
        InviteScreen invite = openInvite("赵六\n张三,13800000001\n", File.createTempFile("outbox", ".txt"));
        assertEquals(1, invite.invites.size());
        assertEquals("张三", ((StringPair) invite.invites.elementAt(0)).key);
    }

    /** Joins the community as the title menu does, then picks "邀请好友" on the home grid. */
    private static InviteScreen openInvite(String contacts, File outbox) throws Exception {
        File file = File.createTempFile("contacts", ".txt");
        Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        w.write(contacts);
        w.close();
        file.deleteOnExit();
        outbox.deleteOnExit();
        // These are set before the home page opens, so the invite screen uses this test's files.
        System.setProperty("microedition.pim.version", "1.0");
        System.setProperty("contacts.file", file.getPath());
        System.setProperty("sms.outbox", outbox.getPath());

        GameMidlet m = GameMidlet.self;
        AppStarter.openHomePage(m, m.display, m.canvas);
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for the home grid to have items before pressing keys.
        while (!(current() instanceof MainMenuScreen && ((BaseScreen) current()).itemCount > 0)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // DOWN then FIRE picks the invite item on the home grid.
        MidletRunner.press(-2);
        MidletRunner.press(-5);
        end = System.currentTimeMillis() + 10000;
        // invites is null until the contacts are read, so the wait also covers the reading.
        while (!(current() instanceof InviteScreen && ((InviteScreen) current()).invites != null)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return (InviteScreen) current();
    }

    private static Object current() throws Exception {
        Object canvas = GameMidlet.self.display.getCurrent();
        if (!(canvas instanceof GameCanvas)) {
            return null;
        }
        Field f = GameCanvas.class.getDeclaredField("screen");
        f.setAccessible(true);
        return f.get(canvas);
    }

    private static void waitForNotice() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!(current() instanceof LoadingScreen) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Field f = LoadingScreen.class.getDeclaredField("message");
        f.setAccessible(true);
        // The notice must be exactly the sent confirmation.
        assertEquals("邀请已成功发送.", f.get(current()));
    }

    private static void waitFor(Object screen) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (current() != screen && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Each send must come back to the very same InviteScreen instance.
        assertSame(screen, current());
    }

    private static Vector read(File file) throws Exception {
        Vector lines = new Vector();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        for (String line; (line = in.readLine()) != null;) {
            lines.addElement(line);
        }
        in.close();
        return lines;
    }
}
