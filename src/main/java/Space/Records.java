/*
 * Canvas that shows the stored score and player name strings. Each paint opens the record stores
 * datos and datos2 without creating them and takes the first record each enumeration yields. It
 * decodes each record with readUTF through verRegistro and verRegistro2, draws them under the
 * Puntos and Jugador headings, and closes both stores. guardaRegistro writes the other way, one
 * UTF string per new record.
 */
package Space;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Records extends Canvas {
 RecordStore rs=null;
 String dato;
 static final String BD="datos";
 int id;
 private int conta=1;
 private int conta2=1;
 static final String BD2="datos2";
 String dato2;
 int id2;
 int i;
 RecordStore rs2=null;
        
        protected void paint(Graphics g) {
            try {
     rs= RecordStore.openRecordStore(BD,false);
     rs2= RecordStore.openRecordStore(BD2,false);
     RecordEnumeration registros= rs.enumerateRecords(null,null,false);
     RecordEnumeration registros2= rs2.enumerateRecords(null,null,false);
     // The black background and headings are drawn only when datos has a record; with none, that
     // block is skipped and the canvas is not cleared. With no filter or comparator, RMS leaves
     // enumeration order unspecified.
     if(registros.hasNextElement()){
      verRegistro(rs,registros.nextRecordId());
      g.setColor(0,0,0);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(255,0,0);
      g.drawString("RECORDS", getWidth()/2-25,getHeight()/4,Graphics.BASELINE | Graphics.LEFT);
      g.drawString("Jugador", 10,getHeight()/4+25,Graphics.BASELINE | Graphics.LEFT);
      g.drawString("Puntos", getWidth()-50,getHeight()/4+25,Graphics.BASELINE | Graphics.LEFT);
            g.drawString(dato, getWidth()-50,getHeight()/4+50,Graphics.BASELINE | Graphics.LEFT);
     }
     if(registros2.hasNextElement()){
      verRegistro2(rs2,registros2.nextRecordId());
      g.drawString(dato2, 10,getHeight()/4+50,Graphics.BASELINE | Graphics.LEFT);
     }
     rs.closeRecordStore(); //cerramos rs y rs2
     rs2.closeRecordStore(); //cerramos rs y rs2
            }catch(RecordStoreException e){
                   System.out.println(e);
            }
        }
    
    public void verRegistro(RecordStore rs, int id){
     try{
     ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(id));
     DataInputStream is = new DataInputStream(bais);
     try{
      // conta flips to 2 after the first read, so every later paint of this instance redraws the
      // string cached in dato without decoding again. Read or store errors are swallowed, and dato
      // keeps its value, which is null before any read.
      if (conta==1){
        dato=is.readUTF();
       conta=2;
      }
     }catch(EOFException eofe){
     } 
     catch(IOException ioe){
     }
     }catch(RecordStoreException e){
     }
    }
    public void verRegistro2(RecordStore rs2, int id2){
     try{
     ByteArrayInputStream bais = new ByteArrayInputStream(rs2.getRecord(id2));
     DataInputStream is = new DataInputStream(bais);
     try{
      // Same one-shot caching as verRegistro, using conta2 and dato2.
      if (conta2==1){
        dato2=is.readUTF();
       conta2=2;
      }
     }catch(EOFException eofe){
     } 
     catch(IOException ioe){
     }
     }catch(RecordStoreException e){
     }
    }
    
    /**
     * writeUTF prefixes a 2-byte length, so "0" becomes 3 bytes. addRecord appends a new record
     * with a fresh id, and write or store errors are dropped silently.
     */
    public void guardaRegistro(RecordStore rs, String dato){

     ByteArrayOutputStream baos = new ByteArrayOutputStream();
     DataOutputStream os = new DataOutputStream(baos);
     try{
      os.writeUTF(dato);
     } catch(IOException ioe) {}
    byte[] b = baos.toByteArray();
    
     try{
      rs.addRecord(b, 0, b.length);
     }catch(RecordStoreException rse){}
    }
}
