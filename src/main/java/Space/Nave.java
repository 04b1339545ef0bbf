/*
 * Models the player's ship and its shots. Callers set speed_x and speed_y, the bounds and the
 * sprite flags, then call updatePosition each step to move and clamp the ship and push live shots
 * upward. paint draws either the ship or the explosion animation, and paint itself advances the
 * explosion counter. fire adds a shot to the shared disparos Vector, capped by num_disp, and sets
 * disparando, which updatePosition and paint both check before touching shots. updatePosition and
 * paint are synchronized on the ship; fire is not.
 */
package Space;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Nave {
	
    /**
     * Ship centre in pixels. Every sprite is drawn with HCENTER|VCENTER anchors at this point, and
     * new shots start here.
     */
    public int x,y;
    /**
     * Inclusive bounds that updatePosition clamps x and y to after each move.
     */
    public int x_min,x_max;
    public int y_min,y_max;
    /**
     * Pixels added per updatePosition call. It is zeroed when the ship reaches a bound, so the
     * ship stays stopped there until a new speed is set.
     */
    public int speed_x=0;
    public int speed_y=0;
    
    public Vector disparos; // lista de los disparos en vuelo
    
    public int direccion=0;
    /**
     * 0 means normal flight. Setting it to 1 starts the explosion, and paint advances it until it
     * drops back to 0.
     */
    public int explosion=0;
    public int propulsion=0;
    
    /**
     * Set by fire and cleared by updatePosition when a shot reaches the top. While false, any
     * shots left in disparos are neither moved nor drawn.
     */
    private boolean disparando=false;
    
    public int secuencia = 1;
    
    /**
     * Cap on shots in flight. With 1, fire does nothing until updatePosition removes the current
     * shot.
     */
    public int num_disp=1;
    
    private Image laser;
    private Image tanquer;
    private Image der;
    private Image izq;
    /**
     * Seven explosion frames, each shown over one band of the explosion counter in paint.
     */
    private Image exp00;
    private Image exp01;
    private Image exp02;
    private Image exp03;
    private Image exp04;
    private Image exp05;
    private Image exp06;
    private Image tobera;
    /**
     * fire starts sonido, and paint starts sonido2 during the first explosion band. Either stays
     * null if its Player could not be created, and a later start on it then lands in the caller's
     * catch.
     */
    public Player sonido,sonido2;
    
    
    public Nave() {
	disparos=new Vector();
	// All images share one try, so a failure leaves that image and every image loaded after it
	// null.
	try {
	    tanquer = Image.createImage("/Space/dark3.png");
	    laser = Image.createImage("/Space/LaserMalos.png");
	    der = Image.createImage("/Space/dark6.png");
	    izq = Image.createImage("/Space/dark0.png");
	    exp00 =  Image.createImage("/Space/explonave00.png");
	    exp01 =  Image.createImage("/Space/explonave01.png");
	    exp02 =  Image.createImage("/Space/explonave02.png");
	    exp03 =  Image.createImage("/Space/explonave03.png");
	    exp04 =  Image.createImage("/Space/explonave04.png");
	    exp05 =  Image.createImage("/Space/explonave05.png");
	    exp06 =  Image.createImage("/Space/explonave06.png");
	    tobera = Image.createImage("/Space/Laser.png");
	} catch(Exception e) {
	    System.out.println("Nave: No puedo cargar imagen");
	    System.out.println(e);
	}
	
	// Each sound has its own try, so one failing does not prevent the other from loading.
	try {
	    InputStream in;
	    in = this.getClass().getResourceAsStream("/Space/disparo.wav");
	    sonido = Manager.createPlayer(in,"audio/x-wav");
	    } catch(Exception e) {
	    Alert alr = new Alert("Error", "No se pudo reproducir el sonido.", null, AlertType.ERROR);
	    alr.setTimeout(Alert.FOREVER);  }
	
	try {
	    InputStream in;
	    in = this.getClass().getResourceAsStream("/Space/explosion.wav");
	    sonido2 = Manager.createPlayer(in,"audio/x-wav");
	    } catch(Exception e) {
	    Alert alr = new Alert("Error", "No se pudo reproducir el sonido.", null, AlertType.ERROR);
	    alr.setTimeout(Alert.FOREVER);  }
	    
    } 
    
    public synchronized void updatePosition() {
	    // Moves first, then clamps. With x_max 200, x 198 and speed_x 5, x becomes 203, is set
	    // back to 200, and speed_x becomes 0.
	    y+=speed_y;
	    x+=speed_x;


	if (x<=x_min) {
	    x=x_min;
	    speed_x=0;
	}
	if (x>=x_max) {
	    x=x_max;
	    speed_x=0;
	}
	if (y<=y_min) {
	    y=y_min;
	    speed_y=0;
	}
	if (y>=y_max) {
	    y=y_max;
	    speed_y=0;
	}
	
	//actualizar disparos
	if (disparando==true) {
		// Each shot rises a fixed 10 per update; its speed_y is not read. A shot is dropped once
		// its y is 0 or less.
		for(int i=0;i<disparos.size();i++){
		    Disparo b = (Disparo)disparos.elementAt(i);
		    b.y-=10.0;
		    
		    if (b.y<=0.0){
		    	try {
		    		disparos.removeElementAt(i); 
		    	}catch (ArrayIndexOutOfBoundsException e) {
		    		System.out.println("matando disparo en colisiones");
		    	} 
		    	// Clearing disparando stops updating and drawing every remaining shot, not just the
		    	// removed one.
		    	disparando=false;
		    }
		}
	}
	
	secuencia=2;
    }
    
    /**
     * direccion selects the normal, right or left sprite; explosion > 0 runs the explosion
     * sequence instead.
     */
    public synchronized void paint(Graphics g) {
    	// The normal sprite is drawn only when explosion is 0. The tobera flame is drawn 15 px
    	// below centre first, so the ship is drawn over it.
    	if (explosion==0){
    		if(propulsion==1)
    		    g.drawImage(tobera, x, y+15, Graphics.HCENTER | Graphics.VCENTER);
    		if(direccion==0)
    		    g.drawImage(tanquer, x, y, Graphics.HCENTER | Graphics.VCENTER);
    			if(direccion==1)
    		    g.drawImage(der,x, y, Graphics.HCENTER | Graphics.VCENTER);
    			if(direccion==2)
    		    g.drawImage(izq, x, y, Graphics.HCENTER | Graphics.VCENTER);
    			
    	}
    	// These ifs are not exclusive: the paint that pushes the counter past a band's top also
    	// runs the next band. From 4, exp00 and then exp01 are drawn, and the counter ends at 6.
    	// sonido2.start is tried on each paint in this first band.
    	if(explosion >0 && explosion<=4){
    		g.drawImage(exp00, x, y, Graphics.HCENTER | Graphics.VCENTER);
    		explosion=explosion+1;
    		try {
    			sonido2.start();
    			} catch(Exception e) {
    				Alert alr = new Alert("Error", "No se pudo reproducir el sonido.", null, AlertType.ERROR);
    				alr.setTimeout(Alert.FOREVER);  }
    	}
    	if(explosion >4 && explosion<=8){
    		g.drawImage(exp01, x, y, Graphics.HCENTER | Graphics.VCENTER);
    		explosion=explosion+1;
    		
    	}
    	if(explosion >8 && explosion<=12){
    		g.drawImage(exp02, x, y, Graphics.HCENTER | Graphics.VCENTER);
    		explosion=explosion+1;
    		
    	}
    	if(explosion >12 && explosion<=16){
    		g.drawImage(exp03, x, y, Graphics.HCENTER | Graphics.VCENTER);
    		explosion=explosion+1;
    		
    	}
    	if(explosion >16 && explosion<=20){
    		g.drawImage(exp04, x, y, Graphics.HCENTER | Graphics.VCENTER);
    		explosion=explosion+1;
    		
    	}
    	if(explosion >20 && explosion<=24){
    		g.drawImage(exp05, x, y, Graphics.HCENTER | Graphics.VCENTER);
    		explosion=explosion+1;
    		
    	}
    	if(explosion >24 && explosion<=28){
    		g.drawImage(exp06, x, y, Graphics.HCENTER | Graphics.VCENTER);
    		explosion=explosion+1;
    		
    	}
    	// From 29 to 60 the ship blinks, hidden and shown in 4-paint steps, then explosion returns
    	// to 0.
    	if(explosion >28 && explosion<=32){
    		explosion=explosion+1;
    	}
    	if(explosion >32 && explosion<=36){
    		g.drawImage(tanquer, x, y, Graphics.HCENTER | Graphics.VCENTER);
    		explosion=explosion+1;
    		
    	}
    	if(explosion >36 && explosion<=40){
    		explosion=explosion+1;
    		
    	}
    	if(explosion >40 && explosion<=44){
    		g.drawImage(tanquer, x, y, Graphics.HCENTER | Graphics.VCENTER);
    		explosion=explosion+1;
    	}
    	if(explosion >44 && explosion<=48){
    		explosion=explosion+1;
    	}
    	if(explosion >48 && explosion<=52){
    		g.drawImage(tanquer, x, y, Graphics.HCENTER | Graphics.VCENTER);
    		explosion=explosion+1;
    	}
    	if(explosion >52 && explosion<=56){
    		explosion=explosion+1;
    	}
    	if(explosion >56 && explosion<=60){
    		g.drawImage(tanquer, x, y, Graphics.HCENTER | Graphics.VCENTER);
    		explosion=0;
    	}
    	
		//pintando la lista de disparos
    	if(disparando == true){
			// Shots are drawn after the ship with the laser image, their double positions
			// truncated to int.
			for(int i=0;i<disparos.size();i++){
			    Disparo b = (Disparo)disparos.elementAt(i);
			    g.drawImage(laser,(int)b.x, (int)b.y, Graphics.HCENTER | Graphics.VCENTER);
			}
    	}
    }
    
    /**
     * A new shot starts at the ship centre with speed_y 10. The fire sound is tried only when a
     * shot was actually added.
     */
    public void fire() {
    	
    	if (disparos.size() < num_disp){
	    Disparo b = new Disparo(); // crear un nuevo disparo

	    b.x=x;
	    b.y=y;
	    b.speed_y=10.0;
	    
	    disparos.addElement(b);    	    // añadir el disparo a la lista
	    disparando=true;
    	
    	
	try {
    	    	    sonido.start();
    		    } catch(Exception e) {
    	    	    	Alert alr = new Alert("Error", "No se pudo reproducir el sonido.", null, AlertType.ERROR);
    	    	    	alr.setTimeout(Alert.FOREVER);  }
    	}
    	
    
    }
    
    /**
     * Returns the same Vector the ship updates, so any change a caller makes affects the ship's
     * shots.
     */
    public Vector getdisparos(){
    	return disparos;
    }
    
}
