package game;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameScreen extends GameCanvas implements Runnable {
  /**
   * Milliseconds the last frame took, measured by run() before the wait and again after it.
   */
  public long frameElapsed;
  
  /**
   * Target frame length in ms; renderFrame sets 0 while sounds load so frames run back to back,
   * and 40 otherwise, giving at most 25 frames a second.
   */
  public long frameInterval;
  
  public long frameStartTime;
  
  /**
   * Softkey commands now attached, tracked by setCommands so it removes only commands it replaces;
   * null means none is attached.
   */
  public Command leftCommand = null;
  
  public Command rightCommand = null;
  
  public Command selectCommand;
  
  public Command backCommand;
  
  public Command startCommand;
  
  public Command helpCommand;
  
  public Command menuCommand;
  
  public Command blankRightCommand;
  
  public Command blankLeftCommand;
  
  /**
   * Key code set by the command listener and replayed through keyPressed and keyReleased on the
   * next latchKeys or consumeKeys; mapKey turns 142 into bit 256 and 135 into pound plus bit 512.
   */
  public int pendingKey = 0;
  
  /**
   * Softkey commands become synthetic key codes instead of acting directly, so menus and the game
   * read them through the same key bits; the back command sets midlet.state to 0, which ends the
   * loop in run().
   */
  private final CommandListener commandListener = new CommandListener() {
      public void commandAction(Command command, Displayable displayable) {
        if (command == startCommand || command == selectCommand || command == menuCommand) {
          pendingKey = 142;
        } else if (command == helpCommand) {
          pendingKey = 135;
        } else if (command == backCommand) {
          midlet.state = 0;
        } 
      }
    };
  
  /**
   * Frames since the current screen began: renderFrame increments it first and zeroes it on a
   * screen change, so setting -1 makes the next frame count as frame 0. resetKeys also uses it as
   * its loop counter and leaves it at 16.
   */
  public int tickCount = 0;
  
  public Graphics gameGraphics;
  
  public Graphics canvasGraphics;
  
  /**
   * Loading bits: 1 once every scene sound is loaded, 2 after one more frame; 255 means loading is
   * over and normal frames run. Clearing the low bits of 255 restarts loading.
   */
  public int loadStage = 0;
  
  /**
   * Frames spent loading; set to the number of scene sounds plus two once loading ends.
   */
  public int idleFrames = 0;
  
  /**
   * 1 when sound is enabled, 0 when off; passed to playSound as its enabled flag, which also
   * scales the volume.
   */
  public int soundOn = 1;
  
  /**
   * Scene whose sounds are loaded, as an index into sceneTable, or -1 when none is.
   */
  public byte currentSceneId;
  
  public byte soundDirty = 0;
  
  public byte sceneCount;
  
  /**
   * Starts with a two-byte little-endian offset per scene; at each offset is a count byte followed
   * by that many sound numbers.
   */
  public byte[] sceneTable;
  
  public byte soundCount;
  
  /**
   * Per sound, the index into soundNames of the content type its player is created with.
   */
  public byte[] soundIndices;
  
  public StringBuffer[] soundNames;
  
  /**
   * Two shorts per sound: its byte offset inside resource S0 and its length.
   */
  public short[] soundOffsets;
  
  /**
   * How many sounds of the current scene loadNextSound has handled so far.
   */
  public int soundsLoaded = 0;
  
  /**
   * One Player slot per sound number, null until createPlayer fills it and again after
   * closePlayer.
   */
  public Player[] players;
  
  /**
   * Slot of the one player treated as playing, or -1; setVolume and stopPlayer act on it whatever
   * channel they are given.
   */
  public int activePlayer;
  
  public int playerSlots = 0;
  
  /**
   * Device volume level read from the first VolumeControl used, or -1 until then; setVolume scales
   * its percent against it.
   */
  public int masterVolume = -1;
  
  public int pendingVolume = 0;
  
  public int sceneLoadStep = 0;
  
  /**
   * Font chosen by the last drawWrappedText or popup call and shared by the text helpers.
   */
  public static Font menuFont;
  
  /**
   * Widest line measured by the last drawing pass of drawWrappedText; buildMenuItem sizes item
   * boxes from it.
   */
  public static int maxTextWidth;
  
  /**
   * Strings that drawWrappedText splices in for an &n marker, with n counting from 1.
   */
  public static StringBuffer[] dialogStrings = new StringBuffer[20];
  
  /**
   * Size of the image last loaded by loadImage; loaders read these right after the call.
   */
  public static int lastImageWidth;
  
  public static int lastImageHeight;
  
  /**
   * Ring indices over the 16 queue slots; each queued event advances the write index, and
   * consumeKeys advances the read index by one slot a frame.
   */
  public int keyReadIndex;
  
  public int keyWriteIndex;
  
  /**
   * Live held-key bits, changed at once by key events; latchKeys samples it directly.
   */
  public int keyState;
  
  /**
   * Held-key bits rebuilt by consumeKeys from the queues, one slot per frame, so a press and
   * release that fall within one frame still show as held for a frame.
   */
  public int keyStateCopy;
  
  public int[] keyPressQueue;
  
  public int[] keyReleaseQueue;
  
  /**
   * Key bits read by game and menus this frame: 1 left, 2 right, 4 up, 8 down (keys 4, 6, 2, 8 and
   * the game actions), 16 from key 5 in game, FIRE or GAME_A to GAME_D, 32 key 0, 64 also from
   * FIRE, 256 and 512 from softkey commands, 1024 key 5 on menus; keys 1, 3, 7 and 9 give two
   * direction bits together.
   */
  public int keyHeld;
  
  public int keyHeldPrev;
  
  /**
   * Bits held now that were not held at the previous sample, so a held key counts only once.
   */
  public int keyPressedEdge;
  
  /**
   * Mapped code of the last pressed key; code tests it for key 9 and pound directly and zeroes it
   * to consume such a press.
   */
  public int lastKeyCode;
  
  /**
   * tickCount at the last key press; editText advances its cursor when 15 frames pass without one.
   */
  public int keyTickMark;
  
  /**
   * Number of repeated presses of the same key in a row, 0 on the first; editText uses it to cycle
   * letters.
   */
  public int keyRepeatCount;
  
  public int textLineCount = 0;
  
  /**
   * Display names of the five languages, read after the five blocks of 91 strings in Data.dat.
   */
  public StringBuffer[] languageStrings;
  
  /**
   * The 91 strings of the chosen language, indexed by fixed numbers throughout the screens; null
   * after unloadText.
   */
  public StringBuffer[] textLines;
  
  /**
   * The first 41 entries of textLines, the same StringBuffer objects, used by the in-game text.
   */
  public StringBuffer[] menuTexts;
  
  /**
   * Number of entries read by loadLayout; the six layout arrays hold one value per entry.
   */
  public int layoutCount;
  
  public int[] layoutWidths;
  
  public int[] layoutHeights;
  
  public int[] layoutOffsetX;
  
  public int[] layoutOffsetY;
  
  /**
   * Per entry: bit 0x8000 set means it is a region of the shared sheet MMM whose x is in the low
   * 15 bits; otherwise the entry has an image of its own.
   */
  public int[] layoutFlags;
  
  public int[] layoutSheetY;
  
  /**
   * Layout entry whose own image sits in smallSprite; only one such image is cached.
   */
  public int lastSpriteIndex;
  
  public Image bigSprite;
  
  public Image smallSprite;
  
  public Image cursorImage = null;
  
  /**
   * Path part inserted after /Z/ by loadPngImage.
   */
  public String resourcePrefix;
  
  public Random randomA;
  
  public Random randomB;
  
  /**
   * In-game stage: 0 to 8 load the level (stages 1 to 4 each call a loader until it reports 100),
   * 9 starts play, 10 plays, 90 settles the result and unloads.
   */
  public int gameState;
  
  public int frameCounter;
  
  public int currentLevel = 0;
  
  public int menuChoice;
  
  public int pendingAction = -1;
  
  /**
   * Loading progress shown by drawProgressBar against a maximum of 50.
   */
  public int progressPercent = 0;
  
  /**
   * 1781-byte save image. From the code: bytes 0-3 name, 28+4*level best scores, 124+level unlock
   * counts, 139+level visited flags, 154+level result, 169 last level, 170 level where the type 14
   * object was taken or -1, 172 and 173 one-time dialog flags, 174 checkpoint slot or -1, 175
   * settled checkpoints, 176-180 item counts, 181+message shown flags, 281+100*level
   * removed-object lists.
   */
  public byte[] saveData;
  
  /**
   * Number of changes since the last write; writeSaveData writes only when it is non-zero.
   */
  public int saveDirty;
  
  /**
   * World pixel shown at the top-left of the play area; scrollCamera keeps it between 0 and the
   * map size minus the 176 by 182 view.
   */
  public int cameraX;
  
  public int cameraY;
  
  /**
   * Size in tiles of the TiledLayer, which holds the map as a ring buffer: world tile (tx, ty)
   * goes to column tx mod tileCols and row ty mod tileRows.
   */
  public int tileCols;
  
  public int tileRows;
  
  /**
   * Ring buffer size in pixels, 192 by 208 once loadTiles sets it.
   */
  public int mapPixelW;
  
  public int mapPixelH;
  
  /**
   * Map size in cells; each cell is a module of 4 by 4 tiles of 16 pixels, so 64 pixels a side.
   */
  public int mapCols;
  
  public int mapRows;
  
  public int mapWidth;
  
  public int mapHeight;
  
  public int mapCellCount;
  
  /**
   * Camera rectangle widened by 32 pixels on each side; objects whose position lies inside it are
   * updated and drawn.
   */
  public int viewLeft;
  
  public int viewRight;
  
  public int viewTop;
  
  public int viewBottom;
  
  /**
   * Sixteen tile numbers per module, row by row; a map cell's value selects its module.
   */
  public byte[] tileGraphics;
  
  /**
   * Module number of each map cell, row by row, mapCols per row.
   */
  public byte[] mapCells;
  
  /**
   * Collision code per tile after loadTiles: 16 empty (probes move down), -1 solid (probes move
   * up), 12 a surface 12 pixels into the tile, 99 and 98 special tiles that probeGround reports
   * through probeResult.
   */
  public byte[] tileTypes;
  
  /**
   * Set by probeGround: -1 when the probe left the map sides or top, 99 below the map or on a 99
   * tile, 98 on a 98 tile, otherwise the first tile code met.
   */
  public int probeResult;
  
  /**
   * Extra downward camera offset while the player holds down, 0 to 91 pixels in steps of 8.
   */
  public int scrollOffset;
  
  /**
   * level / 5, choosing one of three tilesets, so five levels share each.
   */
  public int tilesetIndex;
  
  /**
   * Screen position of the play area's top-left; loadTiles sets both to 0.
   */
  public int screenX;
  
  public int screenY;
  
  public Image tilesetImage;
  
  public TiledLayer tileLayer;
  
  public int bgWidth;
  
  public int bgHeight;
  
  /**
   * Background scroll position: a quarter of cameraX, and an eighth of cameraY measured from
   * horizonY.
   */
  public int bgOffsetX;
  
  public int bgOffsetY;
  
  /**
   * Fill colours drawn above and below the background image when the view passes its edges.
   */
  public int skyColor;
  
  public int groundColor;
  
  public int horizonY;
  
  public int bgIndex;
  
  public Image bgImage;
  
  /**
   * Sprite block: 7-byte frame records read from spriteTableOffset, a two-byte script start per
   * animation at spriteFrameOffset, and animation scripts of 4-byte steps.
   */
  public byte[] spriteData;
  
  public int spriteTableOffset;
  
  public int spriteFrameOffset;
  
  public int spriteBlockCount;
  
  /**
   * Sheet drawn for frame records whose sheet byte is 0 or 128.
   */
  public Image spriteSheet;
  
  public int spriteSheetWidth;
  
  public int spriteSheetHeight;
  
  /**
   * Mirrored sheet used for records with sheet byte 128 when the mirror flag is set.
   */
  public Image flippedSheet;
  
  public int flippedSheetWidth;
  
  public int flippedSheetHeight;
  
  /**
   * Sheet drawn for records whose sheet byte is 1.
   */
  public Image secondSheet;
  
  public int secondSheetWidth;
  
  public int secondSheetHeight;
  
  public byte[] objType;
  
  public byte[] objFlags;
  
  public int[] objX;
  
  public int[] objY;
  
  public int[] objScriptPos;
  
  public byte[] objAnim;
  
  public byte[] objSprite;
  
  public byte[] objState;
  
  public byte[] objTimer;
  
  public byte[] visibleObjs;
  
  public byte visibleCount;
  
  public int objCount;
  
  public int playerObj;
  
  public int attackObj;
  
  public int carriedObj;
  
  public int targetObj;
  
  public int pushObj;
  
  public int savedTarget;
  
  public int interactObj = -1;
  
  public int overlayImage;
  
  public int cursorObj;
  
  public int lastDirection;
  
  public int itemCount;
  
  public int itemOffsetX;
  
  public int itemOffsetY;
  
  public int healCount;
  
  public int bombCount;
  
  public int keyCount;
  
  public int gemCount;
  
  public int orbCount;
  
  public int killCount;
  
  public int timeLeft;
  
  public byte[] comboSlots;
  
  public int exitObj;
  
  public byte playerFacing;
  
  public int deathTimer;
  
  public int hintTimer;
  
  public int jumpCounter;
  
  public int gameOverFlag;
  
  public int specialFlag;
  
  public int eventTimer;
  
  public int menuScrollOffset = 0;
  
  public int menuScroll = 0;
  
  public int menuScrollStep;
  
  public int menuScrollFast;
  
  public int menuRedraw;
  
  public long screenTimer;
  
  public byte introStep = 0;
  
  public int[] introIconIds = new int[] { 0, 17, 1, 2 };
  
  public byte screenType = 1;
  
  public byte lastScreenType = 0;
  
  public byte nextScreenType = 1;
  
  public byte previousScreenType;
  
  public byte transitionState = 0;
  
  public byte menuBuilt = 0;
  
  public byte languageIndex = 0;
  
  public int transitionFrame = 0;
  
  public int selectedIndex = 1;
  
  public int lastSelectedIndex = 1;
  
  public int menuHeight = 0;
  
  public int menuItemCount = 0;
  
  public int[] menuX;
  
  public int[] menuDrawnX;
  
  public Image[] menuImages;
  
  public int[] menuW;
  
  public int[] screenSelection;
  
  public int transitionStyle = 2;
  
  public int[] menuTargetX;
  
  public int menuAnimOffset;
  
  public int menuScrollLimit;
  
  public int menuFocus = 0;
  
  public int editCursor;
  
  public StringBuffer editBuffer;
  
  public int editStartTick;
  
  public int editLastKey;
  
  public int levelRequest;
  
  public int dialogId;
  
  public int dialogIcon;
  
  public int dialogIconY;
  
  public int difficultyMode;
  
  public Image menuBackImage;
  
  public Image titleImage;
  
  public int soundInit = -1;
  
  private MainMidlet midlet;
  
  public boolean paused = false;
  
  public void run() {
    Graphics graphics = getGraphics();
    while (midlet.state != 0) {
      frameStartTime = System.currentTimeMillis();
      renderFrame(graphics);
      flushGraphics();
      frameElapsed = System.currentTimeMillis() - frameStartTime;
      if (frameElapsed < frameInterval) {
        long l = frameInterval - frameElapsed;
        try {
          synchronized (this) {
            wait(l);
          } 
          frameElapsed = System.currentTimeMillis() - frameStartTime;
        } catch (Exception exception) {}
      } 
      Thread.yield();
    } 
    stopAllSound();
    midlet.destroyApp(false);
    midlet.notifyDestroyed();
  }
  
  public void setCommands(Command left, Command right) {
    if (right == null)
      right = this.blankRightCommand; 
    if (left == null)
      left = this.blankLeftCommand; 
    if (this.leftCommand != null && this.leftCommand != left)
      removeCommand(this.leftCommand); 
    if (this.rightCommand != null && this.rightCommand != right)
      removeCommand(this.rightCommand); 
    if (this.leftCommand != left) {
      this.leftCommand = left;
      if (this.leftCommand != null)
        addCommand(this.leftCommand); 
    } 
    if (this.rightCommand != right) {
      this.rightCommand = right;
      if (this.rightCommand != null)
        addCommand(this.rightCommand); 
    } 
  }
  
  public int getSoundCount() {
    if (this.currentSceneId == -1)
      return 0; 
    int i = this.sceneTable[this.currentSceneId << 1] + (this.sceneTable[1 + (this.currentSceneId << 1)] << 8);
    return this.sceneTable[i];
  }
  
  /**
   * Loads one sound per call, so loading is spread over frames. A sound whose player fails is
   * skipped. Returns true once every sound of the scene is done, and at once when no scene is set.
   */
  public boolean loadNextSound() {
    if (this.currentSceneId == -1)
      return true; 
    int i = this.sceneTable[this.currentSceneId << 1] + (this.sceneTable[1 + (this.currentSceneId << 1)] << 8);
    int j = 0;
    i++;
    j = this.sceneTable[i + this.soundsLoaded];
    try {
      InputStream inputStream = getClass().getResourceAsStream("S0");
      inputStream.skip(this.soundOffsets[j << 1]);
      createPlayer(j, inputStream, this.soundOffsets[(j << 1) + 1]);
    } catch (Exception exception) {}
    this.soundsLoaded++;
    return (this.soundsLoaded == getSoundCount());
  }
  
  public void loadScene(int scene) {
    if (this.currentSceneId == scene)
      return; 
    if (scene >= this.sceneCount)
      return; 
    if (this.currentSceneId != -1)
      unloadScene(false); 
    int i = 0;
    int j = this.sceneTable[scene << 1] + (this.sceneTable[1 + (scene << 1)] << 8);
    try {
      i = this.sceneTable[j++];
      while (i > 0) {
        int k = 0;
        k = this.sceneTable[j++];
        InputStream inputStream = getClass().getResourceAsStream("S0");
        inputStream.skip(this.soundOffsets[k << 1]);
        createPlayer(k, inputStream, this.soundOffsets[(k << 1) + 1]);
        i--;
      } 
    } catch (Exception exception) {}
    this.currentSceneId = (byte)scene;
  }
  
  public void unloadScene(boolean reload) {
    if (this.currentSceneId == -1)
      return; 
    setVolume(0, 0);
    setVolume(1, 0);
    stopPlayer(0);
    stopPlayer(1);
    int j = this.sceneTable[this.currentSceneId << 1] + (this.sceneTable[1 + (this.currentSceneId << 1)] << 8);
    for (int k = this.sceneTable[j++]; k != 0; k--)
      closePlayer(this.sceneTable[j++]); 
    if (!reload) {
      this.currentSceneId = -1;
    } else {
      this.soundsLoaded = 0;
    } 
  }
  
  public void initPlayers(int channels, int count) {
    if (count <= 0)
      return; 
    this.players = new Player[count];
    this.playerSlots = count;
    this.activePlayer = -1;
    for (int i = 0; i < this.playerSlots; i++)
      this.players[i] = null; 
  }
  
  public void createPlayer(int sound, InputStream stream, int size) throws Exception {
    if (this.players[sound] != null)
      return; 
    this.players[sound] = Manager.createPlayer(stream, this.soundNames[this.soundIndices[sound]].toString());
    this.players[sound].realize();
    // Waits for REALIZED before the slot is considered usable.
    while (this.players[sound].getState() != Player.REALIZED) {
      Thread.yield();
    } 
  }
  
  public void playSound(int sound, int channel, int enabled, int loopCount) {
    if (this.players == null)
      return; 
    if (enabled == 0)
      return; 
    if (sound > this.playerSlots)
      return; 
    if (this.players[sound] == null)
      return; 
    try {
      if (sound != this.activePlayer) {
        stopPlayer(channel);
        this.players[sound].prefetch();
      } else {
        this.players[sound].stop();
      } 
      // start() is called only from PREFETCHED; the spin waits for prefetch or stop to take
      // effect.
      while (this.players[sound].getState() != Player.PREFETCHED) {
        Thread.yield();
      } 
      this.players[sound].setLoopCount(loopCount);
      this.players[sound].start();
      // Waits for STARTED, so activePlayer is set only for a player that is actually playing.
      while (this.players[sound].getState() != Player.STARTED) {
        Thread.yield();
      } 
      this.activePlayer = sound;
      setVolume(channel, enabled * 99);
    } catch (Exception exception) {
      this.activePlayer = -1;
    } 
    this.soundDirty = 1;
  }
  
  public void setVolume(int channel, int percent) {
    if (this.players == null)
      return; 
    if (this.activePlayer == -1)
      return; 
    if (this.players[this.activePlayer] != null)
      try {
        VolumeControl volumeControl = (VolumeControl)this.players[this.activePlayer].getControl("VolumeControl");
        if (this.masterVolume == -1)
          this.masterVolume = volumeControl.getLevel(); 
        percent = percent * this.masterVolume / 100;
        if (percent == 0) {
          volumeControl.setMute(true);
        } else {
          volumeControl.setMute(false);
        } 
        volumeControl.setLevel(percent);
      } catch (Exception exception) {} 
  }
  
  public void closePlayer(int sound) {
    if (this.players == null)
      return; 
    try {
      if (this.players[sound] != null) {
        // The player is stepped down one state at a time, waiting for each: STARTED, PREFETCHED,
        // REALIZED, CLOSED.
        if (this.players[sound].getState() == Player.STARTED) {
          this.players[sound].stop();
          while (this.players[sound].getState() != Player.PREFETCHED) {
            Thread.yield();
          } 
        } 
        if (this.players[sound].getState() == Player.PREFETCHED) {
          this.players[sound].deallocate();
          while (this.players[sound].getState() != Player.REALIZED) {
            Thread.yield();
          } 
        } 
        if (this.players[sound].getState() == Player.REALIZED) {
          this.players[sound].close();
          while (this.players[sound].getState() != Player.CLOSED) {
            Thread.yield();
          } 
        } 
        this.players[sound] = null;
      } 
    } catch (Exception exception) {}
  }
  
  public void stopPlayer(int channel) {
    if (this.players == null)
      return; 
    if (this.activePlayer == -1)
      return; 
    try {
      if (this.players[this.activePlayer] != null) {
        if (this.players[this.activePlayer].getState() == Player.STARTED) {
          this.players[this.activePlayer].stop();
          while (this.players[this.activePlayer].getState() != Player.PREFETCHED) {
            Thread.yield();
          } 
        } 
        if (this.players[this.activePlayer].getState() == Player.PREFETCHED) {
          this.players[this.activePlayer].deallocate();
          while (this.players[this.activePlayer].getState() != Player.REALIZED) {
            Thread.yield();
          } 
        } 
      } 
    } catch (Exception exception) {}
    this.activePlayer = -1;
  }
  
  public void stopAllSound() {
    setVolume(0, 0);
    setVolume(1, 0);
    stopPlayer(0);
    stopPlayer(1);
  }
  
  public static int unsignedByte(byte value) {
    return value + 256 & 0xFF;
  }
  
  public static int readInt(byte[] data, int offset) {
    int byte0 = 0;
    int byte1 = 0;
    int low = 0;
    int byte2 = 0;
    byte byte3 = 0;
    byte0 = data[offset++];
    if (byte0 < 0)
      byte0 = 256 + byte0; 
    byte1 = data[offset++];
    if (byte1 < 0)
      byte1 = 256 + byte1; 
    low = byte1 << 8 | byte0;
    byte2 = data[offset++];
    if (byte2 < 0)
      byte2 = 256 + byte2; 
    byte3 = data[offset];
    int value = byte2 << 16 | low;
    value = byte3 << 24 | value;
    return value;
  }
  
  public static int writeInt(int value, byte[] data, int offset) {
    data[offset++] = (byte)(value & 0xFF);
    data[offset++] = (byte)(value >> 8 & 0xFF);
    data[offset++] = (byte)(value >> 16 & 0xFF);
    data[offset++] = (byte)(value >> 24 & 0xFF);
    return offset;
  }
  
  public static short readShort(InputStream stream) {
    short s = 0;
    try {
      s = (short)stream.read();
      s = (short)(s | stream.read() << 8);
    } catch (Exception exception) {}
    return s;
  }
  
  public static int saveRecord(String storeName, int slot, int length, byte[] data) {
    RecordStore recordStore = null;
    slot++;
    int i = -1;
    try {
      recordStore = RecordStore.openRecordStore(storeName, true);
      int j = recordStore.getNumRecords();
      while (j < slot) {
        recordStore.addRecord(null, 0, 0);
        j++;
      } 
      if (recordStore.getSizeAvailable() + recordStore.getRecordSize(slot) < length) {
        recordStore.closeRecordStore();
        return -1;
      } 
      recordStore.setRecord(slot, data, 0, length);
      i = length;
      if (recordStore != null)
        recordStore.closeRecordStore(); 
    } catch (RecordStoreException recordStoreException) {
      i = -1;
      try {
        if (recordStore != null)
          recordStore.closeRecordStore(); 
      } catch (RecordStoreException closeException) {}
    } 
    return i;
  }
  
  public static byte[] loadRecord(String storeName, int slot) {
    RecordStore recordStore = null;
    slot++;
    byte[] data = null;
    try {
      recordStore = RecordStore.openRecordStore(storeName, false);
      int i = recordStore.getNumRecords();
      if (i < slot) {
        recordStore.closeRecordStore();
        return null;
      } 
      data = recordStore.getRecord(slot);
      if (recordStore != null)
        recordStore.closeRecordStore(); 
    } catch (RecordStoreException recordStoreException) {
      data = null;
    } 
    return data;
  }
  
  public static void drawOutlinedText(String text, Graphics graphics, int x, int y, int anchor) {
    for (int i = -1; i < 2; i++) {
      for (int j = -1; j < 2; j++)
        graphics.drawString(text, x + i, y + j, anchor); 
    } 
  }
  
  public static int textWidth(Font font, String text) {
    return font.stringWidth(text) + text.length() * 0;
  }
  
  public static int drawWrappedText(StringBuffer text, Graphics graphics, int x, int y, int anchor, int face, int style, int size, int lineHeight, int maxWidth, int color, int flags, int outlineColor) {
    String str1 = text.toString();
    menuFont = Font.getFont(face, style, size);
    if (graphics != null)
      graphics.setFont(menuFont); 
    int i = 0;
    int j = 0;
    int k = str1.length();
    StringBuffer stringBuffer = new StringBuffer();
    maxTextWidth = 0;
    int m = y;
    // bit 1 of flags: measure first, then draw vertically centred
    if ((flags & 0x2) != 0)
      y = 0; 
    while (j < k) {
      int i2 = str1.indexOf(" ", i);
      if (i2 == -1)
        i2 = str1.length() - 1; 
      String str = str1.substring(i, i2 + 1).replace('<', '/');
      int i1;
      if ((i1 = str.indexOf("\u00a7")) != -1) {
        str = str.substring(0, i1);
        j++;
      } else if (str.indexOf("&") != -1) {
        // "&n" inserts dialogStrings[n - 1]
        int i4 = 0;
        int i3 = 1;
        while (i3 < str.length()) {
          if (str.charAt(i3) != ' ')
            i4 = i4 * 10 + (str.charAt(i3) - 48); 
          i3++;
        } 
        String str5 = dialogStrings[i4 - 1].toString();
        str1 = new StringBuffer().append(str1.substring(0, i)).append(str5).append(str1.substring(i + i3)).toString();
        j += i3;
        k += str5.length();
        str = "";
      } else {
        i += str.length();
      } 
      int n = menuFont.stringWidth(new StringBuffer().append(str).append(stringBuffer.toString()).toString()) + stringBuffer.length() * 0;
      if (n > maxWidth || j + stringBuffer.length() >= k || i1 != -1) {
        if (i1 != -1) {
          n = menuFont.stringWidth(new StringBuffer().append(str).append(stringBuffer.toString()).toString()) + stringBuffer.length() * 0;
          if (n < maxWidth) {
            stringBuffer.append(str);
            i += i1 + 1;
          } 
          str = "";
        } 
        if ((flags & 0x2) == 0) {
          if (graphics != null) {
            int i4 = 0;
            if ((anchor & 0x1) != 0)
              i4 = stringBuffer.length() * 0 >> 1; 
            if ((flags & 0x1) != 0) {
              graphics.setColor(outlineColor);
              drawOutlinedText(stringBuffer.toString(), graphics, x - i4, y + 0, anchor);
            } 
            graphics.setColor(color);
            graphics.drawString(stringBuffer.toString(), x - i4, y + 0, anchor);
          } 
          n = textWidth(menuFont, stringBuffer.toString()) + stringBuffer.length() * 0;
          if (n > maxTextWidth)
            maxTextWidth = n; 
        } 
        j += stringBuffer.length();
        stringBuffer.setLength(0);
        y += lineHeight;
      } 
      stringBuffer.append(str);
    } 
    // Second pass. y now holds the total height, so drawing starts half of it above the
    // requested y. Example: three lines of 19 give 57, so the text starts 28 pixels higher.
    if ((flags & 0x2) != 0)
      return drawWrappedText(text, graphics, x, m - (y >> 1), anchor, face, style, size, lineHeight, maxWidth, color, flags & 0xFFFFFFFD, outlineColor); 
    return y;
  }
  
  public static Image loadImage(String name) {
    name = new StringBuffer().append("/Z/").append(name).append(".png").toString();
    try {
      Image image = Image.createImage(name);
      lastImageWidth = image.getWidth();
      lastImageHeight = image.getHeight();
      return image;
    } catch (Exception exception) {
      return null;
    } 
  }
  
  public static void drawProgressBar(int x, int y, int width, int height, int value, int max, int borderColor, int fillColor, Graphics graphics) {
    width -= 4;
    graphics.setColor(16777215);
    graphics.fillRect(x, y, width + 4, height);
    graphics.setColor(borderColor);
    graphics.drawRect(x, y, (width + 4) - 1, height - 1);
    int i = value * width / max;
    graphics.setColor(fillColor);
    graphics.fillRect(x + 2, y + 2, i - 0, height - 4);
  }
  
  public int mapKey(int keyCode) {
    if (keyCode == KEY_STAR)
      keyCode = 0; 
    if (this.interactObj != -1 && (keyCode == KEY_NUM1 || keyCode == KEY_NUM3 || keyCode == KEY_NUM7))
      keyCode = 0; 
    if (this.screenType != 0) {
      if (keyCode == KEY_POUND)
        keyCode = 0; 
      if (this.screenType != 11 && (keyCode == KEY_NUM1 || keyCode == KEY_NUM3 || keyCode == KEY_NUM7 || keyCode == KEY_NUM9 || keyCode == KEY_NUM0))
        keyCode = 0; 
    } 
    if (keyCode == 142) {
      keyCode = 0;
      queueKeyDown(256);
    } 
    if (keyCode == 135) {
      keyCode = KEY_POUND;
      queueKeyDown(512);
    } 
    return keyCode;
  }
  
  public void keyReleased(int keyCode) {
    keyCode = mapKey(keyCode);
    if (keyCode == 0)
      return; 
    if (keyCode == KEY_NUM1) {
      queueKeyUp(5);
    } else if (keyCode == KEY_NUM2) {
      queueKeyUp(4);
    } else if (keyCode == KEY_NUM3) {
      queueKeyUp(6);
    } else if (keyCode == KEY_NUM4) {
      queueKeyUp(1);
    } else if (keyCode == KEY_NUM5) {
      if (this.screenType == 0) {
        queueKeyUp(16);
      } else {
        queueKeyUp(1024);
      } 
    } else if (keyCode == KEY_NUM6) {
      queueKeyUp(2);
    } else if (keyCode == KEY_NUM7) {
      queueKeyUp(9);
    } else if (keyCode == KEY_NUM8) {
      queueKeyUp(8);
    } else if (keyCode == KEY_NUM9) {
      queueKeyUp(10);
    } else if (keyCode == KEY_NUM0) {
      queueKeyUp(32);
    } else {
      // Canvas game actions. FIRE also sets bit 64 (80 = 64 | 16).
      int action = getGameAction(keyCode);
      if (action == UP) {
        queueKeyUp(4);
      } else if (action == DOWN) {
        queueKeyUp(8);
      } else if (action == LEFT) {
        queueKeyUp(1);
      } else if (action == RIGHT) {
        queueKeyUp(2);
      } else if (action == FIRE) {
        queueKeyUp(80);
      } else if (action == GAME_A) {
        queueKeyUp(16);
      } else if (action == GAME_B) {
        queueKeyUp(16);
      } else if (action == GAME_C) {
        queueKeyUp(16);
      } else if (action == GAME_D) {
        queueKeyUp(16);
      } 
    } 
  }
  
  public void keyPressed(int keyCode) {
    keyCode = mapKey(keyCode);
    if (keyCode == 0)
      return; 
    this.keyTickMark = this.tickCount;
    if (this.lastKeyCode == keyCode) {
      this.keyRepeatCount++;
    } else {
      this.keyRepeatCount = 0;
    } 
    this.lastKeyCode = keyCode;
    if (keyCode == KEY_NUM1) {
      queueKeyDown(5);
    } else if (keyCode == KEY_NUM2) {
      queueKeyDown(4);
    } else if (keyCode == KEY_NUM3) {
      queueKeyDown(6);
    } else if (keyCode == KEY_NUM4) {
      queueKeyDown(1);
    } else if (keyCode == KEY_NUM5) {
      if (this.screenType == 0) {
        queueKeyDown(16);
      } else {
        queueKeyDown(1024);
      } 
    } else if (keyCode == KEY_NUM6) {
      queueKeyDown(2);
    } else if (keyCode == KEY_NUM7) {
      queueKeyDown(9);
    } else if (keyCode == KEY_NUM8) {
      queueKeyDown(8);
    } else if (keyCode == KEY_NUM9) {
      queueKeyDown(10);
    } else if (keyCode == KEY_NUM0) {
      queueKeyDown(32);
    } else {
      int action = getGameAction(keyCode);
      if (action == UP) {
        queueKeyDown(4);
      } else if (action == DOWN) {
        queueKeyDown(8);
      } else if (action == LEFT) {
        queueKeyDown(1);
      } else if (action == RIGHT) {
        queueKeyDown(2);
      } else if (action == FIRE) {
        queueKeyDown(80);
      } else if (action == GAME_A) {
        queueKeyDown(16);
      } else if (action == GAME_B) {
        queueKeyDown(16);
      } else if (action == GAME_C) {
        queueKeyDown(16);
      } else if (action == GAME_D) {
        queueKeyDown(16);
      } 
    } 
  }
  
  public synchronized void queueKeyDown(int bits) {
    this.keyState |= bits;
    this.keyPressQueue[this.keyWriteIndex++] |= bits;
    this.keyWriteIndex &= 0xF;
  }
  
  public synchronized void queueKeyUp(int bits) {
    // Subtracting from 2047 clears the given bits as long as they lie in the low 11 bits, so
    // queueKeyUp(2047) releases every key. Example: keyState 0x15 with bits 4 gives 0x15 &
    // 0x7FB = 0x11.
    this.keyState &= 2047 - bits;
    this.keyReleaseQueue[this.keyWriteIndex++] |= bits;
    this.keyWriteIndex &= 0xF;
  }
  
  public void latchKeys() {
    if (pendingKey != 0) {
      keyPressed(pendingKey);
      this.keyHeld = this.keyState;
      keyReleased(pendingKey);
      pendingKey = 0;
    } else {
      this.keyHeld = this.keyState;
    } 
    this.keyPressedEdge = (this.keyHeld ^ this.keyHeldPrev) & this.keyHeld;
    this.keyHeldPrev = this.keyHeld;
  }
  
  public void consumeKeys() {
    if (pendingKey != 0) {
      keyPressed(pendingKey);
      keyReleased(pendingKey);
      pendingKey = 0;
    } 
    this.keyStateCopy &= 2047 - this.keyReleaseQueue[this.keyReadIndex];
    this.keyStateCopy |= this.keyPressQueue[this.keyReadIndex];
    this.keyReleaseQueue[this.keyReadIndex] = 0;
    this.keyPressQueue[this.keyReadIndex] = 0;
    if (this.keyReadIndex != this.keyWriteIndex)
      this.keyReadIndex = this.keyReadIndex + 1 & 0xF; 
    this.keyHeld = this.keyStateCopy;
    this.keyPressedEdge = (this.keyHeld ^ this.keyHeldPrev) & this.keyHeld;
    this.keyHeldPrev = this.keyHeld;
  }
  
  public void resetKeys() {
    for (this.tickCount = 0; this.tickCount < 16; this.tickCount++) {
      this.keyReleaseQueue[this.tickCount] = 0;
      this.keyPressQueue[this.tickCount] = 0;
    } 
    this.keyRepeatCount = 0;
    this.keyTickMark = 0;
    this.lastKeyCode = 0;
    this.keyPressedEdge = 0;
    this.keyHeldPrev = 0;
    this.keyHeld = 0;
    this.keyStateCopy = 0;
    this.keyState = 0;
    this.keyWriteIndex = 0;
    this.keyReadIndex = 15;
  }
  
  public void unloadText() {
    menuFont = null;
    if (this.textLines != null) {
      int i;
      for (i = 0; i < 91; i++)
        this.textLines[i] = null; 
      this.textLines = null;
    } 
    System.gc();
  }
  
  public void loadText(int language) {
    unloadText();
    try {
      InputStream inputStream = getClass().getResourceAsStream("Data.dat");
      this.textLines = new StringBuffer[91];
      while (language > 0) {
        int n;
        for (n = 0; n < 91; n++) {
          for (int i = inputStream.read(); i != 0; i = inputStream.read());
        } 
        language--;
      } 
      int m;
      for (m = 0; m < 91; m++) {
        this.textLines[m] = new StringBuffer();
        for (int i = inputStream.read(); i != 0; i = inputStream.read())
          this.textLines[m].append((char)i); 
      } 
      inputStream.close();
    } catch (IOException iOException) {}
    this.menuTexts = null;
    System.gc();
    this.menuTexts = new StringBuffer[41];
    for (int i = 0; i < 41; i++)
      this.menuTexts[i] = this.textLines[i]; 
    setCommands(null, null);
    this.selectCommand = new Command(this.textLines[36].toString(), Command.ITEM, 1);
    this.backCommand = new Command(this.textLines[37].toString(), Command.ITEM, 5);
    this.startCommand = new Command(this.textLines[38].toString(), Command.ITEM, 1);
    this.helpCommand = new Command(this.textLines[39].toString(), Command.ITEM, 5);
    this.menuCommand = new Command(this.textLines[0].toString(), Command.ITEM, 1);
    this.blankRightCommand = new Command(" ", Command.ITEM, 5);
    this.blankLeftCommand = new Command(" ", Command.ITEM, 1);
  }
  
  public int loadLayout(String resource, String prefix, int offset) {
    InputStream inputStream = null;
    this.layoutOffsetY = null;
    this.layoutOffsetX = null;
    this.layoutHeights = null;
    this.layoutWidths = null;
    this.layoutSheetY = null;
    this.layoutFlags = null;
    this.smallSprite = null;
    this.bigSprite = null;
    System.gc();
    this.resourcePrefix = prefix;
    try {
      inputStream = getClass().getResourceAsStream(resource);
      inputStream.skip(offset);
      int j = 0;
      inputStream.read();
      inputStream.read();
      inputStream.read();
      inputStream.read();
      this.layoutCount = inputStream.read();
      this.layoutCount |= inputStream.read() << 8;
      this.layoutCount |= inputStream.read() << 16;
      this.layoutCount |= inputStream.read() << 24;
      this.layoutFlags = new int[this.layoutCount];
      this.layoutSheetY = new int[this.layoutCount];
      this.layoutWidths = new int[this.layoutCount];
      this.layoutHeights = new int[this.layoutCount];
      this.layoutOffsetX = new int[this.layoutCount];
      this.layoutOffsetY = new int[this.layoutCount];
      for (int k = 0; k < this.layoutCount; k++) {
        this.layoutFlags[k] = inputStream.read();
        this.layoutFlags[k] = this.layoutFlags[k] | inputStream.read() << 8;
        this.layoutSheetY[k] = inputStream.read();
        this.layoutSheetY[k] = this.layoutSheetY[k] | inputStream.read() << 8;
        this.layoutWidths[k] = inputStream.read();
        this.layoutWidths[k] = this.layoutWidths[k] | inputStream.read() << 8;
        this.layoutHeights[k] = inputStream.read();
        this.layoutHeights[k] = this.layoutHeights[k] | inputStream.read() << 8;
        this.layoutOffsetX[k] = inputStream.read();
        j = inputStream.read();
        if (j > 127)
          j += -256; 
        this.layoutOffsetX[k] = this.layoutOffsetX[k] | j << 8;
        this.layoutOffsetY[k] = inputStream.read();
        j = inputStream.read();
        if (j > 127)
          j += -256; 
        this.layoutOffsetY[k] = this.layoutOffsetY[k] | j << 8;
      } 
      inputStream.close();
    } catch (IOException iOException) {}
    return this.layoutCount;
  }
  
  public void drawLayoutSprite(int paramInt1, int paramInt2, int paramInt3, int paramInt4, Graphics paramGraphics1, Graphics paramGraphics2, int paramInt5, int paramInt6) {
    int i = Math.abs(paramInt3);
    drawSpriteClipped(paramInt1, paramInt2, paramInt3, this.layoutWidths[i], this.layoutHeights[i], paramInt4, paramGraphics1, paramGraphics2, paramInt5, paramInt6);
  }
  
  public void drawSpriteClipped(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, Graphics paramGraphics1, Graphics paramGraphics2, int paramInt7, int paramInt8) {
    if (paramInt3 < 0)
      paramInt3 = -paramInt3; 
    int i = paramInt1 - this.layoutOffsetX[paramInt3];
    int j = paramInt2 - this.layoutOffsetY[paramInt3];
    int k = paramGraphics1.getClipX();
    int m = paramGraphics1.getClipY();
    int n = paramGraphics1.getClipWidth();
    int i1 = paramGraphics1.getClipHeight();
    int i2 = i;
    int i3 = j;
    int i4 = paramInt4;
    int i5 = paramInt5;
    if (i2 + i4 > k + n)
      i4 = k + n - i2; 
    if (i3 + i5 > m + i1)
      i5 = m + i1 - i3; 
    if (i2 < k) {
      i4 -= k - i2;
      i2 = k;
    } 
    if (i3 < m) {
      i5 -= m - i3;
      i3 = m;
    } 
    if (i4 > 0 && i5 > 0) {
      paramGraphics1.setClip(i2, i3, i4, i5);
      // high bit: the sprite is a region of the shared sheet
      if ((this.layoutFlags[paramInt3] & 0x8000) == 32768) {
        if (this.bigSprite == null)
          this.bigSprite = loadPngImage(this.bigSprite, "MMM"); 
        // The low 15 bits of the flags give the entry's x in the sheet and layoutSheetY gives
        // its y. Shifting the whole sheet puts that region under the clip.
        int i6 = i - (this.layoutFlags[paramInt3] & 0x7FFF);
        int i7 = j - this.layoutSheetY[paramInt3];
        paramGraphics1.drawImage(this.bigSprite, i6, i7, 0);
      } else {
        if (this.smallSprite == null || this.lastSpriteIndex != paramInt3) {
          this.lastSpriteIndex = paramInt3;
          this.smallSprite = loadPngImage(this.smallSprite, Integer.toString(paramInt3));
        } 
        paramGraphics1.drawImage(this.smallSprite, i, j, 0);
      } 
      paramGraphics1.setClip(k, m, n, i1);
    } 
  }
  
  public Image createBlankImage(Image image, int width, int height) {
    image = Image.createImage(width, height);
    return image;
  }
  
  public Image loadPngImage(Image image, String name) {
    try {
      if (name.length() > 2) {
        image = Image.createImage(new StringBuffer().append("/Z/").append(this.resourcePrefix).append(name).append(".png").toString());
      } else if (name.length() == 2) {
        image = Image.createImage(new StringBuffer().append("/Z/").append(this.resourcePrefix).append("0").append(name).append(".png").toString());
      } else {
        image = Image.createImage(new StringBuffer().append("/Z/").append(this.resourcePrefix).append("00").append(name).append(".png").toString());
      } 
    } catch (IOException iOException) {}
    return image;
  }
  
  public void clearArea(int color) {
    this.gameGraphics.setClip(0, 0, 176, 182);
    this.gameGraphics.setColor(color);
    this.gameGraphics.fillRect(0, 0, 176, 182);
  }
  
  public InputStream openResource(String name) {
    return getClass().getResourceAsStream(name);
  }
  
  public void closeStream(InputStream stream) {
    try {
      stream.close();
    } catch (Exception exception) {}
  }
  
  public byte readByte(InputStream stream) {
    try {
      return (byte)stream.read();
    } catch (Exception exception) {
      return -1;
    } 
  }
  
  public int readUShort(InputStream stream) {
    return unsignedByte(readByte(stream)) + 256 * readByte(stream);
  }
  
  public int readBytes(InputStream stream, byte[] buffer, int offset, int count) {
    try {
      for (int i = 0; i < count; i++)
        buffer[offset + i] = readByte(stream); 
    } catch (Exception exception) {
      return -1;
    } 
    return -1;
  }
  
  public int skipStream(InputStream stream, int count) {
    try {
      return (int)stream.skip(count);
    } catch (Exception exception) {
      return -1;
    } 
  }
  
  public boolean rectsOverlap(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
    if (left1 <= right2 && right1 >= left2 && top1 <= bottom2 && bottom1 >= top2)
      return true; 
    return false;
  }
  
  /**
   * Tests the point (x, y) against the inclusive box.
   */
  public boolean pointInRect(int left, int top, int right, int bottom, int x, int y) {
    if (x >= left && x <= right && y >= top && y <= bottom)
      return true; 
    return false;
  }
  
  public void initSaveData() {
    System.out.println(" ");
    loadSaveData();
    if (this.saveData == null) {
      this.saveData = new byte[1781];
      for (int i = 0; i < 1781; i++)
        this.saveData[i] = 0; 
      this.saveData[0] = this.saveData[1] = this.saveData[2] = this.saveData[3] = 65;
      writeSaveData();
    } 
  }
  
  public void loadSaveData() {
    this.saveData = loadRecord("SW", 0);
    this.saveDirty = 0;
  }
  
  public void writeSaveData() {
    if (this.saveDirty != 0) {
      saveRecord("SW", 0, 1781, this.saveData);
      this.saveDirty = 0;
    } 
  }
  
  public byte getSaveByte(int index) {
    return this.saveData[index];
  }
  
  public void setSaveByte(int index, int value) {
    this.saveData[index] = (byte)value;
    this.saveDirty++;
  }
  
  public void resetSaveData() {
    for (int i = 28; i < 1781; i++)
      this.saveData[i] = 0; 
    this.saveData[124] = 1;
    this.saveData[170] = -1;
    this.saveData[174] = -1;
    this.saveDirty++;
  }
  
  public void setSaveInt(int level, int value) {
    int i = 28 + level * 4;
    this.saveData[i++] = (byte)(value & 0xFF);
    this.saveData[i++] = (byte)(value >> 8 & 0xFF);
    this.saveData[i++] = (byte)(value >> 16 & 0xFF);
    this.saveData[i] = (byte)(value >> 24 & 0xFF);
    this.saveDirty++;
  }
  
  public int getSaveInt(int level) {
    int i = 28 + level * 4;
    return unsignedByte(this.saveData[i++]) + (unsignedByte(this.saveData[i++]) << 8) + (unsignedByte(this.saveData[i++]) << 16) + (unsignedByte(this.saveData[i]) << 24);
  }
  
  public char[] getSaveChars() {
    char[] arrayOfChar = new char[4];
    for (int i = 0; i < 4; i++)
      arrayOfChar[i] = (char)this.saveData[0 + i]; 
    return arrayOfChar;
  }
  
  public void setSaveChars(StringBuffer name) {
    for (int i = 0; i < 4; i++)
      this.saveData[0 + i] = (byte)name.charAt(i); 
    this.saveDirty++;
  }
  
  public void addSaveEntry(int level, int entry) {
    // each level owns a 100-byte block: a count followed by the entries
    int i = 281 + level * 100;
    int j = i + 1 + this.saveData[i]++;
    this.saveData[j] = (byte)entry;
    this.saveDirty++;
  }
  
  public void applyEntries(int level) {
    int i = 281 + level * 100;
    for (byte b = this.saveData[i++]; b > 0; b--)
      dropObject(this.saveData[i++]); 
  }
  
  public int loadTiles(int level) {
    this.tilesetIndex = level / 5;
    this.scrollOffset = 0;
    if (this.tilesetImage == null) {
      if (this.tilesetIndex == 0)
        this.tilesetImage = loadImage("tileseta"); 
      if (this.tilesetIndex == 1)
        this.tilesetImage = loadImage("tilesetb"); 
      if (this.tilesetIndex == 2)
        this.tilesetImage = loadImage("tilesetc"); 
      return 0;
    } 
    int count = lastImageWidth / 16;
    if (this.tileTypes == null) {
      InputStream inputStream = openResource("tileset");
      for (int i = 0; i <= this.tilesetIndex; i++) {
        count = unsignedByte(readByte(inputStream));
        if (i < this.tilesetIndex) {
          skipStream(inputStream, count);
        } else {
          this.tileTypes = new byte[count];
          readBytes(inputStream, this.tileTypes, 0, count);
        } 
      } 
      closeStream(inputStream);
      // translate tile attributes into collision codes
      for (int i = 0; i < count; i++) {
        int attr = this.tileTypes[i] & 0xF;
        this.tileTypes[i] = 16;
        if (attr == 1)
          this.tileTypes[i] = -1; 
        if (attr == 2)
          this.tileTypes[i] = 12; 
        if (attr == 4)
          this.tileTypes[i] = 99; 
        if (attr == 3)
          this.tileTypes[i] = 98; 
      } 
      return 20;
    } 
    if (this.tileGraphics == null) {
      InputStream inputStream = openResource("moduleset");
      byte modules = readByte(inputStream);
      this.tileGraphics = new byte[modules * 4 * 4];
      for (int i = 0; i < modules; i++)
        readBytes(inputStream, this.tileGraphics, i * 4 * 4, 16); 
      closeStream(inputStream);
      return 40;
    } 
    if (this.mapCells == null) {
      InputStream inputStream = openResource("levelset");
      for (int i = 0; i <= level; i++) {
        this.mapCols = readByte(inputStream);
        this.mapRows = readByte(inputStream);
        this.mapCellCount = this.mapCols * this.mapRows;
        if (i < level) {
          skipStream(inputStream, this.mapCellCount);
        } else {
          this.mapCells = new byte[this.mapCellCount];
          readBytes(inputStream, this.mapCells, 0, this.mapCellCount);
        } 
      } 
      closeStream(inputStream);
      this.mapWidth = this.mapCols * 4 * 16;
      this.mapHeight = this.mapRows * 4 * 16;
      this.cameraX = 0;
      this.cameraY = 0;
      return 60;
    } 
    if (this.tileLayer == null) {
      this.tileCols = 12;
      this.mapPixelW = this.tileCols * 16;
      this.screenX = 0;
      this.tileRows = 12;
      this.tileRows++;
      this.mapPixelH = this.tileRows * 16;
      this.screenY = 0;
      this.tileLayer = new TiledLayer(this.tileCols, this.tileRows, this.tilesetImage, 16, 16);
      return 80;
    } 
    return 100;
  }
  
  public void drawTiles() {
    this.gameGraphics.setClip(this.screenX, this.screenY, 176, 182);
    int i = this.cameraX % this.mapPixelW;
    int j = this.cameraY % this.mapPixelH;
    this.tileLayer.setPosition(this.screenX - i, this.screenY - j);
    this.tileLayer.paint(this.gameGraphics);
    if (this.mapPixelW - i < 176) {
      this.tileLayer.setPosition(this.screenX - i + this.mapPixelW, this.screenY - j);
      this.tileLayer.paint(this.gameGraphics);
    } 
    if (this.mapPixelH - j < 182) {
      this.tileLayer.setPosition(this.screenX - i, this.screenY - j + this.mapPixelH);
      this.tileLayer.paint(this.gameGraphics);
      if (this.mapPixelW - i < 176) {
        this.tileLayer.setPosition(this.screenX - i + this.mapPixelW, this.screenY - j + this.mapPixelH);
        this.tileLayer.paint(this.gameGraphics);
      } 
    } 
  }
  
  public void unloadTiles() {
    this.tileGraphics = null;
    this.mapCells = null;
    this.tilesetImage = null;
    this.tileTypes = null;
    this.tileLayer = null;
    System.gc();
  }
  
  public void centerCamera(int x, int y) {
    this.cameraX = x - 88 - 0;
    this.cameraY = y - 91 - 36;
    if (this.cameraX < 0)
      this.cameraX = 0; 
    if (this.cameraY < 0)
      this.cameraY = 0; 
    followCamera(x, y);
    fillAllRows();
  }
  
  public void followCamera(int x, int y) {
    scrollCamera(x - 88 - 0, y - 91 - 36 + this.scrollOffset);
  }
  
  public void scrollCamera(int paramInt1, int paramInt2) {
    if (paramInt1 < 0)
      paramInt1 = 0; 
    if (paramInt2 < 0)
      paramInt2 = 0; 
    if (paramInt1 > this.mapWidth - 176)
      paramInt1 = this.mapWidth - 176; 
    if (paramInt2 > this.mapHeight - 182)
      paramInt2 = this.mapHeight - 182; 
    // the camera moves at most 16 pixels per frame so only one row/column needs refilling
    int dirX;
    if (this.cameraX <= paramInt1) {
      dirX = 1;
      if (this.cameraX + 16 < paramInt1)
        paramInt1 = this.cameraX + 16; 
    } else {
      dirX = 0;
      if (this.cameraX - 16 > paramInt1)
        paramInt1 = this.cameraX - 16; 
    } 
    this.cameraX = paramInt1;
    int dirY;
    if (this.cameraY <= paramInt2) {
      dirY = 1;
      if (this.cameraY + 16 < paramInt2)
        paramInt2 = this.cameraY + 16; 
    } else {
      dirY = 0;
      if (this.cameraY - 16 > paramInt2)
        paramInt2 = this.cameraY - 16; 
    } 
    this.cameraY = paramInt2;
    if (dirX == 0) {
      fillColumn(this.cameraX, this.cameraY);
    } else {
      fillColumn(this.cameraX + 176, this.cameraY);
    } 
    if (dirY == 0) {
      fillRow(this.cameraX, this.cameraY);
    } else {
      fillRow(this.cameraX, this.cameraY + 182);
    } 
    this.viewLeft = this.cameraX - 32;
    this.viewTop = this.cameraY - 32;
    this.viewRight = this.cameraX + 176 + 32;
    this.viewBottom = this.cameraY + 182 + 32;
  }
  
  public void fillAllRows() {
    for (int i = 0; i < this.tileRows; i++)
      fillRow(this.cameraX, this.cameraY + (i << 4)); 
  }
  
  public void fillColumn(int paramInt1, int paramInt2) {
    if (paramInt1 < 0)
      paramInt1 = -paramInt1; 
    if (paramInt2 < 0)
      paramInt2 = -paramInt2; 
    if (paramInt1 >= this.mapWidth)
      paramInt1 = this.mapWidth - 1; 
    int tileX = paramInt1 >> 4;
    int col = tileX % this.tileCols;
    int tileY = paramInt2 >> 4;
    int row = tileY % this.tileRows;
    int subX = tileX & 3;
    int subY = tileY & 3;
    int cell = (tileX >> 2) + (tileY >> 2) * this.mapCols;
    int module = (this.mapCells[cell] << 4) + subX + (subY << 2);
    int count = this.mapHeight - 1 - paramInt2 >> 4;
    if (count >= this.tileRows)
      count = this.tileRows; 
    for (int i = 0; i < count; i++) {
      setTile(col, row, this.tileGraphics[module]);
      row++;
      if (row == this.tileRows)
        row = 0; 
      if (++subY == 4) {
        cell += this.mapCols;
        subY = 0;
        module = (this.mapCells[cell] << 4) + subX + (subY << 2);
      } else {
        module += 4;
      } 
    } 
  }
  
  public void fillRow(int paramInt1, int paramInt2) {
    if (paramInt1 < 0)
      paramInt1 = -paramInt1; 
    if (paramInt2 < 0)
      paramInt2 = -paramInt2; 
    if (paramInt2 >= this.mapHeight)
      paramInt2 = this.mapHeight - 1; 
    int tileX = paramInt1 >> 4;
    int col = tileX % this.tileCols;
    int tileY = paramInt2 >> 4;
    int row = tileY % this.tileRows;
    int subX = tileX & 3;
    int subY = tileY & 3;
    int cell = (tileX >> 2) + (tileY >> 2) * this.mapCols;
    int module = (this.mapCells[cell] << 4) + subX + (subY << 2);
    int count = this.mapWidth - 1 - paramInt1 >> 4;
    if (count >= this.tileCols)
      count = this.tileCols; 
    for (int i = 0; i < count; i++) {
      setTile(col, row, this.tileGraphics[module]);
      col++;
      if (col == this.tileCols)
        col = 0; 
      if (++subX == 4) {
        cell++;
        subX = 0;
        module = (this.mapCells[cell] << 4) + subX + (subY << 2);
      } else {
        module++;
      } 
    } 
  }
  
  public void setTile(int col, int row, int tile) {
    if (tile < 0)
      tile += 256; 
    this.tileLayer.setCell(col, row, tile + 1);
  }
  
  public int probeGround(int paramInt1, int paramInt2, int paramInt3) {
    this.probeResult = -1;
    if (paramInt1 < 8)
      return paramInt2 - 100; 
    if (paramInt2 < 0)
      return paramInt2 - 100; 
    if (paramInt2 > this.mapHeight) {
      this.probeResult = 99;
      return paramInt2 + 100;
    } 
    if (paramInt1 >= this.mapWidth - 8)
      return paramInt2 - 100; 
    int tileX = paramInt1 >> 4;
    int tileY = paramInt2 >> 4;
    int subX = tileX & 3;
    int subY = tileY & 3;
    int cellX = tileX >> 2;
    int cellY = tileY >> 2;
    int cell = cellX + cellY * this.mapCols;
    byte type = 0;
    for (int i = 0; i < paramInt3; i++) {
      if (cell < 0 || cell >= this.mapCellCount)
        return paramInt2 - 100; 
      int module = (this.mapCells[cell] << 4) + subX + (subY << 2);
      int tile = this.tileGraphics[module];
      if (tile < 0)
        tile += 256; 
      type = this.tileTypes[tile];
      if (this.probeResult == -1)
        this.probeResult = type; 
      if (type == 99) {
        this.probeResult = type;
        return paramInt2;
      } 
      if (type == 98) {
        this.probeResult = type;
        return paramInt2;
      } 
      if (type < 16 && type >= 0)
        break; 
      // empty tiles step downwards, solid ones upwards
      if (type > 0) {
        if (++subY == 4) {
          cellY++;
          cell += this.mapCols;
          subY = 0;
        } 
      } else if (--subY == -1) {
        cellY--;
        cell -= this.mapCols;
        subY = 3;
      } 
    } 
    return ((cellY << 2) + subY << 4) + type;
  }
  
  public int loadBackground(int paramInt1, int paramInt2) {
    this.bgIndex = paramInt1 / 5;
    this.horizonY = 800;
    if (this.bgImage == null) {
      if (this.bgIndex == 0) {
        this.bgImage = loadImage("bga");
        this.skyColor = 8710143;
        this.groundColor = 2183795;
      } 
      if (this.bgIndex == 1) {
        this.bgImage = loadImage("bgb");
        this.skyColor = 13024743;
        this.groundColor = 16777215;
      } 
      if (this.bgIndex == 2) {
        this.bgImage = loadImage("bgc");
        this.skyColor = 14606022;
        this.groundColor = 11380067;
      } 
    } 
    this.bgWidth = lastImageWidth;
    this.bgHeight = lastImageHeight;
    return 100;
  }
  
  public void drawBackground() {
    this.gameGraphics.setClip(0, 0, 176, 182);
    if (this.bgOffsetX < 0)
      this.bgOffsetX += this.bgWidth; 
    this.bgOffsetX %= this.bgWidth;
    if (this.bgOffsetX > this.bgWidth - 176)
      this.gameGraphics.drawImage(this.bgImage, this.screenX - this.bgOffsetX + this.bgWidth, this.screenY - this.bgOffsetY, Graphics.TOP | Graphics.LEFT); 
    this.gameGraphics.drawImage(this.bgImage, this.screenX - this.bgOffsetX, this.screenY - this.bgOffsetY, Graphics.TOP | Graphics.LEFT);
    if (this.bgOffsetY < 0) {
      this.gameGraphics.setColor(this.skyColor);
      this.gameGraphics.fillRect(this.screenX, this.screenY, 176, -this.bgOffsetY);
    } 
    if (this.bgHeight - this.bgOffsetY < 182) {
      int i = this.bgHeight - this.bgOffsetY;
      if (i < 0)
        i = 0; 
      this.gameGraphics.setColor(this.groundColor);
      this.gameGraphics.fillRect(this.screenX, i + this.screenY, 176, 182);
    } 
  }
  
  public void setBackgroundOffset(int x, int y) {
    this.bgOffsetX = x >> 2;
    this.bgOffsetY = y - this.horizonY >> 3;
  }
  
  public void unloadBackground() {
    this.bgImage = null;
    System.gc();
  }
  
  public int loadSprites(String resource, String prefix) {
    if (this.spriteData == null) {
      InputStream inputStream = openResource(resource);
      int size = readUShort(inputStream);
      this.spriteTableOffset = readUShort(inputStream);
      this.spriteFrameOffset = readUShort(inputStream);
      this.spriteBlockCount = readUShort(inputStream);
      this.spriteData = new byte[size];
      readBytes(inputStream, this.spriteData, 0, size);
      closeStream(inputStream);
      return 0;
    } 
    if (this.spriteSheet == null) {
      this.spriteSheet = loadImage(new StringBuffer().append(prefix).append("1n").toString());
      this.spriteSheetWidth = lastImageWidth;
      this.spriteSheetHeight = lastImageHeight;
      return 20;
    } 
    if (this.flippedSheet == null) {
      this.flippedSheet = loadImage(new StringBuffer().append(prefix).append("1f").toString());
      this.flippedSheetWidth = lastImageWidth;
      this.flippedSheetHeight = lastImageHeight;
      return 40;
    } 
    if (this.secondSheet == null) {
      this.secondSheet = loadImage(new StringBuffer().append(prefix).append("2n").toString());
      this.secondSheetWidth = lastImageWidth;
      this.secondSheetHeight = lastImageHeight;
      return 60;
    } 
    return 100;
  }
  
  public void drawSprite(int frame, int x, int y, int flags) {
    // frame record: srcX, srcY, width, height, originX, originY, sheet
    int i = this.spriteTableOffset + frame * 7;
    int flip = 0;
    int srcX = -unsignedByte(this.spriteData[i++]);
    int srcY = -unsignedByte(this.spriteData[i++]);
    int w = this.spriteData[i++];
    int h = this.spriteData[i++];
    byte originX = this.spriteData[i++];
    byte originY = this.spriteData[i++];
    int sheet = unsignedByte(this.spriteData[i]);
    if (sheet > 1)
      flip = flags & 8; 
    int dx;
    if (flip == 0) {
      dx = x - originX;
    } else {
      dx = x + (originX - w);
      if (sheet == 0 || sheet == 128)
        srcX = -this.flippedSheetWidth - srcX + w; 
      if (sheet == 1)
        srcX = -this.secondSheetWidth - srcX + w; 
    } 
    int dy = y - originY;
    int imageX = srcX + dx;
    int imageY = srcY + dy;
    if (dx < this.screenX) {
      w += dx - this.screenX;
      dx = this.screenX;
    } 
    if (dy < this.screenY) {
      h += dy - this.screenY;
      dy = this.screenY;
    } 
    if (dx + w - 1 >= this.screenX + 176)
      w = this.screenX + 176 - dx; 
    if (dy + h - 1 >= this.screenY + 182)
      h = this.screenY + 182 - dy; 
    if (w > 0 && h > 0) {
      this.gameGraphics.setClip(dx, dy, w, h);
      if (sheet == 0 || sheet == 128)
        if (flip == 0) {
          this.gameGraphics.drawImage(this.spriteSheet, imageX, imageY, Graphics.TOP | Graphics.LEFT);
        } else {
          this.gameGraphics.drawImage(this.flippedSheet, imageX, imageY, Graphics.TOP | Graphics.LEFT);
        }  
      if (sheet == 1)
        this.gameGraphics.drawImage(this.secondSheet, imageX, imageY, Graphics.TOP | Graphics.LEFT); 
      return;
    } 
  }
  
  public void stepAnimation(int paramInt) {
    int pos = this.objScriptPos[paramInt];
    // 251: modify flags (and, or, xor)
    if (unsignedByte(this.spriteData[pos + 0]) == 251) {
      this.objFlags[paramInt] &= unsignedByte(this.spriteData[pos + 1]);
      this.objFlags[paramInt] |= unsignedByte(this.spriteData[pos + 2]);
      this.objFlags[paramInt] ^= unsignedByte(this.spriteData[pos + 3]);
      this.objScriptPos[paramInt] = pos + 4;
      return;
    } 
    // 255: jump
    if (unsignedByte(this.spriteData[pos + 0]) == 255)
      pos = unsignedByte(this.spriteData[pos + 1]) + unsignedByte(this.spriteData[pos + 2]) * 256; 
    // 254: switch animation
    if (unsignedByte(this.spriteData[pos + 0]) == 254) {
      setAnimation(paramInt, this.spriteData[pos + 1]);
      this.objScriptPos[paramInt] += unsignedByte(this.spriteData[pos + 2]) * 4;
      pos = this.objScriptPos[paramInt];
    } 
    // 253: remove object
    if (unsignedByte(this.spriteData[pos + 0]) == 253) {
      dropObject(paramInt);
      return;
    } 
    // 252: no-op
    if (unsignedByte(this.spriteData[pos + 0]) == 252) {
      this.objScriptPos[paramInt] = pos + 4;
      return;
    } 
    this.objSprite[paramInt] = this.spriteData[pos + 0];
    if ((this.objFlags[paramInt] & 8) == 0) {
      this.objX[paramInt] += this.spriteData[pos + 1];
    } else {
      this.objX[paramInt] -= this.spriteData[pos + 1];
    } 
    this.objY[paramInt] += this.spriteData[pos + 2];
    if (paramInt == this.playerObj)
      this.playerFacing = this.spriteData[pos + 3]; 
    this.objScriptPos[paramInt] = pos + 4;
  }
  
  public void unloadSprites() {
    this.spriteData = null;
    this.spriteSheet = null;
    this.flippedSheet = null;
    this.secondSheet = null;
    System.gc();
  }
  
  public int loadObjects(int level) {
    this.objType = new byte[100];
    this.objFlags = new byte[100];
    this.objX = new int[100];
    this.objY = new int[100];
    this.objScriptPos = new int[100];
    this.objAnim = new byte[100];
    this.objSprite = new byte[100];
    this.objState = new byte[100];
    this.objTimer = new byte[100];
    this.visibleObjs = new byte[100];
    for (int i = 0; i < 100; i++)
      dropObject(i); 
    this.exitObj = -1;
    this.pushObj = -1;
    this.targetObj = -1;
    this.interactObj = -1;
    this.attackObj = -1;
    this.playerObj = -1;
    this.specialFlag = 0;
    this.gameOverFlag = 0;
    this.jumpCounter = 0;
    this.hintTimer = 0;
    this.deathTimer = 0;
    this.healCount = getSaveByte(176);
    this.bombCount = getSaveByte(177);
    this.keyCount = getSaveByte(178);
    this.gemCount = getSaveByte(179);
    this.orbCount = getSaveByte(180);
    this.killCount = 0;
    this.comboSlots = new byte[3];
    this.comboSlots[2] = -1;
    this.comboSlots[1] = -1;
    this.comboSlots[0] = -1;
    this.lastDirection = 20;
    InputStream inputStream = openResource("objectset");
    for (int i = 0; i <= level; i++) {
      this.objCount = readByte(inputStream);
      if (i >= level) {
        for (int j = 0; j < this.objCount; j++) {
          byte type = readByte(inputStream);
          byte anim = type;
          byte flags = readByte(inputStream);
          int x = readUShort(inputStream);
          int y = readUShort(inputStream);
          byte state = readByte(inputStream);
          byte timer = readByte(inputStream);
          switch (type) {
            case 0:
              if (this.playerObj == -1) {
                this.playerObj = j;
                flags |= 0x10;
                break;
              } 
              type = -1;
              flags = 1;
              break;
            case 1:
              this.attackObj = j;
              flags |= 8;
              break;
            case 6:
              if (level == 13) {
                type = -1;
                this.objCount--;
                break;
              } 
              this.exitObj = j;
              break;
            case 7:
              if (state != 0)
                flags |= 0x20; 
              state = -11;
              timer = 11;
              break;
            case 14:
              this.carriedObj = j;
              break;
            default:
              break;
          } 
          if (type >= 0)
            spawnObject(j, type, flags, x, y, anim, state, timer); 
        } 
      } else {
        skipStream(inputStream, this.objCount * 8);
      } 
    } 
    closeStream(inputStream);
    if (getSaveByte(170) == level) {
      this.objX[this.playerObj] = this.objX[this.carriedObj];
      this.objY[this.playerObj] = this.objY[this.carriedObj];
      this.objFlags[this.playerObj] |= 8;
      byte saved = getSaveByte(174);
      if (saved != -1)
        dropObject(saved); 
    } else {
      setSaveByte(170, -1);
      setSaveByte(174, -1);
    } 
    this.savedTarget = getSaveByte(174);
    this.carriedObj = -1;
    this.objCount += 10;
    applyEntries(level);
    return 100;
  }
  
  public int setAnimation(int obj, int anim) {
    if (this.objAnim[obj] == (byte)anim)
      return -1; 
    byte previous = this.objAnim[obj];
    this.objAnim[obj] = (byte)anim;
    int i = this.spriteFrameOffset + anim * 2;
    this.objScriptPos[obj] = unsignedByte(this.spriteData[i + 0]) + unsignedByte(this.spriteData[i + 1]) * 256;
    return previous;
  }
  
  public int spawnObject(int obj, byte type, byte flags, int x, int y, int anim, byte state, byte timer) {
    if (obj < 0)
      return -1; 
    this.objType[obj] = type;
    this.objFlags[obj] = flags;
    this.objX[obj] = x;
    this.objY[obj] = y;
    this.objState[obj] = state;
    this.objTimer[obj] = timer;
    this.objAnim[obj] = -1;
    setAnimation(obj, anim);
    if (type < 30)
      stepAnimation(obj); 
    return obj;
  }
  
  public void unloadObjects() {
    this.objType = null;
    this.objFlags = null;
    this.objX = null;
    this.objY = null;
    this.objScriptPos = null;
    this.objAnim = null;
    this.objSprite = null;
    this.objState = null;
    this.objTimer = null;
    this.visibleObjs = null;
    System.gc();
  }
  
  public void dropObject(int obj) {
    this.objType[obj] = -1;
    this.objFlags[obj] = 1;
  }
  
  public void explodeArea(int areaLeft, int areaTop, int areaRight, int areaBottom) {
    for (int i = 0; i < this.objCount; i++) {
      byte type = this.objType[i];
      if (type == 2 || type == 4 || type == 7 || type == 9 || type == 10 || type == 11 || type == 12 || type == 13 || type == 0) {
        int frame = unsignedByte(this.objSprite[i]) * 7;
        int left = this.objX[i] - this.spriteData[frame + 4];
        int right = left + this.spriteData[frame + 2];
        int top = this.objY[i] - this.spriteData[frame + 5];
        if (rectsOverlap(areaLeft, areaTop, areaRight, areaBottom, left, top, right, top + this.spriteData[frame + 3]))
          if (type == 0) {
            hurtPlayer();
          } else {
            destroyObject(i, -10);
          }  
      } 
    } 
  }
  
  public int findFreeSlot(int slot) {
    for (; slot < 100; slot++) {
      if (this.objType[slot] == -1 && this.objFlags[slot] == 1)
        return slot; 
    } 
    return -1;
  }
  
  public int collide(int paramInt1, int paramInt2) {
    int frame = unsignedByte(this.objSprite[paramInt1]) * 7;
    int left = this.objX[paramInt1] - this.spriteData[frame + 4];
    int right = left + this.spriteData[frame + 2];
    int top = this.objY[paramInt1] - this.spriteData[frame + 5];
    int bottom = top + this.spriteData[frame + 3];
    int otherFrame = unsignedByte(this.objSprite[paramInt2]) * 7;
    int otherLeft = this.objX[paramInt2] - this.spriteData[otherFrame + 4];
    int otherRight = otherLeft + this.spriteData[otherFrame + 2];
    int otherTop = this.objY[paramInt2] - this.spriteData[otherFrame + 5];
    if (!rectsOverlap(left, top, right, bottom, otherLeft, otherTop, otherRight, otherTop + this.spriteData[otherFrame + 3]))
      return -999; 
    this.objFlags[paramInt1] |= 4;
    return this.objY[paramInt1];
  }
  
  public int findObjectAt(int exclude, int left, int top, int right, int bottom) {
    for (int i = 0; i < this.objCount; i++) {
      if ((this.objFlags[i] & 1) == 0 && this.objType[i] < 30 && i != exclude && this.objType[i] != 27 && this.objType[i] != 0 && this.objType[i] != 5 && this.objType[i] != 23) {
        int frame = unsignedByte(this.objSprite[i]) * 7;
        if (pointInRect(left - this.spriteData[frame + 2], top - this.spriteData[frame + 3], right, bottom, this.objX[i] - unsignedByte(this.spriteData[frame + 4]), this.objY[i] - unsignedByte(this.spriteData[frame + 5])))
          return frame; 
      } 
    } 
    return -1;
  }
  
  public void collectVisible() {
    this.visibleCount = 0;
    int mask = -65;
    for (int i = 0; i < this.objCount; i++) {
      byte flags = (byte)(this.objFlags[i] & mask);
      if (this.objX[i] > this.viewLeft && this.objX[i] < this.viewRight && this.objY[i] > this.viewTop && this.objY[i] < this.viewBottom && (flags & 1) == 0 && this.objType[i] < 30)
        flags |= 0x40; 
      if ((flags & 0x50) != 0) {
        this.visibleObjs[this.visibleCount++] = (byte)i;
        this.objFlags[i] = flags;
      } 
    } 
  }
  
  public void updateObjects() {
    for (int i = 0; i < this.visibleCount; i++) {
      byte obj = this.visibleObjs[i];
      byte type = this.objType[obj];
      if (type == 0)
        updatePlayer(obj); 
      if (type == 1)
        updateChaser(obj); 
      if (type == 2)
        updateSpike(obj); 
      if (type == 3)
        updatePickup(obj); 
      if (type == 4)
        updateFallingBlock(obj); 
      if (type == 5)
        updateHealth(obj); 
      if (type == 6)
        updateCheckpoint(obj); 
      if (type == 7)
        updateJumper(obj); 
      if (type == 8)
        updateCoin(obj); 
      if (type == 9)
        updateDropper(obj); 
      if (type == 10)
        updateMine(obj); 
      if (type == 11)
        updateHazard(obj); 
      if (type == 12)
        updateGuard(obj); 
      if (type == 13)
        updateTrap(obj); 
      if (type == 14)
        updateTreasure(obj); 
      if (type == 20)
        updateSwitch(obj); 
      if (type == 21)
        updateCrate(obj); 
      if (type == 22)
        updateBomb(obj); 
      if (type == 23)
        updateBalloon(obj); 
      if (type == 27)
        updateCursor(obj); 
      if (type == 29)
        updateFlash(obj); 
    } 
    if (this.pushObj != -1) {
      this.objX[this.pushObj] = this.objX[this.playerObj] + 0;
      this.objY[this.pushObj] = this.objY[this.playerObj] - 18;
    } 
  }
  
  public void drawObjects() {
    for (int i = 0; i < this.visibleCount; i++) {
      byte obj = this.visibleObjs[i];
      if ((this.objFlags[obj] & 2) == 0)
        drawSprite(this.objSprite[obj], this.objX[obj] - this.cameraX + this.screenX, this.objY[obj] - this.cameraY + this.screenY, this.objFlags[obj]); 
      if ((this.objFlags[obj] & 1) == 0)
        stepAnimation(obj); 
    } 
    if (this.interactObj != -1) {
      int x = this.objX[this.interactObj] - this.cameraX + this.screenX;
      int y = this.objY[this.interactObj] - this.cameraY + this.screenY;
      if (this.objState[this.interactObj] == 0 && this.overlayImage != -1) {
        this.gameGraphics.setClip(0, 0, 176, 182);
        runPopupMenu(this.gameGraphics, this.overlayImage, 1, 0, 0);
        y += 23;
      } 
      this.gameGraphics.setClip(0, 0, 176, 182);
      drawSprite(this.objSprite[this.cursorObj], x + this.itemOffsetX, y + this.itemOffsetY, 0);
      stepAnimation(this.cursorObj);
      drawSprite(this.objSprite[this.interactObj], x, y, this.objFlags[this.interactObj]);
      stepAnimation(this.interactObj);
      if (this.objState[this.interactObj] == 0) {
        drawSprite(70 + this.itemCount, x + 0, y + 20, 0);
        if ((this.frameCounter & 8) == 0) {
          int kinds = 0;
          if (this.bombCount != 0)
            kinds++; 
          if (this.keyCount != 0)
            kinds++; 
          if (this.gemCount != 0)
            kinds++; 
          if (this.orbCount != 0)
            kinds++; 
          if (kinds > 1) {
            drawSprite(23, x - 30, y + 0, 0);
            drawSprite(24, x + 30, y + 0, 0);
          } 
        } 
      } 
    } 
    if (this.healCount != 0 && (this.hintTimer <= 0 || (this.frameCounter & 1) == 0))
      drawSprite(0, 15, 15, 0); 
    if (this.eventTimer > 0) {
      this.eventTimer--;
      if (this.eventTimer == 0)
        showMessage(99); 
    } 
    if (this.specialFlag != 0) {
      int x = 68;
      int y = 12;
      int digits = 0;
      for (int i = 2; i >= 0; i--) {
        if (this.comboSlots[i] != -1) {
          digits++;
          drawSprite(70 + this.comboSlots[i], x, y, 0);
        } 
        x += 8;
      } 
      if (digits != 0)
        drawSprite(70, x, y, 0); 
      x += 8;
      drawSprite(70, x, y, 0);
      return;
    } 
  }
  
  public int compareToOwner(int obj) {
    byte owner = this.objTimer[obj];
    if (this.objX[obj] > this.objX[owner] + unsignedByte(this.objState[owner]))
      return 1; 
    if (this.objX[obj] < this.objX[owner])
      return -1; 
    return 0;
  }
  
  public int findLinkedObject(int type, int slot) {
    for (int i = 0; i < this.objCount; i++) {
      if (this.objType[i] == type && this.objTimer[i] == slot)
        return i; 
    } 
    return -1;
  }
  
  public int findPlatform(int paramInt1, int paramInt2, int paramInt3) {
    int result = -999;
    if (paramInt1 == this.playerObj)
      this.targetObj = -1; 
    for (int i = this.visibleCount - 1; i >= 0; i--) {
      byte obj = this.visibleObjs[i];
      if ((this.objFlags[obj] & 3) == 0 && obj != paramInt1) {
        byte type = this.objType[obj];
        if (type == 13 && paramInt2 >= this.objX[obj] - 8 && paramInt2 <= this.objX[obj] + 8 && paramInt3 >= this.objY[obj] - 30 && paramInt3 <= this.objY[obj] + 8 + 1)
          return this.objY[obj] - 22; 
        if (type == 4 && paramInt2 >= this.objX[obj] - 16 && paramInt2 <= this.objX[obj] + 16 && paramInt3 >= this.objY[obj] - 40 && paramInt3 <= this.objY[obj] + 8 + 1) {
          result = this.objY[obj] - 32;
          paramInt3 = result;
        } 
        if (type == 20 && paramInt2 >= this.objX[obj] - 16 && paramInt2 <= this.objX[obj] + 16 && paramInt3 >= this.objY[obj] - 20 && paramInt3 <= this.objY[obj] + 8 + 1) {
          result = this.objY[obj] - 13;
          paramInt3 = result;
        } 
        if (type == 21 && paramInt2 >= this.objX[obj] - 15 && paramInt2 <= this.objX[obj] + 15 && paramInt3 >= this.objY[obj] - 40 && paramInt3 <= this.objY[obj] + 8 + 1) {
          result = this.objY[obj] - 8;
          paramInt3 = result;
          if (paramInt1 == this.playerObj)
            this.targetObj = obj; 
        } 
      } 
    } 
    return result;
  }
  
  public void convertBlocks() {
    for (int i = 0; i < this.objCount; i++) {
      byte type = this.objType[i];
      if (type == 20 || type == 21 || type == 22 || type == 23)
        dropObject(i); 
      if (type == 2 || type == 3 || type == 4 || type == 7 || type == 9 || type == 10 || type == 11 || type == 12 || type == 13)
        turnIntoCoin(i); 
    } 
  }
  
  public int showMessage(int message) {
    // each message is shown only once per save
    if (getSaveByte(181 + message) != 0)
      return 0; 
    setSaveByte(181 + message, 1);
    this.levelRequest = message;
    this.screenType = 10;
    this.nextScreenType = 10;
    queueKeyUp(2047);
    this.lastKeyCode = 0;
    this.keyHeld = 0;
    this.keyPressedEdge = 0;
    return 1;
  }
  
  public void hurtPlayer() {
    if (this.pushObj == -1 && this.hintTimer == 0) {
      if (this.healCount != 0) {
        this.hintTimer = 40;
      } else if (this.deathTimer == 0) {
        this.deathTimer++;
      } 
      return;
    } 
  }
  
  public void updatePlayer(int paramInt) {
    byte anim = this.objAnim[paramInt];
    int dx = 0;
    int keys = this.keyHeld;
    if (keys == 10)
      keys = 0; 
    if (keys == 9)
      keys = 0; 
    int input = keys & 0xEF;
    if (this.interactObj != -1)
      input = 0; 
    if (anim == 30) {
      this.jumpCounter++;
    } else {
      this.jumpCounter = 0;
    } 
    this.objFlags[paramInt] &= 0xFD;
    if (this.hintTimer > 0) {
      this.hintTimer--;
      if (this.hintTimer == 0) {
        this.healCount = 0;
      } else if ((this.frameCounter & 1) == 0) {
        this.objFlags[paramInt] |= 2;
      } 
    } 
    if (this.deathTimer == 0 && this.gameOverFlag == 0 && (input & 8) != 0 && this.interactObj == -1) {
      if (this.scrollOffset < 91 && this.scrollOffset < this.mapHeight - 182 - this.cameraY)
        this.scrollOffset += 8; 
    } else if (this.scrollOffset > 0) {
      this.scrollOffset -= 8;
    } 
    if (this.deathTimer == 0 && this.gameOverFlag == 0) {
      if (this.lastKeyCode == KEY_NUM9 && this.interactObj == -1 && this.specialFlag == 0 && (anim == 28 || anim == 0 || anim == 27) && this.bombCount + this.keyCount + this.orbCount + this.gemCount > 0) {
        playSound(1, 0, this.soundOn, 1);
        this.lastKeyCode = 0;
        input = 0;
        queueKeyUp(2047);
        this.interactObj = findFreeSlot(0);
        spawnObject(this.interactObj, (byte)27, (byte)18, 0, 0, 20, (byte)0, (byte)0);
        this.cursorObj = findFreeSlot(0);
        spawnObject(this.cursorObj, (byte)this.lastDirection, (byte)18, 0, 0, 22, (byte)0, (byte)0);
        this.overlayImage = -1;
      } 
      if (input == 0 && anim != 27 && anim != 29 && anim != 32 && anim != 30 && anim != 33)
        if ((this.frameCounter & 0x3F) == 0) {
          anim = 27;
        } else {
          anim = 0;
        }  
      if ((input & 1) != 0) {
        if (anim != 29 && anim != 32 && anim != 30 && anim != 33)
          anim = 28; 
        dx = -4;
        this.objFlags[paramInt] |= 8;
      } 
      if ((input & 2) != 0) {
        if (anim != 29 && anim != 32 && anim != 30 && anim != 33)
          anim = 28; 
        dx = 4;
        this.objFlags[paramInt] &= 0xF7;
      } 
      if ((input & 4) != 0 && (anim == 28 || anim == 0 || anim == 27))
        anim = 29; 
    } 
    if (anim == 33)
      dx = 0; 
    while (true) {
      int diff;
      if (this.gameOverFlag == 0) {
        int ground = probeGround(this.objX[paramInt] + dx, this.objY[paramInt], 2);
        int platform = findPlatform(paramInt, this.objX[paramInt] + dx, this.objY[paramInt]);
        if (this.probeResult == 99) {
          ground = this.objY[paramInt] + 16;
          platform = -999;
          this.gameOverFlag++;
        } 
        if (this.probeResult == 98) {
          this.gameState = 90;
          if (this.carriedObj != -1)
            playSound(4, 0, this.soundOn, 1); 
          return;
        } 
        int target;
        if (platform != -999 && platform < ground) {
          target = platform;
        } else {
          target = ground;
        } 
        diff = target - this.objY[paramInt];
      } else {
        diff = 16;
        this.gameOverFlag++;
        if ((this.objFlags[paramInt] & 0x40) == 0) {
          this.gameState = 90;
          return;
        } 
      } 
      if (diff > 8) {
        if (anim != 29 && anim != 32)
          anim = 30; 
        break;
      } 
      if (diff >= -8) {
        if (anim != 29 && anim != 32) {
          this.objY[paramInt] += diff;
          if (anim == 30) {
            anim = 0;
            if (this.jumpCounter > 25)
              anim = 33; 
            queueKeyUp(4);
          } 
          if (this.targetObj != -1 && this.deathTimer == 0)
            anim = 32; 
        } 
        break;
      } 
      if (dx == 0)
        break; 
      dx = 0;
    } 
    if (this.deathTimer != 0)
      if (this.deathTimer == 1) {
        if (anim == 28 || anim == 0 || anim == 27) {
          anim = 31;
          this.deathTimer++;
          if (this.carriedObj != -1)
            dropObject(this.carriedObj); 
        } 
      } else {
        this.deathTimer++;
        if (this.deathTimer > 40) {
          this.gameState = 90;
          return;
        } 
      }  
    if (this.objAnim[paramInt] != anim) {
      setAnimation(paramInt, anim);
      stepAnimation(paramInt);
    } 
    this.objX[paramInt] += dx;
    if (this.carriedObj != -1) {
      this.objX[this.carriedObj] = this.objX[paramInt];
      this.objY[this.carriedObj] = this.objY[paramInt] - 35;
    } 
  }
  
  public void updateChaser(int paramInt) {
    if (pointInRect(this.objX[paramInt] - 24, this.objY[paramInt] - 24, this.objX[paramInt] + 24, this.objY[paramInt] + 24, this.objX[this.playerObj], this.objY[this.playerObj]))
      hurtPlayer(); 
    byte anim = this.objAnim[paramInt];
    this.objTimer[paramInt]--;
    if (this.objState[paramInt] == 1 && this.objTimer[paramInt] <= 0) {
      this.objState[paramInt] = 2;
      anim = 34;
    } 
    if (this.objState[paramInt] == 2) {
      if (this.objTimer[paramInt] <= 0 && anim == 34) {
        this.objTimer[paramInt] = 30;
        if (this.objX[paramInt] > this.objX[this.playerObj]) {
          this.objFlags[paramInt] |= 8;
        } else {
          this.objFlags[paramInt] &= 0xF7;
        } 
      } 
      int dx;
      if ((this.objFlags[paramInt] & 8) != 0) {
        dx = -4;
      } else {
        dx = 4;
      } 
      while (true) {
        int ground = probeGround(this.objX[paramInt] + dx, this.objY[paramInt], 2);
        if (this.probeResult == 99) {
          ground += 32;
          this.objState[paramInt] = 5;
        } 
        int diff = ground - this.objY[paramInt];
        if (diff > 8) {
          if (anim != 38 && anim != 37)
            if (this.objY[paramInt] - this.objY[this.playerObj] > -32) {
              anim = 37;
            } else {
              anim = 38;
            }  
          break;
        } 
        if (diff >= -8) {
          if (anim != 37) {
            this.objY[paramInt] += diff;
            if (anim == 38)
              anim = 34; 
          } 
          break;
        } 
        if (dx == 0)
          break; 
        dx = 0;
        if (anim == 37)
          break; 
        if (anim == 34) {
          anim = 37;
          break;
        } 
      } 
      setAnimation(paramInt, anim);
      this.objX[paramInt] += dx;
    } 
    if (this.objState[paramInt] == 5 && this.objY[paramInt] > this.mapHeight) {
      dropObject(paramInt);
      return;
    } 
  }
  
  public void updateSpike(int paramInt) {
    if (collide(paramInt, this.playerObj) != -999) {
      hurtPlayer();
      destroyObject(paramInt, -8);
    } 
  }
  
  public void updatePickup(int paramInt) {
    if (this.objTimer[paramInt] == 0) {
      if (collide(paramInt, this.playerObj) != -999) {
        playSound(2, 0, this.soundOn, 1);
        if (showMessage(3) != 0)
          return; 
        if (this.objState[paramInt] == 0) {
          setAnimation(paramInt, 22);
          this.bombCount++;
          setSaveByte(177, getSaveByte(177) + 1);
          showMessage(20);
          this.eventTimer = 25;
        } 
        if (this.objState[paramInt] == 1) {
          setAnimation(paramInt, 23);
          this.keyCount++;
          setSaveByte(178, getSaveByte(178) + 1);
          showMessage(21);
          this.eventTimer = 25;
        } 
        if (this.objState[paramInt] == 2) {
          setAnimation(paramInt, 25);
          this.gemCount++;
          setSaveByte(179, getSaveByte(179) + 1);
          showMessage(22);
          this.eventTimer = 25;
        } 
        if (this.objState[paramInt] == 3) {
          setAnimation(paramInt, 24);
          this.orbCount++;
          setSaveByte(180, getSaveByte(180) + 1);
          showMessage(23);
          this.eventTimer = 25;
        } 
        this.objTimer[paramInt]++;
        this.objFlags[paramInt] |= 0x10;
        addSaveEntry(this.currentLevel, paramInt);
      } 
    } else {
      if ((this.objFlags[paramInt] & 0x40) == 0)
        dropObject(paramInt); 
      this.objY[paramInt] -= this.objTimer[paramInt]++;
    } 
  }
  
  public void updateFallingBlock(int paramInt) {
    int fall = this.objState[paramInt];
    if (fall != 0) {
      if (fall > 6) {
        this.objY[paramInt] += 6;
        fall -= 6;
      } else {
        this.objY[paramInt] += fall;
        fall = 0;
      } 
      this.objState[paramInt] = (byte)fall;
    } 
  }
  
  public void updateHealth(int paramInt) {
    if (this.healCount == 0 && collide(paramInt, this.playerObj) != -999) {
      playSound(2, 0, this.soundOn, 1);
      startFlash(paramInt);
      this.healCount++;
      showMessage(5);
    } 
  }
  
  public void updateCheckpoint(int paramInt) {
    if (collide(paramInt, this.playerObj) != -999) {
      playSound(2, 0, this.soundOn, 1);
      this.savedTarget = paramInt;
      setSaveByte(174, this.savedTarget);
      dialogStrings[0] = new StringBuffer(new StringBuffer().append(Integer.toString(6 - getSaveByte(175) - 1)).append(" ").toString());
      startFlash(paramInt);
      showMessage(6);
      setSaveByte(187, 0);
    } 
  }
  
  public void updateJumper(int paramInt) {
    if (collide(paramInt, this.playerObj) != -999) {
      hurtPlayer();
      destroyObject(paramInt, -30);
      return;
    } 
    if (this.objState[paramInt] > this.objTimer[paramInt]) {
      if ((this.objFlags[paramInt] & 0x20) != 0)
        this.objFlags[paramInt] ^= 8; 
      this.objState[paramInt] = (byte)-this.objTimer[paramInt];
    } 
    this.objY[paramInt] += this.objState[paramInt];
    if ((this.objFlags[paramInt] & 0x20) != 0)
      if ((this.objFlags[paramInt] & 8) == 0) {
        this.objX[paramInt] += 2;
      } else {
        this.objX[paramInt] -= 2;
      }  
    if (Math.abs(this.objState[paramInt]) > 6 || (this.frameCounter & 1) == 0)
      this.objState[paramInt]++; 
  }
  
  public void updateCoin(int paramInt) {
    this.objFlags[paramInt] |= 0x10;
    if (collide(paramInt, this.playerObj) != -999) {
      this.killCount++;
      dropObject(paramInt);
      // decimal counter, least significant digit first
      for (int i = 0; i < 3; i++) {
        if (this.comboSlots[i] == -1) {
          this.comboSlots[i] = 1;
          break;
        } 
        this.comboSlots[i]++;
        if (this.comboSlots[i] != 10)
          break; 
        this.comboSlots[i] = 0;
      } 
      return;
    } 
    if ((this.objFlags[paramInt] & 0x40) == 0) {
      dropObject(paramInt);
      return;
    } 
    if (this.objState[paramInt] < 8)
      this.objState[paramInt]++; 
    this.objY[paramInt] += this.objState[paramInt];
    if (this.objState[paramInt] > 0) {
      int ground = probeGround(this.objX[paramInt], this.objY[paramInt], 2);
      if (ground < this.objY[paramInt]) {
        this.objState[paramInt] = (byte)-this.objState[paramInt];
        this.objY[paramInt] = ground;
      } 
    } 
  }
  
  public void updateDropper(int paramInt) {
    if (this.objState[paramInt] == 0) {
      for (int i = 0; i < this.visibleCount; i++) {
        byte obj = this.visibleObjs[i];
        byte type = this.objType[obj];
        if (type == 0) {
          int dy = this.objY[paramInt] - this.objY[obj];
          if (dy < 0) {
            int reach = -dy >> 1;
            int dx = this.objX[paramInt] - this.objX[obj];
            if (dx < 0)
              dx = -dx; 
            if (reach > dx) {
              this.objState[paramInt] = 1;
              setAnimation(paramInt, 15);
              this.objFlags[paramInt] |= 0x10;
            } 
          } 
        } 
        if ((type == 20 || type == 22) && this.objY[paramInt] - this.objY[obj] < 0) {
          int dx = this.objX[paramInt] - this.objX[obj];
          if (dx < 0)
            dx = -dx; 
          if (dx < 64) {
            this.objState[paramInt] = 1;
            setAnimation(paramInt, 15);
            this.objFlags[paramInt] |= 0x10;
          } 
        } 
      } 
      return;
    } 
    this.objY[paramInt] += 6;
    for (int i = 0; i < this.visibleCount; i++) {
      byte obj = this.visibleObjs[i];
      byte type = this.objType[obj];
      if (type == 0 && collide(paramInt, obj) != -999) {
        hurtPlayer();
        destroyObject(paramInt, 4);
        return;
      } 
      if (type == 20 && collide(paramInt, obj) != -999) {
        destroyObject(paramInt, 20);
        return;
      } 
      if (type == 22 && collide(paramInt, obj) != -999) {
        this.objState[obj] = 2;
        destroyObject(paramInt, 20);
        return;
      } 
    } 
    int below = this.objY[paramInt] + 32;
    int ground = probeGround(this.objX[paramInt], below, 2);
    if (this.probeResult == 99) {
      dropObject(paramInt);
      return;
    } 
    if (ground < below) {
      destroyObject(paramInt, 16);
      return;
    } 
    if ((this.objFlags[paramInt] & 0x40) == 0)
      dropObject(paramInt); 
  }
  
  public void updateMine(int paramInt) {
    if (pointInRect(this.objX[paramInt] - 16, this.objY[paramInt] - 16, this.objX[paramInt] + 16, this.objY[paramInt] + 16, this.objX[this.playerObj], this.objY[this.playerObj])) {
      hurtPlayer();
      destroyObject(paramInt, -10);
    } 
  }
  
  public void updateHazard(int paramInt) {
    if (collide(paramInt, this.playerObj) != -999) {
      hurtPlayer();
      destroyObject(paramInt, 0);
    } 
  }
  
  public void updateGuard(int paramInt) {
    if (collide(paramInt, this.playerObj) != -999) {
      hurtPlayer();
      destroyObject(paramInt, -16);
      return;
    } 
    int side = compareToOwner(paramInt);
    if (side > 0)
      this.objFlags[paramInt] |= 8; 
    if (side < 0)
      this.objFlags[paramInt] &= 0xF7; 
  }
  
  public void updateTrap(int paramInt) {
    if ((this.frameCounter & 0x40) == 0 && this.objAnim[paramInt] == 13)
      setAnimation(paramInt, 16); 
    if (this.objAnim[paramInt] == 17 && collide(paramInt, this.playerObj) != -999)
      hurtPlayer(); 
  }
  
  public void updateTreasure(int paramInt) {
    if (this.carriedObj == -1 && collide(paramInt, this.playerObj) != -999) {
      playSound(3, 0, this.soundOn, 1);
      this.carriedObj = paramInt;
      setAnimation(this.attackObj, 36);
      this.objState[this.attackObj] = 1;
      this.objTimer[this.attackObj] = 40;
      this.objFlags[this.attackObj] |= 0x10;
      convertBlocks();
      this.specialFlag = 1;
      showMessage(14);
      setSaveByte(170, this.currentLevel);
      if (this.pushObj != -1)
        dropObject(this.pushObj); 
      this.pushObj = -1;
    } 
  }
  
  public void updateSwitch(int paramInt) {
    if (this.objState[paramInt] != 0)
      if (collide(paramInt, this.playerObj) != -999) {
        if (this.objState[paramInt] == 1) {
          setAnimation(paramInt, 18);
          this.objState[paramInt] = 2;
        } 
      } else {
        this.objState[paramInt] = 1;
      }  
  }
  
  public void updateCrate(int paramInt) {
    if (this.objState[paramInt] != 0 && this.objState[paramInt] == 1) {
      this.objFlags[paramInt] = 16;
      int below = this.objY[paramInt] + 8;
      int ground = probeGround(this.objX[paramInt], below, 2);
      if (this.probeResult == 99) {
        dropObject(paramInt);
        return;
      } 
      if (ground < below) {
        below = ground;
        this.objState[paramInt] = 2;
        this.objFlags[paramInt] = 0;
      } 
      this.objY[paramInt] = below;
    } 
  }
  
  public void updateBomb(int paramInt) {
    if (this.objState[paramInt] != 0) {
      int x = this.objX[paramInt];
      int y = this.objY[paramInt];
      if (findObjectAt(this.cursorObj, x - 8, y - 22, x + 8, y + 3) >= 0)
        this.objState[paramInt] = 2; 
      if (this.objState[paramInt] == 1) {
        this.objFlags[paramInt] = 16;
        int below = this.objY[paramInt] + 8;
        int ground = probeGround(this.objX[paramInt], below, 2);
        if (this.probeResult == 99) {
          dropObject(paramInt);
          return;
        } 
        if (ground < below) {
          below = ground;
          this.objState[paramInt] = 49;
          this.objTimer[paramInt] = -1;
          this.objFlags[paramInt] = 0;
        } 
        this.objY[paramInt] = below;
      } 
      // fuse countdown: the timer object shows the remaining time
      if (this.objState[paramInt] > 1) {
        this.objState[paramInt]--;
        if (this.objState[paramInt] < 2) {
          destroyObject(paramInt, -10);
          explodeArea(this.objX[paramInt] - 32, this.objY[paramInt] - 32, this.objX[paramInt] + 32, this.objY[paramInt] + 32);
        } else if (this.objTimer[paramInt] == -1) {
          this.objTimer[paramInt] = (byte)spawnObject(findFreeSlot(0), (byte)99, (byte)0, this.objX[paramInt] + 0, this.objY[paramInt] + 10, 26, (byte)0, (byte)0);
        } else {
          this.objSprite[this.objTimer[paramInt]] = (byte)(71 + (this.objState[paramInt] - 2 >> 4));
          this.visibleObjs[this.visibleCount++] = this.objTimer[paramInt];
        } 
      } 
    } 
  }
  
  public void updateBalloon(int paramInt) {
    if (this.objState[paramInt] != 0) {
      this.pushObj = paramInt;
      if ((this.frameCounter & 3) == 0) {
        this.objTimer[paramInt]++;
        if (this.objTimer[paramInt] > 45)
          this.objFlags[paramInt] ^= 2; 
        if (this.objTimer[paramInt] > 60) {
          dropObject(paramInt);
          this.pushObj = -1;
        } 
      } 
    } 
  }
  
  public void updateCursor(int paramInt) {
    if (this.objState[paramInt] == 0) {
      // choosing which item to place
      this.objX[paramInt] = this.cameraX + 88;
      this.objY[paramInt] = this.cameraY + 20;
      int step = 0;
      if (this.keyHeld == 2) {
        playSound(1, 0, this.soundOn, 1);
        queueKeyUp(2047);
        step = 1;
      } 
      if (this.keyHeld == 1) {
        playSound(1, 0, this.soundOn, 1);
        queueKeyUp(2047);
        step = -1;
      } 
      int item = this.objType[this.cursorObj] + step;
      int anim = 20;
      this.itemCount = 0;
      this.itemOffsetY = 0;
      this.itemOffsetX = 0;
      do {
        if (item > 23)
          item = 20; 
        if (item < 20)
          item = 23; 
        if (item == 20) {
          this.overlayImage = 5;
          this.itemCount = this.bombCount;
          this.itemOffsetY = 6;
          anim = 22;
          if (this.bombCount == 0)
            item += step; 
        } 
        if (item == 21) {
          this.overlayImage = 6;
          this.itemCount = this.keyCount;
          this.itemOffsetY = 5;
          anim = 23;
          if (this.keyCount == 0)
            item += step; 
        } 
        if (item == 22) {
          this.overlayImage = 7;
          this.itemCount = this.gemCount;
          this.itemOffsetY = 10;
          anim = 25;
          if (this.gemCount == 0)
            item += step; 
        } 
        if (item == 23) {
          this.overlayImage = 8;
          this.itemCount = this.orbCount;
          this.itemOffsetY = 0;
          anim = 24;
          if (this.orbCount == 0)
            item += step; 
        } 
        if (this.itemCount == 0 && step == 0)
          step = 1; 
      } while (this.itemCount <= 0);
      if ((this.keyHeld & 0x10) != 0 && this.itemCount > 0) {
        playSound(1, 0, this.soundOn, 1);
        queueKeyUp(2047);
        this.objState[paramInt] = 1;
        this.objX[paramInt] = this.cameraX + 88;
        this.objY[paramInt] = this.cameraY + 91;
      } 
      this.objType[this.cursorObj] = (byte)item;
      if (this.lastKeyCode != KEY_NUM9)
        this.lastDirection = item; 
      if (setAnimation(this.cursorObj, anim) >= 0)
        stepAnimation(this.cursorObj); 
    } else {
      // moving the chosen item to its place
      int x = this.objX[paramInt];
      int y = this.objY[paramInt];
      if ((this.keyHeld & 1) != 0 && x > this.cameraX + 20)
        x -= 4; 
      if ((this.keyHeld & 2) != 0 && x < this.cameraX + 176 - 20)
        x += 4; 
      if ((this.keyHeld & 4) != 0 && y > this.cameraY + 20)
        y -= 4; 
      if ((this.keyHeld & 8) != 0 && y < this.cameraY + 176 - 20)
        y += 4; 
      this.objX[paramInt] = x;
      this.objY[paramInt] = y;
      byte item = this.objType[this.cursorObj];
      int ground = y - 1;
      if (item == 20) {
        if (probeGround(x, y - 16, 2) < y) {
          ground = y - 1;
        } else {
          ground = probeGround(x, y, 2);
          if (ground >= y && findObjectAt(this.cursorObj, x - 17, y - 14, x + 15, y + 6) >= 0)
            ground = y - 1; 
        } 
        if ((this.keyHeld & 8) != 0 && this.probeResult == 99)
          this.objY[paramInt] -= 4; 
      } else if (item == 21) {
        ground = probeGround(x, y, 10);
        if (ground >= y && findObjectAt(this.cursorObj, x - 16, y - 17, x + 15, ground + 6) >= 0)
          ground = y - 1; 
      } else if (item == 22) {
        ground = probeGround(x, y, 10);
      } else if (item == 23 && collide(paramInt, this.playerObj) != -999) {
        ground = y + 1;
      } 
      if (ground >= y) {
        setAnimation(paramInt, 20);
        if ((this.keyHeld & 0x10) != 0) {
          playSound(1, 0, this.soundOn, 1);
          queueKeyUp(2047);
          this.lastKeyCode = 0;
          this.keyHeld = 0;
          if (item == 20)
            this.bombCount--; 
          if (item == 21)
            this.keyCount--; 
          if (item == 22)
            this.gemCount--; 
          if (item == 23)
            this.orbCount--; 
          this.objX[this.cursorObj] = x + this.itemOffsetX;
          this.objY[this.cursorObj] = y + this.itemOffsetY;
          this.objFlags[this.cursorObj] = 0;
          this.objState[this.cursorObj] = 1;
          dropObject(this.interactObj);
          this.interactObj = -1;
        } 
      } else {
        setAnimation(paramInt, 21);
      } 
      stepAnimation(paramInt);
    } 
    if (this.lastKeyCode == KEY_NUM9) {
      playSound(1, 0, this.soundOn, 1);
      dropObject(this.interactObj);
      dropObject(this.cursorObj);
      this.interactObj = -1;
      queueKeyUp(2047);
    } 
    this.lastKeyCode = 0;
  }
  
  public void startFlash(int obj) {
    this.objTimer[obj] = 20;
    this.objType[obj] = 29;
  }
  
  public void updateFlash(int paramInt) {
    this.objFlags[paramInt] &= 0xFD;
    if ((this.frameCounter & 1) == 0)
      this.objFlags[paramInt] |= 2; 
    this.objTimer[paramInt]--;
    if (this.objTimer[paramInt] <= 0)
      dropObject(paramInt); 
  }
  
  public void destroyObject(int paramInt1, int paramInt2) {
    if (this.objType[paramInt1] == 4) {
      int linked = findLinkedObject(4, paramInt1);
      if (linked != -1) {
        this.objTimer[linked] = this.objTimer[paramInt1];
        this.objState[linked] += (byte)(this.objY[paramInt1] - this.objY[linked] + this.objState[paramInt1]);
      } 
    } 
    this.objY[paramInt1] += paramInt2;
    this.objType[paramInt1] = 28;
    this.objFlags[paramInt1] = 16;
    setAnimation(paramInt1, 19);
    stepAnimation(paramInt1);
  }
  
  public void turnIntoCoin(int paramInt) {
    this.objY[paramInt] -= 8;
    this.objState[paramInt] = -8;
    this.objType[paramInt] = 8;
    this.objFlags[paramInt] = 0;
    setAnimation(paramInt, 8);
    stepAnimation(paramInt);
  }
  
  public void saveSettings() {
    byte[] arrayOfByte = new byte[7];
    arrayOfByte[5] = (byte)this.soundOn;
    arrayOfByte[6] = this.languageIndex;
    writeInt(7, arrayOfByte, 0);
    if (saveRecord("S0", 0, 7, arrayOfByte) != 7) {
      writeInt(0, arrayOfByte, 0);
      saveRecord("S0", 0, 4, arrayOfByte);
    } 
  }
  
  public void loadSettings() {
    if (this.soundInit == 1)
      return; 
    this.soundInit = 1;
    byte[] arrayOfByte = loadRecord("S0", 0);
    if (arrayOfByte != null && readInt(arrayOfByte, 0) == 7) {
      this.soundOn = arrayOfByte[5];
      this.languageIndex = arrayOfByte[6];
    } else {
      this.soundOn = 1;
    } 
  }
  
  public void unloadMenu() {
    for (int i = 0; i < 15; i++)
      this.menuImages[i] = null; 
    this.editBuffer = null;
    unloadText();
    this.titleImage = null;
    this.menuBackImage = null;
    System.gc();
  }
  
  public int buildMenuItem(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6) {
    int score = 0;
    int iconHeight = 0;
    int arrowWidth = 0;
    if (paramInt6 != 0) {
      arrowWidth = this.layoutWidths[19] + 2;
      paramInt5 = 176 - (arrowWidth + 5 << 1);
    } 
    if (this.screenType == 10 && this.dialogIcon != -1)
      iconHeight = 32; 
    if (this.screenType == 12) {
      iconHeight = 2 + this.layoutHeights[24] + 2 + 2;
      if (this.dialogIcon != -1)
        iconHeight += this.layoutHeights[this.dialogIcon] + 2; 
    } 
    int textHeight = drawWrappedText(this.textLines[paramInt1], null, paramInt5 >> 1, 0, 17, 0, 0, 16, 19, paramInt5, 16777215, 0, 0) + 0;
    int paddedHeight = textHeight + 2;
    int timeRowY = 0;
    int bonusRowY = 0;
    int coinRowY = 0;
    int roundedHeight = textHeight + 7 >> 3 << 3;
    int textY = (roundedHeight - paddedHeight >> 1) + iconHeight;
    int height = roundedHeight + iconHeight;
    int width = maxTextWidth + 6 + 7 >> 3 << 3;
    if (paramInt6 != 0)
      width = paramInt5; 
    if (this.screenType == 9) {
      if (this.timeLeft < 0)
        this.timeLeft = 0; 
      int bonusTime = this.timeLeft;
      if (this.healCount != 0)
        bonusTime += 500; 
      score = bonusTime + this.killCount * 100;
      width = 140;
      if (width < 128)
        width = 176; 
      int rows = 5;
      if (score > getSaveInt(this.currentLevel))
        rows++; 
      height = rows * 19 + this.layoutHeights[20] + this.layoutHeights[21] + this.layoutHeights[22];
      height += 0;
    } 
    if (paramInt4 == 0) {
      this.menuX[paramInt2 << 1] = 15 + arrowWidth;
    } else if (paramInt4 == 2) {
      this.menuX[paramInt2 << 1] = 166 - width - 5 + arrowWidth;
    } else {
      this.menuX[paramInt2 << 1] = 5 + (paramInt5 - width >> 1) + arrowWidth;
    } 
    this.menuX[(paramInt2 << 1) + 1] = paramInt3;
    this.menuImages[paramInt2] = createBlankImage(this.menuImages[paramInt2], width, height);
    Graphics graphics1 = this.menuImages[paramInt2].getGraphics();
    int centerX = width >> 1;
    Graphics graphics2 = graphics1;
    if (this.screenType == 10) {
      graphics1.setColor(0);
    } else if (this.screenType == 12) {
      graphics1.setColor(0);
    } else {
      graphics1.setColor(0);
    } 
    graphics1.fillRect(0, 0, width, height);
    graphics1.setColor(0);
    if (this.screenType == 12)
      graphics1.setColor(0); 
    graphics1.drawRect(0, 0, width - 1, height - 1);
    int textColor = 16777215;
    int outlineColor = 0;
    int style = 1;
    if (this.screenType == 12) {
      textColor = 16777215;
      outlineColor = 0;
    } 
    if (this.screenType == 9) {
      // level results table
      graphics1.setColor(0);
      textY++;
      drawWrappedText(this.textLines[31 + this.currentLevel / 5], graphics1, centerX, textY, 17, 0, 0, 16, 19, paramInt5, textColor, style, outlineColor);
      textY += 19;
      String str = new StringBuffer().append(this.textLines[40]).append(" ").append(this.currentLevel % 5 + 1).toString();
      drawWrappedText(new StringBuffer(str), graphics1, centerX, textY, 17, 0, 0, 16, 19, paramInt5, textColor, style, outlineColor);
      textY += 19;
      drawWrappedText(this.textLines[52], graphics1, 20, textY, 20, 0, 0, 16, 19, paramInt5, textColor, style, outlineColor);
      drawWrappedText(new StringBuffer(Integer.toString(getSaveInt(this.currentLevel))), graphics1, width - 10, textY, 24, 0, 0, 16, 19, paramInt5, textColor, style, outlineColor);
      textY += 19;
      timeRowY = textY;
      drawWrappedText(new StringBuffer(Integer.toString(this.timeLeft)), graphics1, width - 10, textY, 24, 0, 0, 16, 19, paramInt5, textColor, style, outlineColor);
      if (this.layoutHeights[20] > 19) {
        textY += this.layoutHeights[20];
      } else {
        textY += 19;
      } 
      textY += 2;
      bonusRowY = textY;
      if (this.healCount != 0) {
        drawWrappedText(new StringBuffer(Integer.toString(500)), graphics1, width - 10, textY, 24, 0, 0, 16, 19, paramInt5, textColor, style, outlineColor);
      } else {
        drawWrappedText(new StringBuffer(Integer.toString(0)), graphics1, width - 10, textY, 24, 0, 0, 16, 19, paramInt5, textColor, style, outlineColor);
      } 
      if (this.layoutHeights[21] > 19) {
        textY += this.layoutHeights[21];
      } else {
        textY += 19;
      } 
      textY += 2;
      coinRowY = textY;
      drawWrappedText(new StringBuffer(Integer.toString(this.killCount * 100)), graphics1, width - 10, textY, 24, 0, 0, 16, 19, paramInt5, textColor, style, outlineColor);
      if (this.layoutHeights[22] > 19) {
        textY += this.layoutHeights[22];
      } else {
        textY += 19;
      } 
      textY += 2;
      drawWrappedText(this.textLines[55], graphics1, 20, textY, 20, 0, 0, 16, 19, paramInt5, textColor, style, outlineColor);
      drawWrappedText(new StringBuffer(Integer.toString(score)), graphics1, width - 10, textY, 24, 0, 0, 16, 19, paramInt5, textColor, style, outlineColor);
      textY += 19;
      if (score > getSaveInt(this.currentLevel)) {
        drawWrappedText(this.textLines[54], graphics1, centerX, textY, 17, 0, 0, 16, 19, paramInt5, textColor, style, outlineColor);
        setSaveInt(this.currentLevel, score);
        writeSaveData();
      } 
    } else {
      drawWrappedText(this.textLines[paramInt1], graphics1, width >> 1, textY + 1, 17, 0, 0, 16, 19, paramInt5, textColor, style, outlineColor);
    } 
    if (this.screenType == 9) {
      drawLayoutSprite(20, timeRowY, 20, 0, graphics1, graphics2, width, height);
      drawLayoutSprite(20, bonusRowY, 21, 0, graphics1, graphics2, width, height);
      drawLayoutSprite(20, coinRowY, 22, 0, graphics1, graphics2, width, height);
    } 
    if (this.screenType == 12)
      if (this.dialogIcon != -1) {
        drawLayoutSprite(width - this.layoutWidths[this.dialogIcon] >> 1, 2, this.dialogIcon, 0, graphics1, graphics2, width, height);
        drawLayoutSprite(2 + (this.layoutWidths[24] >> 1), 4 + this.layoutHeights[this.dialogIcon], 24, 0, graphics1, graphics2, width, height);
      } else {
        drawLayoutSprite(2 + (this.layoutWidths[24] >> 1), 2, 24, 0, graphics1, graphics2, width, height);
      }  
    if (this.screenType == 10) {
      Graphics saved = this.gameGraphics;
      this.gameGraphics = graphics1;
      if (this.dialogIcon != -1)
        drawSprite(this.dialogIcon, this.screenX + (width >> 1), this.screenY + (iconHeight >> 1) + this.dialogIconY, 0); 
      this.gameGraphics = saved;
    } 
    this.menuTargetX[paramInt2 << 1] = this.menuX[paramInt2 << 1];
    this.menuTargetX[(paramInt2 << 1) + 1] = this.menuX[(paramInt2 << 1) + 1];
    if (this.transitionStyle == 3) {
      this.menuTargetX[paramInt2 << 1] = 10 + paramInt5;
    } else if (this.transitionStyle == 2) {
      this.menuTargetX[paramInt2 << 1] = -width;
    } else if (this.transitionStyle == 0) {
      this.menuTargetX[(paramInt2 << 1) + 1] = -height;
    } else if (this.transitionStyle == 1) {
      this.menuTargetX[(paramInt2 << 1) + 1] = 182;
    } 
    this.menuW[paramInt2 << 1] = width;
    this.menuW[(paramInt2 << 1) + 1] = height;
    return height;
  }
  
  public void drawMenuItem(int paramInt1, boolean paramBoolean, int paramInt2) {
    int x = this.menuX[paramInt1 << 1];
    int y = this.menuX[(paramInt1 << 1) + 1];
    if (this.transitionState == 0) {
      x = this.menuTargetX[paramInt1 << 1] + this.transitionFrame * (x - this.menuTargetX[paramInt1 << 1]) / 10;
      y = this.menuTargetX[(paramInt1 << 1) + 1] + this.transitionFrame * (y - this.menuTargetX[(paramInt1 << 1) + 1]) / 10;
    } else if (this.transitionState == 2) {
      x += this.transitionFrame * (this.menuTargetX[paramInt1 << 1] - x) / 5;
      y += this.transitionFrame * (this.menuTargetX[(paramInt1 << 1) + 1] - y) / 5;
    } 
    if (paramInt2 != 0) {
      int width = this.menuImages[paramInt1].getWidth();
      int height = this.menuImages[paramInt1].getHeight();
      int frameY = y + this.menuAnimOffset + (height - this.layoutHeights[15] >> 1);
      int arrowY = y + this.menuAnimOffset + (height - this.layoutHeights[18] >> 1);
      drawLayoutSprite(x - 1, frameY, 15, 0, this.gameGraphics, this.gameGraphics, width, height);
      drawLayoutSprite(x + width, frameY, 16, 0, this.gameGraphics, this.gameGraphics, width, height);
      if (paramBoolean && paramInt1 == this.selectedIndex) {
        drawLayoutSprite(x - 2, arrowY, 19, 0, this.gameGraphics, this.gameGraphics, width, height);
        drawLayoutSprite(x + width + 1, arrowY, 18, 0, this.gameGraphics, this.gameGraphics, width, height);
      } 
    } 
    this.gameGraphics.drawImage(this.menuImages[paramInt1], x, y + this.menuAnimOffset, 0);
    this.menuDrawnX[paramInt1 << 1] = x;
    this.menuDrawnX[(paramInt1 << 1) + 1] = y;
  }
  
  public int runMenu(Graphics graphics, int firstText, int count, int align, int arrows) {
    // items are built one per frame
    if (this.menuBuilt == 0) {
      if (this.transitionFrame == 0) {
        for (int i = 0; i < 15; i++)
          this.menuImages[i] = null; 
        this.menuItemCount = 0;
      } 
      System.gc();
      this.menuHeight = this.layoutHeights[17] + 5;
      int top = this.menuHeight;
      if (this.screenType == 8 || this.screenType == 9 || this.screenType == 12) {
        top = 5;
        this.menuHeight = 5;
      } 
      if (this.menuItemCount != 0)
        top = this.menuX[1 + (this.menuItemCount - 1 << 1)] + this.menuW[1 + (this.menuItemCount - 1 << 1)] + 2; 
      buildMenuItem(graphics, firstText + this.menuItemCount, this.menuItemCount, top, align, 166, arrows);
      this.menuItemCount++;
      if (this.menuItemCount != count)
        return 128; 
      this.menuBuilt = 1;
      int bottom = 177;
      if (this.menuX[1 + (this.menuItemCount - 1 << 1)] + this.menuW[1 + (this.menuItemCount - 1 << 1)] < bottom) {
        int spare = bottom - this.menuHeight - (this.menuX[1 + (this.menuItemCount - 1 << 1)] + this.menuW[1 + (this.menuItemCount - 1 << 1)] - this.menuX[1]);
        for (int i = 0; i < this.menuItemCount; i++) {
          this.menuX[1 + (i << 1)] += spare >> 1;
          if (this.transitionStyle == 2 || this.transitionStyle == 3)
            this.menuTargetX[1 + (i << 1)] += spare >> 1; 
        } 
      } 
      this.transitionFrame = 0;
      this.selectedIndex = this.screenSelection[this.screenType];
      this.menuAnimOffset = 0;
      this.menuScrollLimit = 0;
    } 
    if (this.transitionState == 1) {
      if (this.selectedIndex != -1) {
        this.menuScrollLimit = 0;
        if (this.menuX[(this.selectedIndex << 1) + 1] + this.menuW[(this.selectedIndex << 1) + 1] > 177)
          this.menuScrollLimit = 177 - (this.menuX[(this.selectedIndex << 1) + 1] + this.menuW[(this.selectedIndex << 1) + 1]); 
      } 
      int delta = this.menuAnimOffset - this.menuScrollLimit;
      if (delta != 0)
        this.menuAnimOffset -= delta >> 1; 
    } 
    for (int i = 0; i < this.menuItemCount; i++)
      drawMenuItem(i, true, arrows); 
    if (this.selectedIndex != -1) {
      if ((this.keyPressedEdge & 8) != 0) {
        this.selectedIndex++;
      } else if ((this.keyPressedEdge & 4) != 0) {
        this.selectedIndex--;
      } else {
        if ((this.keyPressedEdge & 0x200) != 0)
          return -1; 
        if ((this.keyPressedEdge & 0x10) != 0)
          return this.selectedIndex; 
        if ((this.keyPressedEdge & 0x100) != 0)
          return this.selectedIndex; 
      } 
      if (this.selectedIndex < 0) {
        this.selectedIndex = count - 1;
      } else if (this.selectedIndex == count) {
        this.selectedIndex = 0;
      } 
      return this.selectedIndex | 0x80;
    } 
    if ((this.keyPressedEdge & 4) != 0) {
      this.menuScrollLimit += 8;
    } else if ((this.keyPressedEdge & 8) != 0) {
      this.menuScrollLimit -= 8;
    } else if ((this.keyHeld & 4) != 0) {
      this.menuScrollLimit += 8;
    } else if ((this.keyHeld & 8) != 0) {
      this.menuScrollLimit -= 8;
    } else {
      if ((this.keyPressedEdge & 0x200) != 0)
        return -1; 
      if ((this.keyPressedEdge & 0x10) != 0)
        return 1; 
      if ((this.keyPressedEdge & 0x100) != 0)
        return 1; 
    } 
    if (this.menuW[1] > 182 - this.menuHeight) {
      if (this.menuScrollLimit + this.menuX[1] + this.menuW[1] + 5 < 182)
        this.menuScrollLimit = 177 - this.menuX[1] - this.menuW[1]; 
      if (this.menuScrollLimit > 0)
        this.menuScrollLimit = 0; 
    } else {
      this.menuScrollLimit = 0;
    } 
    return 0;
  }
  
  public int runPopupMenu(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    int centerX = 88;
    int top = 91 - (paramInt2 * 21 + 2) / 2;
    int[] rows = new int[paramInt2];
    int maxWidth = 0;
    if (paramInt3 != -1)
      top = paramInt3; 
    if (menuFont == null) {
      menuFont = Font.getFont(0, 0, 16);
      if (paramGraphics != null)
        paramGraphics.setFont(menuFont); 
    } 
    for (int i = 0; i < paramInt2; i++) {
      rows[i] = top + 2 + i * 21;
      if (textWidth(menuFont, this.menuTexts[paramInt1 + i].toString()) > maxWidth)
        maxWidth = textWidth(menuFont, this.menuTexts[paramInt1 + i].toString()) + 0 * this.menuTexts[paramInt1 + i].length(); 
    } 
    int boxWidth = maxWidth + 36;
    int width = 176;
    int height = paramInt2 * 21 + 2;
    paramGraphics.setColor(0);
    paramGraphics.drawRect(centerX - (width >> 1) - 1, top - 1, width + 1, height + 1);
    paramGraphics.setColor(0);
    paramGraphics.fillRect(centerX - (width >> 1), top, width, height);
    for (int i = 0; i < paramInt2; i++) {
      paramGraphics.setClip(centerX - (width >> 1) - 1, top - 1, width + 1, height + 1);
      drawWrappedText(this.menuTexts[paramInt1 + i], paramGraphics, centerX, rows[i], 17, 0, 0, 16, 19, 176, 16777215, 0, 0);
      if (i == this.selectedIndex && paramInt4 != 0)
        drawSprite(24, centerX - (boxWidth >> 1) + 7, rows[i] + 9 + 12 - 8 - 4, 0); 
    } 
    if (this.selectedIndex != -1) {
      if ((this.keyPressedEdge & 0x200) != 0)
        return -1; 
      if ((this.keyPressedEdge & 8) != 0) {
        this.selectedIndex++;
      } else if ((this.keyPressedEdge & 4) != 0) {
        this.selectedIndex--;
      } else {
        if ((this.keyPressedEdge & 0x10) != 0)
          return this.selectedIndex; 
        if ((this.keyPressedEdge & 0x100) != 0)
          return this.selectedIndex; 
      } 
      if (this.selectedIndex < 0) {
        this.selectedIndex = paramInt2 - 1;
      } else if (this.selectedIndex == paramInt2) {
        this.selectedIndex = 0;
      } 
    } 
    return 128;
  }
  
  /**
   * Edits length characters, starting from the given text. Returns 0 after a change, 1 on
   * confirm, -1 on back and 128 otherwise. Its setup runs when tickCount is 0.
   */
  public int editText(char[] text, int length) {
    if (this.tickCount == 0) {
      this.editCursor = 0;
      this.editBuffer = new StringBuffer().append(text);
      return 0;
    } 
    if (this.keyPressedEdge != 0) {
      // digit keys cycle through the letters assigned to them
      if (this.lastKeyCode >= KEY_NUM0 && this.lastKeyCode <= KEY_NUM9) {
        StringBuffer letters = this.textLines[this.lastKeyCode - KEY_NUM0 + 80];
        if (this.editLastKey != this.lastKeyCode) {
          if (this.editLastKey != 0 && this.editCursor < length - 1)
            this.editCursor++; 
          this.keyRepeatCount = 0;
          this.editLastKey = this.lastKeyCode;
          this.editStartTick = this.tickCount;
        } 
        this.editBuffer.setCharAt(this.editCursor, letters.charAt(this.keyRepeatCount % letters.length()));
        return 0;
      } 
      this.editLastKey = 0;
      if ((this.keyHeld & 0x100) != 0)
        return 1; 
      if ((this.keyHeld & 0x200) != 0)
        return -1; 
      int action = getGameAction(this.lastKeyCode);
      if (action == FIRE)
        return 1; 
      String str = this.textLines[79].toString();
      if (this.editCursor > 0 && action == LEFT)
        this.editCursor--; 
      if (this.editCursor < length - 1 && action == RIGHT)
        this.editCursor++; 
      if (action == UP || action == DOWN) {
        int index = str.indexOf(this.editBuffer.charAt(this.editCursor));
        index++;
        if (action == DOWN)
          index -= 2; 
        if (index >= str.length())
          index = 0; 
        if (index < 0)
          index = str.length() - 1; 
        this.editBuffer.setCharAt(this.editCursor, str.charAt(index));
        return 0;
      } 
    } else if (this.tickCount - this.keyTickMark > 15 && this.editCursor < length - 1 && this.editLastKey != 0) {
      this.editLastKey = 0;
      this.keyRepeatCount = 0;
      this.editCursor++;
    } 
    return 128;
  }
  
  public GameScreen(MainMidlet midlet) {
    super(false);
    this.midlet = midlet;
  }
  
  public void hideNotify() {
    unloadScene(true);
    this.loadStage &= ~1;
    this.loadStage &= ~3;
    this.idleFrames = 0;
    this.paused = true;
    resetKeys();
    this.tickCount = -1;
  }
  
  public void showNotify() {
    this.idleFrames = 0;
    this.loadStage &= ~1;
    this.soundsLoaded = 0;
    this.loadStage &= ~3;
  }
  
  public void init() {
    setCommandListener(this.commandListener);
    this.currentSceneId = -1;
    try {
      InputStream inputStream = getClass().getResourceAsStream("SB");
      this.sceneCount = (byte)inputStream.read();
      short size = readShort(inputStream);
      this.sceneTable = new byte[size];
      for (int i = 0; i < size; i++)
        this.sceneTable[i] = (byte)inputStream.read(); 
      this.soundCount = (byte)inputStream.read();
      this.soundIndices = new byte[this.soundCount];
      for (int i = 0; i < this.soundCount; i++)
        this.soundIndices[i] = (byte)inputStream.read(); 
      this.soundOffsets = new short[this.soundCount << 1];
      for (int i = 0; i < this.soundCount << 1; i++)
        this.soundOffsets[i] = readShort(inputStream); 
      int names = inputStream.read();
      this.soundNames = new StringBuffer[names];
      for (int i = 0; i < names; i++) {
        this.soundNames[i] = new StringBuffer();
        for (int c = inputStream.read(); c != 0; c = inputStream.read())
          this.soundNames[i].append((char)c); 
      } 
      inputStream.close();
    } catch (IOException iOException) {}
    initPlayers(2, this.soundCount);
    this.keyPressQueue = new int[16];
    this.keyReleaseQueue = new int[16];
    resetKeys();
    try {
      InputStream inputStream = getClass().getResourceAsStream("Data.dat");
      for (int i = 0; i < 5; i++) {
        for (int j = 0; j < 91; j++) {
          for (int c = inputStream.read(); c != 0; c = inputStream.read());
        } 
      } 
      this.languageStrings = new StringBuffer[5];
      for (int i = 0; i < 5; i++) {
        this.languageStrings[i] = new StringBuffer();
        for (int c = inputStream.read(); c != 0; c = inputStream.read())
          this.languageStrings[i].append((char)c); 
      } 
      inputStream.close();
    } catch (IOException iOException) {}
    loadSettings();
    loadText(this.midlet.getAppProperty("Kaolink-Language").indexOf(this.languageIndex + 48));
    loadLayout("Data.dat", "", 13724);
    this.screenSelection = new int[25];
    this.menuX = new int[30];
    this.menuTargetX = new int[30];
    this.menuDrawnX = new int[30];
    this.menuW = new int[30];
    this.menuImages = new Image[15];
    loadSettings();
    this.randomA = new Random();
    this.randomB = new Random();
    this.gameState = 0;
    this.currentLevel = 0;
    initSaveData();
    this.midlet.ready = 0;
  }
  
  public void renderFrame(Graphics graphics) {
    this.tickCount++;
    this.gameGraphics = graphics;
    this.canvasGraphics = graphics;
    this.gameGraphics.setClip(0, 0, 176, 182);
    if (this.lastScreenType != this.screenType) {
      resetKeys();
      this.previousScreenType = this.lastScreenType;
      this.lastScreenType = this.screenType;
      this.tickCount = 0;
    } 
    if (this.screenType == 0) {
      latchKeys();
    } else {
      consumeKeys();
    } 
    if (this.loadStage != 255) {
      // load the scene sounds before anything is shown
      this.frameInterval = 0L;
      int frames = 1 + getSoundCount() + 1;
      if ((this.loadStage & 1) == 0) {
        if (loadNextSound())
          this.loadStage |= 1; 
      } else if ((this.loadStage & 2) == 0) {
        this.loadStage |= 2;
      } else {
        this.loadStage = 255;
      } 
      if (this.loadStage == 255) {
        this.idleFrames = frames;
      } else {
        this.idleFrames++;
      } 
    } else {
      if (this.paused) {
        if (this.leftCommand != null)
          removeCommand(this.leftCommand); 
        if (this.rightCommand != null)
          removeCommand(this.rightCommand); 
        this.rightCommand = null;
        this.leftCommand = null;
        this.gameGraphics.setColor(-1);
        this.gameGraphics.fillRect(0, 0, 176, 182);
        resetKeys();
        this.tickCount = 0;
      } 
      if (this.screenType != 0) {
        int result = 0;
        this.frameInterval = 40L;
        if (this.tickCount == 0) {
          if (this.textLines == null) {
            result = (this.screenSelection[24] & 0x7F) + 48;
            loadText(this.midlet.getAppProperty("Kaolink-Language").indexOf(result));
          } 
          this.transitionFrame = 0;
          if (this.previousScreenType == 2 || this.previousScreenType == 0 || this.previousScreenType == -1) {
            this.menuScroll = -this.layoutHeights[17];
            this.menuHeight = this.layoutHeights[17] + 5;
            this.menuScrollStep = this.layoutHeights[17] / 10;
            this.menuScrollFast = this.layoutHeights[17] / 5;
          } 
        } 
        if (this.screenType != 1 && this.screenType != 2 && this.screenType != 6 && this.screenType != 7) {
          this.menuRedraw = 1;
          if (this.transitionState == 0) {
            if (this.menuBuilt == 1) {
              this.menuScroll += this.menuScrollStep;
              if (this.menuScroll >= 0)
                this.menuScroll = 0; 
              if (this.transitionFrame == 10 || this.keyPressedEdge != 0) {
                this.menuScroll = 0;
                this.transitionState = 1;
                this.keyPressedEdge = 0;
              } 
              if (this.screenType == 10)
                this.transitionState = 1; 
            } 
          } else if (this.transitionState == 2) {
            this.menuScroll -= this.menuScrollFast;
            if (this.menuScroll <= -this.layoutHeights[17])
              this.menuScroll = -this.layoutHeights[17]; 
            if (this.transitionFrame == 5 || this.keyPressedEdge != 0) {
              this.transitionFrame = 5;
              this.keyPressedEdge = 0;
            } 
            if (this.screenType == 10) {
              this.transitionFrame = 5;
              this.keyPressedEdge = 0;
              queueKeyUp(2047);
              this.lastKeyCode = 0;
            } 
          } else if (this.transitionFrame != 0) {
            this.menuRedraw = 0;
          } else {
            this.menuScroll = 0;
          } 
          if (this.menuRedraw == 1)
            this.gameGraphics.setClip(0, 0, 176, 182); 
          this.gameGraphics.setClip(0, 0, 176, 182);
          if (this.screenType != 10) {
            if (this.menuBackImage == null)
              this.menuBackImage = loadImage("menu"); 
            this.gameGraphics.drawImage(this.menuBackImage, 176 - this.menuBackImage.getWidth() >> 1, 0, 0);
          } 
          if (this.screenType != 10 && this.screenType != 8 && this.screenType != 9 && this.screenType != 12) {
            drawLayoutSprite(88 - this.menuScrollOffset, this.menuScroll + 1, 17, 0, this.gameGraphics, this.canvasGraphics, 176, 182);
            this.gameGraphics.setClip(0, this.layoutHeights[17] + 5, 176, 182 - (this.layoutHeights[17] + 5));
          } 
        } 
        if (this.screenType == 1) {
          // splash screens
          if (this.introStep == 4) {
            this.introStep = 0;
            this.nextScreenType = 2;
            this.screenType = 2;
          } else if (this.transitionFrame == 0) {
            setCommands(null, null);
            this.gameGraphics.setClip(0, 0, 176, 182);
            this.gameGraphics.setColor(16777215);
            this.gameGraphics.fillRect(0, 0, 176, 182);
            int x = 176 - this.layoutWidths[this.introIconIds[this.introStep]] >> 1;
            int y = 182 - this.layoutHeights[this.introIconIds[this.introStep]] >> 1;
            this.screenTimer = 36L;
            if (this.introStep == 1)
              x += this.layoutWidths[this.introIconIds[this.introStep]] >> 1; 
            drawLayoutSprite(x, y, this.introIconIds[this.introStep], 0, this.gameGraphics, this.canvasGraphics, 176, 182);
            int icon = -1;
            if (this.introStep == 1) {
              icon = 11;
              x += (this.layoutWidths[this.introIconIds[this.introStep]] >> 1) - this.layoutWidths[icon];
              y += this.layoutHeights[this.introIconIds[this.introStep]] + 4;
            } 
            if (this.introStep == 2) {
              icon = 10;
              x = 5;
              y = x;
            } 
            if (this.introStep == 3) {
              icon = 11;
              x = 5;
              y = x;
              this.screenTimer = 12L;
            } 
            if (icon != -1) {
              drawLayoutSprite(x, y, icon, 0, this.gameGraphics, this.canvasGraphics, 176, 182);
              if (this.introStep == 2 || this.introStep == 3)
                drawLayoutSprite(x, y + this.layoutHeights[icon] + 4, 12, 0, this.gameGraphics, this.canvasGraphics, 176, 182); 
            } 
            this.screenTimer = this.screenTimer * 100L + System.currentTimeMillis();
          } else if (System.currentTimeMillis() >= this.screenTimer) {
            this.introStep++;
            this.transitionFrame = -1;
          } 
        } else if (this.screenType == 2) {
          // title screen with parallax layers
          if (this.transitionFrame == 0) {
            setCommands(this.selectCommand, null);
            this.titleImage = loadImage("titre");
            loadScene(0);
          } 
          int y = 14;
          int layer1X = this.transitionFrame * 4 % 176;
          int logoY = 202 - (this.transitionFrame << 1);
          int logoTop = 149;
          int logoHeight = this.titleImage.getHeight() - logoTop;
          if (logoY < 22)
            logoY = 22; 
          this.gameGraphics.setColor(6729215);
          this.gameGraphics.setClip(0, 0, 176, y);
          this.gameGraphics.fillRect(0, 0, 176, y);
          this.gameGraphics.setClip(0, y, 176, 42);
          this.gameGraphics.drawImage(this.titleImage, layer1X, y, 0);
          this.gameGraphics.drawImage(this.titleImage, layer1X - 176, y, 0);
          y += 42;
          int layer2X = this.transitionFrame * 3 % 176;
          this.gameGraphics.setClip(0, y, 176, 72);
          this.gameGraphics.drawImage(this.titleImage, layer2X, y - 42, 0);
          this.gameGraphics.drawImage(this.titleImage, layer2X - 176, y - 42, 0);
          y += 72;
          int layer3X = this.transitionFrame * 2 % 176;
          this.gameGraphics.setClip(0, y, 176, 16);
          this.gameGraphics.drawImage(this.titleImage, layer3X, y - 42 - 72, 0);
          this.gameGraphics.drawImage(this.titleImage, layer3X - 176, y - 42 - 72, 0);
          y += 16;
          int layer4X = this.transitionFrame % 176;
          this.gameGraphics.setClip(0, y, 176, 19);
          this.gameGraphics.drawImage(this.titleImage, layer4X, y - 42 - 72 - 16, 0);
          this.gameGraphics.drawImage(this.titleImage, layer4X - 176, y - 42 - 72 - 16, 0);
          y += 19;
          this.gameGraphics.setColor(9221631);
          this.gameGraphics.setClip(0, y, 176, 182 - y);
          this.gameGraphics.fillRect(0, y, 176, 182 - y);
          if (logoY < 182) {
            if (logoY + logoHeight > 182)
              logoHeight = 182 - logoY; 
            this.gameGraphics.setClip(0, logoY, 176, logoHeight);
            this.gameGraphics.drawImage(this.titleImage, 0, logoY - logoTop, 0);
          } 
          if (this.transitionFrame == 5)
            playSound(0, 0, this.soundOn, 1); 
          if ((this.keyHeld & 0x310) != 0) {
            this.keyHeld = 0;
            stopPlayer(0);
            this.titleImage = null;
            this.menuBackImage = null;
            if (this.previousScreenType == 3) {
              this.nextScreenType = 3;
            } else {
              this.nextScreenType = 24;
            } 
          } 
        } else if (this.screenType == 24) {
          // language selection
          if (this.transitionFrame == 0) {
            this.screenSelection[this.screenType] = this.languageIndex;
            StringBuffer languages = new StringBuffer().append(this.midlet.getAppProperty("Kaolink-Language"));
            for (int i = 0; i < 5; i++)
              dialogStrings[i] = new StringBuffer().append(this.languageStrings[languages.charAt(i) - 48]); 
            loadText(this.midlet.getAppProperty("Kaolink-Language").indexOf(this.languageIndex + 48));
            if (this.previousScreenType == 21) {
              setCommands(this.startCommand, this.helpCommand);
            } else {
              setCommands(this.startCommand, null);
            } 
          } 
          int choice = runMenu(this.gameGraphics, 20, 5, 1, 1);
          if (choice == -1 && this.previousScreenType == 21) {
            this.nextScreenType = 21;
          } else if ((choice & 0x80) == 0) {
            this.languageIndex = (byte)(choice & 0x7F);
            loadText(this.midlet.getAppProperty("Kaolink-Language").indexOf(this.languageIndex + 48));
            if (this.previousScreenType == 21) {
              this.nextScreenType = 21;
            } else {
              this.nextScreenType = 3;
            } 
            saveSettings();
          } 
        } else if (this.screenType == 3) {
          // main menu
          if (this.tickCount == 0) {
            setCommands(this.startCommand, this.helpCommand);
            loadSettings();
          } 
          int choice = runMenu(this.gameGraphics, 44, 5, 1, 1);
          if (choice == -1) {
            this.nextScreenType = 2;
          } else if (choice == 0) {
            this.nextScreenType = 4;
          } else if (choice == 1) {
            this.nextScreenType = 21;
          } else if (choice == 2) {
            this.nextScreenType = 19;
          } else if (choice == 3) {
            this.nextScreenType = 15;
          } else if (choice == 4) {
            this.nextScreenType = 14;
          } 
        } else if (this.screenType == 8) {
          // world and level selection
          int unlocked = 0;
          if (this.tickCount == 0) {
            setCommands(this.startCommand, this.helpCommand);
            this.currentLevel = getSaveByte(169);
          } 
          if (this.menuBuilt == 0) {
            this.menuBuilt = 1;
            this.transitionStyle = 1;
            int y;
            if (this.difficultyMode == 0) {
              y = 155;
            } else {
              y = 11;
            } 
            buildMenuItem(this.gameGraphics, 31 + this.currentLevel / 5, 0, y, 1, 166, 0);
            this.menuFocus = 0;
            this.selectedIndex = this.currentLevel;
          } 
          drawMenuItem(0, false, 0);
          int centerY = this.menuDrawnX[1] + this.menuImages[0].getHeight() + 42 + 4 + (this.layoutHeights[6] >> 1);
          int world = this.currentLevel / 5;
          int stage = this.currentLevel % 5;
          int nextMask = 2;
          int prevMask = 1;
          int flags;
          int icon;
          if (this.difficultyMode == 0) {
            flags = 15;
            if (world == 0) {
              nextMask = 4;
              prevMask = 1;
            } 
            if (world == 1) {
              nextMask = 1;
              prevMask = 8;
            } 
            if (world == 2) {
              nextMask = 2;
              prevMask = 4;
            } 
            if (world < 2) {
              int nextWorld = world + 1;
              if (nextWorld > 2)
                nextWorld = 0; 
              int found = -1;
              for (int i = 0; i < 5; i++) {
                if (getSaveByte(124 + nextWorld * 5 + i) != 0)
                  found = i; 
              } 
              if (found == -1) {
                nextMask = 0;
                flags &= 0xFE;
              } 
            } 
            if (world == 0) {
              int lastWorld = 2;
              int found = -1;
              for (int i = 0; i < 5; i++) {
                if (getSaveByte(124 + lastWorld * 5 + i) != 0)
                  found = i; 
              } 
              if (found == -1) {
                prevMask = 0;
                flags &= 0xFD;
              } 
            } 
            if ((flags & 1) != 0 && (this.tickCount & 2) == 0) {
              int arrowX = 102;
              int arrowY = 71;
              int arrowSprite = 28;
              if (world == 1) {
                arrowX = 56;
                arrowY = 62;
                arrowSprite = 26;
              } 
              if (world == 2) {
                arrowX = 95;
                arrowY = 133;
                arrowSprite = 27;
              } 
              drawLayoutSprite(arrowX + (176 - this.menuBackImage.getWidth() >> 1), arrowY, arrowSprite, 0, this.gameGraphics, this.canvasGraphics, 176, 182);
            } 
            if ((flags & 2) != 0 && (this.tickCount & 2) == 0) {
              int arrowX = 45;
              int arrowY = 111;
              int arrowSprite = 26;
              if (world == 1) {
                arrowX = 122;
                arrowY = 88;
                arrowSprite = 29;
              } 
              if (world == 2) {
                arrowX = 43;
                arrowY = 90;
                arrowSprite = 28;
              } 
              drawLayoutSprite(arrowX + (176 - this.menuBackImage.getWidth() >> 1), arrowY, arrowSprite, 0, this.gameGraphics, this.canvasGraphics, 176, 182);
            } 
            int markerX = 59;
            int markerY = 85;
            if (world == 1) {
              markerX = 73;
              markerY = 11;
            } 
            if (world == 2) {
              markerX = 1;
              markerY = 103;
            } 
            drawLayoutSprite(markerX + (176 - this.menuBackImage.getWidth() >> 1), markerY, 3 + world, 0, this.gameGraphics, this.canvasGraphics, 176, 182);
            icon = -1;
            drawMenuItem(0, false, 0);
          } else {
            if (getSaveByte(124 + this.currentLevel - 1) != 0) {
              unlocked |= 1;
            } else {
              prevMask = 0;
            } 
            if (getSaveByte(124 + this.currentLevel + 1) != 0) {
              unlocked |= 2;
            } else {
              nextMask = 0;
            } 
            flags = unlocked | 4;
            if (stage == 0) {
              prevMask = 0;
              flags &= 0xFE;
            } 
            if (stage == 4) {
              nextMask = 0;
              flags &= 0xFD;
            } 
            icon = 6;
          } 
          int boxWidth = this.layoutWidths[6] - 1;
          int boxHeight = this.layoutHeights[6] - 1;
          int boxX = 176 - this.layoutWidths[6] >> 1;
          int boxY = centerY - (this.layoutHeights[6] >> 1);
          if (icon != -1) {
            if ((flags & 1) != 0 && (this.tickCount & 2) == 0)
              drawLayoutSprite((176 - this.layoutWidths[icon] >> 2) - (this.layoutWidths[13] >> 1), boxY + (this.layoutHeights[icon] - this.layoutHeights[13] >> 1), 13, 0, this.gameGraphics, this.canvasGraphics, 176, 182); 
            if ((flags & 2) != 0 && (this.tickCount & 2) == 0)
              drawLayoutSprite(176 - (176 - this.layoutWidths[icon] >> 2) - (this.layoutWidths[13] >> 1), boxY + (this.layoutHeights[icon] - this.layoutHeights[14] >> 1), 14, 0, this.gameGraphics, this.canvasGraphics, 176, 182); 
            drawLayoutSprite(176 - this.layoutWidths[icon] >> 1, boxY, icon, 0, this.gameGraphics, this.canvasGraphics, 176, 182);
            if ((flags & 4) == 0) {
              // hatch over a locked level
              this.gameGraphics.setColor(0);
              int endX = boxWidth + boxX;
              int endY = boxHeight + boxY;
              for (int px = boxX; px < endX; px += 2) {
                for (int py = boxY; py < endY; py += 2)
                  this.gameGraphics.drawLine(px, py, px + 1, py + 1); 
              } 
              drawLayoutSprite(88, centerY, 25, 0, this.gameGraphics, this.canvasGraphics, 176, 182);
            } 
          } 
          if (this.difficultyMode != 0) {
            this.gameGraphics.setColor(0);
            menuFont = Font.getFont(0, 0, 16);
            this.gameGraphics.setFont(menuFont);
            int textY = centerY - (this.layoutHeights[6] >> 1) - 42 + 0;
            String str = new StringBuffer().append(this.textLines[52].toString()).append(" ").append(Integer.toString(getSaveInt(this.currentLevel))).toString();
            this.gameGraphics.drawString(str, 176 - textWidth(menuFont, str) >> 1, textY, 0);
            textY += 21;
            String str1 = new StringBuffer().append(this.textLines[40]).append(" ").append(stage + 1).toString();
            this.gameGraphics.drawString(str1, 176 - textWidth(menuFont, str1) >> 1, textY, 0);
            byte status = getSaveByte(154 + this.currentLevel);
            if (status != 0) {
              if (status == 2) {
                String str2 = new StringBuffer().append(this.textLines[9]).append(" 0/1").toString();
                this.gameGraphics.drawString(str2, 176 - textWidth(menuFont, str2) >> 1, centerY + (this.layoutHeights[6] >> 1) + 2 + 1, 0);
              } 
              if (status == 3) {
                String str2 = new StringBuffer().append(this.textLines[9]).append(" 1/1").toString();
                this.gameGraphics.drawString(str2, 176 - textWidth(menuFont, str2) >> 1, centerY + (this.layoutHeights[6] >> 1) + 2 + 1, 0);
              } 
            } 
          } 
          if (this.transitionState == 1) {
            if ((this.keyPressedEdge & prevMask) != 0) {
              if (this.difficultyMode == 0) {
                stage = 0;
                if (--world < 0)
                  world = 2; 
              } else if (this.currentLevel > 0) {
                stage--;
              } 
            } else if ((this.keyPressedEdge & nextMask) != 0) {
              if (this.difficultyMode == 0) {
                stage = 0;
                if (++world > 2)
                  world = 0; 
              } else if (this.currentLevel < 14) {
                stage++;
              } 
            } 
            if ((this.keyPressedEdge & 0x110) != 0) {
              if ((flags & 4) != 0)
                if (this.difficultyMode == 0) {
                  this.difficultyMode++;
                  this.menuBuilt = 0;
                } else {
                  this.nextScreenType = 0;
                }  
              this.keyPressedEdge = 0;
              queueKeyUp(2047);
            } 
            if ((this.keyPressedEdge & 0x280) != 0) {
              if (this.difficultyMode == 0) {
                this.nextScreenType = 4;
              } else {
                this.difficultyMode--;
                this.menuBuilt = 0;
              } 
              this.keyPressedEdge = 0;
              queueKeyUp(2047);
            } 
            if (this.selectedIndex != this.currentLevel)
              this.menuBuilt = 0; 
          } 
          this.currentLevel = world * 5 + stage;
        } else if (this.screenType == 9) {
          // level results
          if (this.tickCount == 0) {
            setCommands(this.startCommand, null);
            this.screenSelection[this.screenType] = -1;
          } 
          this.selectedIndex = -1;
          if (runMenu(this.gameGraphics, 75, 1, 1, 0) == 1)
            if (getSaveByte(172) != 0) {
              this.nextScreenType = 8;
            } else {
              this.dialogId = -1;
              this.pendingAction = 4;
              this.nextScreenType = 13;
              setSaveByte(172, 1);
            }  
        } else if (this.screenType == 4) {
          int hasSave = 0;
          if (getSaveByte(124) != 0)
            hasSave = 1; 
          if (this.tickCount == 0) {
            setCommands(this.startCommand, this.helpCommand);
            this.screenSelection[this.screenType] = hasSave;
          } 
          int choice = runMenu(this.gameGraphics, 49, 1 + hasSave, 1, 1);
          if (choice == -1) {
            this.nextScreenType = 3;
          } else if (choice == 0) {
            this.nextScreenType = 5;
            if (hasSave == 0)
              this.nextScreenType = 11; 
          } else if (choice == 1) {
            this.nextScreenType = 8;
            this.difficultyMode = 0;
            this.currentLevel = getSaveByte(169);
          } 
        } else if (this.screenType == 5) {
          if (this.tickCount == 0)
            setCommands(this.startCommand, this.helpCommand); 
          int choice = runMenu(this.gameGraphics, 51, 1, 1, 0);
          if (choice == -1) {
            this.nextScreenType = 4;
          } else if (choice == 0) {
            this.nextScreenType = 11;
          } 
        } else if (this.screenType == 14) {
          // quit confirmation
          if (this.tickCount == 0)
            setCommands(this.startCommand, this.helpCommand); 
          int choice = runMenu(this.gameGraphics, 3, 2, 1, 1);
          if (choice == -1) {
            this.nextScreenType = 3;
          } else if (choice == 0) {
            this.nextScreenType = 3;
          } else if (choice == 1) {
            this.midlet.state = 0;
          } 
        } else if (this.screenType == 11) {
          // name entry
          if (this.tickCount == 0)
            setCommands(this.startCommand, this.helpCommand); 
          if (this.menuBuilt == 0) {
            this.menuBuilt = 1;
            this.transitionStyle = 1;
            buildMenuItem(this.gameGraphics, 62, 0, this.layoutHeights[17] + 19, 1, 166, 0);
            this.menuFocus = 0;
            this.selectedIndex = this.currentLevel;
          } 
          drawMenuItem(0, false, 0);
          int textY = this.menuDrawnX[1] + this.menuImages[0].getHeight() + 21 + 2;
          int edit = editText(getSaveChars(), 4);
          if ((edit & 0x80) == 0) {
            setSaveChars(this.editBuffer);
            writeSaveData();
          } 
          this.gameGraphics.setColor(0);
          menuFont = Font.getFont(0, 0, 16);
          this.gameGraphics.setFont(menuFont);
          int textX = 68;
          for (int i = 0; i < 4; i++) {
            if (i != this.editCursor || (this.tickCount & 4) == 0)
              this.gameGraphics.drawSubstring(this.editBuffer.toString(), i, 1, textX + i * 10, textY, 0); 
          } 
          if (edit == -1) {
            this.nextScreenType = 4;
          } else if (edit == 1) {
            this.nextScreenType = 12;
            this.dialogId = 57;
            this.dialogIcon = 9;
            this.difficultyMode = 0;
            resetSaveData();
            writeSaveData();
          } 
        } else if (this.screenType == 12) {
          if (this.tickCount == 0) {
            setCommands(this.startCommand, null);
            this.screenSelection[this.screenType] = -1;
          } 
          if (runMenu(this.gameGraphics, this.dialogId, 1, 1, 0) == 1) {
            if (this.dialogId != 57 && this.dialogId != 60) {
              this.nextScreenType = 13;
            } else {
              this.nextScreenType = 8;
            } 
            this.dialogId = -1;
          } 
        } else if (this.screenType == 13) {
          // picks the next pending dialog
          if (this.dialogId == -1) {
            this.nextScreenType = 9;
            if (this.pendingAction == 1) {
              this.dialogId = 56;
              this.dialogIcon = -1;
              this.nextScreenType = 12;
            } 
            if (this.pendingAction == 2) {
              this.dialogId = 19;
              this.dialogIcon = -1;
              if (getSaveByte(169) / 5 == 1) {
                dialogStrings[0] = new StringBuffer(new StringBuffer().append(this.textLines[31]).append(" ").toString());
                dialogStrings[1] = new StringBuffer(new StringBuffer().append(this.textLines[32]).append(" ").toString());
              } else {
                dialogStrings[0] = new StringBuffer(new StringBuffer().append(this.textLines[32]).append(" ").toString());
                dialogStrings[1] = new StringBuffer(new StringBuffer().append(this.textLines[33]).append(" ").toString());
              } 
              this.nextScreenType = 12;
              this.difficultyMode = 0;
            } 
            if (this.pendingAction == 3) {
              this.dialogId = 59;
              this.dialogIcon = -1;
              this.nextScreenType = 12;
            } 
            if (this.pendingAction == 4) {
              this.dialogId = 60;
              this.dialogIcon = -1;
              this.nextScreenType = 12;
            } 
            this.pendingAction = -1;
          } else {
            this.nextScreenType = 12;
          } 
        } else if (this.screenType == 10) {
          // in-game message
          if (this.tickCount == 0) {
            setCommands(this.startCommand, null);
            this.screenSelection[this.screenType] = -1;
          } 
          this.dialogId = -1;
          this.dialogIconY = 8;
          if (this.levelRequest == 3) {
            this.dialogId = 14;
            this.dialogIcon = 6;
          } else if (this.levelRequest == 20) {
            this.dialogId = 10;
            this.dialogIcon = 50;
          } else if (this.levelRequest == 21) {
            this.dialogId = 11;
            this.dialogIcon = 51;
          } else if (this.levelRequest == 22) {
            this.dialogId = 12;
            this.dialogIcon = 52;
          } else if (this.levelRequest == 23) {
            this.dialogId = 13;
            this.dialogIcon = 47;
            this.dialogIconY = 0;
          } else if (this.levelRequest == 6) {
            if (6 - getSaveByte(175) - 1 > 0) {
              this.dialogId = 15;
              this.dialogIcon = 2;
            } else {
              this.dialogId = 16;
              this.dialogIcon = 2;
            } 
          } else if (this.levelRequest == 14) {
            this.dialogId = 17;
            this.dialogIcon = 7;
          } else if (this.levelRequest == 5) {
            this.dialogId = 18;
            this.dialogIcon = 8;
          } else if (this.levelRequest == 99) {
            this.dialogId = 35;
            this.dialogIcon = -1;
          } 
          if (this.dialogId != -1 && runMenu(this.gameGraphics, this.dialogId, 1, 1, 0) == 1)
            this.nextScreenType = 0; 
        } else if (this.screenType == 6) {
          // pause menu
          if (this.transitionFrame == 0) {
            setCommands(this.startCommand, null);
            this.selectedIndex = 0;
          } 
          if (this.menuChoice == 1)
            result = runPopupMenu(this.gameGraphics, 1, 2, -1, 1); 
          if (this.menuChoice == 2)
            result = runPopupMenu(this.gameGraphics, 3, 2, -1, 1); 
          if (result == 0) {
            setCommands(this.menuCommand, null);
            this.nextScreenType = 0;
            this.screenType = 0;
            this.menuChoice = 0;
            resetKeys();
          } else if (result == 1 && this.menuChoice == 2) {
            this.gameOverFlag = 1;
            this.gameState = 90;
            this.nextScreenType = 0;
            this.screenType = 0;
            this.menuChoice = 0;
            resetKeys();
          } else if (result == 1 && this.menuChoice == 1) {
            this.selectedIndex = 0;
            this.menuChoice = 2;
            resetKeys();
          } 
        } else if (this.screenType == 7) {
          this.nextScreenType = 0;
          this.screenType = 0;
        } else if (this.screenType == 21) {
          // options
          if (this.tickCount == 0)
            setCommands(this.startCommand, this.helpCommand); 
          int count = 0;
          count++;
          int soundItem = count;
          count++;
          int choice = runMenu(this.gameGraphics, 71, count, 1, 1);
          if (choice == -1) {
            this.nextScreenType = 3;
          } else if (choice == 0) {
            this.nextScreenType = 24;
          } else if (choice == soundItem) {
            this.nextScreenType = 23;
          } 
        } else if (this.screenType == 19) {
          // help topics
          if (this.tickCount == 0)
            setCommands(this.startCommand, this.helpCommand); 
          int choice = runMenu(this.gameGraphics, 63, 2, 1, 1);
          if (choice == -1) {
            this.nextScreenType = 3;
          } else if ((choice & 0x80) == 0) {
            this.selectedIndex = choice & 0x7F;
            this.nextScreenType = 20;
          } 
        } else if (this.screenType == 23) {
          // sound on/off
          if (this.tickCount == 0) {
            setCommands(this.startCommand, this.helpCommand);
            this.screenSelection[23] = this.soundOn;
          } 
          int choice = runMenu(this.gameGraphics, 73, 2, 1, 1);
          if (choice == -1) {
            this.nextScreenType = 21;
          } else if ((choice & 0x80) == 0) {
            this.soundOn = this.selectedIndex;
            this.nextScreenType = 21;
            saveSettings();
          } 
        } else if (this.screenType == 20) {
          if (this.tickCount == 0)
            setCommands(null, this.helpCommand); 
          this.screenSelection[this.screenType] = -1;
          if (runMenu(this.gameGraphics, 65 + this.selectedIndex, 1, 1, 0) == -1)
            this.nextScreenType = 19; 
        } else if (this.screenType == 15) {
          if (this.tickCount == 0)
            setCommands(this.startCommand, this.helpCommand); 
          int choice = runMenu(this.gameGraphics, 67, 2, 1, 1);
          if (choice == -1)
            this.nextScreenType = 3; 
          if (choice == 0)
            this.nextScreenType = 16; 
          if (choice == 1)
            this.nextScreenType = 17; 
        } else if (this.screenType == 16 || this.screenType == 17) {
          if (this.tickCount == 0)
            setCommands(null, this.helpCommand); 
          this.screenSelection[this.screenType] = -1;
          if (this.screenType == 16)
            result = runMenu(this.gameGraphics, 69, 1, 1, 0); 
          if (this.screenType == 17)
            result = runMenu(this.gameGraphics, 70, 1, 1, 0); 
          if (result == -1)
            this.nextScreenType = 15; 
        } 
        if (this.screenType != 1 && this.screenType != 2 && this.transitionState == 2) {
          this.menuAnimOffset >>= 1;
          if (this.transitionFrame == 5) {
            this.menuAnimOffset = 0;
            this.menuBuilt = 0;
            this.previousScreenType = this.screenType;
            this.screenType = this.nextScreenType;
            this.transitionFrame = 0;
            this.transitionState = 0;
            this.menuItemCount = 0;
            this.transitionStyle = this.randomA.nextInt() % 4;
            if (this.transitionStyle < 0)
              this.transitionStyle = -this.transitionStyle; 
          } 
        } 
        this.transitionFrame++;
        System.gc();
        if (this.screenType == 0) {
          stopPlayer(0);
          if (this.gameState < 10) {
            setCommands(null, null);
          } else {
            setCommands(this.menuCommand, null);
          } 
          if (this.previousScreenType == 8 || this.previousScreenType == 4) {
            this.gameGraphics.setClip(0, 0, 176, 182);
            this.gameGraphics.drawImage(this.menuBackImage, 176 - this.menuBackImage.getWidth() >> 1, 0, 0);
          } 
          unloadMenu();
          if (this.previousScreenType != 18) {
            this.lastScreenType = 0;
            this.tickCount = -1;
          } 
        } else if (this.nextScreenType != this.screenType) {
          if (this.screenType != 2) {
            this.screenSelection[this.screenType] = this.selectedIndex;
            if (this.transitionState != 2) {
              this.transitionState = 2;
              this.transitionFrame = 0;
            } 
          } else {
            this.menuBuilt = 0;
            this.screenType = this.nextScreenType;
            this.transitionFrame = 0;
            this.transitionState = 0;
            this.menuItemCount = 0;
            this.transitionStyle = this.randomA.nextInt() % 4;
            if (this.transitionStyle < 0)
              this.transitionStyle = -this.transitionStyle; 
          } 
        } else if (this.selectedIndex != this.lastSelectedIndex) {
          this.lastSelectedIndex = this.selectedIndex;
        } 
      } else {
        if (this.gameGraphics == null)
          return; 
        this.frameInterval = 40L;
        writeSaveData();
        if (this.gameState >= 10 && (this.keyPressedEdge & 0x100) != 0) {
          this.menuChoice = 1;
          resetKeys();
          this.screenType = 6;
          this.nextScreenType = 6;
        } 
        if (this.gameState >= 10 && this.lastKeyCode == 35) {
          this.menuChoice = 1;
          resetKeys();
          this.screenType = 6;
          this.nextScreenType = 6;
        } 
        this.frameCounter++;
        if (this.gameState < 9) {
          // loading screen
          int y = 45;
          clearArea(16777215);
          this.gameGraphics.setClip(0, 0, 176, 182);
          this.gameGraphics.setColor(0);
          this.gameGraphics.fillRect(10, y, 156, 67);
          this.gameGraphics.setColor(0);
          this.gameGraphics.drawRect(10, y, 156, 67);
          y += 2;
          drawWrappedText(this.menuTexts[34], this.gameGraphics, 88, y, 17, 0, 0, 16, 19, 156, 16777215, 1, 0);
          y += 21;
          drawWrappedText(this.menuTexts[31 + this.currentLevel / 5], this.gameGraphics, 88, y, 17, 0, 0, 16, 19, 156, 16777215, 1, 0);
          y += 21;
          drawWrappedText(new StringBuffer(new StringBuffer().append(this.menuTexts[40]).append(" ").append(this.currentLevel % 5 + 1).toString()), this.gameGraphics, 88, y, 17, 0, 0, 16, 19, 156, 16777215, 1, 0);
          y += 21;
          drawProgressBar(10, 142, 156, 20, this.progressPercent, 50, 0, 30719, this.gameGraphics);
          System.gc();
        } 
        switch (this.gameState) {
          case 1:
            {
              int progress = loadSprites("anim", "spr");
              if (progress == 100)
                this.gameState++; 
              this.progressPercent = progress / 10;
              break;
            }
          case 2:
            {
              int progress = loadTiles(this.currentLevel);
              if (progress == 100)
                this.gameState++; 
              this.progressPercent = 10 + progress / 10;
              break;
            }
          case 3:
            {
              int progress = loadBackground(this.currentLevel, 0);
              if (progress == 100)
                this.gameState++; 
              this.progressPercent = 20 + progress / 10;
              break;
            }
          case 4:
            {
              int progress = loadObjects(this.currentLevel);
              if (progress == 100)
                this.gameState++; 
              this.progressPercent = 30 + progress / 10;
              break;
            }
          case 5:
            this.progressPercent = 50;
            this.gameState++;
            break;
          case 9:
            setSaveByte(139 + this.currentLevel, 1);
            setSaveByte(169, this.currentLevel);
            centerCamera(this.objX[this.playerObj], this.objY[this.playerObj]);
            this.timeLeft = this.mapWidth * 2;
            this.progressPercent = 0;
            setCommands(this.menuCommand, null);
            this.gameState++;
            break;
          case 10:
            if (this.paused)
              setCommands(this.menuCommand, null); 
            this.timeLeft--;
            collectVisible();
            updateObjects();
            followCamera(this.objX[this.playerObj], this.objY[this.playerObj]);
            setBackgroundOffset(this.cameraX, this.cameraY);
            drawBackground();
            drawTiles();
            drawObjects();
            break;
          case 90:
            // level finished or lost
            this.difficultyMode = 1;
            this.dialogIcon = -1;
            this.dialogId = -1;
            this.pendingAction = -1;
            this.screenType = 8;
            this.nextScreenType = 8;
            if (this.gameOverFlag + this.deathTimer <= 0) {
              if (this.specialFlag != 0) {
                if (this.exitObj == -1) {
                  setSaveByte(154 + this.currentLevel, 1);
                } else if (getSaveByte(154 + this.currentLevel) != 3) {
                  setSaveByte(154 + this.currentLevel, 2);
                } 
                setSaveByte(170, -1);
                if (this.currentLevel < 14) {
                  setSaveByte(169, this.currentLevel + 1);
                  if (getSaveByte(124 + this.currentLevel + 1) == 0) {
                    this.pendingAction = 1;
                    if ((this.currentLevel + 1) % 5 == 0)
                      this.pendingAction = 2; 
                  } 
                  setSaveByte(124 + this.currentLevel + 1, getSaveByte(124 + this.currentLevel + 1) + 1);
                } 
                this.screenType = 13;
                this.nextScreenType = 13;
              } 
              if (getSaveByte(154 + this.currentLevel) == 2) {
                if (this.savedTarget != -1) {
                  setSaveByte(175, getSaveByte(175) + 1);
                  addSaveEntry(this.currentLevel, this.savedTarget);
                  setSaveByte(154 + this.currentLevel, 3);
                  setSaveByte(174, -1);
                } else if (this.exitObj != -1 && getSaveByte(154 + this.currentLevel) != 3) {
                  this.dialogId = 58;
                  this.dialogIcon = -1;
                  dialogStrings[0] = new StringBuffer(new StringBuffer().append(Integer.toString(6 - getSaveByte(175))).append(" ").toString());
                  if (getSaveByte(173) == 0) {
                    setSaveByte(173, 1);
                    this.pendingAction = 3;
                  } 
                  if (this.pendingAction == 1)
                    this.pendingAction = -1; 
                } 
                if (getSaveByte(175) == 6) {
                  this.dialogId = 61;
                  this.dialogIcon = 7;
                  this.screenType = 12;
                  this.nextScreenType = 12;
                } 
              } 
            } 
            unloadObjects();
            unloadSprites();
            unloadTiles();
            unloadBackground();
            System.gc();
            this.gameState = 0;
            queueKeyUp(2047);
            writeSaveData();
            break;
          default:
            this.gameState++;
            break;
        } 
      } 
      this.paused = false;
    } 
    this.gameGraphics = null;
    this.canvasGraphics = null;
    this.midlet.ready = 0;
    if (this.keyHeld == 256 || this.keyHeld == 512)
      resetKeys(); 
  }
}
