/*
 * Stores a table of game results locally through GameRecord and shows a RefreshScreen for two
 * seconds. It then posts the same data to the server's addgamedata path on a separate RequestTask
 * thread, waits two more seconds and shows a ResultCanvas that leads back to returnScreen. With
 * null data, both the save and the upload are skipped, but both screens still appear.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

final class RankSubmitThread extends Thread {
    private final Hashtable data;
    private final String title;
    private final Display display;
    private final MIDlet midlet;
    private final Displayable returnScreen;

    RankSubmitThread(Hashtable data, String title, Display display, MIDlet midlet, Displayable returnScreen) {
        this.data = data;
        this.title = title;
        this.display = display;
        this.midlet = midlet;
        this.returnScreen = returnScreen;
    }

    public final void run() {
        // Every key and value must be a String, or the casts below throw.
        if (data != null) {
            for (Enumeration keys = data.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                String value = (String) data.get(key);
                // Keys and values are converted with GcData.toInt before saving.
                GameRecord.save(GcData.toInt(key), GcData.toInt(value), GameRecord.version);
            }
        }
        RefreshScreen refreshScreen = new RefreshScreen(title);
        refreshScreen.state = 0;
        display.setCurrent(refreshScreen);
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
        }
        String path = GameConfigLoader.serverUrl + "addgamedata";
        if (data != null) {
            RequestParams params = new RequestParams();
            params.add("gid", GameConfigLoader.groupId);
            String rankData = "";
            for (Enumeration keys = data.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                String value = (String) data.get(key);
                // Each pair adds "key|value||", so {"1":"50"} yields "1|50||". The pair order
                // follows the Hashtable's enumeration.
                rankData += key + "|" + value + "||";
            }
            // An empty table sends only the gid entry, without rankdata.
            if (rankData.length() > 0) {
                params.add("rankdata", rankData);
            }
            // The upload runs on its own thread, so the sleep below does not wait for it, and the
            // result screen can appear before the upload ends.
            new Thread(new RequestTask(path, params)).start();
        }
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
        }
        display.setCurrent(new ResultCanvas(display, returnScreen, title));
    }
}
