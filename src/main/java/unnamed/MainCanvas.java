/*
 * Runs the display as a full-screen GameCanvas that switches among six screens by the int screen:
 * 0 menu, 1 game, 2 records, 3 settings, 4 help, 5 about, each reached through menu. A render
 * thread draws the current screen and flushes it in a loop, blocking while active is false. A
 * Timer calls update every 25 ms to advance animations and the game's drop countdown. Key presses
 * arrive on the system event thread, become action numbers and go to the current screen, and a
 * screen's exitRequested flag returns the canvas to the menu through setScreen.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable
{
    public static int white = 0xFFFFFF;
    public static int green = 0x00FF00;
    public static int keyLeft;
    public static int keyRight;
    public static int keyUp;
    public static int keyDown;
    public static int keyFire;
    /**
     * Selects the object that render, update and the key handlers talk to; change it through
     * setScreen so the target screen is activated or reset.
     */
    public int screen;
    /**
     * Never assigned in this class; it must be set before start, since setScreen(0) calls into it
     * at once.
     */
    public MainMenu menu;
    public static int width;
    public static int height;
    public boolean running;
    /**
     * Guarded by this object's lock: the render thread waits on it while it is false, and resume
     * wakes that thread.
     */
    public boolean active;
    public Thread renderThread;
    public Timer timer;
    public TimerTask updateTask;
    public long frameStartTime;
    
    public MainCanvas() {
        // Passing false keeps key events flowing to keyPressed and keyReleased instead of
        // suppressing them for getKeyStates.
        super(false);
        this.timer = new Timer();
        this.updateTask = new TimerTask() {
            public final void run() {
                MainCanvas.this.update();
            }
        };
        super.setFullScreenMode(true);
        width = super.getWidth();
        height = super.getHeight();
        // The Canvas game actions, mapped to this device's key codes.
        MainCanvas.keyLeft = super.getKeyCode(LEFT);
        MainCanvas.keyRight = super.getKeyCode(RIGHT);
        MainCanvas.keyUp = super.getKeyCode(UP);
        MainCanvas.keyDown = super.getKeyCode(DOWN);
        MainCanvas.keyFire = super.getKeyCode(FIRE);
        this.running = true;
        this.active = false;
    }
    
    /**
     * Shares one lock with resume and pause. Screens 0, 2 and 3 are activated and 4 and 5 reset,
     * while 1 only changes the field.
     */
    public final synchronized void setScreen(final int screen) {
        this.screen = screen;
        switch (screen) {
            case 0: {
                this.menu.activate();
                break;
            }
            case 2: {
                this.menu.records.activate();
                break;
            }
            case 3: {
                this.menu.settings.activate();
                break;
            }
            case 4: {
                this.menu.help.reset();
                break;
            }
            case 5: {
                this.menu.about.reset();
                break;
            }
        }
    }
    
    public final void start() {
        // The menu is activated before the render thread starts, and that thread stays blocked in
        // wait until resume sets active.
        this.setScreen(0);
        (this.renderThread = new Thread(this)).start();
        this.resume();
    }
    
    public final synchronized void resume() {
        this.active = true;
        this.notify();
    }
    
    /**
     * Drawing stops only at the start of the next frame; the Timer keeps calling update.
     */
    public final synchronized void pause() {
        this.active = false;
    }
    
    public final void run() {
        final Graphics graphics = super.getGraphics();
        // Scheduled from the render thread, so run must execute only once per canvas, because a
        // TimerTask cannot be scheduled twice. At fixed rate the updates stay near 40 per second
        // whatever the drawing time.
        this.timer.scheduleAtFixedRate(this.updateTask, 0L, 25L);
        while (this.running) {
            try {
                synchronized (this) {
                    // A loop rather than a single wait, so a wakeup while still paused goes back
                    // to waiting.
                    while (!this.active) {
                        this.wait();
                    }
                }
            }
            catch (InterruptedException ex) {}
            this.frameStartTime = System.currentTimeMillis();
            this.render(graphics);
            super.flushGraphics();
            try {
                // A short pause after each flush lets the timer and event threads run.
                Thread.sleep(5L);
            }
            catch (InterruptedException ex2) {}
        }
    }
    
    public final void render(final Graphics graphics) {
        switch (this.screen) {
            case 0: {
                this.menu.paint(graphics, MainCanvas.width, MainCanvas.height);
                break;
            }
            case 1: {
                this.menu.gameScreen.paint(graphics);
                break;
            }
            case 2: {
                this.menu.records.paint(graphics, MainCanvas.width, MainCanvas.height);
                break;
            }
            case 3: {
                this.menu.settings.paint(graphics, MainCanvas.width, MainCanvas.height);
                break;
            }
            case 4: {
                this.menu.help.paintPage(graphics, MainCanvas.width, MainCanvas.height);
                break;
            }
            case 5: {
                this.menu.about.paintPage(graphics, MainCanvas.width, MainCanvas.height);
                break;
            }
        }
    }
    
    /**
     * Action numbers: 1 left, 2 right, 3 up, 4 down, 5 fire, 7 for the # key, 6 for any negative
     * key code, 0 for everything else. The digit keys 4, 6, 2, 8 and 5 work alongside the
     * game-action keys.
     */
    public final void keyPressed(int n) {
        int action = 0;
        // Game-action codes are tested before the negative-code rule, so a device whose arrow keys
        // report negative codes still gets 1 to 4. Example: KEY_NUM8 on screen 4 gives action 4,
        // which scrolls the help page down.
        if (n == keyLeft || n == KEY_NUM4) {
            action = 1;
        }
        else if (n == keyRight || n == KEY_NUM6) {
            action = 2;
        }
        else if (n == keyUp || n == KEY_NUM2) {
            action = 3;
        }
        else if (n == keyDown || n == KEY_NUM8) {
            action = 4;
        }
        else if (n == keyFire || n == KEY_NUM5) {
            action = 5;
        }
        else if (n == KEY_POUND) {
            action = 7;
        }
        else if (n < 0) {
            action = 6;
        }
        switch (this.screen) {
            case 0: {
                this.menu.handleKey(action);
                break;
            }
            case 2: {
                this.menu.records.handleKey(action);
                if (this.menu.records.exitRequested) {
                    this.setScreen(0);
                }
                break;
            }
            case 3: {
                this.menu.settings.handleKey(action);
                if (this.menu.settings.exitRequested) {
                    this.setScreen(0);
                }
                break;
            }
            case 4: {
                this.menu.help.handleKey(action);
                if (this.menu.help.exitRequested) {
                    this.setScreen(0);
                }
                break;
            }
            case 5: {
                this.menu.about.handleKey(action);
                if (this.menu.about.exitRequested) {
                    this.setScreen(0);
                }
                break;
            }
            case 1: {
                this.menu.gameScreen.action(action);
                break;
            }
        }
    }
    
    public final void keyReleased(final int n) {
        switch (this.screen) {
            case 1: {
                // Receives the raw key code, not the action number that keyPressed passes on.
                this.menu.gameScreen.clearAction(n);
                break;
            }
        }
    }
    
    /**
     * Runs on the Timer thread every 25 ms; the records screen, 2, has no per-tick work.
     */
    public final void update() {
        switch (this.screen) {
            case 0: {
                this.menu.animate();
                break;
            }
            case 1: {
                this.menu.gameScreen.tickDropCountdown();
                break;
            }
            case 3: {
                this.menu.settings.animate();
                break;
            }
            case 5: {
                this.menu.about.tick();
                break;
            }
            case 4: {
                this.menu.help.tick();
                break;
            }
        }
    }
}
