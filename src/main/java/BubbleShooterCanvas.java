/*
 * Runs a bubble shooter on a MIDP canvas: keys turn the aim or fire, firing starts a thread whose
 * run loop calls step every 20 ms until the bubble lands, and paint draws the grid, flying bubble
 * and aim line from the shared fields. The volatile shooting flag links the two threads, blocking
 * aim and fire until step clears it. A landing either pops a same-coloured group of three or more
 * found by mark, or, on the bottom row, ends the game and merges the score into the saved
 * high-score table.
 */
import java.util.Random;

import javax.microedition.lcdui.*;

public class BubbleShooterCanvas extends Canvas implements Runnable, CommandListener {

    static final int COLS = 9, ROWS = 12;
    static final int[] RGB = {0, 0xff2020, 0x20c020, 0x4060ff, 0xffd020};

    private Nate midlet;
    private Random random = new Random();
    private SaveData save = new SaveData();
    // A cell holds 0 when empty, else a colour's index in RGB.
    int[][] board = new int[ROWS][COLS];
    int loaded, next, angle, score;
    boolean over, saved;
    volatile boolean shooting;
    /**
     * Bubble position and per-step velocity in cell units; aim sets the speed to a quarter cell
     * per step.
     */
    double x, y, dx, dy;

    public BubbleShooterCanvas(Nate midlet) {
        this.midlet = midlet;
        addCommand(new Command("Exit", Command.EXIT, 1));
        setCommandListener(this);
        newGame();
    }

    void newGame() {
        score = 0;
        over = false;
        fill();
        loaded = colour();
        next = colour();
        aim();
    }

    private int colour() {
        return 1 + random.nextInt(RGB.length - 1);
    }

    private void fill() {
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                board[r][c] = r < 5 ? colour() : 0;
            }
        }
    }

    public void commandAction(Command c, Displayable d) {
        midlet.quit();
    }

    protected void keyPressed(int key) {
        int action = getGameAction(key);
        if (over) {
            if (action == FIRE) {
                newGame();
            }
        } else if (!shooting && (action == LEFT || action == RIGHT)) {
            // Turns in 5-degree steps, clamped to ±75 so dy stays negative and the shot always
            // moves upward.
            angle = Math.max(-75, Math.min(75, angle + (action == LEFT ? -5 : 5)));
            aim();
        } else if (action == FIRE && !shooting) {
            shooting = true;
            new Thread(this).start();
        }
        repaint();
    }

    private void aim() {
        // The launch point is the centre of column 4 (integer division, 9/2 = 4), half a row below
        // the grid; angle 0 gives dx 0 and dy -0.25.
        x = COLS / 2 + .5;
        y = ROWS + .5;
        dx = Math.sin(Math.toRadians(angle)) / 4;
        dy = -Math.cos(Math.toRadians(angle)) / 4;
    }

    public void run() {
        while (step()) {
            repaint();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
        repaint();
    }

    private boolean step() {
        // Reflects off the side walls, keeping x between the centres of the outer columns.
        if (x + dx < .5 || x + dx > COLS - .5) {
            dx = -dx;
        }
        double ny = y + dy;
        // Keeps flying while below the grid, where the ny >= ROWS test avoids indexing row 12, or
        // while the next cell is empty; ny < .5 stops it at the top row.
        if (ny >= .5 && (ny >= ROWS || board[(int) ny][(int) (x + dx)] == 0)) {
            x += dx;
            y = ny;
            return true;
        }
        // The bubble lands in the cell it occupies now; n serves as a swap temporary or as the
        // board sum.
        int r = (int) y, c = (int) x, n = 0;
        if (r >= ROWS - 1) {
            over = true;
            // Inserts the score into the descending table in values[3..6], pushing displaced
            // entries down; 800 into [1000, 700, 500, 200] gives [1000, 800, 700, 500] and 200
            // drops off.
            for (int i = 3, s = score; i < 7; i++) {
                if (s > save.values[i]) {
                    n = save.values[i];
                    save.values[i] = s;
                    s = n;
                }
            }
            saved = save.save(true);
        } else {
            board[r][c] = loaded;
            int popped = mark(r, c, loaded);
            for (r = 0; r < ROWS; r++) {
                for (c = 0; c < COLS; c++) {
                    if (board[r][c] < 0) {
                        // Marked groups under three get their colour back; larger groups are
                        // cleared.
                        board[r][c] = popped < 3 ? loaded : 0;
                    }
                    n += board[r][c];
                }
            }
            score += popped < 3 ? 0 : 10 * popped;
            // Refills the top five rows once every bubble is gone.
            if (n == 0) {
                fill();
            }
        }
        loaded = next;
        next = colour();
        aim();
        // Returning false ends the run loop, and clearing shooting lets keys act again.
        return shooting = false;
    }

    /** Counts and marks with -k the bubbles of colour k joined to (r, c). */
    private int mark(int r, int c, int k) {
        // Stops at the edge or on any other value, including cells already marked -k, so each
        // bubble is counted once; this needs k > 0.
        if (r < 0 || c < 0 || r >= ROWS || c >= COLS || board[r][c] != k) {
            return 0;
        }
        board[r][c] = -k;
        return 1 + mark(r + 1, c, k) + mark(r - 1, c, k) + mark(r, c + 1, k) + mark(r, c - 1, k);
    }

    protected void paint(Graphics g) {
        // The cell size s fits 9 columns across and 14 rows down, leaving two rows below the grid
        // for the launcher.
        int w = getWidth(), h = getHeight(), s = Math.min(w / COLS, h / (ROWS + 2));
        int ox = (w - s * COLS) / 2, bx = ox + (int) (x * s), by = (int) (y * s);
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setColor(0xffffff);
        if (over) {
            // i = 2 draws the score line, and 3 to 6 draw the table rows, spaced two cells apart.
            for (int i = 2; i < 7; i++) {
                g.drawString(i < 3 ? (saved ? "Game over: " : "Not saved: ") + score : "" + save.values[i],
                        w / 2, 2 * s * (i - 2), Graphics.TOP | Graphics.HCENTER);
            }
            return;
        }
        g.drawRect(ox - 1, -1, s * COLS + 1, h);
        g.drawString("" + score, 0, h, Graphics.BOTTOM | Graphics.LEFT);
        // The line reaches 8 steps ahead, which is two cells.
        g.drawLine(bx, by, bx + (int) (8 * s * dx), by + (int) (8 * s * dy));
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                ball(g, board[r][c], ox + c * s, r * s, s);
            }
        }
        ball(g, loaded, bx - s / 2, by - s / 2, s);
        ball(g, next, w - s, h - s, s);
    }

    private void ball(Graphics g, int k, int x, int y, int s) {
        if (k > 0) {
            g.setColor(RGB[k]);
            g.fillArc(x + 1, y + 1, s - 2, s - 2, 0, 360);
        }
    }
}
