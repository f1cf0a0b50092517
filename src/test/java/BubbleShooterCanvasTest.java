/*
 * Drives the canvas through a headless MicroEmulator with an in-memory record store, pressing keys
 * and swapping in a test-owned board so each landing can be checked directly. shoot fires a chosen
 * colour and polls until the shot thread clears shooting; table reads the saved high-score slots
 * back through a new SaveData.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.*;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class BubbleShooterCanvasTest {

    Nate nate;
    BubbleShooterCanvas game;
    int[][] board = new int[BubbleShooterCanvas.ROWS][BubbleShooterCanvas.COLS];

    @Before
    public void start() throws Exception {
        // Starts the emulator only once; later tests reuse the running midlet, so the angle and
        // game state are reset here.
        if (!(MIDletBridge.getCurrentMIDlet() instanceof Nate)) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Nate"});
        }
        nate = (Nate) MIDletBridge.getCurrentMIDlet();
        game = nate.screen;
        game.angle = 0;
        game.newGame();
    }

    void shoot(int colour) throws Exception {
        game.loaded = colour;
        // The game then writes into this array, so assertions read board directly.
        game.board = board;
        game.keyPressed(game.getKeyCode(Canvas.FIRE));
        // Waits up to about ten seconds for the bubble to land.
        for (int i = 0; i < 1000 && game.shooting; i++) {
            Thread.sleep(10);
        }
    }

    String table() {
        return Arrays.toString(Arrays.copyOfRange(new SaveData().values, 3, 7));
    }

    @Test
    public void startedGameShowsBoard() throws Exception {
        for (int i = 0; i < 500 && !game.isShown(); i++) {
            Thread.sleep(10);
        }
        assertTrue(game.isShown());
        assertTrue(game.board[0][0] > 0);
    }

    @Test
    public void threeOfAColourPopAndFewerStay() throws Exception {
        board[0][0] = 2;
        board[0][4] = 1;
        shoot(1);
        // At angle 0 the shot travels straight up column 4 and stops under the bubble in row 0.
        assertEquals(1, board[1][4]);
        shoot(1);
        // The second shot makes three in a column, popping them for 3 × 10 points; the lone bubble
        // at (0, 0) keeps the board from refilling.
        assertEquals(0, board[0][4] + board[1][4] + board[2][4]);
        assertEquals(30, game.score);
        assertEquals(2, board[0][0]);
    }

    @Test
    public void aimStopsAtLimitAndShotBouncesOffWalls() throws Exception {
        for (int i = 0; i < 20; i++) {
            game.keyPressed(game.getKeyCode(Canvas.LEFT));
        }
        assertEquals(-75, game.angle);
        shoot(3);
        // A sum of 3 across row 0 means one colour-3 bubble reached the top after bouncing.
        assertEquals(3, Arrays.stream(board[0]).sum());
    }

    @Test
    public void bottomRowEndsGameIntoTableAndFireStartsNew() throws Exception {
        assertEquals("[1000, 700, 500, 200]", table());
        game.score = 800;
        // A bubble in the bottom row stops the shot there and ends the game.
        board[11][4] = 1;
        shoot(2);
        assertTrue(game.over);
        assertEquals("[1000, 800, 700, 500]", table());
        game.keyPressed(game.getKeyCode(Canvas.FIRE));
        assertFalse(game.over);
        assertEquals(0, game.score);
        // The store is opened and closed before a second game-over, whose save the test expects to
        // report failure.
        RecordStore.openRecordStore("Nate", false).closeRecordStore();
        board[11][4] = 1;
        shoot(2);
        assertFalse(game.saved);
    }

    @Test
    public void exitEndsGame() {
        // Sends Exit through the emulator's display access, which reaches commandAction and quits
        // the midlet.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(new Command("Exit", Command.EXIT, 1), game);
        assertNull(MIDletBridge.getMIDletContext(nate));
    }
}
