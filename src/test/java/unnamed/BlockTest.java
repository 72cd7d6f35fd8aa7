package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The falling piece's own rules: the wall kick and how the steel, bomb and burning power-ups
 * fall and act on the board.
 */
public class BlockTest {

    private PlayerProfile game;
    private Block piece;

    @Before
    public void setUp() throws Exception {
        game = new PlayerProfile(Phone.start());
        game.shapeTable = new PieceTable();
        game.board = new Board(game.shapeTable);
        piece = new Block(game);
        piece.init();
        for (int r = 18; r < 22; r++) {
            for (int c = 0; c < 12; c++) {
                game.board.grid[c][r] = c == 6 && r == 21 ? 0 : 1;
            }
        }
    }

    private int fall() {
        int moves = 0;
        while (piece.moveDown()) {
            moves++;
        }
        return moves;
    }

    @Test
    public void rotatingAgainstTheWallKicksThePieceBackOntoTheBoard() {
        // the upright I piece in the left column turns flat only once it is moved off the wall
        piece.setPiece(1, 1, -2, 5);
        piece.rotateRequested = true;
        piece.update(0);
        assertEquals(2, piece.rotation);
        assertEquals(0, piece.column);
        assertFalse(piece.rotateRequested);
    }

    @Test
    public void steelSlidesThroughTheStackToTheLowestHoleOfItsColumn() {
        piece.setPiece(7, 0, 4, -2);
        fall();
        assertEquals(3, game.board.grid[6][21]);
        assertTrue(game.board.isEmpty(6, 17));
    }

    @Test
    public void theBombClearsItsBlastAreaWhereItLandsAndEndsWithItsBlast() throws Exception {
        piece.setPiece(8, 0, 4, -2);
        for (int i = 0; i < 18; i++) {
            assertTrue(piece.moveDown());
        }
        assertEquals(15, piece.row);
        // the turn lasts while the blast plays, and ends after it
        assertTrue(piece.moveDown());
        for (int i = 0; i < 200 && piece.moveDown(); i++) {
            piece.update(0);
            Thread.sleep(20);
        }
        assertFalse(piece.moveDown());
        for (int c = 5; c <= 7; c++) {
            assertTrue(game.board.isEmpty(c, 18));
        }
        assertFalse(game.board.isEmpty(4, 18));
        assertFalse(game.board.isEmpty(6, 19));
    }

    @Test
    public void burningErasesItsColumnDownToTheFloor() {
        piece.setPiece(9, 0, 3, -2);
        assertEquals(21, fall());
        for (int r = 18; r < 22; r++) {
            assertTrue(game.board.isEmpty(5, r));
            assertFalse(game.board.isEmpty(4, r));
        }
    }
}
