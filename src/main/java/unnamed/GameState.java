/*
 * Holds the game's shared settings and progress as public static fields that other classes read
 * and write directly, with no instance state.
 */
package unnamed;

public final class GameState {
    public static int screenWidth = 360;
    public static int screenHeight = 320;
    /**
     * The halves are computed once at class load, 180 and 160 here, and do not follow later
     * changes to screenWidth or screenHeight.
     */
    public static int halfScreenWidth = screenWidth >> 1;
    public static int halfScreenHeight = screenHeight >> 1;
    public static boolean soundOn = false;
    public static MusicPlayer music = null;
    public static boolean gameOver = false;
    public static byte playMode = 0;
    /**
     * Begins with a single entry, scene 0.
     */
    public static byte[] openScenes = new byte[]{0};
    public static byte sceneId = 0;
    public static byte sceneIndex = 0;
    public static byte lives = 0;
    public static byte[] spawnTable = new byte[]{0, 6, 0, 5, 3, 4, 3, 0};
    /**
     * Ten values in ascending order, from 10 up to 1000.
     */
    public static int[] scoreThresholds = new int[]{10, 25, 50, 100, 200, 300, 450, 600, 800, 1000};
    public static boolean eventRunning = false;
    public static int score = 0;
    public static byte roleIndex = 0;
    public static String[][] textTable;
    public static int[][] enemyStats;
    public static int timer = 0;
    public static long startTime = 0L;
    public static long lastTime = 0L;
    public static int hitsTaken = 0;
    public static int combo = 0;
    public static int kills = 0;
    public static int money = 100;
    public static int stageMoney = 0;
    public static int coins = 0;
    public static int[][] quests;
    public static String[] questNames;
    public static String[] itemNames;
    public static int[] questProgress;
    public static byte playerLevel = 10;
    public static int experience = 0;
    public static byte[] equipment = new byte[]{0};
    /**
     * Two counts, both zero until assigned.
     */
    public static byte[] itemCounts = new byte[2];
    public static byte followerFlag = 0;
    public static int itemCount = 11;
    public static int[] skills = new int[]{0, 1};
    public static ScriptRunner script;
    public static int clearCount = 0;
    public static int blindsWidth = 0;

}
