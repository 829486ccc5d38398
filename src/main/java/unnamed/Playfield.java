package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

import tetris.Tetris;

/**
 * Game state and drawing for one game: a 10-column, 20-row well, the falling piece, the next-piece
 * preview, score, lines and level. Grid row 0 is the bottom row.
 */
public final class Playfield
{
  public MainMenu      controller;
  
  public  Display      display;
  
  //игровое поле
  private Piece        piece;
  private Board          well;
  
  
  //флаги состояния игры
  public boolean       hardDropping, gameOver, paused, needsRepaint, redrawAll;
  public boolean       clearingRows;
  //анимация
  public long          now;
  
  /**
   * pendingAction holds a Piece.move code (1 rotate, 2 left, 3 right), 5 for a soft drop or 6 for
   * a hard drop, and 0 when nothing is pending. lastAction is the code replayed while a key is
   * held.
   */
  public int           pendingAction, lastAction, repeatDelay, dropCountdown;
  public long          lastInputTime;
  public boolean       repeatEnabled;
  public Sprite[] previewSprites = new Sprite[4], fallingSprites = new Sprite[4];
  public Sprite        gameOverSprite, pauseSprite, wellSprite;
  public TiledLayer   backgroundLayer, wellLayer, highScoreLayer, scoreLayer, linesLayer, levelLayer, hiddenLayer;
  private Image 
    backgroundImage, 
    gameOverImage, 
    pauseImage, 
    figureImage, 
    cellsImage, 
    numbersImage;
  //общие расчеты и состояние игры
  public  int      score, lines, scoreMultiplier, level, fallInterval, clearedRows, animationFrame;
  public  int      hiddenValue = 0;
  public  LayerManager spriteLayers, tileLayers;
  public  int 
    originX,         //X координата левого верхнего угла
    originY, 
    cellSize;
  private int 
    previewOriginX,
    previewOriginY, 
    highScoreX, 
    highScoreY, 
    scoreX, 
    scoreY, 
    linesX, 
    linesY, 
    levelX, 
    levelY;
  
  
  public Playfield(MainMenu controller, boolean loadGame) {
    
    this.controller = controller;
    //загружаем картинки и координаты
    loadImages();
    //инициализируем игровые данные
    if(loadGame) {
      loadSavedState();
    }
    else {
      well = new Board();
      piece = new Piece();
      score = 0;
      lines = 0;
      level = controller.settings.getLevel();
    }
    display = Display.getDisplay(Tetris.midlet);
    //задаём менеджеры слоёв: стакан и панель
    spriteLayers = new LayerManager();
    tileLayers = new LayerManager();
    wellLayer = new TiledLayer(10, 20, 
                           figureImage, cellSize, cellSize);
    wellLayer.setPosition(originX, originY);
    
    backgroundLayer = new TiledLayer(1, 2, 
                               backgroundImage, 
                               backgroundImage.getWidth(), 
                               backgroundImage.getHeight());
    backgroundLayer.setCell( 0, 0, 1);
    
    // numbersImage holds ten digit tiles side by side. Tile d+1 is digit d and tile 0 leaves a
    // cell empty, so each of these layers shows up to five digits.
    highScoreLayer = new TiledLayer(5, 1, 
                               numbersImage, 
                               numbersImage.getWidth()/(6+4), 
                               numbersImage.getHeight());
    highScoreLayer.setPosition(highScoreX, highScoreY);
    drawNumber(highScoreLayer, controller.records.getTopScore());
    
    scoreLayer = new TiledLayer(5, 1, 
                               numbersImage, 
                               numbersImage.getWidth()/(6+4), 
                               numbersImage.getHeight());
    scoreLayer.setPosition(scoreX, scoreY);
    drawNumber(scoreLayer, score);
    
    linesLayer = new TiledLayer(5, 1, 
                               numbersImage, 
                               numbersImage.getWidth()/(6+4), 
                               numbersImage.getHeight());
    linesLayer.setPosition(linesX, linesY);
    drawNumber(linesLayer, lines);
    levelLayer = new TiledLayer(5, 1, 
                               numbersImage, 
                               numbersImage.getWidth()/(6+4), 
                               numbersImage.getHeight());
    levelLayer.setPosition(levelX, levelY);

    drawNumber(levelLayer, level);
    hiddenLayer = new TiledLayer(5, 1, 
                               numbersImage, 
                               numbersImage.getWidth()/(6+4), 
                               numbersImage.getHeight());
    hiddenLayer.setPosition(backgroundImage.getWidth()*70/100,
                            backgroundImage.getHeight()*85/100+12);
    hiddenLayer.setVisible( false);
    drawNumber(hiddenLayer, hiddenValue);
    
    
    gameOverSprite = new Sprite(gameOverImage);
    gameOverSprite.setVisible( false);
    // cellSize*5 and cellSize*10 are half the well's width and height, so the image is centred on
    // the well.
    gameOverSprite.setPosition(originX+
                               ((cellSize*5)-(gameOverImage.getWidth()/2)), 
                               originY+
                               ((cellSize*10)-(gameOverImage.getHeight()/2)));
    
    pauseSprite = new Sprite(pauseImage);
    pauseSprite.setVisible( false);
    pauseSprite.setPosition(originX+
                            ((cellSize*5)-(pauseImage.getWidth()/2)),
                            originY+
                            ((cellSize*10)-(pauseImage.getHeight()/2)));
    
    wellSprite = new Sprite(cellsImage);
    wellSprite.setPosition(originX,originY);
    
    // In a LayerManager index 0 is drawn on top, so append order is stacking order: game-over and
    // pause over the falling piece, over the well cells, over the grid sprite.
    spriteLayers.append(gameOverSprite);
    spriteLayers.append(pauseSprite);
    
    for(int i = 0; i < 4; i++){
      fallingSprites[i] = new Sprite(figureImage, cellSize, cellSize);
      previewSprites[i] = new Sprite(figureImage, cellSize, cellSize);
      spriteLayers.append(fallingSprites[i]);
      // The preview sprites go first into tileLayers, so they draw above the number layers and the
      // background.
      tileLayers.append(previewSprites[i]);
    }
    
    spriteLayers.append(wellLayer);
    spriteLayers.append(wellSprite);
    
    tileLayers.append(highScoreLayer);
    tileLayers.append(scoreLayer);
    tileLayers.append(linesLayer);
    tileLayers.append(levelLayer);
    tileLayers.append(backgroundLayer);
    //инициализируем остальные переменные
    clearingRows = hardDropping = gameOver = paused = false;
    animationFrame = 0;
  }
  
  
  /**
    * Загрузка картинок и координат элементов
    * в зависимости от размера экрана
  **/
  private void loadImages() {
  
    int grade = 0;
    // Screens of at least 176x208 get grade 2, and screens of at least 128x160 get grade 1.
    // Anything smaller gets grade 0. Each grade has its own images, cell size and panel
    // coordinates.
    if(MainCanvas.width >= 176 && MainCanvas.height >= 208) 
      grade = 2;
    else if(MainCanvas.width >= 128 && MainCanvas.height >= 160) 
      grade = 1;
    else if(MainCanvas.width >= 128 && MainCanvas.height >= 128) 
      grade = 0;
    else 
      grade = 0;
    
    switch(grade) {
      case 0:
        
        try {
       		
          this.backgroundImage = Image.createImage("/bgmotor0.png");
       		this.gameOverImage = Image.createImage("/gameover1.png");
       		this.pauseImage = Image.createImage("/pause1.png");
       		this.figureImage = Image.createImage("/figure0.png");
       		this.cellsImage = Image.createImage("/cells0.png");
       		this.numbersImage = Image.createImage("/numbers1.png");
       	}
        catch(Exception exception) {
          System.out.println("Excpt: creatImage()" + exception);
       	}
        
        
        // Grade 0 well: 10x20 cells of 6 px, that is 60x120 px starting at (11, 5).
        originX = 8+3;
        originY = 3+2;
        cellSize = 6;
        previewOriginX = 30+59;
        previewOriginY = 5+12;
        highScoreX = 24+61;
        highScoreY = 31+12;
        scoreX = 24+61;
        scoreY = 55+12;
        linesX = 24+61;
        linesY = 79+12;
        levelX = 24+61;
        levelY = 103+12;
        break;
        
      case 1: 
        
        try { 
          this.backgroundImage = Image.createImage("/bgmotor1.png");
          this.gameOverImage = Image.createImage("/gameover1.png");
          this.pauseImage = Image.createImage("/pause1.png");
          this.figureImage = Image.createImage("/figure1.png");
          this.numbersImage = Image.createImage("/numbers1.png");
          this.cellsImage = Image.createImage("/cells1.png");
       	}
        catch(Exception exception) {
          System.out.println("Excpt: creatImage()" + exception);
       	}
        
        // Grade 1 well: cells of 7 px, that is 70x140 px starting at (8, 18).
        originX = 5+3;
        originY = 12+6;
        cellSize = 7;
        previewOriginX = 71+20;
        previewOriginY = 15+17;
        highScoreX = 65+23;
        highScoreY = 45+22;
        scoreX = 65+23;
        scoreY = 67+27;
        linesX = 65+23;
        linesY = 89+32;
        levelX = 65+23;
        levelY = 111+37;
        break;
        
      case 2:
        
       	try{
          this.backgroundImage = Image.createImage("/bgmotor2.png");
          this.gameOverImage = Image.createImage("/gameover1.png");
          this.pauseImage = Image.createImage("/pause1.png");
          this.figureImage = Image.createImage("/figure2.png");
          this.cellsImage = Image.createImage("/cells2.png");
          this.numbersImage = Image.createImage("/numbers2.png");
       	}
        catch(Exception exception) {
          System.out.println("Excpt: creatImage()" + exception);
       	}
        
        // Grade 2 well: cells of 9 px, that is 90x180 px starting at (9, 22).
        originX = 6+3;
        originY = 16+6;
        cellSize = 9;
        previewOriginX = 102+20;
        previewOriginY = 25+15;
        highScoreX = 93+25;
        highScoreY = 64+18;
        scoreX = 93+25;
        scoreY = 93+24;
        linesX = 93+25;
        linesY = 123+30;
        levelX = 93+25;
        levelY = 152+36;
        break;
    }
  }
  
  /**
    * Функция загрузки записи об игре из хранилища
  **/
  private void loadSavedState() {
    //игровые данные
    well = new Board(controller.storage.loadBoard());
    piece = new Piece(controller.storage.loadFigure(),controller.storage.getNextForm());
    score = controller.storage.getScore();
    lines = controller.storage.getLines();
    level = controller.storage.getLevel();
  }
  
  /**
    * Функция сохранения текущего состояния игры
  **/
  public final void saveState() {
    //игровые данные и текущая фигура
    controller.storage.saveAll(well.cells, 
                             piece.figure,
                             piece.nextForm,
                             score,
                             lines,
                             level);
  }
  
  /**
    * Функция сохранения состояния игры с заданным уровнем
  **/
  
  private void saveStateWithLevel(int level) {
    //сохранили
    controller.storage.saveAll(well.cells, piece.figure, piece.nextForm,    score, lines, level);
  }
  
  /**
    * Резет таймера скорости падения
  **/
  public final synchronized void resetDropTimer() {
    //изменяет скорость падения фигур в зависимости от уровня
    fallInterval = 10 - level;
    // fallInterval counts tickDropCountdown() calls per step: (10 - level) * 3 + 3. For example,
    // level 0 gives 33 and level 10 gives 3.
    fallInterval *= 3;
    fallInterval += 3;
    dropCountdown = fallInterval;
    showPlayfield();
  }
  
  /**
    * Запрашивает полную перерисовку поля и показывает
    * сетку и следующую фигуру в зависимости от настроек
  **/
  public final synchronized void showPlayfield() {
    redrawAll = true;
    wellSprite.setVisible(controller.settings.isGridOn());
    for(int i = 0; i < previewSprites.length; i++)
      previewSprites[i].setVisible(controller.settings.isNextPieceOn());
  }
  
  /**
    * Смена паузы
  **/
  private void togglePause() {
    
    if(paused) {
      paused = false;
      showPlayfield();
    }
    else {
      requestPause();
    }
  }
  
  /**
    * Ставим паузу
  **/
  public final synchronized void requestPause() {
    redrawAll = true;
    paused = true;
  }
  
  /**
    * Обработка действия игрока:
    * 1 - движение фигуры влево
    * 2 - движение фигуры вправо
    * 3 - поворот фигуры
    * 4 - ускорение падения фигуры
    * 5 - мгновенное падение фигуры
    * 6 - вернуться в главное меню
    * 7 - пауза
    * 
    * После конца игры любое действие завершает игру.
  **/
  public final void action(int type) {
    // After game over any input sets code 6, and paint() takes a non-zero code as the signal to
    // leave the game.
    if(gameOver) {
      pendingAction = 6;
      return;
    }
    lastInputTime = System.currentTimeMillis();
    switch(type) {
      
      // Input types are remapped here. Piece.move uses 1 for rotate, 2 for left and 3 for right,
      // and tick() uses 5 for a soft drop and 6 for a hard drop.
      case 1:
        //swing left
        pendingAction = 2;
        break;
        
      case 2:
        //swing right
        pendingAction = 3;
        break;
        
      case 3:
        //rotate
        pendingAction = 1;
        break;
        
      case 4: //ускорение падения
        pendingAction = 5;
        break;
        
      case 5: //мгновенное падение
        pendingAction = 6;
        break;
        
      case 6:
        controller.setItemEnabled(1,true);
        controller.setSelected(1);
        controller.canvas.setScreen(0);
        break;
        
      case 7: //set on pause/ set off pause
        togglePause();
        break;
        
      default:
        pendingAction = 0;
        break;
      }
    // Sets up key repeat: tick() replays lastAction once 170 ms pass without new input, then every
    // 15 ms. This goes on until clearAction() runs or tick() turns repeatEnabled off.
    lastAction = pendingAction;
    repeatEnabled = true;
    repeatDelay = 170;
  }
  
  /**
    * Сброс текущего и повторяемого действия
  **/
  public final void clearAction(int type) {
    // Clearing lastAction stops any repeat in progress.
    pendingAction = 0;
    lastAction = 0;
  }

  /**
    * Функция рисует все спрайты и ячейки
    * и вызывает все остальные функции
  **/
  public final void paint(Graphics g) {
    // The game advances inside paint, once per paint call.
    tick();
    //если конец игры и нажата какая-либо из клавиш
    if(gameOver && pendingAction != 0)
      runGameOver();
    //если идёт анимация очистки строк -> отрисовать только стакан
    if(clearingRows) {
      
      // During the clear animation only the well area is redrawn. The redrawAll set by lockPiece
      // stays pending until clearingRows drops.
      animateRowClear();
      g.setColor(0);
      g.fillRect(originX, originY, 10*cellSize-1,20*cellSize-1);

      spriteLayers.paint(g, 0, 0);

      return;
    }
    //иначе -> копировать состояние клеток
    //и отрисовать в зависимости от флага redrawAll
    if(redrawAll) {
      
      copyGridCellsToLayer();
      updatePreviewSprites();
      updateFallingSprites();
      pauseSprite.setVisible(paused);
      g.setColor(0);
      g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);

      tileLayers.paint(g, 0, 0);
      spriteLayers.paint(g, 0, 0);
      
      redrawAll = false;
      
    }
    // Cheaper path after a move that did not lock: only the well area and spriteLayers are
    // repainted.
    if(needsRepaint) {
      updateFallingSprites();
      g.setColor(0);
      g.fillRect(originX, originY, 10*cellSize-1,20*cellSize -1);
      spriteLayers.paint(g, 0, 0);
      needsRepaint = false;
    }
  }
  
  //копирует содержимое стакана в слой
  private void copyGridCellsToLayer() {
    for(int row = 0; row < 20; row++)
      for(int column = 0; column < 10; column++)
        wellLayer.setCell(column, 19 - row, well.cells[column][row]);
  }
  
  //обновить спрайты следующей фигуры
  private void updatePreviewSprites() {
    for(int i = 0; i < 4; i++) {
      // The preview uses the raw offsets of the next form, with rows counting upward, hence the
      // subtraction from previewOriginY.
      previewSprites[i].setPosition(piece.getNextCellX(i) * cellSize + previewOriginX,
                                    previewOriginY - piece.getNextCellY(i) * cellSize);
      // Sprite frames start at 0 while form numbers start at 1.
      previewSprites[i].setFrame( piece.nextForm - 1);
    }

  }
  
  //обновить спрайты падающей фигуры
  private void updateFallingSprites() {
    for(int i = 0; i < 4; i++) {
      // Rows 20 and up lie above the visible well, where new pieces appear, so those cells are
      // hidden.
      if(piece.getCellY(i) < 20)
        fallingSprites[i].setVisible(true);
      else
        fallingSprites[i].setVisible(false);
      fallingSprites[i].setFrame(piece.getCurrentForm() - 1);
      fallingSprites[i].setPosition(piece.getCellX(i) * cellSize + originX, 
                                    originY + cellSize * 19 - piece.getCellY(i) * cellSize);
    }

  }
  
  //анимация ячеек при очистки строки
  private void animateRowClear() {
    try {
      // Each animation frame blocks the painting thread for 100 ms.
      Thread.sleep(100L);
    }
    catch(InterruptedException exception) { 
    }
    // Tiles 1-7 of figureImage are piece cells and tiles from 8 on are clearing frames, so the
    // animation runs frameCount - 7 frames. For example, 12 tiles give 5 frames.
    if(animationFrame < fallingSprites[0].getFrameSequenceLength() - 7) {
      for(int i = 0; i < 4; i++)
        if(well.fullRows[i] > -1) {
          // fullRows has four slots, and -1 marks an unused one.
          wellLayer.fillCells(0, 19 - well.fullRows[i], 10, 1, 8+ animationFrame);
        }
      animationFrame++;
    }
    else {
      clearingRows = false;
      animationFrame = 0;
    }
  }
  
  /**
    * Игровой шаг: падение фигуры по таймеру
    * и обработка действий игрока
  **/
  private void tick() {
    
    if(paused || gameOver || clearingRows)
      return;
    
    if(isDropDue()) {
      // The piece steps down first, and lockPiece undoes the step and locks the piece if it
      // collides. The counter is reset afterwards so it takes the fallInterval that lockPiece
      // restores.
      piece.move(5);
      lockPiece();
      dropCountdown = fallInterval;
     }
    //во время мгновенного падения действия не обрабатываются
    if(!hardDropping) {
    
      // Left and right are tried, and rejectMove undoes them if they collide.
      if(pendingAction > 1 && pendingAction < 4) {
        piece.move(pendingAction);
        rejectMove();
        pendingAction = 0;
      }
      
      if(pendingAction == 1) {
        piece.move(pendingAction);
        rejectMove();
        // Rotation is not repeated while the key is held.
        repeatEnabled = false;
        pendingAction = 0;
      }
      if(pendingAction == 5) {
        // A soft drop forces a step on the next tick. It also shortens the repeat delay to 15 ms
        // so holding the key keeps dropping.
        dropCountdown = 0;
        pendingAction = 0;
        repeatDelay = 15;
      }
      if(pendingAction == 6) {
        //мгновенное падение
        hardDropping = true;
        // With fallInterval 0 every tick is a step until the piece locks. hardDropping blocks other
        // input meanwhile, and lockPiece clears both.
        fallInterval = 0;
        dropCountdown = fallInterval;
        repeatEnabled = false;
        pendingAction = 0;
      }
    }
    now = System.currentTimeMillis();
    if(now - lastInputTime > repeatDelay && repeatEnabled) {
      pendingAction = lastAction;
      lastInputTime = now;
      repeatDelay = 15;
    }
  }
 
  /**
    * Функция блокировки фигуры в случае падения
    * на другую фигуру или край игрового поля 
    * + определение и фиксация кол-во убранных строк
    * + в зависимости от этого изменение счета
    * + изменение уровня
    * 
    * + в случае заполнения всего игрового пространства
    *   до верхней границы -> конец игры
    * 
  **/

  private void lockPiece() {
    if(well.collides(piece)) {
      piece.move( 6);
      well.place(piece);

      // The grid is copied before well.clearLines(), so the layer still shows the cleared rows while
      // the animation paints over them.
      copyGridCellsToLayer();
      redrawAll = true;
      clearedRows = well.clearLines();
      if(clearedRows > 0) {
        vibrateOnClear(clearedRows);
        clearingRows = true;
      }
      // A full well ends the game before scoring, so the last piece adds nothing.
      if(well.isOverflowing()) {
        gameOver = true;
        gameOverSprite.setVisible(true);
        return;
      }
      // The multiplier uses lines before this lock: 1 below 20 lines, then lines / 10. At 25 lines
      // a four-row clear gives 150*2 = 300, plus 5*2 = 10 for the lock.
      scoreMultiplier = lines < 10 ? 1 : lines / 10;
      if(clearedRows > 0) {
        switch(clearedRows) {
          case 1: 
            score += 10 * scoreMultiplier;
            break;

          case 2: 
            score += 30 * scoreMultiplier;
            break;

          case 3: 
            score += 70 * scoreMultiplier;
            break;

          case 4: 
            score += 150 * scoreMultiplier;
            break;

          default: 
            break;
        }
        lines += clearedRows;
      }
      score += 5 * scoreMultiplier;
      // The level rises by at most one per lock and stops at 10. A higher start level does not
      // rise until lines / 10 exceeds it.
      if(lines / 10 > level && level < 10) {
        level++;
      }
      drawNumber(scoreLayer, score);
      drawNumber(linesLayer, lines);
      drawNumber(levelLayer, level);
      piece.init(level);
      //обновляем спрайты новой фигуры
      updateFallingSprites();
      repeatEnabled = false;
      // Restores the speed that a hard drop set to 0. tick() copies it into dropCountdown after
      // this returns.
      fallInterval = (10 - level) * 3 + 3;
      hardDropping = false;
    }
    else
      needsRepaint = true;
  }
  
  /**
    * Функция, проверяющая возможность передвижения
    * фигуры в этом направлении
    * 
    * При невозможности фигура возвращается
    * в сохранённое положение
  **/
  private void rejectMove() { 
    // collides() true means the piece overlaps, and move(6) restores the cells from before the move.
    if(well.collides(piece)) {
      piece.move(6);
    }
    needsRepaint = true;
  }
  
  /**
    * Функция вызывается в случае конца игры
    * 
    * Результат игры сохраняется и переход в 
    * главное меню. В случае нового рекорда - 
    * экран рекорда.
  **/
  private void runGameOver() {
    saveStateWithLevel(0);
    controller.setItemEnabled(1,false);
    controller.canvas.setScreen(10);
    controller.gameScreen =null;
    if(controller.records.isHighScore(score)) {
      RecordEntry recordScreen = new RecordEntry(controller);
      recordScreen.show(score);
    } 
    else {
      controller.canvas.setScreen(0);
    }
  }
  
  //Функция вибрации устройства в зависимости от количества убранных строк
  private void vibrateOnClear(int numberOfCleared) {
    if(controller.settings.isVibrationOn()) {
      // Vibration lasts 150 ms for one row, up to 300 ms for four.
      display.vibrate(100 + 50*numberOfCleared);
    }
  }
  
  //Выводит число в слой цифрами, убирая ведущие нули.
  private void drawNumber(TiledLayer layer, int value) {
    
    // Fills all five cells from the right. Values over 99999 keep only their last five digits.
    for(int i = 4; i > -1; i--) {
      int digit = value % 10 + 1;
      value /= 10;
      layer.setCell(i, 0, digit);
    }

    // Blanks leading zeros but never the last cell, so 0 shows as "0" and 305 as "  305".
    for(int i = 0; i < 4; i++) {
      if(layer.getCell(i, 0) != 1)
        break;
      layer.setCell(i, 0, 0);
    }
  }
  
  /**
    * Уменьшает счётчик до следующего шага падения
  **/
  
  public final void tickDropCountdown() {
    // Stays at 0 so isDropDue() remains true until tick() reloads the counter.
    if(dropCountdown <= 0) {
      dropCountdown = 0;
      return;
    }
    dropCountdown--;
  }
  
  /**
    * Проверка, пора ли фигуре сдвинуться вниз
  **/
  private boolean isDropDue() {
    if(dropCountdown == 0){
      return true;
    }
    return false;
  }
}
