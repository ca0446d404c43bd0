/*
 * Boots the MIDlet once in MicroEmulator's headless host and plays it like a user: the tests set
 * GameCanvas's public key flags through reflection and poll CysaTecMain's static state until the
 * game reacts. All tests share the one running game and run in name order, each starting on the
 * screen the previous one left, so renaming or reordering them changes what they see. press relies
 * on the game clearing a flag once it acts on it; pressIgnored releases the key itself after the
 * game has ticked.
 */
package CysaTec;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Enemy;
import unnamed.GameCanvas;

// the jobs through the MIDlet booted in MicroEmulator's headless host, in the order a player meets them
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CysaTecMainTest {
   static GameCanvas canvas;
   static CysaTecMain main;

   @BeforeClass
   public static void boot() {
      if (CysaTecMain.gameCanvas == null) {
         org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "CysaTec.CysaTecMain"});
      }
      waitFor(() -> CysaTecMain.gameCanvas != null && CysaTecMain.gameCanvas.main != null);
      canvas = CysaTecMain.gameCanvas;
      main = canvas.main;
   }

   static void waitFor(BooleanSupplier condition) {
      // Polls every 10 ms for up to 20 seconds and fails with the screen state it was stuck in.
      long end = System.currentTimeMillis() + 20000L;
      while (!condition.getAsBoolean()) {
         assertTrue("timed out in state " + CysaTecMain.screenState, System.currentTimeMillis() < end);
         try {
            Thread.sleep(10L);
         } catch (InterruptedException e) {
         }
      }
   }

   // presses a key and waits until the game has taken it
   static void press(String key) throws Exception {
      java.lang.reflect.Field field = GameCanvas.class.getField(key);
      // The flag stays true until the game consumes it, so returning means the press was handled.
      field.setBoolean(canvas, true);
      waitFor(() -> {
         try {
            return !field.getBoolean(canvas);
         } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
         }
      });
   }

   // a press that the game does not take: it is let go after a few ticks
   static void pressIgnored(String key) throws Exception {
      java.lang.reflect.Field field = GameCanvas.class.getField(key);
      field.setBoolean(canvas, true);
      int ticks = CysaTecMain.stateTicks;
      // The key is held for more than three ticks and then released by hand.
      waitFor(() -> CysaTecMain.stateTicks > ticks + 3);
      field.setBoolean(canvas, false);
   }

   static void pressUntil(String key, BooleanSupplier state) throws Exception {
      press(key);
      waitFor(state);
   }

   @Test
   public void a_startShowsSplashThenTitleThenMenu() throws Exception {
      // The game opens on screen 13, with level 0's score at 45 and only level 0 open.
      assertEquals(13, CysaTecMain.screenState);
      assertEquals(45, CysaTecMain.levelScores[0]);
      assertEquals(0, CysaTecMain.maxLevel);
      waitFor(() -> CysaTecMain.screenState == 5);
      pressUntil("confirmPressed", () -> CysaTecMain.screenState == 0);
   }

   @Test
   public void b_mainMenuWrapsTogglesAndShowsHelpAndAbout() throws Exception {
      assertEquals(0, main.menuCursor);
      // Down from the first item wraps to the last (5), and up wraps back to 0; each further up
      // steps to sound, vibration, help and about.
      pressUntil("downPressed", () -> main.menuCursor == 5);
      pressUntil("upPressed", () -> main.menuCursor == 0);
      press("upPressed");
      // Two confirms toggle each setting and back, leaving sound on and vibration off.
      pressUntil("confirmPressed", () -> !CysaTecMain.soundOn);
      pressUntil("confirmPressed", () -> CysaTecMain.soundOn);
      press("upPressed");
      pressUntil("confirmPressed", () -> CysaTecMain.effectsOn);
      pressUntil("confirmPressed", () -> !CysaTecMain.effectsOn);
      press("upPressed");
      pressUntil("confirmPressed", () -> CysaTecMain.screenState == 8);
      pressUntil("confirmPressed", () -> CysaTecMain.screenState == 0);
      press("upPressed");
      pressUntil("confirmPressed", () -> CysaTecMain.screenState == 10);
      pressUntil("confirmPressed", () -> CysaTecMain.screenState == 0);
   }

   @Test
   public void c_levelSelectKeepsToUnlockedLevels() throws Exception {
      // Sound stays muted for the rest of the run; maxLevel 1 makes level select open on level 1.
      CysaTecMain.soundOn = false;
      main.menuCursor = 0;
      CysaTecMain.maxLevel = 1;
      pressUntil("confirmPressed", () -> CysaTecMain.screenState == 6);
      assertEquals(1, CysaTecMain.level);
      // strafeLeft is not taken at the highest open level, and strafeRight steps down to 0 and is
      // not taken there.
      pressIgnored("strafeLeft");
      assertEquals(1, CysaTecMain.level);
      pressUntil("strafeRight", () -> CysaTecMain.level == 0);
      pressIgnored("strafeRight");
      assertEquals(0, CysaTecMain.level);
      CysaTecMain.maxLevel = 0;
   }

   @Test
   public void d_levelZeroPlayedThroughTheKeysUnlocksAndSavesTheNext() throws Exception {
      // Fire counts as confirm here; level 0's help screen shows with countdown at 585, which is
      // 45 times 13.
      pressUntil("firePressed", () -> CysaTecMain.screenState == 11);
      assertEquals(585, CysaTecMain.countdown);
      pressUntil("confirmPressed", () -> CysaTecMain.screenState == 2);
      waitFor(() -> main.player.stateTime > 15);
      assertTrue(main.player.onGround);
      // a bomb opens the way
      pressUntil("firePressed", () -> main.board.getBlock(2, 1, 2) == 0);
      // Set without waiting, so up stays held and the player walks through the opening until the
      // level-done screen appears.
      canvas.upPressed = true;
      waitFor(() -> CysaTecMain.screenState == 3);
      pressUntil("confirmPressed", () -> CysaTecMain.screenState == 11);
      assertEquals(1, CysaTecMain.level);
      assertEquals(1, CysaTecMain.maxLevel);
      int time = CysaTecMain.levelScores[1];
      assertTrue(time > 45);
      // Clearing the values in memory and reloading them shows that the unlocked level and its
      // time were saved.
      CysaTecMain.maxLevel = 0;
      CysaTecMain.levelScores[1] = 0;
      main.loadProgress();
      assertEquals(1, CysaTecMain.maxLevel);
      assertEquals(time, CysaTecMain.levelScores[1]);
      pressUntil("confirmPressed", () -> CysaTecMain.screenState == 2);
   }

   @Test
   public void da_bombsKeepToCapacityAndRangeAndEnemiesMoveOnTheirOwn() throws Exception {
      main.player.blastRange = 3;
      // With blastRange 3, one bomb goes off; a second fire is not taken while it is live, so the
      // count stays 1.
      pressUntil("firePressed", () -> main.board.explosionCount == 1);
      pressIgnored("firePressed");
      assertEquals(1, main.board.explosionCount);
      waitFor(() -> main.flames[0].active);
      assertEquals(3, main.flames[0].reach);
      Enemy ball = main.board.actors[0];
      assertFalse(ball.posX == main.player.posX && ball.posZ == main.player.posZ);
   }

   @Test
   public void e_pauseMenuHelpContinueAndQuit() throws Exception {
      pressUntil("cancelPressed", () -> CysaTecMain.screenState == 7);
      // Up three times from continue reaches help (screen 9); down three times returns to
      // continue, which resumes play.
      for (int i = 0; i < 3; i++)
         press("upPressed");
      pressUntil("confirmPressed", () -> CysaTecMain.screenState == 9);
      pressUntil("confirmPressed", () -> CysaTecMain.screenState == 7);
      for (int i = 0; i < 3; i++)
         press("downPressed");
      pressUntil("confirmPressed", () -> CysaTecMain.screenState == 2);
      pressUntil("cancelPressed", () -> CysaTecMain.screenState == 7);
      // Down from continue wraps to quit (item 4), which returns to the menu.
      pressUntil("downPressed", () -> main.menuCursor == 4);
      pressUntil("confirmPressed", () -> CysaTecMain.screenState == 0);
   }

   @Test
   public void f_lastLevelLeadsToTheEndingThenAbout() throws Exception {
      CysaTecMain.level = 24;
      // Level 24 is the last one, so confirming its done screen leads to the ending and then to
      // about.
      main.setState(3);
      pressUntil("confirmPressed", () -> CysaTecMain.screenState == 12);
      pressUntil("confirmPressed", () -> CysaTecMain.screenState == 10);
      pressUntil("confirmPressed", () -> CysaTecMain.screenState == 0);
   }

   @Test
   public void g_hostPausesAndResumes() throws Exception {
      main.pauseApp();
      // The first wait lets a tick already under way finish, so the count must then stand still
      // for 300 ms until startApp.
      Thread.sleep(200L);
      int ticks = CysaTecMain.stateTicks;
      Thread.sleep(300L);
      assertEquals(ticks, CysaTecMain.stateTicks);
      main.startApp();
      waitFor(() -> CysaTecMain.stateTicks > ticks);
   }

   @Test
   public void h_everyScreenPaints() throws Exception {
      // Stopping the loop leaves the test as the only painter; level 1 gives the per-level screens
      // their text.
      CysaTecMain.running = false;
      CysaTecMain.level = 1;
      Method paint = Canvas.class.getDeclaredMethod("paint", Graphics.class);
      paint.setAccessible(true);
      Image image = Image.createImage(176, 208);
      int[] pixels = new int[176 * 208];
      // Each state from 0 to 13 is painted into a 176 x 208 image; more than 50 pixels must differ
      // from the corner pixel, and setLevel(0) gives the play screen its four colours.
      for (int state = 0; state <= 13; state++) {
         CysaTecMain.screenState = state;
         canvas.setLevel(0);
         paint.invoke(canvas, image.getGraphics());
         image.getRGB(pixels, 0, 176, 0, 0, 176, 208);
         int first = pixels[0], other = 0;
         for (int i = 0; i < pixels.length; i++)
            if (pixels[i] != first)
               other++;
         assertTrue("screen " + state + " draws nothing", other > 50);
      }
      main.setState(0);
      CysaTecMain.running = true;
   }
}
