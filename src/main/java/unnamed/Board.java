/*
 * Stores the 12 × 22 play grid as grid[column][row], where 0 is empty and any other value is the
 * colour index of a placed cell. Pieces are handled through their 5x5 shape from PieceTable.
 * canPlace, canPlaceWithinBoard and fitsInsideBounds test a position; place, erase and clearMarked
 * write one; findFullLine with clearRow remove completed lines. The static columnToX and rowToY
 * map cells to pixels for drawing and touch tests.
 */
package unnamed;

public final class Board {

    int[][] grid;

    PieceTable pieces;

    public Board(PieceTable p) {
        this.grid = new int[12][22];
        pieces = p;
    }


    public final void clear() {
        for (int c = 0; c < 12; c++) {
            for (int r = 0; r < 22; r++) {
                this.grid[c][r] = 0;
            }
        }

    }


    /**
     * Writes colorOf(piece) under each positive shape cell and skips cells off the grid, so a
     * piece partly above the top keeps only its on-grid cells.
     */
    public final void place(int col, int row, int piece, int rotation) {

        for (int gc = col, c = 0; gc < col + 5; c++, gc++) {

            for (int gr = row, r = 0; gr < row + 5; r++, gr++) {

                if (pieces.cellAt(piece, rotation, r, c) > 0) {
                    if (gc < 0 || gc >= 12 || gr < 0 || gr >= 22) continue;
                    grid[gc][gr] = PieceTable.colorOf(piece);
                }

            }

        }

    }


    // Empties the board cells under the piece's negative (blast) cells.
    public final void clearMarked(int col, int row, int piece, int rotation) {

        for (int gc = col, c = 0; gc < col + 5; c++, gc++) {

            for (int gr = row, r = 0; gr < row + 5; r++, gr++) {

                if (pieces.cellAt(piece, rotation, r, c) < 0 && gc >= 0 && gc < 12 && gr >= 0 && gr < 22) {
                    grid[gc][gr] = 0;
                }

            }

        }

    }


    // Empties the board cells covered by the piece.
    public final void erase(int col, int row, int piece, int rotation) {

        for (int gc = col, c = 0; gc < col + 5; c++, gc++) {

            for (int gr = row, r = 0; gr < row + 5; r++, gr++) {

                if (pieces.cellAt(piece, rotation, r, c) > 0 && gc >= 0 && gc < 12 && gr >= 0 && gr < 22) {
                    grid[gc][gr] = 0;
                }

            }

        }

    }


    public final boolean hasTopBlock() {
        for (int c = 0; c < 12; c++) {
            if (grid[c][0] >= 1) return true;
        }
        return false;
    }


    /**
     * Removes a row by copying every row above it down by one, from row up to 1; row 0 keeps its
     * old values.
     */
    public final void clearRow(int row) {

        for (int r = row; r > 0; r--) {
            for (int c = 0; c < 12; c++) {
                grid[c][r] = grid[c][r - 1];
            }

        }
    }


    /**
     * Scans from the top, and the inner loop stops at the first empty cell, so c reaches 12 only
     * for a full row.
     */
    public final int findFullLine() {


        for (int r = 0; r < 22; r++) {

            int c = 0;

            for (; c < 12; c++) {

                if (grid[c][r] < 1) break;
            }

            if (c == 12)
                return r;

        }


        return -1;

    }


    /**
     * There is no bounds check, so indexes outside 0..11 or 0..21 throw
     * ArrayIndexOutOfBoundsException; callers check ranges first.
     */
    public final boolean isEmpty(int c, int r) {
        if (grid[c][r] == 0) return true;
        return false;
    }


    /**
     * Cells are 11 pixels square; column 0 starts at x 35, and rowToY puts row 0 at y 32.
     */
    public static int columnToX(int c) {
        return 36 + c * 11 - 1;
    }


    public static int rowToY(int r) {
        return 33 + r * 11 - 1;
    }


    /**
     * A filled cell may sit above the top, but otherwise it must lie in columns 0..11 and rows up
     * to 21, on an empty grid cell.
     */
    public final boolean canPlace(int col, int row, int piece, int rotation) {


        for (int gc = col, c = 0; gc < col + 5; c++, gc++) {

            for (int gr = row, r = 0; gr < row + 5; r++, gr++) {

                //OUTSIDE THE BOARD?
                if ((gc < 0 || gc > 11 || gr > 21) &&
                        pieces.cellAt(piece, rotation, r, c) > 0)
                    return false;


                //CELL ALREADY TAKEN?
                if (gr >= 0 && pieces.cellAt(piece, rotation, r, c) > 0 && !this.isEmpty(gc, gr))
                    return false;


                // This runs for every cell of the box, so any box row below -2 fails on its first
                // cell; -2 is the highest accepted row.
                if (gr < -2)
                    return false;

            }

        }


        return true;
    }


    // Like canPlace, but cells above the top row also count as outside.
    public final boolean canPlaceWithinBoard(int col, int row, int piece, int rotation) {


        for (int gc = col, c = 0; gc < col + 5; c++, gc++) {

            for (int gr = row, r = 0; gr < row + 5; r++, gr++) {

                //OUTSIDE THE BOARD?
                if ((gc < 0 || gc > 11 || gr > 21 || gr < 0) &&
                        pieces.cellAt(piece, rotation, r, c) > 0)
                    return false;


                //CELL ALREADY TAKEN?
                if (gr >= 0 && pieces.cellAt(piece, rotation, r, c) > 0 && !this.isEmpty(gc, gr))
                    return false;


                if (gr < -2)
                    return false;

            }

        }


        return true;
    }

    /**
     * Tests only the side edges and the floor, not occupied cells, which is what lets pieces 7 and
     * 9 move through blocks.
     */
    public final boolean fitsInsideBounds(int col, int row, int piece, int rotation) {


        for (int gc = col, c = 0; gc < col + 5; c++, gc++) {

            for (int gr = row, r = 0; gr < row + 5; r++, gr++) {

                //OUTSIDE THE BOARD?
                if ((gc < 0 || gc > 11 || gr > 21) &&
                        pieces.cellAt(piece, rotation, r, c) > 0)
                    return false;

            }

        }


        return true;
    }


    /**
     * Scans the box's centre column col + 2 from the bottom up to row + 2 and returns the lowest
     * empty cell. When all are filled, the loop ends at row + 1. Example: with row 0 and rows
     * 2..21 filled, it returns 1.
     */
    public final int findDropRow(int col, int row) {
        int r;
        for (r = 21; r >= row + 2; r--) {
            if (isEmpty(col + 2, r)) {
                return r;
            }
        }
        return r;
    }


}
