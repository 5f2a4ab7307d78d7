import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements GameText, Runnable, Layout
{

    private Midlet midlet;
    Thread thread;
    InputState2 input;
    private long lastTickTime;
    private long tickDuration;
    private Image keyboards[] = new Image[2];
    private Image backgrounds[] = new Image[3];
    private Image backgroundImages[] = new Image[1];
    private Image sprites[] = new Image[49];
    private Image battleSprites[] = new Image[15];
    private Image backgroundImages2[] = new Image[4];
    private Image cloudImages[] = new Image[14];
    private Sprite cursorSprite;
    private Sprite arrowSprite;
    private Sprite frameSprite;
    private Sprite teamSprites[][] = new Sprite[2][3];
    private Sprite markerSprite;
    private Sprite targetSprite;
    private Sprite activeSprite;
    private Sprite unitSprites[];
    private Sprite effectSprites[];
    private boolean doubleBuffered = ((Canvas)this).isDoubleBuffered();
    private Graphics bufferGraphics;
    private Image bufferImage;
    private int screenWidth;
    private int screenHeight;
    private int viewX;
    private int viewY;
    private int mapX;
    private int mapY;
    private int cursorX;
    private int cursorY;
    private int targetX;
    private int targetY;
    private int frameCount;
    private int tickCount;
    private int delayCount;
    private int stepCount;
    private int tileGrid[][];
    private int markGrid[][];
    private boolean battleStarted = false;
    private String enemyName = "enemy";
    private Sprite enemySprites[] = new Sprite[3];
    private int sideCounts[] = new int[2];
    private String sideNames[] = new String[2];
    private String sideMemberNames[][] = new String[2][3];
    private int sideMemberValues[][] = new int[2][3];
    private int savedValues[] = new int[2];
    private boolean dialogShown = false;
    private Sprite missionSprites[] = new Sprite[4];
    private String textLines[];
    private int textWidths[];
    private int textColors[];
    private int textPositions[][];
    private int selectedIndex = -1;
    private int menuIndex;
    private int volumeLevel;
    private int subMenuIndex;
    private int pageIndex;
    private int scrollOffset;
    private int itemCount;
    private int optionIndex;
    private int listIndex;
    private int listTop;
    private int cursorIndex;
    private int animFrame;
    private int pairValues[] = new int[2];
    private int messageX;
    private int messageY;
    private boolean loading = false;
    private long startTime;
    private int elapsedSeconds;
    private int panelX;
    private int panelY;
    private String actorNames[] = null;
    private Actor actors[] = null;
    private String dialogLines[] = null;
    private String optionLabels[] = null;
    private String itemNames[] = null;
    private String speakerName;
    private String dialogText;
    private Actor currentActor;
    private Actor targetActor;
    private Sprite portraitSprite;
    private Sprite iconSprite;
    private Actor2 playerUnits[];
    private Actor2 enemyUnits[];
    private Actor2 allyUnits[];
    private Actor2 attacker;
    private Actor2 defender;
    private Sprite hitSprite;
    private Sprite shadowSprite;
    private int attackOrder[];
    private int defenseOrder[];
    private int turnCount;
    private boolean sideFlags[] = new boolean[3];
    private boolean battleOver = false;
    private boolean victory = false;
    private int sideScores[] = new int[2];
    private Vector messages = new Vector();
    private byte battlePhase;
    private boolean effectsRunning = false;
    private Effect hitEffects[];
    private Effect skillEffects[];
    private Effect magicEffects[];
    private int effectFrames[];
    private Actor selectedActor;
    private Actor2 unitQueue[];
    private Vector actionQueue;
    private Vector eventQueue = new Vector();
    private Vector dropItems;
    private Vector bonusItems;
    private Vector scriptLines;
    private Vector pendingScripts = null;
    private String scriptArgs[] = null;
    private Effect currentEffect;
    private Actor2 formation[];
    private int formationIndex = 0;
    private Effect leftEffects[];
    private Effect rightEffects[];
    private Effect playerEffects[];
    private Effect enemyEffects[];
    private Effect activeEffect = null;
    private int chapterIndex;
    private int chapterScores[];
    private Chapter chapterList[];
    private byte selectedChapter = -1;
    private byte selectedMission = -1;
    private byte selectedSlot = -1;
    private byte selectedOption = -1;
    private boolean soundOn = true;
    private boolean vibrationOn = true;
    private Vector recordData[] = new Vector[2];
    private String scriptName;
    private byte scriptState;
    private byte scriptStep;
    private byte scriptFlags[];
    private byte eventState;
    private byte eventFlags[];
    private byte eventStep;
    private byte eventCount;
    private byte keyBufferLength = 0;
    private byte keyBuffer[] = new byte[5];
    private int keyTimes[] = new int[5];
    private boolean keyPressed = false;
    private boolean keyReleased = false;
    private boolean keyRepeated = false;
    private int keyRepeatCount = 0;
    private StateInfo previousState = null;
    ResourceLoader resourceLoader = new ResourceLoader();
    MapScreen mapScreen = new MapScreen();
    private MenuSource recordStores[] = new MenuSource[2];
    private StateInfo currentState = GameText.STATE_START;
    private Image logoImage;
    private Image splashImages[] = new Image[1];
    private GameListener gameListener = new CanvasListener(this);

public GameCanvas(Midlet midlet)
{
    this.midlet = midlet;
    ((Canvas)this).setFullScreenMode(true);
    screenWidth = ((Displayable)this).getWidth();
    screenHeight = ((Displayable)this).getHeight();
    MapScreen.setViewSize(screenWidth, screenHeight);
    panelY = screenHeight/6;
    // a 185 pixel wide panel, centred horizontally
    panelX = (screenWidth-185)/2;
    Leveler.setListener(gameListener);
    resourceLoader.loadDevices("NOKIA");
    if(!doubleBuffered)
    {
        bufferImage = Image.createImage(screenWidth, screenHeight);
        bufferGraphics = bufferImage.getGraphics();
        bufferGraphics.setFont(Layout.font);
    }
    if(thread == null)
        thread = new Thread(this);
    recordStores[0] = new MenuSource("record1");
    recordStores[1] = new MenuSource("record2");
    loadSprites();
    startTime = System.currentTimeMillis();
    if(recordData[0].size() != 0)
        savedValues[0] = GameUtil.unboxInt((Integer)recordData[0].elementAt(0));
    if(recordData[1].size() != 0)
        savedValues[1] = GameUtil.unboxInt((Integer)recordData[1].elementAt(0));
    InputState2.setMode(0);
}

private void handleMissionState()
{
    menuIndex = InputState.moveSelection(menuIndex, 7);
    if((InputState.keyState & 16) != 0 || (InputState.keyState & 16384) != 0 || (InputState.keyState & 32) != 0)
    {
        if(menuIndex == 0)
        {
            missionSprites[0] = ResourceLoader.createSprite("zhugeliang");
            missionSprites[1] = ResourceLoader.createSprite("sunshangxiang");
            missionSprites[2] = ResourceLoader.createSprite("missionSign");
            missionSprites[3] = ResourceLoader.createSpriteWithImage("missionSign", missionSprites[2].getImage());
            int j = (screenHeight - 8 * Layout.fontHeight - 40) / 2;
            missionSprites[0].setX(GameUtil.randomRange(10, screenWidth - 26));
            missionSprites[1].setX(GameUtil.randomRange(10, screenWidth - 26));
            missionSprites[0].setY(20 + (Layout.fontHeight << 2) + 25);
            missionSprites[1].setY(20 + (Layout.fontHeight << 2) + 20 + j);
            missionSprites[2].setPosition(missionSprites[0].getX(), missionSprites[0].getY() - 20);
            missionSprites[3].setPosition(missionSprites[1].getX(), missionSprites[1].getY() - 20);
            if(GameUtil.randomRange(0, 1) == 0)
                missionSprites[0].setDirection(0);
            else
                missionSprites[0].setDirection(2);
            if(GameUtil.randomRange(0, 1) == 0)
                missionSprites[1].setDirection(0);
            else
                missionSprites[1].setDirection(2);
            missionSprites[2].setDirection(2);
            missionSprites[3].setDirection(2);
            currentState = GameText.STATE_INTRO;
        }
        if(menuIndex == 1)
        {
            menuIndex = 0;
            ResourceLoader.chapters.removeAllElements();
            resourceLoader.loadChapters("/script/mission/", 58);
            currentState = GameText.STATE_CHAPTER_SELECT;
        }
        if(menuIndex == 2)
        {
            try
            {
                midlet.platformRequest("\nhttp://wap.games.example/?from=game");
            }
            catch(Exception _ex) { }
            quit();
        }
        if(menuIndex == 3)
        {
            volumeLevel = MusicPlayer.getVolume() / 20;
            currentState = GameText.STATE_SOUND;
        }
        if(menuIndex == 4)
            currentState = GameText.STATE_HELP;
        if(menuIndex == 5)
        {
            menuIndex = 0;
            currentState = GameText.STATE_ABOUT;
        }
        if(menuIndex == 6)
            currentState = GameText.STATE_EXIT;
    }
}

private void handleExitPrompt()
{
    if((InputState.keyState & 16) != 0 || (InputState.keyState & 16384) != 0 || (InputState.keyState & 32) != 0)
    {
        try
        {
            midlet.platformRequest("\nhttp://wap.games.example/?from=game");
        }
        catch(Exception _ex) { }
        quit();
    }
    if((InputState.keyState & 64) != 0)
        quit();
}

}
