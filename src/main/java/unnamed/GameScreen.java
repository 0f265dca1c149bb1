/*
 * Runs one side-scrolling fighting stage on a fixed 176 by 208 display. Over several ticks it
 * loads a tile map and an integer script for the stage. Each tick it steps the player and the
 * script-spawned enemies and allies, then paints a scrolling map, depth-sorted sprites and a HUD.
 * update() moves through a mode number (loading, play, transitions, game over, cleared,
 * sub-screens) and paint() draws by the same number, while key handlers set held-key bits that
 * update() turns into movement. World positions use four units per tile across and eight per tile
 * down, and the map, script and enemy image are only set part-way through loading, so the play
 * modes rely on that sequence having run.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseGraphics implements Screen {

   /**
    * Shared tick counter with several uses. startStage reads it as the loading step (20, 25, 30,
    * 50). The transition modes count it up or down to pace their bars. paint scales the loading
    * bar and the black bars from it, so changing one use shifts the others.
    */
   private int frame = 0;
   private Screen screen;
   /**
    * Default system font; the static block below touches its metrics once when the class loads.
    */
   private static Font font = Font.getFont(0, 0, 0);

   /**
    * Enemies, newest first. spawnUnit inserts at index 0 and gives effectList a matching entry at
    * the same index, so the two vectors must always be changed together.
    */
   private Vector enemies;
   private Vector allies;
   private Vector effects;
   /**
    * Rebuilt every tick by updateUnits with one Point3 per visible unit. It is kept sorted by
    * depth (world y), so paint draws units higher on the map before lower ones.
    */
   private Vector drawList;

   private Point3 drawEntry = null;

   /**
    * Centre of the view in world units: [0] in quarter tiles and [1] in eighth tiles. The buffered
    * view spans halfCols tile columns either side of viewPos[0] >> 2, and the halfRows tile rows
    * just above viewPos[1] >> 3.
    */
   private int[] viewPos = new int[2];
   /**
    * Shift amounts between tile indices and world units: x << 2 and y << 3. Every coordinate
    * formula in the class depends on these two values.
    */
   private byte shiftX = 2;
   private byte shiftY = 3;

   /**
    * While holding is on, moveHero keeps the view between scrollLimit and a point scrollRange
    * tiles to its left.
    */
   private boolean holding = false;
   private boolean unusedFlag = false;

   /**
    * Screen point where the view maps: x 96, and y one tile below the screen bottom. Both are set
    * in loadMap.
    */
   private int originX2;
   private int originY2;

   /**
    * scrollLimit is the view x recorded when holding starts. scrollRange is the number of tile
    * columns the view may scroll back to the left of that limit.
    */
   private int scrollLimit = 0;
   private int scrollRange = 20;

   /**
    * Tile columns on each side of the view centre, and tile rows drawn above the view row. loadMap
    * derives both from the tile size and clamps them to the map size.
    */
   private int halfCols;
   private int halfRows;

   private TileMap map;
   private Image mapBuffer = null;
   private Graphics bufferGraphics = null;
   /**
    * scrollPx counts horizontal scrolling in world x units since the last full redraw and sets the
    * ring-buffer offset in drawBackground. tileCol counts the whole tiles scrollPx has reached and
    * picks the buffer slot for each newly exposed column. viewX and viewY keep the view as it was
    * at loadMap.
    */
   private int scrollPx = 0;
   private int scrollPy = 0;
   private int viewX = 0;
   private int viewY = 0;
   private int tileCol = 0;
   private Image tileImage;

   /**
    * Movement latches. [0] is 1 for up and 2 for down; [1] is 1 for left and 2 for right; 0 means
    * none. update() sets them from held keys and reads them to move the player.
    */
   public int[] keyState = new int[2];
   public PlayerCharacter player;
   public Sprite manSprite = null;
   private Sprite magicSprite;
   private Sprite beLightSprite;
   private boolean magicActiveA = false;
   private boolean magicActiveB = false;
   private boolean requestRender = false;
   private boolean spareFlag = false;

   public Sprite fireSprite = null;
   public Sprite iceSprite = null;
   public Sprite windSprite = null;
   public Sprite earthSprite = null;
   public Sprite waterSprite = null;
   public Sprite lightSprite = null;
   public Sprite darkSprite = null;
   public Sprite healSprite = null;
   public Sprite buffSprite = null;
   public Sprite debuffSprite = null;
   public Sprite stunSprite = null;
   public Sprite boomSprite = null;
   public Sprite enemySprite = null;

   private Image enemyImage;

   public GameCanvas game;

   /**
    * Stage script as parsed integers. scriptPos is the next index runScript reads; startStage, the
    * gate and a restart each reset it to 0.
    */
   private int[] scriptData = null;
   private int[] scriptData2 = null;

   private int scriptIndexA = 0;
   private int scriptPos = 0;
   private int scriptIndexB = 0;

   private boolean scriptReady = true;

   /**
    * Trigger thresholds set by opcode -1. The script only runs while the view's tile column and
    * row are at least these values.
    */
   private int scriptMinX;
   private int scriptMaxX;
   private int scriptMinY;

   /**
    * Set by opcode -9 and raised by every spawn. Together with reserveA and reserveB it caps how
    * many enemies may exist before the script continues.
    */
   private int spawnCount = 0;
   /**
    * Recounted every tick. reserveA counts units in state 8 that had no block to spend; reserveB
    * counts units in state 7 that had no parry to spend.
    */
   private int reserveA = 0;
   private int reserveB = 0;

   /**
    * blockCount is raised by opcode -12 and spent by units in state 8. parryCount is raised when
    * the player's box overlaps a unit in state 7 and is spent by that unit.
    */
   private int blockCount = 0;
   private int parryCount = 0;

   /**
    * Enemy head bar filled by showHeadHit: the level, current HP and max HP of the last unit hit,
    * plus the cap, middle and portrait images.
    */
   private int headLevel = 0;
   private int headHp = 0;
   private int headMaxHp = 0;
   private Image headLeftImage = null;
   private Image headMidImage = null;
   private Image headRightImage = null;
   private Image headImage = null;
   private Sprite headSprite = null;

   private String[] scriptLines = null;

   /**
    * In mode 3, key presses advance waveProgress until it plus waveCount reaches waveLimit. At
    * that point waveCount rises and the wave ends.
    */
   private int waveCount = 0;
   private int waveLimit = 5;
   private int waveProgress = 0;

   private Image panelImage;
   private Image panelLeftImage;
   private Image panelRightImage;
   private Image digitImage;
   private Image faceImage;
   private Sprite faceSprite;
   private Image pkImage;

   /**
    * One BlankScreen per enemy, index-aligned with enemies; it is inserted and removed together
    * with its unit.
    */
   private Vector effectList = null;

   /**
    * Chooses which frame column drawCell uses for animated tiles: column 1 above 10, otherwise
    * column 2.
    */
   private int mapTier = 10;
   /**
    * Current screen state. update(), paint(), keyPressed() and keyReleased() each switch on it,
    * and setMode is where it changes.
    */
   private int mode = 0;
   private boolean waveActive = false;
   public int lastMode = 0;
   private boolean restartFlag = false;
   private boolean darkScreen = false;
   private boolean paused = false;
   private boolean speedUp = false;

   public Random random;

   private Image lostImage;
   private Image continueImage;
   private Image backImage;

   /**
    * flashFrames is the number of frames left of a full black overlay, counted down in
    * drawBackground. shakeTicks and shakeOffset drive the vertical screen shake in update().
    */
   private int flashFrames = 0;
   private int shakeTicks = 0;
   private int shakeOffset = 0;
   private int menuItem = 0;

   private Sprite pkSprite;

   private Image manImage;
   private Image faceIntSmall;

   /**
    * Combo counter. Each hit through showHeadHit adds one and restarts hitTimer at 20; when the
    * timer runs out updateUnits zeroes the count. It raises player damage and is drawn as the hits
    * number.
    */
   private int hitCount = 0;
   private int hitTimer = 0;

   private Image hitsImage;
   private Image hitsNumber;
   private Image hitsNumberBig;
   private Image faceIntImage;
   private Image numberImage;
   private Image gateImage;
   private Sprite gateSprite;

   /**
    * World position of the gate marker (layer 1 value 8); used each frame to place gateSprite.
    */
   private int[] gatePos = new int[2];
   /**
    * Top-left corner of the hits counter overlay.
    */
   private int hitsX = 75;
   private int hitsY = 25;
   private int tileW = 0;
   private int tileH = 0;
   private int drawX = 0;
   private int drawY = 0;
   /**
    * 0 while redrawMap fills the buffer and 1 after it. drawCell shifts its x left by one buffer
    * width per pass.
    */
   private int bufferPass = 0;

   static {
      // The results are discarded; these calls only touch the font metrics once when the class is
      // loaded.
      GameScreen.font.stringWidth("中");
      GameScreen.font.getHeight();
   }

   public GameScreen(GameCanvas game) {
      // These five images are loaded and their references are not kept.
      loadImage("/image_face_key_star.png");
      loadImage("/image_face_key_pund.png");
      loadImage("/image_face_key_0.png");
      loadImage("/image_face_key_1.png");
      loadImage("/image_face_key_2.png");

      this.numberImage = loadImage("/number.png");

      this.gateImage = loadImage("/gate.png");
      this.gateSprite = createSprite("/gate.sprite", this.gateImage, true);

      this.faceIntImage = loadImage("/face_int1.png");
      this.faceIntSmall = loadImage("/face_int_s.png");

      this.pkImage = loadImage("/pk.png");
      this.pkSprite = createSprite("/pk.sprite", this.pkImage, true);
      // Hit-spark sprite. paint moves it onto each struck unit, so this first position only holds
      // until then.
      this.pkSprite.setPosition(88, 104);

      this.game = game;
      this.random = new Random();
      this.effectList = new Vector();
      this.panelImage = loadImage("/ui_black.png");
      this.panelLeftImage = loadImage("/ui_black_left.png");
      this.panelRightImage = loadImage("/ui_black_right.png");
      this.digitImage = loadImage("/ui_123.png");
      this.faceImage = loadImage("/ui_face.png");
      this.faceSprite = createSprite("/ui_face.sprite", this.faceImage, true);
      this.faceSprite.setPosition(0, 208);
      this.beLightSprite = new Sprite("/pk_befire_belight.sprite",
            "/pk_befire_belight.png");
      this.beLightSprite.looping = true;
      this.manImage = loadImage("/man/manme.png");
      this.manSprite = new Sprite("/man/manme.sprite", this.manImage);
      this.magicSprite = new Sprite("/magic_4_8.sprite", "/magic_4_8.png");
      // The player must exist before startStage and loadMap run, because loadMap places it on the
      // map's start marker.
      this.player = new PlayerCharacter((byte) -1, this);
      this.headLeftImage = loadImage("/image_head_enemy_left.png");
      this.headMidImage = loadImage("/image_head_enemy_.png");
      this.headRightImage = loadImage("/image_head_enemy_right.png");
      this.headImage = loadImage("/image_head_enemy.png");
      this.headSprite = createSprite("/image_head_enemy.sprite",
            this.headImage, true);
      this.headSprite.setPosition(-64, 0);
      this.enemies = new Vector();
      this.allies = new Vector();
      this.effects = new Vector();
      this.drawList = new Vector();

      // frame is still 0 here, so this call only moves the loading counter to 1. The real loading
      // happens as update() keeps calling startStage in mode 0.
      this.startStage(game.savedLevel);

      this.player.setDirection((byte) 0);

      this.lostImage = loadImage("/imageLost.png");
      this.continueImage = loadImage("/imageContinu.png");
      this.backImage = loadImage("/imageBack.png");
      this.hitsImage = loadImage("/image_hits.png");
      this.hitsNumber = loadImage("/image_hits_number.png");
      this.hitsNumberBig = loadImage("/image_hits_number_b.png");
   }

   // Loads the stage step by step, one step per call while the loading bar runs.
   private void startStage(final int mapIndex) {
      // Each call advances frame once and acts only on exact values, so update() must call this
      // every tick in mode 0 and frame has to pass through each step. Step 20 clears the previous
      // stage and 25 parses the script and builds the map. Step 30 loads the enemy image and 50
      // ends loading. The remaining listed steps only request garbage collection.
      ++this.frame;
      if (this.frame == 20) {
         this.player.setCommand((byte) 0);
         this.enemies.removeAllElements();
         this.allies.removeAllElements();
         this.effects.removeAllElements();
         this.drawList.removeAllElements();
         this.effectList.removeAllElements();
         this.map = null;
         this.scriptLines = null;
         this.scriptData = null;
         this.scriptData2 = null;
         this.scriptPos = 0;
         this.scriptIndexB = 0;
         this.scriptReady = true;
         this.scriptMinX = 0;
         this.scriptMaxX = 0;
         this.scriptMinY = 0;
         this.spawnCount = 0;
         this.reserveA = 0;
         this.reserveB = 0;
         this.blockCount = 0;
         this.parryCount = 0;
         this.waveCount = 0;
         this.waveLimit = 5;
         this.waveProgress = 0;
         // Resetting the head bar raises hitCount and hitTimer, so both are zeroed after this
         // call. Reversing the order would start the stage with a one-hit combo already counted.
         this.showHeadHit(0, 0, 10, 0);
         this.player.setState(0);
         this.keyState[0] = 0;
         this.keyState[1] = 0;
         this.hitCount = 0;
         this.hitTimer = 0;
         return;
      }
      if (this.frame == 23) {
         System.gc();
         return;
      }
      if (this.frame == 25) {
         // Stages 1 to 5 share one tile image, 6 to 9 a second, and stage 10 its own. Any other
         // index leaves map and scriptData null from step 20.
         switch (mapIndex) {
            case 1: {
               this.scriptData = this.parseIntList("/script/script1.txt");
               this.loadMap("/script/map1", "/script/map1");
               break;
            }
            case 2: {
               this.scriptData = this.parseIntList("/script/script2.txt");
               this.loadMap("/script/map2", "/script/map1");
               break;
            }
            case 3: {
               this.scriptData = this.parseIntList("/script/script3.txt");
               this.loadMap("/script/map3", "/script/map1");
               break;
            }
            case 4: {
               this.scriptData = this.parseIntList("/script/script4.txt");
               this.loadMap("/script/map4", "/script/map1");
               break;
            }
            case 5: {
               this.scriptData = this.parseIntList("/script/script5.txt");
               this.loadMap("/script/map5", "/script/map1");
               break;
            }
            case 6: {
               this.scriptData = this.parseIntList("/script/script6.txt");
               this.loadMap("/script/map6", "/script/map2");
               break;
            }
            case 7: {
               this.scriptData = this.parseIntList("/script/script7.txt");
               this.loadMap("/script/map7", "/script/map2");
               break;
            }
            case 8: {
               this.scriptData = this.parseIntList("/script/script8.txt");
               this.loadMap("/script/map8", "/script/map2");
               break;
            }
            case 9: {
               this.scriptData = this.parseIntList("/script/script9.txt");
               this.loadMap("/script/map9", "/script/map2");
               break;
            }
            case 10: {
               this.scriptData = this.parseIntList("/script/script10.txt");
               this.loadMap("/script/map10", "/script/map10");
               break;
            }
         }
         return;
      }
      if (this.frame == 28) {
         System.gc();
         return;
      }
      if (this.frame == 30) {
         this.enemyImage = loadImage("/man/e0.png");
         System.gc();
         return;
      }
      if (this.frame == 33) {
         System.gc();
         return;
      }
      // End of loading. frame is set to 10 so mode 10 can count it back down while its black bars
      // open, and restartFlag lets mode 10 switch into play. Progress and the player's save array
      // are written here.
      if (this.frame == 50) {
         this.frame = 10;
         if (this.mode != 10) {
            this.setMode(10);
         }
         this.restartFlag = true;
         System.gc();
         this.game.saveProgress();
         GameCanvas.saveLevelData(this.player.toSaveArray());
      }
   }

   private void showHeadHit(final int action, final int hp, final int maxHp,
         final int level) {
      // Negative actions are ignored. Otherwise the head sprite plays the action, the shown stats
      // are replaced, and the combo grows by one with its 20-tick window restarted.
      if (action >= 0) {
         this.headSprite.playAction((byte) action);
         this.headHp = hp;
         this.headMaxHp = maxHp;
         this.headLevel = level;
         ++this.hitCount;
         this.hitTimer = 20;
      }
   }

   static int[] parseIntList(final String resourceName) {
      final String[] readTokens;
      // The first token is skipped and all the others must parse as ints. A ';' anywhere after the
      // first comma becomes its own token and makes Integer.parseInt throw. Example: the text
      // 4,-1,3,5, gives tokens 4, -1, 3, 5 and returns {-1, 3, 5}.
      final int[] array = new int[(readTokens = readTokens(resourceName)).length - 1];
      for (int i = 1; i < readTokens.length; ++i) {
         array[i - 1] = Integer.parseInt(readTokens[i]);
      }
      return array;
   }

   private static String[] readTokens(final String resourceName) {
      // Two passes over the whole resource. The first pass turns CR and LF into spaces and counts
      // tokens, one per comma and two per semicolon. The second cuts tokens at those separators,
      // trims them, and stores ';' as a token of its own. Bytes after the last separator are not
      // emitted.
      int tokenCount = 0;
      String[] array = null;
      final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      try {
         final InputStream resourceAsStream = GameScreen.class.getResourceAsStream(resourceName);
         int next;
         while ((next = resourceAsStream.read()) != -1) {
            byteArrayOutputStream.write(next);
         }
         // The same stream is reused to collect token bytes, so it is emptied right after the
         // copy.
         final byte[] byteArray = byteArrayOutputStream.toByteArray();
         byteArrayOutputStream.reset();
         for (int i = 0; i < byteArray.length; ++i) {
            if (byteArray[i] == 13 || byteArray[i] == 10) {
               byteArray[i] = 32;
            }
            if (byteArray[i] == 44) {
               ++tokenCount;
            }
            if (byteArray[i] == 59) {
               tokenCount += 2;
            }
         }
         // Sized exactly from the first pass; in the loop below each separator fills one or two
         // slots in file order.
         array = new String[tokenCount];
         int index = 0;
         for (int j = 0; j < byteArray.length; ++j) {
            if (byteArray[j] == 44) {
               array[index++] = new String(byteArrayOutputStream.toByteArray(),
                     "UTF-8").trim();
               byteArrayOutputStream.reset();
            } else if (byteArray[j] == 59) {
               array[index++] = new String(byteArrayOutputStream.toByteArray(),
                     "UTF-8").trim();
               array[index++] = ";";
               byteArrayOutputStream.reset();
            } else {
               byteArrayOutputStream.write(byteArray[j]);
            }
         }
         resourceAsStream.close();
         byteArrayOutputStream.close();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
      return array;
   }

   public final void idle() {
   }

   // Runs the stage script: negative values are opcodes followed by their arguments.
   private void runScript(final boolean active) {
      // Does nothing when inactive or when scriptPos is at or past the last element. -1 x y sets
      // the trigger thresholds; -2 pauses until the next active call; -3 reads nine values, skips
      // the first, and spawns a unit with tile coordinates converted to world units. -4 and -5
      // start and stop holding; -9 n sets spawnCount; -12 adds a block; -14 and -21 skip four and
      // five values; -16 stops without advancing; -17 n sets flashFrames; -20 enters the cleared
      // mode.
      if (active && this.scriptPos < this.scriptData.length - 1) {
         final int[] script = this.scriptData;
         for (int i = this.scriptPos; i < script.length; ++i) {
            // Prints every value read to standard output.
            System.out.println("读取固定脚本 ：" + script[i]);
            if (script[i] == -1) {
               // Example: -1, 12, 3 makes later calls wait until the view reaches tile column 12
               // and row 3 or beyond. The loop still goes on reading the next value in this same
               // call.
               this.scriptMinX = script[i + 1];
               this.scriptMinY = script[i + 2];
               i += 2;
               this.scriptPos = i + 1;
            } else if (script[i] == -2) {
               // Returning with scriptPos just past -2 means the next active call starts after it.
               // Each -2 therefore waits until the spawn condition in update() holds again.
               this.scriptPos = i + 1;
               return;
            } else if (script[i] == -3) {
               // The x values are shifted by 2 and the y values by 3 to turn tile coordinates into
               // world units. For example, tile column 5 becomes x 20 and tile row 5 becomes y 40.
               this.spawnUnit(script[i + 2], script[i + 3], script[i + 4],
                     script[i + 5], script[i + 6] << this.shiftX,
                     script[i + 7] << this.shiftY, script[i + 8] << this.shiftX,
                     script[i + 9] << this.shiftY);
               i += 9;
               this.scriptPos = i + 1;
            } else if (script[i] == -4) {
               this.setHolding(true);
               ++this.scriptPos;
            } else if (script[i] == -5) {
               this.setHolding(false);
               ++this.scriptPos;
            } else if (script[i] == -9) {
               this.spawnCount = script[i + 1];
               ++i;
               this.scriptPos = i + 1;
            } else if (script[i] == -12) {
               ++this.blockCount;
               ++this.scriptPos;
            } else if (script[i] == -14) {
               i += 4;
               this.scriptPos = i + 1;
            } else {
               // scriptPos is left on the -16, so every later call returns here and the script
               // goes no further.
               if (script[i] == -16) {
                  return;
               }
               if (script[i] == -17) {
                  this.flashFrames = script[i + 1];
                  this.scriptPos = i + 1;
               } else {
                  if (script[i] == -20) {
                     // The cleared mode keeps updating units, paints the end message, and leaves
                     // through switchScreen(3) on any key.
                     if (this.mode != 11) {
                        this.setMode(11);
                     }
                     return;
                  }
                  if (script[i] == -21) {
                     i += 5;
                     this.scriptPos = i + 1;
                  }
               }
            }
         }
      }
   }

   private void setHolding(final boolean holding) {
      // Entering hold records the current view x as the right scroll limit. Leaving it keeps the
      // old value, which moveHero only reads while holding.
      if ((this.holding = holding)) {
         this.scrollLimit = this.viewPos[0];
      }
   }

   private void spawnUnit(final int unitPage, final int unitLevel,
         final int power, final int state, final int targetX,
         final int targetY, final int posX, final int posY) {
      // The shared enemySprite field is replaced on every spawn.
      this.enemySprite = new Sprite("/man/e0.sprite", this.enemyImage);
      // Each spawned unit is a PlayerActor on side 0. That side is later passed to showHeadHit as
      // the head sprite's action.
      final Actor unit = new PlayerActor((byte) 0, this);
      unit.setSide(0);
      unit.setStats(unitLevel, power);
      unit.setState(state);
      unit.setBounds(targetX, targetY, posX, posY);
      ++this.spawnCount;
      // The BlankScreen goes to index 0, as the unit does below, which keeps effectList aligned
      // with enemies. updateUnits removes both at the same index, and updateUnit reads effectList
      // by the unit's index.
      this.effectList.insertElementAt(new BlankScreen(), 0);
      // This overrides the script's state argument, so every spawned unit starts in state 0.
      unit.setState(0);
      // Turns the unit toward the player: direction 0 when it stands left of the player, else 2.
      // The movement code pairs direction 0 with moving toward larger x.
      if (unit.getPosX() < this.player.getPosX()) {
         unit.setDirection((byte) 0);
      } else {
         unit.setDirection((byte) 2);
      }
      // Both branches put the unit at index 0.
      if (this.enemies.size() <= 0) {
         this.enemies.addElement(unit);
         return;
      }
      this.enemies.insertElementAt(unit, 0);
   }

   private void loadMap(final String layerFile, final String imageFile) {
      // Layers are indexed [column][row]. Layer 0 holds base tiles and layer 1 holds markers and
      // blockers. Layer-1 values under 10 are passable to every movement check, 8 marks the gate,
      // 9 the player start, and values above 10 are also drawn as tiles.
      this.map = new TileMap(layerFile);
      this.tileW = this.map.tileWidth;
      this.tileH = this.map.tileHeight;
      // With 16-pixel tiles: halfCols = (176 / 16 + 2) >> 1 = 6 and halfRows = (208 + 32) / 16 =
      // 15. Both are then clamped so the drawn area never exceeds the map.
      this.halfCols = 176 / this.tileW + 2 >> 1;
      this.halfRows = (208 + 2 * this.tileH) / this.tileH;
      if (this.halfCols << 1 > this.map.mapWidth) {
         this.halfCols = this.map.mapWidth >> 1;
      }
      if (this.halfRows > this.map.mapHeight) {
         this.halfRows = this.map.mapHeight;
      }
      // The view centre maps to screen x 96, and its row anchor sits one tile below the screen
      // bottom.
      this.originX2 = 96;
      this.originY2 = 208 + this.tileH;
      // The view starts at the map's top-left. With halfCols 6 and halfRows 15, viewPos becomes
      // (26, 120), which is tile column 6 and row 15.
      this.viewPos[0] = (this.halfCols << this.shiftX) + 2;
      this.viewPos[1] = this.halfRows << this.shiftY;
      this.viewX = this.viewPos[0];
      this.viewY = this.viewPos[1];
      // break only ends the row scan. With several start markers, the one in the highest column is
      // used.
      for (int i = 0; i < this.map.layers[1].length; ++i) {
         for (int j = 0; j < this.map.layers[1][0].length; ++j) {
            if (this.map.layers[1][i][j] == 9) {
               this.player.setPosX(i << this.shiftX);
               this.player.setPosY(j << this.shiftY);
               // Screen x is the origin, minus the view centre in pixels, plus the player's x in
               // pixels; world x times tileW >> 2 converts to pixels. Example with tileW 16,
               // viewPos[0] 26 and posX 40: 96 - 104 + 160 = 152. The y part works the same way
               // with >> 3, plus 4 pixels.
               this.player.setScreenPosition(this.originX2
                     - (this.viewPos[0] * this.tileW >> this.shiftX)
                     + (this.player.getPosX() * this.tileW >> this.shiftX),
                     this.originY2
                     - (this.viewPos[1] * this.tileH >> this.shiftY)
                     + (this.player.getPosY() * this.tileH >> this.shiftY) + 4);
               break;
            }
         }
      }
      for (int k = 0; k < this.map.layers[1].length; ++k) {
         for (int l = 0; l < this.map.layers[1][0].length; ++l) {
            if (this.map.layers[1][k][l] == 8) {
               this.gatePos[0] = k << this.shiftX;
               this.gatePos[1] = l << this.shiftY;
               break;
            }
         }
      }
      this.tileImage = loadImage(imageFile + ".png");
      // The buffer holds 2 * halfCols columns and halfRows - 1 rows. With 16-pixel tiles and 6/15
      // that is 192 by 224 pixels, wider than the 176-pixel screen.
      this.mapBuffer = Image.createImage(2 * this.halfCols * this.tileW,
            this.halfRows * this.tileH - this.tileH);
      this.bufferGraphics = this.mapBuffer.getGraphics();
      // Needs tileImage and bufferGraphics to be set, which is why it comes last.
      this.redrawMap();
   }

   private void redrawMap() {
      // A full redraw resets the scroll counters, so drawCell writes each column at its unwrapped
      // position.
      this.scrollPx = 0;
      this.scrollPy = 0;
      this.tileCol = 0;
      this.bufferPass = 0;
      // Rows run from viewRow - halfRows to viewRow - 1, and columns from viewCol - halfCols to
      // viewCol + halfCols - 1. Example: viewPos (26, 120) with halfCols 6 and halfRows 15 covers
      // columns 0 to 11 and rows 0 to 14.
      for (int i = (this.viewPos[1] >> this.shiftY) - this.halfRows; i < this.halfRows + (this.viewPos[1]
            >> this.shiftY) - this.halfRows; ++i) {
         for (int j = (this.viewPos[0] >> this.shiftX)
               - this.halfCols; j < this.halfCols + (this.viewPos[0]
                     >> this.shiftX); ++j) {
            if (this.map.layers[0][j][i] >= 0) {
               this.drawCell(this.bufferGraphics, this.map.layers[0][j][i], j, i);
            }
            // Layer-1 values up to 10 are markers or plain blockers and are not drawn.
            if (this.map.layers[1][j][i] > 10) {
               this.drawCell(this.bufferGraphics, this.map.layers[1][j][i], j, i);
            }
         }
      }
      this.bufferPass = 1;
   }

   public final void update() {
      // After shakeScreen sets 4 ticks, the offsets run 5, -3, 0, 1, then stay at 0 until the next
      // shake. Unit and player screen y, and the map draw, add this offset.
      if (this.shakeTicks > 3) {
         this.shakeOffset = 5;
         --this.shakeTicks;
      } else if (this.shakeTicks > 2) {
         this.shakeOffset = -3;
         --this.shakeTicks;
      } else if (this.shakeTicks > 1) {
         this.shakeOffset = 0;
         --this.shakeTicks;
      } else if (this.shakeTicks > 0) {
         this.shakeOffset = 1;
         --this.shakeTicks;
      } else {
         this.shakeOffset = 0;
      }
      // Mode 0 loads; modes 1, 11 and 12 only update units; mode 2 is play; mode 3 refills HP and
      // returns to play. Modes 7 and 9 count frame up, modes 8 and 10 count it down, and each
      // switches mode when its count ends.
      switch (this.mode) {
         case 0: {
            System.out.println("gameManager.int_map = " + this.game.savedLevel);
            this.startStage(this.game.savedLevel);
            break;
         }
         case 1: {
            this.updateUnits();
            break;
         }
         case 2: {
            // Negative HP is pulled up to 0 before anything else reads it this tick.
            if (this.player.getHp() < 0) {
               this.player.setHp(0);
            }
            // The script runs only while the enemy count is at most spawnCount plus both reserves,
            // and the view has reached the trigger column and row from opcode -1.
            this.runScript(
                  this.enemies.size() <= this.spawnCount + this.reserveA + this.reserveB
                        && this.viewPos[0] >> this.shiftX >= this.scriptMinX
                        && this.viewPos[1] >> this.shiftY >= this.scriptMinY);
            // Input is read only while the player is in state 0. heldKeys is compared for
            // equality, so each branch needs exactly one of the bits 1, 2, 4 or 8 held. Bits 1 and
            // 2 latch up and down; 4 and 8 latch left and right.
            if (this.player.getState() == 0) {
               switch (this.player.command) {
                  case 0: {
                     this.setPaused(false);
                     this.setSpeedUp(false);
                     if (this.heldKeys == 2) {
                        if (this.keyState[0] != 2) {
                           this.keyState[0] = 2;
                           this.player.setCommand((byte) 2);
                        }
                        break;
                     }
                     if (this.heldKeys == 1) {
                        if (this.keyState[0] != 1) {
                           this.keyState[0] = 1;
                        }
                        this.player.setCommand((byte) 2);
                        break;
                     }
                     if (this.heldKeys == 8) {
                        // Right while the player's mode is 2 turns it to direction 0 without
                        // latching; left in mode 0 turns it to direction 2. In every one of these
                        // branches the command becomes 2, which the next tick handles as moving.
                        if (this.player.mode == 2) {
                           this.player.setDirection((byte) 0);
                        } else if (this.keyState[1] != 2) {
                           this.keyState[1] = 2;
                        }
                        this.player.setCommand((byte) 2);
                        break;
                     }
                     if (this.heldKeys == 4) {
                        if (this.player.mode == 0) {
                           this.player.setDirection((byte) 2);
                        } else if (this.keyState[1] != 1) {
                           this.keyState[1] = 1;
                        }
                        this.player.setCommand((byte) 2);
                        break;
                     }
                     break;
                  }
                  case 2: {
                     // While moving, held keys refresh the latches, and releasing every key
                     // returns to command 0. The latches are not cleared here, so a direction
                     // stays set until the player stops.
                     switch (this.heldKeys) {
                        case 0: {
                           this.player.setCommand((byte) 0);
                           break;
                        }
                        case 1: {
                           this.keyState[0] = 1;
                           break;
                        }
                        case 2: {
                           this.keyState[0] = 2;
                           break;
                        }
                        case 4: {
                           this.keyState[1] = 1;
                           break;
                        }
                        case 8: {
                           this.keyState[1] = 2;
                           break;
                        }
                     }
                     // A vertical step of 2 world units is a quarter tile, because y uses eight
                     // units per tile.
                     if (this.keyState[0] == 1) {
                        this.moveVertical(-2);
                     } else if (this.keyState[0] == 2) {
                        this.moveVertical(2);
                     } else if (this.keyState[1] == 0) {
                        this.player.setCommand((byte) 0);
                     }
                     if (this.keyState[1] == 1) {
                        // Horizontal moves are refused within 30 pixels of either screen edge (x
                        // 30 and 146 on the 176-pixel screen). A step of 2 is half a tile.
                        if (this.player.getScreenX() > 30) {
                           this.moveHero(-2);
                        }
                        if (this.player.mode == 0) {
                           this.player.setDirection((byte) 2);
                        }
                     } else if (this.keyState[1] == 2) {
                        if (this.player.getScreenX() < 146) {
                           this.moveHero(2);
                        }
                        if (this.player.mode == 2) {
                           this.player.setDirection((byte) 0);
                        }
                     } else if (this.keyState[0] == 0) {
                        this.player.setCommand((byte) 0);
                     }
                     break;
                  }
                  // Command 6 moves to the game-over mode, whose keys restart the stage or leave.
                  case 6: {
                     System.out.println("over ");
                     if (this.mode != 6) {
                        this.setMode(6);
                     }
                     break;
                  }
               }
            }
            this.updateUnits();
            break;
         }
         case 3: {
            // Mode 3 revives a player with no HP and switches back to play. It then falls through
            // into case 12, so units still update this tick.
            if (this.player.getHp() <= 0) {
               this.player.setHp(this.player.getMaxHp());
            }
            this.setMode(2);
         }
         case 12: {
            this.updateUnits();
            break;
         }
         case 7: {
            // Counts frame up to 5, then hands over to mode 3. Meanwhile paint draws a black top
            // bar frame * 10 pixels high.
            if (this.frame < 5) {
               ++this.frame;
               break;
            }
            if (this.mode != 3) {
               this.setMode(3);
            }
            break;
         }
         case 8: {
            // Counts frame down to 0, then resumes play with the player's state reset to 0.
            if (this.frame > 0) {
               --this.frame;
               break;
            }
            if (this.mode != 2) {
               this.setMode(2);
               this.player.setState(0);
            }
            break;
         }
         case 9: {
            // Entered from the gate. frame climbs to 10 while the black bars close, then mode 0
            // loads the next stage index; its startStage continues from frame 11.
            if (this.frame < 10) {
               ++this.frame;
               break;
            }
            ++this.game.savedLevel;
            if (this.mode != 0) {
               this.setMode(0);
            }
            break;
         }
         case 10: {
            // Counts down from the 10 that loading leaves, opening the black bars. It then starts
            // play once, if loading set restartFlag.
            if (this.frame > 0) {
               --this.frame;
               break;
            }
            if (this.restartFlag && this.mode != 2) {
               this.restartFlag = false;
               this.setMode(2);
            }
            break;
         }
         case 11: {
            this.updateUnits();
            break;
         }
      }
      // Requests garbage collection on the last frame of a flash.
      if (this.flashFrames == 1) {
         System.gc();
      }
   }

   private void updateUnits() {
      // Scans from the end and removes at most one hidden enemy per tick, granting its experience
      // first. The effectList entry at the same index goes too, keeping both vectors aligned.
      for (int i = this.enemies.size() - 1; i >= 0; --i) {
         final Actor actor = (Actor) this.enemies.elementAt(i);
         if (!actor.isVisible()) {
            this.player.gainExperience(actor.getExperienceReward(this.player.getLevel()));
            this.enemies.removeElementAt(i);
            this.effectList.removeElementAt(i);
            break;
         }
      }
      this.player.update();
      // Same world-to-screen formula as in loadMap, plus the shake offset.
      this.player.setScreenPosition(this.originX2
            - (this.viewPos[0] * this.tileW >> this.shiftX)
            + (this.player.getPosX() * this.tileW >> this.shiftX),
            this.originY2
            - (this.viewPos[1] * this.tileH >> this.shiftY)
            + (this.player.getPosY() * this.tileH >> this.shiftY) + 4 + this.shakeOffset);
      // Standing on a gate cell (layer 1 value 8) rewinds the script, clears held keys and starts
      // the stage-exit transition.
      if (this.map.layers[1][this.player.getPosX() >> this.shiftX][this.player.getPosY()
            >> this.shiftY] == 8) {
         this.scriptPos = 0;
         this.waveCount = 0;
         this.onHide();
         if (this.mode != 9) {
            this.setMode(9);
         }
      }
      // The draw list is rebuilt from scratch. The player goes in first as type 3 with index 100,
      // so insertDraw always has at least one entry to compare against.
      this.drawList.removeAllElements();
      this.drawEntry = null;
      this.drawEntry = new Point3();
      this.drawEntry.index = 100;
      this.drawEntry.depth = this.player.getPosY();
      this.drawEntry.type = 3;
      this.drawList.addElement(this.drawEntry);
      this.drawEntry = null;
      // The reserves are recounted by updateUnit from units in states 8 and 7.
      this.reserveA = 0;
      this.reserveB = 0;
      // Only enemies at index spawnCount and above are processed. Each one gets a fresh type-0
      // Point3 holding its enemies index, and updateUnit sets its depth and inserts it.
      for (int i = this.spawnCount; i < this.enemies.size(); ++i) {
         final Actor actor2 = (Actor) this.enemies.elementAt(i);
         if (actor2.isVisible()) {
            this.resetUnitState(actor2);
            this.drawEntry = new Point3();
            this.drawEntry.index = i;
            this.drawEntry.type = 0;
            this.updateUnit(actor2, i);
         }
      }
      // Allies get type 4 entries whose index points into allies.
      for (int i = 0; i < this.allies.size(); ++i) {
         final Actor actor3 = (Actor) this.allies.elementAt(i);
         if (actor3.isVisible()) {
            this.resetUnitState(actor3);
            this.drawEntry = new Point3();
            this.drawEntry.index = i;
            this.drawEntry.type = 4;
            this.updateUnit(actor3, i);
         }
      }
      // showHeadHit sets the timer to 20, and the same tick's decrement leaves 19. The count is
      // therefore cleared 20 ticks after the last hit, when the timer is found at 0.
      if (this.hitTimer == 0) {
         this.hitCount = 0;
      } else {
         --this.hitTimer;
      }
   }

   /**
    * Sets a flag that paint clears on its next call.
    */
   public final void requestRedraw() {
      this.requestRender = true;
   }

   /**
    * Action 4 starts magic A and action 8 starts magic B, restarting magicSprite at action 0 or 1;
    * action 2 does nothing. While a flag is on, tryAttack damages overlapping units, and paint
    * plays the animation until its last cell.
    */
   public final void triggerEffect(final int action) {
      switch (action) {
         case 2: {
            break;
         }
         case 4: {
            this.magicActiveA = true;
            this.magicSprite.playAction(0);
            this.magicSprite.setPosition(0, 0);
            break;
         }
         case 8: {
            this.magicActiveB = true;
            this.magicSprite.playAction(1);
            this.magicSprite.setPosition(0, 0);
            break;
         }
      }
   }

   private void resetUnitState(final Actor actor) {
      // Units in commands 4, 35, 41, 42 and 43 keep their facing. All others turn toward the
      // player, and a dead one is hidden so updateUnits can remove it on a later tick.
      switch (actor.getCommand()) {
         case 4:
         case 35:
         case 41:
         case 42:
         case 43: {
            break;
         }
         default: {
            if (actor.getPosX() < this.player.getPosX()) {
               actor.setDirection((byte) 0);
            } else {
               actor.setDirection((byte) 2);
            }
            if (actor.isDead()) {
               actor.setVisible(false);
            }
            break;
         }
      }
   }

   private void updateUnit(final Actor actor, final int index) {
      // Screen positions are set before the AI so hit tests see this tick's starting position.
      // They are set again at the end because the AI may move the unit.
      actor.setScreenPosition(
            this.originX2 - (this.viewPos[0] * this.tileW >> this.shiftX)
                  + (actor.getPosX() * this.tileW >> this.shiftX),
            this.originY2 - (this.viewPos[1] * this.tileH >> this.shiftY)
                  + (actor.getPosY() * this.tileH >> this.shiftY) + 4 + this.shakeOffset);
      if (actor.hasWeapon()) {
         actor.setWeaponPosition(
               this.originX2 - (this.viewPos[0] * this.tileW >> this.shiftX)
                     + (actor.getWeaponX() * this.tileW >> this.shiftX),
               this.originY2 - (this.viewPos[1] * this.tileH >> this.shiftY)
                     + (actor.getWeaponY() * this.tileH >> this.shiftY) + 4 + this.shakeOffset);
      }
      // States 0 and 1 run the AI and hit tests, and states 2 to 6 are only drawn. States 7 and 8
      // spend parry and block counters; 11 and 12 are the paused and sped-up states.
      switch (actor.getState()) {
         case 0:
         case 1: {
            if (!actor.isDead()) {
               // drawEntry was created by updateUnits for this unit. Its depth is the unit's world
               // y, so units lower on the map are drawn later.
               this.drawEntry.depth = actor.getPosY();
               this.insertDraw(0);
               switch (actor.getCommand()) {
                  case 0: {
                     this.tryAttack(actor);
                     break;
                  }
                  case 1: {
                     this.tryAttack(actor);
                     break;
                  }
                  case 3:
                  case 4: {
                     this.tryAttack(actor);
                     break;
                  }
                  case 6: {
                     // Dying: once the last frame shows, the unit is marked dead. resetUnitState
                     // then hides it, and updateUnits removes it.
                     if (actor.getFrame() == actor.getFrameCount() - 1) {
                        actor.setDead(true);
                     }
                     break;
                  }
                  case 32: {
                     // A unit in command 32 switches to 33 when three things hold. The player must
                     // be in one of the listed attack commands and within 3 world y units. The
                     // player's box 1 must also overlap the unit's box 0.
                     switch (this.player.command) {
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 38:
                        case 39: {
                           if (actor.getPosY() - this.player.getPosY() < 3
                                 && actor.getPosY() - this.player.getPosY() > -3
                                 && actor.getBoxCount() > 0
                                 && this.player.getBoxCount() > 1
                                 && canHitPlayer(this.player, (byte) 1, actor, (byte) 0)) {
                              actor.setCommand((byte) 33);
                           }
                           break;
                        }
                     }
                     break;
                  }
                  case 33: {
                     // Command 33 resolves the reaction: to 6 (dying) when the unit has no HP
                     // left, else back to 0. The effect entry read here is the one aligned with
                     // this unit's index.
                     final BlankScreen blankScreen = (BlankScreen) this.effectList.elementAt(index);
                     if (actor.getHp() <= 0) {
                        actor.setCommand((byte) 6);
                        break;
                     }
                     actor.setCommand((byte) 0);
                     break;
                  }
                  case 37: {
                     // Command 37 chases the player. It first closes the vertical gap to under 3
                     // world units. If the unit's box 1 exists and overlaps the player's box 0 it
                     // picks a new command, otherwise it steps toward the player. Without box 1 it
                     // moves until within 2 x units, then idles.
                     if (actor.getPosY() >= this.player.getPosY() + 3) {
                        if (this.canClimb(actor)) {
                           actor.moveY(-1);
                        }
                     } else if (actor.getPosY() <= this.player.getPosY() - 3) {
                        if (this.canDescend(actor)) {
                           actor.moveY(1);
                        }
                     } else {
                        actor.setCommand(actor.chooseCommand());
                     }
                     if (actor.getBoxCount() >= 2) {
                        if (this.player.getBoxCount() > 0
                              && canHitPlayer(this.player, (byte) 0, actor, (byte) 1)) {
                           actor.setCommand(actor.chooseCommand());
                        } else if (actor.getPosX() < this.player.getPosX()) {
                           if (this.canAdvance(actor)) {
                              actor.moveX(1);
                           }
                        } else if (actor.getPosX() > this.player.getPosX() && this.canRetreat(actor)) {
                           actor.moveX(-1);
                        }
                     } else if (actor.getPosX() > this.player.getPosX() + 2) {
                        if (this.canRetreat(actor)) {
                           actor.moveX(-1);
                        }
                     } else if (actor.getPosX() < this.player.getPosX() - 2) {
                        if (this.canAdvance(actor)) {
                           actor.moveX(1);
                        }
                     } else {
                        actor.setCommand((byte) 0);
                     }
                     this.tryAttack(actor);
                     break;
                  }
                  case 38: {
                     // Command 38 first lines up vertically with the player. It then backs away
                     // from within 3 tile columns of either view edge, and idles once clear.
                     if (actor.getPosY() >= this.player.getPosY() + 3) {
                        if (this.canClimb(actor)) {
                           actor.moveY(-1);
                        }
                     } else if (actor.getPosY() <= this.player.getPosY() - 3) {
                        if (this.canDescend(actor)) {
                           actor.moveY(1);
                        }
                     } else if (actor.getPosX() >> this.shiftX >= (this.viewPos[0]
                           >> this.shiftX) + this.halfCols - 3) {
                        actor.moveX(-1);
                     } else if (actor.getPosX() >> this.shiftX <= (this.viewPos[0]
                           >> this.shiftX) - this.halfCols + 3) {
                        actor.moveX(1);
                     } else {
                        actor.setCommand((byte) 0);
                     }
                     this.tryAttack(actor);
                     break;
                  }
                  case 39: {
                     // Command 39 compares the unit's raw world position with viewPos, halfCols
                     // and halfRows to stay away from the view edges. It then approaches the
                     // player as command 37 does.
                     if (actor.getPosY() >= this.viewPos[1] - 3) {
                        if (this.canClimb(actor)) {
                           actor.moveY(-1);
                        }
                     } else if (actor.getPosY() <= this.viewPos[1] + 3 - this.halfRows
                           && this.canDescend(actor)) {
                        actor.moveY(1);
                     }
                     if (actor.getPosX() <= this.viewPos[0] - this.halfCols + 3) {
                        if (this.canAdvance(actor)) {
                           actor.moveX(1);
                        }
                     } else if (actor.getPosX() >= this.viewPos[0] + this.halfCols - 3
                           && this.canRetreat(actor)) {
                        actor.moveX(-1);
                     }
                     if (actor.getBoxCount() >= 2) {
                        if (this.player.getBoxCount() > 0
                              && canHitPlayer(this.player, (byte) 0, actor, (byte) 1)) {
                           actor.setCommand((byte) 0);
                        } else if (actor.getPosX() < this.player.getPosX()) {
                           if (this.canAdvance(actor)) {
                              actor.moveX(1);
                           }
                        } else if (actor.getPosX() > this.player.getPosX() && this.canRetreat(actor)) {
                           actor.moveX(-1);
                        }
                     } else {
                        if (actor.getPosX() >= this.viewPos[0] + this.halfCols - 2) {
                           if (this.canRetreat(actor)) {
                              actor.moveX(-1);
                           }
                        } else if (actor.getPosX() <= this.viewPos[0] - this.halfCols + 2
                              && this.canAdvance(actor)) {
                           actor.moveX(1);
                        }
                        if (actor.getPosY() >= this.viewPos[1] - 1) {
                           if (this.canClimb(actor)) {
                              actor.moveX(-1);
                           }
                        } else if (actor.getPosY() <= this.viewPos[1] - this.halfRows + 2
                              && this.canDescend(actor)) {
                           actor.moveX(1);
                        }
                     }
                     this.tryAttack(actor);
                     break;
                  }
                  case 40: {
                     // Command 40 hits the player when the player is in one of the listed
                     // commands, the y gap is under 8 units, and the unit's box 1 overlaps the
                     // player's box 0. The player then gets command 3 and damage from getAttack.
                     switch (this.player.command) {
                        case 0:
                        case 1:
                        case 2:
                        case 5:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12: {
                           if (actor.getPosY() - this.player.getPosY() < 8
                                 && actor.getPosY() - this.player.getPosY() > -8
                                 && actor.getBoxCount() > 1
                                 && this.player.getBoxCount() > 0
                                 && canHitPlayer(this.player, (byte) 0, actor, (byte) 1)) {
                              this.player.setCommand((byte) 3);
                              this.player.takeDamage(actor.getAttack(),
                                    this.randomBelow(10), false);
                           }
                           break;
                        }
                     }
                     this.tryAttack(actor);
                     break;
                  }
                  case 43:
                  case 44: {
                     // Commands 43 and 44 follow the same test with an inclusive 8-unit range and
                     // give the player command 4. They also show this unit on the head bar, and
                     // deal damage only when player and unit are both in state 0.
                     switch (this.player.command) {
                        case 0:
                        case 1:
                        case 2:
                        case 5:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12: {
                           if (actor.getPosY() - this.player.getPosY() <= 8
                                 && actor.getPosY() - this.player.getPosY() >= -8
                                 && actor.getBoxCount() > 1
                                 && this.player.getBoxCount() > 0
                                 && canHitPlayer(this.player, (byte) 0, actor, (byte) 1)) {
                              this.player.setCommand((byte) 4);
                              this.showHeadHit(actor.getSide(), actor.getHp(),
                                    actor.getMaxHp(), actor.getLevel());
                              if (this.player.getState() == 0 && actor.getState() == 0) {
                                 this.player.takeDamage(actor.getAttack(),
                                       this.randomBelow(10), false);
                              }
                           }
                           break;
                        }
                     }
                     break;
                  }
               }
               // A unit's weapon sprite is tested against the player's box 0 with the inline
               // overlap below. A weapon with more than one box gives command 4 and always deals
               // getSpeed damage. A single-box weapon gives command 3 and deals it only when both
               // are in state 0.
               if (actor.hasWeapon()) {
                  switch (this.player.command) {
                     case 0:
                     case 1:
                     case 2:
                     case 5:
                     case 7:
                     case 8:
                     case 9:
                     case 10:
                     case 11:
                     case 12: {
                        if (actor.getWeapon().getBoxCount() > 0 && this.player.getBoxCount() > 0) {
                           final PlayerCharacter hero = this.player;
                           final Sprite weapon = actor.getWeapon();
                           // overlap test between the player's box 0 and the weapon sprite's box 0
                           final boolean hit;
                           // Player mode 2, or weapon direction 2, mirrors box 0 about that
                           // sprite's x: its edges become 2*x - boxX - width and 2*x - boxX.
                           // Example: x 50, box x 55 and width 10 mirror to 35 through 45.
                           // Touching edges count as a hit.
                           if (hero.mode == 2) {
                              if (weapon.getDirection() == 2) {
                                 hit = !(2 * hero.getScreenX() - hero.getBoxX(0) - hero.getBoxWidth(0) + hero.getBoxWidth(0)
                                       < 2 * weapon.getX() - weapon.getBoxX(0) - weapon.getBoxWidth(0)
                                       || 2 * weapon.getX() - weapon.getBoxX(0) - weapon.getBoxWidth(0) + weapon.getBoxWidth(0)
                                       < 2 * hero.getScreenX() - hero.getBoxX(0) - hero.getBoxWidth(0)
                                       || hero.getBoxY(0) + hero.getBoxHeight(0) < weapon.getBoxY(0)
                                       || weapon.getBoxY(0) + weapon.getBoxHeight(0) < hero.getBoxY(0));
                              } else {
                                 hit = !(2 * hero.getScreenX() - hero.getBoxX(0) - hero.getBoxWidth(0) + hero.getBoxWidth(0)
                                       < weapon.getBoxX(0)
                                       || weapon.getBoxX(0) + weapon.getBoxWidth(0)
                                       < 2 * hero.getScreenX() - hero.getBoxX(0) - hero.getBoxWidth(0)
                                       || hero.getBoxY(0) + hero.getBoxHeight(0) < weapon.getBoxY(0)
                                       || weapon.getBoxY(0) + weapon.getBoxHeight(0) < hero.getBoxY(0));
                              }
                           } else if (weapon.getDirection() == 2) {
                              hit = !(hero.getBoxX(0) + hero.getBoxWidth(0)
                                    < 2 * weapon.getX() - weapon.getBoxX(0) - weapon.getBoxWidth(0)
                                    || 2 * weapon.getX() - weapon.getBoxX(0) - weapon.getBoxWidth(0) + weapon.getBoxWidth(0)
                                    < hero.getBoxX(0)
                                    || hero.getBoxY(0) + hero.getBoxHeight(0) < weapon.getBoxY(0)
                                    || weapon.getBoxY(0) + weapon.getBoxHeight(0) < hero.getBoxY(0));
                           } else {
                              hit = !(hero.getBoxX(0) + hero.getBoxWidth(0) < weapon.getBoxX(0)
                                    || weapon.getBoxX(0) + weapon.getBoxWidth(0) < hero.getBoxX(0)
                                    || hero.getBoxY(0) + hero.getBoxHeight(0) < weapon.getBoxY(0)
                                    || weapon.getBoxY(0) + weapon.getBoxHeight(0) < hero.getBoxY(0));
                           }
                           if (hit) {
                              if (actor.getWeapon().getBoxCount() > 1) {
                                 this.player.setCommand((byte) 4);
                                 this.player.takeDamage(actor.getSpeed(),
                                       this.randomBelow(10), false);
                              } else {
                                 this.player.setCommand((byte) 3);
                                 if (this.player.getState() == 0 && actor.getState() == 0) {
                                    this.player.takeDamage(actor.getSpeed(),
                                          this.randomBelow(10), false);
                                 }
                              }
                           }
                        }
                        break;
                     }
                  }
               }
               // Global pause and speed-up work by swapping state 0 with 11 or 12. The swap back
               // happens on the first tick the flag is off.
               if (!this.paused) {
                  if (actor.getState() == 11) {
                     actor.setState(0);
                  }
               } else if (actor.getState() == 0) {
                  actor.setState(11);
               }
               if (!this.speedUp) {
                  if (actor.getState() == 12) {
                     actor.setState(0);
                  }
               } else if (actor.getState() == 0) {
                  actor.setState(12);
               }
            }
            break;
         }
         case 2: {
            this.drawEntry.depth = actor.getPosY();
            this.insertDraw(0);
            break;
         }
         case 3: {
            this.drawEntry.depth = actor.getPosY();
            this.insertDraw(0);
            break;
         }
         case 4: {
            this.drawEntry.depth = actor.getPosY();
            this.insertDraw(0);
            break;
         }
         case 5: {
            this.drawEntry.depth = actor.getPosY();
            this.insertDraw(0);
            break;
         }
         case 6: {
            this.drawEntry.depth = actor.getPosY();
            this.insertDraw(0);
            break;
         }
         case 7: {
            // State 7: each tick the player's box 0 overlaps this unit's box 0 adds a parry. A
            // stored parry moves the unit to state 2; otherwise the unit counts toward reserveB,
            // which lets the script allow one more enemy.
            if (this.player.getBoxCount() > 0 && actor.getBoxCount() > 0
                  && canHitPlayer(this.player, (byte) 0, actor, (byte) 0)) {
               ++this.parryCount;
            }
            if (this.parryCount > 0) {
               --this.parryCount;
               actor.setState(2);
            } else {
               ++this.reserveB;
            }
            this.drawEntry.depth = actor.getPosY();
            this.insertDraw(0);
            break;
         }
         case 8: {
            // State 8 spends a block from script opcode -12 to move to state 2; otherwise it
            // counts toward reserveA.
            if (this.blockCount > 0) {
               --this.blockCount;
               actor.setState(2);
            } else {
               ++this.reserveA;
            }
            this.drawEntry.depth = actor.getPosY();
            this.insertDraw(0);
            break;
         }
         case 11: {
            // Paused and sped-up units still take hits, and they return to state 0 once the flag
            // clears.
            this.tryAttack(actor);
            if (!this.paused) {
               if (actor.getState() == 11) {
                  actor.setState(0);
               }
            } else if (actor.getState() == 0) {
               actor.setState(11);
            }
            this.drawEntry.depth = actor.getPosY();
            this.insertDraw(0);
            break;
         }
         case 12: {
            this.tryAttack(actor);
            if (!this.speedUp) {
               if (actor.getState() == 12) {
                  actor.setState(0);
               }
            } else if (actor.getState() == 0) {
               actor.setState(12);
            }
            this.drawEntry.depth = actor.getPosY();
            this.insertDraw(0);
            break;
         }
      }
      actor.setScreenPosition(
            this.originX2 - (this.viewPos[0] * this.tileW >> this.shiftX)
                  + (actor.getPosX() * this.tileW >> this.shiftX),
            this.originY2 - (this.viewPos[1] * this.tileH >> this.shiftY)
                  + (actor.getPosY() * this.tileH >> this.shiftY) + 4 + this.shakeOffset);
      if (actor.hasWeapon()) {
         actor.setWeaponPosition(
               this.originX2 - (this.viewPos[0] * this.tileW >> this.shiftX)
                     + (actor.getWeaponX() * this.tileW >> this.shiftX),
               this.originY2 - (this.viewPos[1] * this.tileH >> this.shiftY)
                     + (actor.getWeaponY() * this.tileH >> this.shiftY) + 4 + this.shakeOffset);
      }
      // Called last, after every position and state change for this tick.
      actor.reset();
   }

   private boolean rollCrit() {
      // True when a 0-to-9 roll falls below the player's defense. Defense 3 crits on rolls 0, 1
      // and 2, about 30 percent.
      return this.player.getDefense() > this.randomBelow(10);
   }

   private int randomBelow(final int n) {
      // Reduces Math.abs of a random int modulo 10.
      return Math.abs(this.random.nextInt()) % 10;
   }

   private void tryAttack(final Actor actor) {
      // The player's command picks the hit rule. In every case the player's box 1 must exist and
      // overlap the unit's box 0, and most also need the y gap under 8 units. Combo damage is
      // attack * (10 + hitCount) / 10, so attack 30 with 5 hits gives 45.
      switch (this.player.command) {
         case 7:
         case 8:
         case 9:
         case 10: {
            // Commands 7 to 10 give a command-3 reaction, with the combo bonus and a possible
            // crit.
            if (actor.getPosY() < this.player.getPosY() + 8
                  && actor.getPosY() > this.player.getPosY() - 8
                  && this.player.getBoxCount() >= 2
                  && actor.getBoxCount() > 0
                  && canHitPlayer(this.player, (byte) 1, actor, (byte) 0)) {
               actor.setCommand((byte) 3);
               actor.takeDamage(
                     this.player.getAttack() * (10 + this.hitCount) / 10,
                     this.randomBelow(10), this.rollCrit());
               this.showHeadHit(actor.getSide(),
                     actor.getHp(), actor.getMaxHp(),
                     actor.getLevel());
            }
            break;
         }
         case 11:
         case 18: {
            if (actor.getPosY() < this.player.getPosY() + 8
                  && actor.getPosY() > this.player.getPosY() - 8) {
               // Exactly two player boxes give a command-3 reaction; more than two give command 4.
               if (this.player.getBoxCount() == 2 && actor.getBoxCount() > 0) {
                  if (canHitPlayer(this.player, (byte) 1, actor, (byte) 0)) {
                     actor.setCommand((byte) 3);
                     actor.takeDamage(
                           this.player.getAttack() * (10 + this.hitCount) / 10,
                           this.randomBelow(10), this.rollCrit());
                     this.showHeadHit(actor.getSide(),
                           actor.getHp(), actor.getMaxHp(),
                           actor.getLevel());
                  }
                  break;
               }
               if (this.player.getBoxCount() > 2 && actor.getBoxCount() > 0
                     && canHitPlayer(this.player, (byte) 1, actor, (byte) 0)) {
                  actor.setCommand((byte) 4);
                  actor.takeDamage(
                        this.player.getAttack() * (10 + this.hitCount) / 10,
                        this.randomBelow(10), this.rollCrit());
                  this.showHeadHit(actor.getSide(),
                        actor.getHp(), actor.getMaxHp(),
                        actor.getLevel());
               }
            }
            break;
         }
         case 16:
         case 24:
         case 28: {
            // This group has no vertical range check, no combo bonus and no crit.
            if (this.player.getBoxCount() >= 2 && actor.getBoxCount() > 0
                  && canHitPlayer(this.player, (byte) 1, actor, (byte) 0)) {
               actor.setCommand((byte) 4);
               actor.takeDamage(this.player.getAttack(),
                     this.randomBelow(10), false);
               this.showHeadHit(actor.getSide(), actor.getHp(),
                     actor.getMaxHp(), actor.getLevel());
            }
            break;
         }
         case 29: {
            // Command 29 needs a third player box and gives command 4.
            if (actor.getPosY() < this.player.getPosY() + 8
                  && actor.getPosY() > this.player.getPosY() - 8
                  && this.player.getBoxCount() >= 3
                  && actor.getBoxCount() > 0
                  && canHitPlayer(this.player, (byte) 1, actor, (byte) 0)) {
               actor.setCommand((byte) 4);
               actor.takeDamage(
                     this.player.getAttack() * (10 + this.hitCount) / 10,
                     this.randomBelow(10), this.rollCrit());
               this.showHeadHit(actor.getSide(),
                     actor.getHp(), actor.getMaxHp(),
                     actor.getLevel());
            }
            break;
         }
         case 38: {
            // Command 38 doubles the base attack with a one-bit shift and gets no combo bonus.
            if (actor.getPosY() < this.player.getPosY() + 8
                  && actor.getPosY() > this.player.getPosY() - 8
                  && this.player.getBoxCount() >= 2
                  && actor.getBoxCount() > 0
                  && canHitPlayer(this.player, (byte) 1, actor, (byte) 0)) {
               actor.setCommand((byte) 3);
               actor.takeDamage(this.player.getAttack()
                     << 1, this.randomBelow(10),
                     this.rollCrit());
               this.showHeadHit(actor.getSide(),
                     actor.getHp(), actor.getMaxHp(),
                     actor.getLevel());
            }
            break;
         }
         case 39: {
            // Command 39 deals base attack with a possible crit and no combo bonus.
            if (actor.getPosY() < this.player.getPosY() + 8
                  && actor.getPosY() > this.player.getPosY() - 8
                  && this.player.getBoxCount() >= 3
                  && actor.getBoxCount() > 0
                  && canHitPlayer(this.player, (byte) 1, actor, (byte) 0)) {
               actor.setCommand((byte) 4);
               actor.takeDamage(this.player.getAttack(),
                     this.randomBelow(10), this.rollCrit());
               this.showHeadHit(actor.getSide(),
                     actor.getHp(), actor.getMaxHp(),
                     actor.getLevel());
            }
            break;
         }
      }
      // Active magic hits every overlapping unit on each tick it overlaps. It gives command 31,
      // which paint pairs with the beLight overlay.
      if (this.magicActiveA && this.magicSprite.getBoxCount() > 0 && canHitSprite(this.magicSprite, (byte) 0, actor, (byte) 0)) {
         actor.setCommand((byte) 31);
         actor.takeDamage(this.player.getAttack(), this.randomBelow(10),
               false);
      }
      if (this.magicActiveB && this.magicSprite.getBoxCount() > 0 && canHitSprite(this.magicSprite, (byte) 0, actor, (byte) 0)) {
         actor.setCommand((byte) 31);
         actor.takeDamage(this.player.getAttack(), this.randomBelow(10),
               false);
      }
   }

   // Inserts the current draw entry into the draw list, sorted by depth.
   private void insertDraw(final int n) {
      // An equal depth goes in before the existing entry, and a depth above all others is
      // appended. The loop needs at least one entry, which updateUnits guarantees by adding the
      // player first.
      for (int i = 0; i < this.drawList.size(); ++i) {
         if (this.drawEntry.depth <= ((Point3) this.drawList.elementAt(i)).depth) {
            this.drawList.insertElementAt(this.drawEntry, i);
            return;
         }
         if (i == this.drawList.size() - 1) {
            this.drawList.addElement(this.drawEntry);
            return;
         }
      }
   }

   public final void paint(final Graphics graphics) {
      // drawBackground renders the whole play scene, including units and HUD. Every mode that
      // calls it therefore shows the game behind its own overlay.
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, 176, 208);
      switch (this.mode) {
         case 1: {
            this.drawBackground(graphics);
            resetClip(graphics);
            this.drawTopBar(graphics);
            break;
         }
         case 3: {
            this.drawBackground(graphics);
            this.drawTopBar(graphics);
            resetClip(graphics);
            break;
         }
         case 7: {
            this.drawBackground(graphics);
            this.drawTopBar(graphics);
            resetClip(graphics);
            break;
         }
         case 8: {
            this.drawBackground(graphics);
            this.drawTopBar(graphics);
            resetClip(graphics);
            break;
         }
         case 9: {
            this.drawBackground(graphics);
            this.drawBlackBars(graphics);
            resetClip(graphics);
            break;
         }
         case 10: {
            this.drawBackground(graphics);
            this.drawBlackBars(graphics);
            resetClip(graphics);
            break;
         }
         case 0: {
            // Loading screen: a white bar inside a red frame, 2 pixels per step. The highest value
            // painted here, frame 49, gives 98 pixels, the inner width of the 102-pixel frame.
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 208);
            graphics.setColor(16711680);
            graphics.fillRect(39, 138, 102, 7);
            graphics.setColor(16777215);
            graphics.fillRect(41, 140, this.frame << 1, 3);
            break;
         }
         case 11: {
            this.drawBackground(graphics);
            graphics.setColor(0);
            graphics.fillRect(0, 40, 176, 100);
            graphics.setColor(16777215);
            // The cleared message is drawn over a black band.
            graphics.drawString("已通关，按任意键返回主菜单", 10, 80, 0);
            break;
         }
         case 2: {
            this.drawBackground(graphics);
            resetClip(graphics);
            break;
         }
         case 4: {
            this.drawBackground(graphics);
            this.screen.paint(graphics);
            resetClip(graphics);
            break;
         }
         case 5: {
            this.drawBackground(graphics);
            this.screen.paint(graphics);
            resetClip(graphics);
            break;
         }
         case 6: {
            // Game-over screen. The continue strip is tiled 40 times along y 52 and the lost image
            // is centred. Each back button shows half of backImage through a clip: the top half on
            // the left, and the bottom half on the right by drawing the image half its height
            // higher.
            this.drawBackground(graphics);
            for (int i = 0; i < 40; ++i) {
               BaseGraphics.drawImage(graphics, this.continueImage,
                     i * this.continueImage.getWidth(), 52, 0);
            }
            BaseGraphics.drawImage(graphics, this.lostImage,
                  88 - this.lostImage.getWidth() / 2, 52, 0);
            graphics.setClip(5, 156, this.backImage.getWidth(),
                  this.backImage.getHeight() / 2);
            BaseGraphics.drawImage(graphics, this.backImage, 5, 156, 0);
            graphics.setClip(176 - this.backImage.getWidth() - 5, 156,
                  this.backImage.getWidth(), this.backImage.getHeight() / 2);
            BaseGraphics.drawImage(graphics, this.backImage,
                  176 - this.backImage.getWidth() - 5, 156
                        - this.backImage.getHeight() / 2, 0);
            resetClip(graphics);
            break;
         }
         case 12: {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 208);
            // Help text from GameCanvas, drawn on black.
            this.game.drawHelp(graphics);
            graphics.setColor(16777215);
            graphics.drawString("返回", 136, 178, 0);
            break;
         }
         case 13: {
            this.drawBackground(graphics);
            this.screen.paint(graphics);
            resetClip(graphics);
            break;
         }
      }
   }

   private void drawDigit(final Graphics graphics, final Image image, final int x,
         final int y, final int n3, int digit) {
      // Icons are 16 by 16 cells, five per row. Index 7 is column 2, row 1, so the sheet is drawn
      // 32 pixels left and 16 up. The clip is restored to the full screen afterwards.
      graphics.setClip(x, y, 16, 16);
      BaseGraphics.drawImage(graphics, image, x - (digit % 5 << 4),
            y - (digit / 5 << 4), 0);
      graphics.setClip(0, 0, 176, 208);
   }

   private void drawNumberCell(final Graphics graphics, final Image image, final int x,
         final int y, final int n3, int digit, final int cellWidth,
         final int cellHeight) {
      // Cells are cellWidth by cellHeight, ten per row, so digit 23 would be column 3, row 2.
      graphics.setClip(x, y, cellWidth, cellHeight);
      BaseGraphics.drawImage(graphics, image, x - digit % 10 * cellWidth,
            y - digit / 10 * cellHeight, 0);
      graphics.setClip(0, 0, 176, 208);
   }

   private void drawBlackBars(final Graphics graphics) {
      graphics.setColor(0);
      // Both bars grow 16 pixels per frame, from the top and from y 168. At frame 0 only the
      // bottom 40-pixel strip is black; at frame 10 the bars overlap and cover the screen.
      graphics.fillRect(0, 0, 176, this.frame << 4);
      graphics.fillRect(0, 168 - (this.frame << 4), 176, (this.frame << 4)
            + 40);
   }

   private void drawTopBar(final Graphics graphics) {
      graphics.setColor(0);
      // The top bar grows 10 pixels per frame in modes 3, 7 and 8.
      graphics.fillRect(0, 0, 176, this.frame * 10);
   }

   private void drawBackground(final Graphics graphics) {
      // The map buffer is drawn twice side by side, shifted left by scrollPx modulo the buffer
      // width in x units. Example: halfCols 6 and tileW 16 give a period of 48 units at 4 pixels
      // each. scrollPx 50 then gives x = -8 - 2*4 = -16, with the second copy at 176.
      BaseGraphics.drawImage(graphics,
            this.mapBuffer,
            -8
                  - this.scrollPx
                        % (2 * this.halfCols << 2)
                  * (this.tileW >> this.shiftX),
            0 * (this.tileH >> this.shiftY)
                  + this.shakeOffset, 0);
      BaseGraphics.drawImage(graphics,
            this.mapBuffer,
            -8
                  - this.scrollPx
                        % (2 * this.halfCols << 2)
                  * (this.tileW >> this.shiftX)
                  + 2 * this.halfCols
                        * this.tileW,
            0 * (this.tileH >> this.shiftY)
                  + this.shakeOffset, 0);
      graphics.setClip(0, 0, 176, 208);
      // A full black cover is drawn each frame while flashFrames lasts; script opcode -17 sets the
      // count.
      if (this.flashFrames > 0) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, 176, 208);
         --this.flashFrames;
      }
      if (this.darkScreen) {
         if (graphics.getColor() != 0) {
            graphics.setColor(0);
         }
         graphics.fillRect(0, 0, 176, 208);
      }
      // The gate moves with the view horizontally; its y is fixed.
      this.gateSprite.setPosition(this.originX2
            - (this.viewPos[0] * this.tileW >> this.shiftX)
            + (this.gatePos[0] * this.tileW >> this.shiftX) + 20,
            230);
      this.gateSprite.nextFrame();
      this.gateSprite.draw(graphics);
      // Walks the depth-sorted list; with fewer than two entries only the player is drawn. A
      // struck unit (command 3 or 4) gets the hit spark on frames 1 to 4. On frames 1 to 3 its
      // last damage is drawn 20, 30 and 40 pixels above box 0, so the number rises.
      for (int i = 0; i < this.drawList.size(); ++i) {
         if (this.drawList.size() < 2) {
            this.player.draw(graphics);
         } else if (((Point3) this.drawList.elementAt(i)).type == 3) {
            this.player.draw(graphics);
            switch (this.player.command) {
               case 3:
               case 4: {
                  switch (this.player.getFrame()) {
                     case 1: {
                        this.pkSprite.playAction(0);
                        this.pkSprite.setPosition(this.player.getScreenX(),
                              this.player.getScreenY());
                        this.pkSprite.draw(graphics);
                        break;
                     }
                     case 2: {
                        this.pkSprite.playAction(1);
                        this.pkSprite.setPosition(this.player.getScreenX(),
                              this.player.getScreenY());
                        this.pkSprite.draw(graphics);
                        break;
                     }
                     case 3: {
                        this.pkSprite.playAction(2);
                        this.pkSprite.setPosition(this.player.getScreenX(),
                              this.player.getScreenY());
                        this.pkSprite.draw(graphics);
                        break;
                     }
                     case 4: {
                        this.pkSprite.playAction(3);
                        this.pkSprite.setPosition(this.player.getScreenX(),
                              this.player.getScreenY());
                        this.pkSprite.draw(graphics);
                        break;
                     }
                  }
                  break;
               }
            }
         } else if (((Point3) this.drawList.elementAt(i)).type == 0) {
            final Actor actor = (Actor) this.enemies.elementAt(((Point3) this.drawList.elementAt(i)).index);
            if (actor.isVisible()) {
               actor.draw(graphics);
               // Commands 30 and 31 add the beLight overlay, action 0 or 1, held on the unit's
               // current frame.
               if (actor.getCommand() == 30) {
                  if (this.beLightSprite.getAnimation() != 0) {
                     this.beLightSprite.playAction(0);
                  }
                  this.beLightSprite.setFrame(actor.getFrame());
                  this.beLightSprite.setPosition(actor.getScreenX(),
                        actor.getScreenY());
                  this.beLightSprite.draw(graphics);
               } else if (actor.getCommand() == 31) {
                  if (this.beLightSprite.getAnimation() != 1) {
                     this.beLightSprite.playAction(1);
                  }
                  this.beLightSprite.setFrame(actor.getFrame());
                  this.beLightSprite.setPosition(actor.getScreenX(),
                        actor.getScreenY());
                  this.beLightSprite.draw(graphics);
               }
               if (actor.getCommand() == 3 || actor.getCommand() == 4) {
                  switch (actor.getFrame()) {
                     case 1: {
                        this.pkSprite.playAction(0);
                        this.pkSprite.setPosition(actor.getScreenX(),
                              actor.getScreenY());
                        this.pkSprite.draw(graphics);
                        this.drawHits(graphics,
                              actor.getLastDamage(),
                              actor.getScreenX(),
                              actor.getBoxY(0) - 20,
                              actor.wasCritical());
                        break;
                     }
                     case 2: {
                        this.pkSprite.playAction(1);
                        this.pkSprite.setPosition(actor.getScreenX(),
                              actor.getScreenY());
                        this.pkSprite.draw(graphics);
                        this.drawHits(graphics,
                              actor.getLastDamage(),
                              actor.getScreenX(),
                              actor.getBoxY(0) - 30,
                              actor.wasCritical());
                        break;
                     }
                     case 3: {
                        this.pkSprite.playAction(2);
                        this.pkSprite.setPosition(actor.getScreenX(),
                              actor.getScreenY());
                        this.pkSprite.draw(graphics);
                        this.drawHits(graphics,
                              actor.getLastDamage(),
                              actor.getScreenX(),
                              actor.getBoxY(0) - 40,
                              actor.wasCritical());
                        break;
                     }
                     case 4: {
                        this.pkSprite.playAction(3);
                        this.pkSprite.setPosition(actor.getScreenX(),
                              actor.getScreenY());
                        this.pkSprite.draw(graphics);
                        break;
                     }
                  }
               }
            }
         } else {
            // Entries of types 1 and 2 are skipped.
            if (((Point3) this.drawList.elementAt(i)).type == 1) {
               continue;
            }
            if (((Point3) this.drawList.elementAt(i)).type == 2) {
               continue;
            }
            if (((Point3) this.drawList.elementAt(i)).type == 4) {
               final Actor actor2 = (Actor) this.allies.elementAt(((Point3) this
                     .drawList.elementAt(i)).index);
               if (actor2.getCommand() == 30) {
                  if (this.beLightSprite.getAnimation() != 0) {
                     this.beLightSprite.playAction(0);
                  }
                  this.beLightSprite.setFrame(actor2.getFrame());
                  this.beLightSprite.setPosition(actor2.getScreenX(),
                        actor2.getScreenY());
                  this.beLightSprite.draw(graphics);
               } else if (actor2.getCommand() == 31) {
                  if (this.beLightSprite.getAnimation() != 1) {
                     this.beLightSprite.playAction(1);
                  }
                  this.beLightSprite.setFrame(actor2.getFrame());
                  this.beLightSprite.setPosition(actor2.getScreenX(),
                        actor2.getScreenY());
                  this.beLightSprite.draw(graphics);
               }
               if (actor2.isVisible()) {
                  actor2.draw(graphics);
               }
               if (actor2.getCommand() == 3 || actor2.getCommand() == 4) {
                  switch (actor2.getFrame()) {
                     case 1: {
                        this.pkSprite.playAction(0);
                        this.pkSprite.setPosition(actor2.getScreenX(),
                              actor2.getScreenY());
                        this.pkSprite.draw(graphics);
                        this.drawHits(graphics,
                              actor2.getLastDamage(),
                              actor2.getScreenX(),
                              actor2.getBoxY(0) - 20,
                              actor2.wasCritical());
                        break;
                     }
                     case 2: {
                        this.pkSprite.playAction(1);
                        this.pkSprite.setPosition(actor2.getScreenX(),
                              actor2.getScreenY());
                        this.pkSprite.draw(graphics);
                        this.drawHits(graphics,
                              actor2.getLastDamage(),
                              actor2.getScreenX(),
                              actor2.getBoxY(0) - 30,
                              actor2.wasCritical());
                        break;
                     }
                     case 3: {
                        this.pkSprite.playAction(2);
                        this.pkSprite.setPosition(actor2.getScreenX(),
                              actor2.getScreenY());
                        this.pkSprite.draw(graphics);
                        this.drawHits(graphics,
                              actor2.getLastDamage(),
                              actor2.getScreenX(),
                              actor2.getBoxY(0) - 40,
                              actor2.wasCritical());
                        break;
                     }
                     case 4: {
                        this.pkSprite.playAction(3);
                        this.pkSprite.setPosition(actor2.getScreenX(),
                              actor2.getScreenY());
                        this.pkSprite.draw(graphics);
                        break;
                     }
                  }
               }
            } else {
               this.drawList.elementAt(i);
            }
         }
      }
      // Head bar for the last unit hit, shown while the combo window lasts. The left cap sits at x
      // 92, followed by twelve 6-pixel middle pieces and the right cap at the screen edge. A
      // three-line HP fill scaled to 40 pixels goes in box 1, and the level goes in box 0.
      if (this.hitTimer > 0) {
         if (this.headHp > 0) {
            for (int i = 0; i < 12; ++i) {
               graphics.drawImage(this.headMidImage,
                     92 + this.headLeftImage.getWidth() + i * 6, 0, 0);
            }
            graphics.drawImage(this.headLeftImage, 92, 0, 0);
            graphics.drawImage(this.headRightImage,
                  176 - this.headRightImage.getWidth(), 0, 0);
            this.headSprite.draw(graphics);
            graphics.setColor(2819840);
            graphics.drawRect(this.headSprite.getBoxX(1) - 1,
                  this.headSprite.getBoxY(1),
                  this.headSprite.getBoxWidth(1) + 2,
                  this.headSprite.getBoxHeight(1) - 1);
            graphics.setColor(15354681);
            graphics.drawLine(this.headSprite.getBoxX(1),
                  this.headSprite.getBoxY(1) + 1, this.headSprite.getBoxX(1)
                  + this.scaleHeadBar(this.headHp),
                  this.headSprite.getBoxY(1) + 1);
            graphics.setColor(13383465);
            graphics.drawLine(this.headSprite.getBoxX(1),
                  this.headSprite.getBoxY(1) + 2, this.headSprite.getBoxX(1)
                  + this.scaleHeadBar(this.headHp),
                  this.headSprite.getBoxY(1) + 2);
            graphics.setColor(11345949);
            graphics.drawLine(this.headSprite.getBoxX(1),
                  this.headSprite.getBoxY(1) + 3, this.headSprite.getBoxX(1)
                  + this.scaleHeadBar(this.headHp),
                  this.headSprite.getBoxY(1) + 3);
            // Two-digit levels draw the tens cell, then the units cell one cell width to the
            // right.
            if (this.headLevel >= 10) {
               this.drawNumberCell(graphics, this.digitImage,
                     this.headSprite.getBoxX(0),
                     this.headSprite.getBoxY(0), 10, this.headLevel / 10,
                     this.digitImage.getWidth() / 10,
                     this.digitImage.getHeight());
               this.drawNumberCell(graphics,
                     this.digitImage,
                     this.headSprite.getBoxX(0)
                           + this.digitImage.getWidth()
                                 / 10, this.headSprite.getBoxY(0), 10,
                     this.headLevel % 10,
                     this.digitImage.getWidth() / 10,
                     this.digitImage.getHeight());
            } else {
               this.drawNumberCell(graphics, this.digitImage,
                     this.headSprite.getBoxX(0),
                     this.headSprite.getBoxY(0), 10, this.headLevel % 10,
                     this.digitImage.getWidth() / 10,
                     this.digitImage.getHeight());
            }
         }
         graphics.setClip(0, 0, 176, 208);
      }
      // The hit counter shows for combos of two or more: units at hitsX + 33, tens at + 22,
      // hundreds at + 11. Counts above 999 show only their last three digits.
      if (this.hitCount > 99) {
         graphics.drawImage(this.hitsImage, this.hitsX + 6, this.hitsY + 8,
               0);
         this.drawNumberCell(graphics, this.hitsNumber, this.hitsX + 11,
               this.hitsY + 6, 10, this.hitCount % 1000 / 100,
               this.hitsNumber.getWidth() / 10, this.hitsNumber.getHeight());
         this.drawNumberCell(graphics, this.hitsNumber, this.hitsX + 22,
               this.hitsY + 6, 10, this.hitCount % 100 / 10,
               this.hitsNumber.getWidth() / 10, this.hitsNumber.getHeight());
         this.drawNumberCell(graphics, this.hitsNumber, this.hitsX + 33,
               this.hitsY + 6, 10, this.hitCount % 10,
               this.hitsNumber.getWidth() / 10, this.hitsNumber.getHeight());
      } else if (this.hitCount > 9) {
         graphics.drawImage(this.hitsImage, this.hitsX + 6, this.hitsY + 8,
               0);
         this.drawNumberCell(graphics, this.hitsNumber, this.hitsX + 22,
               this.hitsY + 6, 10, this.hitCount % 100 / 10,
               this.hitsNumber.getWidth() / 10, this.hitsNumber.getHeight());
         this.drawNumberCell(graphics, this.hitsNumber, this.hitsX + 33,
               this.hitsY + 6, 10, this.hitCount % 10,
               this.hitsNumber.getWidth() / 10, this.hitsNumber.getHeight());
      } else if (this.hitCount > 1) {
         graphics.drawImage(this.hitsImage, this.hitsX + 6, this.hitsY + 8,
               0);
         this.drawNumberCell(graphics, this.hitsNumber, this.hitsX + 33,
               this.hitsY + 6, 10, this.hitCount % 10,
               this.hitsNumber.getWidth() / 10, this.hitsNumber.getHeight());
      }
      if (this.requestRender) {
         this.requestRender = false;
      }
      // Magic animation: the first painted frame only switches the action. Later frames advance
      // and draw until the last cell, which clears the flag and ends tryAttack's magic hits.
      if (this.magicActiveA) {
         if (this.magicSprite.getAnimation() != 0) {
            this.magicSprite.playAction(0);
         } else {
            this.magicSprite.nextFrame();
            this.magicSprite.draw(graphics);
            if (this.magicSprite.currentCell() == this.magicSprite.frameCount() - 1) {
               this.magicActiveA = false;
            }
         }
      }
      if (this.magicActiveB) {
         if (this.magicSprite.getAnimation() != 1) {
            this.magicSprite.playAction(1);
         } else {
            this.magicSprite.nextFrame();
            this.magicSprite.draw(graphics);
            if (this.magicSprite.currentCell() == this.magicSprite.frameCount() - 1) {
               this.magicActiveB = false;
            }
         }
      }
      // Bottom panel strip: the middle image repeats every 4 pixels from x 236 down to 4, then the
      // left and right caps are drawn over the ends.
      for (int i = 59; i > 0; --i) {
         BaseGraphics.drawImage(graphics, this.panelImage, i << 2,
               208 - this.panelImage.getHeight(), 0);
      }
      BaseGraphics.drawImage(graphics, this.panelLeftImage, 0, 208 - this.panelImage.getHeight(), 0);
      BaseGraphics.drawImage(graphics, this.panelRightImage, 176
            - this.panelRightImage.getWidth(),
            208 - this.panelImage.getHeight(), 0);
      // Player HUD laid out from faceSprite's boxes. Box 1 is HP, box 2 energy, box 3 stamina out
      // of 100, and box 8 experience toward the level threshold. Boxes 4 to 7 are the four magic
      // slots and box 0 the level. Each bar is a black frame with three shaded lines of length
      // scaleDiv(value, max, box width).
      if (this.faceSprite != null) {
         final int hpBarWidth = this.faceSprite.getBoxWidth(1);
         final int mpBarWidth = this.faceSprite.getBoxWidth(2);
         final int staminaBarWidth = this.faceSprite.getBoxWidth(3);
         final int experienceBarWidth = this.faceSprite.getBoxWidth(8);
         graphics.setColor(0);
         graphics.drawRect(this.faceSprite.getBoxX(1), this.faceSprite.getBoxY(1),
               this.faceSprite.getBoxWidth(1), this.faceSprite.getBoxHeight(1) - 1);
         graphics.setColor(15480092);
         graphics.drawLine(this.faceSprite.getBoxX(1),
               this.faceSprite.getBoxY(1) + 1, this.faceSprite.getBoxX(1)
                     + scaleDiv(this.player.getHp(), this.player.getMaxHp(),
                           hpBarWidth),
               this.faceSprite.getBoxY(1) + 1);
         graphics.setColor(13179911);
         graphics.drawLine(this.faceSprite.getBoxX(1),
               this.faceSprite.getBoxY(1) + 2, this.faceSprite.getBoxX(1)
                     + scaleDiv(this.player.getHp(), this.player.getMaxHp(),
                           hpBarWidth),
               this.faceSprite.getBoxY(1) + 2);
         graphics.setColor(8193818);
         graphics.drawLine(this.faceSprite.getBoxX(1),
               this.faceSprite.getBoxY(1) + 3, this.faceSprite.getBoxX(1)
                     + scaleDiv(this.player.getHp(), this.player.getMaxHp(),
                           hpBarWidth),
               this.faceSprite.getBoxY(1) + 3);
         graphics.setColor(0);
         graphics.drawRect(this.faceSprite.getBoxX(2), this.faceSprite.getBoxY(2),
               this.faceSprite.getBoxWidth(2), this.faceSprite.getBoxHeight(2) - 1);
         graphics.setColor(35554);
         graphics.drawLine(this.faceSprite.getBoxX(2),
               this.faceSprite.getBoxY(2) + 1, this.faceSprite.getBoxX(2)
                     + scaleDiv(this.player.getMp(),
                           this.player.getMaxEnergy(), mpBarWidth),
               this.faceSprite.getBoxY(2) + 1);
         graphics.setColor(26573);
         graphics.drawLine(this.faceSprite.getBoxX(2),
               this.faceSprite.getBoxY(2) + 2, this.faceSprite.getBoxX(2)
                     + scaleDiv(this.player.getMp(),
                           this.player.getMaxEnergy(), mpBarWidth),
               this.faceSprite.getBoxY(2) + 2);
         graphics.setColor(18851);
         graphics.drawLine(this.faceSprite.getBoxX(2),
               this.faceSprite.getBoxY(2) + 3, this.faceSprite.getBoxX(2)
                     + scaleDiv(this.player.getMp(),
                           this.player.getMaxEnergy(), mpBarWidth),
               this.faceSprite.getBoxY(2) + 3);
         graphics.setColor(0);
         graphics.drawRect(this.faceSprite.getBoxX(3), this.faceSprite.getBoxY(3),
               this.faceSprite.getBoxWidth(3), this.faceSprite.getBoxHeight(3) - 1);
         graphics.setColor(16777166);
         graphics.drawLine(this.faceSprite.getBoxX(3),
               this.faceSprite.getBoxY(3) + 1, this.faceSprite.getBoxX(3)
                     + scaleDiv(this.player.getStamina(), 100, staminaBarWidth),
               this.faceSprite.getBoxY(3) + 1);
         graphics.setColor(16766829);
         graphics.drawLine(this.faceSprite.getBoxX(3),
               this.faceSprite.getBoxY(3) + 2, this.faceSprite.getBoxX(3)
                     + scaleDiv(this.player.getStamina(), 100, staminaBarWidth),
               this.faceSprite.getBoxY(3) + 2);
         graphics.setColor(16031285);
         graphics.drawLine(this.faceSprite.getBoxX(3),
               this.faceSprite.getBoxY(3) + 3, this.faceSprite.getBoxX(3)
                     + scaleDiv(this.player.getStamina(), 100, staminaBarWidth),
               this.faceSprite.getBoxY(3) + 3);
         graphics.setColor(0);
         graphics.drawRect(this.faceSprite.getBoxX(8), this.faceSprite.getBoxY(8),
               this.faceSprite.getBoxWidth(8), this.faceSprite.getBoxHeight(8) - 1);
         graphics.setColor(9627483);
         graphics.drawLine(this.faceSprite.getBoxX(8),
               this.faceSprite.getBoxY(8) + 1, this.faceSprite.getBoxX(8)
                     + scaleDiv(this.player.getExperience(),
                           this.player.getLevelThreshold(), experienceBarWidth),
               this.faceSprite.getBoxY(8) + 1);
         graphics.setColor(6081805);
         graphics.drawLine(this.faceSprite.getBoxX(8),
               this.faceSprite.getBoxY(8) + 2, this.faceSprite.getBoxX(8)
                     + scaleDiv(this.player.getExperience(),
                           this.player.getLevelThreshold(), experienceBarWidth),
               this.faceSprite.getBoxY(8) + 2);
         graphics.setColor(44110);
         graphics.drawLine(this.faceSprite.getBoxX(8),
               this.faceSprite.getBoxY(8) + 3, this.faceSprite.getBoxX(8)
                     + scaleDiv(this.player.getExperience(),
                           this.player.getLevelThreshold(), experienceBarWidth),
               this.faceSprite.getBoxY(8) + 3);
         BaseGraphics.drawImage(graphics, this.faceIntImage,
               this.faceSprite.getBoxX(4) - 1,
               this.faceSprite.getBoxY(4) - 1, 0);
         BaseGraphics.drawImage(graphics, this.faceIntImage,
               this.faceSprite.getBoxX(5) - 1,
               this.faceSprite.getBoxY(5) - 1, 0);
         BaseGraphics.drawImage(graphics, this.faceIntImage,
               this.faceSprite.getBoxX(6) - 1,
               this.faceSprite.getBoxY(6) - 1, 0);
         BaseGraphics.drawImage(graphics, this.faceIntImage,
               this.faceSprite.getBoxX(7) - 1,
               this.faceSprite.getBoxY(7) - 1, 0);
         // Each slot's icon is the cell index that indexOfCode returns for that slot's magic code.
         this.drawDigit(graphics, this.faceIntSmall, this.faceSprite.getBoxX(4),
               this.faceSprite.getBoxY(4), 5,
               PlayerCharacter.indexOfCode(this.player.magicCode1));
         this.drawDigit(graphics, this.faceIntSmall, this.faceSprite.getBoxX(5),
               this.faceSprite.getBoxY(5), 5,
               PlayerCharacter.indexOfCode(this.player.magicCode2));
         this.drawDigit(graphics, this.faceIntSmall, this.faceSprite.getBoxX(6),
               this.faceSprite.getBoxY(6), 5,
               PlayerCharacter.indexOfCode(this.player.magicCode3));
         this.drawDigit(
               graphics,
               this.faceIntSmall,
               this.faceSprite.getBoxX(7),
               this.faceSprite.getBoxY(7),
               5,
               PlayerCharacter.indexOfCode(this.player.magicCode4));
         if (this.player.getLevel() >= 10) {
            this.drawNumberCell(graphics, this.digitImage,
                  this.faceSprite.getBoxX(0),
                  this.faceSprite.getBoxY(0), 10, this.player.getLevel() / 10,
                  this.digitImage.getWidth() / 10,
                  this.digitImage.getHeight());
            this.drawNumberCell(graphics,
                  this.digitImage,
                  this.faceSprite.getBoxX(0)
                        + this.digitImage.getWidth()
                              / 10, this.faceSprite.getBoxY(0), 10,
                  this.player.getLevel() % 10,
                  this.digitImage.getWidth() / 10,
                  this.digitImage.getHeight());
         } else {
            this.drawNumberCell(graphics, this.digitImage,
                  this.faceSprite.getBoxX(0),
                  this.faceSprite.getBoxY(0), 10, this.player.getLevel() % 10,
                  this.digitImage.getWidth() / 10,
                  this.digitImage.getHeight());
         }
         this.faceSprite.draw(graphics);
      }
      graphics.setClip(0, 0, 176, 208);
      graphics.setClip(0, 0, 176, 208);
   }

   private static void resetClip(final Graphics graphics) {
      graphics.setClip(0, 0, 176, 208);
   }

   private void drawHits(final Graphics graphics, final int value, final int x,
         final int y, final boolean critical) {
      // A critical hit shows double the stored damage, using the big digit set.
      if (critical) {
         this.drawNumber(graphics, this.hitsNumberBig, x, y, 10,
               value * 2, 1);
         return;
      }
      this.drawNumber(graphics, this.hitsNumber, x, y, 10, value, 1);
   }

   // Draws a number centred on (x, y), one cell per digit.
   private void drawNumber(final Graphics graphics, final Image image, final int x,
         final int y, final int n3, final int value, final int n5) {
      // The left edge is half the digit count times cellWidth to the left of x. Example: cellWidth
      // 8 and value 345 draw cells at x - 12, x - 4 and x + 4. The branches cover up to five
      // digits, and larger values show their last five.
      final int cellWidth = image.getWidth() / 10;
      if (value > 9999) {
         final int left = -(cellWidth * 5 / 2);
         this.drawNumberCell(graphics, image, x + left, y, 10, value
               / 10000 % 10, image.getWidth() / 10,
               image.getHeight());
         this.drawNumberCell(graphics, image, x + (left + cellWidth), y, 10, value
               / 1000 % 10, image.getWidth() / 10,
               image.getHeight());
         this.drawNumberCell(graphics, image, x + (left + 2 * cellWidth), y, 10, value
               / 100 % 10, image.getWidth() / 10,
               image.getHeight());
         this.drawNumberCell(graphics, image, x + (left + 3 * cellWidth), y, 10, value
               / 10 % 10, image.getWidth() / 10,
               image.getHeight());
         this.drawNumberCell(graphics, image, x + (left + 4 * cellWidth), y, 10, value
               % 10, image.getWidth() / 10, image.getHeight());
         return;
      }
      if (value > 999) {
         final int left = -(cellWidth * 4 / 2);
         this.drawNumberCell(graphics, image, x + left, y, 10, value
               / 1000 % 10, image.getWidth() / 10,
               image.getHeight());
         this.drawNumberCell(graphics, image, x + (left + cellWidth), y, 10, value
               / 100 % 10, image.getWidth() / 10,
               image.getHeight());
         this.drawNumberCell(graphics, image, x + (left + 2 * cellWidth), y, 10, value
               / 10 % 10, image.getWidth() / 10,
               image.getHeight());
         this.drawNumberCell(graphics, image, x + (left + 3 * cellWidth), y, 10, value
               % 10, image.getWidth() / 10, image.getHeight());
         return;
      }
      if (value > 99) {
         final int left = -(cellWidth * 3 / 2);
         this.drawNumberCell(graphics, image, x + left, y, 10, value
               / 100 % 10, image.getWidth() / 10,
               image.getHeight());
         this.drawNumberCell(graphics, image, x + (left + cellWidth), y, 10, value
               / 10 % 10, image.getWidth() / 10,
               image.getHeight());
         this.drawNumberCell(graphics, image, x + (left + 2 * cellWidth), y, 10, value
               % 10, image.getWidth() / 10, image.getHeight());
         return;
      }
      if (value > 9) {
         final int left = -(cellWidth * 2 / 2);
         this.drawNumberCell(graphics, image, x + left, y, 10, value
               / 10 % 10, image.getWidth() / 10,
               image.getHeight());
         this.drawNumberCell(graphics, image, x + (left + cellWidth), y, 10, value
               % 10, image.getWidth() / 10, image.getHeight());
         return;
      }
      if (value > 1) {
         final int left = -(cellWidth * 1 / 2);
         this.drawNumberCell(graphics, image, x + left, y, 10, value
               % 10, image.getWidth() / 10, image.getHeight());
      }
   }

   public static int scaleValue(final int value, final int max, final int length) {
      // Public entry to scaleDiv for other classes.
      return scaleDiv(value, max, length);
   }

   private int scaleHeadBar(final int hp) {
      // The head-bar HP fill is 40 pixels long at full HP.
      return scaleDiv(hp, this.headMaxHp, 40);
   }

   private static int scaleDiv(final int value, final int max, final int length) {
      // Fixed-point ratio with 10 fraction bits. HP 75 of 100 on a 40-pixel bar gives (76800 * 40
      // / 100) >> 10 = 30. max must not be 0, and value * length must stay below about 2,097,000
      // or the shifted product overflows int.
      return (value << 10) * length / max
            >> 10;
   }

   public final void setDarkScreen(final boolean darkScreen) {
      // Darkening requests garbage collection first. drawBackground then paints the black overlay
      // for as long as the flag is set.
      if (darkScreen) {
         System.gc();
         this.darkScreen = darkScreen;
      } else if (this.darkScreen) {
         this.darkScreen = darkScreen;
      }
   }

   public final void setPaused(final boolean paused) {
      // Pausing makes updateUnit swap units between states 0 and 11. Play mode clears the flag on
      // every tick the player is idle.
      if (paused) {
         this.paused = paused;
      } else if (this.paused) {
         this.paused = paused;
      }
   }

   public final void setSpeedUp(final boolean speedUp) {
      if (speedUp) {
         this.speedUp = speedUp;
      } else if (this.speedUp) {
         this.speedUp = speedUp;
      }
   }

   private void drawCell(final Graphics graphics, final int tile, final int column,
         final int row) {
      // Pixel origin of column 0 in the buffer, measured from the view kept at loadMap rather than
      // the current one. During a full redraw with view column 6 and 16-pixel tiles, drawX is 96 -
      // 96 = 0, so column j lands at x = 16j. drawY = 224 - 15*16 = -16, so row i lands at 16i -
      // 16.
      this.drawX = this.originX2
            - (this.viewX
                  >> this.shiftX)
                  * this.tileW
            - this.tileCol
                  / (2 * this.halfCols + 1)
                  * (2 * this.halfCols)
                  * this.tileW
            - this.bufferPass
                  * (2 * this.halfCols)
                  * this.tileW;
      this.drawY = this.originY2
            - (this.viewY
                  >> this.shiftY)
                  * this.tileH;
      // The clip limits drawing to one cell, and the tile sheet is offset so the wanted tile lands
      // in it. With a 128-pixel sheet of 16-pixel tiles (8 per row), tile 19 is column 3, row 2,
      // so the sheet is drawn 48 left and 32 up.
      graphics.setClip(this.drawX + column * this.tileW, this.drawY + row
            * this.tileH, this.tileW, this.tileH);
      // Values over 1000 are animated tiles, found by matching animations[i][3]. The column-2 path
      // places the tile against the current viewPos instead of drawX.
      if (tile > 1000) {
         for (int i = 0; i < this.map.animations.length; ++i) {
            if (tile == this.map.animations[i][3]) {
               if (this.mapTier > 10) {
                  BaseGraphics.drawImage(graphics, this.tileImage,
                        this.drawX + column * this.tileW
                              - this.map.animations[i][1]
                                    % (this.tileImage.getWidth()
                                          / this.tileW)
                                    * this.tileW,
                        this.originY2
                              - (this.viewPos[1] * this.tileH >> this.shiftY)
                              + row * this.tileH
                              - this.map.animations[i][1]
                                    / (this.tileImage.getWidth()
                                          / this.tileW)
                                    * this.tileH, 0);
               } else {
                  BaseGraphics.drawImage(graphics, this.tileImage,
                        this.originX2
                              - (this.viewPos[0] * this.tileW >> this.shiftX)
                              + column * this.tileW
                              - this.map.animations[i][2]
                                    % (this.tileImage.getWidth()
                                          / this.tileW)
                                    * this.tileW,
                        this.originY2
                              - (this.viewPos[1] * this.tileH >> this.shiftY)
                              + row * this.tileH
                              - this.map.animations[i][2]
                                    / (this.tileImage.getWidth()
                                          / this.tileW)
                                    * this.tileH, 0);
               }
            }
         }
      } else if (tile >= 0) {
         BaseGraphics.drawImage(graphics, this.tileImage, this.drawX + column * this.tileW
               - tile % (this.tileImage.getWidth() / this.tileW)
               * this.tileW, this.drawY + row * this.tileH
               - tile
                     / (this.tileImage.getWidth()
                           / this.tileW)
                     * this.tileH, 0);
      }
   }

   private void drawCellBelow(final Graphics graphics, final int tile, final int column,
         final int row) {
      // Slot for a column exposed while scrolling right: past-the-end column indices are pulled
      // back by whole buffer widths chosen from tileCol. Example: after the first 2-unit step
      // right from view column 6 with halfCols 6 and 16-pixel tiles, tileCol is 1 and column 13 is
      // passed. drawX is then -208, so map column 12 lands at x 0, replacing map column 0.
      this.drawX = this.originX2
            - (this.viewX
                  >> this.shiftX)
                  * this.tileW
            - (this.tileCol - 1)
                  / (2 * this.halfCols)
                  * (2 * this.halfCols)
                  * this.tileW
            - 2 * this.halfCols
                  * this.tileW
            - this.tileW;
      this.drawY = this.originY2
            - (this.viewY
                  >> this.shiftY)
                  * this.tileH;
      graphics.setClip(this.drawX + column * this.tileW, this.drawY + row
            * this.tileH, this.tileW, this.tileH);
      if (tile >= 0) {
         BaseGraphics.drawImage(graphics, this.tileImage, this.drawX + column * this.tileW
               - tile % (this.tileImage.getWidth() / this.tileW)
               * this.tileW, this.drawY + row * this.tileH
               - tile
                     / (this.tileImage.getWidth()
                           / this.tileW)
                     * this.tileH, 0);
      }
   }

   private void drawCellAbove(final Graphics graphics, final int tile, final int column,
         final int row) {
      // Same wrap as drawCellBelow but one tile further right; scrollView uses it when the view
      // scrolls left.
      this.drawX = this.originX2
            - (this.viewX
                  >> this.shiftX)
                  * this.tileW
            - (this.tileCol - 1)
                  / (2 * this.halfCols)
                  * (2 * this.halfCols)
                  * this.tileW
            - 2 * this.halfCols
                  * this.tileW;
      this.drawY = this.originY2
            - (this.viewY
                  >> this.shiftY)
                  * this.tileH;
      graphics.setClip(this.drawX + column * this.tileW, this.drawY + row
            * this.tileH, this.tileW, this.tileH);
      if (tile >= 0) {
         BaseGraphics.drawImage(graphics, this.tileImage, this.drawX + column * this.tileW
               - tile % (this.tileImage.getWidth() / this.tileW)
               * this.tileW, this.drawY + row * this.tileH
               - tile
                     / (this.tileImage.getWidth()
                           / this.tileW)
                     * this.tileH, 0);
      }
   }

   private void scrollView(final int step) {
      // viewPos and scrollPx move together in world x units, and tileCol tracks the whole tile
      // scrollPx has reached at four units per tile. At each boundary one column of both layers
      // goes into its ring slot: the right-edge column when moving right, the left-edge one when
      // moving left. Example from scrollPx 0: steps of +2 reach 2 (tileCol 1), 4 (boundary, same
      // slot) and 6 (tileCol 2).
      this.viewPos[0] += step;
      this.scrollPx += step;
      if (this.scrollPx <= this.tileCol << 2) {
         if (this.scrollPx < this.tileCol << 2) {
            this.tileCol = (this.scrollPx >> 2) + 1;
            if (step < 0) {
               final int column = (this.viewPos[0] >> this.shiftX) - this.halfCols;
               for (int row = (this.viewPos[1] >> this.shiftY)
                     - this.halfRows; row < this.halfRows + (this.viewPos[1] >> this.shiftY) - this.halfRows; ++row) {
                  if (this.map.layers[0][column][row] >= 0) {
                     this.drawCellAbove(this.bufferGraphics, this.map.layers[0][column][row],
                           (this.viewPos[0] >> this.shiftX) + this.halfCols, row);
                  }
                  if (this.map.layers[1][column][row] > 10) {
                     this.drawCellAbove(this.bufferGraphics, this.map.layers[1][column][row],
                           (this.viewPos[0] >> this.shiftX) + this.halfCols, row);
                  }
               }
               // Console trace markers only.
               System.out.println("b");
            }
            System.out.println("c");
         } else {
            if (step < 0) {
               this.tileCol = this.scrollPx >> 2;
               final int column = (this.viewPos[0] >> this.shiftX) + 1 - this.halfCols;
               for (int row = (this.viewPos[1] >> this.shiftY)
                     - this.halfRows; row < this.halfRows + (this.viewPos[1] >> this.shiftY) - this.halfRows; ++row) {
                  if (this.map.layers[0][column][row] >= 0) {
                     this.drawCellAbove(this.bufferGraphics, this.map.layers[0][column][row],
                           (this.viewPos[0] >> this.shiftX) + this.halfCols, row);
                  }
                  if (this.map.layers[1][column][row] > 10) {
                     this.drawCellAbove(this.bufferGraphics, this.map.layers[1][column][row],
                           (this.viewPos[0] >> this.shiftX) + this.halfCols, row);
                  }
               }
               return;
            }
            final int column = this.halfCols + (this.viewPos[0] >> this.shiftX) - 1;
            for (int row = (this.viewPos[1] >> this.shiftY)
                  - this.halfRows; row < this.halfRows + (this.viewPos[1] >> this.shiftY) - this.halfRows; ++row) {
               if (this.map.layers[0][column][row] >= 0) {
                  this.drawCellBelow(this.bufferGraphics, this.map.layers[0][column][row],
                        (this.viewPos[0] >> this.shiftX) + this.halfCols, row);
               }
               if (this.map.layers[1][column][row] > 10) {
                  this.drawCellBelow(this.bufferGraphics, this.map.layers[1][column][row],
                        (this.viewPos[0] >> this.shiftX) + this.halfCols, row);
               }
            }
         }
      } else {
         this.tileCol = (this.scrollPx >> 2) + 1;
         if (step > 0) {
            final int column = this.halfCols + (this.viewPos[0] >> this.shiftX) - 1;
            for (int row = (this.viewPos[1] >> this.shiftY)
                  - this.halfRows; row < this.halfRows + (this.viewPos[1] >> this.shiftY)
                  - this.halfRows; ++row) {
               if (this.map.layers[0][column][row] >= 0) {
                  this.drawCellBelow(this.bufferGraphics, this.map.layers[0][column][row],
                        (this.viewPos[0] >> this.shiftX) + this.halfCols,
                        row);
               }
               if (this.map.layers[1][column][row] > 10) {
                  this.drawCellBelow(this.bufferGraphics, this.map.layers[1][column][row],
                        (this.viewPos[0] >> this.shiftX) + this.halfCols,
                        row);
               }
            }
         }
      }
   }

   public final void moveHero(final int step) {
      // While holding, leftward scrolling stops scrollRange tiles left of scrollLimit, and
      // rightward scrolling stops at scrollLimit. Past those limits the player walks inside the
      // view, and on the right stays within halfCols - 2 columns of the centre.
      if (this.holding) {
         if (step < 0) {
            if (this.viewPos[0] >> this.shiftX <= (this.scrollLimit
                  >> this.shiftX) - this.scrollRange) {
               if (this.player.getPosX() >> this.shiftX > 2 && this.canStepLeft(-step)) {
                  this.player.moveX(step);
               }
            } else if (this.viewPos[0] >> this.shiftX > this.halfCols + 2) {
               if (this.canStepLeft(-step)) {
                  if (this.player.getPosX() > this.viewPos[0]) {
                     this.player.moveX(step);
                  } else {
                     this.scrollView(-Math.abs(step));
                     this.player.setPosX(this.viewPos[0]);
                  }
               }
            } else if (this.player.getPosX() >> this.shiftX > 2 && this.canStepLeft(-step)) {
               this.player.moveX(step);
            }
         } else if (step > 0) {
            if (this.viewPos[0] >> this.shiftX < this.scrollLimit >> this.shiftX) {
               if (this.viewPos[0]
                     >> this.shiftX < this.map.layers[1].length - 3) {
                  if (this.viewPos[0]
                        >> this.shiftX < this.map.layers[1].length - this.halfCols - 3) {
                     if (this.canStepRight(step)) {
                        if (this.player.getPosX() < this.viewPos[0]) {
                           this.player.moveX(step);
                        } else {
                           this.scrollView(Math.abs(step));
                           this.player.setPosX(this.viewPos[0]);
                        }
                     }
                  } else if (this.canStepRight(step)) {
                     this.player.moveX(step);
                  }
               }
            } else if (this.player.getPosX() - this.viewPos[0] >> this.shiftX < this.halfCols - 2 && this.canStepRight(step)) {
               this.player.moveX(step);
            }
         }
      } else if (step < 0) {
         // Free scrolling left needs more than halfCols + 2 columns of map left of the view
         // centre. A player right of the centre walks; one left of it scrolls the view only; one
         // exactly on it scrolls and stays pinned to the centre. Near the map edge the player
         // walks while its column is above 1.
         if (this.viewPos[0] >> this.shiftX > this.halfCols + 2) {
            if (this.canStepLeft(-step)) {
               if (this.player.getPosX() > this.viewPos[0]) {
                  this.player.moveX(step);
               } else if (this.player.getPosX() < this.viewPos[0]) {
                  this.scrollView(-Math.abs(step));
               } else {
                  this.scrollView(-Math.abs(step));
                  this.player.setPosX(this.viewPos[0]);
               }
            }
         } else if (this.player.getPosX() >> this.shiftX > 1 && this.canStepLeft(-step)) {
            this.player.moveX(step);
         }
      } else if (step > 0) {
         // Moving right scrolls only while the view centre is more than halfCols + 3 columns from
         // the map's right end. The player walks until within 1 unit of the centre, beyond that
         // the view scrolls, and on the centre both move. Closer to the end the player walks
         // without scrolling, and within 3 columns of it nothing moves.
         if (this.viewPos[0]
               >> this.shiftX < this.map.layers[1].length - 3) {
            if (this.viewPos[0]
                  >> this.shiftX < this.map.layers[1].length - this.halfCols - 3) {
               if (this.canStepRight(step)) {
                  if (this.player.getPosX() < this.viewPos[0] - 1) {
                     this.player.moveX(step);
                  } else if (this.player.getPosX() > this.viewPos[0] + 1) {
                     this.scrollView(Math.abs(step));
                  } else {
                     this.scrollView(Math.abs(step));
                     this.player.setPosX(this.viewPos[0]);
                  }
               }
            } else if (this.canStepRight(step)) {
               this.player.moveX(step);
            }
         }
      }
   }

   private boolean canStepRight(final int step) {
      // The step is added to the tile column, so moveHero's step of 2 checks the cell two tiles to
      // the right on the player's row.
      return (this.player.getPosX() >> this.shiftX) + step < this.map.layers[0].length
            && this.map.layers[1][(this.player.getPosX() >> this.shiftX)
                  + step][this.player.getPosY() >> this.shiftY] < 10;
   }

   private boolean canStepLeft(final int step) {
      // moveHero passes the step as a positive number. With step 2 the tile column must be above
      // 3, and the cell three columns left must be passable.
      return this.player.getPosX() >> this.shiftX > step + 1
            && this.map.layers[1][(this.player.getPosX() >> this.shiftX)
                  - (step + 1)][this.player.getPosY() >> this.shiftY] < 10;
   }

   private boolean canMoveDown() {
      // Moving down needs the row to be at least two above the last row. The cells below in this
      // column and the previous one must both be passable (under 10).
      return this.player.getPosY() >> this.shiftY < this.map.layers[0][0].length - 2
            && this.map.layers[1][(this.player.getPosX() >> this.shiftX)
                  - 1][(this.player.getPosY() >> this.shiftY) + 1] < 10
            && this.map.layers[1][this.player.getPosX()
                  >> this.shiftX][(this.player.getPosY() >> this.shiftY) + 1] < 10;
   }

   private boolean canMoveUp() {
      return this.player.getPosY() >> this.shiftY > 1
            && this.map.layers[1][(this.player.getPosX() >> this.shiftX)
                  - 1][(this.player.getPosY() >> this.shiftY) - 1] < 10
            && this.map.layers[1][this.player.getPosX()
                  >> this.shiftX][(this.player.getPosY() >> this.shiftY) - 1] < 10;
   }

   private boolean canAdvance(final Actor actor) {
      // The actor checks use fixed offsets: forward looks one column right and needs two columns
      // of margin, and back looks two columns left and needs a column above 3. Up and down check
      // both the actor's column and the one to its left.
      return (actor.getPosX() >> this.shiftX) + 2 < this.map.layers[0].length
            && this.map.layers[1][(actor.getPosX() >> this.shiftX)
                  + 1][actor.getPosY() >> this.shiftY] < 10;
   }

   /**
    * Same test as canAdvance, for any world position.
    */
   public final boolean canAdvanceAt(final int x, final int y) {
      return (x >> this.shiftX) + 2 < this.map.layers[0].length
            && this.map.layers[1][(x >> this.shiftX) + 1][y >> this.shiftY] < 10;
   }

   private boolean canRetreat(final Actor actor) {
      return actor.getPosX() >> this.shiftX > 3
            && this.map.layers[1][(actor.getPosX() >> this.shiftX)
                  - 2][actor.getPosY() >> this.shiftY] < 10;
   }

   public final boolean canRetreatAt(final int x, final int y) {
      return x >> this.shiftX > 3
            && this.map.layers[1][(x >> this.shiftX) - 2][y >> this.shiftY] < 10;
   }

   private boolean canDescend(final Actor actor) {
      return actor.getPosY() >> this.shiftY < this.map.layers[0][0].length - 2
            && this.map.layers[1][(actor.getPosX() >> this.shiftX)
                  - 1][(actor.getPosY() >> this.shiftY) + 1] < 10
            && this.map.layers[1][actor.getPosX()
                  >> this.shiftX][(actor.getPosY() >> this.shiftY) + 1] < 10;
   }

   public final boolean canDescendAt(final int x, final int y) {
      return y >> this.shiftY < this.map.layers[0][0].length - 2
            && this.map.layers[1][(x >> this.shiftX)
                  - 1][(y >> this.shiftY) + 1] < 10
            && this.map.layers[1][x
                  >> this.shiftX][(y >> this.shiftY) + 1] < 10;
   }

   private boolean canClimb(final Actor actor) {
      return actor.getPosY() >> this.shiftY > 2
            && this.map.layers[1][(actor.getPosX() >> this.shiftX)
                  - 1][(actor.getPosY() >> this.shiftY) - 1] < 10
            && this.map.layers[1][actor.getPosX()
                  >> this.shiftX][(actor.getPosY() >> this.shiftY) - 1] < 10;
   }

   public final boolean canClimbAt(final int x, final int y) {
      return y >> this.shiftY > 2
            && this.map.layers[1][(x >> this.shiftX)
                  - 1][(y >> this.shiftY) - 1] < 10
            && this.map.layers[1][x
                  >> this.shiftX][(y >> this.shiftY) - 1] < 10;
   }

   public final void moveVertical(final int step) {
      // If the map is no taller than the drawn rows, the view never moves vertically. Otherwise it
      // moves once the player nears the view row: with halfRows 15 the threshold is 7. Moving
      // down, a player at row 10 under view row 15 (gap -5) scrolls the view with it, while one at
      // row 6 (gap -9) moves alone.
      if (this.halfRows >= this.map.layers[0][0].length) {
         if (step < 0) {
            if (this.canMoveUp()) {
               this.player.moveY(step);
            }
         } else if (step > 0 && this.canMoveDown()) {
            this.player.moveY(step);
         }
      } else if (step < 0) {
         if (this.viewPos[1] >> this.shiftY <= this.halfRows) {
            if (this.canMoveUp()) {
               this.player.moveY(step);
            }
         } else if (this.canMoveUp()) {
            if ((this.player.getPosY() >> this.shiftY)
                  - (this.viewPos[1] >> this.shiftY) > -(this.halfRows >> 1)) {
               this.player.moveY(step);
            } else {
               this.shiftView(step);
               this.player.moveY(step);
            }
         }
      } else if (step > 0) {
         if (this.viewPos[1] >> this.shiftY < this.map.layers[0][0].length) {
            if (this.canMoveDown()) {
               if ((this.player.getPosY() >> this.shiftY)
                     - (this.viewPos[1] >> this.shiftY) < -(this.halfRows >> 1)) {
                  this.player.moveY(step);
               } else {
                  this.shiftView(step);
                  this.player.moveY(step);
               }
            }
         } else if (this.canMoveDown() && this.player.getPosY() >> this.shiftY < this.viewPos[1]
               >> this.shiftY) {
            this.player.moveY(step);
         }
      }
   }

   private void shiftView(final int step) {
      // Upward shifts stop when the view row reaches halfRows, and downward ones one row before
      // the map's last row. Each shift moves the view y by the step's size.
      if (step < 0) {
         if (this.viewPos[1] >> this.shiftY > this.halfRows) {
            this.viewPos[1] -= Math.abs(step);
         }
      } else if (step > 0 && this.viewPos[1] >> this.shiftY < this.map.layers[0][0].length - 1) {
         this.viewPos[1] += Math.abs(step);
      }
   }

   public final void shakeScreen() {
      // Calling this during a shake restarts it from the first offset.
      this.shakeTicks = 4;
   }

   private static boolean canHitSprite(final Sprite sprite, final byte spriteBox,
         final Actor actor, final byte actorBox) {
      // Axis-aligned overlap of box 0 on each side, with touching edges counted as a hit. Sprite
      // direction 2 and actor mode 2 mirror the box about that sprite's x. A sprite or actor with
      // no boxes never hits.
      if (sprite.getBoxCount() > 0 && actor.getBoxCount() > 0) {
         if (sprite.getDirection() == 2) {
            if (actor.getMode() == 2) {
               if (2 * sprite.getX() - sprite.getBoxX(0) < 2 * actor.getScreenX()
                     - actor.getBoxX(0) - actor.getBoxWidth(0)) {
                  return false;
               }
               if (2 * actor.getScreenX() - actor.getBoxX(0) < 2 * sprite.getX()
                     - sprite.getBoxX(0) - sprite.getBoxWidth(0)) {
                  return false;
               }
               if (sprite.getBoxY(0) + sprite.getBoxHeight(0) < actor.getBoxY(0)) {
                  return false;
               }
               if (actor.getBoxY(0) + actor.getBoxHeight(0) < sprite.getBoxY(0)) {
                  return false;
               }
            } else {
               if (2 * sprite.getX() - sprite.getBoxX(0) < actor.getBoxX(0)) {
                  return false;
               }
               if (actor.getBoxX(0) + actor.getBoxWidth(0) < 2 * sprite.getX()
                     - sprite.getBoxX(0) - sprite.getBoxWidth(0)) {
                  return false;
               }
               if (sprite.getBoxY(0) + sprite.getBoxHeight(0) < actor.getBoxY(0)) {
                  return false;
               }
               if (actor.getBoxY(0) + actor.getBoxHeight(0) < sprite.getBoxY(0)) {
                  return false;
               }
            }
         } else if (actor.getMode() == 2) {
            if (sprite.getBoxX(0) + sprite.getBoxWidth(0) < 2 * actor.getScreenX()
                  - actor.getBoxX(0) - actor.getBoxWidth(0)) {
               return false;
            }
            if (2 * actor.getScreenX() - actor.getBoxX(0) < sprite.getBoxX(0)) {
               return false;
            }
            if (sprite.getBoxY(0) + sprite.getBoxHeight(0) < actor.getBoxY(0)) {
               return false;
            }
            if (actor.getBoxY(0) + actor.getBoxHeight(0) < sprite.getBoxY(0)) {
               return false;
            }
         } else {
            if (sprite.getBoxX(0) + sprite.getBoxWidth(0) < actor.getBoxX(0)) {
               return false;
            }
            if (actor.getBoxX(0) + actor.getBoxWidth(0) < sprite.getBoxX(0)) {
               return false;
            }
            if (sprite.getBoxY(0) + sprite.getBoxHeight(0) < actor.getBoxY(0)) {
               return false;
            }
            if (actor.getBoxY(0) + actor.getBoxHeight(0) < sprite.getBoxY(0)) {
               return false;
            }
         }
         return true;
      }
      return false;
   }

   private static boolean canHitPlayer(final PlayerCharacter player,
         final byte playerBox, final Actor actor, final byte actorBox) {
      // Same overlap rule as canHitSprite, but on the chosen box of each side, with player mode 2
      // mirroring the player's box. Every caller checks box counts first, because box indices are
      // not checked here.
      if (player.mode == 2) {
         if (actor.getMode() == 2) {
            if (2 * player.getScreenX() - player.getBoxX(playerBox) < 2 * actor.getScreenX()
                  - actor.getBoxX(actorBox) - actor.getBoxWidth(actorBox)) {
               return false;
            }
            if (2 * actor.getScreenX() - actor.getBoxX(actorBox) < 2 * player.getScreenX()
                  - player.getBoxX(playerBox) - player.getBoxWidth(playerBox)) {
               return false;
            }
            if (player.getBoxY(playerBox) + player.getBoxHeight(playerBox) < actor.getBoxY(actorBox)) {
               return false;
            }
            if (actor.getBoxY(actorBox) + actor.getBoxHeight(actorBox) < player.getBoxY(playerBox)) {
               return false;
            }
         } else {
            if (2 * player.getScreenX() - player.getBoxX(playerBox) < actor.getBoxX(actorBox)) {
               return false;
            }
            if (actor.getBoxX(actorBox) + actor.getBoxWidth(actorBox) < 2 * player.getScreenX()
                  - player.getBoxX(playerBox) - player.getBoxWidth(playerBox)) {
               return false;
            }
            if (player.getBoxY(playerBox) + player.getBoxHeight(playerBox) < actor.getBoxY(actorBox)) {
               return false;
            }
            if (actor.getBoxY(actorBox) + actor.getBoxHeight(actorBox) < player.getBoxY(playerBox)) {
               return false;
            }
         }
      } else if (actor.getMode() == 2) {
         if (player.getBoxX(playerBox) + player.getBoxWidth(playerBox) < 2 * actor.getScreenX()
               - actor.getBoxX(actorBox) - actor.getBoxWidth(actorBox)) {
            return false;
         }
         if (2 * actor.getScreenX() - actor.getBoxX(actorBox) < player.getBoxX(playerBox)) {
            return false;
         }
         if (player.getBoxY(playerBox) + player.getBoxHeight(playerBox) < actor.getBoxY(actorBox)) {
            return false;
         }
         if (actor.getBoxY(actorBox) + actor.getBoxHeight(actorBox) < player.getBoxY(playerBox)) {
            return false;
         }
      } else {
         if (player.getBoxX(playerBox) + player.getBoxWidth(playerBox) < actor.getBoxX(actorBox)) {
            return false;
         }
         if (actor.getBoxX(actorBox) + actor.getBoxWidth(actorBox) < player.getBoxX(playerBox)) {
            return false;
         }
         if (player.getBoxY(playerBox) + player.getBoxHeight(playerBox) < actor.getBoxY(actorBox)) {
            return false;
         }
         if (actor.getBoxY(actorBox) + actor.getBoxHeight(actorBox) < player.getBoxY(playerBox)) {
            return false;
         }
      }
      return true;
   }

   public final void keyPressed(final int keyCode) {
      // The key's bit is set in heldKeys before dispatch, so update() sees it even in modes that
      // ignore the key here.
      final int key = BaseGraphics.keyToFlag(keyCode);
      this.heldKeys |= key;
      switch (this.mode) {
         case 2: {
            this.screen.keyPressed(key);
            break;
         }
         case 3: {
            // Mode 3 counts presses of flag 262144 while a wave is active. Each press adds
            // progress until progress plus waveCount reaches waveLimit; then progress resets,
            // waveCount rises and the wave ends. With limit 5 and count 0, the sixth press ends
            // it.
            if (this.waveActive && key == 262144) {
               if (this.waveProgress + this.waveCount >= this.waveLimit) {
                  this.waveProgress = 0;
                  ++this.waveCount;
                  this.waveActive = false;
               } else {
                  ++this.waveProgress;
               }
               break;
            }
            break;
         }
         case 4: {
            this.screen.keyPressed(key);
            break;
         }
         case 5: {
            this.screen.keyPressed(key);
            break;
         }
         case 6: {
            switch (key) {
               case 2048:
               case 262144: {
                  // Continue after game over: the player returns at 100 HP with command 0 and
                  // direction 0, the script rewinds, and mode 0 reloads the same stage.
                  this.player.setHp(100);
                  this.player.setDead(false);
                  this.player.setCommand((byte) 0);
                  this.player.setDirection((byte) 0);
                  this.scriptPos = 0;
                  this.startStage(this.game.savedLevel);
                  if (this.mode != 0) {
                     this.setMode(0);
                     break;
                  }
                  break;
               }
               // Key 4096 leaves through GameCanvas.switchScreen(3).
               case 4096: {
                  this.game.switchScreen(3);
                  break;
               }
            }
            break;
         }
         case 11: {
            this.game.switchScreen(3);
            break;
         }
         case 12: {
            switch (key) {
               case 4096: {
                  this.setMode(4);
                  break;
               }
            }
            break;
         }
         case 13: {
            this.screen.keyPressed(key);
            break;
         }
      }
   }

   public final void onMenuKey(final int key) {
      // Key 2048 switches to the StatusPanel mode and key 4096 to the StartMenuScreen mode, each
      // only if not already in it.
      if (key == 2048 && this.mode != 5) {
         this.setMode(5);
      }
      if (key == 4096 && this.mode != 4) {
         this.setMode(4);
      }
   }

   public final void keyReleased(final int keyCode) {
      final int key = BaseGraphics.keyToFlag(keyCode);
      // A release reloads releaseTimer from releaseDelay, which decayKey then counts down.
      this.releaseTimer = this.releaseDelay;
      this.heldKeys &= ~key;
      switch (this.mode) {
         case 1: {
            break;
         }
         case 2: {
            this.screen.keyReleased(key);
            break;
         }
      }
   }

   public final void onHide() {
      // Clears every held-key bit and the release timer.
      this.heldKeys = 0;
      this.releaseTimer = 0;
   }

   public final void decayKey() {
      // Counts down and stops at -1.
      if (this.releaseTimer >= 0) {
         --this.releaseTimer;
      }
   }

   public final int getMenuItem() {
      return this.menuItem;
   }

   public final void setMenuItem(final int menuItem) {
      this.menuItem = menuItem;
   }

   public final void advanceMenuItem(final int step) {
      this.menuItem += step;
   }

   public final int getMode() {
      return this.mode;
   }

   public final void setMode(final int mode) {
      // lastMode is only updated when leaving mode 1, 2 or 3. Modes 14 and 16 are redirected to 5
      // by a nested call, which then sees mode 14 or 16 as the one being left.
      if (this.mode == 1 || this.mode == 2 || this.mode == 3) {
         this.lastMode = this.mode;
      }
      System.out.println("mode_screen_back = " + this.lastMode);
      System.out.println("mode_screen = " + this.mode);
      this.mode = mode;
      // Only modes 2, 4 and 5 install a new sub-screen, and modes 0 and 1 remove it. All other
      // modes keep the previous sub-screen, which mode 13 paints and sends keys to.
      switch (mode) {
         case 0: {
            this.screen = null;
            break;
         }
         case 1: {
            this.screen = null;
            break;
         }
         case 2: {
            this.screen = new GameKeyHandler(this);
            break;
         }
         case 4: {
            this.screen = new StartMenuScreen(this);
            break;
         }
         case 5: {
            this.screen = new StatusPanel(this);
            break;
         }
         case 14: {
            this.setMode(5);
            break;
         }
         case 16: {
            this.setMode(5);
            break;
         }
      }
      // Every switch clears held keys, so a key held through a mode change has to be pressed
      // again.
      this.onHide();
   }

   public final Image getNumberImage() {
      return this.numberImage;
   }

   public final int[] loadLevelData() {
      // Reads the saved level data from GameCanvas.
      return GameCanvas.loadLevelData();
   }
}
