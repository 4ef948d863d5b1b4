/*
 * A J2ME canvas that runs in two phases: a timed splash phase, then a frame-driven state machine
 * for a coin-casting game. The constructor that takes a MIDlet decrypts a bundled blob with SHA-1
 * and RC4 into twenty check strings and a splash image. run() shows that splash for a fixed count
 * of frames, raises loadStage and calls back into the MIDlet. Once loadStage is at least 1, run()
 * repaints about every 83 ms and paint() dispatches on state, consuming the one key code that
 * keyPressed() left in pendingKey. goToState() sets the next state and needsInit so that the
 * state's first paint runs its setup, and reloads group images only when the state group changes.
 * Screen text comes from XOR-coded resources that loadTable() splits into rows and columns, and
 * the sound flag is kept in a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * run() calls serviceRepaints() right after repaint(), so each paint finishes before the loop
 * sleeps; keyPressed() can still set pendingKey at any moment between paints.
 */
public final class GameCanvas extends Canvas implements Runnable{

    /**
     * Holds the Graphics of the game-phase paint in progress and is replaced on every such paint.
     */
    public static Graphics currentGraphics;
    // 状态
    private int state = 0;
    /**
     * Each inner array is a group of states. goToState() finds the groups of the current and
     * target states, and only a move into a different group clears images and loads that group's
     * images. States in no group, such as 5, 6, 11 and 12, never trigger a reload.
     */
    private static final byte[][] stateGroups = {
        {1}, {2}, {3}, {4}, {8}, {9, 29}, {15}, {16, 18, 27, 20, 21}, {19}, {31}, {30, 23}};
    // 接收到的按键
    public static int pendingKey = 999;
    /**
     * Maps menu cursor positions 0 to 4 to the state each one opens. Position 3 toggles the sound
     * flag instead of using its entry, and state 26 makes run() leave its loop and destroy the
     * MIDlet.
     */
    private byte[] menuTargets = {5, 25, 24, 22, 26};
    /**
     * Accumulators for tickTimer(), indexed by its idx argument; state 0's setup zeroes them all.
     */
    private long[] stateTimers = {0, 0, 0, 0, 0};
    // 距离上次绘制的时间
    private int frameDelta = 0;
    // 随机数
    private static Random random = new Random(System.currentTimeMillis());
    // 换状态标志
    public boolean needsInit = true;
    /**
     * A per-state cursor with a different meaning in each state: the loading step in state 3, the
     * menu item in 4, the text page in 9, 24 and 25, and in 8 whether the coins are still settling
     * (0) or all faces are shown (1). Every state's setup block sets it back to 0.
     */
    public int selection = 0;
    // 是否已到底 
    public int atEnd = 0;
    // 选项值
    public int[] optionFlags = {0};
    /**
     * The animation on the state-6 screen, created fresh each time that state is entered.
     */
    public Animation board;
    // 存档名
    public static String recordStoreName = "erdoChangeo";
    // 文字表
    public String[][] lines;
    // 屏幕尺寸
    public static int screenHeight = 320;
    /**
     * Game-phase drawing uses these fixed 240 by 320 values for clipping and backgrounds, while
     * the splash phase centres on getWidth() and getHeight().
     */
    public static int screenWidth = 240;
    // 音乐句柄
    public static String musicKey = "music";
    // 图片集（各状态）
    public static Image[] images = new Image[5];
    /**
     * One sheet holds titles, key hints, the page arrow, the menu cursor and the grid cursor; each
     * draw picks a region by source x, y, width and height.
     */
    public static Image textSheet;
    public static Image backgroundA;
    public static Image backgroundB;
    public static Image backgroundC;
    public static Image backgroundD;
    public static Image selectImage;
    /**
     * Source for the state-6 animation: eight 130 by 130 frames in two rows of four.
     */
    public static Image coinImage1;
    /**
     * Flip strip of 47 by 48 frames stepped 47 px apart; a settled coin shows x 0 for bit 0 or x
     * 188 for bit 1.
     */
    public static Image coinImage2;
    public static Image rollImage;
    // 六枚硬币的正反
    public int[] bits = {0, 0, 0, 0, 0, 0};
    // 卦序号
    public int stageCode = 0;
    // 包含文本
    public String stageTitle = "";
    /**
     * Section 0 of the stage resource: each row is a page of lines for state 9, and row 0 column 0
     * is also the stage title.
     */
    public String[][] stageTexts;
    /**
     * Section 1 of the stage resource; row n holds the text that state 12 shows for grid cell n.
     */
    public String[][] stageOptions;
    /**
     * One label per grid cell, flattened from section 4 of "/g" by state 12's setup.
     */
    public String[] entries = new String[19];
    // 文字网格相关
    public int gridIndex = 0;
    /**
     * Cursor corners for the 19 cells of the state-11 grid: six rows of three at x 54, 101 and
     * 147, stepping 20 px down from y 102, then one cell alone at (54, 222). Index = row * 3 +
     * column, so 13 is row 4, column 1, at (101, 182).
     */
    public int[][] gridPositions = {
        {54, 102}, {101, 102}, {147, 102},
        {54, 122}, {101, 122}, {147, 122},
        {54, 142}, {101, 142}, {147, 142},
        {54, 162}, {101, 162}, {147, 162},
        {54, 182}, {101, 182}, {147, 182},
        {54, 202}, {101, 202}, {147, 202},
        {54, 222}};
    /**
     * One animation per coin, recreated each time state 8 is entered.
     */
    public Animation[] coinFlips = new Animation[6];

    // 创建和初始化

    public GameCanvas() {
        try {
            images[0] = loadImage("/monternet.png");
            setFullScreenMode(true);
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("mapImage Create error:    ").append(ex.getMessage()).toString());
        }
    }

    /**
     * The first hide after the splash phase ends (loadStage exactly 1) only raises loadStage to 2
     * and leaves the music playing. Every later hide, and any hide while loadStage is still 0,
     * stops the music.
     */
    public final void hideNotify() {
        if (loadStage == 1) {
            loadStage++;
            return;
        }
        MusicPlayer.stop();
    }

    // 线程

    public final void run() {
        // Splash phase. It counts frames rather than wall time: elapsed advances by frameMillis
        // per visible frame, so with 64 ms and a limit of 2048 the splash lasts 32 frames.
        if (loadStage < 1) {
            while (elapsed < runLimit) {
                // While the canvas is hidden the loop spins without advancing elapsed, so hidden
                // time does not count toward the splash.
                if (!isShown()) {
                    continue;
                }
                long frameStart = System.currentTimeMillis();
                update();
                repaint();
                serviceRepaints();
                int spent = (int) (System.currentTimeMillis() - frameStart);
                // Sleeps off the rest of the 64 ms frame. A slow frame skips the sleep but still
                // adds only frameMillis, so the frame count stays fixed.
                if (spent < frameMillis) {
                    try {
                        Thread.sleep(frameMillis - spent);
                    } catch (Exception ignored) {
                    }
                    elapsed += frameMillis;
                    continue;
                }
                elapsed += frameMillis;
            }

            // loadStage is raised before the MIDlet call so that paint(), openResource(),
            // nowMillis() and currentDisplayable() switch to their game-phase paths, and any later
            // run() on this canvas takes the game loop below.
            markLoaded();
            try {
                finishGame();
            } catch (Exception ignored) {
            }
            return;
        }

        // Game phase. It targets about 83 ms per frame and stores each frame's length in
        // frameDelta, which tickTimer() accumulates.
        long frameStart = System.currentTimeMillis();
        do {
            // State 26 is the menu's exit entry. Leaving the loop destroys the MIDlet and clears
            // its static instance.
            if (state == 26) {
                break;
            }
            repaint();
            serviceRepaints();
            try {
                // The second test covers a clock reading earlier than frameStart, which would
                // otherwise make the sleep longer than 83 ms.
                if ((System.currentTimeMillis() < frameStart + 83L) && System.currentTimeMillis() >= frameStart) {
                    Thread.sleep(frameStart + 83L - System.currentTimeMillis());
                    frameDelta = 83;
                } else {
                    // The frame is already over budget: sleep 1 ms to yield, then report the real
                    // duration, so a 120 ms frame gives a frameDelta of about 121.
                    Thread.sleep(1L);
                    frameDelta = (int) (System.currentTimeMillis() - frameStart);
                }
            } catch (Exception ignored) {
            }
            frameStart = System.currentTimeMillis();
        } while (true);

        GameMIDlet.instance.destroyApp(true);
        GameMIDlet.instance = null;

    }

    private void update() {
    }

    // 核心

    public final void paint(Graphics g) {
        // Splash phase. Each paint passes one more check string through decodeString(), so all
        // twenty are transformed after twenty splash paints; the screen is black with the splash
        // image centred.
        if (loadStage < 1) {
            if (paintCount < checkStrings.length) {
                checkStrings[paintCount] = decodeString(checkStrings[paintCount]);
                paintCount++;
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());

            g.setColor(0xffffff);
            if (splash != null) {
                g.drawImage(splash, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
            }
            return;
        }
        currentGraphics = g;
        try {
            switch (state) {
                case 0:
                    // State 0 runs once per entry. It also zeroes the timers, so the 2000 ms
                    // counts start from nothing.
                    if (needsInit) {
                        needsInit = false;
                        selection = 0;
                        pendingKey = 999;

                        for (int i = 0; i < stateTimers.length; ++i) {
                            stateTimers[i] = 0L;
                        }
                    }

                    currentGraphics.setClip(0, 0, screenWidth, screenHeight);
                    currentGraphics.setColor(255, 255, 255);
                    currentGraphics.fillRect(0, 0, screenWidth, screenHeight);

                    Animation.drawFrame(images[0], (screenWidth - images[0].getWidth()) / 2, (screenHeight - images[0].getHeight()) / 2, 0, 0, images[0].getWidth(), images[0].getHeight());
                    // Index 1 is shared by states 0 and 1. It resets itself when it fires, so
                    // state 1 counts afresh. At 83 ms per frame the total passes 2000 on the 25th
                    // frame (2075).
                    if (tickTimer(2000, 1)) {
                        goToState(1);
                    }
                    break;

                case 1:
                    currentGraphics.setClip(0, 0, screenWidth, screenHeight);
                    currentGraphics.setColor(255, 255, 255);
                    currentGraphics.fillRect(0, 0, screenWidth, screenHeight);

                    Animation.drawFrame(images[0], (screenWidth - images[0].getWidth()) / 2, (screenHeight - images[0].getHeight()) / 2, 0, 0, images[0].getWidth(), images[0].getHeight());
                    if (tickTimer(2000, 1)) {
                        goToState(3);
                    }
                    break;
                // A loading screen spread over several paints. selection counts paints and each
                // listed step loads one batch, so no single paint loads everything; steps 0, 5, 6
                // and 8 do nothing.
                case 3:
                    if (needsInit) {
                        needsInit = false;
                        selection = 0;
                        pendingKey = 999;
                    }

                    switch (selection) {
                        case 1:
                            textSheet = loadImage("/gametext.png");
                            break;
                        case 2:
                            backgroundA = loadImage("/back1.png");
                            backgroundB = loadImage("/back2.png");
                            backgroundC = loadImage("/back3.png");
                            backgroundD = loadImage("/back4.png");
                            selectImage = loadImage("/select.png");
                            break;
                        case 3:
                            coinImage1 = loadImage("/coin1.png");
                            coinImage2 = loadImage("/coin2.png");
                            break;
                        case 4:
                            rollImage = loadImage("/roll.png");
                            break;
                        case 7:
                            // The saved sound flag is read into optionFlags before the menu first
                            // draws it.
                            loadOptions();
                            break;
                        case 9:
                            // The increment below still runs after this call, but state 4's setup
                            // puts selection back to 0.
                            goToState(4);
                            break;
                        default:
                            break;
                    }
                    selection++;
                    break;

                case 4:
                    if (needsInit) {
                        needsInit = false;
                        selection = 0;
                        // The menu is silent. The other screens start the music on every paint
                        // while optionFlags[0] is 0.
                        MusicPlayer.stop();
                        pendingKey = 999;
                    }

                    Animation.drawFrame(images[0], 0, 0, 0, 0, screenWidth, screenHeight);

                    // optionFlags[0] set to 1 means no music on the other screens; the menu then
                    // also draws images[1] at a fixed spot.
                    if (optionFlags[0] == 1)
                        Animation.drawFrame(images[1], 137, 228, 0, 0, 22, 79);
                    // The cursor x steps 25 px per item, from 60 for item 0 to 160 for item 4.
                    Animation.drawFrame(textSheet, 60 + selection * 25, 214, 120, 131, 25, 14);
                    if (pendingKey == 999) {
                        break;
                    }
                    // 负值为设备的方向键与软键键码
                    switch (pendingKey) {
                        case -4:
                        case -2:
                        case Canvas.KEY_NUM6:
                        case Canvas.KEY_NUM8:
                            if (selection < menuTargets.length - 1)
                                ++selection;
                            break;

                        case -3:
                        case -1:
                        case Canvas.KEY_NUM2:
                        case Canvas.KEY_NUM4:
                            if (selection > 0)
                                --selection;
                            break;

                        case -6:
                        case -5:
                        case Canvas.KEY_NUM5:
                            // Item 3 flips the flag between 0 and 1 and stays on the menu. Any
                            // other item saves the flag first, so the choice is stored even when
                            // item 4 ends the game.
                            if (selection == 3) {
                                optionFlags[0] = 1 - optionFlags[0];
                            } else {
                                saveOptions();
                                goToState(menuTargets[selection]);
                            }
                            break;

                        default:
                            break;
                    }
                    pendingKey = 999;
                    break;

                case 5:
                    if (needsInit) {
                        needsInit = false;
                        selection = 0;
                        pendingKey = 999;
                        // Intro scroll with text from section 3 of "/g". selection stays 0 here,
                        // so only row 0 is ever shown.
                        lines = loadTable("/g", 3);

                    }
                    if (optionFlags[0] == 0) {
                        MusicPlayer.play(musicKey);
                    }
                    Animation.drawFrame(backgroundA, 0, 0, 0, 0, screenWidth, screenHeight);
                    Animation.drawFrame(textSheet, 60, 12, 0, 0, 119, 22);

                    // The scroll is built from three slices of rollImage: a 13 px top at y 85, 36
                    // copies of a 4 px middle from y 98, and an 11 px bottom at y 242 where the
                    // middle ends.
                    Animation.drawFrame(rollImage, 36, 85, 0, 0, 174, 13);
                    for (int strip = 0; strip < 36; ++strip) {
                        Animation.drawFrame(rollImage, 36, 98 + strip * 4, 0, 13, 174, 4);
                    }
                    Animation.drawFrame(rollImage, 36, 242, 0, 17, 174, 11);

                    // Stops at the first null line; rows hold at most 15 lines, as sized by
                    // loadTable().
                    for (int line = 0; line < lines[0].length; ++line) {
                        if (lines[selection][line] == null) {
                            break;
                        }
                        TextRenderer.drawText(lines[selection][line], 120, 115 + line * 20, 0x663300, Graphics.TOP | Graphics.HCENTER);
                    }
                    // drawKeyHints draws one hint per digit, so 14 shows hints 1 and 4.
                    drawKeyHints(14);
                    if (pendingKey == 999) {
                        break;
                    }
                    switch (pendingKey) {
                        case -6:
                        case -5:
                        case Canvas.KEY_NUM5:
                            goToState(6);
                            break;
                        case -7:
                            goToState(4);
                            break;
                        default:
                            break;
                    }
                    pendingKey = 999;
                    break;
                case 6:
                    if (needsInit) {
                        needsInit = false;
                        selection = 0;
                        board = new Animation();
                        board.start();
                        pendingKey = 999;
                    }
                    if (optionFlags[0] == 0) {
                        MusicPlayer.play(musicKey);
                    }
                    Animation.drawFrame(backgroundA, 0, 0, 0, 0, screenWidth, screenHeight);
                    Animation.drawFrame(textSheet, 60, 12, 0, 0, 119, 22);
                    // Source corners of the eight 130 by 130 frames, two rows of four in
                    // coinImage1.
                    int[][] coinFrames = {{0, 0, 1}, {130, 0, 1}, {260, 0, 1}, {390, 0, 1},
                            {0, 130, 1}, {130, 130, 1}, {260, 130, 1}, {390, 130, 1}};
                    board.updateAnimation(coinImage1, 55, 101, coinFrames, 130, 130);
                    drawKeyHints(64);
                    if (pendingKey == 999) {
                        break;
                    }
                    switch (pendingKey) {
                        case -6:
                        case -5:
                        case Canvas.KEY_NUM5:
                            goToState(8);
                            break;
                        case -7:
                            goToState(4);
                            break;
                        default:
                            break;
                    }
                    pendingKey = 999;
                    break;
                case 7:
                    goToState(9);
                    break;
                case 8:
                    if (needsInit) {
                        needsInit = false;
                        selection = 0;

                        // Builds a six-bit number from the coins, first coin as the highest bit.
                        // For example, bits {1,0,1,0,0,1} give 1, 2, 5, 10, 20, 41, so stageCode
                        // is 41 and ranges from 0 to 63.
                        stageCode = 0;
                        for (int coin = 0; coin < coinFlips.length; ++coin) {
                            bits[coin] = nextRandom(2);
                            stageCode = stageCode * 2 + bits[coin];
                            coinFlips[coin] = new Animation();
                            coinFlips[coin].start();
                        }
                        // Both tables come from the resource named by that number, such as "/41":
                        // section 0 gives the pages for state 9 and section 1 the per-cell texts
                        // for state 12.
                        stageTexts = loadTable(new StringBuffer().append("/").append(stageCode).toString(), 0);
                        stageOptions = loadTable(new StringBuffer().append("/").append(stageCode).toString(), 1);
                        stageTitle = stageTexts[0][0];
                        pendingKey = 999;
                    }
                    if (optionFlags[0] == 0) {
                        MusicPlayer.play(musicKey);
                    }
                    Animation.drawFrame(backgroundA, 0, 0, 0, 0, screenWidth, screenHeight);
                    Animation.drawFrame(textSheet, 60, 12, 0, 0, 119, 22);
                    Animation.drawFrame(backgroundC, 31, 70, 0, 0, 178, 190);
                    Animation.drawFrame(textSheet, 93, 75, 120, 100, 53, 13);
                    if (selection == 0) {
                        // Coin i keeps flipping until coinFlips[i].cycles reaches i + 1, so the
                        // coins settle one after another. Only the last coin switches selection to
                        // 1.
                        if (coinFlips[0].cycles < 1) {
                            int[][] flipFrames = {{0, 0, 1}, {47, 0, 1}, {94, 0, 1}, {141, 0, 1}, {188, 0, 1}, {141, 0, 1}, {94, 0, 1}, {47, 0, 1}};
                            coinFlips[0].updateAnimation(coinImage2, 42, 97, flipFrames, 47, 48);
                        } else {
                            // A settled coin shows source x 188 * bit: bit 0 picks the first frame
                            // and bit 1 the frame at 188, the far end of the flip.
                            Animation.drawFrame(coinImage2, 42, 97, 188 * bits[0], 0, 47, 48);
                        }

                        if (coinFlips[1].cycles < 2) {
                            int[][] flipFrames = {{0, 0, 1}, {47, 0, 1}, {94, 0, 1}, {141, 0, 1}, {188, 0, 1}, {141, 0, 1}, {94, 0, 1}, {47, 0, 1}};
                            coinFlips[1].updateAnimation(coinImage2, 97, 97, flipFrames, 47, 48);
                        } else {
                            Animation.drawFrame(coinImage2, 97, 97, 188 * bits[1], 0, 47, 48);
                        }

                        if (coinFlips[2].cycles < 3) {
                            int[][] flipFrames = {{0, 0, 1}, {47, 0, 1}, {94, 0, 1}, {141, 0, 1}, {188, 0, 1}, {141, 0, 1}, {94, 0, 1}, {47, 0, 1}};
                            coinFlips[2].updateAnimation(coinImage2, 152, 97, flipFrames, 47, 48);
                        } else {
                            Animation.drawFrame(coinImage2, 152, 97, 188 * bits[2], 0, 47, 48);
                        }

                        if (coinFlips[3].cycles < 4) {
                            int[][] flipFrames = {{0, 0, 1}, {47, 0, 1}, {94, 0, 1}, {141, 0, 1}, {188, 0, 1}, {141, 0, 1}, {94, 0, 1}, {47, 0, 1}};
                            coinFlips[3].updateAnimation(coinImage2, 42, 161, flipFrames, 47, 48);
                        } else {
                            Animation.drawFrame(coinImage2, 42, 161, 188 * bits[3], 0, 47, 48);
                        }

                        if (coinFlips[4].cycles < 5) {
                            int[][] flipFrames = {{0, 0, 1}, {47, 0, 1}, {94, 0, 1}, {141, 0, 1}, {188, 0, 1}, {141, 0, 1}, {94, 0, 1}, {47, 0, 1}};
                            coinFlips[4].updateAnimation(coinImage2, 97, 161, flipFrames, 47, 48);
                        } else {
                            Animation.drawFrame(coinImage2, 97, 161, 188 * bits[4], 0, 47, 48);
                        }

                        if (coinFlips[5].cycles < 6) {
                            int[][] flipFrames = {{0, 0, 1}, {47, 0, 1}, {94, 0, 1}, {141, 0, 1}, {188, 0, 1}, {141, 0, 1}, {94, 0, 1}, {47, 0, 1}};
                            coinFlips[5].updateAnimation(coinImage2, 152, 161, flipFrames, 47, 48);
                        } else {
                            Animation.drawFrame(coinImage2, 152, 161, 188 * bits[5], 0, 47, 48);
                            selection = 1;
                        }
                    }
                    if (selection == 1) {
                        Animation.drawFrame(coinImage2, 42, 97, 188 * bits[0], 0, 47, 48);
                        Animation.drawFrame(coinImage2, 97, 97, 188 * bits[1], 0, 47, 48);
                        Animation.drawFrame(coinImage2, 152, 97, 188 * bits[2], 0, 47, 48);
                        Animation.drawFrame(coinImage2, 42, 161, 188 * bits[3], 0, 47, 48);
                        Animation.drawFrame(coinImage2, 97, 161, 188 * bits[4], 0, 47, 48);
                        Animation.drawFrame(coinImage2, 152, 161, 188 * bits[5], 0, 47, 48);
                        // The number shown is stageCode + 1, so codes 0 to 63 appear as 1 to 64;
                        // code 41 shows 42 before the title.
                        TextRenderer.drawText(new StringBuffer().append("\u7b2c").append(stageCode + 1).append("\u5366\uff1a").append(stageTitle).toString(), 120, 231, 0, Graphics.TOP | Graphics.HCENTER);
                    }
                    drawKeyHints(75);
                    if (pendingKey == 999) {
                        break;
                    }
                    switch (pendingKey) {
                        case -6:
                        case -5:
                        case Canvas.KEY_NUM5:
                            // Order matters. With selection 0, the first press only skips to the
                            // settled faces and the next press opens state 9; testing for 1 before
                            // setting it keeps one press from doing both.
                            if (selection == 1)
                                goToState(9);
                            if (selection == 0)
                                selection = 1;
                            break;
                        case -7:
                            // Returning to state 5 changes no image group, and that state's setup
                            // reloads its own lines table.
                            goToState(5);
                            break;
                        default:
                            break;
                    }
                    pendingKey = 999;
                    break;
                case 9:
                    if (needsInit) {
                        needsInit = false;
                        selection = 0;
                        pendingKey = 999;
                    }
                    if (optionFlags[0] == 0) {
                        MusicPlayer.play(musicKey);
                    }
                    Animation.drawFrame(backgroundB, 0, 0, 0, 0, screenWidth, screenHeight);
                    Animation.drawFrame(textSheet, 60, 12, 0, 23, 119, 22);

                    TextRenderer.drawText(new StringBuffer().append("[").append(stageTitle).append("]").toString(), 120, 50, 0, Graphics.TOP | Graphics.HCENTER);
                    for (int line = 0; line < stageTexts[0].length; ++line) {
                        if (stageTexts[selection][line] == null) {
                            break;
                        }
                        if (selection == 0 && line == 0) {
                            line = 1;
                        }
                        TextRenderer.drawText(stageTexts[selection][line], 120, 80 + line * 20, 0, Graphics.TOP | Graphics.HCENTER);
                    }
                    // atEnd looks one row ahead: if the next page has no first line, there is
                    // nothing further, and the arrow at the bottom is hidden.
                    if (stageTexts[selection + 1][0] == null) {
                        atEnd = 1;
                    } else {
                        atEnd = 0;
                    }
                    if (atEnd != 1) {
                        Animation.drawFrame(textSheet, 112, 287, 120, 131, 25, 14);
                    }
                    drawKeyHints(2);
                    if (pendingKey == 999) {
                        break;
                    }
                    switch (pendingKey) {
                        case -4:
                        case -2:
                        case Canvas.KEY_NUM6:
                        case Canvas.KEY_NUM8:
                            if (atEnd == 0)
                                ++selection;
                            break;

                        case -3:
                        case -1:
                        case Canvas.KEY_NUM2:
                        case Canvas.KEY_NUM4:
                            // Paging back is clamped at page 0.
                            --selection;
                            if (selection < 0)
                                selection = 0;
                            break;
                        case -6:
                        case -5:
                        case Canvas.KEY_NUM5:
                            // This screen has no back key; select leads on to the grid in state
                            // 11.
                            goToState(11);
                            break;
                        default:
                            break;
                    }
                    pendingKey = 999;
                    break;
                case 11:
                    // gridIndex is not reset here, so the cursor comes back on the cell last
                    // viewed.
                    if (needsInit) {
                        needsInit = false;
                        selection = 0;
                        pendingKey = 999;
                    }
                    if (optionFlags[0] == 0) {
                        MusicPlayer.play(musicKey);
                    }
                    Animation.drawFrame(backgroundB, 0, 0, 0, 0, screenWidth, screenHeight);
                    Animation.drawFrame(textSheet, 60, 12, 0, 46, 119, 22);
                    Animation.drawFrame(selectImage, 32, 83, 0, 0, 186, 168);
                    Animation.drawFrame(textSheet, gridPositions[gridIndex][0], gridPositions[gridIndex][1], 121, 114, 45, 16);

                    drawKeyHints(34);
                    if (pendingKey == 999) {
                        break;
                    }
                    switch (pendingKey) {
                        case -4:
                        case Canvas.KEY_NUM6:
                            // Moving right stops at column 2 and at the lone cell 18.
                            if (gridIndex != 18 && gridIndex % 3 < 2)
                                ++gridIndex;
                            break;

                        case -3:
                        case Canvas.KEY_NUM4:
                            if (gridIndex % 3 > 0)
                                --gridIndex;
                            break;

                        case -2:
                        case Canvas.KEY_NUM8:
                            // Moving down is allowed only from cells 0 to 15, so 15 can reach 18,
                            // while 16 and 17 stay put because cells 19 and 20 do not exist.
                            if (gridIndex < 16)
                                gridIndex += 3;
                            break;

                        case -1:
                        case Canvas.KEY_NUM2:
                            // Moving up is blocked on row 0 (cells 0 to 2); from cell 18 it goes
                            // to 15.
                            if (gridIndex > 2)
                                gridIndex -= 3;
                            break;

                        case -6:
                        case -5:
                        case Canvas.KEY_NUM5:
                            // State 12 shows the stageOptions row numbered gridIndex.
                            goToState(12);
                            break;

                        case -7:
                            goToState(4);
                            break;
                        default:
                            break;
                    }
                    pendingKey = 999;
                    break;
                case 12:
                    if (needsInit) {
                        needsInit = false;
                        selection = 0;
                        // Flattens section 4 of "/g" row by row into entries. Each row stops at
                        // its first null, and the whole table stops at a row whose first column is
                        // null; rows {a, b, c} and {d} give a, b, c, d.
                        String[][] table = loadTable("/g", 4);
                        int entry = 0;
                        for (int row = 0; row < table.length; ++row) {
                            if (table[row][0] == null)
                                break;
                            for (int col = 0; col < table[0].length; ++col) {
                                if (table[row][col] == null)
                                    break;
                                entries[entry] = table[row][col];
                                ++entry;
                            }
                        }
                        pendingKey = 999;
                    }
                    if (optionFlags[0] == 0) {
                        MusicPlayer.play(musicKey);
                    }
                    Animation.drawFrame(backgroundB, 0, 0, 0, 0, screenWidth, screenHeight);
                    Animation.drawFrame(textSheet, 60, 12, 0, 23, 119, 22);
                    // The title is the label of the current cell, and the body is the matching row
                    // of stageOptions.
                    TextRenderer.drawText(new StringBuffer().append("[").append(entries[gridIndex]).append("]").toString(), 120, 50, 0, Graphics.TOP | Graphics.HCENTER);
                    for (int line = 0; line < stageOptions[0].length; ++line) {
                        if (stageOptions[gridIndex][line] == null) {
                            break;
                        }
                        TextRenderer.drawText(stageOptions[gridIndex][line], 120, 80 + line * 20, 0, Graphics.TOP | Graphics.HCENTER);
                    }
                    drawKeyHints(8);
                    if (pendingKey == 999) {
                        break;
                    }
                    switch (pendingKey) {
                        // Back, select and key 5 all return to the grid.
                        case -7:
                        case -5:
                        case Canvas.KEY_NUM5:
                            goToState(11);
                            break;
                        default:
                            break;
                    }
                    pendingKey = 999;
                    break;
                case 24:
                    if (needsInit) {
                        needsInit = false;
                        selection = 0;
                        // Paged text from section 1 of "/g", paged the same way as state 9 but
                        // returning to the menu.
                        lines = loadTable("/g", 1);
                    }
                    if (optionFlags[0] == 0) {
                        MusicPlayer.play(musicKey);
                    }
                    Animation.drawFrame(backgroundD, 0, 0, 0, 0, screenWidth, screenHeight);
                    Animation.drawFrame(textSheet, 60, 12, 0, 115, 119, 22);

                    for (int line = 0; line < lines[0].length; ++line) {
                        if (lines[selection][line] == null) {
                            break;
                        }
                        TextRenderer.drawText(lines[selection][line], 120, 70 + line * 20, 0, Graphics.TOP | Graphics.HCENTER);
                    }
                    if (lines[selection + 1][0] == null) {
                        atEnd = 1;
                    } else {
                        atEnd = 0;
                    }
                    if (atEnd != 1) {
                        Animation.drawFrame(textSheet, 112, 287, 120, 131, 25, 14);
                    }
                    drawKeyHints(8);
                    if (pendingKey == 999) {
                        break;
                    }
                    switch (pendingKey) {
                        case -4:
                        case -2:
                        case Canvas.KEY_NUM6:
                        case Canvas.KEY_NUM8:
                            if (atEnd == 0)
                                ++selection;
                            break;
                        case -3:
                        case -1:
                        case Canvas.KEY_NUM2:
                        case Canvas.KEY_NUM4:
                            --selection;
                            if (selection < 0)
                                selection = 0;
                            break;
                        case -7:
                        case -5:
                        case Canvas.KEY_NUM5:
                            goToState(4);
                            break;
                        default:
                            break;
                    }
                    pendingKey = 999;
                    break;

                case 25:
                    if (needsInit) {
                        needsInit = false;
                        selection = 0;
                        // Paged text from section 2 of "/g", with the same paging and exits as
                        // state 24.
                        lines = loadTable("/g", 2);
                    }
                    if (optionFlags[0] == 0) {
                        MusicPlayer.play(musicKey);
                    }
                    Animation.drawFrame(backgroundD, 0, 0, 0, 0, screenWidth, screenHeight);
                    Animation.drawFrame(textSheet, 60, 12, 0, 69, 119, 22);

                    for (int line = 0; line < lines[0].length; ++line) {
                        if (lines[selection][line] == null) {
                            break;
                        }
                        TextRenderer.drawText(lines[selection][line], 120, 70 + line * 20, 0, Graphics.TOP | Graphics.HCENTER);
                    }
                    if (lines[selection + 1][0] == null) {
                        atEnd = 1;
                    } else {
                        atEnd = 0;
                    }
                    if (atEnd != 1) {
                        Animation.drawFrame(textSheet, 112, 287, 120, 131, 25, 14);
                    }
                    drawKeyHints(8);
                    if (pendingKey == 999) {
                        break;
                    }
                    switch (pendingKey) {
                        case -4:
                        case -2:
                        case Canvas.KEY_NUM6:
                        case Canvas.KEY_NUM8:
                            if (atEnd == 0)
                                ++selection;
                            break;

                        case -3:
                        case -1:
                        case Canvas.KEY_NUM2:
                        case Canvas.KEY_NUM4:
                            --selection;
                            if (selection < 0)
                                selection = 0;
                            break;

                        case -7:
                        case -5:
                        case Canvas.KEY_NUM5:
                            goToState(4);
                            break;
                        default:
                            break;
                    }
                    pendingKey = 999;
                    break;

                default:
                    break;
            }

            // 状态声明结束
        } catch (Exception ex) {
            // An exception in a state handler is printed with the state number and the rest of
            // that frame is skipped; the next paint retries the same state unless it had already
            // been changed.
            System.out.println(new StringBuffer().append("state=").append(state).append(";").toString());
            ex.printStackTrace();
        }
    }

    // 按键状态

    public final void keyPressed(int keyCode) {
        // Only the latest press before the next paint is kept, and the state that handles it
        // clears it back to 999.
        pendingKey = keyCode;
    }

    public final void keyReleased(int keyCode) {
    }

    // 工具方法

    public final Image loadImage(String name) {
        // Returns null when the image cannot be created, so every image field may be null after
        // loading.
        Image image = null;
        try {
            image = Image.createImage(name);
        } catch (Exception ignored) {
        }
        return image;
    }

    /**
     * XORs the buffer in place, cycling through the five xorKey bytes (byte 7 uses key index 2),
     * and returns the same array. Null input throws inside the try and yields null.
     */
    public final byte[] xorDecode(byte[] in) {
        try {
            int idx = 0;
            for (int i = 0; i < in.length; i++) {
                in[i] = (byte) (in[i] ^ xorKey[idx]);
                idx++;
                if (idx > 4) {
                    idx = 0;
                }
            }
            return in;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public final String decodeUtf8(byte[] utf8Data) {
        try {
            // Decodes the whole array as UTF-8 and trims it; any failure, including null input,
            // returns null.
            return new String(utf8Data, 0, utf8Data.length, "UTF-8").trim();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * A single read() fills a fixed 20000-byte buffer, and the whole buffer is returned rather
     * than just the bytes read. Before loadStage reaches 1, openResource() returns null, the read
     * throws, and null comes back.
     */
    public final byte[] readResource(String filename) {
        try {
            byte[] data = new byte[20000];
            InputStream is = openResource(getClass(), filename);
            is.read(data);
            is.close();
            return data;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Writes each int as four big-endian bytes (so {1} becomes 00 00 00 01) into record 1, adding
     * the record when the store is empty and overwriting it otherwise.
     */
    public final void saveInts(int[] data, String storeName) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            for (int i = 0; i < data.length; i++) {
                dos.writeInt(data[i]);
            }
            RecordStore rs = RecordStore.openRecordStore(storeName, true);
            if (rs.getNumRecords() < 1) {
                rs.addRecord(bos.toByteArray(), 0, bos.size());
            } else
                rs.setRecord(1, bos.toByteArray(), 0, bos.size());
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Fills data from record 1 when it exists. A missing record leaves data unchanged; a record
     * with fewer ints than data.length fills the leading slots before readInt() throws and the
     * exception is caught.
     */
    private final void loadInts(int[] data, String storeName) {
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName, true);
            byte[] recordBytes = null;
            int recordLen = -1;
            if (rs.getNumRecords() > 0) {
                recordLen = rs.getRecordSize(1);
                recordBytes = new byte[recordLen];
                rs.getRecord(1, recordBytes, 0);
            }
            rs.closeRecordStore();
            if (recordLen > 0) {
                ByteArrayInputStream bis = new ByteArrayInputStream(recordBytes);
                DataInputStream dis = new DataInputStream(bis);
                for (int i = 0; i < data.length; i++) {
                    data[i] = dis.readInt();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void saveOptions() {
        saveInts(optionFlags, recordStoreName);
    }

    private final void loadOptions() {
        loadInts(optionFlags, recordStoreName);
    }

    /**
     * Adds the last frame's length to one accumulator. It returns true and resets the accumulator
     * once the total exceeds threshold, so the time until it fires rounds up to whole frames.
     */
    public final boolean tickTimer(int threshold, int idx) {
        stateTimers[idx] += frameDelta;
        if (stateTimers[idx] > threshold) {
            stateTimers[idx] = 0L;
            return true;
        }
        return false;
    }

    // 格式化随机数
    public static final int nextRandom(int max) {
        // Shifting left and then unsigned right clears the sign bit, so the result is non-negative
        // and lies in 0 to max - 1. For example, -5 becomes 2147483643, and % 2 gives 1. A max of
        // 0 throws ArithmeticException.
        return (random.nextInt() << 1 >>> 1) % max;
    }

    // 按数字逐位绘制按键提示
    public static final void drawKeyHints(int value) {
        // Digits 1, 2, 3, 6 and 7 draw at the left corner (x 0), and 4, 5 and 8 at the right (x
        // 190), all at y 300; digits 0 and 9 draw nothing. So 75 draws hint 7 on the left and hint
        // 5 on the right.
        String digits = String.valueOf(value);
        for (int i = 0; i < digits.length(); ++i) {
            switch (Integer.parseInt(digits.substring(i, i + 1))) {
                case 1:
                    Animation.drawFrame(textSheet, 0, 300, 120, 0, 50, 19);
                    break;
                case 2:
                    Animation.drawFrame(textSheet, 0, 300, 120, 20, 50, 19);
                    break;
                case 3:
                    Animation.drawFrame(textSheet, 0, 300, 120, 40, 50, 19);
                    break;
                case 4:
                    Animation.drawFrame(textSheet, 190, 300, 120, 60, 50, 19);
                    break;
                case 5:
                    Animation.drawFrame(textSheet, 190, 300, 120, 80, 50, 19);
                    break;
                case 6:
                    Animation.drawFrame(textSheet, 0, 300, 0, 92, 50, 19);
                    break;
                case 7:
                    Animation.drawFrame(textSheet, 0, 300, 51, 92, 50, 19);
                    break;
                case 8:
                    Animation.drawFrame(textSheet, 190, 300, 0, 138, 50, 19);
                    break;
            }
        }
    }


    // 状态转换
    public final void goToState(int targetState) {
        // Finds the group index of the current and target states and stops scanning as soon as
        // both are found; -1 means not in any group. For example, moving from 8 to 9 goes from
        // group 4 to group 5.
        int fromIndex = -1;
        int toIndex = -1;
        out:
        for (int i = 0; i < stateGroups.length; i++) {
            for (int j = 0; j < stateGroups[i].length; j++) {
                if (state == stateGroups[i][j])
                    fromIndex = i;
                if (targetState == stateGroups[i][j])
                    toIndex = i;
                if (fromIndex != -1 && toIndex != -1) {
                    break out;
                }
            }
        }

        // If the target is in no group, or in the current group, the images are kept as they are.
        if (toIndex == -1 || toIndex == fromIndex) {
            needsInit = true;
            state = targetState;
            return;
        }

        // 切换到另一组状态时释放旧图片
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }

        // Only groups 0 and 3 load images; entering any other group leaves every slot null.
        switch (toIndex) {
            case 0:
                images[0] = loadImage("/copyright.png");
                break;
            case 3:
                images[0] = loadImage("/menu.png");
                images[1] = loadImage("/menu1.png");
                break;
            default:
                break;
        }

        needsInit = true;
        state = targetState;
    }

    /**
     * Returns a 20 by 15 grid of the lines in section "[n]" of a resource. Each row is a run of
     * CRLF-ended lines closed by a "#" line, and unused cells stay null. For a body
     * "a\r\nb\r\n#\r\nc\r\n#\r\n", row 0 is {a, b} and row 1 is {c}. Any failure returns null.
     */
    public final String[][] loadTable(String filename, int section) {
        int rows = 20;
        int cols = 15;
        String[][] table = new String[rows][cols];
        try {
            String content = decodeUtf8(xorDecode(readResource(filename))).trim();

            String marker = new StringBuffer().append("[").append(section).append("]").toString();
            // The +2 skips the CRLF that ends the marker line. The section must be followed by
            // another "[", or substring throws and null is returned.
            int sectionStart = content.indexOf(marker, 0) + marker.length() + 2;
            int nextPos = content.indexOf("[", sectionStart);
            String bracketed = content.substring(sectionStart, nextPos);

            out:
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    int eolIndex = bracketed.indexOf("\r\n", 0);
                    String entry = bracketed.substring(0, eolIndex);
                    // A line is kept only if another CRLF follows it, so parsing ends on the
                    // section's last line without storing it.
                    if ((nextPos = bracketed.indexOf("\r\n", eolIndex + 2)) == -1) {
                        break out;
                    }
                    bracketed = bracketed.substring(eolIndex + 2);
                    // A "#" line ends the current row; a row also ends after 15 entries, and the
                    // remaining lines carry on into the next row.
                    if (entry.equals("#"))
                        break;
                    table[row][col] = entry;
                }
                if (nextPos == -1)
                    break;
            }


        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("ReadString error:  ").append(ex).toString());
            return null;
        }
        return table;
    }

    // 各种
    public GameCanvas(MIDlet dlet) {
        frameMillis = 64;
        // 32 frames of 64 ms, so runLimit is 2048 and run() shows the splash for 32 counted
        // frames.
        runLimit = 32 * frameMillis;
        elapsed = 0L;
        midlet = dlet;
        // Decryption happens here, before the canvas is made current. On failure the MIDlet is
        // asked to destroy itself.
        loadResources();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public static long nowMillis() {
        // Reports 0 until the splash phase has finished.
        return loadStage <= 0 ? 0L : System.currentTimeMillis();
    }

    public void startThread() {
        new Thread(this).start();
    }

    public static InputStream openResource(Class clazz, String name) {
        // Returns null until the splash phase has finished. Without a class, a leading "/" is
        // added so that the lookup is absolute.
        if (loadStage <= 0) {
            return null;
        } else if (clazz != null) {
            return clazz.getResourceAsStream(name);
        } else {
            if (!name.startsWith("/")) {
                name = new StringBuffer().append("/").append(name).toString();
            }
            return "".getClass().getResourceAsStream(name);
        }
    }

    /**
     * Subtracts 1 from each character, then XORs it with its position. For example, code 0x44 at
     * index 2 becomes 0x43 ^ 2 = 0x41. The output has the same length as the input.
     */
    private String decodeString(String s) {
        char[] chars = new char[s.length()];
        s.getChars(0, s.length(), chars, 0);

        int key = 0;
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) ((chars[i] - 1) ^ key++);
        }
        return new String(chars);
    }

    /**
     * RC4 key schedule. It permutes 0 to 255 under the key and resets the stream counters, so it
     * must run before rc4Crypt().
     */
    private void rc4Init(byte[] key) {
        for (int i = 0; i < 256; i++) {
            this.rc4State[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            // The & applies after both additions, so sign-extended byte values still leave j
            // modulo 256.
            j = j + this.rc4State[i] + key[i % key.length] & 0xFF;
            byte tmp = this.rc4State[i];
            this.rc4State[i] = this.rc4State[j];
            this.rc4State[j] = tmp;
        }
        this.streamI = 0;
        this.streamJ = 0;
    }

    /**
     * RC4 keystream XOR of len bytes from src into dst. It continues from the saved counters, so
     * consecutive calls form one stream.
     */
    private final void rc4Crypt(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
        int i = this.streamI;
        int j = this.streamJ;
        for (int k = 0; k < len; k++) {
            i = i + 1 & 0xFF;
            j = j + this.rc4State[i] & 0xFF;
            byte tmp = this.rc4State[i];
            this.rc4State[i] = this.rc4State[j];
            this.rc4State[j] = tmp;
            dst[(dstOff + k)] = ((byte) (src[(srcOff + k)] ^ this.rc4State[(this.rc4State[i] + this.rc4State[j] & 0xFF)]));
        }
        this.streamI = i;
        this.streamJ = j;
    }

    /**
     * Starting from 147, for each byte from last to first it multiplies by 147 and then XORs in
     * the sign-extended byte. An empty string gives 147, and "A" gives 147 * 147 = 21609, then
     * 21609 ^ 65 = 21544. Bytes come from the platform default encoding.
     */
    private static final int hashString(String s) {
        byte[] data = s.getBytes();
        int hash = 147;
        try {
            int dataLength = data.length;
            while (dataLength > 0) {
                dataLength--;
                hash *= 147;
                hash ^= data[dataLength];
            }
        } catch (Exception ignored) {
        }
        return hash;
    }

    /**
     * Sets the standard SHA-1 initial state and fresh work buffers; this must run before each new
     * digest.
     */
    private final void resetSha() {
        this.hashH0 = 1732584193;
        this.hashH1 = -271733879;
        this.hashH2 = -1732584194;
        this.hashH3 = 271733878;
        this.hashH4 = 0xC3D2E1F0;
        this.byteCount = 0L;
        this.bufferLength = 0;
        this.buffer = new byte[64];
        this.schedule = new int[80];
    }

    /**
     * Tops up a partly filled buffer first and hashes it when it reaches 64 bytes, then hashes
     * whole 64-byte blocks straight from data, and keeps the remainder for the next call or
     * sha1Finish().
     */
    private final void sha1Update(byte[] data, int offset, int length) {
        if (this.bufferLength > 0) {
            int remaining = 64 - this.bufferLength;
            if (length >= remaining) {
                System.arraycopy(data, offset, this.buffer, this.bufferLength, remaining);
                sha1Block(this.buffer, 0);
                this.bufferLength = 0;
                offset += remaining;
                length -= remaining;
            }
        }
        while (length >= 64) {
            sha1Block(data, offset);
            offset += 64;
            length -= 64;
        }
        System.arraycopy(data, offset, this.buffer, this.bufferLength, length);
        this.bufferLength += length;
    }

    /**
     * The SHA-1 compression of one 64-byte block. It expands 16 big-endian words into 80 and runs
     * four 20-round stages, each with its own function and constant, then adds the result into the
     * state.
     */
    private void sha1Block(byte[] block, int offset) {
        int[] w = this.schedule;

        int i;
        for (i = 0; i < 16; i++) {
            w[i] = (block[offset] << 24 | (block[(offset + 1)] & 0xFF) << 16 | (block[(offset + 2)] & 0xFF) << 8 | block[(offset + 3)] & 0xFF);

            offset += 4;
        }

        for (i = 16; i < 80; i++) {
            int a = w[(i - 3)] ^ w[(i - 8)] ^ w[(i - 14)] ^ w[(i - 16)];

            w[i] = (a << 1 | a >>> 31);
        }

        int a = this.hashH0;

        int b = this.hashH1;

        int c = this.hashH2;

        int d = this.hashH3;

        int e = this.hashH4;

        // Rounds 0 to 19 use the choose function: bits of c where b is 1 and bits of d where b is
        // 0.
        for (i = 0; i < 20; i++) {
            int tmp = (a << 5 | a >>> 27) + (b & c | (b ^ 0xFFFFFFFF) & d) + e + w[i] + 1518500249;


            e = d;
            d = c;
            c = (b << 30 | b >>> 2);
            b = a;
            a = tmp;


        }


        // Rounds 20 to 39 and 60 to 79 use the parity function b ^ c ^ d.
        for (; i < 40; i++) {
            int tmp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] + 1859775393;


            e = d;
            d = c;
            c = (b << 30 | b >>> 2);
            b = a;
            a = tmp;


        }


        // Rounds 40 to 59 use majority, which gives each bit set in at least two of b, c and d.
        for (; i < 60; i++) {
            int tmp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[i] - 1894007588;


            e = d;
            d = c;
            c = (b << 30 | b >>> 2);
            b = a;
            a = tmp;


        }


        for (; i < 80; i++) {
            int tmp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] - 899497514;


            e = d;
            d = c;
            c = (b << 30 | b >>> 2);
            b = a;
            a = tmp;


        }
        this.hashH0 += a;
        this.hashH1 += b;
        this.hashH2 += c;
        this.hashH3 += d;
        this.hashH4 += e;
        // Despite its name, byteCount counts bits, adding 512 per 64-byte block, as the length
        // field of the padding requires.
        this.byteCount += 512L;
    }

    /**
     * Pads with 0x80, zeros and the 64-bit bit count, using a second block when fewer than 8 bytes
     * remain. For 23 buffered bytes the 0x80 goes at 23, zeros fill 24 to 55, and 184 is written
     * at 56.
     */
    private final void sha1Finish(byte[] out, int offset) {
        if (this.buffer != null) {
            int i = this.bufferLength;
            long totalBits = this.byteCount + (i << 3);

            this.buffer[(i++)] = -128;
            if (i > 56) {
                while (i < 64) {
                    this.buffer[(i++)] = 0;
                }
                sha1Block(this.buffer, 0);
                i = 0;
            }
            while (i < 56) {
                this.buffer[(i++)] = 0;
            }
            writeIntBE(this.buffer, 56, (int) (totalBits >> 32));
            writeIntBE(this.buffer, 60, (int) totalBits);
            sha1Block(this.buffer, 0);
            // Clearing the buffer makes later calls skip padding and write the same digest again.
            this.buffer = null;
            this.schedule = null;
        }
        writeIntBE(out, offset, this.hashH0);
        writeIntBE(out, offset + 4, this.hashH1);
        writeIntBE(out, offset + 8, this.hashH2);
        writeIntBE(out, offset + 12, this.hashH3);
        writeIntBE(out, offset + 16, this.hashH4);
    }

    private final byte[] sha1Digest() {
        byte[] result = new byte[20];
        sha1Finish(result, 0);

        return result;
    }

    /**
     * Stores value as four big-endian bytes starting at off.
     */
    private static void writeIntBE(byte[] dst, int off, int value) {
        dst[off] = ((byte) (value >>> 24));
        dst[(off + 1)] = ((byte) (value >>> 16));
        dst[(off + 2)] = ((byte) (value >>> 8));
        dst[(off + 3)] = ((byte) value);
    }

    public static Displayable currentDisplayable() {
        // Returns the shown Displayable only after the splash phase has finished, and null before
        // then.
        return Display.getDisplay(midlet).getCurrent() == null ? null :
                loadStage >= 1 ? Display.getDisplay(midlet).getCurrent() : null;
    }

    private void markLoaded() {
        // Moves loadStage from 0 to 1, the switch that every phase check in this class tests.
        loadStage++;
    }

    public void finishGame() throws Exception {
        ((GameMIDlet) midlet).bindInstance();

        ((GameMIDlet) midlet).resumeCanvas();
    }

    private static int readIntBE(byte[] data, int offset) {
        // Masking each byte with 0xFF stops sign extension; bytes 00 00 01 02 give 258.
        return (data[offset] & 0xFF) << 24 |
                (data[(offset + 1)] & 0xFF) << 16 |
                (data[(offset + 2)] & 0xFF) << 8 |
                data[(offset + 3)] & 0xFF;
    }

    /**
     * Blob layout: byte 0 is the magic value, bytes 1 to 7 are mixed into the key, and the rest is
     * RC4-encrypted. The decrypted payload holds a length, a -1 marker, the body and a 20-byte
     * SHA-1. Any mismatch throws IllegalArgumentException.
     */
    private byte[] decryptData(byte[] key, byte[] data) {
        int dataLength = data.length;
        // 36 is 8 header bytes, plus 8 payload-header bytes, plus 20 hash bytes: the smallest blob
        // with an empty body.
        if ((dataLength < 36) || (data[0] != this.magic)) {
            throw new IllegalArgumentException();
        }
        resetSha();
        // The RC4 key is the SHA-1 of header bytes 1 to 7 followed by the given key.
        sha1Update(data, 1, 7);
        sha1Update(key, 0, key.length);
        byte[] keyBytes = sha1Digest();

        rc4Init(keyBytes);
        byte[] payload = new byte[dataLength - 8];
        rc4Crypt(data, 8, payload, 0, payload.length);

        resetSha();
        // The check hash covers the whole 8-byte header and the decrypted payload without its last
        // 20 bytes, and it must equal those 20 bytes.
        sha1Update(data, 0, 8);
        sha1Update(payload, 0, payload.length - 20);
        byte[] hash = sha1Digest();
        for (int i = 0; i < hash.length; i++) {
            if (hash[i] != payload[(payload.length - 20 + i)]) {
                throw new IllegalArgumentException();
            }
        }
        // The body runs from payload[8] up to the hash, payload.length - 28 bytes, and is copied
        // into an array of the declared length, which must be at least that many.
        int length = readIntBE(payload, 0);
        int marker = readIntBE(payload, 4);
        byte[] decrypted = new byte[length];
        if (marker == -1) {
            System.arraycopy(payload, 8, decrypted, 0, payload.length - 28);
            return decrypted;
        }
        throw new IllegalArgumentException();
    }

    private byte[] decryptResource() {
        try {
            byte[] passPart1 = decodeString("gh4hb8?f").getBytes();
            byte[] passPart2 = decodeString("b5ef35a4").getBytes();

            // A 16-byte key from two 8-character strings. If either decodes to fewer than 8 bytes,
            // arraycopy throws and null is returned.
            byte[] combinedKey = new byte[16];

            System.arraycopy(passPart1, 0, combinedKey, 0, 8);
            System.arraycopy(passPart2, 0, combinedKey, 8, 8);

            // The whole static array is the blob, so its fixed 1925-byte length is what
            // decryptData() checks and hashes.
            return decryptData(combinedKey, resourceData);
        } catch (Exception ignored) {
        }
        return null;
    }

    private void loadResources() {
        try {
            resourceData = decryptResource();
            // The first 80 decrypted bytes are twenty big-endian ints stored as decimal strings;
            // everything after them is the encoded splash image.
            int idx = 0;
            for (int i = 0; i < checkStrings.length; i++) {
                // For example, bytes 00 00 01 02 produce the string "258".
                checkStrings[i] = new StringBuffer().append("").append((resourceData[idx] & 0xFF) << 24 | (resourceData[(idx + 1)] & 0xFF) << 16 | (resourceData[(idx + 2)] & 0xFF) << 8 | resourceData[(idx + 3)] & 0xFF).toString();

                idx += 4;
            }
            splash = Image.createImage(resourceData, 80, resourceData.length - 80);
            // The decrypted bytes are dropped once the strings and the image have been taken from
            // them.
            resourceData = null;
            // Image.createImage throws on bad data rather than returning null, so the catch below
            // handles that case the same way.
            if (splash == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception ex) {
            resourceData = null;
            midlet.notifyDestroyed();
        }
    }

    // 绘制带黑色描边的白色文字
    private static final void drawOutlinedText(Graphics graphics, String s, int x, int y) {
        // Black copies offset one pixel on four sides form the outline, with white drawn on top.
        graphics.setColor(0);
        graphics.drawString(s, x, y - 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(s, x - 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(s, x + 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(s, x, y + 1, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xffffff);
        graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // 资源文本的异或密钥（占位值）
    private static final byte[] xorKey = {0, 0, 0, 0, 0};
    /**
     * Counts check strings transformed so far during splash paints, at most 20.
     */
    private int paintCount = 0;
    private int frameMillis;
    private long runLimit;
    /**
     * Static so that the verify methods can read it. The splash loop leaves it at runLimit, 2048
     * with the constructor's settings.
     */
    private static long elapsed = 0L;
    private static MIDlet midlet;
    private Image splash;
    /**
     * The first byte a blob must have for decryptData() to accept it.
     */
    private byte magic = 2;
    /**
     * RC4 permutation and stream counters, shared between rc4Init() and rc4Crypt().
     */
    private final byte[] rc4State = new byte[256];
    private int streamI;
    private int streamJ;
    /**
     * SHA-1 running state and buffers, set by resetSha() and dropped by sha1Finish().
     */
    private int hashH0;
    private int hashH1;
    private int hashH2;
    private int hashH3;
    private int hashH4;
    private long byteCount;
    private int bufferLength;
    private byte[] buffer;
    private int[] schedule;
    // 启动阶段：0 为校验画面，之后为游戏
    private static int loadStage = 0;

    /**
     * Stored values that the verify methods compare against hashString of a check string minus
     * elapsed.
     */
    private static int expectedHash0 = -624049017;

    private static long expectedHash1 = 163930757;

    private static int expectedHash2 = -1923128348;

    private static long expectedHash3 = -3220162;

    private static int expectedHash4 = 748620826;

    private static long expectedHash5 = -1882539868;

    private static int expectedHash6 = -675789054;

    private static long expectedHash7 = -667551207;

    private static int expectedHash8 = -1923128348;

    private static long expectedHash9 = -1065091951;

    private static int expectedHash10 = -1738881721;

    private static long expectedHash11 = -126577053;

    private static int expectedHash12 = 466668252;

    private static long expectedHash13 = 1331572579;

    private static int expectedHash14 = -314904471;

    private static long expectedHash15 = 1771883281;

    private static int expectedHash16 = -267394043;

    private static long expectedHash17 = -1484669029;

    private static int expectedHash18 = -675789054;

    private static long expectedHash19 = -1106240528;

    /**
     * Filled by loadResources() with decimal strings, then transformed one per splash paint.
     */
    private static String[] checkStrings = new String[20];

    /**
     * Filled by the static initialiser from the bundled resource before any constructor runs.
     */
    private static byte[] resourceData = new byte[1925];

    public static boolean verifyStrings6() {

        // Returns true when the stored value differs from hashString(checkStrings[6]) minus
        // elapsed; the int hash is widened to long for the subtraction.
        return (expectedHash6 != hashString(checkStrings[6]) - elapsed);
    }

    public static boolean verifyStrings11() {

        // Same test as verifyStrings6(), applied to check string 11.
        return (expectedHash11 != hashString(checkStrings[11]) - elapsed);
    }

    public static boolean verifyStrings4() {

        // Same test as verifyStrings6(), applied to check string 4.
        return (expectedHash4 != hashString(checkStrings[4]) - elapsed);
    }

    static {
        try {
            // Runs at class load with a single read(). If the resource is missing or fails, the
            // array stays zeroed, which fails the magic-byte check in decryptData().
            InputStream stream = "".getClass().getResourceAsStream("/_bb");

            stream.read(resourceData);

            stream.close();

        } catch (Exception ignored) {
        }
    }

}
