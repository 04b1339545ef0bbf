/*
 * MIDlet that builds its screens and routes every command through commandAction. The flow runs
 * from the title canvas, via Continuar, to the menu list, whose items start a new SpacePuigCanvas,
 * show instructions, show a Records canvas, pick a level that sets SpacePuigCanvas.QUANTUM, or
 * exit. Once the game canvas reports gameover, Salir or Pausa lead to the name form if its record
 * flag is set, or straight to the records screen otherwise. OK on the name form appends the name
 * to the datos2 store. The constructor ensures both record stores exist and creates a background
 * player that game start stops.
 */
package Space;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SpacePuig extends MIDlet implements CommandListener {

    private Display display;
    
    private Command Continuar;
    private Command seguir;
    private Command pausa;
    private Command salir;
    /**
     * salir2 is reassigned to a fresh Command each time a Records canvas or the instructions form
     * is shown, so c==salir2 matches only the latest one.
     */
    private Command salir2 = new Command("Salir",Command.BACK,2);
    /**
     * Starts as the same object as salir2, so the first removeCommand on form2 gets a command that
     * was never added, which MIDP ignores.
     */
    private Command salirInstrucciones = salir2;
    private Command ok;
    private Command aceptar;
    
    private SpacePuigCanvas canvas2;
    private SpacePresentCanvas canvas1;
    private Records canvas3;
    private List lista;
    private Form form;
    private Form form2;
    private Form form3;
    private TextField nombre;
    private StringItem instrucciones;
    private StringItem instrucciones2;
    private StringItem instrucciones3;
    private StringItem instrucciones4;
    private StringItem instrucciones5;
    private StringItem instrucciones6;
    private StringItem instrucciones7;
    /**
     * volatile makes writes made here on the event thread visible to other threads that read the
     * flag without locking.
     */
    public static volatile boolean pausado = false;
    
    private String jugador;
    static final String BD="datos";
    static final String BD2="datos2";
    String dato2;
 int id;
 int i;
 int sel;
 RecordStore rs=null;
 RecordStore rs2=null;
 public Player sonido;
 
 private ChoiceGroup nivel;
    
    public SpacePuig() {
    	
    	try {
    	    InputStream in;
    	    in = this.getClass().getResourceAsStream("/Space/Juego.wav");
    	    sonido = Manager.createPlayer(in,"audio/x-wav");
    	    } catch(Exception e) {
    	    	Alert alr = new Alert("Error", "No se pudo reproducir el sonido.", null, AlertType.ERROR);
    	    	alr.setTimeout(Alert.FOREVER);  }
		
	// If either store is missing, the open with false throws, and the catch opens both with create
	// set to true and seeds them. If only datos2 was missing, datos already exists and still gets
	// another "0" record appended.
	try{ // abrimos la base de datos o la creamos si no existe
      rs=RecordStore.openRecordStore(BD,false);
      rs2=RecordStore.openRecordStore(BD2,false);
      rs.closeRecordStore();
      rs2.closeRecordStore();
        }catch(RecordStoreException e){
      try{
       rs=RecordStore.openRecordStore(BD,true);
       rs2=RecordStore.openRecordStore(BD2,true);
	// The seeds "0" and "N.D" give Records.paint a first record in each store to show before any
	// name is saved.
	guardaRegistro(rs,"0");
		guardaRegistro(rs2,"N.D");
        rs.closeRecordStore();
        rs2.closeRecordStore();
      }catch(RecordStoreException ex){}
        }

        display = Display.getDisplay(this);

        canvas1 = new SpacePresentCanvas();
        Continuar = new Command("Continuar", Command.OK, 1);
        canvas1.addCommand(Continuar);
        canvas1.setCommandListener(this);
        // IMPLICIT means choosing an item sends List.SELECT_COMMAND to this listener. The insert
        // indices 0 to 4 must stay in step with the switch in commandAction.
        lista = new List("Menu", List.IMPLICIT);
	lista.insert(0,"Inciar partida",null);
        lista.insert(1,"Instrucciones",null);
        lista.insert(2,"Records",null);
	lista.insert(3,"Nivel",null);
	lista.insert(4,"Salir",null);
	
	// Limits the entered name to 5 characters.
	nombre=new TextField("Nombre","",5,TextField.ANY);
	
	instrucciones = new StringItem("Intrucciones:","");
	instrucciones2 = new StringItem("","El juego es una evolución del antiguo Space Invaders, todo un clasico.");
	instrucciones3 = new StringItem("Controles:","");
	instrucciones4 = new StringItem("","La nave se puede dirigir con el joystick o con las teclas numericas 2,4,6,8 para moverse y 5 para disparar.");
	instrucciones5 = new StringItem("Guia:","");
	instrucciones6 = new StringItem("","El juego tiene cinco niveles de dificultad divididos en tres fases de enemigos.Las fases van de 0 a 25000 puntos, de 25000 a 75000 y de 75000 en adelante.Se regalan dos vidas, a los 24000 puntos y a los 74000.Los enemigos de las fases son diferentes y por lo tanto puntuan diferente, 50, 100 y 150 puntos.");
	instrucciones7 = new StringItem("","By Nebulox & Quasar");
	
	form2= new Form("INSTRUCCIONES");
	form2.append(instrucciones);
	form2.append(instrucciones2);
	form2.append(instrucciones3);
	form2.append(instrucciones4);
	form2.append(instrucciones5);
	form2.append(instrucciones6);
	form2.append(instrucciones7);
	
	// EXCLUSIVE keeps one entry selected; its index is mapped to a QUANTUM value when aceptar is
	// pressed.
	nivel = new ChoiceGroup("Elije un nivel de dificultad:",
				ChoiceGroup.EXCLUSIVE);
	nivel.append("nivel 1", null);
	nivel.append("nivel 2", null);
	nivel.append("nivel 3", null);
	nivel.append("nivel 4", null);
	nivel.append("nivel 5", null);
	
	form3=new Form("NIVELES");
	form3.append("Nivel");
	form3.append(nivel);
	aceptar=new Command("aceptar",Command.BACK,2);
	form3.addCommand(aceptar);
	
	// Shown only when the finished game's record flag is set; its OK command saves the typed name.
	form = new Form("MEJOR PUNTUACION");
	form.append("Introduce tu nombre");
	form.append(nombre);
	ok=new Command("OK",Command.OK,1);
	form.addCommand(ok);
	
	// Only the list gets its listener here. form, form2, form3 and each Records canvas get theirs
	// when commandAction shows them.
	lista.setCommandListener(this);
        
    }

    /**
     * Shows the title canvas and starts the background player, which starting a game stops. A
     * failed start lands in the catch, including when sonido stayed null.
     */
    protected void startApp() {
	display.setCurrent(canvas1);
	try {
	    sonido.start();
	    } catch(Exception e) {
	    	Alert alr = new Alert("Error", "No se pudo reproducir el sonido.", null, AlertType.ERROR);
	    	alr.setTimeout(Alert.FOREVER);  }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Each branch compares the command by reference in a run of independent ifs. salir, seguir and
     * pausa stay null until the first game starts and are replaced at every start, so only the
     * current game's commands match.
     */
    public void commandAction(Command c, Displayable d) {
		if (c==Continuar){
		    display.setCurrent(lista);
		}
		// During a game, Salir returns to the menu. After gameover it goes to the name form when
		// canvas2.record is set, or to a new Records canvas otherwise, and then clears gameover.
		if (c==salir){
			if (canvas2.gameover){
				if (canvas2.record){
					form.setCommandListener(this);
					display.setCurrent(form);
				} else {			
		    			// A new Records canvas is built each time, so its one-read caches start
		    			// empty and the stored strings are read on its first paint.
		    			canvas3= new Records();
					salir2=new Command("Salir",Command.BACK,2);
					canvas3.addCommand(salir2);
					canvas3.setCommandListener(this);
					display.setCurrent(canvas3);
					} 
				canvas2.gameover=false;
			} else {
				display.setCurrent(lista);
				// Leaving mid-game sets terminada true; starting a new game sets it back to false.
				SpacePuigCanvas.terminada=true;
			}
		}
		if (c==salir2){
		    display.setCurrent(lista);
		}
		
		// Seguir and Pausa replace each other on the game canvas, so only one is offered at a
		// time. Resuming clears pausado.
		if (c==seguir){
			canvas2.removeCommand(seguir);
			canvas2.addCommand(pausa);
			pausado = false;
		}
		if (c==aceptar){
			// The level index maps to QUANTUM in steps of 20: nivel 1 (index 0) gives 100, nivel 3
			// (index 2) gives 60, and nivel 5 gives 20. The field is static, so the value carries
			// into every later game until changed.
			sel=nivel.getSelectedIndex();
			if(sel==0) SpacePuigCanvas.QUANTUM = 100;
			if(sel==1) SpacePuigCanvas.QUANTUM = 80;
			if(sel==2) SpacePuigCanvas.QUANTUM = 60;
			if(sel==3) SpacePuigCanvas.QUANTUM = 40;
			if(sel==4) SpacePuigCanvas.QUANTUM = 20;
			display.setCurrent(lista);
		}
		// Once gameover is set, Pausa no longer pauses; it follows the same end-of-game routing as
		// Salir instead.
		if(c==pausa){
			if (!canvas2.gameover){
			canvas2.removeCommand(pausa);
			canvas2.addCommand(seguir);
			pausado = true;
			} 
			if (canvas2.gameover){
				if (canvas2.record){
					form.setCommandListener(this);
					display.setCurrent(form);
				} else {			
		    			canvas3= new Records();
					salir2=new Command("Salir",Command.BACK,2);
					canvas3.addCommand(salir2);
					canvas3.setCommandListener(this);
					display.setCurrent(canvas3);
					} 
				canvas2.gameover=false;
			}
			
		}
		// The typed name is appended as a new record in datos2 rather than replacing the seed;
		// verRegistro first loads the store's first record into dato2. If datos2 cannot be opened,
		// nothing is saved, but the records screen is still shown.
		if (c==ok){
			jugador=nombre.getString();
			try{
		 		rs2=RecordStore.openRecordStore(BD2,false);
		 		RecordEnumeration registros2= rs2.enumerateRecords(null,null,false);
		 		if(registros2.hasNextElement()){
		  			verRegistro(rs2,registros2.nextRecordId());
		 		}
		 		guardaRegistro(rs2,jugador);
		 		rs2.closeRecordStore(); //cerramos rs2
		    	}catch(RecordStoreException e){
			}
			
	    		canvas3 = new Records();
			salir2=new Command("Salir",Command.BACK,2);
			canvas3.addCommand(salir2);
			canvas3.setCommandListener(this);
	    		display.setCurrent(canvas3);
		}
		// SELECT_COMMAND is a static field of List; reading it through lista gives the same
		// object.
		if (c==lista.SELECT_COMMAND){
		    switch (lista.getSelectedIndex()){
			case 0:
				try {
		    
		    		// Stops the menu music before the game canvas is created.
		    		sonido.stop();
		    		} catch(Exception e) {
		    			Alert alr = new Alert("Error", "No se pudo reproducir el sonido.", null, AlertType.ERROR);
		    			alr.setTimeout(Alert.FOREVER);  
		    			}
		    	// The static flags are reset before the new canvas is built. Fresh Salir, Seguir
		    	// and Pausa commands are made, so references from a previous game no longer match.
		    	SpacePuigCanvas.terminada=false;
		    	pausado=false;
			canvas2=new SpacePuigCanvas();
			salir=new Command("Salir",Command.BACK,2);
			seguir=new Command("Seguir",Command.OK,1);
			pausa=new Command("Pausa",Command.OK,1);
			canvas2.addCommand(salir);
			canvas2.addCommand(pausa);
			canvas2.setCommandListener(this);
				display.setCurrent(canvas2);
				break;
		    case 1:
		    	// Removing the Salir added here last time (salirInstrucciones, as the records screens
		    	// replace salir2) keeps a second Salir command off the instructions form.
		    	form2.removeCommand(salirInstrucciones);
		    	salir2=new Command("Salir",Command.BACK,2);
		    	salirInstrucciones=salir2;
		    	form2.addCommand(salir2);
		    	form2.setCommandListener(this);
		    	display.setCurrent(form2);
		    	break;
			case 2:
				canvas3 = new Records();
				salir2=new Command("Salir",Command.BACK,2);
				canvas3.addCommand(salir2);
				canvas3.setCommandListener(this);
		    display.setCurrent(canvas3);
				break;
			case 3:
				form3.setCommandListener(this);
				display.setCurrent(form3);
				break;
			case 4:
				// destroyApp is empty here; notifyDestroyed is what tells the platform the MIDlet
				// has ended.
				destroyApp(true);
				notifyDestroyed();
				break;
		    }
		}
    }
    /**
     * Decodes the UTF string of record id into dato2. Any read or store failure is swallowed and
     * leaves dato2 unchanged.
     */
    public void verRegistro(RecordStore rs2, int id){
     try{
     ByteArrayInputStream bais = new ByteArrayInputStream(rs2.getRecord(id));
     DataInputStream is = new DataInputStream(bais);
     try{
      dato2=is.readUTF();
     }catch(EOFException eofe){
     } 
     catch(IOException ioe){
     }
     }catch(RecordStoreException e){
     }
    }
    /**
     * Appends dato2 as a new record. writeUTF adds a 2-byte length, so "N.D" becomes 5 bytes.
     * Errors are swallowed, so the caller gets no signal when the add fails.
     */
    public void guardaRegistro(RecordStore rs,String dato2){
     ByteArrayOutputStream baos = new ByteArrayOutputStream();
     DataOutputStream os = new DataOutputStream(baos);
     try{
      os.writeUTF(dato2);
     } catch(IOException ioe) {}
    byte[] b = baos.toByteArray();
     try{
      rs.addRecord(b, 0, b.length);
     }catch(RecordStoreException rse){}
    }
    
}
