import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

// Exit ends the MIDlet, so it runs in a phone of its own (surefire forks a JVM per class).
public class LockGameExitTest {
  @BeforeClass
  public static void startPhone() throws InterruptedException {
    LockGameTest.startPhone();
  }

  @Test
  public void exitEndsTheMidlet() throws InterruptedException {
    LockGameTest.press('5');
    LockGameTest.waitFor(() -> LockCanvas.gameflag == 1);
    // The Exit soft key, fired as the phone fires it.
    Command exit = ((CommandUI) LockGameTest.phone.getCurrentUI().getCommandsUI().elementAt(0)).getCommand();
    assertEquals("Exit", exit.getLabel());
    LockGameTest.phone.commandAction(exit, LockGameTest.phone.getCurrent());
    assertEquals(0, LockCanvas.gameflag);
    assertNull(MIDletBridge.getMIDletContext(LockGameTest.game));
  }
}
