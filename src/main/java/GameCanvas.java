/*
 * Runs the game's full-screen display: it loads locale-prefixed images into sprite layers and
 * off-screen buffers, maps device key codes to game key values, and paints one screen per value of
 * game.state or the menu. The stepTitle, stepIntro and stepOutro methods advance tick-counted
 * animation state machines, and paint reads the sprite positions, frames and flags they set, along
 * with the game object's state. The constructor builds the title layer and the tiled back buffer
 * first, because later loaders position sprites from titleX and titleY. The game field must be
 * assigned before paint draws anything and before loadLevel or any step method runs. loadLevel
 * then rebuilds the board sprites and level background for each level.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas
{
    /**
     * Read once in the constructor and used for all centering; later size changes are not picked
     * up.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * Counts stepTitle calls while startState is 13, so the menu opens after a fixed pause.
     */
    private int frameTicks;

    /**
     * While this is null, paint draws nothing. loadLevel, the step methods, showTextBox and
     * updateMenuItems all dereference it, so it must be set before they run.
     */
    public GameLoop          game;

    private Gridlock      owner;

    /**
     * Holds the current level's sprites at board-relative positions; paint offsets them by originX
     * and originY when drawing.
     */
    public DrawableList        spriteLayer;
    public DrawableList        titleLayer;
    public DrawableList        introLayer;
    public DrawableList        menuLayer;
    /**
     * Indexed in parallel with game.levelManager.movers. paint pairs levelSprites[lp] with mover
     * lp, so the order set by loadLevel must match the mover list.
     */
    public SlidingSprite[]     levelSprites;
 
    public SlidingSprite       titleChoc;
    public SlidingSprite       titleO;                
    public SlidingSprite       titleBloc;             
    public SlidingSprite       startButton;

    public SlidingSprite       morphemeBg;
    public SlidingSprite       morphemeFg;

    public SlidingSprite       exitFreddie;                
    public SlidingSprite       allMadeIt;                
    public Sprite              scene1Sprite;
    public Sprite              scene2Sprite;
    public Sprite              scene3Sprite;
    public Sprite              bubble1Sprite;
    public Sprite              bubble2Sprite;
    public Sprite              bubble3Sprite;
    public Sprite              roadSprite;
    public Sprite              exitSprite;

    public DialogBox           textBox;

    public Image               cursorImage;
    public Image               arrowsImage;
    public Image               cursorSolidImage;
    public Image               instructImage;
    public Image               largeShapes1Image;
    public Image               largeShapes0Image;
    /**
     * An 8 by 8 grid of 16-pixel cells (128 by 128) holding the current level's floor, refilled by
     * loadLevel.
     */
    public Image               levelBuffer;
    /**
     * A 176 by 220 off-screen image tiled with one background cell. It is drawn behind the title
     * (state 1), the intro (state 2) and the outro (state 7).
     */
    public Image               backBuffer;
    /**
     * Used as a vertical strip of 16 by 16 tiles; each fill routine picks one tile by shifting the
     * image up a whole number of rows under a one-cell clip.
     */
    public Image               backgroundTile;

    public Image               cursorUpImage;
    public Image               cursorDownImage;
    public Image               cursorLeftImage;
    public Image               cursorRightImage;

    public Image               blockBackImage;
    public Image               instrBackImage;
    public Image               borderImage;
    public Image               copyrightImage;

    public Graphics            bufferGraphics;

    /**
     * 1 from keyPressed until keyReleased resets it to 0; paint shows the level cursor animation
     * only while it is 0.
     */
    public int                 keyState   = 0;
    /**
     * The translated value of the most recent key press. Codes the switch does not list keep their
     * raw device value.
     */
    public int                 lastKey;
    public boolean             soundOn    = true;

    /**
     * Top-left pixel of the level board, set by centerOrigin. The error box, the menu box and the
     * board are all drawn relative to it.
     */
    public int                 originX;
    public int                 originY;

    public int                 morphemeX;
    public int                 morphemeY;

    public int                 titleX;
    public int                 titleY;

    /**
     * Step index of the title animation in stepTitle; 14 has no branch, so the sequence stops
     * there.
     */
    public int                 startState;
    public int                 introState;
    /**
     * Ticks since the last intro step change; each introState waits for a specific count, then
     * resets it to 0.
     */
    public int                 introTimer;

    public int                 outroState;
    public int                 outroTimer;

    /**
     * Selects which 16-pixel row of the dotted cursor images drawCursorCell shows.
     */
    public int                 scrollRow;
    /**
     * Row offset into the arrows strip for the mover being drawn: 0 for selectable movers, 4 for
     * non-selectable ones, 8 for movers that are also not pushable.
     */
    public int                 cursorFrameOffset;
    /**
     * Vertical pixel offset for the menu layer in state 7; stepOutro sets it briefly to -4 and
     * then 2 to jolt the layer.
     */
    public int                 scrollY;
    /**
     * Cycles from 0 to 21 while the cursor is idle; the cursor outline is drawn only on ticks 17
     * to 21, which gives a blink.
     */
    public int                 animTimer;

    /**
     * The inclusive range of level numbers listed on the level-select screen, one row each.
     */
    public int                 levelMin;
    public int                 levelMax;
    public int                 selectedLevel;

    public Font                titleFont;
    public Font                font;

    /**
     * Per-cell edge flags for the cursor outline, indexed [column][row][direction], with
     * directions 0 to 3 drawn by the up, down, left and right images. While it is null, paint
     * skips the cursor entirely.
     */
    public int[][][]           cellDirs;

    /**
     * Source rectangles {x, y, width, height} in the shape image, one per mover shape, at half
     * scale. loadLevel doubles each value, so shape 2, {8, 0, 24, 16}, becomes a 48 by 32 region
     * at (16, 0), which is three by two board cells.
     */
    public short[][]           frameRects = new short[][] { { 0, 0, 8, 8 },
            { 0, 0, 8, 32 }, { 8, 0, 24, 16 }, { 32, 0, 24, 16 },
            { 96, 16, 24, 16 }, { 80, 0, 16, 16 }, { 16, 56, 16, 24 },
            { 24, 16, 16, 24 }, { 40, 16, 16, 24 }, { 56, 16, 16, 24 },
            { 72, 16, 16, 24 }, { 0, 40, 24, 16 }, { 24, 40, 24, 16 },
            { 48, 40, 24, 16 }, { 72, 40, 24, 16 }, { 96, 32, 24, 24 },
            { 0, 56, 16, 24 }, { 16, 56, 16, 24 }, { 32, 56, 16, 24 },
            { 48, 56, 24, 16 }, { 48, 72, 32, 8 }, { 80, 56, 16, 24 },
            { 96, 56, 24, 24 }, { 0, 80, 16, 24 }, { 16, 80, 24, 16 },
            { 40, 80, 24, 16 }, { 64, 80, 16, 24 }, { 80, 80, 24, 24 },
            { 56, 0, 8, 8 }, { 64, 0, 16, 16 }, { 96, 0, 16, 16 },
            { 8, 16, 16, 16 }, { 104, 80, 16, 16 }, { 0, 104, 24, 24 },
            { 24, 104, 24, 24 } };

    /**
     * Row 0 becomes the top-left of the centered instruction box in loadTitleSprites. Rows 1 to 7
     * are offsets of the instruction page image inside that box, chosen by game.counter, so the
     * counter must stay between 0 and 7.
     */
    public int[][]             boxPos     = new int[][] { { 0, 0 },
            { 28, 13 }, { 29, 35 }, { 20, 22 }, { 20, 22 }, { 18, 12 },
            { 10, 14 }, { 8, 10 }                };

    /**
     * Refreshed by updateMenuItems on each menu paint; game.selection indexes into it.
     */
    public String[]            currentMenuItems;

    /**
     * "Sound " keeps its trailing space because paint matches the exact string and appends
     * soundLabel, which gives "Sound is on".
     */
    public String[]            mainMenuItems           = { "New Game",
            "Help", "Sound ", "Quit", "Back"            };

    public String[]            menuWithLevelItems      = { "New Game",
        "Select Level", "Help", "Sound ", "Quit", "Back" };

    public String[]            inGameMenuItems         = { "New Game",
            "Restart Level", "Select Level", "Help", "Sound ", "Quit",
            "Back"                                      };

    /**
     * Shown on the error screen that paint draws whenever game.ready is false.
     */
    public String[]            errorMessageLines      = { "Not enough application", 
            "memory to save game", "progress. Remove ",
            "applications to enable", "save feature."};

    /**
     * Folder prefix for every resource path, and also a suffix in some file names, as in
     * "/L/arrowsL.png".
     */
    public String              locale;

    public GameCanvas(Gridlock parent)
    {
        // Sound setup comes first, before any title sprite or image is loaded.
        SoundManager.initSounds();

        owner = parent;

        screenWidth = this.getWidth();
        screenHeight = this.getHeight();

        locale = "L";
        
        // Centers an 8 by 8 cell board, which sets originX and originY for the error and menu
        // boxes before any level is loaded.
        centerOrigin(8, 8);

        // Must run before the intro and menu loaders, because it computes titleX, titleY and
        // boxPos[0], which they use for placement.
        loadTitleSprites();

        titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                Font.SIZE_SMALL);
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);

        // One dialog box is created here and reused; showTextBox re-lays it out for each message.
        textBox = new DialogBox(font, 16);

        // Any failure is swallowed, so images after the failing call stay null and the back buffer
        // may be left unfilled.
        try
        {
            largeShapes1Image = Image.createImage("/"+locale+"/largeshapes1.png");
            largeShapes0Image = Image.createImage("/"+locale+"/largeshapes0.png");

            backgroundTile = Image.createImage("/"+locale+"/backgrounds"+locale+".png");
            blockBackImage = Image.createImage("/"+locale+"/blockback.png");

            // Covers 11 by 14 cells of 16 pixels; the last row is cut off at 220.
            backBuffer = Image.createImage(176, 220);
            levelBuffer = Image.createImage(128, 128);

            bufferGraphics = backBuffer.getGraphics();

            // The image is drawn 4 rows above each cell, so every cell shows the backgroundTile
            // region at (0, 64). For cell (2, 5): the cell is at y 80, the image is drawn at y 16,
            // so the visible source row is 64.
            int rowOffset = 4;
            for (int y = 0; y < 14; y++)
            {
                for (int x = 0; x < 11; x++)
                {
                    // The clip limits each draw to one 16 by 16 cell, so only one tile of the
                    // strip shows.
                    bufferGraphics.setClip(x * 16, y * 16, 16, 16);
                    bufferGraphics.drawImage(backgroundTile, x * 16, (y- rowOffset) * 16, Graphics.LEFT | Graphics.TOP);
                }
            }

        } catch (Exception e)
        {

        }

    }

    public void keyReleased(int keyCode)
    {
        // Any release clears the flag, even if another key is still held.
        keyState = 0;
    }

    public void keyPressed(int keyCode)
    {
        // Stored raw first, so codes the switch does not list pass through unchanged.
        lastKey = keyCode;

        // translate device key codes into the game's key values
        switch (keyCode)
        {

            // Several pairs share one game value: -1 and 50 give 1, -3 and 52 give 2, -4 and 54
            // give 5, -2 and 56 give 6, and -5, 53 and 32 give 8. -7 and -8 both give 9999, and -6
            // gives 1111.
            case -8:
                lastKey = 9999;
                break;

            case -7:
                lastKey = 9999;
                break;

            case -6:
                lastKey = 1111;
                break;

            case -5:
                lastKey = 8;
                break;

            case -4:
                lastKey = 5;
                break;

            case -3:
                lastKey = 2;
                break;

            case -2:
                lastKey = 6;
                break;

            case -1:
                lastKey = 1;
                break;

            case 32:
                lastKey = 8;
                break;

            case 50:
                lastKey = 1;
                break;

            case 52:
                lastKey = 2;
                break;

            case 53:
                lastKey = 8;
                break;

            case 54:
                lastKey = 5;
                break;

            // 55 and 57 map to themselves, so the game receives their raw codes.
            case 55:
                lastKey = 55;
                break;

            case 56:
                lastKey = 6;
                break;

            case 57:
                lastKey = 57;
                break;

        }
        // Set after the translation, so keyState and lastKey are both updated within the same
        // call.
        keyState = 1;
    }

    public void paint(Graphics g)
    {                                 
        // waiting for game to be set
        if (game != null)
        {
            // When the game is not ready, an error box listing errorMessageLines replaces every
            // other screen.
            if (!game.ready){              
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0x4282C9);
                // The three nested rounded rectangles, inset by 1 and 5 pixels, form the box
                // frame; the later line under the title is drawn 17 pixels below the top.
                g.fillRoundRect(originX, originY, 128, 110, 12, 12);
                g.setColor(0x4CAAF4);
                g.fillRoundRect(originX + 1, originY + 1, 126, 108, 12, 12);
                g.setColor(0xFFFFFF);
                g.fillRoundRect(originX + 5, originY + 5, 118, 100, 12, 12);
                g.setColor(0x4CAAF4);
                g.drawLine(originX, originY + 5 + 12, originX + 128-2, originY + 5 + 12);
                g.setColor(0);
                g.setFont(titleFont);
                // Adding 64 minus half the text width centers the text in the 128-pixel box; a
                // 40-pixel-wide string starts at originX + 44.
                g.drawString("-Error-", originX +  (64 - titleFont.stringWidth("-Error-") / 2) , originY + 5 + 1, Graphics.LEFT | Graphics.TOP);
                g.setFont(font);              
                for(int i = 0; i < errorMessageLines.length; i++){
                    g.drawString(errorMessageLines[i], originX + (64 - font.stringWidth(errorMessageLines[i]) / 2 ) , originY + 10 + 15*(i+1), Graphics.LEFT | Graphics.TOP);
                }
                // Returning here skips all state drawing until the game reports it is ready.
                return;                    
            }
            if (game.menuActive)
            {                                           
                // The item list is chosen again on every paint, so it follows state changes and
                // newly reached levels.
                updateMenuItems();
                g.setClip(0, 0, screenWidth, screenHeight);
                // The block backdrop shows in the level state or when the menu was opened from it,
                // except when the current state is 7.
                if ((game.previousState == 3 && game.state != 7)
                        || (game.state == 3))
                {
                    g.drawImage(blockBackImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                }
                g.setColor(0x4282C9);
                g.fillRoundRect(originX, originY, 128, 120, 12, 12);
                g.setColor(0x4CAAF4);
                g.fillRoundRect(originX + 1, originY + 1, 126, 118, 12, 12);
                g.setColor(0xFFFFFF);
                g.fillRoundRect(originX + 5, originY + 5, 118, 110, 12, 12);
                g.setColor(0x4CAAF4);
                g.drawLine(originX, originY + 5 + 12, originX + 128-2, originY + 5 + 12);

                g.setColor(0); 
                g.setFont(titleFont);
                g.drawString("-Main Menu-", originX +  (64 - titleFont.stringWidth("-Main Menu-") / 2) , originY + 5 + 1, Graphics.LEFT | Graphics.TOP);
                g.setFont(font);
                // Rows are 14 pixels tall, starting 19 pixels below the box top; the 7-item
                // in-game menu ends at 19 + 98 = 117, inside the 120-pixel box.
                for (int i = 0; i < currentMenuItems.length; i++)
                {
                    String item = currentMenuItems[i];
                    // Adds the current on or off wording to the sound entry when it is displayed;
                    // the stored array is not changed.
                    if (item.equals("Sound "))item += soundLabel();
                    // The selected row is a black bar with white text; other rows are black text
                    // on the white box.
                    if (game.selection == i)
                    {
                        g.setColor(0);
                        g.fillRect(originX + 5, originY  + 5 + 14 + 14*i, 119, 14);
                        g.setColor(0xffffff);
                        g.drawString(item, originX +  (64 - font.stringWidth(item) / 2) , originY + 5 + 14 + 14*i + 2,Graphics.LEFT | Graphics.TOP);
                    }
                    else
                    {
                        g.setColor(0);
                        g.drawString(item, originX +  (64 - font.stringWidth(item) / 2) , originY + 5 + 14 + 14*i + 2, Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
            else if (game.state == 0)
            {    
                // State 0 draws the title layer on plain white; stepTitle is moving its sprites at
                // this point.
                g.setColor(0xffffff);
                g.fillRect(0, 0, screenWidth, screenHeight);
                titleLayer.drawItems(g,0,0);
            }
            else if (game.state == 1)
            {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
                titleLayer.drawItems(g,0,0);
                g.setClip(0, screenHeight-20, screenWidth, screenHeight);
                g.drawImage(copyrightImage,14, screenHeight-10, Graphics.LEFT | Graphics.TOP); 
            }
            else if (game.state == 2)
            {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
                // The intro scenes are drawn over the tiled back buffer in state 2.
                introLayer.drawItems(g,0,0);
            }
            else if (game.state == 5)
            {            
                    g.setColor(0xffffff);
                    g.setClip(0 ,0, screenWidth, screenHeight);
                    g.fillRect(0, 0, screenWidth, screenHeight);
            }
            else if (game.state == 6)
            {
                g.setColor(0xffffff);
                g.setClip(0 ,0, screenWidth, screenHeight);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // State 6 draws the outro layer on white, with no back buffer.
                menuLayer.drawItems(g,0,0);
            }
            else if (game.state == 7)
            {
                g.setClip(0 ,0, screenWidth, screenHeight);
                g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
                // scrollY shifts the whole outro layer vertically, which stepOutro uses for a
                // short jolt.
                menuLayer.drawItems(g,0,0 + scrollY);   
            }            
            else if (game.state == 10)
            {
                g.setFont(font);    

                // State 10 is the level-select list, drawn on the centered instruction box.
                g.setClip(boxPos[0][0], boxPos[0][1], boxPos[0][0] + instrBackImage.getWidth(), boxPos[0][1]
                        + instrBackImage.getHeight());
                g.drawImage(instrBackImage, boxPos[0][0], boxPos[0][1], Graphics.LEFT | Graphics.TOP);
                g.drawString("Go to:", boxPos[0][0] + 10, boxPos[0][1] + 10,  Graphics.LEFT | Graphics.TOP);
                int bx = boxPos[0][0];
                int by = boxPos[0][1];
                // Each level takes a 12-pixel row below the heading. With levelMin 3, level 5 is
                // drawn at by + 20 + 36.
                for (int i = levelMin; i <= levelMax; i++)
                {
                    if (i != selectedLevel)
                    {
                        g.setColor(0);
                    }
                    else
                    {
                        g.setColor(0);
                        // The selected level gets a black bar 48 pixels wide, and its text is then
                        // drawn in white.
                        g.fillRect(bx + 4 + 30, by + 20 + 12 * (i - levelMin + 1), 48, 12);
                        g.setColor(0xffffff);
                    }
                    g.drawString("Level " + i, bx + 10 + 30, by + 20+ 12 * (i - levelMin + 1),  Graphics.LEFT | Graphics.TOP);
                    // The up arrow appears only when a lower level exists, and the down arrow only
                    // below game.maxLevel.
                    if (selectedLevel > 1) drawArrowCell(g,bx+120, by+20-12, 0);
                    if (selectedLevel < game.maxLevel) drawArrowCell(g,bx+120, by+150, 1);

                    g.setColor(0x4282C9);
                    g.fillRect(bx+126, by+20+3, 3,  128);
                    // The scroll thumb sits in proportion to selectedLevel out of maxLevel along a
                    // 128-pixel track. With level 5 of 20, it is at by + 20 + 32 - 2.
                    g.fillRect(bx+125, by+20+(128)*selectedLevel/(game.maxLevel)-2, 5,  7);
                    g.setColor(0);
                }
            }
            else if (game.state == 9)
            {
                // State 9 shows instruction page game.counter, placed by that page's row of
                // boxPos, with up and down arrows at fixed positions.
                int index = game.counter;
                g.drawImage(instrBackImage, boxPos[0][0], boxPos[0][1], Graphics.LEFT | Graphics.TOP);
                g.drawImage(instructImage, boxPos[0][0] + boxPos[index][0], boxPos[0][1] + boxPos[index][1], Graphics.LEFT | Graphics.TOP);
                drawArrowCell(g,140, 22, 0);
                drawArrowCell(g,140, 168, 1);
            }
            else if (game.state == 8)
            {
                // In state 8, nothing is drawn when the previous state was 1. Otherwise the screen
                // is cleared to the block backdrop or to black.
                if (game.previousState == 1) ;
                else
                {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    if (game.previousState == 3 || game.state == 3)
                    {
                        g.drawImage(blockBackImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                    }
                    else
                    {
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                    }
                }
            }
            else if (game.state == 3)
            {     
                // State 3 is the level. The floor is clipped to the board plus a 1-pixel margin,
                // and the border image gets a 6-pixel margin on each side.
                g.setClip(originX - 1, originY - 1, game.levelManager.width * 16 + 2, game.levelManager.height * 16 + 2);
                g.drawImage(levelBuffer, originX, originY, Graphics.LEFT | Graphics.TOP);
                g.setClip(originX - 6, originY - 6, game.levelManager.width * 16 + 12, game.levelManager.height * 16 + 12);
                g.drawImage(borderImage, originX-6, originY-6, Graphics.LEFT | Graphics.TOP);
                // Sprites hold board-relative positions, so the board origin is passed in as the
                // draw offset.
                spriteLayer.drawItems(g,originX,originY);
                // The clip is narrowed back to the board so cursor and arrow cells cannot draw
                // over the border.
                g.setClip(originX - 1, originY - 1, game.levelManager.width * 16 + 2, game.levelManager.height * 16 + 2);

                if (cellDirs != null)
                {
                    // The cursor follows the mover at levelManager.selected, and its outline
                    // covers the shape's full width and height in cells.
                    Mover cursorMover = game.levelManager.getMover(game.levelManager.selected);
                    int shape = cursorMover.shape;
                    int shapeWidth = game.levelManager.widthOf(shape);
                    int shapeHeight = game.levelManager.heightOf(shape);                    
                                         
                    // The cursor is hidden while the selected sprite is sliding or a key is held,
                    // so it only appears over a piece at rest.
                    if (!levelSprites[game.levelManager.selected].sliding
                            && keyState == 0)
                    {
                        if (!game.carrying)
                        {
                            // animTimer wraps at 22 and the outline draws only on ticks 17 to 21,
                            // giving a blink of 5 ticks in every 22.
                            animTimer++;
                            if (animTimer >= 22) animTimer = 0;
                            else if (animTimer >= 17)
                            {
                                // For a non-player piece, each cell of its bounding box gets the
                                // dotted edges its cellDirs entry allows.
                                if (game.levelManager.selected != game.levelManager.playerIndex)
                                {
                                    for (int ty = 0; ty < shapeHeight; ty++)
                                    {
                                        for (int tx = 0; tx < shapeWidth; tx++)
                                        {
                                            drawCursorCell(g,
                                                    (cursorMover.x + tx) * 16
                                                            + originX,
                                                    (cursorMover.y + ty) * 16
                                                            + originY, ty, tx, 0);
                                        }
                                    }
                                }
                                else
                                {
                                    // The player's piece uses the single cursor image at its
                                    // top-left cell instead of a per-cell outline.
                                    g.drawImage(cursorImage, cursorMover.x * 16
                                            + originX, cursorMover.y * 16 + originY, Graphics.LEFT | Graphics.TOP);

                                }
                            }
                        }
                        else
                        {
                            // While carrying, the outline is drawn on every frame without
                            // blinking.
                            if (game.levelManager.selected != game.levelManager.playerIndex)
                            {
                                for (int ty = 0; ty < shapeHeight; ty++)
                                {
                                    for (int tx = 0; tx < shapeWidth; tx++)
                                    {
                                        drawCursorCell(g,
                                                (cursorMover.x + tx) * 16
                                                        + originX,
                                                (cursorMover.y + ty) * 16
                                                        + originY, ty, tx, 1);
                                    }
                                }
                            }
                            else
                            {
                                drawCursorCell(g,
                                        cursorMover.x * 16 + originX,
                                        cursorMover.y * 16 + originY, 0, 0, 0);
                            }
                        }
                    }
                }
                // Direction arrows are drawn for each mover, not only the selected one.
                for (int lp = 0; lp < game.levelManager.movers.size(); lp++)
                {
                    Mover mover = game.levelManager.getMover(lp);

                    int shape = mover.shape;

                    int shapeWidth = game.levelManager.widthOf(shape);
                    int shapeHeight = game.levelManager.heightOf(shape);

                    // Reset for every mover before it is set to 0, 4 or 8 from the selectable and
                    // pushable flags.
                    cursorFrameOffset = 0;

                    if (!mover.selectable)
                    {
                        cursorFrameOffset += 4;
                        if (!mover.pushable) cursorFrameOffset += 4;
                    }
                    // Arrows are skipped while that mover's sprite is sliding, so they do not show
                    // at the old position.
                    if (!levelSprites[lp].sliding)
                    {
                        for (int ty = 0; ty < shapeHeight; ty++)
                        {
                            for (int tx = 0; tx < shapeWidth; tx++)
                            {
                                // Grid codes 1 to 4 mark the cells that show the up, down, left
                                // and right arrows. Each arrow appears only if the matching
                                // canMove flag is set, and is drawn 1 pixel lower.
                                if (mover.grid[tx][ty] == 1
                                        && mover.canMoveUp)
                                {
                                    drawArrowCell(g,(mover.x + tx) * 16 + originX,
                                            (mover.y + ty) * 16 + originY + 1, 0
                                                    + cursorFrameOffset);
                                }
                                if (mover.grid[tx][ty] == 2
                                        && mover.canMoveDown)
                                {
                                    drawArrowCell(g,(mover.x + tx) * 16 + originX,
                                            (mover.y + ty) * 16 + originY + 1, 1
                                                    + cursorFrameOffset);
                                }
                                if (mover.grid[tx][ty] == 3
                                        && mover.canMoveLeft)
                                {
                                    drawArrowCell(g,(mover.x + tx) * 16 + originX,
                                            (mover.y + ty) * 16 + originY + 1, 2
                                                    + cursorFrameOffset);
                                }
                                if (mover.grid[tx][ty] == 4
                                        && mover.canMoveRight)
                                {
                                    drawArrowCell(g,(mover.x + tx) * 16 + originX,
                                            (mover.y + ty) * 16 + originY + 1, 3
                                                    + cursorFrameOffset);
                                }
                            }
                        }
                    }
                }
                // The message box is painted last, so it sits above the board, and only while the
                // selected piece is at rest.
                if (game.messageShown && !levelSprites[game.levelManager.selected].sliding)
                {
                    textBox.paint(g);
                }
            }
            else if (game.state == 4)
            {
                // State 4 redraws the board and sprites over the block backdrop, without cursor,
                // arrows or message.
                g.drawImage(blockBackImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.setClip(originX - 1, originY - 1, game.levelManager.width * 16 + 2, game.levelManager.height * 16 + 2);
                g.drawImage(levelBuffer, originX, originY, Graphics.LEFT | Graphics.TOP);
                g.setClip(originX - 6, originY - 6, game.levelManager.width * 16 + 12, game.levelManager.height * 16 + 12);
                g.drawImage(borderImage, originX-6, originY-6, Graphics.LEFT | Graphics.TOP);
                spriteLayer.drawItems(g,originX,originY);
            }
        }
    }           

    /**
     * Loads the image for instruction page track; if loading fails, the previous page image stays
     * in place.
     */
    public void loadInstructImage(int track)
    {
        try
        {
            instructImage = Image.createImage("/"+locale+"/Instruct" + track + ".png");
        } catch (Exception e)
        {
        }
    }             

    /**
     * Builds the intro layer of three scenes and three speech bubbles, each with 2 frames and
     * hidden at first; stepIntro reveals them. The positions are relative to titleX and titleY, so
     * loadTitleSprites must have run before this.
     */
    public void loadIntroSprites()
    {
        try
        {
            introLayer = new DrawableList();                             

            Image scene1Image = Image.createImage("/"+locale+"/scene1.png");

            scene1Sprite = new Sprite(scene1Image, 2);
            scene1Sprite.setPosition(titleX + 9,titleY + 8);
            scene1Sprite.setVisible(false);
            introLayer.addItem(scene1Sprite);

            Image scene2Image = Image.createImage("/"+locale+"/scene2.png");

            scene2Sprite = new Sprite(scene2Image, 2);
            scene2Sprite.setPosition(titleX + 66, titleY + 73);
            scene2Sprite.setVisible(false);
            introLayer.addItem(scene2Sprite);

            Image scene3Image = Image.createImage("/"+locale+"/scene3.png");

            scene3Sprite = new Sprite(scene3Image, 2);
            scene3Sprite.setPosition(titleX + 15, titleY + 146);
            scene3Sprite.setVisible(false);
            introLayer.addItem(scene3Sprite);

            Image bubble1Image = Image.createImage("/"+locale+"/bubble1.png");

            bubble1Sprite = new Sprite(bubble1Image, 2);
            bubble1Sprite.setPosition(titleX + 111, titleY + 11);
            bubble1Sprite.setVisible(false);
            introLayer.addItem(bubble1Sprite);

            Image bubble2Image = Image.createImage("/"+locale+"/bubble2.png");

            bubble2Sprite = new Sprite(bubble2Image, 2);
            bubble2Sprite.setPosition(titleX + 9, titleY + 74);
            bubble2Sprite.setVisible(false);
            introLayer.addItem(bubble2Sprite);

            Image bubble3Image = Image.createImage("/"+locale+"/bubble3.png");

            bubble3Sprite = new Sprite(bubble3Image, 2);
            bubble3Sprite.setPosition(titleX + 111, titleY + 142);
            bubble3Sprite.setVisible(false);
            introLayer.addItem(bubble3Sprite);   
            
        } catch (Exception e)
        {
            // A failure leaves the intro layer partly filled, and the sprites after the failing
            // image stay null.
            System.out.println("LIG " + e);
        }
    }

    /**
     * Builds the outro layer, with every sprite hidden until stepOutro shows it; it is drawn in
     * states 6 and 7.
     */
    public void loadMenuSprites()
    {
        try
        {                                
            menuLayer = new DrawableList();
            
            Image allMadeItImage = Image.createImage("/"+locale+"/allmadeit.png");

            allMadeIt = new SlidingSprite(allMadeItImage, 2, 12, 3);
            allMadeIt.setPosition(titleX + 7, titleY + 16);
            allMadeIt.setVisible(false);
            allMadeIt.setLoop(0, 1);
            menuLayer.addItem(allMadeIt);
            
            Image roadImage = Image.createImage("/"+locale+"/road.png");

            roadSprite = new SlidingSprite(roadImage, 1, 10);
            roadSprite.setPosition(titleX + 37, titleY + 137);
            roadSprite.setVisible(false);
            menuLayer.addItem(roadSprite);
            
            Image exitImage = Image.createImage("/"+locale+"/exit"+locale+".png");

            // The exit sprite has 6 frames, which stepOutro advances one by one to open it.
            exitSprite = new SlidingSprite(exitImage, 6, 10);
            exitSprite.setPosition(titleX + 70, titleY + 172);
            exitSprite.setVisible(false);
            menuLayer.addItem(exitSprite);
            
            Image freddieImage =  Image.createImage("/"+locale+"/exitfreddie.png");

            // The character starts on loop (0, 0), and its speed is set to 10 here and later
            // lowered by stepOutro.
            exitFreddie = new SlidingSprite(freddieImage, 5, 12, 2);
            exitFreddie.setLoop(0, 0);
            exitFreddie.setPosition(titleX + 70, titleY + 162);
            exitFreddie .speed=10;
            exitFreddie.setVisible(false);
            menuLayer.addItem(exitFreddie);


        } catch (Exception e)
        {
          System.out.println("LGOG " + e);
        }
    }    
    
    /**
     * Drops the title sprites so they can be garbage-collected, then refills the back buffer with
     * a different tile. titleLayer is null afterwards, so states 0 and 1 must not be painted
     * again.
     */
    public void resetBackground()
    {
        for (int i = 0; i < titleLayer.itemCount(); i++){
            titleLayer.removeItem(i);
        }
             
        morphemeBg = null;
        morphemeFg = null;
        titleChoc = null;
        titleO = null;                
        titleBloc = null;             
        copyrightImage = null;        
        startButton = null;
        titleLayer = null;
        // The fields are cleared before the collection request, so the title images have no
        // remaining references from this canvas.
        System.gc();
        
        bufferGraphics = backBuffer.getGraphics();
        
        // An offset of 0 makes every cell show the backgroundTile region at (0, 0), not the row 4
        // tile the constructor used.
        int rowOffset = 0;
        for (int y = 0; y < 14; y++)
        {
            for (int x = 0; x < 11; x++)
            {
                bufferGraphics.setClip(x * 16, y * 16, 16, 16);
                bufferGraphics.drawImage(backgroundTile, x * 16, (y- rowOffset) * 16, Graphics.LEFT | Graphics.TOP);
            }
        }
        
    }
    
    
    /**
     * Builds the title layer and loads every image shared by the later screens: the instruction
     * box, cursor outlines, the solid cursor and the arrows strip. It also fixes titleX, titleY
     * and boxPos[0].
     */
    public void loadTitleSprites(){                         
        try
        {                                    
            titleLayer = new DrawableList();
            
            Image bgImage = Image.createImage("/"+locale+"/morpheme-bg.png");
            
            // Centers the background image on screen; the same corner is copied into titleX and
            // titleY further down.
            morphemeX = (screenWidth - bgImage.getWidth()) / 2;
            morphemeY = (screenHeight - bgImage.getHeight()) / 2;
    
            morphemeBg = new SlidingSprite(bgImage, 1);
            morphemeBg.setPosition(morphemeX, morphemeY);
            morphemeBg.setVisible(true);
            titleLayer.addItem(morphemeBg);
    
            Image fgImage =  Image.createImage("/"+locale+"/morpheme-fg.png");
    
            // The foreground sprite is placed at a fixed offset of (108, 58) inside the background
            // image.
            morphemeX += 108;
            morphemeY += 58;
    
            morphemeFg = new SlidingSprite(fgImage, 6, 12, 2);
            morphemeFg.setPosition(morphemeX, morphemeY);
            morphemeFg.setVisible(true);
            morphemeFg.setLoop(0, 5);
            titleLayer.addItem(morphemeFg);
    
            Image titleChocImage =  Image.createImage("/"+locale+"/titlechoc.png");
    
            titleChoc = new SlidingSprite(titleChocImage, 2, 12, 2);
            // The title corner is computed from the background image's size, so every title, intro
            // and outro position follows the screen size.
            titleX = (screenWidth - bgImage.getWidth()) / 2;                   
            titleY = (screenHeight - bgImage.getHeight()) / 2;
            // The letter sprites start off screen, to the left or below the bottom edge, so
            // stepTitle can slide them in.
            titleChoc.setPosition(0 - titleChocImage.getWidth(), titleY + 15);
            titleChoc.setVisible(false);
            titleChoc.setLoop(0, 1);
            titleLayer.addItem(titleChoc);
    
            Image titleOImage = Image.createImage("/"+locale+"/titleo.png");
    
            titleO = new SlidingSprite(titleOImage, 1, 12, 2);
            titleO.setPosition(74, screenHeight + titleChocImage.getHeight());
            titleO.setVisible(false);
            titleLayer.addItem(titleO);
    
            Image titleBlocImage =  Image.createImage("/"+locale+"/titlebloc.png");
    
            titleBloc = new SlidingSprite(titleBlocImage, 2, 12, 2);
            titleBloc.setPosition(74, screenHeight+ titleChocImage.getHeight());
            titleBloc.setVisible(false);
            titleBloc.setLoop(0, 1);
            titleLayer.addItem(titleBloc);
            
            copyrightImage =  Image.createImage("/"+locale+"/copyright.png");
            
            Image startButtonImage = Image.createImage("/"+locale+"/start"+locale+".png");

            // The start button sprite has 33 frames, and stepTitle switches it between frame
            // ranges for each move.
            startButton = new SlidingSprite(startButtonImage, 33, 12, 2);
            startButton.setLoop(0, 0);
            startButton.setPosition(0 - titleChocImage.getWidth() - 16,
                    morphemeY + titleChocImage.getHeight() - 16 );
            startButton.setVisible(false);
            titleLayer.addItem(startButton);                          
            
            instrBackImage = Image.createImage("/"+locale+"/instrback.png");
            
            // Centers the instruction box; states 9 and 10 draw relative to this corner.
            boxPos[0][0] = (screenWidth - instrBackImage.getWidth()) / 2;
            boxPos[0][1] = (screenHeight - instrBackImage.getHeight()) / 2;
    
            cursorUpImage = Image.createImage("/"+locale+"/cursorDottedUP"+locale+".png");
            cursorDownImage = Image.createImage("/"+locale+"/cursorDottedDOWN"+locale+".png");
            cursorLeftImage = Image.createImage("/"+locale+"/cursorDottedLEFT"+locale+".png");
            cursorRightImage = Image.createImage("/"+locale+"/cursorDottedRIGHT"+locale+".png");
    
            cursorImage = Image.createImage("/"+locale+"/cursor"+locale+".png");
            cursorSolidImage = Image.createImage("/"+locale+"/cursorSolid"+locale+".png");
            arrowsImage = Image.createImage("/"+locale+"/arrows"+locale+".png");
    
        } catch (Exception e)
        {
            System.out.println("LOG " + e);
        }

    }

    /**
     * Rebuilds the level display for the given mover list: it refills levelBuffer with one floor
     * tile, loads the border for the level height and creates one sprite per mover. It reads
     * game.messagesEnabled, so game must be set before it runs.
     */
    public void loadLevel(Vector movers, int level, int width, int height)
    {
        try
        {
            // The old sprites are released and a collection is requested before new images are
            // created, to lower peak memory.
            spriteLayer = null;
            levelSprites = null;
            System.gc();
            
           
            spriteLayer = new DrawableList();
             
            // Floor tile row r is level modulo 6. Level 8 gives r = 2, so every cell shows the
            // strip region at (0, 32).
            int r = level%6;
            bufferGraphics = levelBuffer.getGraphics();
            for(int y = 0; y < 8; y++){
                for(int x = 0; x < 8; x++){
                    bufferGraphics.setClip(x * 16, y * 16, 16, 16);
                    bufferGraphics.drawImage(backgroundTile, x * 16, (y - r) * 16, Graphics.LEFT | Graphics.TOP);
                 }
            }
            
           
            // The border image is chosen by the level's height in cells, for example border8.png.
            borderImage = Image.createImage("/"+locale+"/border" + height + ".png");
            
             
            levelSprites = new SlidingSprite[movers.size()];
            Image image;
            // When messages are enabled, the largeShapes1 image is always used; otherwise each
            // load picks one of the two shape images at random with equal chance.
            boolean useLargeShapes = game.messagesEnabled;
            if(useLargeShapes == true){
                image = largeShapes1Image;
            }
            else{
                useLargeShapes = Math.abs(new Random().nextInt()) % 2 > 0;
                if(useLargeShapes) image = largeShapes1Image;
                else image = largeShapes0Image;
            }
            
            for (int n = 0; n < movers.size(); n++)
            {
                Mover mover = (Mover) movers.elementAt(n);
    
              
                int shape = mover.shape;
                int type = mover.type;
                
                // Types 10 to 14 each get their own image or shape region. Blocks share the chosen
                // shape image and are cut out through frameRects.
                if (type == 10)
                { // start
                    Image sImage = Image.createImage("/"+locale+"/start"+locale+".png");
                    levelSprites[n] = new SlidingSprite(sImage, 33, 12, 2);
                    // The start sprite is placed one pixel higher than the others.
                    levelSprites[n].setPosition(mover.x * 16, mover.y * 16 -1);
    
                    levelSprites[n].setLoop(0, 0);
                    levelSprites[n].setVisible(true);
                }
                else if (type == 11)
                { // finish
                    Image fImage = Image.createImage("/"+locale+"/exit" + locale + ".png");
                    levelSprites[n] = new SlidingSprite(fImage, 6, 10, 2);
                    levelSprites[n].setLoop(0, 0);
                    levelSprites[n].setPosition(mover.x * 16, mover.y * 16);
                    levelSprites[n].setVisible(true);
                }
                else if (type == 12)
                { // block
                    // The frameRects values are doubled to pixel units, so a one-unit rectangle
                    // edge becomes two pixels of the shape image.
                    levelSprites[n] = new SlidingSprite(
                            image,
                            frameRects[shape][0] * 2,
                            frameRects[shape][1] * 2,
                            frameRects[shape][2] * 2,
                            frameRects[shape][3] * 2, 1, 10);
                    levelSprites[n].setFrame(0);
                    levelSprites[n].setVisible(true);
                    levelSprites[n].setPosition(mover.x * 16, mover.y * 16);
                }
                else if (type == 13)
                { // switch
                    Image swImage = Image.createImage("/"+locale+"/switch" + locale + ".png");
                    levelSprites[n] = new SlidingSprite(swImage, 2, 10, 2);
                    levelSprites[n].setFrame(0);
                    levelSprites[n].setVisible(true);
                    levelSprites[n].setPosition(mover.x * 16, mover.y * 16);
                }
                else if (type == 14)
                { // cake
                    Image cakeImage = Image.createImage("/"+locale+"/cake" + locale + ".png");
                    levelSprites[n] = new SlidingSprite(cakeImage, 2, 10, 2);
                    levelSprites[n].setFrame(0);
                    levelSprites[n].setVisible(true);
                    levelSprites[n].setPosition(mover.x * 16, mover.y * 16);
                }
    
                // Sprites are added in mover order, which keeps spriteLayer order the same as
                // levelSprites and the movers vector.
                spriteLayer.addItem(levelSprites[n]);
            }
    
            // Clears the outro progress, so the end sequence starts from step 0 after the next
            // level.
            outroState = 0;
            outroTimer = 0;
        } catch (Exception e)
        {
            System.out.println("LLG " + e);
        }
    }    
                  
    /**
     * Centers a board of w by h 16-pixel cells. On a 176-pixel-wide screen, an 8-cell board gives
     * originX = (176 - 128) / 2 = 24.
     */
    public void centerOrigin(int w, int h)
    {
        originX = (screenWidth - 16 * w) / 2;
        originY = (screenHeight - 16 * h) / 2;
    }

    /**
     * Advances the title animation by one step per call, after a 40 ms sleep. Most steps wait for
     * the start button to stop sliding, then start its next move and set its loop range. The final
     * step opens the menu.
     */
    public void stepTitle()
    {
        try{Thread.sleep(40);}catch(Exception e){}            
        // While game.state is 0 this branch runs on every call and keeps startState at 1, so the
        // later steps advance only after the state changes.
        if (game.state == 0)
        {
            // The first move starts only once the button is at rest: the background is hidden, a
            // sound plays, and the first title word and the button slide in at speed 5.
            if (!startButton.sliding)
            {
                morphemeBg.setVisible(false);

                morphemeFg.setVisible(false);

                playSound(0);

                titleChoc.setVisible(true);
                titleChoc.moveTo(titleX + 18, titleY + 15);

                titleChoc.speed = 5;

                startButton.setVisible(true);
                startButton.moveTo(titleX + 18 - 16, titleY + 36);
                startButton.speed = 5;
                startButton.setLoop(25, 28);

            }
            startState = 1;
        }
        else if (startState == 1)
        {
            if (!startButton.sliding)
            {
                startButton.setLoop(11, 11);

                startState = 2;
            }
        }
        else if (startState == 2)
        {
            if (!startButton.sliding)
            {
                startButton.setLoop(11, 12);
                // The button leaves to the left, just off screen.
                startButton.moveTo(-15, titleY + 36);
                startState = 3;

            }
        }
        else if (startState == 3)
        {
            if (!startButton.sliding)
            {
                // The O letter and the button are placed below the screen, so the next step can
                // slide them up together.
                titleO.setPosition(titleX + 74, screenHeight);

                titleO.speed = 5;

                startButton.setPosition(titleX + 79, screenHeight + 26);
                startButton.setLoop(15, 18);
                startButton.speed = 5;
                startState = 4;
            }
        }
        else if (startState == 4)
        {
            if (!startButton.sliding)
            {
                titleO.setVisible(true);
                // The letter and the button move as a pair, with the button 26 pixels below the
                // letter.
                titleO.moveTo(titleX + 74, titleY + 78);
                startButton.moveTo(titleX + 79, titleY + 78 + 26);

                startState = 5;
            }
        }
        else if (startState == 5)
        {
            if (!startButton.sliding)
            {
                startButton.setLoop(11, 11);
                startState = 6;
            }
        }
        else if (startState == 6)
        {
            if (!startButton.sliding)
            {
                startButton.setLoop(13, 12);
                startButton.moveTo(screenWidth, titleY + 78 + 26);
                startState = 7;
            }
        }
        else if (startState == 6)
        {
            if (!startButton.sliding)
            {
                startButton.setLoop(13, 14);
                startButton.moveTo(screenWidth, titleY + 78 + 26);
                startState = 7;
            }
        }
        else if (startState == 7)
        {
            if (!startButton.sliding)
            {
                titleBloc.setVisible(true);
                // The last word starts at the right edge, with the button 136 pixels further
                // right, so both slide in together.
                titleBloc.setPosition(screenWidth, titleY + 110);

                titleBloc.speed = 5;

                startButton.setLoop(21, 24);
                startButton.setPosition(screenWidth + 136, titleY + 137);
                startState = 8;
            }
        }
        else if (startState == 8)
        {
            if (!startButton.sliding)
            {
                titleBloc.moveTo(titleX + 21, titleY + 110);

                startButton.moveTo(titleX + 21 + 136, titleY + 137);

                startState = 9;
            }
        }
        else if (startState == 9)
        {
            if (!startButton.sliding)
            {
                startButton.setLoop(13, 14);
                startButton.moveTo(screenWidth, titleY + 137);
                startState = 10;
            }
        }
        else if (startState == 10)
        {
            if (!startButton.sliding)
            {
                startButton.setLoop(7, 8);
                // The button is reset below the screen for its final upward move to titleY + 178.
                startButton.setPosition(titleX + 79, screenHeight);
                startState = 11;
            }
        }
        else if (startState == 11)
        {
            if (!startButton.sliding)
            {
                startButton.moveTo(titleX + 79, titleY + 178);
                startState = 12;
            }

        }
        else if (startState == 12)
        {
            if (!startButton.sliding)
            {
                startButton.setLoop(5, 6);
                startState = 13;
            }
        }

        else if (startState == 13)
        {
            // About 20 calls pass, each slowed by the 40 ms sleep, before the menu opens.
            frameTicks++;
            if (frameTicks >= 20)
            {
                frameTicks = 0;
                if (!game.menuActive)
                {                              
                    game.menuActive = true;
                }
                // No branch handles 14, so later calls only sleep.
                startState =14;

            }
        }
    }

    /**
     * Plays the intro: for each of the three scenes in turn, it switches the scene to frame 1 and
     * shows its bubble, changes the bubble's frame after a few ticks, then hides the bubble 70
     * ticks later. After that it loads the current level, saves progress if a new level has been
     * reached, and sets game.state to 5.
     */
    public void stepIntro()
    {
        introTimer++;
        if (introState == 0)
        {
            // introTimer is incremented before this check, so step 0 fires on the first call.
            if (introTimer == 1)
            {
                playSound(0);
                scene1Sprite.setVisible(true);
                scene2Sprite.setVisible(true);
                scene3Sprite.setVisible(true);
                introState = 1;
                introTimer = 0;
            }
        }
        else if (introState == 1)
        {
            if (introTimer == 3)
            {
                scene1Sprite.setFrame(1);
                bubble1Sprite.setVisible(true);
                introState = 2;
                introTimer= 0;
            }
        }
        else if (introState == 2)
        {
            if (introTimer == 1)
            {
                bubble1Sprite.setFrame(1);
                introState = 3;
                introTimer = 0;
            }
        }
        else if (introState == 3)
        {
            // Each bubble stays up for 70 calls before the scene returns to frame 0.
            if (introTimer == 70)
            {
                bubble1Sprite.setVisible(false);
                scene1Sprite.setFrame(0);
                introState = 4;
                introTimer = 0;
            }
        }
        else if (introState == 4)
        {
            if (introTimer == 1)
            {
                scene2Sprite.setFrame(1);
                bubble2Sprite.setVisible(true);

                introState = 5;
                introTimer = 0;
            }
        }
        else if (introState == 5)
        {
            if (introTimer == 3)
            {
                bubble2Sprite.setFrame(1);
                introState = 6;
                introTimer = 0;
            }
        }
        else if (introState == 6)
        {
            if (introTimer == 70)
            {
                bubble2Sprite.setVisible(false);
                scene2Sprite.setFrame(0);
                introState = 7;
                introTimer = 0;
            }
        }
        else if (introState == 7)
        {
            if (introTimer == 1)
            {
                scene3Sprite.setFrame(1);
                bubble3Sprite.setVisible(true);

                introState = 8;
                introTimer = 0;
            }
        }
        else if (introState == 8)
        {
            if (introTimer == 3)
            {
                bubble3Sprite.setFrame(1);
                introState = 9;
                introTimer = 0;
            }
        }
        else if (introState == 9)
        {
            if (introTimer == 70)
            {
                bubble3Sprite.setVisible(false);
                scene3Sprite.setFrame(0);
                introState = 10;
                introTimer = 0;
            }
        }
        else if (introState == 10)
        {

            // The timer is not reset here, so the wait in step 11 counts from this call: 9 more
            // calls reach 10.
            game.levelManager.loadLevel(game.levelManager.currentLevel);
            // Progress is saved only when the loaded level is higher than the highest level
            // recorded so far.
            if (game.levelManager.currentLevel >game.levelManager.highestLevel) owner.saveGame();
            introState = 11;
            
        }
        else if (introState == 11)
        {
            // After the short pause, the game moves to state 5 and the intro resets for the next
            // time it is played.
            if (introTimer == 10 )
            {
                game.state = 5;
                introState = 0;
                introTimer = 0;
            }
        }
    }

    /**
     * Plays the end sequence over the outro layer. It shows the layer, pauses, opens the exit one
     * frame at a time, moves the character off the top and back down, jolts the layer through
     * scrollY, and then stays in step 8, which does nothing. loadLevel resets outroState and
     * outroTimer.
     */
    public void stepOutro(){               
        outroTimer++;
        if(outroState==0){
            // The sound and sprites appear on the 5th call.
            if (outroTimer ==5){
                playSound(0);
                allMadeIt.setVisible(true);
                roadSprite.setVisible(true);
                exitSprite.setVisible(true);
                outroState =10;
                outroTimer=0;
            }
        }                   
        else if(outroState==10){
            // Pauses for 50 ticks before the exit starts to open.
            if (outroTimer ==5*10){
                outroState =1;
                outroTimer=0;
                             
            }        
        }
        else if(outroState==1){
            // The exit advances one frame every 3 ticks until the next frame would be 6, which is
            // past its 6 frames, and then the sequence moves on.
            if (outroTimer ==3){
               int f = exitSprite.frame;
               f++;
               if(f<6){
                   exitSprite.setFrame(f);  
                   outroTimer=0;
               }
               else{
                   outroState=2;
                   outroTimer=0;
               }
               
            }        
        }
        else if(outroState==2){
            if (outroTimer ==1){
                exitFreddie.setVisible(true);                               
                exitFreddie.moveTo(titleX + 70, -24); 
                outroState=3; 
                outroTimer=0;
            }   
        }
        else if(outroState==3){
            // Checks every 40 ticks. Once the character has stopped, it is moved above the screen
            // 10 pixels to the left and sent down to titleY + 157.
            if (outroTimer ==5*8){
               if(!exitFreddie.sliding){
                 exitFreddie.setPosition(titleX + 60, -24);   
                 exitFreddie.setLoop(1, 1);   
                 exitFreddie.moveTo(titleX + 60, titleY+157); 
                 outroState=4;
               }
               outroTimer=0;
            }   
        }
        else if(outroState==4){
            if (outroTimer ==1){
               // When the character passes y 55 on its way down, it switches to loop (2, 2).
               if(exitFreddie.y>55) {
                  exitFreddie.setLoop(2,2);
                  outroState=5;
               }
               outroTimer=0;                               
           }   
        }
        else if(outroState==5){
            // The timer is held at 0 until the character reaches its target row, so the next step
            // waits for the move to finish.
            if (exitFreddie.y< titleY+157) {                                 
                outroTimer=0;                               
            }                                            
            else if (outroTimer ==1){                                                 
                  // Moves the menu layer up 4 pixels, then down 2 on the next step, and then back
                  // to 0, giving a short jolt.
                  scrollY = -4;
                  outroState=6;
                  outroTimer=0;
            }   
        }
        else if(outroState==6){
            if (outroTimer ==1){                               
                  scrollY = 2;
                  outroState=7;
                  outroTimer=0;
            }   
        }
        else if(outroState==7){
            // After 3 more ticks the layer is back in place and the character switches to loop (3,
            // 4) at speed 2.
            if (outroTimer ==3){                               
                 exitFreddie.setLoop(3,4);
                 exitFreddie.speed=2;
                 scrollY=0;
                 outroState=8;
                 outroTimer=0;
            }   
        }
        else if(outroState==8){
                           
        }       
        
    }
       
    /**
     * Draws one 16 by 16 cell of the arrows strip at (x, y). Cell index sits index * 16 pixels
     * down the strip; the current clip is saved and restored so the caller's clip is unchanged.
     */
    public void drawArrowCell(Graphics graphics, int x, int y, int index)
    {
        int startX = graphics.getClipX();
        int startY = graphics.getClipY();
        int startW = graphics.getClipWidth();
        int startH = graphics.getClipHeight();
        graphics.setClip(x, y, 16, 16);
        // Shifting the strip up by index * 16 under the one-cell clip exposes only the chosen
        // cell; index 5 shows the strip's rows 80 to 95.
        graphics.drawImage(arrowsImage, x, y - index * 16, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(startX, startY, startW, startH);
    }

    /**
     * Overlays, inside one 16 by 16 cell, each dotted edge image whose cellDirs flag is positive
     * for [col][row]. All four use the row selected by scrollRow. The caller's clip is restored
     * afterwards.
     */
    public void drawCursorCell(Graphics graphics, int x, int y, int row,
            int col, int index)
    {
        int startX = graphics.getClipX();
        int startY = graphics.getClipY();
        int startW = graphics.getClipWidth();
        int startH = graphics.getClipHeight();
        graphics.setClip(x, y, 16, 16);
        // The flags are read as [col][row], so callers pass the column as col and the row as row;
        // paint passes tx and ty in that order.
        if (cellDirs[col][row][0] > 0)
        {
            graphics.drawImage(cursorUpImage, x, y - scrollRow * 16,
                    Graphics.LEFT | Graphics.TOP);
        }
        if (cellDirs[col][row][1] > 0)
        {
            graphics.drawImage(cursorDownImage, x, y - scrollRow * 16,
                    Graphics.LEFT | Graphics.TOP);
        }
        if (cellDirs[col][row][2] > 0)
        {
            graphics.drawImage(cursorLeftImage, x, y - scrollRow * 16,
                    Graphics.LEFT | Graphics.TOP);
        }
        if (cellDirs[col][row][3] > 0)
        {
            graphics.drawImage(cursorRightImage, x, y - scrollRow * 16,
                    Graphics.LEFT | Graphics.TOP);
        }
        graphics.setClip(startX, startY, startW, startH);
    }

    /**
     * Lays out message in the shared text box, 8 pixels right of the board's left edge, at a
     * height chosen from the player's row. It reads game.levelManager, so a level must be loaded.
     */
    public void showTextBox(String message)
    {
        Mover cursorMover = game.levelManager.getMover(game.levelManager.playerIndex);

        int cursorX = cursorMover.x;
        int cursorY = cursorMover.y;

        // place box at top if cursor in bottom half
        int boxX = originX + 8;
        int boxY = 0;

        int wrapW = 112;
        int wrapH = 48;

        // A player in the upper half, with cursorY at most half the height, gets the lower
        // position. With height 8 and cursorY 4, boxY = originX + 88; otherwise it is originX +
        // 24.
        if (cursorY <= game.levelManager.height / 2) boxY = originX + 16 * 5 + 8;
        else boxY = originX + 16 + 8;

        // The wrap area is fixed at 112 by 48 pixels, whatever the message length.
        textBox.layoutText(message, boxX, boxY, wrapW, wrapH);

    }

    /**
     * Chooses the menu list: the in-game list in state 3, the list with level select once any
     * level has been reached, and otherwise the basic list. Returns the last valid index: 6 for
     * the in-game list, 5 and 4 for the others.
     */
    public int updateMenuItems(){
        if (game.state == 3) currentMenuItems = inGameMenuItems;
        else if(game.levelManager.highestLevel>0) currentMenuItems = menuWithLevelItems;
        else currentMenuItems = mainMenuItems;
        return currentMenuItems.length-1;
    }
    
    /**
     * Supplies the ending that paint adds after the "Sound " menu entry.
     */
    public String soundLabel(){
        if(soundOn)return "is on";
        else return "is off";
    }        
    
    // ----------------------------------------------------------------------------------------------
    // SOUND                                                                                        
    // ----------------------------------------------------------------------------------------------        
   public void playSound(int index){
       // Only one place checks soundOn, so every sound in this class goes through this method.
       if(soundOn) SoundManager.playSound(index); 
   }
}
