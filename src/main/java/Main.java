/*
 * Runs a downhill course game on a MIDP Canvas, with a time limit and ball and snowman obstacles.
 * A background thread calls calc and repaint every delay milliseconds, and paint switches on
 * GameState to draw the current screen into the off-screen IMG_buf before copying it to the
 * display. calc advances the course by decoding one packed entry of the chosen course table at a
 * time. The RUN drawing routines also move the player, scenery, ball and snowman, test collisions
 * and edges, and decide between stage clear and time-out. Key presses and soft-key commands drive
 * the GameState machine, and screen changes first call AllocResource, which frees every image and
 * clip and loads only the next screen's set. The five best save times and the sound flag share the
 * HighScore array and persist in the "scoredb" record store through GetUserNV and PutUserNV.
 */
import com.samsung.util.AudioClip;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Holds the whole game in one object: every screen, all play state and every loaded image and clip
 * are fields here. They are read and written by the game thread (calc), by paint, and by the key
 * and command callbacks. IMG_ and SND_ fields are valid only while the AllocResource set that
 * loads them is active; the remaining fields persist across screens.
 */
class Main extends Canvas implements CommandListener, Runnable {
    Runtime r      = Runtime.getRuntime();
    private RecordStore savedb;

// 1] Class Variable Definition

    // 1.1] Class Instance
    private Snowboard midlet;

    // 1.2] Command Object
    private Command playCommand;
    /**
     * Shown during GAMESTART, PRESTART, RUN and PLAYER_DIE, where it pauses, and on CLEAR and
     * TIMEOUT, where it returns to the main menu. commandAction identifies commands by reference,
     * so each of these five instances is matched by identity, not by label.
     */
    private Command optionCommand;
    private Command selectCommand;
    private Command backCommand;
    /**
     * Has an empty label and no branch in commandAction, so pressing it does nothing; it is added
     * next to optionCommand during play and next to backCommand on the help and score screens.
     */
    private Command nullCommand;

    // 1.3] Stage const
    private static final int FRONT          = 0x5001;
    /**
     * Speed_Count above this makes calc choose Speed 2; above 30 it chooses 3.
     */
    private static final int FAST = 15;
    /**
     * Slack used by both edge tests in Player_Draw: the player crashes once Position is more than
     * EDGE_SPACE + 40 from Edge_X, and the crash sprite drifts left only when Position is past
     * Edge_X + EDGE_SPACE.
     */
    private static final int EDGE_SPACE = 14;

    // 1.4] Player State
    //      (1) Strate
    //      (2) Left_Turn
    //      (3) Right_Turn
    //      (4) Jump
    //      (5) Crash
    private final static int STRATE         = 0x4000;
    private final static int LEFT_TURN      = 0x4001;
    private final static int RIGHT_TURN     = 0x4002;
    private final static int JUMP           = 0x4003;
    private final static int CRASH          = 0x4004;
    /**
     * Not final: the constructor sets it to half the logical height, so until then it reads 0, and
     * field initializers such as Mt_Pos's see that 0 (GameStart later assigns Mt_Pos properly). It
     * is the resting horizon row that GameStart copies into Skyline.
     */
    private static int        SKYLINE;

    // 1.5] Game State
    //      ( 1) Intro screen
    //      ( 2) TITLE
    //      ( 3) Main Menu
    //      ( 4) Stage Select
    //      ( 5) Stage Info
    //      ( 6) Game Run
    //      ( 7) Stage Clear
    //      ( 8) Player Die
    //      ( 9) Help
    //      (10) Score
    //      (11) Game Pause
    //      (12) TimeOut
    //      (13) Clear
    private final static int XGAMES         = 0x2001;
    private final static int TITLE          = 0x2002;
    private final static int MAINMENU       = 0x2003;
    private final static int STAGESELECT    = 0x2004;
    private final static int STAGEINTRO     = 0x2005; 
    private final static int RUN            = 0x2105;
    private final static int STAGECLEAR     = 0x2116; 
    private final static int PLAYER_DIE     = 0x2107;
    private final static int HELP           = 0x2108;
    private final static int SCORE          = 0x2109;    
    private final static int PAUSE          = 0x2111;
    private final static int TIMEOUT        = 0x2112;
    private final static int CLEAR          = 0x2113;
    
    /**
     * State values are only compared with ==, so they need only be distinct and non-zero, because
     * Pre_GameState uses 0 to mean no state. GAMESTART lasts one paint, which resets the run and
     * moves to PRESTART, and PRESTART waits for UP before RUN.
     */
    private final static int OPENING        = 0x1F4;
    private final static int PRESTART       = 0x2222;
    private final static int GAMESTART      = 0x2220;

    // 1.6] Variable
    //      (1) Position = Player X Position(Back Position)
    //      (2) Move_Count : frame counter while playing
    //      (3) Speed_Count : current speed value (shown as Km/h)
    //      (4) Speed : 속도를 결정한다.
    private int Position = 0;
    private int Move_Count = 0;
    /**
     * Grows by about one per calc tick while moving and is shown doubled as Km/h; 0 means standing
     * still, and UP in RUN or PRESTART sets it to 1 to start.
     */
    private int Speed_Count = 0;
    /**
     * Derived by calc from Speed_Count: 0 when stopped, 1 up to FAST, 2 up to 30, 3 above. Every
     * per-frame step (course scroll, horizon, edges, objects, jump table) is multiplied by it or
     * chosen by it.
     */
    private int Speed;
    /**
     * Steering, always one of -4, -2, 0, 2, 4: LEFT and RIGHT change it by 2 within those bounds.
     * It shifts the player sideways each frame, bleeds speed in calc and picks the turn sprite.
     */
    private int Player_Dir = 0;
    /**
     * Recomputed by Player_Draw every play frame. DrawBall and DrawSnowman run before Player_Draw
     * and compare it with Skyline, so they see the previous frame's value.
     */
    private int Player_Y_Pos;

    //      (5) Ball_Pos, Snowman_Pos
    //           X Position of the ball and the snowman
    //      (6) Ball_Y_Pos, Snowman_Y_Pos
    //           Y Position of the ball and the snowman
    private int Ball_Pos,Ball_Y_Pos = 0;
    /**
     * Ball_Pos and Snowman_Pos hold a horizontal slot from a course entry nibble, shifted as the
     * player moves; 0 means no object. The _Y_Pos fields are depth steps 0 to 17 that grow by
     * Speed per frame and choose sprite, spread and row.
     */
    private int Snowman_Pos,Snowman_Y_Pos = 0;

    private int Clock = 0;
    /**
     * Jump frame counter: 0 when not jumping, set to 1 by Player_Jump() and advanced by
     * Player_Draw through the arc table for the current Speed. Both collision checks ignore hits
     * while it is nonzero.
     */
    private int Player_Jump = 0;

    //      (8) GameState
    private int GameState;
    private int PlayerState;
    /**
     * Frames since the last crash, counted by Player_Draw and capped at 8. At 8 the crash
     * animation puts the player back at the centre and RUN resumes; keyPressed in PLAYER_DIE does
     * the same once it is above 7.
     */
    private int Player_Col_Count;

    //      (9) Course
    private int Course;
    /**
     * Course and Course_Far are 2 minus the top nibble of the current and next course entries, so
     * nibbles 0 to 4 become 2 to -2. Course * Speed is added to every sideways motion each frame;
     * Course_Far selects the far scenery in drawback and tilts the edges in Draw_Edge.
     */
    private int Course_Far;    
    /**
     * Distance toward the next course entry: calc adds Speed each tick and reads a new entry at
     * 10. FlagDraw also uses it to slide the start flag down during the first segment.
     */
    private int Course_Sel_Count;
    /**
     * Index of the next course entry calc reads; paint treats reaching Course_Leng[StageNum] as
     * the finish line and pins it there.
     */
    private int Course_Arr_Index;

    //     (10) Course_Skyline
    private int Course_Skyline, Back_Position, Edge_Count;
    /**
     * Time_s counts frames: GameStart sets it to Course_Time << 2, Draw_Text removes 1 per play
     * frame and shows Time_s >> 2. Ball jumps add Speed * 8. After the finish it stops changing
     * and becomes the save time. Finish_Count is the finish flag's drop distance.
     */
    private int Stage_Num, Finish_Count, Time_s;

    //     (12) Skyline : Back Hight on Sky
    private int Skyline, Edge_X, Mt_Pos = SKYLINE - 8;
    private int Player_Position;

    //     (13) MenuSelect        
    private int MenuSelect, StageNum, HelpCount, Sound_Count ;
    private int[] End = new int[6]; 
    /**
     * Flips between 0 and 2 on each menu paint (2 - SmileCount), giving the cursor a 2-pixel
     * wobble and making the selected stage name blink.
     */
    private int SmileCount;
    /**
     * PAUSE while a run is paused through the option key, otherwise 0; the SCORE screen's key
     * handler returns to this state and falls back to MAINMENU when it is 0.
     */
    private int Pre_GameState;
    /**
     * Horizontal offset of the mountain image from swHCenter; only GameStart sets it, to 0.
     */
    private int MtXPos;

    //     (14) Course
    private int[] Course_Leng = {72,87,120,110,95};
    /**
     * Per-stage tables indexed by StageNum 0 to 4: Course_Leng is the number of course entries
     * before the finish, Course_Time the starting time shown on the stage intro and loaded into
     * Time_s multiplied by 4.
     */
    private int[] Course_Time = {90,100,150,115,120};
    private String[] Course_Name = {"GREEN","BLUE","ORANGE","RED","BLACK"};
    private String[] Course_Diff = {"EASY","EASY","NORMAL","HARD","HARD"};

    /**
     * n makes the PRESTART prompt blink: paint increments it, draws the text when the result is
     * nonzero and then sets it to -1, so it runs 1 (drawn), 0 (skipped), 1 (drawn) and so on.
     */
    private int ClearPoint, n;

    //      (16) Score
    private int[] HighScore = new int[6];
    private int CC;
    
    //      (17) Save
    private boolean IsSaved, IsPaused;
    
    
    //   Course arrays, one entry per course segment:
    //      bits 12-15 : course direction, bits 8-11 : skyline slope,
    //      bits 4-7   : ball position,    bits 0-3  : snowman position
    private int           Course_1_Arr[]=
        {0x2200,0x2200,0x2207,0x2200,0x2100,0x2220,0x2100,0x2200,
         0x2204,0x2200,0x1100,0x13a0,0x2100,0x3305,0x3200,0x2300,
         0x1100,0x1100,0x230d,0x1400,0x22c0,0x1200,0x2300,0x3100,
         0x4200,0x3100,0x2270,0x2300,0x2200,0x2200,0x2207,0x2200,
         0x22c0,0x2200,0x2300,0x2100,0x2100,0x222f,0x2200,0x2200,
         0x2220,0x2200,0x2300,0x2305,0x1200,0x1200,0x1200,0x2200,
         0x2200,0x2240,0x2200,0x3200,0x3200,0x3200,0x3303,0x3200,
         0x3200,0x2200,0x2206,0x2200,0x2200,0x2200,0x3100,0x3100,
         0x2200,0x120f,0x0200,0x0200,0x0200,0x1200,0x2200,0x2200,
         0x2200,0x2200,0x2200,0x2200,0x2200,0x2200,0x2200,0x2200,
         0x2200,0x2200,0x2200,0x2200,0x2200,0x2200,0x1200,0x1300,
         0x1300,0x2200,0x2200,0x3200,0x4200,0x4200,0x4200,0x4200,
         0x3207,0x2200,0x2200,0x2200};

    /**
     * Each course table is longer than its stage's Course_Leng (100, 100, 131, 120 and 100 entries
     * against 72, 87, 120, 110 and 95). calc reads the entry after the current one, and this keeps
     * that read inside the array even at the pinned finish index.
     */
    private int           Course_2_Arr[]=
        {0x2200,0x2300,0x1300,0x1207,0x1300,0x1100,0x1100,0x2300,
         0x3200,0x420f,0x3200,0x3100,0x4100,0x430c,0x1200,0x1300,
         0x2140,0x2105,0x2300,0x2400,0x2200,0x0200,0x2109,0x3000,
         0x23a0,0x1300,0x120a,0x2300,0x3200,0x4200,0x3200,0x2200,
         0x2100,0x2100,0x130a,0x1200,0x1100,0x0100,0x0400,0x1200,
         0x1100,0x2100,0x22c0,0x3200,0x3200,0x3200,0x4300,0x4300,
         0x2104,0x2100,0x2200,0x2200,0x2000,0x2400,0x1300,0x1300,
         0x130a,0x1200,0x1200,0x2200,0x2270,0x2200,0x3100,0x2300,
         0x220e,0x3300,0x4300,0x2200,0x1200,0x2200,0x3200,0x212f,
         0x3100,0x2100,0x1200,0x0200,0x1200,0x2200,0x3303,0x1100,
         0x2200,0x2200,0x2100,0x2300,0x2300,0x2300,0x2200,0x2200,
         0x2100,0x2100,0x2200,0x2300,0x2300,0x2300,0x2300,0x2100,
         0x2200,0x2200,0x2200,0x2200};

    private int Course_3_Arr[]=
        {0x2200,0x2100,0x1100,0x0200,0x1207,0x2300,0x3200,0x4300,
         0x4200,0x4200,0x3200,0x1100,0x0240,0x1300,0x2200,0x2300,
         0x2100,0x1100,0x1200,0x0300,0x0300,0x0200,0x1100,0x1207,
         0x2300,0x2200,0x2100,0x2100,0x3100,0x3200,0x3200,0x2100,
         0x2400,0x2400,0x2200,0x130a,0x0300,0x1300,0x2200,0x3300,
         0x4107,0x3100,0x1200,0x3100,0x22c0,0x3207,0x4200,0x4200,
         0x4200,0x4200,0x3100,0x2100,0x1407,0x0200,0x0200,0x0200,
         0x0304,0x2200,0x2200,0x2200,0x1200,0x2200,0x2108,0x2100,
         0x3300,0x2400,0x31a0,0x2200,0x1200,0x2200,0x220c,0x1200,
         0x2200,0x2270,0x2200,0x2100,0x3100,0x1404,0x2300,0x2200,
         0x2200,0x2100,0x3107,0x3100,0x2200,0x2300,0x2400,0x2240,
         0x2200,0x2100,0x2109,0x2200,0x2200,0x3400,0x2300,0x3100,
         0x1100,0x140a,0x2200,0x2200,0x2200,0x2100,0x2400,0x2100,
         0x1324,0x2200,0x2200,0x2200,0x2200,0x2200,0x2100,0x2100,
         0x2207,0x2300,0x2200,0x22e0,0x2200,0x2200,0x2200,0x2200,
         0x2200,0x2200,0x2200,0x2200,0x2200,0x2200,0x2200,0x2200,
         0x2200,0x2200,0x2200
        };
    private int Course_4_Arr[] =
        {0x2200,0x2100,0x2170,0x2200,0x2307,0x2300,0x2100,0x2370,
         0x2200,0x2200,0x2200,0x2100,0x2100,0x2300,0x0200,0x2300,
         0x2100,0x2107,0x2300,0x2400,0x0400,0x0270,0x1107,0x1070,
         0x2000,0x2100,0x2200,0x2300,0x3200,0x3200,0x3205,0x2200,
         0x2200,0x2200,0x2200,0x220a,0x2200,0x2200,0x2200,0x2204,
         0x2200,0x2300,0x2300,0x1309,0x4100,0x0100,0x1200,0x1400,
         0x2305,0x2300,0x2100,0x2200,0x1200,0x1207,0x3200,0x1209,
         0x3200,0x1200,0x3200,0x2200,0x2200,0x2407,0x2200,0x2300,
         0x2370,0x2100,0x2200,0x2200,0x2200,0x2100,0x2203,0x2000,
         0x2200,0x2200,0x220a,0x0200,0x0208,0x0300,0x0100,0x2100,
         0x2300,0x220e,0x2200,0x4300,0x4100,0x4200,0x420e,0x22e0,
         0x2200,0x2200,0x2200,0x22c0,0x2200,0x220c,0x2200,0x2200,
         0x2200,0x2200,0x2200,0x2200,0x2200,0x2200,0x2200,0x2200,
         0x2200,0x2200,0x2200,0x2200,0x2200,0x2200,0x2200,0x2200,
         0x2200,0x2200,0x2200,0x2200,0x2200,0x2200,0x2200,0x2200
        };
    private int Course_5_Arr[]=
        {0x2200,0x2300,0x0307,0x0200,0x1100,0x3300,0x4107,0x4300,
         0x3100,0x0200,0x0200,0x4206,0x4170,0x0300,0x4200,0x2338,
         0x2200,0x1100,0x1100,0x0309,0x0300,0x0200,0x3305,0x3100,
         0x3100,0x31a0,0x3207,0x3300,0x3200,0x0100,0x0200,0x0409,
         0x4200,0x4200,0x4400,0x2404,0x2100,0x2200,0x2240,0x2103,
         0x2100,0x2100,0x2200,0x230a,0x0300,0x0290,0x0200,0x110e,
         0x2300,0x20a0,0x2000,0x2300,0x030c,0x0300,0x4300,0x430a,
         0x3200,0x2100,0x110d,0x0200,0x0200,0x0200,0x4200,0x4203,
         0x4200,0x2200,0x0240,0x1305,0x2100,0x3300,0x4100,0x4200,
         0x3228,0x0200,0x0100,0x1200,0x2104,0x3200,0x4300,0x3420,
         0x2100,0x0105,0x0100,0x4400,0x4300,0x2106,0x0100,0x0300,
         0x23a0,0x2300,0x2300,0x2300,0x2200,0x2200,0x2200,0x2200,
         0x2200,0x2200,0x2200,0x2200};

    // Screen parameters
    private int              swWidth;
    private int              swHeight;
    private int              swHCenter;
    /**
     * Milliseconds the game thread sleeps between frames; every per-frame step in calc and paint
     * is tuned to this pace rather than to elapsed time.
     */
    private int              delay;

    // Resource Variable
    private AudioClip SND_skillsuccess,SND_Arrr,SND_Brake,SND_stagefail,SND_menuselect,SND_Title,SND_stageclear;
    /**
     * Off-screen frame: paint draws each screen into it through the field g and only then copies
     * it to the display. Anything a screen does not redraw keeps the previous frame's pixels.
     */
    private Image            IMG_buf;
    /**
     * Sprite sets indexed by size or pose: IMG_Snowman and IMG_Ball go from small (0) to large (2)
     * as the object comes nearer. IMG_Edge holds left edges at 0 and 1 and their mirrors at 2 and
     * 3. IMG_Player_Turn runs from index 0 to 4 as Player_Dir goes from 4 to -4.
     */
    private Image[] IMG_Title = new Image[3],IMG_SkyLine = new Image[3],IMG_Edge = new Image[4],IMG_Snowman = new Image[3],IMG_Ball = new Image[3],IMG_Player_Turn = new Image[5];
    private Image IMG_Play,IMG_Options,IMG_Help,IMG_Highs,IMG_MenuBG,IMG_StageBar_Point,IMG_mOptions,IMG_mPlay,IMG_mInstructions,IMG_mQuit,IMG_mHighscore,IMG_mSoundon,IMG_mSoundoff;
    /**
     * IMG_Player_Jump is reused: STAGESELECT, STAGEINTRO and TIMEOUT load other player pictures
     * into it for the corner picture those screens draw, while GAMESTART, SCORE and CLEAR load the
     * jump sprite.
     */
    private Image IMG_GameBack,IMG_Wall,IMG_Wall_Mirror,IMG_Player_Jump,IMG_Player_Die,IMG_Startflag,IMG_Back,IMG_StageClear,IMG_TimeOver, IMG_StageEx;

    // Graphics
    private Graphics         g;
    private Random           Rand = new Random();

    private Thread           thread;


// 3] Constructors ***********************************************************
    public Main(Snowboard midlet)
    {
        // Setup order matters: GetUserNV must fill HighScore before the sound flag is tested, and
        // AllocResource(OPENING) must load SND_Title and the title images before they are played
        // or drawn.
        this.midlet = midlet;
        swWidth = getWidth();
        // The logical height counts 16 rows more than the canvas; many drawing calls subtract them
        // back, for example the menu background is bottom-aligned at swHeight - 16.
        swHeight = getHeight() + 16;
        swHCenter = swWidth >> 1;
        // Horizon row at half the logical height: a 144-row canvas gives swHeight 160 and SKYLINE
        // 80.
        SKYLINE = swHeight >> 1;
        delay = 150;

        // Create commands
        playCommand = new Command("Play", Command.SCREEN, 1);
        optionCommand = new Command("Options", Command.SCREEN, 1);
        selectCommand = new Command("Select", Command.SCREEN, 1);
        backCommand = new Command("Back", Command.SCREEN, 1);
        nullCommand = new Command("", Command.SCREEN, 1);
        setCommandListener(this);
        // Loads HighScore from the record store, including HighScore[5], which every sound call
        // below checks.
        GetUserNV();
        IsPaused = false; IsSaved = false; StageNum = 0; 
        Clock = 0; Pre_GameState = 0;
        AllocResource(OPENING);
        
        // HighScore[5] doubles as the sound switch: 0 means sound on, any other value off. Every
        // clip in the class is played only behind this same test.
        if(HighScore[5] == 0)
            SND_Title.play(1, 5);
        
        // Starts on the title screen. XGAMES and OPENING both draw images from the OPENING set,
        // and the first key press moves from one to the other.
        GameState = XGAMES;
        
        // Fixed 128 by 160 buffer, created once; g stays bound to it for the life of the object.
        IMG_buf = Image.createImage(128, 160);
        g       = IMG_buf.getGraphics();
        
        // The thread starts only after the buffer and its Graphics exist, because paint draws into
        // them.
        thread = new Thread(this);
        thread.start();
    }


    /**
     * Handles the soft-key commands. Each branch swaps the visible commands, loads the next
     * screen's set with AllocResource and then sets GameState, so the new state's images are in
     * place before paint draws it. Play and Select behave differently while a run is paused.
     */
    public void commandAction(Command cmd, Displayable s)
    {
        if (cmd == optionCommand)
        {
            // Options pauses a run from any of its play states, and returns to the main menu from
            // CLEAR, TIMEOUT or STAGESELECT; other states have no case and ignore it.
            switch(GameState)
            {
                case GAMESTART:  
                case RUN:
                case PLAYER_DIE:
                case PRESTART:
                    // Pausing replaces the game images with the menu set, so resuming must reload
                    // the GAMESTART set. IsPaused marks the run as resumable, and Pre_GameState
                    // lets the score screen return here.
                    IsPaused = true;
                    removeCommand(nullCommand);
                    removeCommand(optionCommand);
                    addCommand(selectCommand);
                    addCommand(playCommand);
                    MenuSelect = 0;
                    AllocResource(MAINMENU);
                    GameState = PAUSE;
                    Pre_GameState = PAUSE;
                break;
                
                // From the result screens the commands become Select and Play, the pair the main
                // menu uses.
                case CLEAR:  
                case TIMEOUT:
                    MenuSelect = 0;
                    removeCommand(optionCommand);
                    removeCommand(playCommand);
                    addCommand(selectCommand);
                    addCommand(playCommand);
                    AllocResource(MAINMENU);
                    GameState = MAINMENU;
                break;
                
                case STAGESELECT:
                    AllocResource(MAINMENU);
                    GameState = MAINMENU;
                break;
            }
        }
        else if (cmd == playCommand)
        {
            // Resume: reload the game images and go straight to RUN, or to PLAYER_DIE when the
            // player was mid-crash. Skipping GAMESTART keeps position, course index and clock,
            // because only the GAMESTART paint calls GameStart.
            if(IsPaused)
            {
                removeCommand(selectCommand);
                removeCommand(playCommand);
                addCommand(nullCommand);
                addCommand(optionCommand);
                AllocResource(GAMESTART);
                Pre_GameState =0; IsPaused = false;
                    
                if(PlayerState == CRASH)
                    GameState = PLAYER_DIE;
                else     
                    GameState = RUN;
            }
            else{
                switch(GameState)
                {
                    // Play on a result screen opens stage selection with Select and Back.
                    case TIMEOUT:
                    case CLEAR:
                        MenuSelect = 0;
                        removeCommand(optionCommand); 
                        removeCommand(playCommand); 
                        addCommand(selectCommand);
                        addCommand(backCommand);
                        AllocResource(STAGESELECT);
                        GameState = STAGESELECT;
                         break;
                    // Play on the stage intro starts the run: the GAMESTART paint calls GameStart
                    // for the chosen StageNum and then waits in PRESTART for UP.
                    case STAGEINTRO:
                        MenuSelect = 0;    
                        removeCommand(playCommand);
                        removeCommand(backCommand);
                        addCommand(nullCommand);
                        addCommand(optionCommand);
                        AllocResource(GAMESTART);
                        GameState = GAMESTART;
                        break;
                    // Other states, such as the main menu, go to stage selection with MenuSelect
                    // reset, so the cursor starts on the first stage.
                    default:
                        MenuSelect = 0;
                        removeCommand(playCommand);
                        addCommand(backCommand);
                        AllocResource(STAGESELECT);
                        GameState = STAGESELECT;
                        break;
                }
            }
        }
        else if (cmd == backCommand)
        {
            // Back leads from stage selection to the main menu, from the intro back to selection,
            // and from any other screen showing Back (help, score) to the main menu with Select
            // and Play.
            switch(GameState)
            {
               case STAGESELECT:     //back button을 눌렀을 때
                    removeCommand(backCommand);
                    addCommand(playCommand);
                    MenuSelect = 0;
                    AllocResource(MAINMENU);
                    GameState = MAINMENU;
                break;
                
                case STAGEINTRO:
                    removeCommand(playCommand);
                    removeCommand(backCommand);
                    addCommand(selectCommand);
                    addCommand(backCommand);
                    AllocResource(STAGESELECT);
                    GameState = STAGESELECT;
                break;
                
               default:     //back button을 눌렀을 때
                    removeCommand(nullCommand);
                    removeCommand(backCommand);
                    addCommand(selectCommand);
                    addCommand(playCommand);
                    MenuSelect = 0;
                    AllocResource(MAINMENU);
                    GameState = MAINMENU;
                    break;
            }
        }
        else if (cmd == selectCommand)
        {
            // Select on the main menu acts on MenuSelect, whose values follow Draw_Mainmenu's
            // rows: 0 play or resume, 1 instructions, 2 quit, 3 high scores, 4 sound toggle.
            if(GameState == MAINMENU)
            {
                switch (MenuSelect)
                {
                    case 0: 
                            SND_menuselect.stop();
                            if(HighScore[5] == 0)
                               SND_menuselect.play(1,5);
                            // While paused, row 0 resumes the run with the game images reloaded;
                            // otherwise it clears the player offset and opens stage selection.
                            // Both branches break, so there is no fall-through into case 1.
                            if(IsPaused)
                            {
                                removeCommand(selectCommand);
                                removeCommand(playCommand);
                                addCommand(nullCommand);
                                addCommand(optionCommand);
                                AllocResource(GAMESTART);
                                IsPaused    = false;
                                Pre_GameState =0;
                                GameState   = RUN;
                                break;
                            }
                            else{
                                Position = 0;
                                Move_Count = 0;
                                removeCommand(playCommand); 
                                addCommand(backCommand);
                                AllocResource(STAGESELECT);
                                GameState = STAGESELECT;
                                break;
                            }           
                    case 1: 
                            HelpCount = 0;
                            SND_menuselect.stop();
                            if(HighScore[5] == 0)
                               SND_menuselect.play(1,5);
                            removeCommand(selectCommand);
                            removeCommand(playCommand);
                            addCommand(nullCommand);
                            addCommand(backCommand);
                            AllocResource(HELP);
                            GameState = HELP;
                            break;
                    // Quit calls destroyApp(true) on the owning MIDlet and then notifyDestroyed so
                    // the platform ends the application.
                    case 2:    
                            midlet.destroyApp(true);
                            SND_menuselect.stop();
                            if(HighScore[5] == 0)
                              SND_menuselect.play(1,5);
                            midlet.notifyDestroyed();                    
                            break;
                    case 3:
                            HelpCount = 0;
                            SND_menuselect.stop();
                            if(HighScore[5] == 0)
                                SND_menuselect.play(1,5);
                            removeCommand(selectCommand);
                            removeCommand(playCommand);
                            addCommand(nullCommand);
                            addCommand(backCommand);
                            AllocResource(SCORE);
                            GameState = SCORE;
                            break;
                    // Toggles the sound flag: 0 becomes 1 (off); any other value becomes 0 (on),
                    // after which the inner test passes and the select clip plays. PutUserNV then
                    // saves the flag together with the scores.
                    case 4:
                            if(HighScore[5] == 0)
                                HighScore[5] = 1;
                            else
                            {
                                HighScore[5] = 0;
                                SND_menuselect.stop();
                                if(HighScore[5] == 0)
                                    SND_menuselect.play(1,5);
                            }
                            
                            PutUserNV();
                            break;
                }
            }
            else if(GameState == STAGESELECT)
            {
                // Select on stage selection fixes the stage to the cursor row and opens the intro,
                // where Play and Back replace Select.
                StageNum = MenuSelect;
                removeCommand(selectCommand);
                removeCommand(backCommand);
                addCommand(playCommand);
                addCommand(backCommand);
                AllocResource(STAGEINTRO);
                GameState = STAGEINTRO;
            }
            else if(GameState == PAUSE)
            {
                // The pause screen is drawn by Draw_Mainmenu with the same five rows, so Select
                // repeats the main-menu actions; with IsPaused set, row 0 resumes the run.
                switch (MenuSelect)
                {
                    case 0: SND_menuselect.stop();
                            if(HighScore[5] == 0)
                            SND_menuselect.play(1,5);

                            if(IsPaused)
                            {
                                removeCommand(selectCommand);
                                removeCommand(playCommand);
                                addCommand(nullCommand);
                                addCommand(optionCommand);
                                AllocResource(GAMESTART);
                                IsPaused = false;
                                Pre_GameState =0;
                                GameState = RUN;
                                    break;
                            }
                            else{
                                Position = 0;
                                Move_Count = 0;
                                removeCommand(playCommand); 
                                addCommand(backCommand);
                                AllocResource(STAGESELECT);
                                GameState = STAGESELECT;
                            break;
                            }           
                    case 1: 
                                HelpCount = 0;
                                SND_menuselect.stop();
                                if(HighScore[5] == 0)
                                    SND_menuselect.play(1,5);
                                removeCommand(selectCommand);
                                removeCommand(playCommand);
                                addCommand(nullCommand);
                                addCommand(backCommand);
                                AllocResource(HELP);
                                GameState = HELP;
                                break;
                    case 2:    
                                midlet.destroyApp(true);
                                SND_menuselect.stop();
                                if(HighScore[5] == 0)
                                    SND_menuselect.play(1,5);
                                midlet.notifyDestroyed();                    
                                break;
                    case 3:
                                HelpCount = 0;
                                SND_menuselect.stop();
                                if(HighScore[5] == 0)
                                    SND_menuselect.play(1,5);
                                removeCommand(selectCommand);
                                removeCommand(playCommand);
                                addCommand(nullCommand);
                                addCommand(backCommand);
                                AllocResource(SCORE);
                                GameState = SCORE;
                                break;
                    case 4:
                                if(HighScore[5] == 0)
                                    HighScore[5] = 1;
                                else
                                {
                                    HighScore[5] = 0;
                                    SND_menuselect.stop();
                                    if(HighScore[5] == 0)
                                        SND_menuselect.play(1,5);
                                }
                            
                            PutUserNV();
                            break;
                }
            }
        }   
    }

    // calc must be run before repaint() , so doing calculation stuff here
    void calc()
    {
        // Only RUN advances the course. calc runs on the game thread just before each repaint
        // request, while paint does the drawing and the per-frame motion.
        switch(GameState)
        {
            case RUN:
                // Speed_Count gains 1 per tick and loses (Speed_Count * |Player_Dir|) >> 5. Going
                // straight it keeps rising; at Player_Dir ±2 it holds between 15 and 30 and sinks
                // toward 30 from above; at ±4 it holds between 7 and 14. Example: 20 at ±4 becomes
                // 21 - (84 >> 5) = 19.
                if(Speed_Count > 0)
                {
                    Speed = 1;
                    Speed_Count = Speed_Count + 1;
                    Speed_Count -= (Speed_Count * Math.abs(Player_Dir)) >> 5;
                }
                else Speed = 0;
                
                // Three gears from Speed_Count; with Speed_Count 0 the run has Speed 0 and nothing
                // moves.
                if(Speed_Count > 30) Speed = 3;
                else if(Speed_Count > FAST ) Speed = 2;
        
                // Distance toward the next entry: at Speed 1 a new entry is read every 10 ticks,
                // at Speed 2 every 5, at Speed 3 every 4 (3, 6, 9, 12), with the overshoot dropped
                // when the count resets to 0.
                Course_Sel_Count += Speed;
                // The five cases differ only in the table they read: StageNum 0 to 4 selects
                // Course_1_Arr to Course_5_Arr.
                switch(StageNum)
                {
                case 0:    
                    if (Course_Sel_Count >= 10)
                    {
                        // Decodes the packed entry: direction from bits 12-15 of this and the next
                        // entry, horizon slope from bits 8-11. For an entry 0x3305, Course = 2 - 3
                        // = -1, Course_Skyline = 3, the ball nibble is 0 and the snowman nibble 5.
                        Course = 2-(Course_1_Arr[Course_Arr_Index] >> 12);
                        Course_Far = 2-(Course_1_Arr[Course_Arr_Index+1] >> 12);
                        // A new ball or snowman is taken only when its slot is empty (0); while
                        // one is still on screen the nibbles of later entries are skipped. A
                        // nibble of 0 leaves the slot empty.
                        if(Ball_Pos == 0)
                        { Ball_Y_Pos = 0; Ball_Pos = (Course_1_Arr[Course_Arr_Index] >> 4) & 0xF; }
                        if(Snowman_Pos == 0)
                        { Snowman_Y_Pos = 0; Snowman_Pos = (Course_1_Arr[Course_Arr_Index]) & 0xF; }    
                        Course_Skyline = (Course_1_Arr[Course_Arr_Index] >> 8) & 0xF;
                        // One step per entry; paint compares the index with Course_Leng[StageNum]
                        // to detect the finish and pins it there.
                        Course_Arr_Index++;
                        Course_Sel_Count = 0;
                    }
                    break;
                
                case 1:
                    if (Course_Sel_Count >= 10)
                    {
                        Course = 2-(Course_2_Arr[Course_Arr_Index] >> 12);
                        Course_Far = 2-(Course_2_Arr[Course_Arr_Index+1] >> 12);
                        if(Ball_Pos == 0)
                        { Ball_Y_Pos = 0; Ball_Pos = (Course_2_Arr[Course_Arr_Index] >> 4) & 0xF; }

                        if(Snowman_Pos == 0)
                        { Snowman_Y_Pos = 0; Snowman_Pos = (Course_2_Arr[Course_Arr_Index]) & 0xF; }

                        Course_Skyline = (Course_2_Arr[Course_Arr_Index] >> 8) & 0xF;
                        Course_Arr_Index++;
                        Course_Sel_Count = 0;
                    }     
                    break;
            
                case 2:    
                    if (Course_Sel_Count >= 10)
                    {
                        Course = 2-(Course_3_Arr[Course_Arr_Index] >> 12);
                        Course_Far = 2-(Course_3_Arr[Course_Arr_Index+1] >> 12);
                        if(Ball_Pos == 0)
                        { Ball_Y_Pos = 0; Ball_Pos = (Course_3_Arr[Course_Arr_Index] >> 4) & 0xF; }
                        if(Snowman_Pos == 0)
                        { Snowman_Y_Pos = 0; Snowman_Pos = (Course_3_Arr[Course_Arr_Index]) & 0xF; }
                        Course_Skyline = (Course_3_Arr[Course_Arr_Index] >> 8) & 0xF;
                        Course_Arr_Index++;
                        Course_Sel_Count = 0;
                    }    
                    break;
            
                case 3:    
                    if (Course_Sel_Count >= 10)
                    {
                        Course = 2-(Course_4_Arr[Course_Arr_Index] >> 12);
                        Course_Far = 2-(Course_4_Arr[Course_Arr_Index+1] >> 12);
                        if(Ball_Pos == 0)
                        { Ball_Y_Pos = 0; Ball_Pos = (Course_4_Arr[Course_Arr_Index] >> 4) & 0xF; }
                        if(Snowman_Pos == 0)
                        { Snowman_Y_Pos = 0; Snowman_Pos = (Course_4_Arr[Course_Arr_Index]) & 0xF; }        
                        Course_Skyline = (Course_4_Arr[Course_Arr_Index] >> 8) & 0xF;
                        Course_Arr_Index++;
                        Course_Sel_Count = 0;
                    }
                    break;
            
                case 4:    
                    if (Course_Sel_Count >= 10)
                    {
                        Course = 2-(Course_5_Arr[Course_Arr_Index] >> 12);
                        Course_Far = 2-(Course_5_Arr[Course_Arr_Index+1] >> 12);
                        if(Ball_Pos == 0)
                        { Ball_Y_Pos = 0; Ball_Pos = (Course_5_Arr[Course_Arr_Index] >> 4) & 0xF; }
                        if(Snowman_Pos == 0)
                        { Snowman_Y_Pos = 0; Snowman_Pos = (Course_5_Arr[Course_Arr_Index]) & 0xF; }        
                        Course_Skyline = (Course_5_Arr[Course_Arr_Index] >> 8) & 0xF;
                        Course_Arr_Index++;
                        Course_Sel_Count = 0;
                    }
                    break;
                }
            break;
        } 
    }
    /**
     * Game loop for the thread started in the constructor: calc advances the course, repaint
     * requests a frame, then the thread sleeps delay ms. It never returns, and exceptions from
     * sleep are ignored.
     */
    public void run()
        {
            do{
                calc();
                // repaint only queues a paint request; the platform calls paint later on its own
                // event thread.
                repaint();
                try{
                        Thread.sleep(delay);
                }catch (Exception e){    }
            }while (true);
        }
    
    /**
     * Draws the screen for GameState into the off-screen buffer through the field g; the parameter
     * gg is used only for the final copy. Several cases also change game state: RUN and PLAYER_DIE
     * move everything, run the clock and decide clear or time-out, GAMESTART resets the run,
     * PRESTART holds the clock.
     */
    protected void paint(Graphics gg)
    {
            switch (GameState)
            {
                case OPENING :  Opening(g); break;
                case XGAMES  :  Draw_X(g); break;
                case MAINMENU:
                case PAUSE   :  Draw_Mainmenu(g); break;
                case STAGESELECT: Draw_StageSelect(g); break;
                case STAGEINTRO : Draw_StageInt(g); break;
                case RUN: 
                case PLAYER_DIE:
                        g.setColor(0xFFFFFF);
                        // Clears the rows above Mt_Pos - 78 when there are any, then everything
                        // from Mt_Pos - 12 downward, before the scene is redrawn.
                        if(Mt_Pos-10-68> 0)g.fillRect(0, 0, swWidth, (Mt_Pos-10)-68);
                        g.fillRect(0, (Mt_Pos-12), swWidth, swHeight-16);
                        // Drawing order is also update order: drawback moves the horizon,
                        // Draw_Text ticks the clock, Draw_Edge moves the edges that Player_Draw's
                        // boundary test reads, the ball and snowman may start a jump or a crash,
                        // and Player_Draw then moves and draws the player on top.
                        drawback(g);    
                        
                        Draw_Text(g); 
                        Draw_Edge(g);
                        if(Ball_Pos != 0)
                            DrawBall(g);
                        if(Snowman_Pos != 0)
                            DrawSnowman(g);
                        
                        Player_Draw(g);
                        Move_Count++;
                        
                        FlagDraw(g);
                        Draw_StageBar(g);
                        // Finish: once the index reaches the stage length the brake clip plays
                        // once (Sound_Count), the index is pinned, Time_s++ cancels Draw_Text's
                        // decrement so the remaining time freezes, and Speed_Count drops by 7 per
                        // frame until it is negative.
                        if(Course_Arr_Index >= Course_Leng[StageNum])
                        {
                            if(Sound_Count == 0)
                            {
                                if(HighScore[5] == 0)
                                    SND_Brake.play(1, 5);
                                Sound_Count++;
                            }
                            Time_s ++;
                            Course_Arr_Index = Course_Leng[StageNum];
                            Speed_Count = Speed_Count - 7;
                            // Stopping after the finish switches to CLEAR with Options and Play;
                            // IsSaved false lets the CLEAR paint store the new best time once.
                            if(Speed_Count < 0) 
                            {
                                removeCommand(nullCommand);
                                removeCommand(optionCommand);
                                addCommand(optionCommand);
                                addCommand(playCommand);
                                AllocResource(CLEAR);
                                GameState = CLEAR;  
                                IsSaved = false;
                            }
                        }
                        else         
                        {
                            // Time-out: from the frame Time_s reaches 0, Speed_Count drops by 10
                            // per frame; the brake clip plays only on the frame where Time_s is
                            // exactly 0, since it keeps falling below that. A negative Speed_Count
                            // ends in TIMEOUT.
                            if(Time_s <= 0)
                            {
                                if(Time_s == 0) 
                                    if(HighScore[5] == 0)
                                        SND_Brake.play(1, 5);
                                Speed_Count -= 10;
                                if(Speed_Count < 0)
                                {
                                    removeCommand(nullCommand);
                                    removeCommand(optionCommand);
                                    addCommand(optionCommand);
                                    addCommand(playCommand);
                                    AllocResource(TIMEOUT);
                                    GameState = TIMEOUT;
                                }
                            }
                        }
                        break;

                case HELP           :   Help(g); break;
                case SCORE          :   Score(g); break;
                case TIMEOUT        :   TimeOut(g); break;
                // Clear screen, repainted every frame until a key is pressed. The save time is the
                // frozen Time_s divided by 4 and replaces HighScore[StageNum] only when larger:
                // finishing with Time_s 120 shows Save Time 30.
                case CLEAR          :   
                        if(HighScore[5] == 0)
                            SND_stageclear.play(1, 5);
                        
                        g.drawImage(IMG_Back, 0, 0, Graphics.LEFT|Graphics.TOP);
                        g.drawImage(IMG_Player_Jump, swWidth -3, swHeight -20, Graphics.RIGHT|Graphics.BOTTOM);
                        g.drawImage(IMG_StageClear, swHCenter, SKYLINE-33, 
                                    Graphics.VCENTER|Graphics.HCENTER);
                        
                        g.setColor(0xFFFF00);
                            g.drawString("Save Time : "+(Time_s >> 2), 
                                    swHCenter, SKYLINE+15, Graphics.TOP |Graphics.HCENTER);
                         
                        if(HighScore[StageNum] < (Time_s >> 2))
                            HighScore[StageNum] = (Time_s >> 2);
                        g.drawString("Hi-Score : "+HighScore[StageNum], 
                                    swHCenter, SKYLINE+30, Graphics.TOP |Graphics.HCENTER);
                        
                        // IsSaved limits the record-store write to the first clear frame.
                        if(!IsSaved)
                        {
                            PutUserNV();
                            IsSaved = true;
                        }
                        break;
                
                // One frame only: GameStart resets all run state for StageNum, and PRESTART takes
                // over on the next paint.
                case GAMESTART :
                    GameStart(g);
                    GameState = PRESTART;
                    break;
                    
                case PRESTART:
                    // Cancels Draw_Text's decrement, so the clock stands still until UP starts the
                    // run.
                    Time_s++;
                    
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, swWidth, (swHeight-16));
                    drawback(g);    
                    
                       
                    Draw_Text(g); 
                    Draw_Edge(g);
                    
                    Player_Draw(g);
                    Move_Count++;
                    
                    FlagDraw(g);
                    Draw_StageBar(g);
                    
                    // With n starting at 0 the prompt is drawn on the first, third, fifth frame
                    // and so on, and skipped in between.
                    n++;
                    if(n != 0 )
                    {
                        g.setColor(0x0000FF);
                       g.drawString("Press UP key", swHCenter, SKYLINE+20, Graphics.TOP|Graphics.HCENTER);
                       n = -1;
                    }
                    break;
                    
            } gg.drawImage(IMG_buf, 0, 0, Graphics.TOP|Graphics.LEFT);   
        }
    
    
    // Drawing routines 
    void drawback(Graphics g)
    {
            // Moves the horizon by the current segment's slope: (2 - Course_Skyline) * Speed is
            // added to Mt_Pos and taken from Skyline. With slope 0 at Speed 2 the mountain goes 4
            // rows down and the horizon 4 rows up; slope 2 leaves both still.
            if(Speed != 0)
            {
            Mt_Pos += (2-Course_Skyline)*Speed;
            Skyline -= (2-Course_Skyline)*Speed;
            }
            // Back_Position takes the same sideways step that Player_Draw adds to Position, and
            // the far scenery is drawn at swHCenter - Back_Position, so it scrolls opposite to the
            // player.
            Back_Position += Player_Dir + Course * Speed;
            
            //drawing depth of back ground using Y_position
            if(Skyline < 85){
            // The horizon stays within 85 to swHeight - 35; when it is clamped, the mountain step
            // just taken is undone so the two do not drift apart.
            Skyline = 85;
            Mt_Pos -= (2-Course_Skyline)*Speed;
            }
            else if(Skyline > swHeight-35)
            {
            Skyline = swHeight-35;
            Mt_Pos -= (2-Course_Skyline)*Speed;
            }
            // The mountain base stays at or below row 50 and above the horizon.
            if(Mt_Pos < 50)Mt_Pos = 50;
            else if(Mt_Pos > Skyline)Mt_Pos = Skyline-1;

            g.drawImage(IMG_GameBack, swHCenter+MtXPos, Mt_Pos-10, 
                         Graphics.BOTTOM  | Graphics.HCENTER);
            g.setColor(0x808080);
            
            // Course_Far (-2 to 2) selects the far scenery image and tilts the two walls by 6 rows
            // per unit in opposite directions: Course_Far 2 puts the wall at Skyline + 12 and its
            // mirror at Skyline - 12.
            switch (Course_Far)
            {
            case -2:
                g.drawImage(IMG_SkyLine[2], swHCenter-Back_Position+30
                            ,Skyline - 5, Graphics.VCENTER|Graphics.HCENTER );
                g.drawImage(IMG_Wall, swHCenter-Back_Position-15
                            ,Skyline - 12, Graphics.BOTTOM|Graphics.RIGHT);
                g.drawImage(IMG_Wall_Mirror, swHCenter-Back_Position+15
                            ,Skyline + 12, Graphics.BOTTOM|Graphics.LEFT);    
                break;
            
            case -1:
                g.drawImage(IMG_SkyLine[2], swHCenter-Back_Position+30
                            ,Skyline, Graphics.VCENTER|Graphics.HCENTER );
                g.drawImage(IMG_Wall, swHCenter-Back_Position-15
                            ,Skyline - 6, Graphics.BOTTOM|Graphics.RIGHT);
                g.drawImage(IMG_Wall_Mirror, swHCenter-Back_Position+15
                            ,Skyline + 6, Graphics.BOTTOM|Graphics.LEFT);
                break;
            
            case 0:
                g.drawImage(IMG_SkyLine[0], swHCenter-Back_Position+10
                            ,Skyline - 5, Graphics.VCENTER|Graphics.HCENTER );
                g.drawImage(IMG_Wall, swHCenter-Back_Position-15, Skyline
                            , Graphics.BOTTOM|Graphics.RIGHT);
                g.drawImage(IMG_Wall_Mirror, swHCenter-Back_Position+15, Skyline
                            , Graphics.BOTTOM|Graphics.LEFT);
                 break;
            case 1:
                g.drawImage(IMG_SkyLine[1], swHCenter-Back_Position-30
                            ,Skyline, Graphics.VCENTER|Graphics.HCENTER );
                g.drawImage(IMG_Wall, swHCenter-Back_Position-15
                            ,Skyline + 6, Graphics.BOTTOM|Graphics.RIGHT);
                g.drawImage(IMG_Wall_Mirror, swHCenter-Back_Position+15
                            ,Skyline - 6, Graphics.BOTTOM|Graphics.LEFT); 
                break;
            case 2:
                g.drawImage(IMG_SkyLine[1], swHCenter-Back_Position-30
                            ,Skyline - 5, Graphics.VCENTER|Graphics.HCENTER );
                g.drawImage(IMG_Wall, swHCenter-Back_Position-15
                            ,Skyline + 12, Graphics.BOTTOM|Graphics.RIGHT);
                g.drawImage(IMG_Wall_Mirror, swHCenter-Back_Position+15
                            ,Skyline - 12, Graphics.BOTTOM|Graphics.LEFT);
                break;
            }
    }


    /**
     * Moves the player sideways by Player_Dir + Course * Speed, draws the sprite for PlayerState
     * (turn pose, a jump-arc frame or a crash frame), then crashes the player if they have drifted
     * too far from the edges. The player's row follows the horizon at half its movement.
     */
    void Player_Draw(Graphics g)
    {
            // Example: swHeight 160 and SKYLINE 80 give a base row of 150 - 20 = 130; with Skyline
            // at 90, (80 - 90) >> 1 is -5 and the player stands at row 135.
            Player_Y_Pos = (swHeight-10) - (swHeight>>3) 
                           - ((SKYLINE-Skyline)>>1);
            // Screen x is swHCenter + Position * 2, so one unit of Position is two pixels; hit
            // tests compare objects with Position << 1 for the same reason.
            Position += Player_Dir + Course * Speed;
            
            switch(PlayerState)
            {
                case STRATE:
                case LEFT_TURN:
                case RIGHT_TURN:
                    // Turn sprite index 2 - (Player_Dir >> 1) maps Player_Dir 4, 2, 0, -2, -4 to
                    // 0, 1, 2, 3, 4; a stopped player always shows the straight pose at index 2.
                    if(Speed != 0)
                    g.drawImage(IMG_Player_Turn[2 -(Player_Dir>>1)], swHCenter + (Position<<1)
                                , Player_Y_Pos, 
                                Graphics.BOTTOM | Graphics.HCENTER);
                    else
                    g.drawImage(IMG_Player_Turn[2], swHCenter + (Position<<1)
                                , Player_Y_Pos, 
                                Graphics.BOTTOM | Graphics.HCENTER);        
                    break;
                
                // Each jump frame takes one from Speed_Count, roughly cancelling calc's +1. The
                // arc table follows the current Speed: Speed 1 lasts 6 frames rising 20 rows,
                // Speed 2 lasts 8 frames rising 40, and Speed 3 or 0 lasts 16 frames rising 65.
                // Skyline is increased by 1 on the way up and decreased on the way down.
                case JUMP :
                    Speed_Count--;
                    switch(Speed)
                    {
                        case 1:
                            switch(Player_Jump)
                            {
                                case 1:
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1), 
                                                Player_Y_Pos-10, Graphics.VCENTER | Graphics.HCENTER);
                                    Player_Jump++;
                                    Skyline++;
                                    SND_skillsuccess.stop();
                                    if(HighScore[5] == 0)
                                        SND_skillsuccess.play(1, 5);
                                    break;
                                case 2:
                                case 3:
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1), 
                                                Player_Y_Pos-20, Graphics.VCENTER | Graphics.HCENTER);
                                    Player_Jump++;
                                    Skyline++;
                                    break;
                                case 4:
                                case 5:                
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1), 
                                                Player_Y_Pos-20, Graphics.VCENTER | Graphics.HCENTER);
                                    Player_Jump++;
                                    Skyline--;
                                    break;
                                case 6:
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1), 
                                              Player_Y_Pos-10, Graphics.VCENTER | Graphics.HCENTER);
                                    Player_Jump=0;
                                    Skyline--;
                                    PlayerState = STRATE;
                                    break;
                                // A counter beyond this table, which happens when Speed changes
                                // during the jump, ends the jump at once.
                                default:    
                                    Player_Jump=0;
                                    Skyline--;
                                    PlayerState = STRATE;
                                    break;
                            }
                        break;
                        
                        case 2:
                            switch(Player_Jump)
                            {
                                case 1:
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1), 
                                                Player_Y_Pos-10, Graphics.VCENTER | Graphics.HCENTER);
                                    Player_Jump++;
                                    Skyline++;
                                    SND_skillsuccess.stop();
                                    if(HighScore[5] == 0)
                                        SND_skillsuccess.play(1, 5);
                                break;
                            case 2:
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1), 
                                                Player_Y_Pos-20, Graphics.VCENTER | Graphics.HCENTER);
                                    Player_Jump++; 
                                    Skyline++;
                                break;
                            case 3:
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1), 
                                                Player_Y_Pos-30, Graphics.VCENTER | Graphics.HCENTER);
                                    Player_Jump++;
                                    Skyline++;
                            break;
                            
                            case 4:
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1), 
                                                Player_Y_Pos-40, 
                                                Graphics.VCENTER | Graphics.HCENTER);
                                        Player_Jump++;
                                        Skyline++;
                            break;   
                            case 5:
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1),
                                                Player_Y_Pos-40, 
                                                Graphics.VCENTER | Graphics.HCENTER);
                                Player_Jump++;
                                Skyline--;
                            break;
                            
                            case 6:
                                g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1),
                                            Player_Y_Pos-30, Graphics.VCENTER | Graphics.HCENTER);
                                Player_Jump++;
                                Skyline--;
                            break;        
                            case 7:
                                g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1),
                                            Player_Y_Pos-20, Graphics.VCENTER | Graphics.HCENTER);
                                Player_Jump++;
                                Skyline--;
                            break;        
                            case 8:
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1),
                                                Player_Y_Pos-20, Graphics.VCENTER | Graphics.HCENTER);
                                    Player_Jump=0;
                                    Skyline--;
                                    PlayerState = STRATE;
                            break;
                            default:    
                                    Player_Jump=0;
                                    Skyline--;
                                    PlayerState = STRATE;
                            break;
                            }
                        break;
                                                    
                        default:
                            switch(Player_Jump)
                            {
                                case 1:
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1), 
                                                Player_Y_Pos-10, 
                                                Graphics.VCENTER | Graphics.HCENTER);
                                    Player_Jump++;
                                    Skyline++;
                                    SND_skillsuccess.stop();
                                    if(HighScore[5] == 0)
                                        SND_skillsuccess.play(1, 5);
                                break;
                                case 2:
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1), 
                                                Player_Y_Pos-20, 
                                                Graphics.VCENTER | Graphics.HCENTER);
                                    Player_Jump++; 
                                    Skyline++;
                                break;
                                case 3:
                                case 4:
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1), 
                                                Player_Y_Pos-30, Graphics.VCENTER | Graphics.HCENTER);
                                    Player_Jump++;
                                    Skyline++;
                                break;
                                case 5:
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1), 
                                                Player_Y_Pos-40, Graphics.VCENTER | Graphics.HCENTER);
                                        Player_Jump++;
                                        Skyline++;
                                break;

                                case 6:
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1), 
                                                Player_Y_Pos-50, 
                                                Graphics.VCENTER | Graphics.HCENTER);
                                    Player_Jump++;
                                    Skyline++;
                                break;
                                case 7:
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1), 
                                                Player_Y_Pos-60, 
                                                Graphics.VCENTER | Graphics.HCENTER);
                                    Player_Jump++;
                                    Skyline++;
                                break;
                                case 8:
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1), 
                                                Player_Y_Pos-65, Graphics.VCENTER | Graphics.HCENTER);
                                        Player_Jump++;
                                        Skyline++;
                                break;
                                case 9:
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1), 
                                                Player_Y_Pos-65, Graphics.VCENTER | Graphics.HCENTER);
                                    Player_Jump++;
                                break;
                                case 10:
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1), 
                                                Player_Y_Pos-65, Graphics.VCENTER | Graphics.HCENTER);
                                    Player_Jump++;
                                    Skyline--;
                                break;        
                                case 11:
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1), 
                                                Player_Y_Pos-60, 
                                                Graphics.VCENTER | Graphics.HCENTER);
                                    Player_Jump++;
                                    Skyline--;
                                break;         
                                case 12:
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1), 
                                                Player_Y_Pos-50, Graphics.VCENTER | Graphics.HCENTER);
                                        Player_Jump++;
                                        Skyline--;
                                break;             
                                case 13:
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1), 
                                                Player_Y_Pos-40, 
                                                Graphics.VCENTER | Graphics.HCENTER);
                                Player_Jump++;
                                Skyline--;
                                break;       
                                case 14:
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1),
                                                Player_Y_Pos-30, Graphics.VCENTER | Graphics.HCENTER);
                                    Player_Jump++;
                                    Skyline--;
                                break;         
                                case 15:
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1), 
                                                Player_Y_Pos-20, Graphics.VCENTER | Graphics.HCENTER);
                                    Player_Jump++;
                                    Skyline--;
                                break;         
                                case 16:
                                    g.drawImage(IMG_Player_Jump, swHCenter + (Position<<1),
                                                Player_Y_Pos-10, Graphics.VCENTER | Graphics.HCENTER);
                                    Player_Jump=0;
                                    Skyline--;
                                    PlayerState = STRATE;
                                break;
                                default:
                                    Player_Jump=0;
                                    Skyline--;
                                    Player_Jump=0;
                                    PlayerState = STRATE;
                                break;
                            }
                        break;
                    }
                break;
                
                // Crash animation driven by Player_Col_Count: steps 0-4 lift the sprite higher
                // each frame, steps 5-7 draw nothing, step 8 clears the positions and the ball and
                // resumes RUN in STRATE. Speed_Count stays 0, so the player must press UP to move
                // again.
                case CRASH :
                    // When the player is right of Edge_X + EDGE_SPACE, the falling sprite also
                    // moves 10 pixels further left at each step.
                    if(Position > (Edge_X + EDGE_SPACE))
                    {
                        switch(Player_Col_Count)
                        {
                            case 0:
                                g.drawImage(IMG_Player_Die, swHCenter + (Position<<1)- 10, 
                                            Player_Y_Pos-13, Graphics.VCENTER | Graphics.HCENTER);
                            break;
                            case 1:
                                g.drawImage(IMG_Player_Die, swHCenter + (Position<<1)- 20, 
                                            Player_Y_Pos-20, Graphics.VCENTER | Graphics.HCENTER);
                            break;
                            case 2:
                                g.drawImage(IMG_Player_Die, swHCenter + (Position<<1) - 30, 
                                            Player_Y_Pos-30, Graphics.VCENTER | Graphics.HCENTER);
                            break;
                            case 3:
                                g.drawImage(IMG_Player_Die, swHCenter + (Position<<1) - 40, 
                                           Player_Y_Pos-45, Graphics.VCENTER | Graphics.HCENTER);
                            break;
                            case 4:
                                g.drawImage(IMG_Player_Die, swHCenter + (Position<<1)- 50, 
                                            Player_Y_Pos-60, Graphics.VCENTER | Graphics.HCENTER);
                            break;
                            case 8:
                            if(Player_Col_Count > 7)
                            {
                                Back_Position = 0;
                                Player_Dir = 0;
                                Position = 0;
                                Edge_X = 0;
                                Ball_Y_Pos = 0;
                                Position = Ball_Pos = 0;
                                GameState = RUN;
                                PlayerState = STRATE;
                            }
                            break;
                            default: break;
                        }
                    }
                    else{
                        switch(Player_Col_Count)
                        {
                            case 0:
                                g.drawImage(IMG_Player_Die, swHCenter + (Position<<1), 
                                            Player_Y_Pos, Graphics.VCENTER | Graphics.HCENTER);
                            break;
                            case 1:
                                g.drawImage(IMG_Player_Die, swHCenter + (Position<<1), 
                                            Player_Y_Pos-10, Graphics.VCENTER | Graphics.HCENTER);
                            break;
                            case 2:
                                g.drawImage(IMG_Player_Die, swHCenter + (Position<<1), 
                                            Player_Y_Pos-20, Graphics.VCENTER | Graphics.HCENTER);
                            break;
                            case 3:
                                g.drawImage(IMG_Player_Die, swHCenter + (Position<<1), 
                                            Player_Y_Pos-30, Graphics.VCENTER | Graphics.HCENTER);
                            break;
                            case 4:
                                g.drawImage(IMG_Player_Die, swHCenter + (Position<<1), 
                                            Player_Y_Pos-40, Graphics.VCENTER | Graphics.HCENTER);
                            break;
                            case 8:
                            if(Player_Col_Count > 7)
                            {
                                Back_Position = 0;
                                Player_Dir = 0;
                                Position = 0;
                                Edge_X = 0;
                                Ball_Y_Pos = 0;
                                Position = Ball_Pos = 0;
                                GameState = RUN;
                                PlayerState = STRATE;
                            }
                            break;
                            default: break;
                        }
                    }
                    // Capped at 8 so keyPressed's PLAYER_DIE test (above 7) stays true once the
                    // animation has run.
                    Player_Col_Count++;
                    if(Player_Col_Count > 8)Player_Col_Count = 8;
                    Speed_Count-=6;
                    if(Speed_Count < 0)Speed_Count = 0;
                break;
            }
            
            // Out-of-bounds crash: more than EDGE_SPACE + 40 (54) from Edge_X either way. Skipped
            // while in PLAYER_DIE, because Player_Die resets Player_Col_Count to 0 and calling it
            // every frame would stop the animation from reaching step 8.
            if(GameState != PLAYER_DIE)
                if(Position > (Edge_X + EDGE_SPACE + 40) || Position < (Edge_X - EDGE_SPACE - 40))
                    Player_Die();
    }
    
    /**
     * Scrolls, draws and tests the snowman. Its slot shifts by half the player's sideways step,
     * its depth rises by Speed each frame, and each depth picks a sprite size, a spread factor for
     * Snowman_Pos - 8 and a row below Skyline. Past depth 17 the slot is emptied for calc to
     * refill.
     */
    void DrawSnowman(Graphics g)
    {
        // Halved with an arithmetic shift: a step of 2 moves the slot 1 the other way, a step of 1
        // leaves it, and a step of -1 moves it by 1 because -1 >> 1 is -1.
        Snowman_Pos -= (Player_Dir + Course * Speed) >> 1;
            // 0 marks an empty slot (paint skips drawing and calc refills it), so a snowman
            // scrolled onto 0 is moved to 1 to stay in play.
            if(Snowman_Pos == 0)Snowman_Pos = 1;
            // Spread grows with depth, from 1 times (Snowman_Pos - 8) at depths 0-1 to 8 times at
            // 17, so slot 8 always stays at screen centre; the sprite switches to IMG_Snowman[1]
            // at depth 7 and to [2] at 13.
            switch(Snowman_Y_Pos)
            {
                case 0:
                        g.drawImage(IMG_Snowman[0], swHCenter+
                        (Snowman_Pos-8), Skyline, Graphics.BOTTOM | Graphics.HCENTER);
                break;
                case 1:
                        g.drawImage(IMG_Snowman[0], swHCenter+
                        (Snowman_Pos-8), Skyline, Graphics.BOTTOM | Graphics.HCENTER);
                break;                
                case 2:
                        g.drawImage(IMG_Snowman[0], swHCenter+
                        ((Snowman_Pos-8) + ((Snowman_Pos-8)>>1)), Skyline + 1, 
                        Graphics.BOTTOM |  
                        Graphics.HCENTER);
                break;                
                case 3:
                        g.drawImage(IMG_Snowman[0], swHCenter+
                        ((Snowman_Pos-8)<<1 ), Skyline + 1, 
                        Graphics.BOTTOM |  
                        Graphics.HCENTER);
                    break;
                case 4:
                    g.drawImage(IMG_Snowman[0], swHCenter+
                    ((Snowman_Pos-8)<<1), Skyline + 2, 
                    Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;
                case 5:
                    g.drawImage(IMG_Snowman[0], swHCenter+
                    ((Snowman_Pos-8)<<1), Skyline + 2, 
                    Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;
                case 6:
                    g.drawImage(IMG_Snowman[0], swHCenter+
                    (((Snowman_Pos-8)<<1) ) , Skyline + 3, 
                    Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;

                case 7:
                    g.drawImage(IMG_Snowman[1], swHCenter+(((Snowman_Pos-8)<<1) + 
                    ((Snowman_Pos-8)>>1))  , Skyline+4, 
                    Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;
                case 8:
                    g.drawImage(IMG_Snowman[1], swHCenter+(((Snowman_Pos-8)<<1) 
                    + ((Snowman_Pos-8)>>1)) , Skyline+6, 
                    Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;
                case 9: 
                    g.drawImage(IMG_Snowman[1], swHCenter+(Snowman_Pos-8)*3, Skyline + 7
                    , Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;
                case 10:    
                    g.drawImage(IMG_Snowman[1], swHCenter+(Snowman_Pos-8)*3, Skyline + 10 
                    , Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;        
                case 11:
                    g.drawImage(IMG_Snowman[1], swHCenter+((Snowman_Pos-8)<<2), Skyline +14, 
                    Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;
                case 12:
                    g.drawImage(IMG_Snowman[1], swHCenter+((Snowman_Pos-8)<<2), Skyline + 19
                    , Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;
                case 13:
                    g.drawImage(IMG_Snowman[2], swHCenter+(Snowman_Pos-8)*5, Skyline+25, 
                    Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;
                case 14:
                    g.drawImage(IMG_Snowman[2], swHCenter+((Snowman_Pos-8)*5), Skyline+31, 
                    Graphics.BOTTOM | Graphics.HCENTER);
                break;
                case 15:
                    g.drawImage(IMG_Snowman[2], swHCenter+(Snowman_Pos-8)*6, Skyline+ 36, 
                    Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;                    
                case 16:
                    g.drawImage(IMG_Snowman[2], swHCenter+(Snowman_Pos-8)*7, Skyline+42, 
                    Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;
                case 17:
                    g.drawImage(IMG_Snowman[2], swHCenter+
                    ((Snowman_Pos-8)<<3), Skyline+49, 
                    Graphics.BOTTOM | Graphics.HCENTER);
                break;
            }
            // Collisions start earlier when the player stands near the horizon: from depth 11 if
            // Player_Y_Pos - Skyline is under 27, otherwise from depth 13.
            if((Player_Y_Pos - Skyline) < 27 && Snowman_Y_Pos > 10)
                Check_Snowman_Col();
            else if(Snowman_Y_Pos > 12)
                Check_Snowman_Col();
            Snowman_Y_Pos += Speed;
            // A depth past 17 means the object has passed the player; clearing the slot lets calc
            // take the next one.
            if(Snowman_Y_Pos > 17) {Snowman_Y_Pos = 0; Snowman_Pos = 0;}
    }
    
    /**
     * True when b lies strictly within Dist of a: with a = 20 and Dist 16, b from 5 to 35 hits,
     * while 4 and 36 do not.
     */
    boolean HitCheck(int a, int b, int Dist)
    {
        if( (a - Dist) < b && b < (a + Dist)) return true;
        return false;
    }
    
    /**
     * Compares the snowman's spread x at its current depth, using the same factor DrawSnowman
     * draws with, against Position << 1 within 16 pixels; a hit crashes the player unless a jump
     * is running. Example: slot 12 at depth 13 gives 20, Position 5 gives 10, and 10 apart is a
     * hit.
     */
    void Check_Snowman_Col()
    {
            switch(Snowman_Y_Pos)
            {
            case 10:
                if(HitCheck((Snowman_Pos-8)*3, Position<<1, 16))
                    if(Player_Jump == 0) Player_Die();
            break;        
            case 11:
                if(HitCheck((Snowman_Pos-8)<<2, Position<<1, 16))
                    if(Player_Jump == 0) Player_Die();
            break;
            case 12:
                if(HitCheck((Snowman_Pos-8)<<2, Position<<1, 16))
                    if(Player_Jump == 0) Player_Die();
            break;
            case 13:
                if(HitCheck(((Snowman_Pos-8)*5), Position<<1, 16))
                    if(Player_Jump == 0) Player_Die();
            break;
            case 14:
                if(HitCheck(((Snowman_Pos-8)*5), Position<<1, 16))
                    if(Player_Jump == 0) Player_Die();
            break;
            case 15:
                if(HitCheck((Snowman_Pos-8)*6, Position<<1, 16))
                    if(Player_Jump == 0) Player_Die();
            break;
            case 16:
                if(HitCheck((Snowman_Pos-8)*7, Position<<1, 16))
                    if(Player_Jump == 0) Player_Die();
            break;
            case 17:
                if(HitCheck((Snowman_Pos-8)<<3, Position<<1, 16))
                    if(Player_Jump == 0) Player_Die();
            break;
            default:break;
            }
    }
    
    /**
     * Starts a jump at frame 1 and adds a time bonus of Speed * 8 frames, which is Speed * 2 on
     * the shown clock: at Speed 3 the display gains 6. The method shares its name with the counter
     * field, which Java keeps apart.
     */
    void Player_Jump()
    {
            Player_Jump = 1;
            PlayerState = JUMP;
            // Because Time_s is shown divided by 4, the bonus is scaled by 8 to give whole steps
            // on the display.
            Time_s += (Speed<<2)<<1;
    }
    
    /**
     * Same scrolling, nudge and depth rules as DrawSnowman with its own table: IMG_Ball[0] up to
     * depth 8, [1] from 9, [2] from 15, and the same spread factors except depth 1, which already
     * uses 1.5.
     */
    void DrawBall(Graphics g)
    {
        Ball_Pos -= (Player_Dir + Course * Speed) >> 1;
            if(Ball_Pos == 0)Ball_Pos = 1;
            switch(Ball_Y_Pos)
            {
                case 0:
                        g.drawImage(IMG_Ball[0], swHCenter+
                        (Ball_Pos-8), Skyline, Graphics.BOTTOM | Graphics.HCENTER);
                break;
                case 1:
                        g.drawImage(IMG_Ball[0], swHCenter+
                        ((Ball_Pos-8) + ((Ball_Pos-8)>>1)), Skyline, Graphics.BOTTOM|  
                        Graphics.HCENTER);
                break;
                
                case 2:    
                    g.drawImage(IMG_Ball[0], swHCenter+
                    ((Ball_Pos-8) + ((Ball_Pos-8)>>1)), Skyline + 1, 
                    Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;
                case 3:
                    g.drawImage(IMG_Ball[0], swHCenter+
                    ((Ball_Pos-8)<<1), Skyline + 1, 
                    Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;
                case 4:
                case 5:
                    g.drawImage(IMG_Ball[0], swHCenter+
                    ((Ball_Pos-8)<<1), Skyline + 2, 
                    Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;
                case 6:
                
                    g.drawImage(IMG_Ball[0], swHCenter+
                    (((Ball_Pos-8)<<1) ) , Skyline + 3, 
                    Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;
                case 7:
                    g.drawImage(IMG_Ball[0], swHCenter+(((Ball_Pos-8)<<1) + ((Ball_Pos-8)>>1))  , Skyline+4, Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;
                case 8:    
                    g.drawImage(IMG_Ball[0], swHCenter+(((Ball_Pos-8)<<1) + ((Ball_Pos-8)>>1)) , Skyline+6, 
                    Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;
                case 9:
                    g.drawImage(IMG_Ball[1], swHCenter+(Ball_Pos-8)*3, Skyline + 7, 
                    Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;                
                case 10:
                    g.drawImage(IMG_Ball[1], swHCenter+(Ball_Pos-8)*3, Skyline + 10 
                    , Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;
                case 11:                
                    g.drawImage(IMG_Ball[1], swHCenter+((Ball_Pos-8)<<2), Skyline +14, 
                    Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;                
                case 12:                
                    g.drawImage(IMG_Ball[1], swHCenter+((Ball_Pos-8)<<2), Skyline + 19, 
                    Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;                
                case 13:
                    g.drawImage(IMG_Ball[1], swHCenter+(Ball_Pos-8)*5, Skyline + 25, 
                    Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;                
                case 14:
                    g.drawImage(IMG_Ball[1], swHCenter+(Ball_Pos-8)*5, Skyline+ 31, 
                    Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;                
                case 15:
                    g.drawImage(IMG_Ball[2], swHCenter+(Ball_Pos-8)*6, Skyline+ 36, 
                    Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;                    
                case 16:
                    g.drawImage(IMG_Ball[2], swHCenter+(Ball_Pos-8)*7, Skyline+ 42, 
                    Graphics.BOTTOM |  
                    Graphics.HCENTER);
                break;
                case 17:
                    g.drawImage(IMG_Ball[2], swHCenter+
                    ((Ball_Pos-8)<<3), Skyline + 49, 
                    Graphics.BOTTOM | Graphics.HCENTER);
                break;
            }
            // Same collision start rule as the snowman: depth 11 near the horizon, otherwise 13.
            if((Player_Y_Pos - Skyline) < 27 && Ball_Y_Pos > 10)
                Check_Ball_Col();
            else if(Ball_Y_Pos > 12)
                Check_Ball_Col();
            Ball_Y_Pos += Speed;
            if(Ball_Y_Pos > 17) {Ball_Y_Pos = 0; Ball_Pos = 0;}
    }
    
    /**
     * Ball hits use a 20-pixel window instead of 16 and start a jump instead of a crash; a jump
     * already running is left alone, so a ball cannot restart it.
     */
    void Check_Ball_Col()
    {
            switch(Ball_Y_Pos)
            {
            case 10:
                if(HitCheck((Ball_Pos-8)*3, Position<<1, 20))
                    if(Player_Jump == 0) Player_Jump();
            break;        
            case 11:
                if(HitCheck((Ball_Pos-8)<<2, Position<<1, 20))
                    if(Player_Jump == 0) Player_Jump();
            break;
            case 12:
                if(HitCheck((Ball_Pos-8)<<2, Position<<1, 20))
                    if(Player_Jump == 0) Player_Jump();
            break;
            case 13:
                if(HitCheck(((Ball_Pos-8)*5), Position<<1, 20))
                    if(Player_Jump == 0) Player_Jump();
            break;
            case 14:
                if(HitCheck(((Ball_Pos-8)*5), Position<<1, 20))
                    if(Player_Jump == 0) Player_Jump();
            break;
            case 15:
                if(HitCheck((Ball_Pos-8)*6, Position<<1, 20))
                    if(Player_Jump == 0) Player_Jump();
            break;
            case 16:
                if(HitCheck((Ball_Pos-8)*7, Position<<1, 20))
                    if(Player_Jump == 0) Player_Jump();
            break;
            case 17:
                if(HitCheck((Ball_Pos-8)<<3, Position<<1, 20))
                    if(Player_Jump == 0) Player_Jump();
            break;
            default:break;
            }
    }
    
    /**
     * Draws the pair of course edges. Edge_X shifts against the player's sideways step, and
     * Edge_Count cycles through 0 to 17 by Speed to move the edge markers outward and down from
     * the horizon, switching to the larger IMG_Edge[1] and [3] from step 6.
     */
    void Draw_Edge(Graphics g)
    {
        // Tilt: the left edge goes 6 rows lower per unit of Course_Far and the right edge 6 rows
        // higher; with Course_Far 1 the left edge sits 6 below its base row and the right 6 above.
        int Temp = -(6*Course_Far);
        // Opposite to Position: with Player_Dir 2 and Course 0, Position gains 2 and Edge_X loses
        // 2 each frame, so the gap Player_Draw tests grows by 4.
        Edge_X -= Player_Dir + Course * Speed;
        switch (Edge_Count)
        {
            case 0:
                g.drawImage(IMG_Edge[0], swHCenter-37+Edge_X, Skyline-4+(-Temp), Graphics.LEFT|Graphics.VCENTER);
                g.drawImage(IMG_Edge[2], swHCenter+37+Edge_X, Skyline-4+(+Temp), Graphics.RIGHT|Graphics.VCENTER);

                break;
            case 1:
                g.drawImage(IMG_Edge[0], swHCenter-39+Edge_X, Skyline-3+-Temp, Graphics.LEFT|Graphics.VCENTER);
                g.drawImage(IMG_Edge[2], swHCenter+39+Edge_X, Skyline-3+Temp, Graphics.RIGHT|Graphics.VCENTER);
                break;

            case 2:
                g.drawImage(IMG_Edge[0], swHCenter-41+Edge_X, Skyline-2+(-Temp), Graphics.LEFT|Graphics.VCENTER);
                g.drawImage(IMG_Edge[2], swHCenter+41+Edge_X, Skyline-2+(+Temp), Graphics.RIGHT|Graphics.VCENTER);
                break;
            case 3:
                g.drawImage(IMG_Edge[0], swHCenter-43+Edge_X, Skyline-1+(-Temp), Graphics.LEFT|Graphics.VCENTER);
                g.drawImage(IMG_Edge[2], swHCenter+43+Edge_X, Skyline-1+(+Temp), Graphics.RIGHT|Graphics.VCENTER);
                break;
            case 4:
                g.drawImage(IMG_Edge[0], swHCenter-45+Edge_X, Skyline-0+(-Temp), Graphics.LEFT|Graphics.VCENTER);
                g.drawImage(IMG_Edge[2], swHCenter+45+Edge_X, Skyline-0+(+Temp), Graphics.RIGHT|Graphics.VCENTER);
                break;
            case 5:
                g.drawImage(IMG_Edge[0], swHCenter-47+Edge_X, Skyline+1+(-Temp), Graphics.LEFT|Graphics.VCENTER);
                g.drawImage(IMG_Edge[2], swHCenter+47+Edge_X, Skyline+1+(+Temp), Graphics.RIGHT|Graphics.VCENTER);
                break;
            case 6:
                g.drawImage(IMG_Edge[1], swHCenter-54+Edge_X, Skyline-0+(-Temp), Graphics.LEFT|Graphics.VCENTER);
                g.drawImage(IMG_Edge[3], swHCenter+54+Edge_X, Skyline+0+(+Temp), Graphics.RIGHT|Graphics.VCENTER);
                break;
            case 7:
                g.drawImage(IMG_Edge[1], swHCenter-56+Edge_X, Skyline+1+(-Temp), Graphics.LEFT|Graphics.VCENTER);
                g.drawImage(IMG_Edge[3], swHCenter+56+Edge_X, Skyline+1+(+Temp), Graphics.RIGHT|Graphics.VCENTER);
                break;
            case 8:
                g.drawImage(IMG_Edge[1], swHCenter-58+Edge_X, Skyline+2+(-Temp), Graphics.LEFT|Graphics.VCENTER);
                g.drawImage(IMG_Edge[3], swHCenter+58+Edge_X, Skyline+2+(+Temp), Graphics.RIGHT|Graphics.VCENTER);
                break;
            case 9:
                g.drawImage(IMG_Edge[1], swHCenter-60+Edge_X, Skyline+3+(-Temp), Graphics.LEFT|Graphics.VCENTER);
                g.drawImage(IMG_Edge[3], swHCenter+60+Edge_X, Skyline+3+(+Temp), Graphics.RIGHT|Graphics.VCENTER);
                break;
            case 10:
                    g.drawImage(IMG_Edge[1], swHCenter-63+Edge_X, Skyline+5+(-Temp), Graphics.LEFT|Graphics.VCENTER);
                g.drawImage(IMG_Edge[3], swHCenter+63+Edge_X, Skyline+5+(+Temp), Graphics.RIGHT|Graphics.VCENTER);
                break;
            case 11:
                g.drawImage(IMG_Edge[1], swHCenter-66+Edge_X, Skyline+7+(-Temp), Graphics.LEFT|Graphics.VCENTER);
                g.drawImage(IMG_Edge[3], swHCenter+66+Edge_X, Skyline+7+(+Temp), Graphics.RIGHT|Graphics.VCENTER);
                break;
            case 12:
                g.drawImage(IMG_Edge[1], swHCenter-69+Edge_X, Skyline+9+(-Temp), Graphics.LEFT|Graphics.VCENTER);
                g.drawImage(IMG_Edge[3], swHCenter+69+Edge_X, Skyline+9+(+Temp), Graphics.RIGHT|Graphics.VCENTER);
                break;
            case 13:
                g.drawImage(IMG_Edge[1], swHCenter-71+Edge_X, Skyline+12+(-Temp), Graphics.LEFT|Graphics.VCENTER);
                g.drawImage(IMG_Edge[3], swHCenter+71+Edge_X, Skyline+12+(+Temp), Graphics.RIGHT|Graphics.VCENTER);
                break;
            case 14:
                g.drawImage(IMG_Edge[1], swHCenter-74+Edge_X, Skyline+13+(-Temp), Graphics.LEFT|Graphics.VCENTER);
                g.drawImage(IMG_Edge[3], swHCenter+74+Edge_X, Skyline+13+(+Temp), Graphics.RIGHT|Graphics.VCENTER);
                break;
            case 15:
                g.drawImage(IMG_Edge[1], swHCenter-78+Edge_X, Skyline+15+(-Temp), Graphics.LEFT|Graphics.VCENTER);
                g.drawImage(IMG_Edge[3], swHCenter+78+Edge_X, Skyline+15+(+Temp), Graphics.RIGHT|Graphics.VCENTER);
                break;
            case 16:
                g.drawImage(IMG_Edge[1], swHCenter-81+Edge_X, Skyline+17+(-Temp), Graphics.LEFT|Graphics.VCENTER);
                g.drawImage(IMG_Edge[3], swHCenter+81+Edge_X, Skyline+17+(+Temp), Graphics.RIGHT|Graphics.VCENTER);
                break;
            case 17:
                g.drawImage(IMG_Edge[1], swHCenter-84+Edge_X, Skyline+19+(-Temp), Graphics.LEFT|Graphics.VCENTER);
                g.drawImage(IMG_Edge[3], swHCenter+84+Edge_X, Skyline+19+(+Temp), Graphics.RIGHT|Graphics.VCENTER);
                break;
            default: Edge_Count = -1; break;
        }
            // At Speed 3 the count runs 0, 3, 6 and on to 18, which wraps to 0; at Speed 0 the
            // markers stand still.
            Edge_Count+=Speed;
            if(Edge_Count > 17) Edge_Count = 0;
   }
    
    /**
     * Enters the crash animation: PlayerState CRASH and GameState PLAYER_DIE, speed and steering
     * zeroed, the crash clip stopped and played again, and the snowman slot cleared so the same
     * snowman cannot hit again after recovery.
     */
    void Player_Die()
    {
        PlayerState = CRASH;
        GameState = PLAYER_DIE;
        SND_Arrr.stop();
        if(HighScore[5] == 0)
            SND_Arrr.play(1, 5); 
        Player_Col_Count = 0;
        Speed_Count = Speed = 0;
        Snowman_Pos = 0;
        Player_Dir = 0;
    }
    
    /**
     * During the first segment the start flag slides down from SKYLINE as Course_Sel_Count grows.
     * At the finish it is drawn at SKYLINE + 33 + Finish_Count, with Finish_Count doubling every
     * frame (1, 2, 4, 8...), so it leaves the screen within a few frames.
     */
    void FlagDraw(Graphics g)
    {
        if(Course_Arr_Index == 0)
            g.drawImage(IMG_Startflag,swHCenter,SKYLINE+Course_Sel_Count, Graphics.BOTTOM | Graphics.HCENTER);
        else if(Course_Arr_Index >= Course_Leng[StageNum])
        {
            g.drawImage(IMG_Startflag,swHCenter,SKYLINE+33+Finish_Count, Graphics.BOTTOM | Graphics.HCENTER);
            Finish_Count = Finish_Count * 2;
        }
    }
    /**
     * Ticks and shows the clock and the speed. Each call takes one frame from Time_s and shows
     * Time_s >> 2, so a 360-frame start shows 90 and changes every fourth frame. Text is drawn
     * black, then yellow one pixel up and left, for a shadow.
     */
    void Draw_Text(Graphics g)
    {
        Time_s--;
        //[1] Time
        g.setColor(0x000000);
            g.drawString("Time : "+(Time_s>>2), swHCenter, 12, Graphics.TOP |Graphics.HCENTER);
            g.drawString((Speed_Count<<1)+"Km/h", 2, 1, Graphics.TOP |Graphics.LEFT);
        g.setColor(0xFFFF00);
            g.drawString("Time : "+(Time_s>>2), swHCenter-1, 11, Graphics.TOP |Graphics.HCENTER);
            g.drawString((Speed_Count<<1)+"Km/h", 1, 0, Graphics.TOP |Graphics.LEFT);
    }
    /**
     * Progress bar: the marker x is 60 + 60 * Course_Arr_Index / Course_Leng, multiplied before
     * the integer division; 36 of 72 entries puts it at 90, the finish at 120.
     */
    void Draw_StageBar(Graphics g)
    {
        g.setColor(0xFFE000);
        g.fillRect(60, 2, 120, 5);
        g.drawImage(IMG_StageBar_Point, 60 + 60 * Course_Arr_Index / Course_Leng[StageNum], 1, Graphics.TOP | Graphics.LEFT);
    }
    /**
     * Resets the run for a fresh attempt at StageNum: pose, speed, steering, positions, horizon,
     * counters, clock and the first course segment.
     */
    void GameStart(Graphics g)
    {    
            PlayerState = STRATE;
            Speed_Count = 0;
            Move_Count = 0;
            Speed = 0;
            Course_Sel_Count = 0;
            Player_Dir = 0;
            Edge_Count = 0;
            drawback(g);
            Skyline = SKYLINE;
            Position = 0;
            Back_Position = 0;
            Edge_X = 0;
            Course_Arr_Index = 0;
            // Must start above 0, because FlagDraw only doubles it.
            Finish_Count = 1;
            MtXPos = 0;
            Mt_Pos = SKYLINE - 8;
            Ball_Pos = 0;
            Snowman_Pos = 0;    
            // A Course_Time of 90 becomes 360 frame ticks.
            Time_s = Course_Time[StageNum]<<2;
            Sound_Count = 0;
            Course = 2-(Course_1_Arr[Course_Arr_Index] >> 12);
            Course_Far = 2-(Course_1_Arr[Course_Arr_Index+1] >> 12);
            Course_Skyline = (Course_1_Arr[Course_Arr_Index] >> 8) & 0xF;
    }
    
    /**
     * Title screen, drawn from two images of the OPENING set anchored to the bottom of the logical
     * height.
     */
    void Draw_X(Graphics g)
    {
        g.drawImage(IMG_Title[0], swHCenter, swHeight, Graphics.BOTTOM  | Graphics.HCENTER);
        g.drawImage(IMG_Title[1], swWidth, swHeight-16, Graphics.BOTTOM | Graphics.RIGHT);
    }
    
    /**
     * Logo screen, right-aligned at the top, also from the OPENING set.
     */
    void Opening(Graphics g)
    {
        g.drawImage(IMG_Title[2], swWidth, 0, Graphics.TOP|Graphics.RIGHT);
    }
    
    /**
     * Draws both the main menu and the pause menu. Rows lie 12 pixels apart from SKYLINE - 30 in
     * the order play, instructions, quit, high score, sound, and the cursor sits at SKYLINE - 30 +
     * MenuSelect * 12; commandAction's MenuSelect cases follow this order. The last row shows
     * sound on or off from HighScore[5].
     */
    void Draw_Mainmenu(Graphics g)
    {
        SmileCount = 2-SmileCount;
        g.drawImage(IMG_Back, swHCenter, swHeight-16, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawImage(IMG_StageBar_Point, 7 +SmileCount, SKYLINE-30 + MenuSelect*12 , 
                    Graphics.LEFT|Graphics.VCENTER);
        g.drawImage(IMG_mOptions, swHCenter, 5, Graphics.TOP|Graphics.HCENTER);
        g.drawImage(IMG_mPlay, 14, SKYLINE-6 - 12 - 12, Graphics.LEFT|Graphics.VCENTER);
        g.drawImage(IMG_mInstructions, 14, SKYLINE-6 - 12, Graphics.LEFT|Graphics.VCENTER);
        g.drawImage(IMG_mQuit, 14, SKYLINE-6, Graphics.LEFT|Graphics.VCENTER);
        g.drawImage(IMG_mHighscore, 14, SKYLINE+6, Graphics.LEFT|Graphics.VCENTER);
        
        if(HighScore[5] == 0)
            g.drawImage(IMG_mSoundon, 14, SKYLINE+6+12, Graphics.LEFT|Graphics.VCENTER);
        else
            g.drawImage(IMG_mSoundoff, 14, SKYLINE+6+12, Graphics.LEFT|Graphics.VCENTER);
    }
    
    /**
     * Instructions screen: menu background with the help image centred on SKYLINE.
     */
    void Help(Graphics g)
    {
        //draw background
         g.drawImage(IMG_Back, 0, 0, Graphics.LEFT|Graphics.TOP);
        //draw instructions
        g.drawImage(IMG_Help, swHCenter , SKYLINE, Graphics.HCENTER | Graphics.VCENTER );
    }
    /**
     * High-score screen: HighScore[0] to HighScore[4], one right-aligned row per stage followed by
     * "s"; HighScore[5], the sound flag, is not shown.
     */
    void Score(Graphics g)
    {
        //draw background
        g.drawImage(IMG_Back, 0, 0, Graphics.LEFT|Graphics.TOP);
        //draw highscore word
        g.drawImage(IMG_Highs,10,20,Graphics.LEFT|Graphics.TOP);
        g.drawImage(IMG_mHighscore,swHCenter,8, Graphics.HCENTER | Graphics.VCENTER );
        g.drawImage(IMG_Player_Jump, swWidth -3, swHeight -20, Graphics.RIGHT|Graphics.BOTTOM);
        //draw highscore num
        g.setColor(0xFFFFFF);
        g.drawString(""+HighScore[0]+"s",103,23, Graphics.RIGHT|Graphics.TOP);
        g.drawString(""+HighScore[1]+"s",103,39, Graphics.RIGHT|Graphics.TOP);
        g.drawString(""+HighScore[2]+"s",103,54, Graphics.RIGHT|Graphics.TOP);
        g.drawString(""+HighScore[3]+"s",103,69, Graphics.RIGHT|Graphics.TOP);
        g.drawString(""+HighScore[4]+"s",103,84, Graphics.RIGHT|Graphics.TOP);
    }

    /**
     * Stage list with rows 15 pixels apart from SKYLINE - 42. The selected row is skipped on
     * frames where SmileCount is 0, so it blinks; SmileCount is flipped afterwards and the cursor
     * is drawn beside the selection.
     */
    void Draw_StageSelect(Graphics g)
    {
        g.drawImage(IMG_Back, 0, 0, Graphics.LEFT|Graphics.TOP);
        g.drawImage(IMG_Player_Jump, swWidth -3, swHeight -20, Graphics.RIGHT|Graphics.BOTTOM);
        g.setColor(0xFFFF00);
        if(SmileCount != 0 || MenuSelect != 0)
        g.drawString( "1.GREEN",20, SKYLINE - 42, Graphics.LEFT|Graphics.BOTTOM);
        if(SmileCount != 0 || MenuSelect != 1)
        g.drawString("2.BLUE",20, SKYLINE - 42 + 15, Graphics.LEFT|Graphics.BOTTOM);
        if(SmileCount != 0 || MenuSelect != 2) 
        g.drawString("3.ORANGE",20, SKYLINE - 42 + 15 * 2, Graphics.LEFT|Graphics.BOTTOM);
        if(SmileCount != 0 || MenuSelect != 3)
        g.drawString("4.RED",20, SKYLINE - 42 + 15 * 3, Graphics.LEFT|Graphics.BOTTOM);
        if(SmileCount != 0 || MenuSelect != 4)
        g.drawString("5.BLACK",20, SKYLINE - 42 + 15 * 4, Graphics.LEFT|Graphics.BOTTOM);
        SmileCount = 2-SmileCount;
        g.drawImage(IMG_StageBar_Point,14+SmileCount,SKYLINE-52+15*MenuSelect,Graphics.HCENTER|Graphics.VCENTER);
    }
    
    /**
     * Stage intro: name, length (Course_Leng), difficulty and time limit for StageNum, from the
     * parallel per-stage tables.
     */
    void Draw_StageInt(Graphics g)
    {
        SmileCount = 2- SmileCount;
        g.drawImage(IMG_Back, 0, 0, Graphics.LEFT|Graphics.TOP);
        g.drawImage(IMG_Player_Jump, swWidth -3, swHeight -20, Graphics.RIGHT|Graphics.BOTTOM);
        g.drawImage(IMG_StageEx, swHCenter-30, 29, Graphics.TOP|Graphics.HCENTER);
        g.setColor(0xFFFF00);
        g.drawString(Course_Name[StageNum]+" STAGE",swHCenter, 8, Graphics.HCENTER|Graphics.TOP);
        g.drawString(""+Course_Leng[StageNum], swHCenter-2, 29, Graphics.TOP| Graphics.LEFT );
        g.drawString(""+Course_Diff[StageNum], swHCenter-2, 43, Graphics.TOP| Graphics.LEFT );
        g.drawString(""+Course_Time[StageNum], swHCenter-2, 58, Graphics.TOP| Graphics.LEFT );
    }
    
    /**
     * Time-out screen; the fail clip is played on each paint of this state when sound is on.
     */
    void TimeOut(Graphics g)
    {
        if(HighScore[5] == 0)
            SND_stagefail.play(1, 5);
        
        SmileCount = 2- SmileCount;
        g.drawImage(IMG_Back, 0, 0, Graphics.LEFT|Graphics.TOP);
        g.drawImage(IMG_Player_Jump, swWidth -3, swHeight -20, Graphics.RIGHT|Graphics.BOTTOM);
        g.drawImage(IMG_TimeOver, swHCenter, SKYLINE - 20, Graphics.VCENTER|Graphics.HCENTER);
    }

    // Key events
    protected void keyRepeated(int keyCode) {
        // A held key acts like repeated presses where the device reports repeat events.
        if (hasRepeatEvents()) {
            keyPressed(keyCode);
        }
    }

    /**
     * Routes key presses by GameState. Menus move MenuSelect with UP and DOWN, wrapping within 0
     * to 4; stage select also takes keys 1-5; play steers and starts; result and crash screens
     * move on. Play accepts both game actions from getGameAction and the number keys 2, 4, 5 and
     * 6.
     */
    protected void keyPressed(int keyCode) {
        int             k = getGameAction(keyCode);

        switch(GameState)
        {
            // Any key on the title moves to the logo, which draws from the same resource set.
            case XGAMES  : 
                GameState = OPENING;
                break;
            // Any key on the logo opens the main menu; Select and Play are added here for the
            // first time, since the constructor adds no commands.
            case OPENING : 
                SmileCount = 0;
                AllocResource(MAINMENU);
                addCommand(selectCommand);
                addCommand(playCommand);
                GameState = MAINMENU;
                break;
            case MAINMENU:
                if(k == Canvas.UP)
                {
                    SND_menuselect.stop();
                    if(HighScore[5] == 0)
                        SND_menuselect.play(1, 5);
                    MenuSelect--;
                    // Wraps: UP from row 0 goes to row 4, DOWN from row 4 back to 0.
                    if(MenuSelect < 0) MenuSelect = 4;
                }
                else if(k == Canvas.DOWN)
                {
                    SND_menuselect.stop();
                    if(HighScore[5] == 0)
                        SND_menuselect.play(1, 5);
                    MenuSelect++;
                    if(MenuSelect > 4) MenuSelect = 0;                    
                }
                break;

            case STAGESELECT : 
                if(k == Canvas.UP)
                {
                    SND_menuselect.stop();
                    if(HighScore[5] == 0)
                        SND_menuselect.play(1, 5);
                    MenuSelect--;
                    if(MenuSelect < 0) MenuSelect = 4;
                    // StageNum follows the cursor, so Select or Play later uses the highlighted
                    // stage.
                    StageNum = MenuSelect;
                }
                else if(k == Canvas.DOWN)
                {
                    SND_menuselect.stop();
                    if(HighScore[5] == 0)
                        SND_menuselect.play(1, 5);
                    MenuSelect++;
                    if(MenuSelect > 4) MenuSelect = 0;            
                    StageNum = MenuSelect;
                }
                else if(keyCode == Canvas.KEY_NUM1)
                {
                    SND_menuselect.stop();
                    if(HighScore[5] == 0)
                        SND_menuselect.play(1, 5);
                    // Number keys 1-5 skip Select and open the intro for that stage directly.
                    StageNum = 0;
                    removeCommand(selectCommand);
                    removeCommand(backCommand);
                    addCommand(playCommand);
                    addCommand(backCommand);
                    AllocResource(STAGEINTRO);
                    GameState = STAGEINTRO;   
                }
                else if(keyCode == Canvas.KEY_NUM2)
                {
                    SND_menuselect.stop();
                    if(HighScore[5] == 0)
                        SND_menuselect.play(1, 5);
                    
                    StageNum = 1;
                    removeCommand(selectCommand);
                    removeCommand(backCommand);
                    addCommand(playCommand);
                    addCommand(backCommand);
                    AllocResource(STAGEINTRO);
                    GameState = STAGEINTRO;   
                }
                else if(keyCode == Canvas.KEY_NUM3)
                {
                    SND_menuselect.stop();
                    if(HighScore[5] == 0)
                        SND_menuselect.play(1, 5);
                    
                    StageNum = 2;
                    removeCommand(selectCommand);
                    removeCommand(backCommand);
                    addCommand(playCommand);
                    addCommand(backCommand);
                    AllocResource(STAGEINTRO);
                    GameState = STAGEINTRO;   
                }
                else if(keyCode == Canvas.KEY_NUM4)
                {
                    SND_menuselect.stop();
                    if(HighScore[5] == 0)
                        SND_menuselect.play(1, 5);
                    
                    StageNum = 3;
                    removeCommand(selectCommand);
                    removeCommand(backCommand);
                    addCommand(playCommand);
                    addCommand(backCommand);
                    AllocResource(STAGEINTRO);
                    GameState = STAGEINTRO;   
                }
                else if(keyCode == Canvas.KEY_NUM5)
                {
                    SND_menuselect.stop();
                    if(HighScore[5] == 0)
                        SND_menuselect.play(1, 5);
                    
                    StageNum = 4;
                    removeCommand(selectCommand);
                    removeCommand(backCommand);
                    addCommand(playCommand);
                    addCommand(backCommand);
                    AllocResource(STAGEINTRO);
                    GameState = STAGEINTRO;
                }
                                                
                break;
            
            // Steering works only in STRATE, LEFT_TURN or RIGHT_TURN, so keys do nothing mid-jump.
            // UP starts from standstill at Speed_Count 1; LEFT and RIGHT change Player_Dir by 2
            // only while moving; FIRE straightens.
            case RUN:
                switch(PlayerState)
                {
                    case STRATE:
                    case RIGHT_TURN:
                    case LEFT_TURN:
                        if(k == Canvas.UP || keyCode == Canvas.KEY_NUM2)
                        {
                            if(Speed_Count == 0)
                            { 
                                Speed_Count = 1; 
                                SND_Brake.stop();
                                if(HighScore[5] == 0)
                                    SND_Brake.play(1, 5);
                            }
                            Player_Jump=0; 
                        }
                        else if(k == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
                        {
                            PlayerState = LEFT_TURN;
                            // Example: from -2 a LEFT makes -4, and a further LEFT is refused
                            // because -4 is not above -4.
                            if(Player_Dir > -4 && Speed != 0)
                            { 
                                Player_Dir -= 2;
                                SND_Brake.stop();
                                if(HighScore[5] == 0)
                                SND_Brake.play(1, 5);
                            }
                        }
                        else if(k == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
                        {
                            PlayerState = RIGHT_TURN;
                            if(Player_Dir < 4 && Speed != 0)
                            {
                                Player_Dir += 2;
                                SND_Brake.stop();
                                if(HighScore[5] == 0)
                                    SND_Brake.play(1, 5);
                            }
                        }
                        else if(k == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)
                        {
                            PlayerState = STRATE;
                            Player_Dir = 0;
                        }
                        
                        break;
                    default:    break;
                }
                break;
        
            // Once the crash animation has reached step 8, any key restores the player the same
            // way Player_Draw does.
            case PLAYER_DIE:
                    if(Player_Col_Count > 7)
                    {
                        Ball_Pos = Position = 0;
                        GameState = RUN;
                        PlayerState = STRATE;
                        Ball_Y_Pos = 0;
                        Edge_X = Position = 0;
                        Player_Dir = Back_Position = Edge_X = 0;
                     }
                    break;
        
            // Any key leaves the score screen for Pre_GameState: the pause menu if the scores were
            // opened while paused, else the main menu; the MAINMENU set serves both.
            case SCORE:
                    removeCommand(nullCommand);
                    removeCommand(backCommand);
                    addCommand(selectCommand);
                    addCommand(playCommand);
                    AllocResource(MAINMENU);
                    GameState = Pre_GameState;
                    if(GameState == 0) GameState = MAINMENU;
                    break;
        
            // Any key on the time-out screen only clears the offset and sets MenuSelect to the
            // failed stage; leaving goes through the Options and Play commands, which set
            // MenuSelect again.
            case TIMEOUT:    
                    Position = 0;
                    Move_Count = 0;
                    MenuSelect = StageNum;
                     
                       break;
        
            // Any key on the clear screen opens stage selection on the next stage, wrapping from
            // the fifth back to the first.
            case CLEAR:    
                    removeCommand(optionCommand);
                    removeCommand(playCommand);
                    addCommand(selectCommand);
                    addCommand(backCommand);
                    AllocResource(STAGESELECT);
                    GameState = STAGESELECT;
                    
                    Position = 0;
                    StageNum = StageNum + 1;
                    Move_Count = 0;
        
                     if(StageNum >= 5) StageNum  = 0;
                     MenuSelect = StageNum;
                    break;
        
            // Pause menu navigation, with the same rows and wrapping as the main menu.
            case PAUSE:    
                    if(k == Canvas.UP)
                    { 
                        if(HighScore[5] == 0)
                            SND_menuselect.play(1, 5);
                        MenuSelect--;
                        if(MenuSelect < 0) MenuSelect = 4;
                    } 
                    else if(k == Canvas.DOWN)
                    {
                        if(HighScore[5] == 0)
                            SND_menuselect.play(1, 5);
                        MenuSelect++;                        
                        if(MenuSelect > 4) MenuSelect = 0;
                    }
                     break;
                     
            // UP or 2 ends the PRESTART hold: the clock starts running and Speed_Count 1 lets calc
            // start moving.
            case PRESTART :
                if(k == Canvas.UP || keyCode == Canvas.KEY_NUM2)
                {
                    GameState = RUN;
                    n = 0;
                    Speed_Count = 1;
                    Player_Jump=0;
                }
                break;
        
            default : break;
        }
    }

    /**
     * Frees every image and clip, then loads the set the screen InNextGameState draws or plays.
     * Callers load before setting GameState, because drawing a screen without its set would pass
     * null images to drawImage, which MIDP rejects with NullPointerException. On an IOException
     * the error is printed and the rest of the set stays null.
     */
    void AllocResource(int InNextGameState)
    {
        try 
        {
            // Freeing first means only one screen's set is ever held; anything a screen needs must
            // be listed under its own case.
            AllFreeRes();
            switch(InNextGameState)
            {
                // Play set, used through GAMESTART, PRESTART, RUN and PLAYER_DIE; resuming from
                // pause also reloads it.
                case GAMESTART :
                    SND_Arrr = new AudioClip(1,"/SND_Arrr.mmf"); 
                    SND_Brake = new AudioClip(1,"/SND_Brake.mmf");
                    SND_skillsuccess = new AudioClip(1,"/SND_skillsuccess.mmf");
                            
                    IMG_GameBack = Image.createImage("/GameBack0.png");
                    IMG_SkyLine[0]  = Image.createImage("/GameBack1.png");
                    IMG_SkyLine[1]  = Image.createImage("/GameBack3.png");
                    IMG_SkyLine[2]  = Image.createImage("/GameBack3_Mirror.png");
                    IMG_Wall = Image.createImage("/Wall.png");
                    IMG_Wall_Mirror = Image.createImage("/Wall_Mirror.png");
                    IMG_Edge[0] = Image.createImage("/Edge0.png"); 
                    IMG_Edge[1] = Image.createImage("/Edge1.png"); 
                    IMG_Edge[2] = Image.createImage("/Edge0_Mirror.png"); 
                    IMG_Edge[3] = Image.createImage("/Edge1_Mirror.png"); 
                    IMG_Startflag = Image.createImage("/Startflag.png"); 
                    IMG_Snowman[0] = Image.createImage("/Snowman0.png"); 
                    IMG_Snowman[1] = Image.createImage("/Snowman1.png");            
                    IMG_Snowman[2] = Image.createImage("/Snowman2.png");
                    IMG_Ball[0] = Image.createImage("/Ball0.png"); 
                    IMG_Ball[1] = Image.createImage("/Ball1.png");            
                    IMG_Ball[2] = Image.createImage("/Ball2.png");
                    IMG_Player_Jump = Image.createImage("/Player_Jump.png");
                    IMG_Player_Turn[0] = Image.createImage("/Player_Turn0.png");
                    IMG_Player_Turn[1] = Image.createImage("/Player_Turn1.png");
                    IMG_Player_Turn[2] = Image.createImage("/Player_Turn2.png");   
                    IMG_Player_Turn[3] = Image.createImage("/Player_Turn3.png");    
                    IMG_Player_Turn[4] = Image.createImage("/Player_Turn4.png"); 
                    IMG_Player_Die = Image.createImage("/Player_Die.png");
                    IMG_StageBar_Point = Image.createImage("/StageBar_Point.png");
                       break;
                
                case STAGEINTRO :
                    IMG_Help = Image.createImage("/instructionsall.png");
                    // The intro's corner picture is a turn pose, loaded into IMG_Player_Jump.
                    IMG_Player_Jump = Image.createImage("/Player_Turn4.png");
                    IMG_Back = Image.createImage("/MenuBG.png");
                    IMG_StageEx = Image.createImage("/stage-explain.png");
                    break;
                
                case STAGESELECT:
                    SND_menuselect = new AudioClip(1,"/SND_Select.mmf");
                    IMG_StageBar_Point = Image.createImage("/StageBar_Point.png");
                    IMG_Player_Jump = Image.createImage("/Player_Turn1.png");
                    IMG_Back = Image.createImage("/MenuBG.png");
                break;
                
                // Also serves XGAMES, which draws IMG_Title[0] and IMG_Title[1].
                case OPENING :    
                    SND_Title = new AudioClip(1,"/SND_Title.mmf");
                    IMG_Title[0] = Image.createImage("/Title0.png");
                    IMG_Title[1] = Image.createImage("/Title1.png");
                    IMG_Title[2] = Image.createImage("/logo.png");
                    IMG_StageBar_Point = Image.createImage("/StageBar_Point.png");
                       break;
                
                // Menu set, shared by MAINMENU, PAUSE and the return from SCORE.
                case MAINMENU:    
                    SND_menuselect = new AudioClip(1,"/SND_Select.mmf");
                    IMG_StageBar_Point = Image.createImage("/StageBar_Point.png");
                    IMG_mOptions = Image.createImage("/mOptions.png");
                    IMG_mPlay = Image.createImage("/mPlay.png");
                    IMG_mInstructions = Image.createImage("/mInstructions.png");
                    IMG_mQuit = Image.createImage("/mQuit.png");
                    IMG_mHighscore = Image.createImage("/mHighscore.png");
                    IMG_mSoundon = Image.createImage("/mSoundon.png");
                    IMG_mSoundoff = Image.createImage("/mSoundoff.png");
                    IMG_Back = Image.createImage("/MenuBG.png");
                    break;

                case HELP :    
                    IMG_Help = Image.createImage("/instructionsall.png");
                    IMG_Back = Image.createImage("/MenuBG.png");
                    break;

                case SCORE :
                    IMG_Back = Image.createImage("/MenuBG.png");
                    IMG_Highs = Image.createImage("/highscoretext.png");
                    IMG_mHighscore = Image.createImage("/mHighscore.png");
                    IMG_Player_Jump = Image.createImage("/Player_Jump.png");
                    break;
        
                case TIMEOUT :
                    SND_stagefail = new AudioClip(1,"/SND_stagefail.mmf");
                    IMG_TimeOver = Image.createImage("/gameover.png");
                    IMG_Back = Image.createImage("/MenuBG.png");
                    // The time-out corner picture is the crash pose, loaded into IMG_Player_Jump.
                    IMG_Player_Jump = Image.createImage("/Player_Die.png");
                    break;
        
                case CLEAR:    
                         SND_stageclear = new AudioClip(1,"/SND_StageClear.mmf");
                         IMG_StageClear = Image.createImage("/StageClear.png");
                         IMG_Back = Image.createImage("/MenuBG.png");
                         IMG_Player_Jump = Image.createImage("/Player_Jump.png");
                       break;
        
                default : break;
            }
        }
        catch (IOException e) { 
            System.out.println("LOAD Error(in allocRES) " + e);
             e.printStackTrace();
        }
    }
    
    /**
     * Drops the references to the loaded images and clips, then asks the VM to collect them so the
     * next set is loaded into freed memory.
     */
    void AllFreeRes()    
    {
            
            //BGM & Sound
            SND_stageclear = null;
            SND_Title = null;
            SND_stagefail = null;
            SND_Brake = null;
            SND_Arrr = null;
            SND_skillsuccess = null;
            SND_menuselect= null;

        //     Image
            //player
            IMG_StageClear = null;
            IMG_Help = null;
            IMG_TimeOver = null;
            IMG_Player_Die = null;
            IMG_Player_Turn[4] = null;
            IMG_Player_Turn[3] = null;
            IMG_Player_Turn[2] = null;
            IMG_Player_Turn[1] = null;
            IMG_Player_Turn[0] = null;
            IMG_Player_Jump = null;
            IMG_Ball[2] = null;
            IMG_Ball[1] = null;
            IMG_Ball[0] = null;
            
            //course
            IMG_Snowman[2] = null;
            IMG_Snowman[1] = null;
            IMG_Snowman[0] = null;
            IMG_StageBar_Point = null;
            IMG_Startflag = null;
            IMG_Edge[3] = null; 
            IMG_Edge[2] = null;     
            IMG_Edge[1] = null;     
            IMG_Edge[0] = null;     
            IMG_Wall_Mirror = null;
            IMG_Wall = null;
            IMG_GameBack = null;
        
        // 선택글씨
            IMG_mSoundon = null;
            IMG_mHighscore = null;
            IMG_mQuit = null;
            IMG_mInstructions = null;
        
        // Backgrounds for menus
        
        IMG_StageEx = null;
        IMG_Highs = null;
        IMG_mPlay = null;
        IMG_Play = null;
        IMG_Back = null;
        IMG_mOptions = null;
        IMG_MenuBG = null;
        IMG_StageBar_Point = null;
        IMG_Title[2] = null;
        IMG_Title[1] = null;
        IMG_Title[0] = null;
            
            IMG_SkyLine[2]  = null;
            IMG_SkyLine[1]  = null;
            IMG_SkyLine[0]  = null;

            System.gc();
    }
    /**
     * Saves all six HighScore values (five best save times and the sound flag) as decimal text in
     * the record store "scoredb", creating it if needed. The first save adds six records, which a
     * new store numbers 1 to 6; later saves overwrite record i + 1. On a RecordStoreException the
     * trace is printed and the values stay in memory only.
     */
    void PutUserNV()
    {
        RecordStore db = null;

        try
        {
            db = RecordStore.openRecordStore("scoredb", true);
            int recordCount = db.getNumRecords();  
       
            for(int i = 0; i < HighScore.length; i++)
            {
                // A best time of 42 is stored as the bytes of the text "42".
                byte[] score = Integer.toString(HighScore[i]).getBytes();
                // An empty store gets its six records added in order; otherwise record IDs 1 to 6
                // are assumed to exist.
                if(recordCount <= 0)
                    db.addRecord(score, 0, score.length); //save into DB   
                else
                    db.setRecord(i+1,score,0,score.length);
            }
                db.closeRecordStore();
           }
        catch(RecordStoreException rse){
          rse.printStackTrace();
          return;
        }
    }
    
    /**
     * Loads HighScore from "scoredb", reading records 1 to N into entries 0 to N - 1 and parsing
     * each as a decimal integer. An empty store, as on first run, leaves every entry 0: no best
     * times and sound on.
     */
    void GetUserNV()
    {
           RecordStore db = null;

        try
        {
            db=RecordStore.openRecordStore("scoredb", true);
            int recordCount=db.getNumRecords();

            for(int i=0;i <recordCount; i++)
            {
                byte[] score= db.getRecord(i+1);
                // Reverses PutUserNV's encoding: the record bytes become a String and then an int.
                HighScore[i]=Integer.parseInt(new String(score));
            }
            db.closeRecordStore();
        }
        catch(RecordStoreException rse)
        {
          rse.printStackTrace();
          return;
        }
    }
}
