/*
 * Runs the game as a MIDlet whose background thread sleeps 10 ms between ticks. Each tick turns
 * the last released key into a button number, applies it to the shared state in LockCanvas,
 * advances the round and requests a repaint. The order matters: gameAction may set checkFlag or
 * change gameflag, and gameMain acts on that in the same tick. On the title screen gameMain deals
 * a fresh four-digit secret with no repeated digit on every tick, so the round uses the one dealt
 * just before 5 is pressed. The Exit command returns to the title state and ends the MIDlet.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

//===============================================
//
//    ゲーム・クラス
//
//=======================================
public class LockGame extends MIDlet implements CommandListener, Runnable {
  /**
   * Marker for "no input", assigned to command and to canvas.action.
   */
  public static final int NULL = -1;

  //----------------------------------
  // 共有変数
  //----------------------------------

  // 乱数
  private Random rand;

  // メニュの項目
  private Command cmdExit;

  // ゲーム画面
  private LockCanvas canvas;

  // スレッド
  private Thread thread;

  // 外部より受け取るコマンド
  private int command;

  // 押されたボタン
  static int btnflag;
  static String line;

  //----------------------------------
  // コンストラクタ
  //----------------------------------
  public LockGame() {
    rand = new Random();

    // コマンドの生成
    cmdExit = new Command("Exit",Command.SCREEN,2);

    // 画面生成
    canvas = new LockCanvas();
    canvas.addCommand(cmdExit);
    canvas.setCommandListener(this);

    // 初期化処理
    init();

    // 画面表示
    Display.getDisplay(this).setCurrent(canvas);
  }

  //----------------------------------
  // キー入力の取得
  //----------------------------------
  public void checkAction() {
    // Unmapped keys leave btnflag as it was, which the previous gameAction cleared to 0.
    // Read and cleared together under the canvas lock that keyReleased holds, so a key released
    // in between is not overwritten.
    int key;
    synchronized (canvas) {
      key = canvas.action;
      // 一時フラグの初期化
      canvas.action = 0;
    }
    // Number keys map to their digit. Keys 1, 3, 7 and 9 get a value, but gameAction has no case
    // for them; -5 maps to 100, which gameAction accepts and ignores.
    switch(key) {
    case Canvas.KEY_NUM1: btnflag = 1; break; // 1
    case Canvas.KEY_NUM2: btnflag = 2; break; // 2
    case Canvas.KEY_NUM3: btnflag = 3; break; // 3
    case Canvas.KEY_NUM4: btnflag = 4; break; // 4
    case Canvas.KEY_NUM5: btnflag = 5; break; // 5 決定
    case Canvas.KEY_NUM6: btnflag = 6; break; // 6
    case Canvas.KEY_NUM7: btnflag = 7; break; // 7
    case Canvas.KEY_NUM8: btnflag = 8; break; // 8
    case Canvas.KEY_NUM9: btnflag = 9; break; // 9
    case -5: btnflag = 100; break;        // 右側ボタン

    default:
    }
  }

  //----------------------------------
  // 外部からのコマンド処理
  //----------------------------------
  public void commandAction(Command c, Displayable d) {
    // Puts the game back in its title state before asking the platform to end the MIDlet.
    if (c == cmdExit) {
      destroyApp(false);
      notifyDestroyed();
    }
  }

  //----------------------------------
  // 一時停止
  //----------------------------------
  public void pauseApp() {
  }

  //----------------------------------
  // アプリ終了
  //----------------------------------
  public void destroyApp(boolean unconditional) {
    // タイトル画面に戻す
    LockCanvas.gameflag     = 0;
    canvas.action           = NULL;
  }

  //----------------------------------
  // キー入力処理
  //----------------------------------
  public void gameAction() {
    // Acts on the button that checkAction took this tick. Cursor and digit keys work only while
    // gameflag is 1, and key 5 moves the state machine on.
    switch (btnflag) {
    case 2:                     // 2
      if (LockCanvas.gameflag == 1) {
        LockCanvas.upDown = 1; // 上に数値変更
        LockCanvas.input[LockCanvas.leftRight]++;
        // Digits wrap: 9 up gives 0, and key 8 wraps 0 down to 9.
        if(LockCanvas.input[LockCanvas.leftRight]>9) LockCanvas.input[LockCanvas.leftRight] = 0;
      }
      break;
    case 4:                     // 4
      if (LockCanvas.gameflag == 1) {
        LockCanvas.leftRight--;
        // The cursor clamps at the ends instead of wrapping, which keeps leftRight in 0 to 3 for
        // keyX and input.
        if(LockCanvas.leftRight<0) LockCanvas.leftRight = 0;
      }
      break;
    case 5:                       // 5
      if (LockCanvas.gameflag == 0) {
        LockCanvas.gameflag = 1;
      } else if (LockCanvas.gameflag == 1) {
        // Only requests a check; gameMain scores the guess later in this same tick.
        LockCanvas.checkFlag = 1;
      } else if (LockCanvas.gameflag == 2) {
        // From win or loss, 5 returns to the title, where gameMain resets the round.
        LockCanvas.gameflag = 0;
      } else if (LockCanvas.gameflag == 3) {
        LockCanvas.gameflag = 0;
      }
      break;
    case 6:                    // 6
      if (LockCanvas.gameflag == 1) {
        LockCanvas.leftRight++;
        if(LockCanvas.leftRight>3) LockCanvas.leftRight = 3;
      }
      break;
    case 8:                    // 8
      if (LockCanvas.gameflag == 1) {
        LockCanvas.upDown = 2; // 下に数値変更
        LockCanvas.input[LockCanvas.leftRight]--;
        if(LockCanvas.input[LockCanvas.leftRight]<0) LockCanvas.input[LockCanvas.leftRight] = 9;
      }
      break;
    case 100:                   // 右ボタン
      break;
    default:
    }
    // Cleared so each button acts once; checkAction sets it again only for a mapped key.
    btnflag = 0;
  }

  //----------------------------------
  // ゲーム進行
  //----------------------------------
  public void gameMain(){
    int check = 0;
    // Marks digits already dealt, so the four secret digits all differ; it is new on each call.
    boolean[] used = new boolean[10];
    switch (LockCanvas.gameflag) {
    // Runs on every tick while the title shows, so the secret, input and history are reset and
    // redealt repeatedly until 5 starts play.
    case 0:
      LockCanvas.guessCount = 0;
      for (int i = 0; i < 4; i++) {
        // 重複なしの乱数を生成
        do {
          // Retries until an unused digit comes up; only four of the ten digits are ever taken, so
          // a free one always exists.
          check = rand(0, 9);
        } while (used[check]);
        LockCanvas.secret[i] = check;
        used[check] = true; // 使用済みにする
      }
      for (int i=0; i<4; i++) {
        LockCanvas.input[i] = 0;
      }
      for (int i=0; i<5; i++) {
        for (int j=0; j<4; j++) {
          LockCanvas.displayGuesses[i][j] = 0;
        }
        LockCanvas.displayExact[i] = 0;
        LockCanvas.displayPartial[i] = 0;
      }
      for (int i=0; i<10; i++) {
        LockCanvas.rowNumbers[i] = 1 + i;
        for (int j=0; j<4; j++) {
          LockCanvas.guesses[i][j] = 0;
        }
        LockCanvas.exactHits[i] = 0;
        LockCanvas.partialHits[i] = 0;
      }
      break;
    case 1:
      if (LockCanvas.checkFlag  == 1) {
        // Submissions made while guessCount is 0 to 8 are scored, so nine guesses count; a press
        // at guessCount 9 goes to the loss screen without scoring that guess.
        if (LockCanvas.guessCount < 9) {
          for (int i = 0; i < 4; i++) {
            // 現在の入力値を現在の列に追加
            LockCanvas.guesses[LockCanvas.guessCount][i] = LockCanvas.input[i];
          }

          // 照合(秘密の数に含まれているかを確認
          for  (int i=0; i<4; i++){
            // This counts each secret digit found in the guess once, and the exact pass below
            // then moves positional matches out. Example: secret 1234 and guess 1243 give 4 here,
            // then 2 exact and 2 partial.
            for (int j=0; j<4; j++){
              // The break counts a secret digit once even if the guess repeats it: secret 1234 and
              // guess 1111 give 1 here, then 1 exact and 0 partial.
              if (LockCanvas.secret[i] == LockCanvas.input[j]){
                LockCanvas.partialHits[LockCanvas.guessCount]++;
                break;
              }
            }
          }

          // 完全一致の確認
          for (int i=0; i<4; i++){
            if (LockCanvas.secret[i] == LockCanvas.input[i]){
              LockCanvas.exactHits[LockCanvas.guessCount]++;
              // 完全一致を部分一致から除外
              LockCanvas.partialHits[LockCanvas.guessCount]--;
            }
          }

          // 全桁一致ならクリア
          if (LockCanvas.exactHits[LockCanvas.guessCount] == 4) {
            // guessCount is still increased below after a win.
            LockCanvas.gameflag = 2; // ゲームをクリア状態に変更
          }
        } else {
          // 失敗
          LockCanvas.gameflag = 3; // ゲームを失敗状態に変更
        }
        // Counts every scored or losing submission; on the losing press it becomes 10.
        LockCanvas.guessCount++;
      }
      // Cleared even when no check was pending, so a 5 pressed during play is used up within the
      // tick.
      LockCanvas.checkFlag = 0; // 確認フラグをOFFに戻す
      break;
    }
  }

  //----------------------------------
  // 初期化
  //----------------------------------
  public void init(){
    // コマンド
    command   = NULL;
    // 押されたボタン
    btnflag   = 0;

    try {
      // Loaded once at start; an IOException is swallowed, leaving pictures[0] null.
      LockCanvas.pictures[0] = Image.createImage("/key.gif");
    } catch (IOException e) { }

  }

  //----------------------------------
  // 乱数取得
  //----------------------------------
  private int rand(int min, int max) {
    // The unsigned shift drops the sign bit, so the remainder is never negative; for min 0 and max
    // 9 the result is 0 to 9.
    return (rand.nextInt() >>> 1) % (max - min + 1) + min;
  }

  //----------------------------------
  // 外部からのコマンド入力
  //----------------------------------
  public void setCommand(int c) {
    command = c;
  }

  //----------------------------------
  // 処理開始
  //----------------------------------
  public void startApp() {
    // スレッドを開始
    // Only once: startApp runs again when a paused game resumes.
    if (thread == null) {
      thread = new Thread(this);
      thread.start();
    }
  }

  //----------------------------------
  // スレッド処理
  //----------------------------------
  public void run() {
    // The loop never exits, and each pass handles at most one key.
    while(true) {
    try {
        Thread.sleep(10);
      } catch (InterruptedException e) { }

    // 入力の取得
    checkAction();

    // キー入力処理
    gameAction();
    // ゲームの実行処理
    gameMain();

    // 画面の表示
    canvas.repaint();
    }
  }
}
