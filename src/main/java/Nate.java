/*
 * MIDlet that, when started, shows a BubbleShooterCanvas built with a reference to itself, and
 * whose quit method ends the application through notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Nate  extends MIDlet {

    /**
     * The canvas is created when the MIDlet is constructed, before startApp runs.
     */
    public BubbleShooterCanvas screen=new BubbleShooterCanvas(this);

    private Display display;

    public Nate() {
    }

    public final void startApp() {
        display = Display.getDisplay(this);
        display.setCurrent(screen);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        
    }

    public final void quit(){
        notifyDestroyed();
    }
    
}
