/*
 * Runs the game's application lifecycle: startApp builds the canvas and gets the display only on
 * first run, then shows that canvas on every call, while destroyApp disposes the canvas, drops it
 * and signals the platform.
 */
package mahJong;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MahJongMidlet extends MIDlet
{
    private static Display display;
    boolean firstRun = true;
    MahJongCanvas game;
    protected final void destroyApp(boolean unconditional) 
    {
        if(this.game!=null)
        {
            this.game.dispose();
        }

        // Dropping the reference lets the canvas be collected.
        this.game = null;
        System.gc();
        notifyDestroyed();
    }
    public final void shutdown()
    {
        System.gc();
        this.destroyApp(true);
        notifyDestroyed();
    }
    protected final void pauseApp() 
    {
    }
    protected final void startApp() 
    {
        // The platform may call startApp again after pauseApp, so the canvas is kept and reused.
        if(firstRun)
        {
            game = new MahJongCanvas(this);
            display = Display.getDisplay(this);
            firstRun = false;
        }
        display.setCurrent(game);
    }
}
