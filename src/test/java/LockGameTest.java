/*
 * These tests start the LockGame MIDlet once on MicroEmulator's headless phone, keep the MIDlet,
 * its canvas and the display access in static fields, and check the game through the canvas's
 * static state. startPhone must run first, because press, waitFor and paint all use those fields,
 * and LockGameExitTest calls the same startPhone. Every input goes through press, which waits
 * until the game loop has taken the key. Tests then poll with waitFor rather than reading state at
 * once.
 */
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Drives LockGame on MicroEmulator's headless phone: keys go in through the phone's event queue
// and the game's own thread does the rest.
public class LockGameTest {
  /**
   * Set once by startPhone and shared by every test in this class and by LockGameExitTest.
   */
  static LockGame game;
  static LockCanvas canvas;
  static DisplayAccess phone;

  @BeforeClass
  public static void startPhone() throws InterruptedException {
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "LockGame"});
    game = (LockGame) MIDletBridge.getCurrentMIDlet();
    phone = MIDletBridge.getMIDletAccess(game).getDisplayAccess();
    // The display has no current screen until the MIDlet sets one, so the cast below waits for it.
    waitFor(() -> phone.getCurrent() != null);
    canvas = (LockCanvas) phone.getCurrent();
  }

  // Each test begins on the title, after at least one title pass of the game loop.
  @Before
  public void backToTitle() throws InterruptedException {
    LockCanvas.gameflag = 0;
    int[] drawn = LockCanvas.secret.clone();
    // The copy is compared with the live secret: a changed secret shows the loop has run a title
    // pass since gameflag was reset.
    waitFor(() -> !Arrays.equals(drawn, LockCanvas.secret));
  }

  static void waitFor(BooleanSupplier state) throws InterruptedException {
    // Polls at most 500 times at 10 ms, about five seconds, then fails with the message if the
    // state never came.
    for (int i = 0; i < 500 && !state.getAsBoolean(); i++) Thread.sleep(10);
    assertTrue("state not reached", state.getAsBoolean());
  }

  // Sends a key as the phone does and returns once the game loop has taken it.
  static void press(int keyCode) throws InterruptedException {
    phone.keyReleased(keyCode);
    CountDownLatch delivered = new CountDownLatch(1);
    // The latch counts down once the display's serial queue reaches this runnable, after the key
    // event queued before it.
    phone.getDisplay().callSerially(delivered::countDown);
    assertTrue(delivered.await(5, SECONDS));
    // Returns once canvas.action no longer equals the key, taken here as the loop having consumed
    // it.
    waitFor(() -> canvas.action != keyCode);
  }

  static void paint() {
    // Paints into an off-screen image of the canvas's size, so these tests only check that
    // painting does not throw.
    canvas.paint(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
  }

  @Test
  public void startsOnTitle() {
    assertSame(canvas, phone.getCurrent());
    assertEquals(0, LockCanvas.gameflag);
  }

  @Test
  public void fiveStartsAGame() throws InterruptedException {
    press('5');
    waitFor(() -> LockCanvas.gameflag == 1);
    assertEquals(4, Arrays.stream(LockCanvas.secret).filter(d -> d >= 0 && d <= 9).distinct().count());
    assertArrayEquals(new int[4], LockCanvas.input);
    assertEquals(0, LockCanvas.guessCount);
    paint();
  }

  @Test
  public void keysEditTheGuess() throws InterruptedException {
    press('5');
    for (int i = 0; i < 4; i++) press('4');   // held at the first digit
    press('8');
    waitFor(() -> LockCanvas.input[0] == 9);  // 0 down wraps to 9
    press('2');
    waitFor(() -> LockCanvas.input[0] == 0);  // 9 up wraps to 0
    for (int i = 0; i < 4; i++) press('6');   // held at the last digit
    press('2');
    waitFor(() -> LockCanvas.input[3] == 1);
    press('0');                               // unmapped
    press('2');
    waitFor(() -> LockCanvas.input[3] == 2);
    assertArrayEquals(new int[] {0, 0, 0, 2}, LockCanvas.input);
  }

  @Test
  public void submitScoresAndKeepsTheLastFive() throws InterruptedException {
    press('5');
    int[] s = LockCanvas.secret;
    // Swapping the first two digits gives two exact and two partial hits: secret 1,2,3,4 and guess
    // 2,1,3,4 match at positions three and four.
    int[] guess = {s[1], s[0], s[2], s[3]};
    for (int i = 0; i < 3; i++) press('4');
    for (int i = 0; i < 4; i++) {
      // Each digit starts at 0, so d presses of '2' raise it to guess[i].
      for (int d = 0; d < guess[i]; d++) press('2');
      press('6');
    }
    for (int n = 1; n <= 6; n++) {
      press('5');
      final int count = n;
      waitFor(() -> LockCanvas.guessCount == count);
    }
    assertArrayEquals(guess, LockCanvas.guesses[0]);
    assertEquals(2, LockCanvas.exactHits[0]);
    assertEquals(2, LockCanvas.partialHits[0]);
    paint();
    // Six submissions leave rows 2 to 6 on display: only the last five are shown.
    assertArrayEquals(new int[] {2, 3, 4, 5, 6}, LockCanvas.displayRowNumbers);
    assertArrayEquals(new int[] {2, 2, 2, 2, 2}, LockCanvas.displayPartial);

    // The cursor is held at the last digit, so these presses lift s[3] to s[2] with wrap: s[3]=7,
    // s[2]=3 gives 6 presses, 7+6=13, shown as 3.
    for (int d = 0; d < (s[2] - s[3] + 10) % 10; d++) press('2');   // last digit repeats the third
    press('5');
    waitFor(() -> LockCanvas.guessCount == 7);
    assertArrayEquals(new int[] {s[1], s[0], s[2], s[2]}, LockCanvas.guesses[6]);
    assertEquals(1, LockCanvas.exactHits[6]);
    // Only position three matches exactly. s[1] and s[0] are partial hits, and the repeated s[2]
    // adds none.
    assertEquals(2, LockCanvas.partialHits[6]);   // the repeated digit counts once
  }

  @Test
  public void theSecretWins() throws InterruptedException {
    press('5');
    for (int i = 0; i < 3; i++) press('4');
    for (int i = 0; i < 4; i++) {
      for (int d = 0; d < LockCanvas.secret[i]; d++) press('2');
      press('6');
    }
    press('5');
    // gameflag 2 marks a win, and the next '5' returns to the title.
    waitFor(() -> LockCanvas.gameflag == 2);
    paint();
    press('5');
    waitFor(() -> LockCanvas.gameflag == 0);
  }

  @Test
  public void theTenthSubmissionLoses() throws InterruptedException {
    press('5');
    for (int n = 1; n <= 9; n++) {   // 0000 never matches four distinct digits
      press('5');
      final int count = n;
      waitFor(() -> LockCanvas.guessCount == count);
    }
    assertEquals(1, LockCanvas.gameflag);
    press('5');
    waitFor(() -> LockCanvas.gameflag == 3);
    paint();
    press('5');
    waitFor(() -> LockCanvas.gameflag == 0);
  }
}
