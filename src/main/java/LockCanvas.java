/*
 * Holds the game's whole state in static fields and paints it as one of four screens chosen by
 * gameflag: 0 title, 1 play, 2 win, 3 loss. keyReleased is the only writer of action here.
 * LockGame's thread reads and clears action, changes the statics, then asks for a repaint. So
 * paint mostly reads state; it only clears upDown and refills the display arrays. The constructor
 * allocates every array, so it must run before any code touches them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//===============================================
//
//    キャンバス・クラス
//
//=======================================
public class LockCanvas extends Canvas {
  /**
   * Marker for "no key yet", given to action at construction.
   */
  public static final int NULL = -1;

  //----------------------------------
  // 共通変数
  //----------------------------------

  // ゲームスイッチ
  static int gameflag;

  // キーパッド
  public int action;

  // 画像
  static Image[] pictures;

  // ゲーム用変数
  static int[] secret;
  /**
   * The four digits being entered; LockGame keeps each one in 0 to 9 by wrapping.
   */
  static int[] input;
  /**
   * Number of submissions so far; it indexes the next free row of guesses, exactHits and
   * partialHits.
   */
  static int guessCount ;
  /**
   * Set to 1 by key 5 during play and cleared by LockGame.gameMain on its next pass, which scores
   * a guess only when it sees 1.
   */
  static int checkFlag;

  // 予想履歴（表示用）
  static int[] rowNumbers;
  /**
   * One row of four digits per scored guess, filled in submission order.
   */
  static int[][] guesses;
  /**
   * exactHits counts digits in the right place; partialHits counts digits present in the secret
   * but elsewhere.
   */
  static int[] exactHits;
  static int[] partialHits;

  // カーソル位置を表す変数
  static int leftRight;
  /**
   * Arrow nudge for a single paint: 1 lifts the up arrow, 2 lowers the down arrow, 0 leaves both
   * in place.
   */
  static int upDown;

  //----------------------------------
  // コンストラクタ
  //----------------------------------
  public LockCanvas() {
    // スイッチ
    gameflag  = 0;

    // キーパッド
    action    = NULL;

    // 画像
    pictures = new Image[1];

    // カーソル
    leftRight = 0;
    upDown = 0;

    // ゲーム用変数
    input = new int[4];
    secret = new int[4];
    checkFlag = 0;
    guessCount = 0;

    // Ten history rows but only five display slots; paint copies the newest five into the display
    // arrays before drawing.
    rowNumbers = new int[10];
    guesses = new int[10][4];
    exactHits = new int[10];
    partialHits = new int[10];

    displayRowNumbers = new int[5];
    displayGuesses = new int[5][4];
    displayExact = new int[5];
    displayPartial = new int[5];
  }

  //----------------------------------
  // キーパッド処理
  //----------------------------------
  protected synchronized void keyReleased(int keyCode) {
    // Stores the raw key code under the canvas lock; checkAction reads and zeroes it under the
    // same lock, so only the latest release since the last tick survives.
    action = keyCode;
  }

  //----------------------------------
  // 画面表示
  //----------------------------------
  static int[] displayRowNumbers;
  static int[][] displayGuesses;
  static int[] displayExact;
  static int[] displayPartial;

  /**
   * Draws only from the shared statics; gameflag alone picks the screen, and a value outside 0 to
   * 3 draws nothing.
   */
  public void paint(Graphics g) {

    // Horizontal positions of the four digit columns; leftRight indexes this array, so it must
    // stay 0 to 3.
    int[] keyX = {10,18,26,34};    // key座標用
    // Left edges of the history columns: row number, the four digits, exact count, partial count.
    int[] x = {46,54,80,88};       // 表示用座標
    // Left positions of the four secret digits on the win and loss screens.
    int[] endGame = {30,41,52,63}; // 結果表示用

    switch (gameflag) {
    //----------------------------------
    // タイトル画面
    //----------------------------------
    case 0: // Initialize
      g.setColor(0,0,0);         // 外枠
      g.fillRect(2, 2, 90, 90);
      g.setColor(255, 128, 64);  // 画面枠
      g.fillRect(4, 4, 86, 86);
      g.setColor(255, 0, 0);     // タイトル枠
      g.fillRect(12, 10, 70, 30);
      g.setColor(255, 255, 255); //タイトル内
      g.fillRect(13, 11, 68, 28);
      g.setColor( 0, 0, 255);    // 文字色
      g.drawString("Lock Hacker", 18, 18, Graphics.TOP|Graphics.LEFT);
      g.drawString("PUSH 5",28,70, Graphics.TOP|Graphics.LEFT);
      break;
    //----------------------------------
    // ゲーム画面
    //----------------------------------
    case 1:
      g.setColor(64,  64,  64);      // 背景
      g.fillRect(2, 2, 90, 90);
      g.setColor(255,255,255);
      g.fillRect(3, 3, 88, 88);

      // 入力枠
      g.setColor(64, 64, 64);        // key枠
      g.fillRect(keyX[0]-6, 4, 86, 12);
      g.setColor(255,255,255);
      g.fillRect(keyX[0]-5, 5, 84,10);

      g.setColor(0, 128, 0);
      g.drawString("Lock Hacker", keyX[0]+10, 3, Graphics.TOP|Graphics.LEFT); //テキスト
      g.setColor(64, 64, 64);        // 1段目の箱の中
      g.fillRect(keyX[0]-6, 17, 34, 25);
      g.setColor(64,128,64);
      g.fillRect(keyX[0]-5, 18, 32, 23);

      // 桁切替表示（カーソル上、下）
      int up_mv_y = 0;
      int down_mv_y = 0;
      // upDown was set by the last 2 or 8 key; it shifts the matching arrow by one pixel.
      if (upDown == 1) { // 上に移動
        up_mv_y = -1;    // 上矢印を上へ（-yにズラス）
      } else if (upDown == 2) { // 下に移動
        down_mv_y = 1;    // 下矢印を下に（yにズラス）
      }
      g.setColor(255,128,64);
      g.fillRect(keyX[leftRight]-4,20 + up_mv_y,5,3);   // 上矢印
      g.fillRect(keyX[leftRight]-4, 37 + down_mv_y,5,3); // 下矢印
      // Cleared after drawing, so the arrow springs back on the next repaint unless another key
      // sets it again.
      upDown = 0;
      // 入力値表示
      for(int i=0; i<4; i++) {
        g.setColor(64, 64, 64);
        g.fillRect(keyX[i]-6,23,9,13);
        g.setColor(255,255,255);
        g.fillRect(keyX[i]-5,24,7,11);
        g.setColor(0,0,255);
        g.drawString(""+input[i],keyX[i]-4,23,Graphics.TOP|Graphics.LEFT); // 入力変数
      }

      // 履歴表示
      g.setColor(64,  64,  64);
      g.fillRect(x[0]-9, 17, 53, 73);
      g.setColor(190,190,190);
      g.fillRect(x[0]-8, 18, 51, 71);
      g.setColor(0, 0, 255);
      g.drawString("Data"  ,x[1]-5, 16, Graphics.TOP|Graphics.LEFT);
      g.drawString("S"     ,x[2]-6, 16, Graphics.TOP|Graphics.LEFT);
      g.drawString("H"     ,x[3]-7, 16, Graphics.TOP|Graphics.LEFT);
      g.setColor(0,0,0);        // 履歴の箱

      for (int i=0; i<5; i++) {
        g.fillRect(x[0]-7,28+12 * i,7,11);
        g.fillRect(x[1]-7,28+12 * i,25,11);
        g.fillRect(x[2]-7,28+12 * i,7,11);
        g.fillRect(x[3]-7,28+12 * i,7,11);
      }
      g.setColor(255,255,0);

      // 直近の履歴を最大5件表示
      int startIndex = 0;                      // guessCountを改変しないため作成
      int displayCount = guessCount;
      // Shows at most the newest five guesses: for guessCount 7, startIndex is 2, so rows 2 to 6
      // appear labelled 3 to 7; for guessCount 3, rows 0 to 2 appear.
      if (guessCount > 4) {
        startIndex = guessCount - 5;           // 表示位置
        displayCount = 5;                      // 表示件数
      }
      // Slots past displayCount keep older contents but are never drawn, because the draw loop
      // below stops at displayCount too.
      for (int i = 0, j = startIndex; i < displayCount; i++, j++) {
        displayRowNumbers[i] = rowNumbers[j];
        for (int k = 0; k < 4; k++) {
          displayGuesses[i][k] = guesses[j][k];
        }
        displayExact[i] = exactHits[j];
        displayPartial[i] = partialHits[j];
      }
      for (int i=0; i<displayCount; i++) {
        // Labels come from rowNumbers, which gameMain fills with 1 to 10, so rows count from 1.
        g.drawString(""+displayRowNumbers[i]    ,x[0]-6,27+12 * i,Graphics.TOP|Graphics.LEFT);
        for (int j=0; j<4; j++) {
          g.drawString(""+displayGuesses[i][j],x[1]-6+j*6, 27+12 * i,Graphics.TOP|Graphics.LEFT);
        }
        g.drawString(""+displayExact[i]   ,x[2]-6,27+12 * i,Graphics.TOP|Graphics.LEFT);
        g.drawString(""+displayPartial[i] ,x[3]-6,27+12 * i,Graphics.TOP|Graphics.LEFT);
      }

      // 入力補助枠
      g.setColor(64, 64, 64);
      g.fillRect(4, 50, 32,32);
      g.setColor(64, 128, 64);
      g.fillRect(5, 51, 30,30);
      // pictures[0] is loaded by LockGame.init and drawn over the green box at the same corner.
      g.drawImage(pictures[0], 4, 50, Graphics.TOP | Graphics.LEFT);
      break;
    //----------------------------------
    // クリア画面
    //----------------------------------
    case 2:
      g.setColor(0,0,0);         // 外枠
      g.fillRect(2, 2, 90, 90);
      g.setColor(255, 128, 64);  // 画面枠
      g.fillRect(4, 4, 86, 86);
      g.setColor( 0, 0, 255);
      g.drawString("You Win!",24,60,Graphics.TOP|Graphics.LEFT);
      g.drawString("PUSH 5",28,70, Graphics.TOP|Graphics.LEFT);
      for (int i=0; i<4; i++) {
        // Each box gets its own tint: i=0 gives 255,0,255 and i=3 gives 255,192,63.
        g.setColor(255, 64 * i, 255- 64 * i);
        g.fillRect(endGame[i]-5,37,10,13);
        g.setColor(64, 64, 64);
        g.fillRect(endGame[i]-4,38,8,11);
        g.setColor(255,255,255);
        // Reveals the secret now that the round is over.
        g.drawString(""+secret[i],endGame[i]-2,37,Graphics.TOP|Graphics.LEFT);
      }
      break;
    //----------------------------------
    // 失敗画面
    //----------------------------------
    case 3:
      g.setColor(0,0,0);         // 外枠
      g.fillRect(2, 2, 90, 90);
      g.setColor(255, 128, 64);  // 画面枠
      g.fillRect(4, 4, 86, 86);
      g.setColor( 0, 0, 255);
      g.drawString("You Loss",24,60,Graphics.TOP|Graphics.LEFT);
      g.drawString("PUSH 5",28,70, Graphics.TOP|Graphics.LEFT);
      // Same layout as the win screen; only the message differs.
      for (int i=0; i<4; i++) {
        g.setColor(255, 64 * i, 255- 64 * i);
        g.fillRect(endGame[i]-5,37,10,13);
        g.setColor(64, 64, 64);
        g.fillRect(endGame[i]-4,38,8,11);
        g.setColor(255,255,255);
        g.drawString(""+secret[i],endGame[i]-2,37,Graphics.TOP|Graphics.LEFT);
      }
      break;
    }
  }
}
