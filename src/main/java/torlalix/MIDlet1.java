/*
 * Builds a single RaceCanvas when the MIDlet is constructed and shows it on every startApp; quit()
 * ends the MIDlet through the static instance and then clears it.
 */
package torlalix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.RaceCanvas;

public class MIDlet1 extends MIDlet {
	
  public static MIDlet1 instance;
  public static RaceCanvas gameScreen;
  
  public MIDlet1()
  {
	   instance = this;
	   gameScreen = new RaceCanvas();
  }

  public void startApp()
  {
    Display.getDisplay(this).setCurrent(gameScreen);
  }

  public void pauseApp()
  {
  }

  public void destroyApp(boolean unconditional)
  {
  }
  
  public static void quit()
  {
	  instance.destroyApp(true);
	  instance.notifyDestroyed();
	  instance = null;
   }
}
