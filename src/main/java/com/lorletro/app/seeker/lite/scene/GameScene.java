/*
 * Runs the in-game part of a hide-and-seek picture game through one shared object: the map screen
 * where a level is picked, each level's opening card, the timed search, the result popups, the
 * pause menu and the tutorial screens. loadLevel parses a level script into LevelData parts.
 * loadPart builds the touch targets for the current part, and releasePartResources,
 * releaseLevelResources and release free bitmaps at part, level and game scope. The caller drives
 * update and render once per frame; both switch on currentState, and enterState loads what a
 * screen needs before switching to it. Counters such as foundCount, slotsLeft and the countdown
 * timer decide when update sends a part to the win or fail popup. nextPart then moves to the next
 * part, to the hidden part, or back to the map.
 */
package com.lorletro.app.seeker.lite.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.lorletro.app.seeker.lite.TH;
import com.lorletro.app.seeker.lite.R;
import com.lorletro.app.seeker.lite.ScreenConfig;
import com.lorletro.app.seeker.lite.GameThread;
import com.lorletro.app.seeker.lite.AccountStore;
import com.lorletro.app.seeker.lite.screen.MenuScreen;
import com.lorletro.app.seeker.lite.engine.ConfigParser;
import com.lorletro.app.seeker.lite.engine.SoundManager;
import com.lorletro.app.seeker.lite.engine.TouchInput;

import java.util.ArrayList;

/**
 * Keeps the state of the current screen, level and part in instance fields, and keeps progress
 * that outlives a level in static fields: the unlock mask, tips already shown, keys and scores.
 * The constructor is private, so the object from getInstance is the only one.
 */
public final class GameScene {
    /** 进入关卡时黑色方块渐隐的边长 */
    private int fadeSize;
    /** 暂停菜单背景 */
    private Bitmap menuBackgroundImage;
    /** 地图（选关）背景图 */
    private Bitmap mapBackground;
    /** 正常地图，返回按钮图 */
    private Bitmap mapBackNormal;
    /** 点中时地图，返回按钮图 */
    private Bitmap mapBackSelected;
    /** 未解锁地图图 */
    private Bitmap mapLockImage;
    /** 地图选关，返回按钮区域 */
    private RectF mapBackRect;
    /** 地图选关，各地图图片 */
    private Bitmap[][] mapImages;
    /**
     * Hit areas of the eight map buttons, sized from the normal map images and placed at
     * mapButtonPos; a release inside an unlocked one starts that level.
     */
    private RectF[] mapRects;
    /** 关卡开场界面 */
    private static final int SCENE_OPENING = 1;
    /** 游戏场景 */
    private static final byte SCENE_PLAY = 2;
    /** 过关场景 */
    private static final byte SCENE_WIN = 3;
    /** 失败场景 */
    private static final byte SCENE_FAIL = 4;
    /** 全部关卡完成场景 */
    private static final byte SCENE_ALL_CLEAR = 5;
    /** 找到钥匙或同物后的提示框 */
    private static final int SCENE_TIP_DIALOG = 6;
    /** 选关场景 */
    private static final byte SCENE_MAP_SELECT = 7;
    /** 暂停菜单 */
    private static final int SCENE_PAUSE_MENU = 8;
    /**
     * Shows the scene background with a tutorial box and switches to returnState when the box is
     * dismissed or waiting.
     */
    private static final int SCENE_TUTORIAL = 9;
    /**
     * Multi-step tutorial driven by scrollStep that slides scrollSheetImage in from the right edge
     * over the running game.
     */
    private static final int SCENE_SCROLL_TUTORIAL = 10;
    /**
     * Intro pages shown before the first level; advanceIntro steps through them using introStep.
     */
    private static final int SCENE_INTRO = 11;
    /** 进入下一部分前的说明 */
    private static final int SCENE_PART_TUTORIAL = 12;
    /**
     * Part being played, set by loadLevel after loadPart and nulled by releasePartResources; draw
     * and update paths read it without null checks, so they need a part loaded.
     */
    LevelData currentPart;
    /** 首次找到同物时弹出提示，只显示一次 */
    public static boolean firstFindHint = true;
    /** 首次找到钥匙时弹出提示，只显示一次 */
    public static boolean firstFindKey = true;
    /** 可以进入的关卡，按位分割，全进入为255 */
    public static int levelFlagMask = 1;
    /**
     * Number of regular parts, from the script's parts key; a hidden part, when present, sits at
     * index partCount of parts.
     */
    byte partCount;
    /**
     * Keys needed before nextPart opens the hidden part, read from getKey in the openHidden block
     * and compared with keysCollected.
     */
    byte keyRequired;
    /**
     * Targets found in the current part; loadLevel resets it, and it is compared with
     * currentPart.total (everything found) and currentPart.finish (pass mark).
     */
    byte foundCount;
    /**
     * Parsed parts of the current level, filled when part 0 loads and kept until
     * releaseLevelResources.
     */
    LevelData[] parts;
    /** 当前关卡中的部分序号 */
    int partIndex = 0;
    /**
     * List targets of a type 0, 2 or 3 part; for types 2 and 3, slot i shows pattern
     * itemIndices[i].
     */
    TouchButton[] partItems;
    /** 分别对应界面上的partItems */
    int[] partItemHeights;
    /**
     * Labels drawn on the scene for every pattern of a type 2 or 3 part, indexed by pattern; a
     * label is recycled and nulled when its list entry is found.
     */
    ImageLabel[] sprites;
    /** 本关是否有隐藏部分 */
    boolean hasHiddenPart = false;
    /** 关卡开场界面的图片 */
    private Bitmap[] menuImages;
    private Bitmap bottomLineImage;
    /**
     * Size of the type 5 moving piece; the scaled sizes set how much the panel enlarges it.
     */
    static final int cellWidth = GraphicsUtil.scaleInt(56);
    static final int cellHeight = GraphicsUtil.scaleInt(56);
    static final int scaledWidth = GraphicsUtil.scaleInt(56 + 56);
    static final int scaledHeight = GraphicsUtil.scaleInt(56 + 56);

    /**
     * Type 5 target whose hitArea wanders inside levelBounds; its area is cropped from the
     * background and shown enlarged in the panel.
     */
    TouchButton movingPiece;
    Matrix scaleMatrix;
    /**
     * Area the moving piece may occupy: the background's full height, and its width capped at the
     * panel's left edge.
     */
    static Rect levelBounds;
    /**
     * Update calls left before the piece pauses and picks a new direction; 0 forces a pause and a
     * reroll on the next update.
     */
    int moveCooldown = 100;
    /**
     * Packed direction: bits 2-3 choose vertical movement and bits 0-1 horizontal movement, with 1
     * for down or right, 2 for up or left and 0 for none.
     */
    byte moveDirection = 0;
    /**
     * Pixels moved per update; it starts at 1 and grows by one per find, up to 6.
     */
    int moveStep = 1;
    /**
     * Start of the 500 ms pause before a new direction; 0 means no pause has started yet.
     */
    private long moveStartTime;

    /**
     * Time at which the 3 second idle wait began for the random flash in parts with person or
     * other sprites; 0 means the wait has not started.
     */
    private long flashStartTime = 0;
    /**
     * Index flashed last; the next pick rerolls until it differs, so the same sprite is not
     * flashed twice in a row.
     */
    private int lastFlashIndex = -1;

    /**
     * Centered tip dialog frame and its OK button, built once by enterState and cleared by
     * releasePartResources.
     */
    private RectF dialogRect;
    private RectF dialogButtonRect;
    private Bitmap hintTipImage;
    private Bitmap keyTipImage;
    private Bitmap pauseImage;
    private Bitmap pausePressedImage;
    /** 游戏中右侧面板区域 */
    private RectF boardRect;
    /** 游戏中，左半边界面区域 */
    private RectF leftPanelRect;
    /** 游戏中，点中暂停的区域 */
    private RectF pauseButtonRect;

    /**
     * Panel images loaded with part 0 in loadLevel and recycled in releaseLevelResources.
     */
    private Bitmap panelBackground;
    private Bitmap timerFrameImage;
    private Bitmap lensRingImage;
    private Bitmap extraSignImage;

    /** 当前场景编号，对应不同场景图片编号 */
    byte sceneId = 0;
    /** 暂停按钮是否按下 */
    private boolean pausePressed = false;
    private Bitmap magnifierImage;
    /** 放大镜（提示）按钮区域 */
    protected RectF hintButtonRect;

    private final int startCountdown = 40;
    /**
     * Set once a tap hits a target in the current frame; it is cleared at the start of play-frame
     * touch handling, so later hit tests and the miss penalty skip that tap.
     */
    private boolean touchConsumed = false;
    /**
     * True until the first miss after a find; that miss only records its time, so a penalty takes
     * two quick misses.
     */
    private boolean firstTouch = true;
    /**
     * Running tap explosions; play waits for this list to empty before it shows the win popup.
     */
    private ArrayList<Explosion> tapMarks;
    private Bitmap differenceIcon;
    private Bitmap scrollIcon;
    /**
     * Glyph tables for the three font bitmaps, each with two rows of equal length, passed with the
     * matching bitmap to the GraphicsUtil number drawing calls.
     */
    public static int[][][] fontCharLayout;
    /**
     * Part timer, created by the first loadLevel and then reused; drawn in the panel and ticked
     * once per play update.
     */
    CountdownTimer countdownTimer;
    public Bitmap[] fontBitmaps;
    private Bitmap topLineImage;
    private ButtonPanel touchRightPopup;
    public static int totalScore;
    /**
     * Milliseconds within which a second miss costs time.
     */
    private final int doubleTapWindow = 500;
    private long previousTapTime;
    private long tapTime;
    private ButtonPanel templePopup;
    /**
     * Magnifier hints left; useHint spends them, the panel shows them, and find-same rewards add
     * to them.
     */
    public static int hintCount;
    /** 非自由模式下每关的初始提示数 */
    public static int initialHintCount;
    /**
     * True while the hinted item is highlighted; it blocks another hint until a find or a result
     * clears it.
     */
    private boolean hintActive = false;
    /** 提示所指向的物品 */
	private TouchButton hintTarget;
	/**
	 * Down counter shared by the hint highlight, the touch-right bubble blink and the all-clear
	 * blink; each resets it to 16 once it drops below 0.
	 */
	private int hintAnimFrame;
	/** 首次触摸提示时闪烁的框 */
	private Bitmap hintBubbleImage;
    /**
     * One-time tips; each flag is cleared when its popup is first shown.
     */
    public static boolean showTouchRightTip = true;
    public static boolean showTempleTip = true;
    public static boolean showAttTip = true;
    /**
     * Popup about the penalty for fast misses; while it is up it takes every tap and the timer is
     * stopped.
     */
    private ButtonPanel attPopup;
    /** 本关得分 */
    private int levelScore;
    /** Whether the current part's bonus has been added, so that it is added once */
    private boolean scoreAdded;
    /**
     * Icons flying from collected keys and find-same items to the panel; when one arrives, update
     * credits a key or a hint.
     */
    private ArrayList<HintSprite> hintMarks;
    /**
     * Highlighted button on the opening card: 0 back, 1 next, -1 none.
     */
    private int selectedButton = -1;
    public static int pendingLevel = 0;

    /**
     * Text box shared by every tutorial screen; a release advances it, and each screen reacts once
     * it reports dismissed or waiting.
     */
    private HintBox tutorialBox;
    private byte returnState;

    private Bitmap[] sceneImages;
    /**
     * Type 6 animated targets and decorations built from the part's persons and others; update
     * advances at most one of them per frame.
     */
    private AnimatedSprite[] personSprites;
    private AnimatedSprite[] otherSprites;
    private boolean hintTip;
    private boolean dialogPressed = false;
    /**
     * Pressed pause menu button, 0 to 2, or -1 for none.
     */
    private int selectedMenuButton = -1;
    /**
     * Step of the scroll tutorial in update; step 4 jumps straight to 6.
     */
    private int scrollStep = 0;
    /**
     * Next intro page to show; the value 3 leaves the intro and loads level 0.
     */
    private int introStep = 0;

    /**
     * Tutorial text ids per level index; SCENE_PART_TUTORIAL passes column 2 of the current
     * level's row to startTutorialStep.
     */
    private static final int[][][] sceneStageIds = {
            { null, null, null },
            { {7, 8}, null, null },
            { {9}, null, {10} },
            { {11}, null, {12} },
            { {13}, null, {14} },
            { {15}, {16}, {17, 18, 19} },
            { {20, 21, 22}, {23}, {24} },
            { {25}, null, {26, 27, 28, 29, 30, 31, 32, 33, 34} }
    };
    /** 已收集的钥匙数 */
    public static byte keysCollected = 0;
    /**
     * Position of the scroll sheet image; scrollX starts at the screen's right edge and slides
     * left.
     */
    private float scrollY;
    private float scrollX;
    /**
     * Screen that update and render switch on. enterState, loadLevel and releaseLevelResources set
     * it to -1, which matches no case, so neither switch does any work until a new screen is in
     * place.
     */
    private byte currentState;
    private byte nextState;
    /**
     * Keys hidden in the scene, one slot per keyPos row; slots already collected stay null.
     */
    private TouchButton[] keyItems;
    private Bitmap scrollFooterImage;
    private Bitmap scrollSheetImage;
    private RectF backButtonRect;
	private RectF nextButtonRect;
	/**
	 * Two-button popup of the win, fail and quit confirmation screens; this code handles pick 1 as
	 * the left button and pick 2 as the right one.
	 */
	ButtonPanel popup;
	private Bitmap[] endImages;
	/**
	 * Items from the part's findSamePos rows; tapping one sends an icon to the panel that adds a
	 * hint.
	 */
	TouchButton[] findSameItems;
	/**
	 * Pattern index chosen for each list slot, so a found slot can drop its scene label.
	 */
	int[] itemIndices;
	/**
	 * Level loaded after the hidden part; a negative value leads to the all-clear screen.
	 */
	int nextLevel;
	private Bitmap[] dialogImages;
    private Bitmap menuBackground;

    /**
     * Opening card images per level: column 0 drawn at (60, 70), column 1 at (260, 85), and column
     * 2 centered at y 200.
     */
    private static final int[][] levelImageIds = {
        {R.drawable.level1, R.drawable.study, R.drawable.c},
        {R.drawable.level2, R.drawable.supply, R.drawable.b},
        {R.drawable.level3, R.drawable.station, R.drawable.d},
        {R.drawable.level4, R.drawable.car1, R.drawable.c},
        {R.drawable.level5, R.drawable.tavern, R.drawable.d},
        {R.drawable.level6, R.drawable.jungle, R.drawable.a},
        {R.drawable.level7, R.drawable.temple1, R.drawable.d2},
        {R.drawable.level8, R.drawable.treasure, R.drawable.c}
    };
	/**
	 * Picture for the current intro page, drawn at tutorialX, tutorialY; recycled on each page
	 * change.
	 */
	private Bitmap tutorialImage;
	private int tutorialX;
	private int tutorialY;
	/**
	 * Only instance, created when the class loads.
	 */
	private static GameScene instance = new GameScene();

	private GameScene() {
	}

	/**
	 * Builds an animated sprite from parsed object data, or returns null for null data. Type 3
	 * entries, which parseLevelPart assigns to every other object, are fixed pictures at the
	 * listed offsets with one zero frame. Other types follow their posSpeed path and action
	 * frames.
	 */
	private static AnimatedSprite buildSprite(ObjectData data) {
		AnimatedSprite sprite;
		if (data == null) {
			sprite = null;
		} else if (data.type == 3) {
			int[][] frames = new int[1][1];
			sprite = new AnimatedSprite();
			sprite.load(data.type, data.names, data.xOffsets, data.yOffsets, frames, false);
		} else {
			sprite = new AnimatedSprite();
			sprite.loadPath(data.type, data.names, data.path, data.frames, data.pixelPerfect);
		}
		return sprite;
	}

	public static GameScene getInstance() {
		return instance;
	}

	/**
	 * Reads one part section of a level script. Every type reads type, total, finish, time, notice
	 * and findSamePos. Types 0, 2 and 3 also read the pixel list and the pic rows, and type 6
	 * reads personCount person blocks and otherCount other blocks, each between matching start and
	 * End markers.
	 */
	private static LevelData parseLevelPart(String section) {
		LevelData part = new LevelData();
		part.type = ConfigParser.getByte(section, "type");
		part.total = ConfigParser.getByte(section, "total");
		part.finish = ConfigParser.getByte(section, "finish");
		part.time = ConfigParser.getInt(section, "time");
		part.notice = ConfigParser.findValue(section, "notice");
		if (part.type == 0 || part.type == 2 || part.type == 3) {
			part.pixel = ConfigParser.getIntArray(section, "pixel");
			part.pics = ConfigParser.sectionIntRows(section, "pic:", "picEnd", "=");
		} else if (part.type == 6) {
			part.personCount = ConfigParser.getInt(section, "personCount");
			part.otherCount = ConfigParser.getInt(section, "otherCount");
			part.persons = new ObjectData[part.personCount];
			for (int i = 0; i < part.personCount; i++) {
				ObjectData data = new ObjectData();
				// Person i's settings sit between markers such as person0: and person0End.
				String block = ConfigParser.substringBetween(section, "person" + i + ":", "person" + i + "End");
				data.type = ConfigParser.getByte(block, "type");
				data.names = ConfigParser.getStringArray(block, "imgname");
				data.frames = ConfigParser.sectionIntRows(block, "action:", "actionEnd", "=");
				data.path = ConfigParser.getIntArray(block, "posSpeed");
				// needPix 1 turns pixelPerfect on; any other value turns it off.
				data.pixelPerfect = ConfigParser.getInt(block, "needPix") == 1;
				part.persons[i] = data;
			}
			part.others = new ObjectData[part.otherCount];
			for (int j = 0; j < part.otherCount; j++) {
				ObjectData other = new ObjectData();
				String block = ConfigParser.substringBetween(section, "other" + j + ":", "other" + j + "End");
				other.type = 3;
				other.names = ConfigParser.getStringArray(block, "imgname");
				other.xOffsets = ConfigParser.getIntArray(block, "posx");
				other.yOffsets = ConfigParser.getIntArray(block, "posy");
				part.others[j] = other;
			}
		}
		part.findSamePos = ConfigParser.sectionIntRows(section, "findSamePos:", "findSamePosEnd", "=");
		return part;
	}


    /**
     * Checks scene keys from last to first and takes the first uncollected one under the tap. It
     * plays sound 7, starts an explosion and a flying icon carrying slot i, and removes the key.
     * The key itself is only counted when the icon arrives, in update.
     */
    private void onKeyItemTap(float x, float y) {
        if (touchConsumed) return;
        touchHandled = false;
        if (keyItems == null) return;
        for (int i = keyItems.length - 1; i >= 0; i--) {
            if (keyItems[i] != null) {
            	if (!keyItems[i].removed && keyItems[i].hitTest(x, y)) {
            		touchConsumed = true;
            		playEventSound(7);
            		addTapEffect(keyItems[i]);
            		addHintEffect(keyItems[i], false, i);
            		keyItems[i].remove();
            		firstTouch = true;
            		touchHandled = true;
            		// The first key ever found stops the timer and shows a one-time tip dialog;
            		// firstFindKey is static.
            		if (firstFindKey) {
            			firstFindKey = false;
            			countdownTimer.stop();
            			AccountStore.saveAccount();
            			hintTip = false;
            			enterState(SCENE_TIP_DIALOG);
            		}
            		return;
            	}
            }
        }
    }

    /**
     * Set when a key or find-same item took the last tap; both handlers clear it before they
     * search.
     */
    private boolean touchHandled = false;

    /**
     * Switches to a screen after loading what it needs; the hint sound is stopped on every change.
     * currentState stays -1 while loading, so render and update match no case, and takes the new
     * value at the end.
     */
    private void enterState(int nextState) {
        this.nextState = (byte) nextState;
        this.currentState = -1;
        stopHintSound();
        switch (nextState) {
        case SCENE_OPENING:
            GameThread.showBackground = true;
            this.menuImages = new Bitmap[8];
            menuImages[0] = GraphicsUtil.loadBitmapById(R.drawable.op_bg);
            menuImages[1] = GraphicsUtil.loadBitmapById(levelImageIds[currentLevel][0]);
            menuImages[2] = GraphicsUtil.loadBitmapById(levelImageIds[currentLevel][1]);
            menuImages[3] = GraphicsUtil.loadBitmapById(levelImageIds[currentLevel][2]);
            menuImages[4] = GraphicsUtil.loadBitmapById(R.drawable.next);
            menuImages[5] = GraphicsUtil.loadBitmapById(R.drawable.back);
            menuImages[6] = GraphicsUtil.loadBitmapById(R.drawable.but_1);
            menuImages[7] = GraphicsUtil.loadBitmapById(R.drawable.but_0);
            int bw = menuImages[6].getWidth();
            int bh = menuImages[6].getHeight();
            // Back sits at x 50 and next ends at x 430, both at y 260; with a 100 px wide button
            // image, next spans 330 to 430.
            this.backButtonRect = new RectF(50, 260, bw+50, bh+260);
            this.nextButtonRect = new RectF(430-bw, 260, 430, bh+260);
            this.selectedButton = -1;
            TH.instance.postWhat(View.VISIBLE);
            break;
        case SCENE_PLAY:
            GameThread.showBackground = false;
            TH.instance.postWhat(View.INVISIBLE);
            break;
        case SCENE_WIN:
        	hintActive = false;
        	playResultSound(true);
            TH.instance.postWhat(View.VISIBLE);
            Log.d("passGame", "isFreeMode=" + MenuScreen.freeMode + ", isLite=" + true + ", level=" + currentLevel);
            popup = new ButtonPanel();
            popup.load(R.drawable.youwin, R.drawable.back, R.drawable.next);
            break;
        case SCENE_FAIL:
        	hintActive = false;
        	playResultSound(false);
            TH.instance.postWhat(View.VISIBLE);
            popup = new ButtonPanel();
            // A remaining time of 0 means the timer ran out and selects youlose; a fail with time
            // left, such as a type 6 part whose slots ran out, shows youlose2.
            int titleId = countdownTimer.getRemainingSeconds() == 0 ? R.drawable.youlose : R.drawable.youlose2;
            popup.load(titleId, R.drawable.back, R.drawable.retry);
            break;
        case SCENE_ALL_CLEAR:
            TH.instance.postWhat(View.VISIBLE);
            // The all-clear screen frees the whole game state, fonts included, before it loads its
            // own images.
            release();
            endImages = new Bitmap[4];
            endImages[0] = GraphicsUtil.loadBitmapById(R.drawable.op_bg);
            endImages[1] = GraphicsUtil.loadBitmapById(R.drawable.youwin);
            endImages[3] = GraphicsUtil.loadBitmapById(R.drawable.touch);
            break;
        case SCENE_TIP_DIALOG:
            TH.instance.postWhat(View.VISIBLE);
            if (dialogImages == null) {
                dialogImages = new Bitmap[3];
                dialogImages[0] = GraphicsUtil.loadBitmapById(R.drawable.bg);
                dialogImages[1] = GraphicsUtil.loadBitmapById(R.drawable.okq);
                dialogImages[2] = GraphicsUtil.loadBitmapById(R.drawable.ok1);
                dialogRect = new RectF();
                float dlgW = dialogImages[0].getWidth();
                float dlgH = dialogImages[0].getHeight();
                // Centers the dialog on the 480 by 320 layout, so a 300 by 200 frame lands at (90,
                // 60). The OK button is centered horizontally, 5 px above the frame's bottom.
                float dlgX = (480.0f - dlgW) / 2.0f;
                float dlgY = (320.0f - dlgH) / 2.0f;
                dialogRect.set(dlgX, dlgY, dlgX + dlgW, dlgY + dlgH);
                dialogButtonRect = new RectF();
                float btnW = dialogImages[1].getWidth();
                float btnH = dialogImages[1].getHeight();
                float btnX = dialogRect.centerX() - btnW / 2.0f;
                float btnY = dialogRect.bottom - 5 - btnH;
                dialogButtonRect.set(btnX, btnY, btnX + btnW, btnY + btnH);
            }
            // The picture depends on hintTip, which the caller sets just before entering this
            // screen.
            if (hintTip) {
                hintTipImage = GraphicsUtil.loadBitmapById(R.drawable.fdj);
            } else {
                keyTipImage = GraphicsUtil.loadBitmapById(R.drawable.ys);
            }
            break;
        case SCENE_MAP_SELECT:
            GameThread.showBackground = true;
            // Clears any scroll or intro state before building the map screen.
            resetTransition();
            loadMapSelect();
            TH.instance.postWhat(View.VISIBLE);
            break;
        case SCENE_PAUSE_MENU:
            loadMenuSelect();
            TH.instance.postWhat(View.VISIBLE);
            break;
        case SCENE_TUTORIAL:
            GameThread.showBackground = true;
            TH.instance.postWhat(View.VISIBLE);
            break;
        case SCENE_SCROLL_TUTORIAL:
            menuBackground = GraphicsUtil.loadBitmapById(R.drawable.op_bg);
            // Only a fresh scroll tutorial puts the sheet back past the right edge.
            if (scrollStep == 0) {
                scrollX = ScreenConfig.scaledWidth;
                scrollY = 0;
            }
            GameThread.showBackground = false;
            TH.instance.postWhat(View.VISIBLE);
            break;
        case SCENE_INTRO:
            GameThread.showBackground = true;
            menuBackground = GraphicsUtil.loadBitmapById(R.drawable.op_bg);
            // Shows the page for introStep and advances it.
            advanceIntro();
            TH.instance.postWhat(View.VISIBLE);
            break;
        case SCENE_PART_TUTORIAL:
            GameThread.showBackground = false;
            startTutorialStep(sceneStageIds[currentLevel][2]);
            TH.instance.postWhat(View.VISIBLE);
            break;
        }
        this.currentState = this.nextState;
    }

    /**
     * Covers a 12 by 8 grid at 40 px spacing, which is the whole 480 by 320 layout, with black
     * squares of side fadeSize, then shrinks them by 4 px per frame. From 40 the fade lasts 10
     * frames, and reaching 0 shows the first tips or starts the timer.
     */
    private void drawFadeOut(Canvas g, Paint p) {
        if (fadeSize > 0) {
            p.setStyle(Paint.Style.FILL);
            p.setColor(Color.BLACK);
            for (int i = 11; i >= 0; i--) {
                for (int j = 7; j >= 0; j--) {
                    int x = i * 40;
                    int y = j * 40;
                    g.drawRect(x, y, x + fadeSize, y + fadeSize, p);
                }
            }
            fadeSize -= 4;
            // This only works because fadeSize starts at 40, a multiple of 4; any other start
            // value would skip zero and never call showOpeningTips.
            if (fadeSize == 0) {
            	showOpeningTips();
            }
        }
    }

    /**
     * Builds the touch items for one part according to its type: 0 find differences, 2
     * word list, 3 figure list, 5 moving piece, 6 people and slots. The previous part's resources
     * are released first.
     */
    private void loadPart(LevelData section) {
        Log.d("loadTask", "start loadTask");
        System.gc();
        if (section == null) {
            Log.d("loadTask", "error: part is null");
            return;
        }
		releasePartResources();
		byte type = section.type;
		if (type == 0) {
			// Type 0 parts use the top line and their counter icons, and load the hint bubble only
			// while the touch-right tip is still due; other types use the bottom line.
			if (topLineImage == null || topLineImage.isRecycled()) {
				topLineImage = GraphicsUtil.loadBitmapById(R.drawable.line1);
			}
			differenceIcon = GraphicsUtil.loadBitmapById(R.drawable.dif);
			scrollIcon = GraphicsUtil.loadBitmapById(R.drawable.juanzhou);
			if (showTouchRightTip && (hintBubbleImage == null || hintBubbleImage.isRecycled())) {
				hintBubbleImage = GraphicsUtil.loadBitmapById(R.drawable.kuan);
			}
		} else if (bottomLineImage == null || bottomLineImage.isRecycled()) {
			bottomLineImage = GraphicsUtil.loadBitmapById(R.drawable.line2);
		}
		int[] indices;
		if (type == 5) {
			loadSlotImages();
			// The piece may roam over the background but not under the panel, so the width stops
			// at boardRect.left; loadLevel creates boardRect before the first loadPart.
			int levelWidth = Math.min(sceneBackground.getWidth(), (int) boardRect.left);
			int levelHeight = sceneBackground.getHeight();
			levelBounds = new Rect(0, 0, levelWidth, levelHeight);
			// The random start keeps the whole cell inside the bounds.
			int randX = GraphicsUtil.randomInt(0, levelWidth - cellWidth);
			int randY = GraphicsUtil.randomInt(0, levelHeight - cellHeight);
			movingPiece = new TouchButton();
			movingPiece.setBounds(randX, randY, randX + cellWidth, randY + cellHeight);
			scaleMatrix = new Matrix();
			// Zoom factor for the panel crop, computed in int arithmetic from the scaled and cell
			// sizes.
			scaleMatrix.postScale(scaledWidth / cellWidth, scaledHeight / cellHeight);
			// A zero cooldown and start time make the piece pause 500 ms and pick a direction on
			// its first update.
			moveStep = 1;
			moveCooldown = 0;
			moveStartTime = 0;
		} else if (type == 2 || type == 3) {
			int totalPatterns = section.pics.length;
			byte selectCount = section.total;
			// Picks total of the part's pic rows for the list; a null result leaves the part with
			// no list entries.
			indices = GraphicsUtil.randomIndices(totalPatterns, selectCount);
			if (indices == null) {
				return;
			}
			partItems = new TouchButton[selectCount];
			itemIndices = indices;
			for (int i = selectCount - 1; i >= 0; i--) {
				partItems[i] = new TouchButton();
				// Each pic row is pattern index, x, y; the pattern index selects the label and
				// image names from the word or figure table.
				int gi = section.pics[indices[i]][0];
				String labelName;
				String imageName;
				if (type == 2) {
					labelName = SceneLoader.findWords[gi][0];
					imageName = SceneLoader.findWords[gi][1];
				} else {
					labelName = SceneLoader.findFigure[gi][0];
					imageName = SceneLoader.findFigure[gi][1];
				}
				boolean foundDiff = containsInt(section.pixel, gi);
				int x = section.pics[indices[i]][1];
				int y = section.pics[indices[i]][2];
				partItems[i].initWithImage(labelName, imageName, x, y, foundDiff);
				partItems[i].loadImage();
			}
			// Heights give the space each list entry takes in the panel, 18 per word and 56 per
			// figure; drawPanel shrinks them as entries are found.
			if (partItemHeights == null) {
				partItemHeights = new int[selectCount];
				int itemHeight;
				if (type == 2) {
					itemHeight = 18;
				} else {
					itemHeight = 56;
				}
				for (int i = selectCount - 1; i >= 0; i--) {
					partItemHeights[i] = itemHeight;
				}
				Log.d("loadTask", "frenceItemH[0]=" + itemHeight);
			}
			// Every pattern, chosen or not, gets a scene label, so decoys are shown too; sprites
			// is indexed by pattern, matching itemIndices.
			indices = GraphicsUtil.identityIndices(totalPatterns);
			if (indices != null) {
				sprites = new ImageLabel[totalPatterns];
				for (int i = totalPatterns - 1; i >= 0; i--) {
					sprites[i] = new ImageLabel();
					int gi = section.pics[indices[i]][0];
					String imageName = type == 2 ? SceneLoader.findWords[gi][0] : SceneLoader.findFigure[gi][0];
					int x = section.pics[indices[i]][1];
					int y = section.pics[indices[i]][2];
					sprites[i].setLabel(imageName, x, y);
					sprites[i].loadImage();
				}
			}
		} else if (type == 6) {
			// At most six result slots; with total 4 only slots 2 to 5 are used, because onSlotTap
			// indexes them as 6 - slotsLeft.
			slotsLeft = Math.min(section.total, 6);
			personSprites = new AnimatedSprite[section.personCount];
			for (int i = personSprites.length - 1; i >= 0; i--) {
				personSprites[i] = buildSprite(section.persons[i]);
			}
			otherSprites = new AnimatedSprite[section.otherCount];
			for (int i = otherSprites.length - 1; i >= 0; i--) {
				otherSprites[i] = buildSprite(section.others[i]);
			}
			sceneImages = new Bitmap[3];
			for (int i = sceneImages.length - 1; i >= 0; i--) {
				// Overlay images named in columns 1 to 3 of the scene's imgAndNames row; column 0
				// is the background that loadLevel loads.
				sceneImages[i] = GraphicsUtil.loadBitmapByName(SceneLoader.imgAndNames[sceneId][i + 1]);
			}
			slotStates = new int[6];
			loadSlotImages();
		} else if (type == 0) {
			// Difference parts pick total of their pic rows the same way; each pattern index then
			// selects an image from findDifference.
			indices = GraphicsUtil.randomIndices(section.pics.length, section.total);
			if (indices == null) {
				return;
			}
			byte itemCount = section.total;
			partItems = new TouchButton[itemCount];
			itemIndices = indices;
			for (int i = itemCount - 1; i >= 0; i--) {
				partItems[i] = new TouchButton();
				int gi = section.pics[indices[i]][0];
				String imageName = SceneLoader.findDifference[gi];
				boolean foundDiff = containsInt(section.pixel, gi);
				int x = section.pics[indices[i]][1];
				int y = section.pics[indices[i]][2];
				partItems[i].init(imageName, x, y, foundDiff);
				partItems[i].loadImage();
			}
		}
		// Any part type may have find-same items; each image comes from findSame by pattern index.
		if (section.findSamePos != null) {
			int groupCount = section.findSamePos.length;
			findSameItems = new TouchButton[groupCount];
			for (int i = groupCount - 1; i >= 0; i--) {
				findSameItems[i] = new TouchButton();
				int patternIndex = section.findSamePos[i][0];
				int x = section.findSamePos[i][1];
				int y = section.findSamePos[i][2];
				String imageName = SceneLoader.findSame[patternIndex];
				boolean foundDiff = containsInt(section.pixel, patternIndex);
				findSameItems[i].init(imageName, x, y, foundDiff);
				findSameItems[i].loadImage();
			}
		}
		System.gc();
		Log.d("loadTask", "loadTask finished");
	}

	/**
	 * Starts an explosion centered on the item's hit area; the list is created on first use.
	 */
	private void addTapEffect(TouchButton item) {
		if (tapMarks == null) {
			tapMarks = new ArrayList<Explosion>();
		}
		float cx = item.hitArea.centerX();
		float cy = item.hitArea.centerY();
		Explosion effect = new Explosion(cx, cy);
		tapMarks.add(effect);
	}

	/**
	 * Starts a flying icon from the item's top-left corner. isHint true marks a hint reward and
	 * false a key reward; keySlot is the key's index in keyItems, or -1 for hints.
	 */
	private void addHintEffect(TouchButton item, boolean isHint, int keySlot) {
		if (hintMarks == null) {
			hintMarks = new ArrayList<HintSprite>();
		}
		float cx = item.hitArea.left;
		float cy = item.hitArea.top;
		HintSprite hintEffect = new HintSprite(cx, cy, isHint);
		hintEffect.keySlot = keySlot;
		hintMarks.add(hintEffect);
	}

	/**
	 * When TH.toggles[2] is set and sounds are not released, pauses all sounds and plays 8 for a
	 * win or 9 for a fail.
	 */
	private static void playResultSound(boolean won) {
		if (TH.toggles[2] && !SoundManager.released) {
			TH.soundManager.pauseAll();
			int soundId = won ? 8 : 9;
			TH.soundManager.play(soundId, false);
		}
	}

	/**
	 * Reuses or creates the shared tutorial box and gives it the text ids to show.
	 */
	private void startTutorialStep(int[] noticeKinds) {
		if (tutorialBox == null) {
			tutorialBox = new HintBox();
		}
		tutorialBox.setText(noticeKinds);
	}

	/**
	 * Linear search; a null or empty array holds nothing.
	 */
	private static boolean containsInt(int[] arr, int val) {
		if (arr == null || arr.length == 0) {
			return false;
		}
		for (int i = arr.length - 1; i >= 0; i--) {
			if (arr[i] == val) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same flow as onKeyItemTap, applied to find-same items: the flying icon is a hint reward, and
	 * the first find ever stops the timer and opens the hint tip dialog.
	 */
	private void onItemFindTap(float x, float y) {
		if (touchConsumed) return;
		touchHandled = false;
		if (findSameItems == null) return;
		for (int i = findSameItems.length - 1; i >= 0; i--) {
			if (findSameItems[i] != null) {
				if (!findSameItems[i].removed && findSameItems[i].hitTest(x, y)) {
					touchConsumed = true;
					playEventSound(7);
					addTapEffect(findSameItems[i]);
					addHintEffect(findSameItems[i], true, -1);
					findSameItems[i].remove();
					firstTouch = true;
					touchHandled = true;
					if (firstFindHint) {
						firstFindHint = false;
						countdownTimer.stop();
						AccountStore.saveAccount();
						hintTip = true;
						enterState(SCENE_TIP_DIALOG);
					}
					return;
				}
			}
		}
	}

	/**
	 * Plays only effect ids 4 to 7, ignoring any other id, and does nothing when TH.toggles[2] is
	 * off. Any of those four still playing is stopped first, so two of them never overlap.
	 */
	private static void playEventSound(int soundId) {
		if (!TH.toggles[2]) {
			return;
		}
		if (soundId != 4 && soundId != 5 && soundId != 6 && soundId != 7) {
			return;
		}
		if (!SoundManager.released) {
			if (TH.soundManager.players[4].isPlaying()) {
				TH.soundManager.stopSound(4);
			}
			if (TH.soundManager.players[5].isPlaying()) {
				TH.soundManager.stopSound(5);
			}
			if (TH.soundManager.players[6].isPlaying()) {
				TH.soundManager.stopSound(6);
			}
			if (TH.soundManager.players[7].isPlaying()) {
				TH.soundManager.stopSound(7);
			}
		}
		if (!SoundManager.released) {
			TH.soundManager.play(soundId, false);
		}
	}

	/**
	 * Draws the play screen back to front: scene, keys, find-same items, then either the type 6
	 * scene or the labels and difference items, then the panel, effects, popups and the fade.
	 */
	private void drawGame(Canvas g) {
		Paint p = new Paint();
		drawBackground(g);
		drawKeyItems(g);
		drawFindSameItems(g);
        if (currentPart.type == 6) {
            drawSlotScene(g);
        } else {
            drawSprites(g);
            drawPartItems(g);
        }
		drawPanel(g);
		drawTapMarks(g);
		drawHintMarks(g);
		if (attPopup != null) {
			attPopup.draw(g);
		}
		if (hintActive && !hintTarget.removed) {
			// Alternates explosion frames 4 and 3, using 4 when hintAnimFrame is a multiple of 4;
			// the counter runs from 16 down to -1 and then restarts.
			int animIndex = hintAnimFrame % 4 == 0 ? 2 : 3;
			int frameIdx = 6 - animIndex;
			g.drawBitmap(Explosion.frames[frameIdx], hintTarget.hitArea.centerX()
					- Explosion.halfWidths[frameIdx], hintTarget.hitArea.centerY()
					- Explosion.halfHeights[frameIdx], null);
			if (hintAnimFrame-- < 0) {
				hintAnimFrame = 16;
			}
		}
		if (touchRightPopup != null) {
			// The bubble shows while the counter is above 8, which gives 8 frames on and 9 frames
			// off per cycle.
			if (hintAnimFrame > 8) {
				g.drawBitmap(hintBubbleImage, 200.0f, 3.0f, null);
			}
			touchRightPopup.draw(g);
			if (--hintAnimFrame < 0) {
				hintAnimFrame = 16;
			}
		} else if (templePopup != null) {
			templePopup.draw(g);
		}
		drawFadeOut(g, p);
	}

	/**
	 * Expands levelFlagMask into levelUnlocked, where bit i unlocks level i. A mask of 5 (binary
	 * 101) unlocks levels 0 and 2, and 255 unlocks all eight.
	 */
	public static void updateLevelUnlocks() {
		Log.d("setLevActive", "levelFlag=" + levelFlagMask);
		if (levelUnlocked == null) {
			levelUnlocked = new boolean[8];
		}
		for (int i = 7; i >= 0; i--) {
			levelUnlocked[i] = (levelFlagMask & (1 << i)) != 0;
		}
	}

	/**
	 * Takes the last unfound list item under the tap, plays sound 4, counts the find and removes
	 * the item. For word and figure parts, its scene label at itemIndices[i] is recycled as well.
	 */
	private void onPartItemTap(float x, float y) {
		if (partItems == null) return;
		for (int i = partItems.length - 1; i >= 0; i--) {
			if (!partItems[i].removed && partItems[i].hitTest(x, y)) {
				TouchButton item = partItems[i];
				playEventSound(4);
				touchConsumed = true;
				addTapEffect(item);
				item.remove();
				foundCount++;
				firstTouch = true;
				// Ends the hint highlight once its target is gone.
				if (hintActive && hintTarget != null && hintTarget.removed) {
					hintActive = false;
					hintAnimFrame = 0;
				}
				if (currentPart.type == 2 || currentPart.type == 3) {
					sprites[itemIndices[i]].recycle();
					sprites[itemIndices[i]] = null;
				}
				return;
			}
		}
	}

	/**
	 * Passes taps to the tutorial box. On dismissal play starts; when the box is waiting, the
	 * scroll tutorial moves to step.
	 */
	private void updateTutorial(int step) {
		if (tutorialBox == null) return;
		if (TouchInput.isPressed()) {
			float px = TouchInput.current.x;
			float py = TouchInput.current.y;
			tutorialBox.onTap(px, py);
		}
		if (TouchInput.isReleased()) {
			tutorialBox.advance();
			if (tutorialBox.isDismissed()) {
				tutorialBox.release();
				tutorialBox = null;
				resetTransition();
				enterState(SCENE_PLAY);
				showOpeningTips();
			} else if (tutorialBox.isWaiting()) {
				scrollStep = step;
				tutorialBox.release();
				tutorialBox = null;
			}
		}
	}

	private void drawBackground(Canvas g) {
		g.drawBitmap(sceneBackground, 0.0f, 0.0f, null);
	}

	private Bitmap sceneBackground;

	/**
	 * Each tap in a type 6 part uses up one slot. A hit on a person counts while foundCount is
	 * below total and marks the slot 1; a tap on no person plays sound 5 and marks the slot -1.
	 * With slotsLeft at 6 the first tap fills slot 0, and when slotsLeft reaches 0 the timer stops
	 * and update ends the part.
	 */
	private void onSlotTap(float x, float y) {
		if (personSprites != null) {
			int i = personSprites.length - 1;
			boolean hit = false;
			for (; !hit && i >= 0; i--) {
				if (personSprites[i].hitTest(x, y)) {
					playEventSound(4);
					if (foundCount < currentPart.total) {
						addTapEffect(personSprites[i]);
						foundCount++;
                        slotStates[6 - slotsLeft] = 1;
						touchConsumed = true;
						firstTouch = true;
					}
					hit = true;
				}
			}
			if (!hit) {
				playEventSound(5);
                slotStates[6 - slotsLeft] = -1;
			}
		}
        if (--slotsLeft == 0) {
            countdownTimer.stop();
        }
	}

	/**
	 * Draws the right panel for the part type: frame, timer and hint count for list and difference
	 * parts, the zoom view and found markers for type 5, the remaining count for type 0, and the
	 * scrolling list for types 2 and 3. The pause button is drawn for every type.
	 */
	private void drawPanel(Canvas g) {
		if (currentPart.type == 0) {
			g.drawBitmap(topLineImage, 0, 0, null);
		} else {
			g.drawBitmap(bottomLineImage, 0, 0, null);
		}
		if (currentPart.type != 5 && currentPart.type != 6) {
			g.drawBitmap(panelBackground, boardRect.left, boardRect.top, null);
			g.drawBitmap(timerFrameImage, boardRect.left + GraphicsUtil.scaleFloat(18),
					boardRect.top + GraphicsUtil.scaleFloat(135), null);
			g.drawBitmap(lensRingImage, boardRect.left + GraphicsUtil.scaleFloat(16),
					boardRect.top + GraphicsUtil.scaleFloat(110), null);
			if (currentPart.type != 0) {
				g.drawBitmap(scrollFooterImage, boardRect.left - 4, boardRect.top + GraphicsUtil.scaleFloat(165), null);
			}
		}
		if (hintActive) {
			g.drawBitmap(magnifierImage, boardRect.left + GraphicsUtil.scaleFloat(12),
					boardRect.top + GraphicsUtil.scaleFloat(110), null);
		}
		if (currentPart.type == 5) {
			g.drawBitmap(zoomImages[0], boardRect.left, boardRect.top, null);
			if (movingPiece != null && movingPiece.hitArea != null) {
				RectF r = movingPiece.hitArea;
				// Crops the piece's area from the background, scaled by scaleMatrix, into a new
				// bitmap each frame and recycles it after drawing.
				Bitmap piece = Bitmap.createBitmap(sceneBackground, (int) r.left, (int) r.top, (int) r.width(),
						(int) r.height(), scaleMatrix, true);
				g.drawBitmap(piece, boardRect.left + GraphicsUtil.scaleFloat(10),
						boardRect.top + GraphicsUtil.scaleFloat(118), null);
				piece.recycle();
			}
			g.drawBitmap(zoomImages[1], boardRect.left, boardRect.top + GraphicsUtil.scaleFloat(114), null);
			// Draws up to six found markers at the slot positions.
			int shown = Math.min(6, foundCount);
			for (int i = shown - 1; i >= 0; i--) {
                g.drawBitmap(zoomImages[2], slotPositions[0][i], slotPositions[1][i], null);
			}
		} else if (currentPart.type == 0) {
			g.drawBitmap(scrollIcon, boardRect.left - GraphicsUtil.scaleFloat(3),
					boardRect.top + GraphicsUtil.scaleFloat(165), null);
			g.drawBitmap(differenceIcon, boardRect.left, boardRect.top + GraphicsUtil.scaleFloat(235), null);
			float ox = boardRect.left + GraphicsUtil.scaleFloat(58);
			float oy = boardRect.top + GraphicsUtil.scaleFloat(275);
			// Shows how many differences remain, total minus found.
			GraphicsUtil.drawNumber(g, fontBitmaps[2], fontCharLayout[2], 2,
					String.valueOf(currentPart.total - foundCount), ox, oy, false);
		} else if ((currentPart.type == 2 || currentPart.type == 3) && partItems != null) {
			float top;
			float left;
			float height;
			int gap;
			int visibleCount;
			// Words show 8 rows of 18 px (144 px visible) and shrink 2 px per frame; figures show
			// 3 rows of 56 px (168 px) and shrink 8 px per frame, so a found figure collapses in 7
			// frames.
			top = boardRect.top + 133.0f;
			if (currentPart.type == 2) {
				left = boardRect.centerX() - 44.0f;
				gap = 18;
				visibleCount = 8;
				height = 2.0f;
			} else {
				left = boardRect.centerX() - 35.0f;
				gap = 56;
				visibleCount = 3;
				height = 8.0f;
			}
			g.save(Canvas.CLIP_SAVE_FLAG);
			g.clipRect(left, top, 480.0f, top + visibleCount * gap);
			// 已找到的条目逐帧收起，后面的条目随之上移
			for (int i = partItems.length - 1; i >= 0; i--) {
				if (!partItems[i].removed) {
					float dy = 0.0f;
					// An entry's y is the sum of the heights of the entries above it; a found word
					// at 18 px reaches 0 after 9 frames, and the entries below move up as it
					// shrinks.
					for (int k = 0; k < i; k++) {
						dy += partItemHeights[k];
					}
					g.drawBitmap(partItems[i].overlayImage, left, top + dy, null);
				}
				if (partItems[i].removed && partItemHeights[i] > 0) {
					partItemHeights[i] -= (int) height;
				}
				if (partItemHeights[i] < 0) {
					partItemHeights[i] = 0;
				}
			}
			g.restore();
		}
		countdownTimer.draw(g, boardRect.left + GraphicsUtil.scaleFloat(51), boardRect.top + GraphicsUtil.scaleFloat(78));
		if (currentPart.type != 5 && currentPart.type != 6) {
			GraphicsUtil.drawNumberPair(g, fontBitmaps[0], fontCharLayout[0], 0, null, String.valueOf(hintCount),
					boardRect.left + GraphicsUtil.scaleFloat(65), boardRect.top + GraphicsUtil.scaleFloat(136));
		}
		Bitmap pauseIcon = pausePressed ? pausePressedImage : pauseImage;
		// The pause icon is drawn 15 px left of its hit area.
		float px = pauseButtonRect.left - 15;
		float py = pauseButtonRect.top;
		g.drawBitmap(pauseIcon, px, py, null);
	}

	private void drawKeyItems(Canvas g) {
		if (keyItems == null) return;
		for (int i = keyItems.length - 1; i >= 0; i--) {
			if (keyItems[i] != null && !keyItems[i].removed) {
				g.drawBitmap(keyItems[i].image, keyItems[i].posX, keyItems[i].posY, null);
			}
		}
	}

	/**
	 * Frees the opening card images; it needs the menuImages that enterState(SCENE_OPENING)
	 * loaded.
	 */
	private void releaseMenuImages() {
		for (int i = menuImages.length - 1; i >= 0; i--) {
			GraphicsUtil.recycleBitmap(menuImages[i]);
		}
		this.menuImages = null;
		this.backButtonRect = null;
		this.nextButtonRect = null;
	}

	private void drawFindSameItems(Canvas g) {
		if (findSameItems == null) return;
		for (int i = findSameItems.length - 1; i >= 0; i--) {
			if (findSameItems[i] != null && !findSameItems[i].removed) {
				g.drawBitmap(findSameItems[i].image, findSameItems[i].posX, findSameItems[i].posY, null);
			}
		}
	}

	/**
	 * Frees everything loadPart built, plus the tip dialog, the line and icon bitmaps, and
	 * currentPart. Each array block checks its field first, so parts of other types are skipped.
	 */
	private void releasePartResources() {
		if (sprites != null) {
			for (int i = sprites.length - 1; i >= 0; i--) {
				if (sprites[i] != null) {
					sprites[i].recycle();
					sprites[i] = null;
				}
			}
			sprites = null;
		}
		if (findSameItems != null) {
			for (int i = findSameItems.length - 1; i >= 0; i--) {
				if (findSameItems[i] != null) {
					findSameItems[i].recycle();
					findSameItems[i] = null;
				}
			}
			findSameItems = null;
		}
		if (dialogImages != null) {
			for (int i = dialogImages.length - 1; i >= 0; i--) {
				GraphicsUtil.recycleBitmap(dialogImages[i]);
			}
			dialogRect = null;
			dialogButtonRect = null;
			dialogImages = null;
		}
		if (zoomImages != null) {
			for (int i = zoomImages.length - 1; i >= 0; i--) {
				GraphicsUtil.recycleBitmap(zoomImages[i]);
			}
			zoomImages = null;
            slotPositions = null;
		}
		if (partItems != null) {
			for (int i = partItems.length - 1; i >= 0; i--) {
				if (partItems[i] != null) {
					partItems[i].recycle();
					partItems[i] = null;
				}
			}
		}
		partItems = null;
		itemIndices = null;
		partItemHeights = null;
		if (movingPiece != null) {
			movingPiece.recycle();
			movingPiece = null;
			scaleMatrix = null;
			levelBounds = null;
		}
		if (personSprites != null) {
			for (int i = personSprites.length - 1; i >= 0; i--) {
				personSprites[i].recycle();
			}
			personSprites = null;
		}
		GraphicsUtil.recycleAll(sceneImages);
		sceneImages = null;
        slotStates = null;
		if (otherSprites != null) {
			for (int i = otherSprites.length - 1; i >= 0; i--) {
				otherSprites[i].recycle();
			}
			otherSprites = null;
		}
		GraphicsUtil.recycleBitmap(topLineImage);
		GraphicsUtil.recycleBitmap(bottomLineImage);
		GraphicsUtil.recycleBitmap(differenceIcon);
		GraphicsUtil.recycleBitmap(scrollIcon);
		GraphicsUtil.recycleBitmap(hintBubbleImage);
		currentPart = null;
		System.gc();
	}

	private void drawPartItems(Canvas g) {
		if (partItems == null || currentPart.type != 0) return;
		for (int i = partItems.length - 1; i >= 0; i--) {
			if (!partItems[i].removed) {
				g.drawBitmap(partItems[i].image, partItems[i].posX, partItems[i].posY, null);
			}
		}
	}

	/**
	 * Drops the parsed parts, the level-wide bitmaps that loadLevel loads with part 0 and the key
	 * items, then frees the current part. sceneBackground and the panel images are recycled
	 * without a null check, so this call must follow a loadLevel.
	 */
	private void releaseLevelResources() {
		this.currentState = -1;
		hasHiddenPart = false;
		if (parts != null) {
			for (int i = parts.length - 1; i >= 0; i--) {
				LevelData part = parts[i];
				part.notice = null;
				part.pixel = null;
				part.pics = null;
				part.findSamePos = null;
				part.persons = null;
				part.others = null;
				parts[i] = null;
			}
			parts = null;
		}
		sceneBackground.recycle();
		panelBackground.recycle();
		pauseImage.recycle();
		pausePressedImage.recycle();
		GraphicsUtil.recycleBitmap(timerFrameImage);
        GraphicsUtil.recycleBitmap(lensRingImage);
        GraphicsUtil.recycleBitmap(extraSignImage);
        GraphicsUtil.recycleBitmap(scrollFooterImage);
		GraphicsUtil.recycleBitmap(magnifierImage);
		if (keyItems != null) {
			for (int i = keyItems.length - 1; i >= 0; i--) {
				if (keyItems[i] != null) {
					keyItems[i].recycle();
					keyItems[i] = null;
				}
			}
			keyItems = null;
		}
		releasePartResources();
	}

	private void drawSprites(Canvas g) {
		if (sprites == null) return;
		for (int i = sprites.length - 1; i >= 0; i--) {
			if (sprites[i] != null) {
				g.drawBitmap(sprites[i].image, sprites[i].posX, sprites[i].posY, null);
			}
		}
	}

	private void updateSound() {
		// Music channel 0 plays on the map screen and channel 1 plays everywhere else; only one
		// of them runs at a time.
		if (currentState != SCENE_MAP_SELECT) {
			if (!SoundManager.released && TH.soundManager.players[0].isPlaying()) {
				TH.soundManager.stopSound(0);
			}
			// Music plays only when TH.toggles[1] is set; the opposite channel is stopped either
			// way.
			if (TH.toggles[1] && !SoundManager.released && !TH.soundManager.players[1].isPlaying()) {
				TH.soundManager.play(1, true);
			}
		} else {
			if (!SoundManager.released && TH.soundManager.players[1].isPlaying()) {
				TH.soundManager.stopSound(1);
			}
			if (TH.toggles[1] && !SoundManager.released && !TH.soundManager.players[0].isPlaying()) {
				TH.soundManager.play(0, true);
			}
		}
	}

	private void drawTapMarks(Canvas g) {
		if (tapMarks == null || tapMarks.isEmpty()) return;
		for (int i = tapMarks.size() - 1; i >= 0; i--) {
			tapMarks.get(i).draw(g);
		}
	}

	/**
	 * Stops the looping low-time warning, sound 10.
	 */
	private static void stopHintSound() {
		if (TH.toggles[2] && !SoundManager.released && TH.soundManager.players[10].isPlaying()) {
			TH.soundManager.stopSound(10);
		}
	}

	private void drawHintMarks(Canvas g) {
		if (hintMarks == null || hintMarks.isEmpty()) return;
		for (int i = hintMarks.size() - 1; i >= 0; i--) {
			HintSprite effect = hintMarks.get(i);
			effect.draw(g);
		}
	}

	/**
	 * Hands control to the menu screen in its state 1.
	 */
	private static void returnToMenu() {
		GameThread.setState(GameThread.MENU);
		MenuScreen.getInstance().setState(1);
	}

	/**
	 * People are drawn clipped to the left panel and then covered by scene overlays 2, 1 and 0, so
	 * they show only through gaps in those images. The others and the slot markers go on top, with
	 * a miss marker drawn 3 px in from its slot.
	 */
	private void drawSlotScene(Canvas g) {
		g.drawBitmap(zoomImages[0], boardRect.left, boardRect.top, null);
		if (personSprites != null) {
			g.save(Canvas.CLIP_SAVE_FLAG);
			g.clipRect(leftPanelRect);
			for (int i = personSprites.length - 1; i >= 0; i--) {
				personSprites[i].draw(g);
			}
			g.restore();
		}
        g.drawBitmap(sceneImages[2], 124.0f, 30.0f, null);
        g.drawBitmap(sceneImages[1], 147.0f, 243.0f, null);
        g.drawBitmap(sceneImages[0], 0.0f, 0.0f, null);
		if (otherSprites != null) {
			for (int i = otherSprites.length - 1; i >= 0; i--) {
				otherSprites[i].draw(g);
			}
		}
        for (int i = 5; i >= 0; i--) {
            if (slotStates[i] > 0) {
                g.drawBitmap(zoomImages[2], slotPositions[0][i], slotPositions[1][i], null);
            } else if (slotStates[i] < 0) {
                g.drawBitmap(zoomImages[3], slotPositions[0][i] + 3, slotPositions[1][i] + 3, null);
            }
        }
	}

	/**
	 * Goes to the next regular part. After the last regular part, it goes to the hidden part if
	 * the level has one and keysCollected reaches keyRequired; otherwise it frees the level and
	 * returns to the map. Each part loads through loadLevel, which reuses the parsed parts when
	 * partIndex is above 0.
	 */
	private void nextPart() {
		if (partIndex < partCount - 1) {
			Log.d("clickOnEndPass", "curPartIdx=" + partIndex + ",  next part");
			releasePartResources();
			partIndex++;
			loadLevel();
		} else if (partIndex == partCount - 1 && hasHiddenPart && keysCollected >= keyRequired) {
			Log.d("clickOnEndPass", "curPartIdx=" + partIndex + ", hidden part");
			releasePartResources();
			partIndex++;
			loadLevel();
		} else {
			releaseLevelResources();
			partIndex = 0;
			enterState(SCENE_MAP_SELECT);
		}
	}

	/**
	 * Normal (row 0) and highlighted (row 1) map button images, one column per level.
	 */
	private static final int[][] mapImageIds = {
		{R.drawable.map11, R.drawable.map21, R.drawable.map31, R.drawable.map41, R.drawable.map51, R.drawable.map61, R.drawable.map71, R.drawable.map81},
		{R.drawable.map12, R.drawable.map22, R.drawable.map32, R.drawable.map42, R.drawable.map52, R.drawable.map62, R.drawable.map72, R.drawable.map82}
	};
	/**
	 * Top-left corner of each level's map button.
	 */
	private static final int[][] mapButtonPos = {
		{46, 46},
		{134, 78},
		{45, 106},
		{67, 144},
		{98, 184},
		{236, 123},
		{269, 173},
		{282, 220}
	};
	/**
	 * Top-left corner of each level's lock icon, drawn in place of the button while the level is
	 * locked.
	 */
	private static final int[][] mapLockPos = {
		{35, 46},
		{147, 83},
		{61, 114},
		{74, 151},
		{103, 189},
		{236, 129},
		{292, 181},
		{308, 228}
	};
    /**
     * Filled from levelFlagMask by updateLevelUnlocks, which must run before the map screen is
     * drawn or touched.
     */
    public static boolean[] levelUnlocked;

	/**
	 * selectedMap holds the pressed level, -1 for the back button, or -99 for nothing pressed.
	 */
	private void drawMapSelect(Canvas g) {
		g.drawBitmap(mapBackground, 0.0f, 0.0f, null);
		for (int i = 7; i >= 0; i--) {
			if (levelUnlocked[i]) {
				int idx = selectedMap == i ? 1 : 0;
				g.drawBitmap(mapImages[idx][i], mapRects[i].left, mapRects[i].top, null);
			} else {
				g.drawBitmap(mapLockImage, mapLockPos[i][0], mapLockPos[i][1], null);
			}
		}
		Bitmap backBtn = selectedMap == -1 ? mapBackSelected : mapBackNormal;
		float rx = mapBackRect.left;
		float ry = mapBackRect.top;
		g.drawBitmap(backBtn, rx, ry, null);
	}

	/**
	 * Spends a hint unless one is already active, none are left, or every target has been found.
	 * For type 5 the target is the moving piece; for list and difference parts it is the first
	 * unfound list item.
	 */
	private void useHint() {
		if (hintActive) return;
		if (hintCount <= 0 || foundCount >= currentPart.total) return;
		playEventSound(6);
		if (currentPart.type == 5) {
			hintTarget = movingPiece;
		} else if (currentPart.type != 6) {
			for (int i = 0; i < partItems.length; i++) {
				if (!partItems[i].removed) {
					hintTarget = partItems[i];
					break;
				}
			}
		}
		hintAnimFrame = 16;
		hintCount--;
		hintActive = true;
	}

	/**
	 * A pressed button uses the dark label, shifted 4 px right and 2 px down; the quit
	 * confirmation popup is drawn over the menu.
	 */
	private void drawMenuSelect(Canvas g) {
		g.drawBitmap(menuBackgroundImage, 0.0f, 0.0f, null);
		for (int i = 2; i >= 0; i--) {
			Bitmap btnTex = selectedMenuButton == i ? menuButtonPressedImage : menuButtonImage;
			float bx = menuButtonRects[i].left;
			float by = menuButtonRects[i].top;
			g.drawBitmap(btnTex, bx, by, null);
			Bitmap label;
			float lx;
			float ly;
			if (selectedMenuButton == i) {
				label = menuButtonImages[1][i];
				lx = menuButtonRects[i].centerX() - label.getWidth() / 2 + 4.0f;
				ly = menuButtonRects[i].centerY() - label.getHeight() / 2 + 2.0f;
			} else {
				label = menuButtonImages[0][i];
				lx = menuButtonRects[i].centerX() - label.getWidth() / 2 + 0.0f;
				ly = menuButtonRects[i].centerY() - label.getHeight() / 2 + 0.0f;
			}
			g.drawBitmap(label, lx, ly, null);
		}
		if (popup != null) {
			popup.draw(g);
		}
	}

	/**
	 * Loads the part at partIndex and shows its opening card. For part 0 it first reads
	 * lev<currentLevel>.txt, parses every part with the hidden one at index partCount, sets the
	 * hints, loads the keys and the level-wide images, and builds the panel layout once; later
	 * parts only call loadPart. Each call resets the effects, found count, timer and fade.
	 */
	private void loadLevel() {
        currentState = -1;
		if (tapMarks != null) {
			tapMarks.clear();
		}
		if (hintMarks != null) {
			hintMarks.clear();
		}
		foundCount = 0;
		scoreAdded = false;
		if (partIndex == 0) {
            Log.d("readLevScript", "------------level " + currentLevel + "------------");
			String script = ConfigParser.readAssetText("lev" + currentLevel + ".txt");
			sceneId = ConfigParser.getByte(script, "sceneID");
            Log.d("readLevScript", "sceneID=" + sceneId);
			partCount = ConfigParser.getByte(script, "parts");
            Log.d("readLevScript", "parts=" + partCount);
			String hiddenBlock = ConfigParser.substringBetween(script, "openHidden:", "openHiddenEnd");
			// A level has a hidden part only when its script contains an openHidden block.
			hasHiddenPart = hiddenBlock != null;
            Log.d("readLevScript", "haveHidden=" + hasHiddenPart);
			if (hasHiddenPart) {
				parts = new LevelData[partCount + 1];
				keyRequired = ConfigParser.getByte(hiddenBlock, "getKey");
				parts[partCount] = parseLevelPart(hiddenBlock);
			} else {
				parts = new LevelData[partCount];
			}
			for (int i = partCount - 1; i >= 0; i--) {
				String part = ConfigParser.substringBetween(script, "part" + i + ":", "part" + i + "End");
				parts[i] = parseLevelPart(part);
			}
			nextLevel = ConfigParser.getByte(script, "nextLev");
            Log.d("readLevScript", "nextLev=" + nextLevel);
			// In free play mode every level starts with 3 hints;
			// otherwise the level starts with initialHintCount.
			hintCount = MenuScreen.freeMode ? 3 : initialHintCount;
			Log.d("readLevScript", "read level date end.");
			loadKeyItems();
			sceneBackground = GraphicsUtil.loadBitmapByName(SceneLoader.imgAndNames[sceneId][0]);
			panelBackground = GraphicsUtil.loadBitmapById(R.drawable.zhaobg2);
			pauseImage = GraphicsUtil.loadBitmapById(R.drawable.pause);
			pausePressedImage = GraphicsUtil.loadBitmapById(R.drawable.pause_1);
			magnifierImage = GraphicsUtil.loadBitmapById(R.drawable.fdj1);
			timerFrameImage = GraphicsUtil.loadBitmapById(R.drawable.kuan2);
			lensRingImage = GraphicsUtil.loadBitmapById(R.drawable.fdj2);
			extraSignImage = GraphicsUtil.loadBitmapById(R.drawable.ys3);
			scrollFooterImage = GraphicsUtil.loadBitmapById(R.drawable.juanzhou);
			// Layout rectangles are built once and reused across levels; release nulls boardRect
			// and leftPanelRect, so the next load rebuilds them.
			if (boardRect == null) {
				// The panel sits on the right edge of the 480 by 320 layout and is as wide as
				// zhaobg2, so a 120 px image starts at x 360.
				boardRect = new RectF(480 - panelBackground.getWidth(), 0.0f, 480.0f, 320.0f);
			}
			if (leftPanelRect == null) {
				leftPanelRect = new RectF(0.0f, 0.0f, boardRect.left, 480.0f);
			}
			if (hintButtonRect == null) {
				hintButtonRect = new RectF(boardRect.left + GraphicsUtil.scaleFloat(25), boardRect.top
						+ GraphicsUtil.scaleFloat(110), boardRect.left + GraphicsUtil.scaleFloat(65),
						boardRect.top + GraphicsUtil.scaleFloat(160));
			}
			if (HintSprite.hintPos == null) {
				HintSprite.loadAssets();
			}
			if (pauseButtonRect == null) {
				// The pause button area spans from 20 px inside the panel to its right edge, at
				// the panel's bottom.
				pauseButtonRect = new RectF(boardRect.left + 20, boardRect.bottom - pauseImage.getHeight(),
						boardRect.right, boardRect.bottom);
			}
			loadPart(parts[0]);
			levelScore = 0;
		} else {
			loadPart(parts[partIndex]);
		}
		this.currentPart = parts[partIndex];
		if (countdownTimer == null) {
			countdownTimer = new CountdownTimer();
		} else {
			countdownTimer.stop();
		}
		countdownTimer.setTime(currentPart.time);
		// Starts the black-square fade that drawFadeOut shrinks.
		fadeSize = 40;
		previousTapTime = 0;
		firstTouch = true;
		hintActive = false;
		hintAnimFrame = 0;
		enterState(SCENE_OPENING);
	}

	/**
	 * Builds the scene's uncollected keys from the keyPos.txt block scene<sceneId>; it does
	 * nothing once keyState reaches the scene's key count.
	 */
	private void loadKeyItems() {
		if (SceneLoader.keyState[sceneId] == SceneLoader.keys[sceneId]) {
			return;
		}
		String content = ConfigParser.readAssetText("keyPos.txt");
		int[][] positions = ConfigParser.sectionIntRows(content, "scene" + sceneId + ":", "scene" + sceneId + "End", "=");
		int count = positions.length;
		keyItems = new TouchButton[count];
		for (int j = count - 1; j >= 0; j--) {
			Log.d("loadKeyTask", "keyIsFound[" + sceneId + "][" + j + "]=" + SceneLoader.keyGot[sceneId][j]);
			if (!SceneLoader.keyGot[sceneId][j]) {
				keyItems[j] = new TouchButton();
				int patternIndex = positions[j][0];
				String imageName = SceneLoader.findSame[patternIndex];
				// Each row is pattern index, x, y, with the positions scaled by
				// GraphicsUtil.scaleFloat.
				float cx = GraphicsUtil.scaleFloat(positions[j][1]);
				float cy = GraphicsUtil.scaleFloat(positions[j][2]);
				keyItems[j].init(imageName, cx, cy, false);
				keyItems[j].loadImage();
			}
		}
	}

    /**
     * Type 6 taps left, at most 6; reaching 0 ends the part.
     */
    private int slotsLeft;
    /** 面板背景、放大框、命中标记和错误标记 */
    private Bitmap[] zoomImages;
    /** 六个结果标记的坐标，[0]为x，[1]为y */
    private float[][] slotPositions;
    /**
     * Result per slot: 1 for a hit, -1 for a miss, 0 for unused.
     */
    private int[] slotStates;

    /**
     * Loads the zoom panel and marker images and lays out six marker slots.
     */
    private void loadSlotImages() {
        zoomImages = new Bitmap[4];
        zoomImages[0] = GraphicsUtil.loadBitmapById(R.drawable.zhaobg2);
        zoomImages[1] = GraphicsUtil.loadBitmapById(R.drawable.zhao_1);
        zoomImages[2] = GraphicsUtil.loadBitmapById(R.drawable.zhao4);
        zoomImages[3] = GraphicsUtil.loadBitmapById(R.drawable.x);
		// Row 0 holds x and row 1 holds y. Each of the 3 rows has a left column and a right
		// column.
		slotPositions = new float[2][6];
		float col1 = boardRect.left + GraphicsUtil.scaleInt(23);
		float col2 = boardRect.left + GraphicsUtil.scaleInt(66);
		float row1 = boardRect.top + GraphicsUtil.scaleInt(235);
		float row2 = boardRect.top + GraphicsUtil.scaleFloat(309.0f);
		float row3 = boardRect.top + GraphicsUtil.scaleFloat(380.0f);
        // Slot i takes column i % 2 and row i / 2, so slot 3 sits at col2, row2.
        slotPositions[0][2] = slotPositions[0][4] = col1;
        slotPositions[0][0] = col1;
        slotPositions[0][3] = slotPositions[0][5] = col2;
        slotPositions[0][1] = col2;
        slotPositions[1][0] = slotPositions[1][1] = row1;
        slotPositions[1][2] = slotPositions[1][3] = row2;
        slotPositions[1][4] = slotPositions[1][5] = row3;
	}

	/**
	 * Loads the map screen images and builds the button areas; the back button sits at scaled (30,
	 * 390), and nothing starts out pressed.
	 */
	private void loadMapSelect() {
		mapBackground = GraphicsUtil.loadBitmapById(R.drawable.map);
		mapBackNormal = GraphicsUtil.loadBitmapById(R.drawable.map_back1);
		mapBackSelected = GraphicsUtil.loadBitmapById(R.drawable.map_back2);
		mapLockImage = GraphicsUtil.loadBitmapById(R.drawable.maplock);
		int bx = GraphicsUtil.scaleInt(30);
		int by = GraphicsUtil.scaleInt(390);
		mapBackRect = new RectF(bx, by, bx + mapBackNormal.getWidth(), by + mapBackNormal.getHeight());
		mapImages = new Bitmap[2][8];
		this.mapRects = new RectF[8];
		for (int i = 7; i >= 0; i--) {
			this.mapImages[0][i] = GraphicsUtil.loadBitmapById(mapImageIds[0][i]);
			this.mapImages[1][i] = GraphicsUtil.loadBitmapById(mapImageIds[1][i]);
			int left = mapButtonPos[i][0];
			int top = mapButtonPos[i][1];
			int width = this.mapImages[0][i].getWidth();
			int height = this.mapImages[0][i].getHeight();
			this.mapRects[i] = new RectF(left, top, left + width, top + height);
		}
		selectedMap = -99;
	}

	/**
	 * Must follow loadMapSelect, because it reads both mapImages rows.
	 */
	private void releaseMapSelect() {
		GraphicsUtil.recycleBitmap(mapBackground);
		GraphicsUtil.recycleBitmap(mapBackNormal);
		GraphicsUtil.recycleBitmap(mapBackSelected);
		GraphicsUtil.recycleBitmap(mapLockImage);
		GraphicsUtil.recycleAll(mapImages[0]);
		GraphicsUtil.recycleAll(mapImages[1]);
		mapImages = null;
		mapRects = null;
		mapBackRect = null;
	}

	/**
	 * Pressed map button: a level index, -1 for back, or -99 for none.
	 */
	static int selectedMap = -99;
	/**
	 * Level index 0 to 7, used for script names and the per-level tables.
	 */
	public static int currentLevel = 0;

	/**
	 * Pause menu labels, normal in row 0 and pressed in row 1.
	 */
	private static int[][] menuImageIds = {
		{R.drawable.resume, R.drawable.options, R.drawable.main_menu},
		{R.drawable.resume_dark, R.drawable.option_dark, R.drawable.mainmenu_dark}
	};
	private Bitmap[][] menuButtonImages;
	private RectF[] menuButtonRects;
	private Bitmap menuButtonImage;
	private Bitmap menuButtonPressedImage;

	/**
	 * Stacks three buttons at scaled x 395 from scaled y 150, each one 30 px below the previous
	 * one's bottom.
	 */
	private void loadMenuSelect() {
		menuBackgroundImage = GraphicsUtil.loadBitmapById(R.drawable.menu_bg);
		menuButtonPressedImage = GraphicsUtil.loadBitmapById(R.drawable.button_01);
		menuButtonImage = GraphicsUtil.loadBitmapById(R.drawable.button);
		this.menuButtonImages = new Bitmap[2][3];
		menuButtonRects = new RectF[3];
		int startX = GraphicsUtil.scaleInt(395);
		int startY = GraphicsUtil.scaleInt(150);
		int width = menuButtonImage.getWidth();
		int height = menuButtonImage.getHeight();
		for (int i = 2; i >= 0; i--) {
			menuButtonImages[0][i] = GraphicsUtil.loadBitmapById(menuImageIds[0][i]);
			menuButtonImages[1][i] = GraphicsUtil.loadBitmapById(menuImageIds[1][i]);
			menuButtonRects[i] = new RectF(startX, startY + (height + 30) * i, startX + width, startY + (height + 30) * i + height);
		}
	}

	private void releaseMenuSelect() {
		GraphicsUtil.recycleBitmap(menuBackgroundImage);
		GraphicsUtil.recycleBitmap(menuButtonImage);
		GraphicsUtil.recycleBitmap(menuButtonPressedImage);
		for (int i = 2; i >= 0; i--) {
			GraphicsUtil.recycleBitmap(menuButtonImages[0][i]);
			GraphicsUtil.recycleBitmap(menuButtonImages[1][i]);
			menuButtonRects[i] = null;
		}
		menuButtonImages = null;
		menuButtonRects = null;
	}

	/**
	 * Rewinds the scroll tutorial and frees its sheet and the shared background image.
	 */
	private void resetTransition() {
		scrollStep = 0;
		scrollX = ScreenConfig.scaledWidth;
		scrollY = 0.0f;
		GraphicsUtil.recycleBitmap(scrollSheetImage);
		GraphicsUtil.recycleBitmap(menuBackground);
		scrollSheetImage = null;
		menuBackground = null;
	}

	/**
	 * Each call shows the next intro page. introStep 3 closes the intro and starts level 0 as a new
	 * game.
	 */
	private void advanceIntro() {
		GraphicsUtil.recycleBitmap(tutorialImage);
		tutorialImage = null;
		switch (introStep) {
		case 0:
			tutorialX = 112;
			tutorialY = 0;
            startTutorialStep(new int[]{0});
			introStep++;
			break;
		case 1:
			tutorialX = 31;
			tutorialY = 0;
            startTutorialStep(new int[]{1});
			introStep++;
			break;
		case 2:
			tutorialX = 27;
			tutorialY = 0;
            startTutorialStep(new int[]{2});
			introStep++;
			break;
		case 3:
			// Level 0 loads through loadLevel, which ends on its opening card.
			if (tutorialBox != null) {
				tutorialBox.release();
				tutorialBox = null;
			}
			GraphicsUtil.recycleBitmap(menuBackground);
			menuBackground = null;
			AccountStore.newGame = false;
			currentLevel = 0;
			loadLevel();
			break;
		}
	}

	/**
	 * Decides how a part starts once its fade ends. The first type 0 part ever shows the
	 * touch-right tip and the first type 5 part shows the temple tip; in those cases the timer
	 * starts when the tip is closed. Otherwise the timer starts here.
	 */
	private void showOpeningTips() {
		if (showTouchRightTip && currentPart.type == 0) {
			showTouchRightTip = false;
			touchRightPopup = new ButtonPanel();
			touchRightPopup.load(R.drawable.touchright, 0, R.drawable.ok);
			TH.instance.postWhat(View.VISIBLE);
		} else if (showTempleTip && currentPart.type == 5) {
			showTempleTip = false;
			templePopup = new ButtonPanel();
			templePopup.load(R.drawable.temple, 0, R.drawable.ok);
			TH.instance.postWhat(View.VISIBLE);
		} else {
			countdownTimer.start();
		}
	}

	/**
	 * Draws the screen named by currentState; -1 or any other unmatched value draws nothing.
	 */
	public final void render(Canvas g) {
		switch (this.currentState) {
		case SCENE_OPENING:
			g.drawBitmap(menuImages[0], 0.0f, 0.0f, null);
			g.drawBitmap(menuImages[1], GraphicsUtil.scaleFloat(60), GraphicsUtil.scaleFloat(70), null);
			g.drawBitmap(menuImages[2], GraphicsUtil.scaleFloat(260), GraphicsUtil.scaleFloat(85), null);
			// The title is centered on the 480-wide layout.
			int titleX = (480 - menuImages[3].getWidth()) / 2;
			float titleY = GraphicsUtil.scaleFloat(200);
			g.drawBitmap(menuImages[3], titleX, titleY, null);
			Bitmap buttonImg = selectedButton == 0 ? menuImages[6] : menuImages[7];
			g.drawBitmap(buttonImg, backButtonRect.left, backButtonRect.top, null);
			buttonImg = selectedButton == 1 ? menuImages[6] : menuImages[7];
			g.drawBitmap(buttonImg, nextButtonRect.left, nextButtonRect.top, null);
			float backDX = 0;
			float backDY = 0;
			float nextDX = 0;
			float nextDY = 0;
			// A pressed button's label shifts 4 px right and 2 px down.
			if (selectedButton == 0) {
				backDX = 4;
				backDY = 2;
			} else if (selectedButton == 1) {
				nextDX = 4;
				nextDY = 2;
			}
			float xBack = backDX + (backButtonRect.centerX() - menuImages[5].getWidth()/2);
			float yBack = backDY + (backButtonRect.centerY() - menuImages[5].getHeight()/2);
			g.drawBitmap(menuImages[5], xBack, yBack, null);
			float xNext = nextDX + (nextButtonRect.centerX() - menuImages[4].getWidth()/2);
			float yNext = nextDY + (nextButtonRect.centerY() - menuImages[4].getHeight()/2);
			g.drawBitmap(menuImages[4], xNext, yNext, null);
			break;
		case SCENE_PLAY:
			drawGame(g);
			if (tutorialBox != null) {
				tutorialBox.draw(g);
			}
			break;
		case SCENE_WIN:
			// Win and fail keep the frozen play scene under the popup.
			drawBackground(g);
			drawKeyItems(g);
			drawFindSameItems(g);
            if (currentPart.type == 6) {
                drawSlotScene(g);
            } else {
                drawSprites(g);
                drawPartItems(g);
            }
			drawPanel(g);
			if (popup != null) {
				popup.draw(g);
			}
			break;
		case SCENE_FAIL:
			drawBackground(g);
			drawKeyItems(g);
			drawFindSameItems(g);
            if (currentPart.type == 6) {
                drawSlotScene(g);
            } else {
                drawSprites(g);
                drawPartItems(g);
            }
			drawPanel(g);
			if (popup != null) {
				popup.draw(g);
			}
			break;
		case SCENE_ALL_CLEAR:
			g.drawBitmap(endImages[0], 0.0f, 0.0f, null);
			int winX = endImages[1].getWidth();
			int winY = endImages[1].getHeight();
			// Centers youwin on the 480 by 320 layout, with >> 1 halving after the subtraction, so
			// a 200 by 100 image sits at (140, 110).
			int posY = 320 - winY >> 1;
			g.drawBitmap(endImages[1], 480 - winX >> 1, posY, null);
			// The touch prompt under the title blinks, shown while the post-decremented counter is
			// above 8.
			if (hintAnimFrame-- > 8) {
				g.drawBitmap(endImages[3], 480 - endImages[3].getWidth() >> 1, winY + posY + 20, null);
			} else if (hintAnimFrame < 0) {
				hintAnimFrame = 16;
			}
			break;
		case SCENE_TIP_DIALOG:
			drawGame(g);
			g.drawBitmap(dialogImages[0], dialogRect.left, dialogRect.top, null);
			if (hintTip) {
				g.drawBitmap(hintTipImage, dialogRect.centerX() - hintTipImage.getWidth() / 2,
						dialogRect.top + 20.0f, null);
			} else {
				g.drawBitmap(keyTipImage, dialogRect.centerX() - keyTipImage.getWidth() / 2,
						dialogRect.top + 20.0f, null);
			}
			int btnIndex = dialogPressed ? 1 : 2;
			g.drawBitmap(dialogImages[btnIndex], dialogButtonRect.left, dialogButtonRect.top, null);
			break;
		case SCENE_MAP_SELECT:
			drawMapSelect(g);
			break;
		case SCENE_PAUSE_MENU:
			drawMenuSelect(g);
			break;
		case SCENE_TUTORIAL:
			g.drawBitmap(sceneBackground, 0.0f, 0.0f, null);
			if (tutorialBox != null) {
				tutorialBox.draw(g);
			}
			break;
		case SCENE_SCROLL_TUTORIAL:
			drawGame(g);
			if (scrollSheetImage != null) {
				g.drawBitmap(scrollSheetImage, scrollX, scrollY, null);
			}
			if (tutorialBox != null) {
				tutorialBox.draw(g);
			}
			break;
		case SCENE_INTRO:
			g.drawBitmap(menuBackground, 0.0f, 0.0f, null);
			if (tutorialImage != null) {
				g.drawBitmap(tutorialImage, tutorialX, tutorialY, null);
			}
			if (tutorialBox != null) {
				tutorialBox.draw(g);
			}
			break;
		case SCENE_PART_TUTORIAL:
			drawGame(g);
			if (tutorialBox != null) {
				tutorialBox.draw(g);
			}
			break;
		}
	}

	/**
	 * Loads the number fonts and the explosion frames, then opens the map screen. It must run
	 * before any play screen is drawn, since drawPanel uses fontBitmaps and fontCharLayout.
	 */
	public final void loadResources() {
		this.fontBitmaps = new Bitmap[3];
		this.fontBitmaps[0] = GraphicsUtil.loadBitmapById(R.drawable.font01);
		this.fontBitmaps[1] = GraphicsUtil.loadBitmapById(R.drawable.font02);
		this.fontBitmaps[2] = GraphicsUtil.loadBitmapById(R.drawable.font03);
		fontCharLayout = new int[][][] {
			{
				{2, 20, 35, 54, 72, 90, 109, 127, 144, 163, 177},
				{14, 10, 15, 14, 14, 14, 14, 13, 13, 15, 14}
			},
			{
				{0, 20, 34, 52, 70, 88, 107, 125, 143, 161, 180},
				{20, 15, 19, 19, 18, 18, 18, 18, 18, 19, 11}
			},
			{
				{4, 31, 54, 81, 107, 136, 163, 190, 216, 244},
				{19, 13, 19, 19, 21, 18, 18, 18, 19, 19}
			}
		};
		Explosion.loadFrames();
		Log.d("initGame", "Hall.isFreeMode=" + MenuScreen.freeMode);
		enterState(SCENE_MAP_SELECT);
	}

	/**
	 * Frees everything tied to play, fonts included. The next loadLevel recreates the timer and
	 * the layout, but the fonts come back only through loadResources.
	 */
	public final void release() {
		countdownTimer = null;
		boardRect = null;
		leftPanelRect = null;
		hintMarks = null;
		Explosion.releaseFrames();
		HintSprite.releaseAssets();
		releaseLevelResources();
		GraphicsUtil.recycleBitmap(fontBitmaps[0]);
		GraphicsUtil.recycleBitmap(fontBitmaps[1]);
		GraphicsUtil.recycleBitmap(fontBitmaps[2]);
		this.fontBitmaps = null;
		fontCharLayout = null;
	}

	/**
	 * Advances the screen named by currentState by one frame, reading TouchInput's press, release
	 * and back events. Several branches call enterState, loadLevel or returnToMenu and return at
	 * once, so the old screen's code does not keep running on the new state.
	 */
	public final void update() {
		switch (currentState) {
		case SCENE_OPENING:
			updateSound();
			// The back key highlights the back button, and its release leaves for the map.
			if (TouchInput.isBackPressed()) {
				selectedButton = 0;
			}
			if (TouchInput.isBackReleased()) {
				releaseMenuImages();
				releaseLevelResources();
				enterState(SCENE_MAP_SELECT);
				return;
			}
			if (TouchInput.isPressed()) {
				float touchX = TouchInput.current.x;
				float touchY = TouchInput.current.y;
				// A press only highlights; the action happens on a release inside the same button.
				if (nextButtonRect.contains(touchX, touchY)) {
					selectedButton = 1;
				} else if (backButtonRect.contains(touchX, touchY)) {
					selectedButton = 0;
				}
			}
			if (TouchInput.isReleased()) {
				float touchX = TouchInput.current.x;
				float touchY = TouchInput.current.y;
				selectedButton = -1;
				if (nextButtonRect.contains(touchX, touchY)) {
					releaseMenuImages();
					enterState(SCENE_PLAY);
					return;
				}
				if (backButtonRect.contains(touchX, touchY)) {
					releaseMenuImages();
					releaseLevelResources();
					enterState(SCENE_MAP_SELECT);
					return;
				}
			}
			break;
		case SCENE_PLAY:
			updateSound();
			// When every target is found before time runs out, the timer stops and the score gets
			// 50 plus the seconds left, so 23 seconds left gives 73. The win screen opens when the
			// last explosion finishes.
			if (tapMarks != null && !tapMarks.isEmpty()) {
				boolean allPicksDone = false;
				if (foundCount >= currentPart.total) {
                    countdownTimer.stop();
					if (!scoreAdded) {
						scoreAdded = true;
						levelScore += 50;
						levelScore += countdownTimer.getRemainingSeconds();
						// levelScore is cleared only when part 0 loads, so it carries across
						// parts; from part 1 on, the running levelScore is added to totalScore.
						if (partIndex != 0) {
							totalScore += levelScore;
						}
					}
					allPicksDone = true;
				}
				for (int i = 0; i < tapMarks.size(); i++) {
					Explosion tapEffect = tapMarks.get(i);
					tapEffect.advance();
					if (tapEffect.isFinished()) {
						tapMarks.remove(i);
                        if (allPicksDone && tapMarks.isEmpty()) {
                            enterState(SCENE_WIN);
                        }
                    }
                }
			}
			if (hintMarks != null && !hintMarks.isEmpty()) {
				for (int i = hintMarks.size() - 1; i >= 0; i--) {
					HintSprite effect = hintMarks.get(i);
					effect.move();
					if (effect.isArrived()) {
						if (effect.useHint) {
							// Hint reward, capped at 99.
							if (hintCount < 99) {
								hintCount++;
							}
						} else {
							// A key reaching the panel marks the slot of the key item it flew from.
							SceneLoader.keyGot[sceneId][effect.keySlot] = true;
							SceneLoader.keyState[sceneId]++;
							keysCollected++;
							AccountStore.saveAccount();
						}
						hintMarks.remove(i);
					}
				}
			}
			// 移动块在场景范围内随机移动，到边界时反向
			movePiece:
			if (currentPart.type == 5 && this.movingPiece != null
					&& !this.movingPiece.removed) {
				// Unpacks the stored direction; dirX drives the vertical offset and dirY the
				// horizontal one. moveDirection 6 (binary 0110) gives dirX 1 (down) and dirY 2
				// (left).
				int dirX = moveDirection >>> 2;
				int dirY = moveDirection & 3;
				int offX = 0;
				int offY = 0;
				// Once the cooldown runs out, the piece stands still for 500 ms, then picks a new
				// direction with a fresh cooldown of 100. The break skips the move on every frame
				// of the pause.
				if (this.moveCooldown <= 0) {
					long now = System.currentTimeMillis();
					if (moveStartTime == 0) {
						moveStartTime = now;
					}
					if (now - moveStartTime < 500) break movePiece;
					moveStartTime = 0;
                    moveCooldown = 100;
                    // Rerolls until at least one axis moves, so the piece never picks "still" on
                    // both axes; randomInt(0, 3) gives 0, 1 or 2.
                    do {
                        dirX = GraphicsUtil.randomInt(0, 3);
						dirY = GraphicsUtil.randomInt(0, 3);
                    } while (dirX == 0 && dirY == 0);
                }
				// At a bound the move reverses for this step and the flipped direction is stored,
				// so the piece bounces off the edge.
				if (dirX == 2) {
					if (this.movingPiece.hitArea.top - this.moveStep >= levelBounds.top) {
						offY = -this.moveStep;
					} else {
						offY = this.moveStep;
						dirX = 1;
					}
				} else if (dirX == 1) {
					if (this.movingPiece.hitArea.bottom + this.moveStep <= levelBounds.bottom) {
						offY = this.moveStep;
					} else {
						offY = -this.moveStep;
						dirX = 2;
					}
				}
				if (dirY == 2) {
					if (this.movingPiece.hitArea.left - this.moveStep >= levelBounds.left) {
						offX = -this.moveStep;
					} else {
						offX = this.moveStep;
						dirY = 1;
					}
				} else if (dirY == 1) {
					if (this.movingPiece.hitArea.right + this.moveStep <= levelBounds.right) {
						offX = this.moveStep;
					} else {
						offX = -this.moveStep;
						dirY = 2;
					}
				}
				moveDirection = (byte) (dirX << 2 | dirY);
				this.movingPiece.hitArea.offset(offX, offY);
				moveCooldown--;
			}
			// Only the first visible other sprite is updated; persons are updated only when no
			// other is visible, and then only the first visible one.
			if (otherSprites != null || personSprites != null) {
				boolean allOthersRemoved = true;
				if (otherSprites != null) {
					for (int i = otherSprites.length - 1; allOthersRemoved && i >= 0; i--) {
						if (otherSprites[i].visible) {
							otherSprites[i].update();
							allOthersRemoved = false;
						}
					}
				}
				boolean allSpritesRemoved = true;
				if (allOthersRemoved && personSprites != null) {
					for (int i = personSprites.length - 1; allSpritesRemoved && i >= 0; i--) {
						if (personSprites[i].visible) {
							personSprites[i].update();
							allSpritesRemoved = false;
						}
					}
				}
				// 没有动画在播放时，每隔3秒随机让一个人物或物品闪动
				if (allOthersRemoved && allSpritesRemoved) {
					if (flashStartTime == 0) {
						flashStartTime = System.currentTimeMillis();
					} else if (System.currentTimeMillis() - flashStartTime >= 3000) {
						int pLen = personSprites == null ? 0 : personSprites.length;
						int oLen = otherSprites == null ? 0 : otherSprites.length;
						int total = pLen + oLen;
						int ran;
						do {
							// With 2 persons and 3 others, ran is 0 to 4: 0 and 1 reset a person,
							// and 2 to 4 reset others 0 to 2.
							ran = GraphicsUtil.randomInt(0, total);
						} while (ran == lastFlashIndex);
						lastFlashIndex = ran;
						Log.d("updateFlash", "ran=" + ran + ", fLen=" + pLen + ", oLen=" + oLen);
						if (ran < pLen) {
							personSprites[ran].reset();
						} else {
							otherSprites[ran - pLen].reset();
						}
						flashStartTime = 0;
					}
				}
			}
			// While a tutorial box is up it takes every tap, and the rest of the frame, timer
			// included, is skipped.
			if (tutorialBox != null) {
				if (TouchInput.isPressed()) {
					float touchX = TouchInput.current.x;
					float touchY = TouchInput.current.y;
					tutorialBox.onTap(touchX, touchY);
				}
				if (TouchInput.isReleased()) {
					tutorialBox.advance();
					if (!tutorialBox.isDismissed() && !tutorialBox.isWaiting()) {
						break;
					}
					tutorialBox.release();
					tutorialBox = null;
					showOpeningTips();
				}
				break;
			}
			// Each frame starts with no tap consumed.
			touchConsumed = false;
			if (TouchInput.isPressed()) {
				float touchX = TouchInput.current.x;
				float touchY = TouchInput.current.y;
				// An open tip popup takes the press first; otherwise a press in the panel reaches
				// only the pause and hint areas.
				if (touchRightPopup != null) {
					touchRightPopup.press(touchX, touchY);
				} else if (templePopup != null) {
					templePopup.press(touchX, touchY);
				} else if (attPopup != null) {
					attPopup.press(touchX, touchY);
				} else if (boardRect.contains(touchX, touchY)) {
					if (pauseButtonRect.contains(touchX, touchY)) {
						pausePressed = true;
					} else if (currentPart.type != 5 && currentPart.type != 6
							&& hintButtonRect.contains(touchX, touchY)) {
						useHint();
					}
				} else {
					// Keys are checked first, then find-same items, then the part's own targets;
					// touchConsumed stops the later checks once one of them hits.
					onKeyItemTap(touchX, touchY);
					onItemFindTap(touchX, touchY);
					if (!touchConsumed) {
						if (currentPart.type == 5) {
							// A hit on the moving piece counts while targets remain. The piece
							// then jumps to a random spot, moves one pixel more per step (up to
							// 6), and pauses before moving again.
							if (this.movingPiece != null && this.movingPiece.hitTest(touchX, touchY)
									&& foundCount < currentPart.total) {
								playEventSound(4);
								foundCount++;
								touchConsumed = true;
								firstTouch = true;
								addTapEffect(this.movingPiece);
								// 找到后把移动块放到新的随机位置，并加快移动速度
								int newX = GraphicsUtil.randomInt(0, levelBounds.right - cellWidth);
								int newY = GraphicsUtil.randomInt(0, levelBounds.bottom - cellHeight);
								if (this.movingPiece.hitArea != null) {
									this.movingPiece.posX = newX;
									this.movingPiece.posY = newY;
									this.movingPiece.hitArea.offsetTo(newX, newY);
								}
								if (this.moveStep < 6) {
									this.moveStep++;
								}
								moveCooldown = 0;
								if (hintActive) {
									hintActive = false;
								}
							}
						} else if (currentPart.type == 6) {
							onSlotTap(touchX, touchY);
						} else {
							onPartItemTap(touchX, touchY);
						}
					}
					// 短时间内连续点错时给予惩罚
					if (currentPart.type != 6 && !touchConsumed) {
						tapTime = System.currentTimeMillis();
						// Misses at 1000 ms and 1300 ms cost time, while misses at 1000 ms and
						// 1600 ms do not; the first miss after a find only records its time.
						if (!firstTouch) {
							if (tapTime - previousTapTime < doubleTapWindow) {
								playEventSound(5);
								countdownTimer.penalize();
								// The first penalty ever stops the timer and shows the att popup;
								// closing the popup restarts the timer.
								if (showAttTip) {
									showAttTip = false;
									countdownTimer.stop();
									attPopup = new ButtonPanel();
									attPopup.load(R.drawable.att, 0, R.drawable.ok);
									TH.instance.postWhat(View.VISIBLE);
								}
							}
						} else {
							firstTouch = false;
						}
						previousTapTime = tapTime;
					}
				}
			} else if (TouchInput.isReleased()) {
				float touchX = TouchInput.current.x;
				float touchY = TouchInput.current.y;
				if (touchRightPopup != null) {
					// Pick 2, the right button, closes the tip and starts the timer.
					if (touchRightPopup.pick(touchX, touchY) == 2) {
						touchRightPopup.recycle();
						touchRightPopup = null;
						countdownTimer.start();
						TH.instance.postWhat(View.INVISIBLE);
					}
				} else if (templePopup != null) {
					if (templePopup.pick(touchX, touchY) == 2) {
						templePopup.recycle();
						templePopup = null;
						countdownTimer.start();
						TH.instance.postWhat(View.INVISIBLE);
					}
				} else {
					if (attPopup != null) {
						if (attPopup.pick(touchX, touchY) == 2) {
							attPopup.recycle();
							attPopup = null;
							countdownTimer.start();
							TH.instance.postWhat(View.INVISIBLE);
						}
						// While the att popup is up, releases do nothing else.
						break;
					}
					// A release over the pause button stops the timer and opens the pause menu.
					if (pauseButtonRect.contains(touchX, touchY)) {
						pausePressed = false;
						GameThread.showBackground = true;
						stopHintSound();
						countdownTimer.stop();
						enterState(SCENE_PAUSE_MENU);
						break;
					}
				}
			}
			// With under 10 seconds left the warning sound loops; otherwise it is stopped.
			if (countdownTimer != null) {
				countdownTimer.tick();
				if (countdownTimer.getRemainingSeconds() < 10) {
					if (TH.toggles[2] && !SoundManager.released && !TH.soundManager.players[10].isPlaying()) {
						TH.soundManager.play(10, true);
					}
				} else {
					stopHintSound();
				}
			}
			// The part ends when the time is up, or in a type 6 part when every slot has been
			// used.
			if (countdownTimer.getRemainingSeconds() != 0 && (currentPart.type != 6 || slotsLeft != 0)) {
				break;
			}
			// finish is the minimum number of finds needed to pass. Each find beyond it adds 10
			// points. For example, finish 5 with 7 found gives
			// 50 + 20 = 70.
			if (foundCount >= currentPart.finish) {
				if (!scoreAdded) {
					scoreAdded = true;
					levelScore += 50;
					levelScore += (foundCount - currentPart.finish) * 10;
					if (partIndex != 0) {
						totalScore += levelScore;
					}
				}
				// If tap effects are still running, the win waits until they have ended.
				if (tapMarks != null && tapMarks.isEmpty()) {
					enterState(SCENE_WIN);
				}
				break;
			}
			enterState(SCENE_FAIL);
			break;
		case SCENE_WIN:
			stopHintSound();
			updateSound();
			if (TouchInput.isPressed()) {
				float touchX = TouchInput.current.x;
				float touchY = TouchInput.current.y;
				popup.press(touchX, touchY);
			}
			if (TouchInput.isReleased()) {
				float touchX = TouchInput.current.x;
				float touchY = TouchInput.current.y;
				byte selectedBtn = popup.pick(touchX, touchY);
				// The left button goes back to the menu; the right button goes to the next part.
				if (selectedBtn == 1) {
					TH.instance.postWhat(View.INVISIBLE);
					popup.recycle();
					popup = null;
					releaseLevelResources();
					returnToMenu();
				} else if (selectedBtn == 2) {
					popup.recycle();
					popup = null;
					TH.instance.postWhat(View.INVISIBLE);
                    nextPart();
                }
            }
			break;
		case SCENE_FAIL:
			updateSound();
			if (TouchInput.isPressed()) {
				float touchX = TouchInput.current.x;
				float touchY = TouchInput.current.y;
				popup.press(touchX, touchY);
			}
			if (TouchInput.isReleased()) {
				float touchX = TouchInput.current.x;
				float touchY = TouchInput.current.y;
				byte selectedBtn = popup.pick(touchX, touchY);
				if (selectedBtn == 1) {
					TH.instance.postWhat(View.INVISIBLE);
					popup.recycle();
					popup = null;
					releaseLevelResources();
					returnToMenu();
				} else if (selectedBtn == 2) {
					TH.instance.postWhat(View.INVISIBLE);
					popup.recycle();
					popup = null;
					// partIndex equals partCount only on the hidden part. There the right button
					// moves on to nextLevel from its part 0, or to the all-clear screen when
					// nextLevel is negative.
					if (partIndex == partCount) {
						releaseLevelResources();
						partIndex = 0;
						if (nextLevel >= 0) {
							currentLevel = nextLevel;
							loadLevel();
						} else {
							currentLevel = 0;
							partIndex = 0;
							nextLevel = 0;
							enterState(SCENE_ALL_CLEAR);
						}
					} else {
						// Retrying a normal part restarts the level from part 0, which reloads the
						// level script and the level's shared images and keys.
						releaseLevelResources();
						partIndex = 0;
						loadLevel();
					}
                }
            }
            break;
        case SCENE_ALL_CLEAR:
			updateSound();
			// Any release leaves the all-clear screen.
			if (TouchInput.isReleased()) {
				GraphicsUtil.recycleAll(endImages);
				endImages = null;
				returnToMenu();
			}
			break;
		case SCENE_TIP_DIALOG:
			updateSound();
			if (TouchInput.isPressed()) {
				float touchX = TouchInput.current.x;
				float touchY = TouchInput.current.y;
				if (dialogButtonRect.contains(touchX, touchY)) {
					dialogPressed = true;
				}
			}
			if (TouchInput.isReleased()) {
				float touchX = TouchInput.current.x;
				float touchY = TouchInput.current.y;
				// Only a release on the OK button closes the tip and restarts the timer that the
				// find stopped.
				if (dialogButtonRect.contains(touchX, touchY)) {
					enterState(SCENE_PLAY);
					countdownTimer.start();
				}
				dialogPressed = false;
			}
			break;
		case SCENE_MAP_SELECT:
			updateSound();
			// The back key highlights the back button, and its release returns to the menu.
			if (TouchInput.isBackPressed()) {
				selectedMap = -1;
			}
			if (TouchInput.isBackReleased()) {
				selectedMap = -99;
				releaseMapSelect();
				returnToMenu();
				return;
			}
			if (TouchInput.isPressed()) {
				float touchX = TouchInput.current.x;
				float touchY = TouchInput.current.y;
				// A press only sets the highlight and returns.
				if (mapBackRect.contains(touchX, touchY)) {
					selectedMap = -1;
					return;
				}
				for (int i = 7; i >= 0; i--) {
					if (levelUnlocked[i] && mapRects[i].contains(touchX, touchY)) {
						selectedMap = i;
						return;
					}
				}
			}
			if (TouchInput.isReleased()) {
				float touchX = TouchInput.current.x;
				float touchY = TouchInput.current.y;
				if (mapBackRect.contains(touchX, touchY)) {
					selectedMap = -99;
					releaseMapSelect();
					returnToMenu();
					return;
				}
				for (int i = 7; i >= 0; i--) {
					if (levelUnlocked[i] && mapRects[i].contains(touchX, touchY)) {
						selectedMap = -99;
						// A release on the same unlocked map starts that level; the map is loaded
						// again when it is next entered.
						releaseMapSelect();
						currentLevel = (byte) i;
						loadLevel();
						return;
					}
				}
			}
			break;
		case SCENE_PAUSE_MENU:
			updateSound();
			if (TouchInput.isPressed()) {
				float touchX = TouchInput.current.x;
				float touchY = TouchInput.current.y;
				if (popup != null) {
					popup.press(touchX, touchY);
				} else if (menuButtonRects[0].contains(touchX, touchY)) {
					selectedMenuButton = 0;
				} else if (menuButtonRects[1].contains(touchX, touchY)) {
					selectedMenuButton = 1;
				} else if (menuButtonRects[2].contains(touchX, touchY)) {
					selectedMenuButton = 2;
				}
			}
			if (TouchInput.isReleased()) {
				float touchX = TouchInput.current.x;
				float touchY = TouchInput.current.y;
				// While the quit confirmation is open, taps go to it: pick 1 closes it, and pick 2
				// frees the level and returns to the menu.
				if (popup != null) {
					byte selectedBtn = popup.pick(touchX, touchY);
					if (selectedBtn == 1) {
						popup.recycle();
						popup = null;
					} else if (selectedBtn == 2) {
						TH.instance.postWhat(View.INVISIBLE);
						partIndex = 0;
						hintActive = false;
						releaseLevelResources();
						popup.recycle();
						popup = null;
						releaseMenuSelect();
						returnToMenu();
					}
					return;
				}
				selectedMenuButton = -1;
				// Resume restarts the timer stopped on pause; options hands control to the menu
				// screen in state 6 without freeing the level.
				if (menuButtonRects[0].contains(touchX, touchY)) {
					releaseMenuSelect();
					enterState(SCENE_PLAY);
					countdownTimer.start();
				} else if (menuButtonRects[1].contains(touchX, touchY)) {
					GameThread.setState(GameThread.MENU);
					MenuScreen.getInstance().setState(6);
                } else if (menuButtonRects[2].contains(touchX, touchY)) {
                    popup = new ButtonPanel();
                    popup.load(R.drawable.sure, R.drawable.back, R.drawable.ok);
                    TH.instance.postWhat(View.VISIBLE);
                }
            }
            break;
        case SCENE_TUTORIAL:
			updateSound();
			if (tutorialBox != null) {
				if (TouchInput.isPressed()) {
					float touchX = TouchInput.current.x;
					float touchY = TouchInput.current.y;
					tutorialBox.onTap(touchX, touchY);
				}
				if (TouchInput.isReleased()) {
					tutorialBox.advance();
					// Goes back to returnState once the box is dismissed or waiting.
					if (tutorialBox.isDismissed() || tutorialBox.isWaiting()) {
						if (tutorialBox != null) {
							tutorialBox.release();
							tutorialBox = null;
						}
						enterState(returnState);
					}
				}
			}
			break;
		case SCENE_SCROLL_TUTORIAL:
			updateSound();
			// The back key abandons the scroll tutorial and returns to the menu.
			if (TouchInput.isBackReleased()) {
				resetTransition();
				returnToMenu();
				return;
			}
			// Step 0 shows text 3, and step 1 waits for the box, after which updateTutorial sets
			// step 2. Step 2 slides the sheet in and shows texts 4 and 5, and step 3 waits before
			// moving to step 4. Step 4 centers the sheet, and a release moves on to step 6, which
			// starts play once its box closes.
			switch (scrollStep) {
			case 0:
				if (tutorialBox == null) {
					tutorialBox = new HintBox();
				}
                tutorialBox.setText(new int[]{3});
				scrollStep++;
				break;
			case 1:
				updateTutorial(2);
				break;
			case 2:
				// Slides 10 px per frame until scrollX is 60 px left of the right edge; from 480
				// that takes 6 frames.
				if (scrollX > ScreenConfig.scaledWidth - 60) {
					scrollX -= 10.0f;
				} else {
					scrollStep++;
					if (tutorialBox == null) {
						tutorialBox = new HintBox();
					}
                    tutorialBox.setText(new int[]{4, 5});
				}
				break;
			case 3:
				updateTutorial(4);
				break;
			case 4:
				// The target x centers the sheet, with the shift applied after the subtraction: a
				// 480 px screen and a 300 px sheet give 90.
				if (scrollX - 30.0f > ScreenConfig.scaledWidth - scrollSheetImage.getWidth() >> 1) {
					scrollX -= 30.0f;
				} else {
					scrollX = ScreenConfig.scaledWidth - scrollSheetImage.getWidth() >> 1;
					if (TouchInput.isReleased()) {
						scrollStep = 6;
						if (tutorialBox == null) {
							tutorialBox = new HintBox();
						}
                        tutorialBox.setText(new int[]{6});
					}
				}
				break;
			case 6:
				if (tutorialBox != null) {
					if (TouchInput.isPressed()) {
						float touchX = TouchInput.current.x;
						float touchY = TouchInput.current.y;
						tutorialBox.onTap(touchX, touchY);
					}
					if (TouchInput.isReleased()) {
						tutorialBox.advance();
						if (tutorialBox.isDismissed() || tutorialBox.isWaiting()) {
							tutorialBox.release();
							tutorialBox = null;
							resetTransition();
							enterState(SCENE_PLAY);
							showOpeningTips();
						}
					}
				}
				break;
			}
			break;
        case SCENE_INTRO:
            updateSound();
            // The back key leaves the intro and resets it to its first page.
            if (TouchInput.isBackReleased()) {
				if (tutorialBox != null) {
					tutorialBox.release();
					tutorialBox = null;
				}
                GraphicsUtil.recycleBitmap(menuBackground);
                menuBackground = null;
				introStep = 0;
				returnToMenu();
				return;
			}
			if (tutorialBox != null) {
				if (TouchInput.isPressed()) {
					float touchX = TouchInput.current.x;
					float touchY = TouchInput.current.y;
					tutorialBox.onTap(touchX, touchY);
				}
				if (TouchInput.isReleased()) {
					tutorialBox.advance();
					// Dismissing the box skips the remaining intro pages: introStep is forced to 3
					// and the first level loads.
					if (tutorialBox.isDismissed()) {
						introStep = 3;
						advanceIntro();
						return;
					} else if (tutorialBox.isWaiting()) {
						// A waiting box means the page has ended, so the next page is shown.
						advanceIntro();
					}
				}
			}
			break;
		// Closing this box calls nextPart, so play continues with the next part.
		case SCENE_PART_TUTORIAL:
			updateSound();
			if (tutorialBox != null) {
				if (TouchInput.isPressed()) {
					float touchX = TouchInput.current.x;
					float touchY = TouchInput.current.y;
					tutorialBox.onTap(touchX, touchY);
				}
				if (TouchInput.isReleased()) {
					tutorialBox.advance();
					if (tutorialBox.isDismissed() || tutorialBox.isWaiting()) {
						tutorialBox.release();
						tutorialBox = null;
						nextPart();
					}
				}
			}
			break;
		}
	}
}
