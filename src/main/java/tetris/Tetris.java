/*
 * Runs the application lifecycle. On the first startApp an animated splash canvas is drawn on its
 * own thread while the main canvas and menu are built, and then the main canvas replaces it. Each
 * later startApp resumes that canvas, and a running game shown on screen 1 is paused and sent back
 * to screen 0. The static midlet reference set on the first start lets exitMidlet and the
 * playfield's Display lookup reach this instance.
 */
package tetris;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;
import unnamed.MainMenu;

public class Tetris extends MIDlet {
  
  private Display  display;
	public  static MIDlet midlet;
  public  MainMenu controller;
  public  MainCanvas screen;
  public SplashScreen splash;
	/**
	 * Первый метод MIDlet - начало.
	 * Создаёт холст, картинку и анимацию.
	 * Отображает экран загрузки.
	 */
	public void startApp() {
		// screen is null only on the first call, so every later call takes the resume branch.
		if (screen==null){
    	// Assigned first so that code run during the MainCanvas and MainMenu construction below
    	// can already reach the instance.
    	midlet = this;
      display = Display.getDisplay(this);
      //инициализируем и выводим на экран сплэш-скрин
      splash = new SplashScreen();
      splash.start();
      display.setCurrent(splash);
      // The splash thread keeps animating while these two objects are built on the calling thread.
      screen = new MainCanvas();
      controller = new MainMenu(screen);
      //выключаем сплэш-скрин
      splash.stop();
      screen.start();
      //выводим главный экран
      display.setCurrent(screen);
    }
    else{
    	screen.resume();
    	// A running game is paused before the canvas returns to screen 0, so it does not go on
    	// unseen, and menu item 1 is enabled and selected.
    	if(controller.gameScreen != null && screen.screen ==1) {
    		controller.gameScreen.requestPause();
    		controller.setItemEnabled(1,true);
        controller.setSelected(1);
        screen.setScreen(0);
    	}
      display.setCurrent(screen);
    }
	}
	/**
	 * второй метод MIDlet'а. Вызывается системой при сворачивании игры.
	 * Приостанавливает главный экран и ставит игру на паузу.
	 */
	public void pauseApp() {
    screen.pause();
    if(controller != null && controller.gameScreen != null) {
      // The game is paused as well, so it stays paused when the application comes back.
      controller.gameScreen.requestPause();
    }
	}
	/**
	 * Метод закрытия - убирает экран и завершает программу.
	 */
	public void destroyApp(boolean unconditional) {
		display.setCurrent(null);
		notifyDestroyed();
	}
  /**
   * Завершает работу MIDlet'а
   */
	public static void exitMidlet() {
		// Works only after startApp has set midlet.
		midlet.notifyDestroyed();
	}
  
  /**
   * Redraws itself every 150 ms until stop() is called. blink flips on each frame, so the loading
   * text shows on every other frame.
   */
  final class SplashScreen extends GameCanvas implements Runnable{
    public Image logo;
	
    public boolean running;
    public boolean blink;
    public Thread thread;
    
  	private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    
  	public SplashScreen() {
      super(false);
  		try{
  			// If the image fails to load, logo stays null and drawSplash draws only the background
  			// and the text.
  			logo = Image.createImage("/intro.png");
  		}
  		catch(IOException e){
  		}
  		setFullScreenMode(true);
  		blink = false;
    }
    
  	public final void start(){
  		running = true;
  		thread = new Thread(this);
  		thread.start();
  	}
  	
  	public final void stop(){
  		running = false;
  		try {
  			// join waits until run() sees running false, which can take up to one 150 ms sleep.
  			thread.join();
  		} catch (InterruptedException e) {}
  	}
  	
  	public final void run() {
  		// This is the GameCanvas off-screen buffer, and flushGraphics copies it to the display.
  		Graphics graphics = getGraphics();
  		while (running) {
        drawSplash(graphics);
        flushGraphics();
        try {
        	Thread.sleep(150L);
  			} catch (InterruptedException e) {
  			}
      }
    }

  	public final void drawSplash(Graphics graphics) {
  		graphics.setColor(0);
  		graphics.fillRect(0, 0, getWidth(), getHeight());
  		if (logo != null) {
  			// The logo is centred one pixel up and left of the middle.
  			graphics.drawImage( logo, getWidth()/2 - 1, getHeight()/2 - 1,
  			    Graphics.HCENTER | Graphics.VCENTER);
  		}
  		graphics.setColor(0);
  		if (blink)
  			blink = false;
  		else
  			blink = true;
  		if (blink){
  			graphics.setColor(MainCanvas.white);
  			graphics.setFont(font);
  			// The text is centred 38 pixels below the logo's centre point.
  			graphics.drawString("ЗАГРУЗКА", getWidth()/2 - 1, getHeight()/2 - 1 + 38, 
            Graphics.HCENTER | Graphics.TOP );
  		}
  	}
  }

}
