/*
 * Builds a scrolling text page on TextViewer. The static initializer sets the shared background
 * and title once, before any instance exists. Each constructor hands them to the superclass, loads
 * the page text and sets one label.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Shows the text of /about.txt. Action 3 scrolls up and 4 scrolls down. Action 6 sets
 * exitRequested, which MainCanvas takes as a return to the menu.
 */
public final class AboutScreen extends TextViewer
{
    public static Image background;
    public String backLabel;
    public static String titleOfPage;
    
    public AboutScreen() {
        // If the image failed to load, background is still null when it is passed here.
        super(AboutScreen.titleOfPage, AboutScreen.background);
        this.backLabel = "\u041d\u0430\u0437\u0430\u0434";
        this.loadText("/about.txt");
        this.setLabels(this.backLabel, null, null);
    }
    
    public final void handleKey(final int n) {
        // Other action numbers are ignored.
        switch (n) {
            case 3: {
                this.scrollUp();
                break;
            }
            case 4: {
                this.scrollDown();
                break;
            }
            case 6: {
                super.exitRequested = true;
                break;
            }
        }
    }
    
    static {
        try {
            AboutScreen.background = Image.createImage("/bgmenu.png");
        }
        catch (Exception ex) {
            System.out.println("Excpt: creatImage()" + ex);
        }
        AboutScreen.titleOfPage = "\u041e \u041f\u0420\u041e\u0413\u0420\u0410\u041c\u041c\u0415";
    }
}
