/*
 * A MIDlet that runs a game as a fixed-step state machine on its own thread, storing progress in a
 * record store. The constructor loads saved settings and scores, enters the opening state 13,
 * starts the thread and shows the shared GameCanvas. Each frame, run calls update, which branches
 * on the static screenState and reads key flags from the canvas; it then repaints. The transitions
 * are menu, level select, level build, play, then level clear or time-out. Progress is saved when
 * a level is cleared and again when the app is destroyed.
 */
package CysaTec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.Board;
import unnamed.Explosion;
import unnamed.Flame;
import unnamed.GameCanvas;
import unnamed.HelpText;
import unnamed.Player;

public class CysaTecMain extends MIDlet implements Runnable, CommandListener {
   public static GameCanvas gameCanvas;
   public static Display display;
   public Thread thread;
   public static String recordStoreName = "CysaTecData";
   /**
    * Current state code read by update; change it only through setState so that stateTicks
    * restarts with it.
    */
   public static int screenState;
   /**
    * Frames spent in the current state; setState sets it to 0 and update increments it first, so a
    * check for 1 fires once, on a state's first frame.
    */
   public static int stateTicks;
   public static int level;
   /**
    * Frames left on the level clock; state 2 takes one per frame and moves to state 4 when it
    * reaches 0, and level select seeds it from levelScores.
    */
   public static int countdown;
   /**
    * Highest level unlocked; the level-select screen only lets level go up to this value.
    */
   public static int maxLevel = 0;
   /**
    * Best clock value per level, stored divided by 13; index 0 defaults to 45, which is 585 / 13,
    * so starting level 0 from level select gives a clock of 585 frames.
    */
   public static int[] levelScores = new int[50];
   public static boolean effectsOn = false;
   public static boolean soundOn = true;
   public static boolean running = true;
   public static Random random;
   public Board board;
   public Player player;
   public Explosion[] bombs;
   public Flame[] flames;
   /**
    * View heading in the range 0 to 31, starting at 30 and changed in steps of 2.
    */
   public int direction = 30;
   /**
    * Turn still to apply: plus or minus 4 when a turn key is taken, and moved 2 nearer 0 per play
    * frame, so a turn takes two frames and shifts direction by 4.
    */
   public int pendingTurn = 0;
   /**
    * Shared by the main and pause menus, which wrap it to 6 and 5 entries; it is set to 0 before
    * either is shown.
    */
   public int menuCursor = 0;

   public void startApp() {
      running = true;
   }

   public void commandAction(Command command, Displayable displayable) {
   }

   public void pauseApp() {
      running = false;
   }

   public void destroyApp(boolean unconditional) {
      this.saveProgress();
      System.gc();
      this.notifyDestroyed();
   }

   public CysaTecMain() {
      gameCanvas = new GameCanvas(this);
      display = Display.getDisplay(this);
      random = new Random();
      this.loadProgress();
      this.setState(13);
      this.thread = new Thread(this);
      this.thread.start();
      display.setCurrent(gameCanvas);
      running = true;
      System.gc();
   }

   /**
    * Loops for as long as thread is non-null; pauseApp only clears running, so paused frames still
    * repaint but skip update.
    */
   public void run() {
      while(this.thread != null) {
         long startTime = System.currentTimeMillis();

         try {
            if (running) {
               // An exception thrown inside update is printed and the loop goes on, so one bad
               // frame does not stop the thread.
               this.update();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         gameCanvas.repaint();
         // serviceRepaints forces the queued paint through at once, but only when the canvas
         // reports it is not already painting.
         if (!gameCanvas.painting) {
            gameCanvas.serviceRepaints();
         }

         // Hold each frame to at least 75 ms.
         do {
            try {
               Thread.sleep(1L);
            } catch (InterruptedException ignored) {
            }
         } while(System.currentTimeMillis() < startTime + 75L);
      }

   }

   public void setState(int newState) {
      screenState = newState;
      stateTicks = 0;
   }

   /**
    * Advances one frame of the current state; keys are read as flags on gameCanvas, and consumeKey
    * is called once a key has been acted on.
    */
   private void update() {
      int moveStep = 30;
      ++stateTicks;
      switch(screenState) {
      case 0:
         if (gameCanvas.upPressed) {
            gameCanvas.consumeKey();
            ++menuCursor;
         }

         if (gameCanvas.downPressed) {
            gameCanvas.consumeKey();
            --menuCursor;
         }

         if (gameCanvas.confirmPressed) {
            gameCanvas.consumeKey();
            switch(menuCursor) {
            case 0:
               level = maxLevel;
               this.setState(6);
               break;
            case 1:
               if (soundOn) {
                  // Only the main menu calls playEffect(-1) when sound is switched off; the
                  // pause-menu toggle just flips the flag.
                  GameCanvas.playEffect(-1);
                  soundOn = false;
               } else {
                  soundOn = true;
               }
               break;
            case 2:
               if (effectsOn) {
                  effectsOn = false;
               } else {
                  effectsOn = true;
               }
               break;
            case 3:
               this.setState(8);
               break;
            case 4:
               this.setState(10);
               break;
            case 5:
               this.destroyApp(false);
            }
         }

         // Adding the entry count before the modulo keeps a cursor of -1 in range: (6 + -1) % 6 =
         // 5, so moving down from the first entry lands on the last.
         menuCursor = (6 + menuCursor) % 6;
         break;
      case 1:
         // A 20-frame delay before the level is built; clearing the references and calling
         // System.gc first lets the previous level's objects be reclaimed before the new ones are
         // allocated.
         if (stateTicks > 20) {
            this.board = null;
            this.player = null;
            this.bombs = null;
            this.flames = null;
            // Integer division groups levels in fives, e.g. level 7 gives 1.
            gameCanvas.setLevel(level / 5);
            System.gc();
            this.board = new Board(level);
            this.player = new Player(this.board, this.board.startX, this.board.startY, this.board.startZ);
            this.bombs = new Explosion[3];

            int i;
            for(i = 0; i < this.bombs.length; ++i) {
               this.bombs[i] = new Explosion(this.board);
            }

            this.flames = new Flame[4];

            for(i = 0; i < this.flames.length; ++i) {
               this.flames[i] = new Flame(this.board);
            }

            // Levels with a help entry go to state 11, which waits for confirm and then starts
            // play; all others start play at once.
            if (HelpText.helpText[level] == null) {
               this.setState(2);
            } else {
               this.setState(11);
            }
         }
         break;
      case 2:
         // The clock runs out into state 4, but the rest of this frame still updates the board and
         // actors.
         if (countdown > 0) {
            --countdown;
         } else {
            this.setState(4);
         }

         this.board.tick();
         this.player.update();
         this.player.applyBlasts(this.flames);

         int arrayIndex;
         for(arrayIndex = 0; arrayIndex < this.board.elevatorCount; ++arrayIndex) {
            this.board.elevators[arrayIndex].update();
         }

         for(arrayIndex = 0; arrayIndex < this.board.actorCount; ++arrayIndex) {
            this.board.actors[arrayIndex].update();
            this.board.actors[arrayIndex].handlePlayerCollision(this.player);
            this.board.actors[arrayIndex].applyBlasts(this.flames);
         }

         // A bomb is updated only while active; once finished it opens a flame at its own tile, if
         // a flame slot is free.
         for(arrayIndex = 0; arrayIndex < this.bombs.length; ++arrayIndex) {
            if (this.bombs[arrayIndex].active) {
               this.bombs[arrayIndex].update();
               if (this.bombs[arrayIndex].isFinished()) {
                  this.startFlame(this.bombs[arrayIndex].tileX, this.bombs[arrayIndex].tileY, this.bombs[arrayIndex].tileZ);
               }
            }
         }

         for(arrayIndex = 0; arrayIndex < this.flames.length; ++arrayIndex) {
            if (this.flames[arrayIndex].active) {
               this.flames[arrayIndex].update();
            }
         }

         // While the player is in state 1, each piece is updated and its timer grows by 40 minus
         // the player's stateTime, e.g. 30 at stateTime 10.
         if (this.player.state == 1) {
            for(arrayIndex = 0; arrayIndex < this.board.pieces.length; ++arrayIndex) {
               this.board.pieces[arrayIndex].update();
               this.board.pieceTimers[arrayIndex] += 40 - this.player.stateTime;
            }
         }

         // A new turn is accepted only when the last one is complete, so a held key cannot stack
         // turns.
         if (gameCanvas.turnRight && this.pendingTurn == 0) {
            this.pendingTurn = 4;
         }

         if (gameCanvas.turnLeft && this.pendingTurn == 0) {
            this.pendingTurn = -4;
         }

         if (gameCanvas.cancelPressed) {
            gameCanvas.consumeKey();
            this.menuCursor = 0;
            this.setState(7);
         }

         // Bombs, turning and movement are handled only while the player is in state 0 and
         // hitTimer is 0; a turn taken in any other state waits in pendingTurn.
         if (this.player.state == 0 && this.player.hitTimer == 0) {
            // Planting also needs the board's explosion count to be below the player's
            // bombCapacity.
            if (gameCanvas.firePressed && this.board.explosionCount < this.player.bombCapacity) {
               gameCanvas.consumeKey();
               this.plantBomb(this.player.posX, this.player.posY, this.player.posZ);
            }

            if (this.pendingTurn < 0) {
               gameCanvas.consumeKey();
               // A left turn raises direction and a right turn lowers it; adding 32 before the
               // modulo keeps the lowered value from going negative, e.g. (32 + (0 - 2)) % 32 =
               // 30.
               this.direction = (this.direction + 2) % 32;
               this.pendingTurn += 2;
            }

            if (this.pendingTurn > 0) {
               gameCanvas.consumeKey();
               this.direction = (32 + (this.direction - 2)) % 32;
               this.pendingTurn -= 2;
            }

            // Movement keys are mapped onto the board axes according to the view direction.
            if (this.player.stateTime >= 15 && this.player.onGround) {
               // Starting at 30 with turns of 4, resting headings are 30, 26, 22 and so on down to
               // 2, all listed here; the in-between values such as 28 match no case, so no
               // movement is added mid-turn.
               switch(this.direction) {
               case 2:
               case 6:
                  if (gameCanvas.strafeLeft) {
                     this.player.velZ -= moveStep;
                  }

                  if (gameCanvas.strafeRight) {
                     this.player.velZ += moveStep;
                  }

                  if (gameCanvas.upPressed) {
                     this.player.velX += moveStep;
                  }

                  if (gameCanvas.downPressed) {
                     this.player.velX -= moveStep;
                  }
                  break;
               case 10:
               case 14:
                  if (gameCanvas.strafeLeft) {
                     this.player.velX -= moveStep;
                  }

                  if (gameCanvas.strafeRight) {
                     this.player.velX += moveStep;
                  }

                  if (gameCanvas.upPressed) {
                     this.player.velZ -= moveStep;
                  }

                  if (gameCanvas.downPressed) {
                     this.player.velZ += moveStep;
                  }
                  break;
               case 18:
               case 22:
                  if (gameCanvas.strafeLeft) {
                     this.player.velZ += moveStep;
                  }

                  if (gameCanvas.strafeRight) {
                     this.player.velZ -= moveStep;
                  }

                  if (gameCanvas.upPressed) {
                     this.player.velX -= moveStep;
                  }

                  if (gameCanvas.downPressed) {
                     this.player.velX += moveStep;
                  }
                  break;
               case 26:
               case 30:
                  if (gameCanvas.strafeLeft) {
                     this.player.velX += moveStep;
                  }

                  if (gameCanvas.strafeRight) {
                     this.player.velX -= moveStep;
                  }

                  if (gameCanvas.upPressed) {
                     this.player.velZ += moveStep;
                  }

                  if (gameCanvas.downPressed) {
                     this.player.velZ -= moveStep;
                  }
               }
            }
         }

         // When the player reaches state 2, it is placed back at the board's start in state 0 with
         // shieldTime 70; the level clock is not reset.
         if (this.player.state == 2) {
            this.player.init(this.board, this.board.startX, this.board.startY, this.board.startZ);
            this.player.setState(0);
            this.player.shieldTime = 70;
         }

         // The exit is reached only in state 0, when all three tile coordinates match the board's
         // exit.
         if (this.player.state == 0 && this.player.tileX == this.board.exitX && this.player.tileY == this.board.exitY && this.player.tileZ == this.board.exitZ) {
            gameCanvas.consumeKey();
            this.setState(3);
         }
         break;
      case 3:
         if (stateTicks == 1) {
            GameCanvas.playMusic(1, 1);
         }

         if (gameCanvas.confirmPressed) {
            gameCanvas.consumeKey();
            ++level;
            // Level 25 is the last one; clearing level 24 leads to the ending, state 12, and then
            // state 10, without saving or changing maxLevel.
            if (level == 25) {
               gameCanvas.clearLevel();
               gameCanvas.showEnding();
               this.setState(12);
            } else {
               // 585 frames are added to the time left over, e.g. 130 left gives 715, stored below
               // as 715 / 13 = 55 if that beats the old best.
               countdown += 585;
               if (level > maxLevel) {
                  maxLevel = level;
               }

               if (countdown / 13 > levelScores[level]) {
                  levelScores[level] = countdown / 13;
               }

               // Progress is saved before the next level is built, so a cleared level stays
               // unlocked even if the app is killed.
               this.saveProgress();
               this.setState(1);
            }
         }
         break;
      case 4:
         if (stateTicks == 1) {
            GameCanvas.playMusic(2, 1);
         }

         if (gameCanvas.confirmPressed) {
            gameCanvas.consumeKey();
            this.menuCursor = 0;
            this.setState(0);
         }
         break;
      case 5:
         if (stateTicks == 1) {
            GameCanvas.playMusic(0, 1);
         }

         if (gameCanvas.confirmPressed) {
            gameCanvas.consumeKey();
            gameCanvas.resetInput();
            this.menuCursor = 0;
            this.setState(0);
         }
         break;
      case 6:
         // Left raises the level and right lowers it, within 0 to maxLevel.
         if (gameCanvas.strafeLeft && level < maxLevel) {
            gameCanvas.consumeKey();
            ++level;
         }

         if (gameCanvas.strafeRight && level > 0) {
            gameCanvas.consumeKey();
            --level;
         }

         if (gameCanvas.firePressed) {
            // Multiplying by 13 turns the stored best back into frames.
            countdown = levelScores[level] * 13;
            gameCanvas.consumeKey();
            this.setState(1);
         }
         break;
      case 7:
         if (gameCanvas.upPressed) {
            gameCanvas.consumeKey();
            ++menuCursor;
         }

         if (gameCanvas.downPressed) {
            gameCanvas.consumeKey();
            --menuCursor;
         }

         if (gameCanvas.confirmPressed) {
            gameCanvas.consumeKey();
            switch(menuCursor) {
            case 0:
               this.setState(2);
               break;
            case 1:
               if (soundOn) {
                  soundOn = false;
               } else {
                  soundOn = true;
               }
               break;
            case 2:
               if (effectsOn) {
                  effectsOn = false;
               } else {
                  effectsOn = true;
               }
               break;
            case 3:
               this.setState(9);
               break;
            case 4:
               this.menuCursor = 0;
               this.setState(0);
            }
         }

         // Wraps the five pause-menu entries the same way the main menu wraps its six.
         menuCursor = (5 + menuCursor) % 5;
         break;
      case 8:
      case 10:
         if (gameCanvas.confirmPressed) {
            gameCanvas.consumeKey();
            this.setState(0);
         }
         break;
      case 9:
         if (gameCanvas.confirmPressed) {
            gameCanvas.consumeKey();
            this.setState(7);
         }
         break;
      case 11:
         if (gameCanvas.confirmPressed) {
            gameCanvas.consumeKey();
            this.setState(2);
         }
         break;
      case 12:
         if (stateTicks == 1) {
            GameCanvas.playMusic(1, 1);
         }

         if (gameCanvas.confirmPressed) {
            gameCanvas.consumeKey();
            this.setState(10);
            gameCanvas.resetInput();
         }
         break;
      case 13:
         // The opening state lasts just over 40 frames and then hands over to state 5, which waits
         // for confirm before showing the main menu.
         if (stateTicks > 40) {
            gameCanvas.showMenu();
            this.setState(5);
         }
      }

   }

   /**
    * Uses the first inactive slot of the three; when all are active the call does nothing.
    */
   public void plantBomb(int tx, int ty, int tz) {
      int idx;
      for(idx = 0; idx < this.bombs.length && this.bombs[idx].active; ++idx) {
      }

      if (idx < this.bombs.length) {
         this.bombs[idx].ignite(tx, ty, tz);
      }

   }

   /**
    * Same first-free-slot search over the four flames; the tone and effect play only when a flame
    * actually starts, with the player's current blastRange.
    */
   public void startFlame(int tx, int ty, int tz) {
      int idx;
      for(idx = 0; idx < this.flames.length && this.flames[idx].active; ++idx) {
      }

      if (idx < this.flames.length) {
         this.flames[idx].start(tx, ty, tz, this.player.blastRange);
         GameCanvas.playTone(100, 50L);
         GameCanvas.playEffect(0);
      }

   }

   // Record layout: sound flag, effects flag, max level, then one score per level.
   public void loadProgress() {
      // The record holds 2 + 4 + 50 × 4 = 206 bytes; the read and write order below must stay in
      // step with saveProgress.
      RecordStore recordStore = null;
      byte[] recordData = null;

      try {
         recordStore = RecordStore.openRecordStore(recordStoreName, true);
         int recordCount = recordStore.getNumRecords();
         int i;
         // An empty store means a first run: defaults are set and written as the first record,
         // which is the record that saveProgress later overwrites.
         if (recordCount == 0) {
            levelScores[0] = 45;

            for(i = 1; i < levelScores.length; ++i) {
               levelScores[i] = 0;
            }

            soundOn = true;
            maxLevel = 0;
            effectsOn = false;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeBoolean(soundOn);
            dataOutputStream.writeBoolean(effectsOn);
            dataOutputStream.writeInt(maxLevel);

            for(i = 0; i < levelScores.length; ++i) {
               dataOutputStream.writeInt(levelScores[i]);
            }

            dataOutputStream.flush();
            dataOutputStream.close();
            recordData = byteArrayOutputStream.toByteArray();
            recordStore.addRecord(recordData, 0, recordData.length);
         } else {
            // Reads record 1, relying on the first-run branch having created it; a short or
            // missing record throws and falls into the catch.
            recordData = recordStore.getRecord(1);
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(recordData, 0, recordData.length));
            soundOn = dataInputStream.readBoolean();
            effectsOn = dataInputStream.readBoolean();
            maxLevel = dataInputStream.readInt();

            for(i = 0; i < levelScores.length; ++i) {
               levelScores[i] = dataInputStream.readInt();
            }
         }

         recordStore.closeRecordStore();
      } catch (Exception e) {
         System.out.println("EXCP");
         // If loading fails, the same defaults as a first run are restored in memory, but nothing
         // is written.
         levelScores[0] = 45;

         for(int i = 1; i < levelScores.length; ++i) {
            levelScores[i] = 0;
         }

         soundOn = true;
         maxLevel = 0;
         effectsOn = false;
      }

   }

   public void saveProgress() {
      RecordStore userRecord = null;

      try {
         userRecord = RecordStore.openRecordStore(recordStoreName, true);
         ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
         DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
         dataOutputStream.writeBoolean(soundOn);
         dataOutputStream.writeBoolean(effectsOn);
         dataOutputStream.writeInt(maxLevel);

         for(int i = 0; i < levelScores.length; ++i) {
            dataOutputStream.writeInt(levelScores[i]);
         }

         dataOutputStream.flush();
         dataOutputStream.close();
         byte[] recordData = byteArrayOutputStream.toByteArray();
         // setRecord needs record 1 to exist already; loadProgress creates it on first run, and if
         // it is missing the exception is printed and nothing is saved.
         userRecord.setRecord(1, recordData, 0, recordData.length);
      } catch (Exception e) {
         System.out.println("Exception in saving");
      } finally {
         if (userRecord != null) {
            try {
               userRecord.closeRecordStore();
            } catch (Exception ignored) {
            }
         }

      }

   }
}
