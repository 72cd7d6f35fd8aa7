/*
 * Controls the single falling piece. It builds the bomb, blast and burn animations and the block
 * images, moves the piece over the Board using queued request flags, and paints it one cell at a
 * time. The request flags are set from outside, while the pointer handlers turn gestures into
 * game.engine.keyPressed calls. update serves at most one queued move per elapsed step of its
 * fixed-point timer, then applies rotation or hard drop at once. moveDown is the gravity step, and
 * a false result from it means the piece has finished. Piece ids 7, 8 and 9 follow their own
 * movement, landing and drawing rules. init must run before setPiece, paintCell or update, because
 * those use the sprites it creates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Block {

    /**
     * Owner that supplies board (the grid this piece is tested against and written into),
     * shapeTable for drawing, and engine for forwarded key presses.
     */
    private PlayerProfile game;

    private Image currentImage;

    /**
     * Nine images indexed by PieceTable.colorOf(mode); index 3 also serves as the single colour
     * for ordinary pieces when useAltImages is false.
     */
    public Image[] blockImages;

    /**
     * Two-frame bomb animation, drawn on the value-2 cells of piece 8 while action is 0.
     */
    private Animation mainSprite;

    /**
     * Burn animation, drawn on every filled cell of piece 9.
     */
    private Animation sideSprite;

    /**
     * Ten-frame blast for piece 8 once it stops; one complete loop moves action to 2.
     */
    private Animation blastSprite;

    /**
     * Piece id, passed as the shape index to shapeTable and Board; 7, 8 and 9 select special
     * handling in update, moveDown and paintCell.
     */
    int mode;

    /**
     * Rotation 0..3; update wraps it with % 4.
     */
    int rotation;

    /**
     * Grid column of the left edge of the piece's 5x5 box; it can be negative while empty box
     * columns hang past the left edge.
     */
    int column;

    /**
     * Grid row of the top of the 5x5 box; it can be as low as -2 while the piece is still above
     * the board.
     */
    int row;

    /**
     * 0 paints the piece at its own board position, 1 paints the whole shape with the caller's
     * cell as origin.
     */
    int state;

    boolean useAltImages = false;

    /**
     * Phase of piece 8: 0 falling, 1 blasting, 2 finished.
     */
    private int action = 0;

    /**
     * Row that piece 7's centre column should land on, from Board.findDropRow; moveDown places the
     * piece when row + 2 equals it.
     */
    int landingRow;

    /**
     * Fixed-point step accumulator; update adds speed × elapsed milliseconds and subtracts the
     * whole steps it uses.
     */
    private int timer;

    /**
     * divide on raw ints gives (30 << 12) / 1000 = 122, about 0.0298 in this format, so roughly 30
     * steps a second.
     */
    private int speed = FixedPoint.divide(30, 1000);

    /**
     * Queued requests; whichever branch handles one clears it, whether or not the move succeeded.
     */
    boolean rotateRequested;

    boolean moveLeftRequested;

    boolean moveRightRequested;

    /**
     * Besides moving up, a pending up request stops moveDown from lowering pieces 7 and 8.
     */
    boolean moveUpRequested;

    boolean softDropRequested;

    boolean hardDropRequested;

    long lastTick = 0;

    /**
     * Position of the last press inside the play area, -1 when none.
     */
    private int touchDownX = -1;

    private int touchDownY = -1;

    /**
     * Last drag point, the reference that pointerPressed measures against; after a reset it is -1.
     */
    private int dragLastX;

    private int dragLastY;

    /**
     * Press minus reference point in whole 11-pixel cells.
     */
    private int dragDeltaX;

    private int dragDeltaY;

    private boolean touchActive = false;

    /**
     * Time of the last drag, or of the last tap sent; a release within 150 ms of it counts as a
     * tap.
     */
    private long touchTime;

    public Block(PlayerProfile game) {
        this.game = game;
    }


    /**
     * Cuts each strip into equal-width frames with a value of 100 per frame (bomb 2, blast 10,
     * burn 3), then loads the nine block images. The sprites are created once here, and setPiece
     * only rewinds them.
     */
    public final void init() {
        Image bomb = ImageBank.getImage(ImageBank.BOMB_SPRITE, 2);
        int bombWidth = (bomb.getWidth() / 2);
        int bombHeight = bomb.getHeight();
        FrameSet frameSet = new FrameSet(1);
        frameSet.addSequence(bomb, new int[]{100, 100}, new int[]{bombWidth, bombWidth}, new int[]{bombHeight, bombHeight},
                new int[]{0, 1});
        mainSprite = new Animation(frameSet, 0, 0);


        Image blast = ImageBank.getImage(ImageBank.BLAST_SPRITE, 2);
        int blastWidth = (blast.getWidth() / 10);
        int blastHeight = blast.getHeight();
        FrameSet blastFrameSet = new FrameSet(1);
        blastFrameSet.addSequence(blast, new int[]{100, 100, 100, 100, 100, 100, 100, 100, 100, 100},
                new int[]{blastWidth, blastWidth, blastWidth, blastWidth, blastWidth, blastWidth, blastWidth, blastWidth, blastWidth, blastWidth},
                new int[]{blastHeight, blastHeight, blastHeight, blastHeight, blastHeight, blastHeight, blastHeight, blastHeight, blastHeight, blastHeight},
                new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
        blastSprite = new Animation(blastFrameSet, 0, 0);


        FrameSet burnFrameSet = new FrameSet(1);
        Image burn = ImageBank.getImage(ImageBank.BURN_SPRITE, 2);
        int burnWidth = (burn.getWidth() / 3);
        int burnHeight = burn.getHeight();
        burnFrameSet.addSequence(burn, new int[]{100, 100, 100},
                new int[]{burnWidth, burnWidth, burnWidth}, new int[]{burnHeight, burnHeight, burnHeight}, new int[]{0, 1, 2, 1});
        sideSprite = new Animation(burnFrameSet, 0, 0);

        blockImages = new Image[9];
        loadBlockImages();
    }


    /**
     * Needs the array allocated by init; it can refill the array after releaseBlockImages.
     */
    public final void loadBlockImages() {
        blockImages[0] = ImageBank.getImage(ImageBank.BLOCK_0, 2);
        blockImages[1] = ImageBank.getImage(ImageBank.BLOCK_1, 2);
        blockImages[2] = ImageBank.getImage(ImageBank.BLOCK_2, 2);
        blockImages[3] = ImageBank.getImage(ImageBank.BLOCK_3, 2);
        blockImages[4] = ImageBank.getImage(ImageBank.BLOCK_4, 2);
        blockImages[5] = ImageBank.getImage(ImageBank.BLOCK_5, 2);
        blockImages[6] = ImageBank.getImage(ImageBank.BLOCK_6, 2);
        blockImages[7] = ImageBank.getImage(ImageBank.BLOCK_7, 2);
        blockImages[8] = ImageBank.getImage(ImageBank.BLOCK_8, 2);
    }


    /**
     * Puts a new piece into the box and resets all per-piece state: the blast phase, the three
     * animations and the touch tracking.
     */
    public final void setPiece(int piece, int rotation, int column, int row) {

        this.mode = piece;
        this.rotation = rotation;
        this.column = column;
        this.row = row;

        // A new piece 7 gets a pending left step, which the next timed update serves, and a
        // landing row measured in column + 2 from the top of the grid.
        if (mode == 7 && state == 0) {
            moveLeftRequested = true;
            landingRow = game.board.findDropRow(column, 0);
        }

        action = 0;
        mainSprite.reset();
        blastSprite.reset();
        sideSprite.reset();
        dragLastX = -1;
        dragLastY = -1;
        touchDownX = -1;
        touchDownY = -1;
        touchActive = false;
    }


    /**
     * In state 0 only the part of the piece covering (col, row) is drawn, looked up at that cell's
     * offset inside the 5x5 box, so cells outside the box draw nothing. Example: with the box at
     * column 3, row 5, cell (4, 7) reads shape row 2, column 1, because cellAt takes row before
     * column.
     */
    public final void paintCell(Graphics g, int col, int row) {
        if (state == 0) {
            if (col >= column && col < column + 5 && row >= this.row && row < this.row + 5) {

                switch (mode) {

                    case 8:
                        if (action == 1) {
                            if (game.shapeTable.cellAt(mode, rotation, row - this.row, col - this.column) == 2) {
                                // The frame is shifted up and left by half of what getOffsetX/Y
                                // exceeds the 11-pixel cell; a value of 33 gives an 11-pixel
                                // shift.
                                blastSprite.draw(g,
                                        Board.columnToX(col) - (blastSprite.getOffsetX() - 11) / 2,
                                        Board.rowToY(row) - (blastSprite.getOffsetY() - 11) / 2);
                            }
                        } else if (action == 0) {
                            if (game.shapeTable.cellAt(mode, rotation, row - this.row, col - this.column) == 2) {
                                mainSprite.draw(g, Board.columnToX(col),
                                        Board.rowToY(row));
                            }

                        }
                        break;


                    // Piece 9 draws the burn animation on cells of value 1 and 2 alike, with the
                    // same centring as the blast.
                    case 9:
                        if (game.shapeTable.cellAt(mode, rotation, row - this.row, col - this.column) == 1) {
                            sideSprite.draw(g,
                                    Board.columnToX(col) - (sideSprite.getOffsetX() - 11) / 2,
                                    Board.rowToY(row) - (sideSprite.getOffsetY() - 11) / 2);
                        }
                        if (game.shapeTable.cellAt(mode, rotation, row - this.row, col - this.column) == 2) {
                            sideSprite.draw(g,
                                    Board.columnToX(col) - (sideSprite.getOffsetX() - 11) / 2,
                                    Board.rowToY(row) - (sideSprite.getOffsetY() - 11) / 2);
                        }
                        break;

                    default:
                        // Ordinary pieces take their own colour only when useAltImages is set;
                        // otherwise every filled cell uses image 3.
                        if (game.shapeTable.cellAt(mode, rotation, row - this.row, col - this.column) != 0 && useAltImages) {
                            currentImage = blockImages[PieceTable.colorOf(mode)];
                            g.drawImage(currentImage, Board.columnToX(col), Board.rowToY(row), 0);
                        } else if (game.shapeTable.cellAt(mode, rotation, row - this.row, col - this.column) != 0) {
                            g.drawImage(blockImages[3], Board.columnToX(col), Board.rowToY(row), 0);
                        }
                        break;
                }

            }

        } else if (state == 1) {
            // Draws the whole shape with (col, row) as its top-left corner, walking the box from
            // its last cell back to the first. The box test above still compares the given cell
            // with the piece's own position.
            if (col >= column && col < column + 5 && row >= this.row && row < this.row + 5) {

                int startCol = 4;
                int endCol = 0;
                int startRow = 4;
                int endRow = 0;
                int c = startCol;
                int r;
                int gc;
                int gr;
                for (; c >= endCol; c--) {

                    r = startRow;

                    for (; r >= endRow; r--) {
                        gc = col + c;
                        gr = row + r;
                        currentImage = blockImages[PieceTable.colorOf(mode)];
                        switch (mode) {

                            case 8:
                                if (action == 1) {
                                    if (game.shapeTable.cellAt(mode, rotation, r, c) == 2) {
                                        blastSprite.draw(g,
                                                Board.columnToX(gc) - (blastSprite.getOffsetX() - 11) / 2,
                                                Board.rowToY(gr) - (blastSprite.getOffsetY() - 11) / 2);
                                    }
                                } else if (action == 0) {
                                    if (game.shapeTable.cellAt(mode, rotation, r, c) == 2) {
                                        mainSprite.draw(g, Board.columnToX(gc),
                                                Board.rowToY(gr));
                                    }

                                }
                                break;

                            case 9:
                                // In this mode piece 9 is drawn at the cell corner without
                                // centring.
                                if (game.shapeTable.cellAt(mode, rotation, r, c) == 2) {
                                    sideSprite.draw(g,
                                            Board.columnToX(gc),
                                            Board.rowToY(gr));
                                }
                                if (game.shapeTable.cellAt(mode, rotation, r, c) == 1) {
                                    sideSprite.draw(g,
                                            Board.columnToX(gc),
                                            Board.rowToY(gr));
                                }
                                break;

                            default:
                                if (game.shapeTable.cellAt(mode, rotation, r, c) != 0) {
                                    g.drawImage(currentImage, Board.columnToX(gc), Board.rowToY(gr), 0);

                                }
                                break;
                        }

                    }
                }

            }

        }
    }


    /**
     * The timer grows by speed × delta and is rounded to whole steps. When at least one step is
     * due, exactly one request is served, in the order rotate, up, soft drop, left, right, hard
     * drop, and the unused fraction is kept. Example: delta 17 adds 2074, which rounds to 1 step
     * and leaves -2022. The next 17 ms leaves 52, which rounds to 0, so a move is served about
     * every other 17 ms frame.
     */
    public final void update(long delta) {


        timer += FixedPoint.multiply(speed, FixedPoint.fromInt((int) delta));

        int steps = FixedPoint.toInt(timer);


        if (steps > 0) {

            // Piece 7 moves left, right and down only against the edges (fitsInsideBounds ignores
            // occupied cells), so it can pass over blocks; only its rotation, up move and hard
            // drop test occupancy.
            if (mode == 7) {

                if (rotateRequested) {
                    if (game.board.canPlace(column, row, mode, (rotation + 1) % 4)) {
                        rotation = (rotation + 1) % 4;
                    }
                    rotateRequested = false;

                } else if (GameState.gameMode == 1 && moveUpRequested) {
                    if (game.board.canPlace(column, row - 1, mode, rotation)) {
                        row--;
                    }
                    moveUpRequested = false;
                } else if (softDropRequested) {
                    // Soft drop needs row + 3 < landingRow, so it never carries the piece past the
                    // row where moveDown places it. Example: landingRow 15 lets row 11 become 12,
                    // but not 12 become 13.
                    if (game.board.fitsInsideBounds(column, row + 2, mode, rotation) && row < 22) {
                        if (row + 2 + 1 < landingRow) {
                            row++;
                        }
                    }
                    softDropRequested = false;

                } else if (moveLeftRequested) {

                    if (game.board.fitsInsideBounds(column - 1, row, mode, rotation)) {
                        column--;
                    }

                    // A horizontal step changes the centre column, so the landing row is measured
                    // again from the current row.
                    if (mode == 7)
                        landingRow = game.board.findDropRow(column, row);

                    moveLeftRequested = false;

                } else if (moveRightRequested) {
                    if (game.board.fitsInsideBounds(column + 1, row, mode, rotation)) {
                        column++;
                    }
                    if (mode == 7)
                        landingRow = game.board.findDropRow(column, row);
                    moveRightRequested = false;

                } else if (hardDropRequested) {
                    while (game.board.canPlace(column, row + 1, mode, rotation)) {
                        row++;
                    }
                    hardDropRequested = false;
                }


            } else {

                // Other pieces test occupied cells; moving up uses canPlaceWithinBoard, so no
                // filled cell can rise above row 0.
                if (moveUpRequested) {
                    if (game.board.canPlaceWithinBoard(column, row - 1, mode, rotation)) {
                        row--;
                    }
                    moveUpRequested = false;
                } else if (softDropRequested) {
                    if (game.board.canPlace(column, row + 1, mode, rotation)) {
                        row++;
                    }
                    softDropRequested = false;
                } else if (moveLeftRequested) {
                    if (game.board.canPlace(column - 1, row, mode, rotation)) {
                        column--;
                    }
                    moveLeftRequested = false;
                } else if (moveRightRequested) {
                    if (game.board.canPlace(column + 1, row, mode, rotation)) {
                        column++;
                    }
                    moveRightRequested = false;
                }


            }

            // Only the whole steps are subtracted, and a count above 1 still serves just one
            // request.
            timer = FixedPoint.subtract(timer, FixedPoint.fromInt(steps));
        }


        // Rotation and hard drop are also applied on every call, regardless of the timer. A
        // blocked rotation gets a wall kick only when the box hangs past an edge. Left of column
        // 0, it tests the rotation two columns right, then sets the box to column 0 and slides it
        // left while canPlace allows. From column 7 on, where the box reaches past column 11, it
        // does the same toward column 6 and then slides right.
        if (rotateRequested) {

            if (game.board.canPlace(column, row, mode, (rotation + 1) % 4)) {
                rotation = (rotation + 1) % 4;
            } else {
                if (column < 0) {
                    if (game.board.canPlace(column + 2, row, mode, (rotation + 1) % 4)) {
                        rotation = (rotation + 1) % 4;
                        column = 0;
                        while (game.board.canPlace(column - 1, row, mode, rotation)) {
                            column--;
                        }
                    }
                } else if (column > 6) {
                    if (game.board.canPlace(column - 2, row, mode, (rotation + 1) % 4)) {
                        rotation = (rotation + 1) % 4;
                        column = 6;
                        while (game.board.canPlace(column + 1, row, mode, rotation)) {
                            column++;
                        }
                    }
                }

            }

            rotateRequested = false;

        } else if (hardDropRequested) {

            while (game.board.canPlace(column, row + 1, mode, rotation)) {
                row++;
            }

            hardDropRequested = false;

        }


        // Advances the animation that paintCell shows for pieces 8 and 9.
        switch (mode) {

            case 8:
                if (action == 1) {
                    blastSprite.advanceFrame();
                    // One full pass of the blast animation moves the piece to action 2, which ends
                    // it on the next moveDown.
                    if (blastSprite.getLoopCount() > 0) {
                        setAction(2);
                    }
                } else {
                    mainSprite.advanceFrame();
                }

                break;

            case 9:
                sideSprite.advanceFrame();
                break;


        }

    }


    /**
     * True means the piece is still active, and false means it is finished. Only piece 7 at its
     * landing row and ordinary pieces are placed into the grid; pieces 8 and 9 end without
     * placement.
     */
    public final boolean moveDown() {


        switch (mode) {

            case 7:

                // Piece 7 lands when its centre row reaches landingRow.
                if (row + 2 == landingRow) {

                    if (GameScreen.musicOn) {
                        SoundManager.stopSfx();
                    }
                    game.board.place(column, row, mode, rotation);
                    return false;

                } else if (game.board.fitsInsideBounds(column, row + 1, mode, rotation) && !moveUpRequested) {
                    row++;

                    if (GameScreen.musicOn) {
                        // Sound 2 starts only when no effect is playing, so it is not restarted on
                        // every row.
                        if (!SoundManager.isSfxPlaying()) {
                            SoundManager.stopSfx();
                            SoundManager.playSfx((byte) 2, 1);
                        }
                    }

                    return true;

                } else {
                    if (GameScreen.musicOn) {
                        SoundManager.stopSfx();
                    }
                    return false;
                }


            case 8:
                // Piece 8 falls only while action is 0. When blocked or held by an up request, it
                // enters the blast once, empties the grid cells under its negative shape cells,
                // vibrates, and keeps returning true until update sets action 2 after one blast
                // loop.
                if (game.board.canPlace(column, row + 1, mode, rotation) && action == 0 && !moveUpRequested) {
                    row++;
                    return true;
                } else if (action == 2) {
                    if (GameScreen.musicOn) {
                        SoundManager.stopSfx();
                    }
                    return false;
                } else {
                    if (action != 1) {
                        setAction(1);

                        if (GameScreen.musicOn) {
                            SoundManager.stopSfx();
                            SoundManager.playSfx((byte) 0, 1);
                        }

                        MathUtil.vibrate(100);
                        game.board.clearMarked(column, row, mode, rotation);
                        return true;

                    } else {
                        return true;
                    }
                }


            case 9:

                // Piece 9 ends when its centre row would be 22, one past the last grid row.
                if (row + 2 == 22) {
                    if (GameScreen.musicOn) {
                        SoundManager.stopSfx();
                    }
                    return false;


                } else if (game.board.fitsInsideBounds(column, row + 1, mode, rotation)) {


                    // Piece 9 bores through blocks: it moves against the edges only, plays sound 1
                    // when the next position overlaps filled cells, and erases whatever it now
                    // covers.
                    if (!game.board.canPlace(column, row + 1, mode, rotation)) {
                        if (GameScreen.musicOn) {
                            if (!SoundManager.isSfxPlaying()) {
                                SoundManager.stopSfx();
                                SoundManager.playSfx((byte) 1, 1);
                            }
                        }
                    }

                    row++;
                    game.board.erase(column, row, mode, rotation);
                    return true;

                } else {

                    if (GameScreen.musicOn) {
                        SoundManager.stopSfx();
                    }
                    return false;
                }

            default:


                // Ordinary pieces lock in place as soon as the row below is blocked.
                if (game.board.canPlace(column, row + 1, mode, rotation)) {
                    row++;
                    return true;
                } else {
                    game.board.place(column, row, mode, rotation);

                    return false;
                }


        }

    }


    private void setAction(int a) {
        action = a;
    }


    /**
     * Drops the image references but keeps the array, so loadBlockImages can refill it.
     */
    public final void releaseBlockImages() {

        if (blockImages != null) {
            for (int i = 0; i < blockImages.length; i++) {
                blockImages[i] = null;
            }
        }

    }


    /**
     * Afterwards the sprite and image fields are null, so init must run again before setPiece,
     * paintCell or update.
     */
    public final void dispose() {
        releaseBlockImages();
        blockImages = null;
        sideSprite.releaseImages();
        sideSprite = null;
        mainSprite.releaseImages();
        mainSprite = null;
        blastSprite.releaseImages();
        blastSprite = null;
    }


    /**
     * A touch inside x 1..239, y 34..274 turns its distance from the reference point into keys.
     * Whole cells down or up send -2 or -1, right or left send -4 or -3, and each sent key moves
     * the reference to the press. Example: with reference (50, 100), a press at (80, 100) gives
     * dragDeltaX = 30 / 11 = 2, so -4 is sent, and dragDeltaY = 0 sends nothing. With the reset
     * reference (-1, -1), a press at (80, 100) sends both -2 and -4.
     */
    protected final void pointerPressed(int x, int y) {

        if (x > 0 && x < 240 && y > 33 && y < 275) {
            touchDownX = x;
            touchDownY = y;
            touchActive = true;

            // Integer division truncates toward zero, so moves under 11 pixels give 0 and send no
            // key.
            dragDeltaX = (touchDownX - dragLastX) / 11;
            dragDeltaY = (touchDownY - dragLastY) / 11;

            if (touchActive) {

                if (dragDeltaY > 0) {
                    game.engine.keyPressed(-2);
                    dragLastX = x;
                    dragLastY = y;

                } else if (dragDeltaY < 0) {
                    game.engine.keyPressed(-1);
                    dragLastX = x;
                    dragLastY = y;
                }

                if (dragDeltaX > 0) {
                    game.engine.keyPressed(-4);
                    dragLastX = x;
                    dragLastY = y;

                } else if (dragDeltaX < 0) {
                    game.engine.keyPressed(-3);
                    dragLastX = x;
                    dragLastY = y;

                }
                touchActive = false;

            }

        }

    }

    /**
     * Only records where and when the pointer last was inside the play area, for the press and
     * release handlers.
     */
    protected final void pointerDragged(int x, int y) {
        if (x > 0 && x < 240 && y > 33 && y < 275) {
            dragLastX = x;
            dragLastY = y;
            touchTime = System.currentTimeMillis();

            if (x > Board.columnToX(column) && x < Board.columnToX(column + 5)
                    && y > Board.rowToY(row) && y < Board.rowToY(row + 5)) {
                dragLastX = x;
                dragLastY = y;
                touchTime = System.currentTimeMillis();
            }
        }
    }


    /**
     * Cancels held moves (rotate and hard drop requests stay queued) and clears the screen's key
     * state. A release inside the play area within 150 ms of the last drag then counts as a tap
     * and sends -5, whether or not it lies over the piece's box.
     */
    protected final void pointerReleased(int x, int y) {


        moveLeftRequested = false;
        moveRightRequested = false;
        moveUpRequested = false;
        softDropRequested = false;
        touchActive = false;
        GameScreen.clearKeys();


        if (x > 0 && x < 240 && y > 33 && y < 275) {
            if (x > Board.columnToX(column) && x < Board.columnToX(column + 5)
                    && y > Board.rowToY(row) && y < Board.rowToY(row + 5)) {


                if (System.currentTimeMillis() - touchTime < 150) {
                    game.engine.keyPressed(-5);
                    touchTime = System.currentTimeMillis();
                }

            } else if (System.currentTimeMillis() - touchTime < 150) {
                game.engine.keyPressed(-5);
                touchTime = System.currentTimeMillis();
            }


        }


        // Resetting the reference makes the next press measure its deltas from (-1, -1).
        dragLastX = -1;
        dragLastY = -1;
        touchDownX = -1;
        touchDownY = -1;


    }


}
