/*
 * Runs Board against a real PieceTable on its 12-column grid, indexed grid[column][row], whose
 * bottom row is 21. The tests stamp pieces and clear rows, probe canPlace and its stricter and
 * looser forms at the walls, floor, stack and top, check the rotation masks and check where
 * findDropRow lands. fillRow builds the stacks they use.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Board rules through the piece table: stamping, full rows, collisions and the power-up cells.
 */
public class BoardTest {

    private final PieceTable pieces = new PieceTable();
    private final Board board = new Board(pieces);

    /**
     * A gapColumn of -1 fills the whole row, since no column matches it.
     */
    private void fillRow(int row, int gapColumn) {
        for (int c = 0; c < 12; c++) {
            board.grid[c][row] = c == gapColumn ? 0 : 1;
        }
    }

    @Test
    public void aPieceThatFillsARowIsFoundAndTheRowClearsWithTheStackAboveFalling() {
        fillRow(21, 6);
        board.grid[3][20] = 5;
        // the I piece stands upright in rotation 1, its centre column is the mask's column 2
        board.place(4, 17, 1, 1);
        assertEquals(PieceTable.colorOf(1), board.grid[6][21]);
        assertEquals(21, board.findFullLine());
        board.clearRow(21);
        assertEquals(-1, board.findFullLine());
        assertEquals(5, board.grid[3][21]);
        assertEquals(PieceTable.colorOf(1), board.grid[6][21]);
        assertTrue(board.isEmpty(0, 21));
    }

    @Test
    public void placementStopsAtWallsFloorStackAndTwoRowsAboveTheBoard() {
        // T piece, rotation 0: cells in mask row 1 and 2, columns 1 to 3
        assertTrue(board.canPlace(-1, 0, 0, 0));
        assertTrue(board.canPlace(8, 0, 0, 0));
        assertFalse(board.canPlace(-2, 0, 0, 0));
        assertFalse(board.canPlace(9, 0, 0, 0));
        assertTrue(board.canPlace(4, 19, 0, 0));
        assertFalse(board.canPlace(4, 20, 0, 0));
        // Row -2 puts the cells in rows -1 and 0 and is accepted; row -3 puts them in -2 and -1
        // and is refused, and canPlaceWithinBoard refuses even row -1.
        assertTrue(board.canPlace(4, -2, 0, 0));
        assertFalse(board.canPlace(4, -3, 0, 0));
        assertFalse(board.canPlaceWithinBoard(4, -2, 0, 0));
        // The block meets the T's centre cell at row 8, since mask row 2 plus 8 is 10 and mask
        // column 2 plus 4 is 6; fitsInsideBounds ignores the stack.
        board.grid[6][10] = 1;
        assertFalse(board.canPlace(4, 8, 0, 0));
        assertTrue(board.fitsInsideBounds(4, 8, 0, 0));
        assertFalse(board.hasTopBlock());
        board.grid[11][0] = 2;
        assertTrue(board.hasTopBlock());
    }

    @Test
    public void rotationsTurnAboutTheCentreAndTheSquareKeepsItsPlace() {
        for (int piece = 0; piece < 7; piece++) {
            int cells = 0;
            for (int r = 0; r < 5; r++) {
                for (int c = 0; c < 5; c++) {
                    cells += pieces.cellAt(piece, 0, r, c);
                    // a quarter turn clockwise takes (r, c) to (c, 4 - r)
                    if (piece != 2) {
                        assertEquals(pieces.cellAt(piece, 0, r, c), pieces.cellAt(piece, 1, c, 4 - r));
                    }
                    // The square is built without turning, so every rotation matches rotation 0.
                    assertEquals(pieces.cellAt(2, 0, r, c), pieces.cellAt(2, 3, r, c));
                }
            }
            // Each tetromino has four solid cells and still covers the centre in rotation 3.
            assertEquals(4, cells);
            assertEquals(1, pieces.cellAt(piece, 3, 2, 2));
        }
    }

    @Test
    public void theDropRowIsTheLowestHoleInTheCentreColumnOrTheRowAboveTheStack() {
        // Column 6 has holes in rows 21 and 19 under the full row 20, and the drop row for column
        // 4 (centre column 6) is the lowest hole, 21, below the stack.
        fillRow(21, 6);
        fillRow(20, -1);
        fillRow(19, 6);
        assertEquals(21, board.findDropRow(4, 0));
        fillRow(21, -1);
        // With row 21 filled the lowest hole left is 19; once 19 is full too, the answer is the
        // row above the stack, 18.
        assertEquals(19, board.findDropRow(4, 0));
        fillRow(19, -1);
        assertEquals(18, board.findDropRow(4, 0));
        assertEquals(19, board.findDropRow(4, 18));
    }
}
