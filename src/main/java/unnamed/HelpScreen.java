package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Shows the text of /help.txt with the same key handling as AboutScreen. Action 3 scrolls up and 4
 * scrolls down. Action 6 sets exitRequested, which MainCanvas takes as a return to the menu.
 */
public final class HelpScreen extends TextViewer
{
    public static Image background;
    public String backLabel;
    public static String titleOfPage;
    
    public HelpScreen() {
        super(HelpScreen.titleOfPage, HelpScreen.background);
        this.backLabel = "\u041d\u0430\u0437\u0430\u0434";
        this.loadText("/help.txt");
        this.setLabels(this.backLabel, null, null);
    }
    
    public final void handleKey(final int n) {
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
            // Loaded once for the class; stays null if the image cannot be created.
            HelpScreen.background = Image.createImage("/bgmenu.png");
        }
        catch (Exception ex) {
            System.out.println("Excpt: creatImage()" + ex);
        }
        HelpScreen.titleOfPage = "\u0421\u041f\u0420\u0410\u0412\u041a\u0410";
    }
}
