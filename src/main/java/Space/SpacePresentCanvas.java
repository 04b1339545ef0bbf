/*
 * Title screen: fills the canvas black and draws "SPACE PUIG" in red at mid-height, starting 25 px
 * left of centre.
 */
package Space;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class SpacePresentCanvas extends Canvas {
    
        protected void paint(Graphics g) {
            g.setColor(0,0,0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(255,0,0);
            g.drawString("SPACE PUIG", getWidth()/2-25,getHeight()/2,Graphics.BASELINE | Graphics.LEFT);
	    
		    }  
    
}
