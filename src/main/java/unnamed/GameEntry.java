/*
 * Holds one game-list row as four strings set once by the constructor; playedCount stays text, and
 * nothing here parses or checks any field.
 */
package unnamed;

/**
 * One game in a player's game list: its id, title, how many players have played it, and a
 * description line (drawn by UiRenderer.drawGameItem).
 */
public final class GameEntry {

    public String gameId;
    public String title;
    public String playedCount;
    public String description;

    public GameEntry(String gameId, String title, String playedCount, String description) {
        this.gameId = gameId;
        this.title = title;
        this.playedCount = playedCount;
        this.description = description;
    }
}
