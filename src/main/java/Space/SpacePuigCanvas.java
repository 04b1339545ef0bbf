package Space;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * SpacePuigCanvas extends javax.microedition.lcdui.Canvas
 */
public class SpacePuigCanvas extends Canvas implements Runnable {

	/** Pausa entre iteraciones del thread del juego, en milisegundos. **/

	public static int QUANTUM = 60;

	/** Vector de enemigos. */
	private Vector enemigos;

	/** Nave del usuario. */
	private Nave nave;

	/** Thread que actualiza las posiciones de la nave enemiga y el disparo. */
	private Thread thread;

	public static boolean terminada = false;

	private int nomato = 1;

	private int memata = 1;

	private int simato = 1;

	/**
	 * Puntuacion del usuario.
	 * 
	 */
	private int puntuacion = 0;

	/**
	 * Vidas restantes al usuario.
	 * 
	 */
	private int vidas = 3;

	/**
	 * Indica que el usuario acabo la partida.
	 * 
	 */
	public boolean gameover = false;

	public boolean record = false;

	/** Cargador de imagenes para el malo1. */
	private Image malo;

	/** Cargador de imagenes para el malo2. */
	private Image malo2;

	/** Cargador de imagenes para el malo3. */
	private Image malo3;

	/** Cargador de imagenes para la explosion. */

	private Image exp00;

	/** Cargador de imagenes para la explosion. */

	private Image exp01;

	private Image exp02;

	private Image exp03;

	private Image exp04;

	private Image exp05;

	private Image exp06;

	/** Sonido reproducido cuando se termina el juego. */

	public static Player sonido2;
	/** Nombre del almacen de registros donde se guarda el record. */
	static final String BD = "datos";

	String dato;

	int id;
	
	int i;

	RecordStore rs = null;

	private int rep = 1;

	private int fase = 1;

	private int cambiaenemigo1 = 1;

	private int cambiaenemigo2 = 1;

	public static int width;

	public static int height;

	/**
	 * Constructor de la clase SpacePuigCanvas. Crea los enemigos y la nave,
	 * arranca el thread del juego, carga las imagenes y crea el sonido de
	 * fin de juego.
	 * 
	 */
	public SpacePuigCanvas() {

		enemigos = getEnemigos(5);

		nave = getNave();

		thread = new Thread(this);

		thread.start();

		try {

			malo = Image.createImage("/Space/alien0.png");

			malo3 = Image.createImage("/Space/alien1.png");

			malo2 = Image.createImage("/Space/alien2.png");

			exp00 = Image.createImage("/Space/explonave00.png");

			exp01 = Image.createImage("/Space/explonave01.png");

			exp02 = Image.createImage("/Space/explonave02.png");

			exp03 = Image.createImage("/Space/explonave03.png");

			exp04 = Image.createImage("/Space/explonave04.png");

			exp05 = Image.createImage("/Space/explonave05.png");

			exp06 = Image.createImage("/Space/explonave06.png");

		} catch (Exception e) {

			System.out.println("Nave: No puedo cargar imagen");

			System.out.println(e);

		}

		try {

			InputStream on = getClass().getResourceAsStream("/Space/gameover.wav");

			sonido2 = Manager.createPlayer(on, "audio/x-wav");

		} catch (Exception e) {

			Alert alr = new Alert("Error", "No se pudo reproducir el sonido.", null, AlertType.ERROR);

			alr.setTimeout(Alert.FOREVER);

		}

	}

	/**
	 * Se encarga de pintar los graficos en la pantalla.
	 * 
	 * Pinta los aliens o su explosion, la nave y el marcador; si no quedan
	 * vidas pinta la pantalla de juego terminado.
	 * 
	 */
	protected synchronized void paint(Graphics g) {

		if (vidas <= 0) {

			paintGameover(g);

			// rep starts at 1 and is only ever increased, so the game over sound starts on the
			// first game over paint only.
			if (rep == 1) {

				try {

					sonido2.start();

				} catch (Exception e) {

					Alert alr = new Alert("Error", "No se pudo reproducir el sonido.", null, AlertType.ERROR);

					alr.setTimeout(Alert.FOREVER);

				}

				rep++;

			}

			// Setting terminada stops the game thread at its next pass, so after this no more
			// updates or repaints are requested from it.
			terminada = true;

		} else {

			g.setColor(0, 0, 0);

			g.fillRect(0, 0, getWidth(), getHeight());

			g.setColor(255, 0, 0);

			g.setStrokeStyle(g.SOLID);

			for (int i = 0; i < enemigos.size(); i++) {

				// dibujar el vector de bichos

				Enemigo p = (Enemigo) enemigos.elementAt(i);

				// dibujar al malo

				if (p.explosion == 0) {

					if (fase == 1) {

						g.drawImage(malo, (int) p.x, (int) p.y, g.VCENTER | g.HCENTER);

					} else if (fase == 2) {

						// Moving into a new stage rebuilds the whole enemy set once, at the same
						// size. cambiaenemigo1 and cambiaenemigo2 are never reset, so each stage
						// rebuilds it only once.
						if (cambiaenemigo1 == 1) {

							enemigos = getEnemigos(enemigos.size());

							cambiaenemigo1 = 2;

						}

						g.drawImage(malo2, (int) p.x, (int) p.y, g.VCENTER | g.HCENTER);

					} else {

						if (cambiaenemigo2 == 1) {

							enemigos = getEnemigos(enemigos.size());

							cambiaenemigo2 = 2;

						}

						g.drawImage(malo3, (int) p.x, (int) p.y, g.VCENTER | g.HCENTER);

					}

				}

				// dibujar la explosion

				if (p.explosion > 0 && p.explosion <= 4) {

					g.drawImage(exp00, (int) p.x, (int) p.y, g.VCENTER | g.HCENTER);

					p.explosion++;

					try {

						nave.sonido2.start();

					} catch (Exception e) {

						Alert alr = new Alert("Error", "No se pudo reproducir el sonido.", null, AlertType.ERROR);

						alr.setTimeout(Alert.FOREVER);

					}

				}

				if (p.explosion > 4 && p.explosion <= 8) {

					g.drawImage(exp01, (int) p.x, (int) p.y, g.VCENTER | g.HCENTER);

					p.explosion++;

				}

				if (p.explosion > 8 && p.explosion <= 12) {

					g.drawImage(exp02, (int) p.x, (int) p.y, g.VCENTER | g.HCENTER);

					p.explosion++;

				}

				if (p.explosion > 12 && p.explosion <= 16) {

					g.drawImage(exp03, (int) p.x, (int) p.y, g.VCENTER | g.HCENTER);

					p.explosion++;

				}

				if (p.explosion > 16 && p.explosion <= 20) {

					g.drawImage(exp04, (int) p.x, (int) p.y, g.VCENTER | g.HCENTER);

					p.explosion++;

				}

				if (p.explosion > 20 && p.explosion <= 24) {

					g.drawImage(exp05, (int) p.x, (int) p.y, g.VCENTER | g.HCENTER);

					p.explosion++;

				}

				if (p.explosion > 24 && p.explosion <= 28) {

					g.drawImage(exp06, (int) p.x, (int) p.y, g.VCENTER | g.HCENTER);

					p.explosion++;

					// The check comes after the increment, so it holds when the counter has just
					// gone from 27 to 28. That is the last exp06 frame.
					if (p.explosion == 28) {

						// simato is set to 2 after one removal and goes back to 1 only inside
						// reviveEnemigos, which also gives a fresh enemy in place of the dead one.
						if (simato == 1) {

							try {

								enemigos.removeElementAt(i);

							} catch (ArrayIndexOutOfBoundsException e) {

								System.out.println("matando enemigo en paint");

							}

							simato = 2;

						}

						if (simato == 2) {

							enemigos = reviveEnemigos(1, enemigos);

						}

					}

				}

			}

			nave.paint(g);

			g.setColor(255, 255, 0);

			g.drawString("Puntos: " + puntuacion + " Vidas: " + vidas, 0, 10, Graphics.BASELINE | Graphics.LEFT);

		}

		// This runs in both branches, game over included, and lets run() start the next cycle with
		// updateEnemigos.
		nave.secuencia = 1;

	}

	/**
	 * Implementacion del thread que actualiza constantemente la posicion de los
	 * bichos y el disparo y provoca el repintado continuo.
	 * 
	 */
	public void run() {

		// Each pass runs one stage chosen by nave.secuencia. Colisiones moves it from 2 to 3,
		// ColisionesNave from 3 to 4, and paint sets it back to 1, so only one repaint is requested
		// per cycle. The loop ends for good once terminada becomes true.
		while (true) {

			if (terminada == false) {

				if (SpacePuig.pausado == false) {

					if (nave.secuencia == 1) {

						updateEnemigos();

						nave.updatePosition();

					}

					if (nave.secuencia == 2) {

						Colisiones();

					}

					if (nave.secuencia == 3) {

						ColisionesNave();

					}

					if (nave.secuencia == 4) {

						repaint();

					}

					try {

						Thread.sleep(QUANTUM);

					} catch (Exception e) {
					}

				}

			} else {

				break;

			}

		}

	}

	/**
	 * Actualiza las posiciones de los aliens. Si alguno salio de la pantalla,
	 * los vuelve a dibujar arriba.
	 * 
	 */
	public synchronized void updateEnemigos() {

		for (int i = 0; i < enemigos.size(); i++) {

			Enemigo p = (Enemigo) enemigos.elementAt(i);

			p.updatePosition();

			// An enemy counts as gone only once it is 20 pixels below the bottom edge, so it has
			// moved fully out of view first.
			if (p.y > getHeight() + 20) {

				if (nomato == 1) {

					try {

						enemigos.removeElementAt(i);

					} catch (ArrayIndexOutOfBoundsException e) {

						System.out.println(" no matando enemigo update enemigo");

					}

					nomato = 2;

				}

				if (nomato == 2) {

					enemigos = reviveEnemigos(1, enemigos);

				}

			}

		}

	}

	/**
	 * Crea un vector con n aliens en posiciones aleatorias por encima de la
	 * pantalla.
	 * 
	 */
	public Vector getEnemigos(int n) {

		Vector p = new Vector();

		Random r = new Random();

		// width and height are static and shared, so each new enemy set overwrites them with the
		// current canvas size.
		width = getWidth() - 30;

		height = getHeight() - 25;

		for (int i = 0; i < n; i++) {

			Enemigo x = new Enemigo();

			// x falls between 15 and width plus 14. On a 240 pixel wide canvas, width is 210, so x
			// is 15 to 224. Random.nextInt needs a positive bound, so the canvas must be wider
			// than 30 and taller than 25 pixels.
			x.x = r.nextInt(width) + 15;

			// Enemies start at or above the top edge, up to height minus 1 pixels above it, so
			// they enter one by one as they fall.
			x.y = -r.nextInt(height);

			/**
			 * limites en la pantalla donde pueden aparecer los enemigos
			 */

			x.x_max = width;

			x.x_min = 30;

			x.y_max = height - 40;

			x.y_min = 40;

			p.addElement(x);

		}

		return p;

	}

	/** Funcion que vuelve a revivir los aliens que se hayan matado */

	public Vector reviveEnemigos(int n, Vector p) {

		Random r = new Random();

		width = getWidth() - 30;

		height = getHeight() - 25;

		for (int i = 0; i < n; i++) {

			Enemigo x = new Enemigo();

			x.x = r.nextInt(width) + 15;

			x.y = -r.nextInt(height);

			/**
			 * limites en la pantalla donde pueden aparecer o moverse los enemigos
			 */

			x.x_max = width;

			x.x_min = 30;

			x.y_max = height - 40;

			x.y_min = 40;

			p.addElement(x);

		}

		// Resetting these flags lets the next enemy that leaves the screen, hits the ship or
		// finishes exploding be removed once more.
		nomato = 1;

		memata = 1;

		simato = 1;

		return p;

	}

	/**
	 * Crea la nave del usuario y fija los limites en los que puede moverse.
	 * 
	 */
	public Nave getNave() {

		Nave s = new Nave();

		s.x = getWidth() / 2;

		s.y = getWidth();

		s.x_min = 25;

		s.y_min = 25;

		s.x_max = getWidth() - 25;

		s.y_max = getHeight() - 25;

		return s;

	}

	/**
	 * Accion de juego de una tecla: 2, 4, 6, 8 y 5 valen como el joystick aunque el telefono
	 * no les asigne accion de juego.
	 * 
	 */
	private int accion(int keyCode) {

		switch (keyCode) {

		case KEY_NUM2:
			return UP;

		case KEY_NUM4:
			return LEFT;

		case KEY_NUM6:
			return RIGHT;

		case KEY_NUM8:
			return DOWN;

		case KEY_NUM5:
			return FIRE;

		default:
			return getGameAction(keyCode);

		}

	}

	/**
	 * Detiene el movimiento de la nave al soltar una tecla de direccion.
	 * 
	 */
	public void keyReleased(int keyCode) {

		int action = accion(keyCode);

		switch (action) {

		// Releasing UP also clears propulsion, which keyPressed sets to 1. Releasing DOWN only stops
		// vertical movement.
		case UP:

			nave.speed_y = 0;

			nave.propulsion = 0;

			break;

		case DOWN:

			nave.speed_y = 0;

			break;

		case LEFT:

			nave.direccion = 0;

			nave.speed_x = 0;

			break;

		case RIGHT:

			nave.direccion = 0;

			nave.speed_x = 0;

			break;

		default:
			break;

		}

	}

	/**
	 * Mueve la nave o dispara segun la tecla pulsada.
	 * 
	 */
	public void keyPressed(int keyCode) {

		int action = accion(keyCode);

		switch (action) {

		case UP:

			// Each key press sets a speed of 5 pixels. The speed stays until keyReleased sets it
			// back to zero.
			nave.speed_y = -5;

			nave.propulsion = 1;

			break;

		case DOWN:

			nave.speed_y = 5;

			break;

		case LEFT:

			nave.direccion = 2;

			nave.speed_x = -5;

			break;

		case RIGHT:

			nave.direccion = 1;

			nave.speed_x = 5;

			break;

		case FIRE:

			// Firing is ignored while nave.explosion is nonzero.
			if (nave.explosion == 0) {

				nave.fire();

			}

			break;

		default:
			break;

		}

	}

	/**
	 * Verifica si los disparos coinciden con los aliens en pantalla. 
	 * Si esto sucede, agrega los puntos correspondientes, la animacion de la 
	 * explision, remueve los disparos y los aliens de la pantalla y revive
	 * aliens nuevos desde cierta puntuacion.
	 * 
	 * Tambien pinta un nuevo enemigo de otro estilo o color desde una 
	 * puntuacion dada. 
	 * 
	 */
	private synchronized void Colisiones() {

		// No shots are checked while nave.explosion is nonzero. ColisionesNave sets it to 1 when
		// the ship is hit.
		if ((nave.explosion == 0) && (nave.disparos.size() > 0)) {

			for (int i = 0; i < nave.disparos.size(); i++) {

				Disparo b = (Disparo) nave.disparos.elementAt(i);

				for (int j = 0; j < enemigos.size(); j++) {

					Enemigo p = (Enemigo) enemigos.elementAt(j);

					int dist = 15;

					int x_dist = (int) Math.abs(b.x - p.x);

					int y_dist = (int) Math.abs(b.y - p.y);

					// tocado marks an enemy that has already been hit, so it cannot score twice or
					// hurt the ship during its explosion.
					if ((p.tocado == 0) && (x_dist <= dist) && (y_dist <= dist)) {

						p.tocado = 1;

						p.explosion = 1;

						// These checks are separate ifs, not else branches, so a hit that crosses
						// a limit scores at both levels. For example, 24950 plus 50 gives 25000,
						// which switches to level 2, and then 100 more is added, giving 25100.
						if (fase == 1) {

							puntuacion = puntuacion + 50;

							if (puntuacion >= 25000) {

								fase = 2;

							}

						}

						if (fase == 2) {

							puntuacion = puntuacion + 100;

							if (puntuacion >= 75000) {

								fase = 3;

							}

						}

						if (fase == 3) {

							puntuacion = puntuacion + 150;

						}

						// At 50 points per hit this adds one extra enemy every 40 hits. At 100 or
						// 150 points per hit, the score only lands on a multiple of 2000 for some
						// totals.
						if (puntuacion % 2000 == 0) {

							enemigos = reviveEnemigos(1, enemigos);

						}

						// Extra lives are given only when the score is exactly 24000 or 74000
						// right after a hit.
						if (puntuacion == 24000) {

							vidas = vidas + 1;

						}

						if (puntuacion == 74000) {

							vidas = vidas + 1;

						}

						try {

							nave.disparos.removeElementAt(i);

						} catch (ArrayIndexOutOfBoundsException e) {

							System.out.println("matando disparo en colisiones");

						}

						// The shot is gone, so it hits no other enemy.
						break;

					}

				}

			}

		}

		nave.secuencia = 3;

	}

	/**
	 * Verifica si los aliens coinciden con la nave. Si esto sucede, cada vez
	 * mata a la nave y le quita una vida al usuario.
	 * 
	 */
	private synchronized void ColisionesNave() {

		if (nave.explosion == 0) {

			for (int j = 0; j < enemigos.size(); j++) {

				Enemigo p = (Enemigo) enemigos.elementAt(j);

				int dist = 15;

				int x_dist = (int) Math.abs(nave.x - p.x);

				int y_dist = (int) Math.abs(nave.y - p.y);

				if ((p.tocado == 0) && (x_dist <= dist) && (y_dist <= dist)) {

					p.explosion = 1;

					nave.explosion = 1;

					vidas = vidas - 1;

					p.tocado = 1;

					if (memata == 1) {

						try {

							enemigos.removeElementAt(j);

						} catch (ArrayIndexOutOfBoundsException e) {

							System.out.println("matando enemigo en colisiones2");

						}

						memata = 2;

					}

					// After one enemy is removed, the whole set is rebuilt at the current size and
					// then one more enemy is added.
					if (memata == 2) {

						enemigos = getEnemigos(enemigos.size());

						enemigos = reviveEnemigos(1, enemigos);

					}

				}

			}

		}

		nave.secuencia = 4;

	}

	/**
	 * Pinta la pantalla de juego terminado
	 * 
	 * 
	 */

	protected void paintGameover(Graphics g) {

		try {

			// The store is opened with create set to false. If it does not exist, the exception is
			// printed and no new record is shown.
			rs = RecordStore.openRecordStore(BD, false);

			RecordEnumeration registros = rs.enumerateRecords(null, null, false);

			// Only the first record returned is compared with the score.
			if (registros.hasNextElement()) {

				verRegistro(rs, registros.nextRecordId());

			}

			rs.closeRecordStore();

		} catch (RecordStoreException e) {

			System.out.println(e);

		}

		if (record == false) {

			g.setColor(0, 0, 0);

			g.fillRect(0, 0, getWidth(), getHeight());

			g.setColor(255, 0, 0);

			g.drawString("GAME OVER", getWidth() / 2 - 25, getHeight() / 2, Graphics.BASELINE | Graphics.LEFT);

			gameover = true;

		}

		if (record == true) {

			g.setColor(0, 0, 0);

			g.fillRect(0, 0, getWidth(), getHeight());

			g.setColor(255, 0, 0);

			g.drawString("GAME OVER", getWidth() / 2 - 25, getHeight() / 2, Graphics.BASELINE | Graphics.LEFT);

			g.drawString("Nuevo Record", getWidth() / 2 - 25, getHeight() / 2 + 30, Graphics.BASELINE | Graphics.LEFT);

			gameover = true;

		}

	}

	/** Compara la puntuacion con el record guardado y lo sustituye si es mayor. */

	public void verRegistro(RecordStore rs, int id) {

		try {

			ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(id));

			DataInputStream is = new DataInputStream(bais);

			try {

				// The record holds the score as a UTF string, written by guardaRegistro, and it is
				// read back as a decimal integer.
				dato = is.readUTF();

				// The stored record is replaced only when the score is strictly greater. A tie
				// keeps the old record.
				if (puntuacion > Integer.parseInt(dato)) {

					try {

						rs.deleteRecord(id);

					} catch (Exception e) {
					}

					record = true;

					guardaRegistro(rs, String.valueOf(puntuacion));

				}

			} catch (EOFException eofe) {
			} catch (IOException ioe) {
			}

		} catch (RecordStoreException e) {
		}

	}

	/** Guarda el dato como un nuevo registro en el almacen. */

	public void guardaRegistro(RecordStore rs, String dato) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		DataOutputStream os = new DataOutputStream(baos);

		try {

			os.writeUTF(dato);

		} catch (IOException ioe) {
		}

		byte[] b = baos.toByteArray();

		try {

			rs.addRecord(b, 0, b.length);

		} catch (RecordStoreException rse) {
		}

	}
}
