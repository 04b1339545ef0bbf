/*
 * Moves one enemy down 2 units per updatePosition call. Its id, taken from a static counter in
 * creation order, picks the horizontal rule: ids divisible by 6 fall straight, and other multiples
 * of 10 switch to ±1.5 only inside regions derived from SpacePuigCanvas.width and height,
 * otherwise keeping their last speed_x.
 */
package Space;

public class Enemigo
 {
    private static int count=0;
    private int id;
    
    public double x,y;
    public int x_min,x_max;
    public int y_min,y_max;
    public double speed_x; 
    public double speed_y=0.0;
    
    public int explosion;
    
    public int tocado=0;
    
    private int speed=2; 
    
    public Enemigo() {
    	id=count++;
    	if (id%2 == 0){
    	    speed=4;
    	}
    	else{
    	    speed=-4;
    	}
    	
    } 
    
    
    
    public void updatePosition() {
    	y+=2;
    	if (id%6==0)
    	    speed_x=0.0;
    	else if(id%10==0){
    	    
    	  
    	    int posx = SpacePuigCanvas.width;
    	    int posy = SpacePuigCanvas.height;
    	    
    	    if ( x>= 0 && x <= (posx+40)/2 && y > posy/2 &&  y<posy+7+30)
    		speed_x=1.5;
    	    if ( x >= posx && x <= posx+20 &&  y > posy/2 &&  y<posy+7+30)
    		speed_x=-1.5;
    	}
    	else{
    	    // speed is ±4 and sin(y) adds up to ±1, so x moves 3 to 5 units per call. Id 3 starts
    	    // at -4 and turns to +4 once x reaches x_min.
    	    speed_x=Math.sin(y)+speed;// oscilatorio
    	    if (x<=x_min)
    		speed=4;
    	    if (x>=x_max)
    		speed=-4;
    	}
    	x+=speed_x;

    }
}
