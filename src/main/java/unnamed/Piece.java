/*
 * Holds the falling piece as four cells in well coordinates, with columns 0 to 9 and rows counting
 * up, plus the form of the next piece for the preview. Every move first saves the cells, then
 * changes them, and undoes itself if any cell leaves columns 0 to 9 or rows -1 to 23. Direction 6
 * restores the saved cells without saving again, which lets the caller undo a move that hit
 * something. Forms are drawn at random from 1 to 7 and index the table form.
 */
package unnamed;

import java.util.Random;

/**
 * A piece is four cells: figure[0..3] are columns and figure[4..7] are rows counting up from the
 * bottom. figure[8] and figure[9] hold the form number. nextForm is the form of the next piece.
 */
public final class Piece
{

  public Piece() {
    // nextForm is drawn twice: the first draw becomes the current piece and the second becomes the
    // preview.
    nextForm = nextInt( 1,  7);
    initialize();
    nextForm = nextInt( 1,  7);
    save();
  }

  /**
   * Uses the given array itself as figure.
   */
  public Piece(int cells[], int nextForm) {
    figure = cells;
    this.nextForm = nextForm;
    save();
  }
  
  public final void init(int levels) { 
    initialize();
    save();
    nextForm = nextInt(1,  7);
  }
  
  private void initialize() {
    for(int i = 0; i < 4; i++) {
      // Spawn adds 3 to columns and 20 to rows. Form 1 gives columns 4, 3, 5, 4 and rows 20, 20,
      // 20, 21.
      figure[i] = form[nextForm - 1][i] + 10 - 7;
      figure[i + 4] = form[nextForm - 1][i + 4] + 24 - 4;
    }

    figure[9] = nextForm;
    // Form 7 skips rotation in move, and getCurrentForm reads figure[9].
    figure[8] = nextForm;
  }
  
  public final void move(int direction) {
    
    // save() is skipped so tmpFigure still holds the cells from before the last move.
    if(direction == 6) { //нужно вернуть фигуру на место
      reset();
      return;
    }
    save();
    switch(direction) {
      case 1: //поворот фигуры
        if(figure[8] != 7) 
          rotate();
        break;

      case 2: //движение фигуры влево
        moveLeft();
        break;

      case 3:
        moveRight();
        break;
      
      case 5 : //сдвиг фигуры на клетку вниз
        moveDown();
      break;

      default:
        break;
    }

    // Rows down to -1 pass this check; anything further out restores the saved cells.
    for(int column = 0; column < 4; column++) {
      if(figure[column] >= 10 || figure[column] < 0 || 
         figure[column + 4] >= 24 || figure[column + 4] < -1) {
        reset();
        return;
      }
    }
  }
  
  public final int getCellX(int col) {
    
    if(col < 4 && col > -1) {
      return figure[col];
    }
    return -1;
  }
  
  public final int getCellY(int rows) {
    
    if(rows < 4 && rows > -1) {
      return figure[rows + 4];
    }
    return -1;
  }
  
  public final int getNextCellX(int col) {
    if(col < 4 && col > -1) {
      return form[nextForm - 1][col];
    }
    return -1;
  }
  
  public final int getNextCellY(int row) {
    if(row < 4 && row > -1) {
      return form[nextForm - 1][row + 4];
    }
    return -1;
  }
  
  public final int getCurrentForm() {
    
    return figure[9];
  }
  
  private void save() {
    // Only the eight coordinates are copied, since moves never change the form numbers.
    for(int i = 0; i < 8; i++) {
      tmpFigure[i] = figure[i];
    }

  }
  
  private void reset() {
    for(int i = 0; i < 8; i++) {
      figure[i] = tmpFigure[i];
    }

  }
  
  //поворот на 90 градусов вокруг первой клетки
  private void rotate() {
    
    // Works out to x' = x0 + (y - y0) and y' = y0 - (x - x0). With cell 0 at (4,20), the cell at
    // (5,20) moves to (4,19): the cell on the right goes below, a clockwise turn.
    for(int col = 1; col < 4; col++) {
      int destination_x = figure[col] * 0 - 
                      figure[col + 4] * -1 - 
                      figure[0] * 0 + 
                      figure[0 + 4] * -1 + 
                      figure[0];
      
      int destination_y = figure[col] * -1 + 
                      figure[col + 4] * 0 - 
                      figure[0] * -1 - 
                      figure[0 + 4] * 0 + 
                      figure[0 + 4];
      figure[col] = destination_x;
      figure[col + 4] = destination_y;
    }

    // Pushes a rotated piece back inside the side walls; rows are left as they are.
    while(figure[0] >= 10 || 
         figure[0 + 1] >= 10 || 
         figure[0 + 2] >= 10 || 
         figure[0 + 3] >= 10) {
      moveLeft();
     }
    while(figure[0] < 0 || figure[0 + 1] < 0 || 
         figure[0 + 2] < 0 || figure[0 + 3] < 0) {
      moveRight();
    }
  }
  
  private void moveLeft() {
    figure[0] = figure[0] - 1;
    figure[0 + 1] = figure[0 + 1] - 1;
    figure[0 + 2] = figure[0 + 2] - 1;
    figure[0 + 3] = figure[0 + 3] - 1;
  }
  
  private void moveRight() {
    figure[0] = figure[0] + 1;
    figure[0 + 1] = figure[0 + 1] + 1;
    figure[0 + 2] = figure[0 + 2] + 1;
    figure[0 + 3] = figure[0 + 3] + 1;
  }
  
  private void moveDown() {
    // Rows count upward, so moving down lowers the row number.
    figure[0 + 4] = figure[0 + 4] - 1;
    figure[0 + 5] = figure[0 + 5] - 1;
    figure[0 + 6] = figure[0 + 6] - 1;
    figure[0 + 7] = figure[0 + 7] - 1;
  }
  

  //функция для генерации случайного числа
  private int nextInt(int min, int max) {
    
    // Both ends are inclusive: nextInt(1, 7) is 1 + |r % 7|, which gives 1 to 7.
    return min + Math.abs(randomizer.nextInt() % ((max + 1) - min));
  }
  
  //клетки фигуры: 0-3 - столбцы, 4-7 - строки, 8 и 9 - номер формы
  public int[] figure = new int[10];
  private int[] tmpFigure = new int[10];
  //номер формы следующей фигуры
  public int nextForm;
  public Random randomizer = new Random();
  /**
   * Each row holds four column offsets, four row offsets and the form number; the row for form n
   * is form[n - 1].
   */
  private int[][] form = { { 1, 0, 2, 1, 0, 0, 0, 1, 1 }, { 1, 0, 2, 3, 0, 0, 0, 0, 2 }, 
    { 1, 0, 1, 2, 1, 1, 0, 0, 3 }, { 1, 0, 1, 2, 1, 0, 0, 1, 4 }, { 1, 0, 2, 2, 1, 1, 1, 0, 5 }, 
    { 1, 0, 2, 2, 0, 0, 0, 1, 6 }, { 0, 1, 0, 1, 0, 0, 1, 1, 7 } };
}
