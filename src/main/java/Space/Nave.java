package Space;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Player ship: position clamped to the x/y limits, its shots in flight, and a frame counter
 * driving the explosion.
 */
public class Nave {
	
    public int x,y;
    public int x_min,x_max;
    public int y_min,y_max;
    public int speed_x=0;
    public int speed_y=0;
    
    /**
     * Holds Disparo objects; fire() caps its size at num_disp.
     */
    public Vector disparos; // lista de los disparos en vuelo
    
    public int testigo=0;
    public int testigo2=0;
    public int testigo3=0;
    
    /**
     * True while at least one shot exists; shot update and drawing are skipped when false.
     */
    private boolean comp=false;
    
    public int secuencia = 1;
    
    public int num_disp=1;
    
    private Image laser;
    private Image tanquer;
    private Image der;
    private Image izq;
    private Image exp00;
    private Image exp01;
    private Image exp02;
    private Image exp03;
    private Image exp04;
    private Image exp05;
    private Image exp06;
    private Image tobera;
    public Player sonido,sonido2;
    
    
    /**
     * A failed image load only prints the error, leaving that image null, so later drawImage calls
     * on it can fail.
     */
    public Nave() {
	disparos=new Vector();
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
	
	try {
	    InputStream in;
	    in = this.getClass().getResourceAsStream("/Space/disparo.wav");
	    sonido = Manager.createPlayer(in,"audio/x-wav");
	    } catch(Exception e) {
	    // The Alert is built but never shown, so sound failures stay silent and the player stays
	    // null.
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
    
    /**
     * Speeds are applied first, then position is clamped; hitting a limit also zeroes speed on
     * that axis.
     */
    public synchronized void updatePosition() {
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
	if (comp==true) {
		// Shots move up 10 per update and are removed once y reaches 0 or less.
		for(int i=0;i<disparos.size();i++){
		    Disparo b = (Disparo)disparos.elementAt(i);
		    b.y-=10.0;
		    
		    if (b.y<=0.0){
		    	try {
		    		// After removal the next element shifts into index i and is skipped until the
		    		// next update.
		    		disparos.removeElementAt(i); 
		    	}catch (ArrayIndexOutOfBoundsException e) {
		    		System.out.println("matando disparo en colisiones");
		    	} 
		    	// Clearing comp stops updating and drawing every remaining shot, not just the
		    	// removed one.
		    	comp=false;
		    }
		}
	}
	
	secuencia=2;
    }
    
    /**
     * testigo selects the normal, right or left sprite; testigo2 > 0 runs the explosion sequence
     * instead.
     */
    public synchronized void paint(Graphics g) {
    	if (testigo2==0){
    		if(testigo3==1)
    		    g.drawImage(tobera, x, y+15, Graphics.HCENTER | Graphics.VCENTER);
    		if(testigo==0)
    		    g.drawImage(tanquer, x, y, Graphics.HCENTER | Graphics.VCENTER);
    			if(testigo==1)
    		    g.drawImage(der,x, y, Graphics.HCENTER | Graphics.VCENTER);
    			if(testigo==2)
    		    g.drawImage(izq, x, y, Graphics.HCENTER | Graphics.VCENTER);
    			
    	}
    	// Each explosion image stays for 4 paints: values 1-4 show exp00, 5-8 exp01, up to 25-28
    	// exp06.
    	if(testigo2 >0 && testigo2<=4){
    		g.drawImage(exp00, x, y, Graphics.HCENTER | Graphics.VCENTER);
    		testigo2=testigo2+1;
    		try {
    			// The explosion sound is started on each of the first four explosion paints.
    			sonido2.start();
    			} catch(Exception e) {
    				Alert alr = new Alert("Error", "No se pudo reproducir el sonido.", null, AlertType.ERROR);
    				alr.setTimeout(Alert.FOREVER);  }
    	}
    	if(testigo2 >4 && testigo2<=8){
    		g.drawImage(exp01, x, y, Graphics.HCENTER | Graphics.VCENTER);
    		testigo2=testigo2+1;
    		
    	}
    	if(testigo2 >8 && testigo2<=12){
    		g.drawImage(exp02, x, y, Graphics.HCENTER | Graphics.VCENTER);
    		testigo2=testigo2+1;
    		
    	}
    	if(testigo2 >12 && testigo2<=16){
    		g.drawImage(exp03, x, y, Graphics.HCENTER | Graphics.VCENTER);
    		testigo2=testigo2+1;
    		
    	}
    	if(testigo2 >16 && testigo2<=20){
    		g.drawImage(exp04, x, y, Graphics.HCENTER | Graphics.VCENTER);
    		testigo2=testigo2+1;
    		
    	}
    	if(testigo2 >20 && testigo2<=24){
    		g.drawImage(exp05, x, y, Graphics.HCENTER | Graphics.VCENTER);
    		testigo2=testigo2+1;
    		
    	}
    	if(testigo2 >24 && testigo2<=28){
    		g.drawImage(exp06, x, y, Graphics.HCENTER | Graphics.VCENTER);
    		testigo2=testigo2+1;
    		
    	}
    	// From 29 to 60 the ship blinks, hidden and shown in 4-paint steps, then testigo2 returns
    	// to 0.
    	if(testigo2 >28 && testigo2<=32){
    		testigo2=testigo2+1;
    	}
    	if(testigo2 >32 && testigo2<=36){
    		g.drawImage(tanquer, x, y, Graphics.HCENTER | Graphics.VCENTER);
    		testigo2=testigo2+1;
    		
    	}
    	if(testigo2 >36 && testigo2<=40){
    		testigo2=testigo2+1;
    		
    	}
    	if(testigo2 >40 && testigo2<=44){
    		g.drawImage(tanquer, x, y, Graphics.HCENTER | Graphics.VCENTER);
    		testigo2=testigo2+1;
    	}
    	if(testigo2 >44 && testigo2<=48){
    		testigo2=testigo2+1;
    	}
    	if(testigo2 >48 && testigo2<=52){
    		g.drawImage(tanquer, x, y, Graphics.HCENTER | Graphics.VCENTER);
    		testigo2=testigo2+1;
    	}
    	if(testigo2 >52 && testigo2<=56){
    		testigo2=testigo2+1;
    	}
    	if(testigo2 >56 && testigo2<=60){
    		g.drawImage(tanquer, x, y, Graphics.HCENTER | Graphics.VCENTER);
    		// Resetting to 0 ends the sequence; the next paint draws the normal sprite.
    		testigo2=0;
    	}
    	
		//pintando la lista de disparos
    	if(comp == true){
			for(int i=0;i<disparos.size();i++){
			    Disparo b = (Disparo)disparos.elementAt(i);
			    g.drawImage(laser,(int)b.x, (int)b.y, Graphics.HCENTER | Graphics.VCENTER);
			}
    	}
    }
    
    /**
     * Fires only while fewer than num_disp shots exist; with num_disp 1, one shot at a time.
     */
    public void fire() {
    	
    	if (disparos.size() < num_disp){
	    Disparo b = new Disparo(); // crear un nuevo disparo

	    b.x=x;
	    b.y=y;
	    // speed_y is stored but updatePosition moves shots by a fixed 10.
	    b.speed_y=10.0;
	    
	    disparos.addElement(b);    	    // añadir el disparo a la lista
	    comp=true;
    	
    	
	try {
    	    	    sonido.start();
    		    } catch(Exception e) {
    	    	    	Alert alr = new Alert("Error", "No se pudo reproducir el sonido.", null, AlertType.ERROR);
    	    	    	alr.setTimeout(Alert.FOREVER);  }
    	}
    	
    
    }
    
    public Vector getdisparos(){
    	return disparos;
    }
    
}
