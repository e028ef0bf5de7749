/*
 * Runs the menu-side screens as a state machine held in one shared instance. setState loads the
 * bitmaps and hit rectangles for a numbered state, draw paints that state each frame, and update
 * reads TouchInput, keeps the music playing or stopped, and moves between states. Splash (0) leads
 * straight to the main menu (1). The menu leads to options (6) and help (7), options leads to
 * credits (10) and help, and the logo slide-in (9) ends on the menu. Most transitions free the
 * current screen's bitmaps around the setState call, and the static inGame flag decides whether
 * options and help return to the game or to the menu.
 */
package com.lorletro.app.seeker.lite.screen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.lorletro.app.seeker.lite.AccountStore;
import com.lorletro.app.seeker.lite.GameThread;
import com.lorletro.app.seeker.lite.R;
import com.lorletro.app.seeker.lite.TH;
import com.lorletro.app.seeker.lite.engine.SoundManager;
import com.lorletro.app.seeker.lite.engine.TouchInput;
import com.lorletro.app.seeker.lite.scene.ButtonPanel;
import com.lorletro.app.seeker.lite.scene.GameScene;
import com.lorletro.app.seeker.lite.scene.GraphicsUtil;

/**
 * The game's menu screen. This is a singleton class.
 * It is responsible for the splash screen, main menu, options screen, help screen, and credits screen.
 * All player interactions on these screens are handled here.
 * Screens of this class switch from one to another based on player interactions.
 */
public final class MenuScreen {

    /**
     * Created when the class loads, and the constructor is private, so getInstance hands out this
     * one object and every field below keeps its value across visits to the menu.
     */
    private static MenuScreen instance = new MenuScreen();

    /**
     * Set when the game is entered and cleared on the main menu. While it is set, the options
     * screen turns the reset button into help and sends back to the game instead of the menu.
     */
    public static boolean inGame = false;

    /**
     * The current state of this screen, or -1 while the state is being switched.
     */
    public int state;

    /**
     * Bitmaps shared by several states. menuBg, logo and stamp are loaded by loadMenuAssets, and
     * the back-button trio by loadBackButton; both loaders reload only when the bitmap is null or
     * recycled. touchHint is loaded by the splash state and freed on entering state 9.
     */
    private Bitmap logo, menuBg, touchHint, backIcon, backButton, backButtonPressed, stamp;

    /**
     * Top-left corner of the logo, reset to 0 on splash and menu entry. State 9 moves both values
     * 20 toward 0 per update without going below 0, so (50, 30) becomes (30, 10), then (10, 0),
     * then (0, 0), and at (0, 0) the menu starts.
     */
    private static float logoX, logoY;



    /**
     * Counts splash draws. The hint is drawn while the counter is 9 through 16 and hidden for 0
     * through 8, so it blinks with a 17-frame period.
     */
    private int blinkCounter;

    /**
     * Quit confirmation panel. It is non-null only while open, and while it is open it takes the
     * menu touches before the items do.
     */
    private ButtonPanel quitDialog;

    /**
     * Panel for the free-play notice on the menu and for the reset confirmation on options. While
     * it is non-null it takes the touches on those screens and, on options, stands in for the back
     * button.
     */
    private ButtonPanel infoDialog;

    /**
     * Resource ids indexed by the action id stored in menuOrder; row 0 is the normal label look
     * and row 1 the pressed look. Ids 0 and 1 compete for the first menu slot.
     */
    private static final int[][] menuIconIds = {{R.drawable.newgame, R.drawable.continue_light, R.drawable.freeplay, R.drawable.fullver_light, R.drawable.options, R.drawable.help},
                                         {R.drawable.newgame1, R.drawable.continue_dark, R.drawable.freeplay_dark, R.drawable.fullver_dark, R.drawable.option_dark, R.drawable.help_dark}};

    /**
     * Label bitmaps as [look][slot], loaded through menuOrder from menuIconIds and freed by
     * recycleMenuAssets.
     */
    private Bitmap[][] menuItemBitmaps;

    /**
     * Face drawn behind each menu item: index 0 normally, index 1 under the selected item.
     */
    private Bitmap[] buttonBitmaps;

    /**
     * menuRect is the column the items are spread over. backRect is set by loadBackButton and
     * nulled by releaseBackButton.
     */
    private RectF menuRect, backRect;

    /**
     * Hit and draw rectangle per visible slot, with the same indices as menuOrder.
     */
    private RectF[] itemRects;
    /**
     * Options hit boxes: 0 music toggle, 1 sound toggle, 2 reset or in-game help button, 3 credits
     * button.
     */
    private RectF[] optionRects;
    /**
     * Viewport that clips and bounds the scrolling help text.
     */
    private RectF helpRect;
    /**
     * Viewport for the scrolling credits text, used like helpRect.
     */
    private RectF creditsRect;

    /**
     * Maps each visible menu slot to the action id used by onMenuItem and menuIconIds. It is
     * rebuilt on every menu entry and nulled by recycleMenuAssets.
     */
    private static byte[] menuOrder;

    /**
     * Free play mode, in which every level starts with 3 hints. Cleared when leaving the menu for
     * the game.
     */
    public static boolean freeMode = false;

    /**
     * Options bitmaps by fixed index: 0 background, 1 and 2 music and sound labels, 3 frame, 4 and
     * 5 on and off, 6 pressed face, 7 normal face, 8 reset, 9 credits, 10 help.
     */
    private Bitmap[] optionBitmaps;
    /**
     * Backdrop loaded by states 4, 5, 7 and 10 and recycled when each of them exits.
     */
    private Bitmap background;
    private Bitmap creditsText, creditsLogo;
    private Bitmap helpText;

    /**
     * Help and credits scrolling. The velocity is the last drag step in pixels per update, capped
     * at 40 either way and decaying by 8 per update.
     */
    private float scrollVelocity;
    /**
     * Distance the text is shifted up inside its viewport; 0 shows the top of the text.
     */
    private float scrollOffset;
    private float itemSpacing;

    /**
     * Size of the help or credits text bitmap being shown, used to center it and to bound the
     * scroll.
     */
    private int textWidth, textHeight;
    /**
     * Menu slot under the finger, or -1 for none.
     */
    private int selectedItem = -1;
    /**
     * Options box under the finger, or -1 for none.
     */
    private int selectedOption = -1;

    /**
     * Bitmaps for states 4 and 5, recycled when those states exit through the back button.
     */
    private Bitmap onlineBg;
    private Bitmap onlineIcon;

    /**
     * True while the back button is held, so it draws with the pressed face and an offset icon.
     * setState clears it.
     */
    private boolean pressed = false;


    /**
     * Private, so the static instance above is the only one.
     */
    private MenuScreen() {

    }


    public static MenuScreen getInstance() {
        return instance;
    }

    /**
     * Draws icon1 to the left of rect with a 10 px gap, vertically centered, then draws icon2 and
     * icon3 both centered on rect, so icon3 (on or off) lands on top of icon2 (the frame).
     */
    private static void drawTriIcons(Canvas canvas, Bitmap icon1, Bitmap icon2, Bitmap icon3, RectF rect) {
        canvas.drawBitmap(icon1, rect.left - icon1.getWidth() - 10, rect.centerY() - icon1.getHeight() / 2, null);
        canvas.drawBitmap(icon2, rect.centerX() - icon2.getWidth() / 2, rect.centerY() - icon2.getHeight() / 2, null);
        canvas.drawBitmap(icon3, rect.centerX() - icon3.getWidth() / 2, rect.centerY() - icon3.getHeight() / 2, null);
    }

    /**
     * Draws the face at rect's top-left, using icon1 when pressed and backBg otherwise, then draws
     * icon2 centered on rect.
     */
    private static void drawTriIconsPressed(Canvas canvas, Bitmap icon1, Bitmap backBg, Bitmap icon2, RectF rect, boolean pressed) {
        canvas.drawBitmap(!pressed ? backBg: icon1, rect.left, rect.top, null);

        float xx = 0, yy = 0;
        //check if button is pressed
        if (pressed) {
            xx = 4; yy = 2;//if button is pressed then adjust text to offset with button
        }

        // When pressed, the label shifts 4 px right and 2 px down to follow the pushed-in face.
        canvas.drawBitmap(icon2, xx + (rect.centerX() - icon2.getWidth() / 2), yy + (rect.centerY() - icon2.getHeight() / 2), null);
    }






    /**
     * Runs the action for an id taken from menuOrder, or 100 for the back key. Ids 0 and 1 hand
     * control to the game thread, 2 and 100 open a ButtonPanel, 3 starts a view intent, and 4 and
     * 5 switch to options or help. Any other id does nothing.
     */
    private void onMenuItem(final int id) {
        switch(id) {
            case 0:            // new game
                // Eight level flags; a new game starts with indices 0, 4 and 5 unlocked and the
                // rest locked.
                GameScene.levelUnlocked = new boolean[]{
                        true, false, false, false, true, true, false, false
                };
                MenuScreen.freeMode = false;
                // Menu assets and the back button are freed only after the thread has switched to
                // the game state, since the game screen does not use them.
                GameThread.setState(GameThread.GAME);
                // Menu assets and the back button are freed after the game state is set, and
                // setState(1) rebuilds them on the next menu entry.
                recycleMenuAssets();
                releaseBackButton();
                break;
            case 1:            // continue
                MenuScreen.freeMode = false;
                // Continue resumes from GameScene.pendingLevel.
                GameScene.currentLevel = GameScene.pendingLevel;
                GameThread.setState(GameThread.GAME);
                recycleMenuAssets();
                releaseBackButton();
                break;
            case 2:            // free play
                // Opens the info panel; update in state 1 closes it when pick returns 2.
                this.infoDialog = new ButtonPanel();
                this.infoDialog.load(R.drawable.lite, 0, R.drawable.ok);
                TH.instance.postWhat(View.VISIBLE);
                break;
            case 3:            // Full version
                // Any failure to start the intent, such as no app handling the market URI, is
                // logged and the menu stays as it was.
                try {
                    Uri uri = Uri.parse("market://details?id=com.lorletro.app.seeker.full");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    TH.instance.startActivity(intent);
                }catch (Exception ex) {
                    Log.d("Hall get Full version", "Error:"+ex.toString());
                }
                break;
            case 4:            // options
                // The menu bitmaps are freed before switching away, and state 1 reloads them when
                // options hands control back.
                recycleMenuAssets();
                setState(6);
                break;
            case 5:            // help
                // Same as options: the menu assets are released and help loads its own.
                recycleMenuAssets();
                setState(7);
                break;
            case 100:          // quit confirmation
                // Builds the quit panel. In update, choice 1 closes it and choice 2 shuts the app
                // down.
                this.quitDialog = new ButtonPanel();
                this.quitDialog.load(R.drawable.sure, R.drawable.back, R.drawable.ok);
                TH.instance.postWhat(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    /**
     * Requires the bitmaps and backRect from loadBackButton. It draws the pressed face while
     * pressed is set and nudges the icon by (4, 2) to match.
     */
    private void drawBackButton(Canvas canvas) {
        float xx = 0, yy = 0;
        canvas.drawBitmap(pressed? backButtonPressed : backButton, backRect.left, backRect.top, null);
        //check if button is pressed
        if (pressed) {
            xx = 4; yy = 2;//if button is pressed then adjust text to offset with button
        }
        canvas.drawBitmap(backIcon, xx + (backRect.centerX() - backIcon.getWidth() / 2), yy + (backRect.centerY() - backIcon.getHeight() / 2), null);
    }

    public static void release(){

    }

    /**
     * Places backRect at scaled 30 from the left and scaled 100 above y 320, sized to the face
     * bitmap. Only backIcon is checked, so the three bitmaps are loaded together, and a call while
     * they are loaded keeps the existing rect.
     */
    private void loadBackButton() {
        if (backIcon == null || backIcon.isRecycled()) {
            backIcon = GraphicsUtil.loadBitmapById(R.drawable.back);
            backButton        = GraphicsUtil.loadBitmapById(R.drawable.but_0);
            backButtonPressed = GraphicsUtil.loadBitmapById(R.drawable.but_1);
            float left = GraphicsUtil.scaleFloat(30f);
            float top = 320f - GraphicsUtil.scaleFloat(100f);
            int bw = backButton.getWidth();
            int bh = backButton.getHeight();
            backRect = new RectF(left, top, left + bw, top + bh);
        }
    }

    /**
     * After this call, drawBackButton and any backRect hit test must not run until loadBackButton
     * is called again.
     */
    private void releaseBackButton() {
        GraphicsUtil.recycleBitmap(backIcon);
        GraphicsUtil.recycleBitmap(backButton);
        GraphicsUtil.recycleBitmap(backButtonPressed);
        this.backRect = null;
    }

    /**
     * Called every update by most states. It stops player 1 if it is playing and, when toggles[1]
     * is on, starts player 0 looping unless it already plays, so repeated calls leave one track
     * running. Nothing is done once SoundManager.released is set.
     */
    private static void playMenuMusic() {
        if (!SoundManager.released && TH.soundManager.players[1].isPlaying()) TH.soundManager.stopSound(1);
        if (TH.toggles[1] && !SoundManager.released && !TH.soundManager.players[0].isPlaying()) {
            TH.soundManager.play(0, true);
        }
    }

    /**
     * Stops both players if they are playing; skipped after SoundManager is released.
     */
    private static void stopMusic() {
        if (!SoundManager.released && TH.soundManager.players[1].isPlaying()) TH.soundManager.stopSound(1);
        if (!SoundManager.released && TH.soundManager.players[0].isPlaying())  TH.soundManager.stopSound(0);
    }

    /**
     * Loads the background, logo and stamp only when missing or recycled, so repeated menu entries
     * reuse them.
     */
    private void loadMenuAssets() {

        if (menuBg == null || menuBg.isRecycled()) {
            menuBg = GraphicsUtil.loadBitmapById(R.drawable.menu_bg);
        }

        if (logo == null || logo.isRecycled()) {
            logo = GraphicsUtil.loadBitmapById(R.drawable.alogo);
        }

        if (stamp == null || stamp.isRecycled()) {
            stamp = GraphicsUtil.loadBitmapById(R.drawable.litestamp);
        }
    }

    /**
     * Frees the menu's background, faces, labels, item rects and slot order, and keeps the logo
     * and stamp. setState(1) rebuilds each freed piece, since it checks each for null or recycled.
     */
    private void recycleMenuAssets() {

        GraphicsUtil.recycleBitmap(menuBg);

        menuRect = null;

        // Each array is nulled after freeing, so a second call skips it.
        if (buttonBitmaps  != null) {
            if (!buttonBitmaps[0].isRecycled()) buttonBitmaps[0].recycle();
            if (!buttonBitmaps[1].isRecycled()) buttonBitmaps[1].recycle();
            buttonBitmaps = null;
        }

        if (menuItemBitmaps != null) {
            GraphicsUtil.recycleAll(menuItemBitmaps[0]);
            GraphicsUtil.recycleAll(menuItemBitmaps[1]);
            menuItemBitmaps = null;
        }

        if (itemRects != null) {
            for (int i = itemRects.length - 1; i >= 0; --i) {
                itemRects[i] = null;
            }
            itemRects = null;
        }

        menuOrder = null;
    }

    /**
     * Recycles every options bitmap and drops the hit boxes. The arrays are used without null
     * checks, so this must follow setState(6) and run once per options visit.
     */
    private void recycleOptionAssets() {

        for (int i = optionBitmaps.length - 1; i >= 0; --i) {
            optionBitmaps[i].recycle();
        }

        optionBitmaps = null;

        for (int i = optionRects.length - 1; i >= 0; --i) {
            optionRects[i] = null;
        }

        optionRects = null;
    }


    // sets up the state of this screen
    public final void setState(final int state) {

        // The frame counter and touch input are cleared first. state is parked at -1, so a draw or
        // update that runs during the switch falls to the default case.
        GameThread.frameCount = 0;
        TouchInput.reset();
        this.state = -1;

        switch (state) {

            case 0: { // splash screen
                // The splash loads the shared menu art plus the hint; its first update moves
                // straight on to state 1.
                GameThread.showBackground = true;
                loadMenuAssets();
                logoX = 0; logoY = 0;
                touchHint = GraphicsUtil.loadBitmapById(R.drawable.touch);
                break;
            }

            case 1: { // main menu
                // The logo is placed at the origin so the menu never shows it mid-slide.
                logoX = 0; logoY = 0;
                GameThread.showBackground = true;

                inGame = false;

                loadMenuAssets();

                // Slot 0 is new game (id 0) when AccountStore.newGame is set and continue (id 1)
                // otherwise; the other four slots hold ids 2 to 5 in order.
                this.menuOrder = new byte[] {
                        (byte) (AccountStore.newGame ? 0 :1), 2, 3, 4, 5,
                };

                // Kept from an earlier visit unless recycleMenuAssets has run since.
                if (this.buttonBitmaps == null) {
                    this.buttonBitmaps = new Bitmap[2];
                    this.buttonBitmaps[0] = GraphicsUtil.loadBitmapById(R.drawable.button);
                    this.buttonBitmaps[1] = GraphicsUtil.loadBitmapById(R.drawable.button_01);
                }

                final int menuItemLen = this.menuOrder.length;
                int itemHeight        = this.buttonBitmaps[0].getHeight();
                final int buttonWidth = this.buttonBitmaps[0].getWidth();

                // The column is centered on scaled x 535 with the face's width and spans scaled y
                // 120 to 440.
                final int offset = GraphicsUtil.scaleInt(535);
                this.menuRect = new RectF(offset - (buttonWidth >> 1), GraphicsUtil.scaleFloat(120F), offset + (buttonWidth >> 1),
                        GraphicsUtil.scaleFloat(440F));

                // spread the items evenly over the menu area
                this.itemSpacing = (this.menuRect.height() - itemHeight * menuItemLen) / (menuItemLen - 1);

                // Labels come from menuIconIds through menuOrder, so slot 0 gets the new game or
                // continue art chosen above.
                if (this.menuItemBitmaps == null) {
                    this.menuItemBitmaps = new Bitmap[2][menuItemLen];
                    for (int i = menuItemLen - 1; i >= 0; --i) {
                        this.menuItemBitmaps[0][i] = GraphicsUtil.loadBitmapById(menuIconIds[0][menuOrder[i]]);
                        this.menuItemBitmaps[1][i] = GraphicsUtil.loadBitmapById(menuIconIds[1][menuOrder[i]]);
                    }
                }

                // With five items, the gap is (height − 5 × itemHeight) / 4. For example, a 320 px
                // column with 48 px faces gives (320 − 240) / 4 = 20, so slot i starts at top + 68
                // × i and slot 4 ends exactly at the bottom.
                if (this.itemRects == null) {
                    this.itemRects = new RectF[menuItemLen];
                    for (int i = menuItemLen - 1; i >= 0; --i) {
                        this.itemRects[i] = new RectF();
                        this.itemRects[i].set(this.menuRect.left,
                                this.menuRect.top + (itemHeight + this.itemSpacing) * i,
                                this.menuRect.right,
                                this.menuRect.top + (itemHeight + this.itemSpacing) * i + itemHeight);
                    }
                }

                // No slot is highlighted on entry.
                this.selectedItem = -1;

                TH.instance.postWhat(View.INVISIBLE);


                break;
            }

            case 4:
            case 5: {
                // States 4 and 5 share one setup of background bitmaps plus the back button, all
                // of which update frees on back.
                this.onlineBg = GraphicsUtil.loadBitmapById(R.drawable.op_bg);
                this.onlineIcon = GraphicsUtil.loadBitmapById(R.drawable.online);
                this.background = GraphicsUtil.loadBitmapById(R.drawable.op_bg);
                loadBackButton();
                GameThread.showBackground = true;
                break;
            }

            // The help viewport runs from x 10 to 470 and from y 80 to 10 px above the back
            // button.
            case 7: { // help screen

                GameThread.showBackground = true;
                this.background = GraphicsUtil.loadBitmapById(R.drawable.op_bg);
                this.helpText   = GraphicsUtil.loadBitmapById(R.drawable.helptxt);

                this.textWidth = this.helpText.getWidth();
                this.textHeight = this.helpText.getHeight();
                // loadBackButton must run before helpRect is built, because helpRect's bottom is
                // read from backRect.
                loadBackButton();

                this.helpRect = new RectF(10f, 80f, 460f + 10f, this.backRect.top - 10f);

                // Every visit starts at the top of the text with no momentum.
                this.scrollOffset   = 0f;
                this.scrollVelocity = 0f;

                TH.instance.postWhat(View.VISIBLE);
                break;
            }

            // Credits are laid out like help, plus a logo bitmap that is freed on exit.
            case 10: { // credits screen
                this.background  = GraphicsUtil.loadBitmapById(R.drawable.op_bg);
                this.creditsText = GraphicsUtil.loadBitmapById(R.drawable.cretxt);
                this.creditsLogo = GraphicsUtil.loadBitmapById(R.drawable.creditlite);

                this.textWidth  = this.creditsText.getWidth();
                this.textHeight = this.creditsText.getHeight();

                loadBackButton();

                // Same viewport as help, except that it ends at x 460 instead of 470; backRect
                // must already be set.
                this.creditsRect = new RectF(10f, 80f, 460f, this.backRect.top - 10f);

                this.scrollOffset   = 0f;
                this.scrollVelocity = 0f;

                TH.instance.postWhat(View.VISIBLE);
                break;
            }

            case 6: { // options screen
                // Starts with no box highlighted.
                this.selectedOption = -1;

                this.optionBitmaps = new Bitmap[11];

                this.optionBitmaps[0] = GraphicsUtil.loadBitmapById(R.drawable.op_bg);
                this.optionBitmaps[1] = GraphicsUtil.loadBitmapById(R.drawable.mus);
                this.optionBitmaps[2] = GraphicsUtil.loadBitmapById(R.drawable.sfx);
                this.optionBitmaps[3] = GraphicsUtil.loadBitmapById(R.drawable.frame);
                this.optionBitmaps[4] = GraphicsUtil.loadBitmapById(R.drawable.on);
                this.optionBitmaps[5] = GraphicsUtil.loadBitmapById(R.drawable.off);

                this.optionBitmaps[6] = GraphicsUtil.loadBitmapById(R.drawable.button_01);
                this.optionBitmaps[7] = GraphicsUtil.loadBitmapById(R.drawable.button);

                this.optionBitmaps[8] = GraphicsUtil.loadBitmapById(R.drawable.reset);
                this.optionBitmaps[9] = GraphicsUtil.loadBitmapById(R.drawable.cre);

                this.optionBitmaps[10] = GraphicsUtil.loadBitmapById(R.drawable.help);

                // The music and sound toggles sit at scaled x 250 and scaled y 120 and 240, each
                // box sized to the scaled 98 by 52 on/off graphic.
                final float x      = GraphicsUtil.scaleInt(250);
                final float y      = GraphicsUtil.scaleInt(120);
                final float y2     = GraphicsUtil.scaleInt(240);
                final float width  = GraphicsUtil.scaleInt(98);        // width of each on/off graphic
                final float height = GraphicsUtil.scaleInt(52);        // height of each on/off graphic

                this.optionRects = new RectF[4];
                this.optionRects[0] = new RectF(x, y, x + width, y + height);
                this.optionRects[1] = new RectF(x, y2, x + width, y2 + height);

                // The reset/help and credits buttons sit scaled 60 right of the toggles, each
                // vertically centered on its toggle's row and sized to the face bitmap.
                final float x2 = optionRects[0].right + GraphicsUtil.scaleInt(60);
                final float bWidth = this.optionBitmaps[6].getWidth();        // width of the button
                final float bHeight = this.optionBitmaps[6].getHeight();    // height of the button
                final float y3 = optionRects[0].centerY() - bHeight / 2;
                final float y4 = optionRects[1].centerY() - bHeight / 2;

                this.optionRects[2] = new RectF(x2, y3, x2 + bWidth, y3 + bHeight);
                this.optionRects[3] = new RectF(x2, y4, x2 + bWidth, y4 + bHeight);

                loadBackButton();



                TH.instance.postWhat(View.VISIBLE);

                break;
            }

            // The slide-in reuses the splash's background and logo and frees the hint; logoX and
            // logoY keep their current values for update to move.
            case 9: // logo slide-in

                GraphicsUtil.recycleBitmap(this.touchHint);

            break;

            default:
                break;
        }

        // pressed is cleared for every target state, and state is assigned last, so draw and
        // update see the new number only after its assets are in place.
        this.pressed = false;
        this.state = state;
    }


    /**
     * Paints the current state over a black fill, using the bitmaps setState loaded. Unknown
     * states, including -1 during a switch, show black only.
     */
    public final void draw(Canvas canvas) {

        // draw onto the canvas according to the current state
        canvas.drawColor(Color.BLACK);

        switch (this.state) {

            case 0: {
                canvas.drawBitmap(this.menuBg, 0f, 0f, null);

                canvas.drawBitmap(this.logo, logoX, logoY, null);

                if (this.blinkCounter > 8) {
                    // The hint is centered on a 720 px wide layout at y 430.
                    canvas.drawBitmap(touchHint, (720 - touchHint.getWidth()) >> 1, 430f, null);
                }
                // handles touch hint blink counter
                if (this.blinkCounter++ >= 16) this.blinkCounter = 0;

                break;
            }

            case 1: {
                canvas.drawBitmap(this.menuBg, 0f, 0f, null);
                canvas.drawBitmap(this.logo, logoX, logoY, null);
                // The stamp sits just below the logo, starting at half the logo's width plus 40.
                canvas.drawBitmap(this.stamp, (this.logo.getWidth() >> 1) + 40, logoY + this.logo.getHeight(), null);
                // The selected slot gets face 1 and its pressed label offset by (4, 2); the other
                // slots get face 0 and the normal label, centered.
                for (int i = this.menuOrder.length - 1; i >= 0; --i) {
                    canvas.drawBitmap(this.buttonBitmaps[ i == this.selectedItem ? 1 : 0], this.itemRects[i].left, this.itemRects[i].top, null);
                    if (i == selectedItem) {
                        canvas.drawBitmap(this.menuItemBitmaps[1][i],
                                this.itemRects[i].centerX() - this.menuItemBitmaps[1][i].getWidth() / 2 + 4f,
                                this.itemRects[i].centerY() - this.menuItemBitmaps[1][i].getHeight() / 2 + 2f, null);
                    } else {
                        canvas.drawBitmap(this.menuItemBitmaps[0][i],
                                this.itemRects[i].centerX() - this.menuItemBitmaps[0][i].getWidth() / 2 + 0f,
                                this.itemRects[i].centerY() - this.menuItemBitmaps[0][i].getHeight() / 2 + 0f, null);
                    }
                }

                // At most one panel is drawn over the items. quitDialog takes precedence, matching
                // the order update routes touches in.
                if (this.quitDialog != null) {
                    this.quitDialog.draw(canvas);
                } else if (this.infoDialog != null) {
                    this.infoDialog.draw(canvas);
                }

                break;
            }

            case 4:
            case 5: {
                drawBackButton(canvas);
                break;
            }

            case 7: {

                canvas.drawBitmap(this.background, 0f, 0f, null);

                // The text is centered in helpRect and shifted up by scrollOffset. With offset 100
                // the bitmap starts at y −20, so its first 100 rows are clipped and row 100 shows
                // at the viewport top.
                final float left = this.helpRect.centerX() - this.textWidth / 2;
                final float top  = this.helpRect.top;

                // save and restore bracket the clip so the back button draws unclipped afterwards.
                canvas.save(Canvas.CLIP_SAVE_FLAG);
                canvas.clipRect(helpRect);
                canvas.drawBitmap(this.helpText, left, top - this.scrollOffset, null);
                canvas.restore();

                drawBackButton(canvas);

                break;
            }

            // The slide-in redraws the background and the logo at its moving position.
            case 9: {
                canvas.drawBitmap(this.menuBg, 0f, 0f, null);
                canvas.drawBitmap(this.logo, logoX, logoY, null);
                break;
            }

            case 10: {

                canvas.drawBitmap(this.background, 0f, 0f, null);

                // Same centering, shift and clip as the help text, against creditsRect.
                final float left = this.creditsRect.centerX() - this.textWidth / 2;
                final float top  = this.creditsRect.top;

                canvas.save(Canvas.CLIP_SAVE_FLAG);
                canvas.clipRect(this.creditsRect);
                canvas.drawBitmap(this.creditsText, left, top - this.scrollOffset, null);
                canvas.restore();

                drawBackButton(canvas);

                break;
            }

            case 6: {

                // The options background fills the screen before the rows are drawn.
                canvas.drawBitmap(this.optionBitmaps[0], 0f, 0f, null);

                //music and sound settings
                drawTriIcons(canvas, optionBitmaps[1], optionBitmaps[3], optionBitmaps[TH.toggles[1] ? 4 : 5], optionRects[0]);
                drawTriIcons(canvas, optionBitmaps[2], optionBitmaps[3], optionBitmaps[TH.toggles[2] ? 4 : 5], optionRects[1]);

                // The third button is labelled help in game and reset otherwise, matching what
                // update does on release.
                if (inGame) {
                    drawTriIconsPressed(canvas, this.optionBitmaps[6], this.optionBitmaps[7], this.optionBitmaps[10], this.optionRects[2], this.selectedOption == 2);
                } else {
                    drawTriIconsPressed(canvas, this.optionBitmaps[6], this.optionBitmaps[7], this.optionBitmaps[8], this.optionRects[2], this.selectedOption == 2);
                }
                drawTriIconsPressed(canvas, this.optionBitmaps[6], this.optionBitmaps[7], this.optionBitmaps[9], this.optionRects[3], this.selectedOption == 3);

                // While the info panel is up, it replaces the back button.
                if (this.infoDialog != null) {
                    this.infoDialog.draw(canvas);
                } else {
                    drawBackButton(canvas);
                }
                break;
            }

            default:
                break;
        }
    }


    /**
     * Advances the current state by one frame from TouchInput. A state change made here shows from
     * the next draw.
     */
    public final void update() {

        switch (this.state) {

            case 0: {
                // The splash lasts one update: the music starts and the menu is set up at once.
                playMenuMusic();
                setState(1);
                break;
            }

            case 1: {
                playMenuMusic();
                // A press only highlights. It goes to an open panel first, otherwise to the slot
                // it falls in, and the action runs on release.
                if (TouchInput.isPressed()) {
                    final float x = TouchInput.start.x;
                    final float y = TouchInput.start.y;
                    if (this.quitDialog != null) {
                        this.quitDialog.press(x, y);
                    } else if (this.infoDialog != null) {
                        this.infoDialog.press(x, y);
                    } else {
                        for (int i = this.itemRects.length - 1; i >= 0; --i) {
                            if (this.itemRects[i].contains(x, y)) {
                                this.selectedItem = i;
                                break;
                            }
                        }
                    }
                }

                if (TouchInput.isReleased()) {
                    float x = TouchInput.start.x;
                    float y = TouchInput.start.y;
                    // A release always clears the highlighted item, so a finished tap never leaves a
                    // button drawn as pressed.
                    this.selectedItem = -1;
                    if (this.quitDialog != null) {
                        // Choice 1 closes the quit panel and choice 2 shuts the app down; any
                        // other value leaves the panel open.
                        byte choice = quitDialog.pick(x, y);
                        if (choice == 1) {
                            quitDialog.recycle();
                            quitDialog = null;
                            TH.instance.postWhat(View.INVISIBLE);
                        } else if (choice == 2) {
                            // The game loop is stopped before sound and graphics are released and
                            // the app is finished.
                            TH.gameView.gameThread.setRunning(false);
                            TH.soundManager.release();

                            GraphicsUtil.clear();
                            TH.instance.finish();
                            TH.instance.postWhat(View.INVISIBLE);
                        }
                    } else if (this.infoDialog != null) {
                        // Only choice 2 closes the free-play notice; other picks leave it up.
                        byte choice = this.infoDialog.pick(x,  y);
                        if (choice == 2) {
                            this.infoDialog.recycle();
                            this.infoDialog = null;
                            TH.instance.postWhat(View.INVISIBLE);
                        }
                    } else {
                        for (int i = this.itemRects.length - 1; i >= 0; --i) {
                            if (this.itemRects[i].contains(x, y)) {
                                // The slot is mapped through menuOrder, so the same slot runs new
                                // game or continue, depending on AccountStore.newGame when the
                                // menu was entered.
                                onMenuItem(this.menuOrder[i]);
                                break;
                            }
                        }
                    }
                } else if (TouchInput.isBackPressed()) {
                    // The back key opens the quit panel only when no panel is open; further back
                    // presses while one is up do nothing.
                    if (this.quitDialog == null && this.infoDialog == null) {
                        onMenuItem(100);
                    }
                }

                break;
            }

            case 2:
                // States 2 and 3 keep the music stopped and do nothing else.
                stopMusic();
            break;

            case 3:
                stopMusic();
            break;

            case 4:
            case 5: {
                playMenuMusic();

                if (TouchInput.isPressed()) {
                    final float x = TouchInput.start.x;
                    final float y = TouchInput.start.y;

                    // A press on the back button only marks it pressed for drawing; leaving needs
                    // a release inside backRect.
                    if (this.backRect.contains(x, y)) {
                        this.pressed = true;
                    }
                }

                if (TouchInput.isReleased()) {
                    final float x = TouchInput.start.x;
                    final float y = TouchInput.start.y;

                    // Back frees this state's three bitmaps and the back button before returning
                    // to the menu, which reloads its own assets.
                    if (this.backRect.contains(x, y)) {
                        GraphicsUtil.recycleBitmap(this.onlineBg);
                        GraphicsUtil.recycleBitmap(this.onlineIcon);
                        GraphicsUtil.recycleBitmap(this.background);
                        releaseBackButton();
                        setState(1);
                    }
                }

                break;
            }

            case 7: {

                playMenuMusic();

                // The device back key and a tap on the on-screen button share one exit; the key
                // needs no position.
                if (TouchInput.isBackPressed()) {
                    this.pressed = true;
                }

                if (TouchInput.isBackReleased()) {
                    this.pressed = false;
                    GraphicsUtil.recycleBitmap(this.background);
                    GraphicsUtil.recycleBitmap(helpText);
                    // Help opened from the in-game options goes back to options;
                    // otherwise it goes back to the main menu.
                    setState(inGame ? 6 : 1);
                } else {

                    if (TouchInput.isPressed()) {
                        final float x = TouchInput.start.x;
                        final float y = TouchInput.start.y;

                        if (this.backRect.contains(x, y)) {
                            this.pressed = true;
                        }
                    }

                    if (TouchInput.isReleased()) {
                        final float x = TouchInput.start.x;
                        final float y = TouchInput.start.y;
                        if (this.backRect.contains(x, y)) {
                            this.pressed = false;
                            GraphicsUtil.recycleBitmap(this.background);
                            GraphicsUtil.recycleBitmap(helpText);
                            setState(inGame ? 6 : 1);
                            // break ends the state-7 case at once, so the scroll code below does
                            // not run in the update that switched away.
                            break;
                        }
                    }

                    // A drag scrolls only if it starts and stays inside the viewport and the text
                    // is taller than it. The velocity becomes this update's vertical finger
                    // movement, positive when dragging down.
                    if (TouchInput.isMoved()) {
                        if (this.helpRect.contains(TouchInput.start.x, TouchInput.start.y) && this.helpRect.contains(TouchInput.current.x, TouchInput.current.y)
                                && this.textHeight > this.helpRect.height()) {
                            this.scrollVelocity = TouchInput.current.y - TouchInput.previous.y;
                        }
                    }

                    // Dragging down lowers scrollOffset, stopping at 0, then the speed is capped
                    // at 40 or decays by 8. For example, speed 20 at offset 50 gives offset 30 and
                    // speed 12, then 18 and 4, then 14 and 0.
                    if (this.scrollVelocity > 0) {
                        if (this.scrollOffset > 0f && this.scrollOffset - this.scrollVelocity > 0f) {
                            this.scrollOffset -= this.scrollVelocity;
                        } else {
                            this.scrollOffset = 0f;
                        }
                        if (this.scrollVelocity > 40) {
                            this.scrollVelocity = 40;
                        } else if (this.scrollVelocity - 8 > 0) {
                            this.scrollVelocity -= 8;
                        } else {
                            this.scrollVelocity = 0f;
                        }
                    } else if (this.scrollVelocity < 0) {
                        if (this.scrollOffset + this.helpRect.height() - this.scrollVelocity - 50 < this.textHeight) {
                            this.scrollOffset -= this.scrollVelocity;
                        } else {
                            this.scrollOffset = this.textHeight + 50 - this.helpRect.height();
                        }
                        // Mirrors the downward case: the speed is capped at −40, and otherwise
                        // moves 8 toward zero per update.
                        if (this.scrollVelocity < -40) {
                            this.scrollVelocity = -40;
                        } else if (this.scrollVelocity + 8 < 0) {
                            this.scrollVelocity += 8;
                        } else {
                            this.scrollVelocity = 0f;
                        }
                    }
                }

                break;
            }

            case 8:
                playMenuMusic();
            break;

            case 10: {

                // Credits handles input and scrolling like help, except that both exits go back to
                // options.
                playMenuMusic();

                if (TouchInput.isBackPressed()) {
                    this.pressed = true;
                }

                if (TouchInput.isBackReleased()) {
                    this.pressed = false;
                    this.background.recycle();
                    GraphicsUtil.recycleBitmap(this.creditsText);
                    GraphicsUtil.recycleBitmap(this.creditsLogo);
                    this.scrollOffset = 0f;
                    // Options reloads all of its bitmaps through setState(6), since they were
                    // freed before credits opened.
                    setState(6);
                } else {

                    if (TouchInput.isPressed()) {
                        float x = TouchInput.start.x;
                        float y = TouchInput.start.y;

                        if (this.backRect.contains(x, y)) {
                            this.pressed = true;
                        }
                    }

                    if (TouchInput.isReleased()) {
                        float x = TouchInput.start.x;
                        float y = TouchInput.start.y;

                        if (this.backRect.contains(x, y)) {
                            this.pressed = false;
                            this.background.recycle();
                            GraphicsUtil.recycleBitmap(this.creditsText);
                            GraphicsUtil.recycleBitmap(this.creditsLogo);
                            this.scrollOffset = 0f;
                            setState(6);
                            break;
                        }
                    }

                    // Same drag rules as help, measured against creditsRect.
                    if (TouchInput.isMoved()) {
                        if (this.creditsRect.contains(TouchInput.start.x, TouchInput.start.y) && this.creditsRect.contains(TouchInput.current.x, TouchInput.current.y)
                                && this.textHeight > this.creditsRect.height()) {
                            this.scrollVelocity = TouchInput.current.y - TouchInput.previous.y;
                        }
                    }

                    // Same downward bound and decay as help.
                    if (this.scrollVelocity > 0) {
                        if (this.scrollOffset > 0f && this.scrollOffset - this.scrollVelocity > 0f) {
                            this.scrollOffset -= this.scrollVelocity;
                        } else {
                            this.scrollOffset = 0f;
                        }
                        if (this.scrollVelocity > 40) {
                            this.scrollVelocity = 40;
                        } else if (this.scrollVelocity - 8 > 0) {
                            this.scrollVelocity -= 8;
                        } else {
                            this.scrollVelocity = 0f;
                        }
                    } else if (this.scrollVelocity < 0) {
                        // Same upward bound, textHeight + 50 − viewport height, measured against
                        // creditsRect.
                        if (this.scrollOffset + this.creditsRect.height() - this.scrollVelocity - 50 < this.textHeight) {
                            this.scrollOffset -= this.scrollVelocity;
                        } else {
                            this.scrollOffset = this.textHeight + 50 - this.creditsRect.height();
                        }
                        if (this.scrollVelocity < -40) {
                            this.scrollVelocity = -40;
                        } else if (this.scrollVelocity + 8 < 0) {
                            this.scrollVelocity += 8;
                        } else {
                            this.scrollVelocity = 0f;
                        }
                    }
                }

                break;
            }

            case 6: {
                playMenuMusic();
                float x, y;
                // The back key is ignored while the info panel is open, so options cannot be left
                // with the panel up.
                if (TouchInput.isBackPressed()) {
                    if (this.infoDialog == null) {
                        this.pressed = true;
                    }
                }

                if (TouchInput.isBackReleased() && this.infoDialog == null) {
                    this.pressed = false;
                    // Option bitmaps are freed before either exit. The back button stays loaded,
                    // so the next loadBackButton call reuses it.
                    recycleOptionAssets();
                    // In game, leaving options goes back to the game state
                    // instead of the menu, because this screen was opened from inside the game.
                    if (inGame) {
                        GameThread.setState(GameThread.GAME);
                        TH.instance.postWhat(View.VISIBLE);
                    } else {
                        setState(1);
                    }
                } else {

                    // A press goes to an open panel, or else marks the back button or highlights
                    // one of the four boxes. Back is tested first, so it takes the touch where
                    // boxes overlap.
                    if (TouchInput.isPressed()) {
                        x = TouchInput.start.x;
                        y = TouchInput.start.y;
                        if (this.infoDialog != null) {
                            this.infoDialog.press(x, y);
                        } else {
                            if (this.backRect.contains(x, y)) {
                                this.pressed = true;
                            } else if (optionRects[0].contains(x, y)) {
                                selectedOption = 0;
                            } else if (optionRects[1].contains(x, y)) {
                                selectedOption = 1;
                            } else if (optionRects[2].contains(x, y)) {
                                selectedOption = 2;
                            } else if (optionRects[3].contains(x, y)) {
                                selectedOption = 3;
                            }
                        }
                    }

                    if (TouchInput.isReleased()) {
                        x = TouchInput.start.x;
                        y = TouchInput.start.y;
                        if (this.infoDialog != null) {
                            byte choice = this.infoDialog.pick(x, y);
                            // Choice 1 just closes the panel; choice 2 also resets the account
                            // through AccountStore.resetAccount.
                            if (choice == 1) {
                                this.infoDialog.recycle();
                                this.infoDialog = null;
                            } else if (choice == 2) {
                                //reset game
                                this.infoDialog.recycle();
                                this.infoDialog = null;
                                AccountStore.resetAccount();
                                TH.instance.postWhat(View.INVISIBLE);
                            }
                        } else {
                            if (this.backRect.contains(x, y)) {
                                this.pressed = false;
                                recycleOptionAssets();
                                if (inGame) {
                                    GameThread.setState(GameThread.GAME);
                                    TH.instance.postWhat(View.VISIBLE);
                                } else {
                                    setState(1);
                                }
                            } else if (optionRects[0].contains(x, y)) { // music settings
                                // The music toggle takes effect at once: on starts the menu track
                                // and off stops both players. The new value is then saved.
                                TH.toggles[1] = !TH.toggles[1];
                                if (TH.toggles[1]) {
                                    playMenuMusic();
                                } else {
                                    stopMusic();
                                }

                                // save settings
                                AccountStore.saveSettings();
                            } else if (optionRects[1].contains(x, y)) { // sound settings
                                // Only the flag changes for sound effects, and it is saved at
                                // once.
                                TH.toggles[2] = !TH.toggles[2];
                                // save settings
                                AccountStore.saveSettings();
                            } else if (optionRects[2].contains(x, y)) { // reset, or help in game
                                // In game this button opens help, and because inGame is still set,
                                // help's back returns to options.
                                selectedOption = -1;
                                if (inGame) {
                                    recycleOptionAssets();
                                    setState(7);
                                } else {
                                    // Outside the game it opens the panel whose choice 2, handled
                                    // above, resets the account.
                                    infoDialog = new ButtonPanel();
                                    infoDialog.load(R.drawable.lite, R.drawable.ok, 0);
                                    TH.instance.postWhat(View.VISIBLE);
                                }
                            } else if (optionRects[3].contains(x, y)) { // credits
                                selectedOption = -1;
                                // Credits loads its own bitmaps, and it returns through
                                // setState(6), which reloads these.
                                recycleOptionAssets();
                                setState(10);
                            }
                        }
                    }
                }

                break;
            }

            case 9: {

                playMenuMusic();

                // Each axis moves 20 px toward 0 per update and snaps to 0 instead of going below
                // it; the menu starts once both axes reach 0.
                if (logoX - 20 > 0) {
                    logoX -= 20;
                } else {
                    logoX = 0f;
                }

                if (logoY - 20 > 0) {
                    logoY -= 20;
                }else {
                    logoY = 0f;
                }

                if ((logoX == 0) && (logoY == 0))
                    setState(1);


                break;
            }

            default:
                break;
        }
    }


}
