package com.lordelio.bubblefantasy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Random;

/**
 * Plays one level at a time and draws it. The playfield is laid out in a fixed 320x480 space,
 * drawn inside the frame and scaled to the surface: 13 rows packed like a honeycomb, 8 bubbles in
 * the even rows and 7, set in by half a bubble, in the odd ones. Colours are 1 to 8, 0 is empty.
 * It is a Runnable with its own thread, since Thread.resume is final.
 */
class GameThread implements Runnable {
  static final int WIDTH = 320;
  static final int HEIGHT = 480;
  static final int COLS = 8;
  static final int ROWS = 13;
  /** Bytes one level takes in the level data: 7 rows of 8 cells and 6 of 7. */
  static final int CELLS = 98;
  static final int DIAMETER = 32;
  static final int RADIUS = DIAMETER / 2;
  static final int ROW_HEIGHT = 28;
  static final int LEFT = 32;
  static final int TOP = 16;
  static final int RIGHT = LEFT + COLS * DIAMETER;
  static final float LAUNCH_X = 160;
  static final float LAUNCH_Y = 440;
  static final float SPEED = 10;
  /** Keeps the aim short of horizontal, so that every shot reaches the ceiling at last. */
  static final double MIN_ANGLE = 0.15;
  static final double TURN_STEP = 0.03;

  private final GameView view;
  private final SurfaceHolder holder;
  private final byte[] levelData;
  private final int offset;
  private final Random random = new Random();
  final SoundPool sounds = new SoundPool.Builder().setMaxStreams(4).build();
  private final int shootSound;
  private final int burstSound;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  /** Read by the loop outside the lock. */
  private volatile boolean running;
  private volatile boolean paused;
  private volatile boolean surfaceReady;
  private boolean over;
  private boolean hint;
  private int mode;
  private int levelIndex;
  private int shootCount;
  private int width = WIDTH;
  private int height = HEIGHT;
  private int[][] cells = new int[ROWS][COLS];
  private int current;
  private int next;
  private int shotColour;
  /** The bubble in flight as x, y and its step along each; null while none flies. */
  private float[] shot;
  /** In radians from the right: PI / 2 aims straight up. */
  private double angle = Math.PI / 2;
  /** 1 turns left, -1 right, while a d-pad key is held. */
  private int turn;

  GameThread(GameView view, SurfaceHolder holder, byte[] levelData, int offset) {
    this.view = view;
    this.holder = holder;
    this.levelData = levelData;
    this.offset = offset;
    shootSound = sounds.load(view.getContext(), R.raw.shoot, 1);
    burstSound = sounds.load(view.getContext(), R.raw.burst, 1);
  }

  void start() {
    new Thread(this, "game").start();
  }

  @Override
  public void run() {
    while (running) {
      if (surfaceReady && !paused) {
        step();
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
          try {
            draw(canvas);
          }
          finally {
            holder.unlockCanvasAndPost(canvas);
          }
        }
      }
      try {
        Thread.sleep(20);
      }
      catch (InterruptedException e) {
        return;
      }
    }
  }

  void setRunning(boolean running) {
    this.running = running;
  }

  synchronized void setMode(int mode) {
    this.mode = mode;
  }

  synchronized int getLevelIndex() {
    return levelIndex;
  }

  /**
   * Lays out level index from its first layout, with no shots yet.
   */
  synchronized void setLevelIndex(int index) {
    levelIndex = index;
    cells = new int[ROWS][COLS];
    Random layout = new Random(index);
    int rows = Math.min(3 + index / 20, 9);
    int colours = Math.min(3 + index / 15, 8);
    int p = offset + index * CELLS;
    for (int r = 0; r < ROWS; r++) {
      for (int c = 0; c < width(r); c++) {
        if (levelData != null) {
          cells[r][c] = levelData[p++];
        }
        else if (r < rows) {
          cells[r][c] = 1 + layout.nextInt(colours);
        }
      }
    }
    shootCount = 0;
    shot = null;
    hint = false;
    over = false;
    angle = Math.PI / 2;
    current = pickColour();
    next = pickColour();
  }

  /**
   * Starts level index afresh and lets it be played.
   */
  synchronized void startLevel(int index) {
    setLevelIndex(index);
    view.gameOver = false;
    paused = false;
  }

  synchronized int getShootCount() {
    return shootCount;
  }

  synchronized void pause() {
    paused = true;
    turn = 0;
  }

  synchronized void resume() {
    paused = false;
  }

  synchronized void showHint() {
    hint = true;
  }

  synchronized void setSurfaceSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  synchronized void setSurfaceReady(boolean ready) {
    surfaceReady = ready;
  }

  /**
   * Ends the loop and frees the sounds.
   */
  synchronized void cleanUp() {
    running = false;
    sounds.release();
  }

  synchronized boolean handleKeyDown(int keyCode, KeyEvent msg) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_LEFT:
        turn = 1;
        return true;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        turn = -1;
        return true;
      case KeyEvent.KEYCODE_DPAD_UP:
      case KeyEvent.KEYCODE_DPAD_CENTER:
        shoot();
        return true;
    }
    return false;
  }

  synchronized boolean handleKeyUp(int keyCode, KeyEvent msg) {
    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
      turn = 0;
      return true;
    }
    return false;
  }

  /**
   * Aims at the finger; lifting it shoots.
   */
  synchronized boolean handleTouch(MotionEvent event) {
    float x = event.getX() * WIDTH / width;
    float y = event.getY() * HEIGHT / height;
    angle = clamp(Math.atan2(LAUNCH_Y - y, x - LAUNCH_X));
    if (event.getAction() == MotionEvent.ACTION_UP) {
      shoot();
    }
    return true;
  }

  synchronized boolean handleTrackball(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      shoot();
    }
    else {
      angle = clamp(angle - event.getX() * 0.2);
    }
    return true;
  }

  synchronized void saveState(Bundle map) {
    int[] flat = new int[ROWS * COLS];
    for (int r = 0; r < ROWS; r++) {
      System.arraycopy(cells[r], 0, flat, r * COLS, COLS);
    }
    map.putIntArray("cells", flat);
    map.putInt("levelIndex", levelIndex);
    map.putInt("shootCount", shootCount);
    map.putInt("current", current);
    map.putInt("next", next);
    map.putDouble("angle", angle);
  }

  synchronized void restoreState(Bundle map) {
    int[] flat = map.getIntArray("cells");
    for (int r = 0; r < ROWS; r++) {
      System.arraycopy(flat, r * COLS, cells[r], 0, COLS);
    }
    levelIndex = map.getInt("levelIndex");
    shootCount = map.getInt("shootCount");
    current = map.getInt("current");
    next = map.getInt("next");
    angle = map.getDouble("angle");
  }

  /**
   * One frame of play: turns the launcher while a key is held and moves the bubble in flight.
   */
  synchronized void step() {
    if (mode != 1 || over) {
      return;
    }
    angle = clamp(angle + turn * TURN_STEP);
    if (shot != null) {
      move(shot);
      if (hits(shot[0], shot[1])) {
        land();
      }
    }
  }

  private void shoot() {
    if (mode != 1 || over || paused || shot != null) {
      return;
    }
    shot = launch();
    shotColour = current;
    current = next;
    next = pickColour();
    shootCount++;
    hint = false;
    play(shootSound);
  }

  /** A bubble leaving the launcher at the present aim. */
  private float[] launch() {
    return new float[] {LAUNCH_X, LAUNCH_Y, (float) (SPEED * Math.cos(angle)),
        (float) (-SPEED * Math.sin(angle))};
  }

  /**
   * Moves a bubble one step and bounces it off the side walls; true when it bounced.
   */
  private static boolean move(float[] s) {
    s[0] += s[2];
    s[1] += s[3];
    float wall = s[0] < LEFT + RADIUS ? LEFT + RADIUS : s[0] > RIGHT - RADIUS ? RIGHT - RADIUS : 0;
    if (wall == 0) {
      return false;
    }
    s[0] = 2 * wall - s[0];
    s[2] = -s[2];
    return true;
  }

  /**
   * True where a bubble at x, y meets the ceiling or another bubble.
   */
  private boolean hits(float x, float y) {
    if (y - RADIUS <= TOP) {
      return true;
    }
    for (int r = 0; r < ROWS; r++) {
      for (int c = 0; c < width(r); c++) {
        if (cells[r][c] != 0 && distance(r, c, x, y) < (DIAMETER - 4) * (DIAMETER - 4)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Sticks the shot in the nearest free cell, bursts its group and drops what no longer hangs from
   * the ceiling; then tells the view when the level is won or lost.
   */
  private void land() {
    int row = 0;
    int col = 0;
    float best = Float.MAX_VALUE;
    for (int r = 0; r < ROWS; r++) {
      for (int c = 0; c < width(r); c++) {
        float d = distance(r, c, shot[0], shot[1]);
        if (cells[r][c] == 0 && d < best) {
          best = d;
          row = r;
          col = c;
        }
      }
    }
    shot = null;
    cells[row][col] = shotColour;
    boolean[][] group = new boolean[ROWS][COLS];
    if (mark(group, row, col, shotColour) >= 3) {
      play(burstSound);
      boolean[][] hanging = new boolean[ROWS][COLS];
      for (int r = 0; r < ROWS; r++) {
        for (int c = 0; c < COLS; c++) {
          if (group[r][c]) {
            cells[r][c] = 0;
          }
        }
      }
      for (int c = 0; c < COLS; c++) {
        mark(hanging, 0, c, 0);
      }
      for (int r = 0; r < ROWS; r++) {
        for (int c = 0; c < COLS; c++) {
          if (!hanging[r][c]) {
            cells[r][c] = 0;
          }
        }
      }
    }
    boolean reachedLauncher = false;
    for (int cell : cells[ROWS - 1]) {
      reachedLauncher |= cell != 0;
    }
    ArrayList<Integer> left = colours();
    if (left.isEmpty()) {
      finish(1);
    }
    else if (reachedLauncher) {
      finish(2);
    }
    else {
      if (!left.contains(current)) {
        current = pickColour();
      }
      if (!left.contains(next)) {
        next = pickColour();
      }
    }
  }

  private void finish(int type) {
    over = true;
    view.handler.sendEmptyMessage(type);
  }

  /**
   * Marks the cells joined to r, c that hold colour, or any bubble where colour is 0, and counts
   * the newly marked ones.
   */
  private int mark(boolean[][] seen, int r, int c, int colour) {
    if (r < 0 || r >= ROWS || c < 0 || c >= width(r) || seen[r][c] || cells[r][c] == 0
        || (colour != 0 && cells[r][c] != colour)) {
      return 0;
    }
    seen[r][c] = true;
    // The neighbours above and below sit half a bubble to either side: an even row's touch
    // columns c - 1 and c of the odd rows, an odd row's touch c and c + 1.
    int shift = r % 2 == 0 ? -1 : 0;
    int count = 1 + mark(seen, r, c - 1, colour) + mark(seen, r, c + 1, colour);
    for (int dr = -1; dr <= 1; dr += 2) {
      count += mark(seen, r + dr, c + shift, colour) + mark(seen, r + dr, c + shift + 1, colour);
    }
    return count;
  }

  /** The colours still on the board. */
  private ArrayList<Integer> colours() {
    ArrayList<Integer> found = new ArrayList<Integer>();
    for (int[] row : cells) {
      for (int cell : row) {
        if (cell != 0 && !found.contains(cell)) {
          found.add(cell);
        }
      }
    }
    return found;
  }

  /** A colour still on the board, or 0 when it is empty. */
  private int pickColour() {
    ArrayList<Integer> found = colours();
    return found.isEmpty() ? 0 : found.get(random.nextInt(found.size()));
  }

  private void play(int sound) {
    if (view.settings.getBoolean("GameSoundState", true)) {
      sounds.play(sound, 1, 1, 1, 0, 1);
    }
  }

  /**
   * Draws a whole frame: the frame, the bubbles, the one in flight, the hint and the launcher.
   */
  synchronized void draw(Canvas canvas) {
    Bitmap[] bubbles = {FrozenBubble.bubbleBitmap1, FrozenBubble.bubbleBitmap2,
        FrozenBubble.bubbleBitmap3, FrozenBubble.bubbleBitmap4, FrozenBubble.bubbleBitmap5,
        FrozenBubble.bubbleBitmap6, FrozenBubble.bubbleBitmap7, FrozenBubble.bubbleBitmap8};
    for (int i = 0; i < bubbles.length; i++) {
      SpriteTable.entries[i].image = bubbles[i];
    }
    canvas.save();
    canvas.scale(width / (float) WIDTH, height / (float) HEIGHT);
    canvas.drawColor(Color.BLACK);
    if (FrozenBubble.frameBitmap != null) {
      canvas.drawBitmap(FrozenBubble.frameBitmap, null, new RectF(0, 0, WIDTH, HEIGHT), null);
    }
    for (int r = 0; r < ROWS; r++) {
      for (int c = 0; c < width(r); c++) {
        drawBubble(canvas, cells[r][c], x(r, c), y(r));
      }
    }
    paint.setColor(Color.WHITE);
    paint.setStrokeWidth(3);
    paint.setStyle(Paint.Style.STROKE);
    if (hint) {
      float[] s = launch();
      Path path = new Path();
      path.moveTo(s[0], s[1]);
      while (!hits(s[0], s[1])) {
        if (move(s)) {
          path.lineTo(s[0], s[1]);
        }
      }
      path.lineTo(s[0], s[1]);
      canvas.drawPath(path, paint);
    }
    canvas.drawLine(LAUNCH_X, LAUNCH_Y, LAUNCH_X + (float) (40 * Math.cos(angle)),
        LAUNCH_Y - (float) (40 * Math.sin(angle)), paint);
    if (shot != null) {
      drawBubble(canvas, shotColour, shot[0], shot[1]);
    }
    drawBubble(canvas, current, LAUNCH_X, LAUNCH_Y);
    drawBubble(canvas, next, LAUNCH_X + 48, LAUNCH_Y + 16);
    paint.setStyle(Paint.Style.FILL);
    paint.setTextSize(16);
    canvas.drawText("Shots: " + shootCount, LEFT, HEIGHT - 16, paint);
    canvas.restore();
  }

  private static void drawBubble(Canvas canvas, int colour, float x, float y) {
    Bitmap image = colour == 0 ? null : SpriteTable.entries[colour - 1].image;
    if (image != null) {
      canvas.drawBitmap(image, null, new RectF(x - RADIUS, y - RADIUS, x + RADIUS, y + RADIUS), null);
    }
  }

  private static int width(int row) {
    return row % 2 == 0 ? COLS : COLS - 1;
  }

  static float x(int row, int col) {
    return LEFT + RADIUS + col * DIAMETER + (row % 2) * RADIUS;
  }

  static float y(int row) {
    return TOP + RADIUS + row * ROW_HEIGHT;
  }

  /** The squared distance from the centre of cell r, c to x, y. */
  private static float distance(int r, int c, float x, float y) {
    return (x(r, c) - x) * (x(r, c) - x) + (y(r) - y) * (y(r) - y);
  }

  private static double clamp(double a) {
    return Math.max(MIN_ANGLE, Math.min(Math.PI - MIN_ANGLE, a));
  }
}
