package unnamed;

/**
 * Global game state held in static fields shared by all screens.
 */
public final class GameState {
    public static int screenWidth = 360;
    public static int screenHeight = 320;
    /**
     * The halves are computed once at class load. Changing the screen size later does not update
     * them.
     */
    public static int halfScreenWidth = screenWidth >> 1;
    public static int halfScreenHeight = screenHeight >> 1;
    public static boolean soundOn = false;
    public static MusicPlayer music = null;
    public static boolean gameOver = false;
    public static byte level = 0;
    public static byte[] levelFlags = new byte[]{0};
    public static byte gameMode = 0;
    public static byte stage = 0;
    public static byte lives = 0;
    public static byte[] spawnTable = new byte[]{0, 6, 0, 5, 3, 4, 3, 0};
    public static int[] scoreThresholds = new int[]{10, 25, 50, 100, 200, 300, 450, 600, 800, 1000};
    public static boolean started = false;
    public static int score = 0;
    public static byte menuState = 0;
    public static String[][] textTable;
    public static int[][] statTable;
    public static int timer = 0;
    public static long startTime = 0L;
    public static long lastTime = 0L;
    public static int tick = 0;
    public static int combo = 0;
    public static int kills = 0;
    public static int health = 100;
    public static int ammo = 0;
    public static int coins = 0;
    public static int[][] pathTable;
    public static String[] labels;
    public static String[] messages;
    public static int[] costs;
    public static byte slotCount = 10;
    public static int cursor = 0;
    public static byte[] saveBuffer = new byte[]{0};
    public static byte[] saveHeader = new byte[2];
    public static byte playerState = 0;
    public static int itemCount = 11;
    public static int[] selection = new int[]{0, 1};
    public static ScriptRunner camera;
    public static int offsetX = 0;
    public static int offsetY = 0;

}
