package unnamed;

/**
 * Piece shapes as 5x5 masks in four rotations, turning about the centre cell (2,2). Pieces 0 to 6
 * are the seven tetrominoes, 7 the steel piece, 8 the bomb (centre 2, blast cells negative) and 9
 * the burning piece. A positive cell is solid.
 */
public final class PieceTable {

    // Row and column offsets from the centre of each piece's cells in rotation 0.
    private static final int[][][] SHAPES = {
        {{0, -1}, {0, 0}, {0, 1}, {-1, 0}},
        {{0, -1}, {0, 0}, {0, 1}, {0, 2}},
        {{0, 0}, {0, 1}, {1, 0}, {1, 1}},
        {{0, 0}, {0, 1}, {1, -1}, {1, 0}},
        {{0, -1}, {0, 0}, {1, 0}, {1, 1}},
        {{0, -1}, {0, 0}, {0, 1}, {1, 1}},
        {{0, -1}, {0, 0}, {0, 1}, {1, -1}},
        {{0, 0}},
        {},
        {{0, 0}}
    };

    // Grid value stamped for each piece; 3 is the steel block.
    private static final int[] COLORS = {1, 2, 4, 5, 6, 7, 8, 3, 3, 3};

    private static final int[][][][] masks = new int[10][4][5][5];

    int[][] startColumns = new int[10][4];
    int[][] startRows = new int[10][4];

    static {
        for (int p = 0; p < 10; p++) {
            for (int rot = 0; rot < 4; rot++) {
                for (int i = 0; i < SHAPES[p].length; i++) {
                    int dr = SHAPES[p][i][0];
                    int dc = SHAPES[p][i][1];
                    // The square piece keeps one orientation; the others turn a quarter clockwise
                    // per rotation step.
                    for (int k = 0; k < rot && p != 2; k++) {
                        int t = dr;
                        dr = dc;
                        dc = -t;
                    }
                    masks[p][rot][2 + dr][2 + dc] = 1;
                }
            }
        }
        for (int rot = 0; rot < 4; rot++) {
            for (int r = 1; r < 4; r++) {
                for (int c = 1; c < 4; c++) {
                    masks[8][rot][r][c] = -1;
                }
            }
            masks[8][rot][2][2] = 2;
        }
    }

    public PieceTable() {
        for (int p = 0; p < 10; p++) {
            for (int rot = 0; rot < 4; rot++) {
                // The centre starts in column 6 and row 0, so the cells above it start off the
                // board.
                startColumns[p][rot] = -2;
                startRows[p][rot] = -2;
            }
        }
    }

    public final int cellAt(int piece, int rotation, int row, int col) {
        return masks[piece][rotation][row][col];
    }

    public static int colorOf(int piece) {
        return COLORS[piece];
    }

    public final int getStartColumn(int piece, int rotation) {
        return startColumns[piece][rotation];
    }

    public final int getStartRow(int piece, int rotation) {
        return startRows[piece][rotation];
    }
}
