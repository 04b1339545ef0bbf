/*
 * Drives the SpacePuig MIDlet through MicroEmulator's display and checks the screens, record
 * stores and private game state that result. Small helpers act as the player. `command` fires a
 * screen command by its label, `menu` goes from the title screen into the main list and picks an
 * entry, and the reflection helpers read and write the game's fields. Because the MIDlet reacts on
 * the emulator's event thread and its own game thread, each check after an action waits through
 * `await` instead of reading at once. `place`, `hit`, `crash` and `gameOver` build on one another
 * to set up shots, collisions and game ends.
 */
package Space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs SpacePuig in MicroEmulator's headless mode, which paints the current screen as a phone
 * would: a new MIDlet with new memory record stores for each test, used as a player uses it, by
 * its menu, the commands of its screens and its keys.
 */
public class SpacePuigTest {

    @Before
    public void start() throws Exception {
        // QUANTUM is static and is set before the MIDlet starts, so every test runs with the same
        // value, 20, which levelSetsTheGamePause expects to find again after picking a level.
        SpacePuigCanvas.QUANTUM = 20;
        // Starts the MIDlet with the system class loader, the one that loaded this test, so the
        // statics and objects reached here by reflection are the ones the running game uses.
        Headless.main(new String[] {"--usesystemclassloader", "Space.SpacePuig"});
        shown(SpacePresentCanvas.class);
    }

    /** Waits up to five seconds for the host's event thread or the game thread to bring it about. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // 500 tries of 10 ms give the five seconds, and the loop stops at the first true result.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
        }
        // The condition is asked once more, so a change that arrives at the very end still passes
        // and a timeout fails as an assertion.
        assertTrue(condition.call());
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static Displayable current() {
        // With no MIDlet running, for example after it has exited, this returns null, which no
        // isInstance check accepts, so shown keeps waiting.
        return MIDletBridge.getMIDletAccess() == null ? null : display().getCurrent();
    }

    private static <T> T shown(Class<T> type) throws Exception {
        await(() -> type.isInstance(current()));
        return type.cast(current());
    }

    private static void command(String label) throws Exception {
        // getCommands is not public on Displayable, so reflection is used to read the Vector of
        // commands added to the screen.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Vector commands = (Vector) getCommands.invoke(current());
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            // The first command with exactly this label is sent through the display, as a soft-key
            // press would be, to the screen's listener.
            if (c.getLabel().equals(label)) {
                display().commandAction(c, current());
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + current());
    }

    private static void menu(String entry) throws Exception {
        // Must be called while a screen with Continuar is current, normally the title screen.
        command("Continuar");
        List menu = shown(List.class);
        // Labels must match exactly, and if none matches, the current selection is left as it is
        // and is what gets selected.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getString(i).equals(entry)) {
                menu.setSelectedIndex(i, true);
            }
        }
        // SELECT_COMMAND is the implicit select action of a List, so the listener sees the
        // highlighted entry being chosen.
        display().commandAction(List.SELECT_COMMAND, menu);
    }

    private static Object get(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass is not found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static int getInt(Object o, String name) throws Exception {
        return ((Integer) get(o, name)).intValue();
    }

    private static void set(Object o, String name, int value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(o, value);
    }

    private static String newest(String store) throws Exception {
        // With createIfNecessary false, the store must already exist. The first record the
        // unfiltered, unsorted enumeration yields is decoded as one UTF string.
        RecordStore rs = RecordStore.openRecordStore(store, false);
        byte[] b = rs.getRecord(rs.enumerateRecords(null, null, false).nextRecordId());
        rs.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(b)).readUTF();
    }

    /** Puts every enemy far above the screen but one not yet hit, which goes to the given place. */
    private static Enemigo place(SpacePuigCanvas game, double x, double y) throws Exception {
        Vector enemigos = (Vector) get(game, "enemigos");
        Enemigo p = null;
        for (int i = 0; i < enemigos.size(); i++) {
            ((Enemigo) enemigos.elementAt(i)).y = -1000;
            // The last unhit enemy in the Vector is chosen. If every enemy is already hit, p stays
            // null and the assignment below throws NullPointerException.
            if (((Enemigo) enemigos.elementAt(i)).tocado == 0) {
                p = (Enemigo) enemigos.elementAt(i);
            }
        }
        p.x = x;
        p.y = y;
        return p;
    }

    private static SpacePuigCanvas newGame() throws Exception {
        menu("Inciar partida");
        SpacePuigCanvas game = shown(SpacePuigCanvas.class);
        // Parks all enemies out of play, so nothing scores or costs a life until a test places
        // one.
        place(game, 0, -1000);
        return game;
    }

    /** Fires, puts an enemy just above the shot, and returns the points that the hit scored. */
    private static int hit(SpacePuigCanvas game) throws Exception {
        Nave nave = (Nave) get(game, "nave");
        int before = getInt(game, "puntuacion");
        // Key 5 fires, and the wait makes sure exactly one shot is in flight before it is read.
        display().keyPressed(Canvas.KEY_NUM5);
        await(() -> nave.disparos.size() == 1);
        Disparo b = (Disparo) nave.disparos.elementAt(0);
        // Screen y grows downward, so the enemy sits 20 pixels above the shot, in its path.
        Enemigo p = place(game, b.x, b.y - 20);
        // Waiting for both the hit mark and the removed shot means the score is read only after
        // the game has counted the hit.
        await(() -> p.tocado == 1 && nave.disparos.isEmpty());
        return getInt(game, "puntuacion") - before;
    }

    /** Puts an enemy on the ship and waits for the life that it takes. */
    private static void crash(SpacePuigCanvas game) throws Exception {
        Nave nave = (Nave) get(game, "nave");
        int vidas = getInt(game, "vidas");
        place(game, nave.x, nave.y);
        // Waits for exactly one life fewer than before the enemy was placed.
        await(() -> getInt(game, "vidas") == vidas - 1);
    }

    /** Plays a new game to its end with the given score, its last life taken by an enemy. */
    private static SpacePuigCanvas gameOver(int score) throws Exception {
        SpacePuigCanvas game = newGame();
        set(game, "vidas", 1);
        set(game, "puntuacion", score);
        // With one life left, this crash ends the game.
        crash(game);
        await(() -> game.gameover);
        return game;
    }

    @Test
    public void startCreatesStoresAndShowsTitleThenMenu() throws Exception {
        // Fresh stores hold these defaults, a best score of "0" and the name "N.D".
        assertEquals("0", newest("datos"));
        assertEquals("N.D", newest("datos2"));
        assertNotNull(((SpacePuig) MIDletBridge.getCurrentMIDlet()).sonido);
        command("Continuar");
        assertEquals("Inciar partida", shown(List.class).getString(0));
    }

    @Test
    public void gameMovesFiresScoresAndLosesLives() throws Exception {
        SpacePuigCanvas game = newGame();
        Nave nave = (Nave) get(game, "nave");
        int x = nave.x;
        display().keyPressed(Canvas.KEY_NUM6);
        // The ship keeps moving right while key 6 is held, and the release below stops it.
        await(() -> nave.x > x);
        display().keyReleased(Canvas.KEY_NUM6);

        // In the starting phase, a hit is worth 50 points.
        assertEquals(50, hit(game));
        crash(game);
        assertTrue(nave.explosion > 0);

        // An enemy whose id is a multiple of 10 but not of 6 drifts left from the right edge of
        // the lower half.
        Enemigo e = new Enemigo();
        while (getInt(e, "id") % 10 != 0 || getInt(e, "id") % 6 == 0) {
            e = new Enemigo();
        }
        Enemigo p = e;
        p.x = SpacePuigCanvas.width + 10;
        p.y = SpacePuigCanvas.height / 2 + 10;
        ((Vector) get(game, "enemigos")).addElement(p);
        // The enemy must have moved left from where it was put, which shows the game thread moves
        // it.
        await(() -> p.x < SpacePuigCanvas.width + 10);
    }

    @Test
    public void pauseStopsTheGameAndSeguirResumesIt() throws Exception {
        SpacePuigCanvas game = newGame();
        Enemigo p = place(game, 0, 0);
        command("Pausa");
        // The first sleep lets any frame in progress finish, then y must stay exactly equal over
        // the next 200 ms.
        Thread.sleep(200);
        double y = p.y;
        Thread.sleep(200);
        assertEquals(y, p.y, 0);
        command("Seguir");
        // After Seguir, the enemy falls again, so its y grows.
        await(() -> p.y > y);
    }

    @Test
    public void salirReturnsToMenuAndStopsTheGameThread() throws Exception {
        SpacePuigCanvas game = newGame();
        command("Salir");
        shown(List.class);
        Thread thread = (Thread) get(game, "thread");
        // The join is bounded at one second, so a thread that never stops fails the assertion and
        // does not hang the test.
        thread.join(1000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void newRecordIsStoredAndTheNameShownInRecords() throws Exception {
        // A score of 500 beats the stored 0, so it is a record and is stored as soon as the game
        // ends.
        SpacePuigCanvas game = gameOver(500);
        assertTrue(game.record);
        assertEquals("500", newest("datos"));
        // On the game-over screen, the command labelled Pausa leads to the name form, whose second
        // item is the text field.
        command("Pausa");
        ((TextField) shown(Form.class).get(1)).setString("Puig");
        command("OK");
        assertEquals("Puig", newest("datos2"));
        Records records = shown(Records.class);
        // Records reads its data on its own schedule, so the name is awaited before the score is
        // checked.
        await(() -> "Puig".equals(records.dato2));
        assertEquals("500", records.dato);
    }

    @Test
    public void aTiedScoreKeepsTheRecordAndOpensRecords() throws Exception {
        // A score of 0 only equals the stored 0, so no record is set, the store keeps "0", and
        // Salir leads to Records without the name form.
        assertFalse(gameOver(0).record);
        assertEquals("0", newest("datos"));
        command("Salir");
        shown(Records.class);
    }

    @Test
    public void instructionsAndBackToMenu() throws Exception {
        menu("Instrucciones");
        assertEquals("INSTRUCCIONES", shown(Form.class).getTitle());
        command("Salir");
        shown(List.class);
    }

    @Test
    public void recordsShowsBestScoreAndName() throws Exception {
        menu("Records");
        Records records = shown(Records.class);
        await(() -> "N.D".equals(records.dato2));
        assertEquals("0", records.dato);
        command("Salir");
        shown(List.class);
    }

    @Test
    public void levelSetsTheGamePause() throws Exception {
        menu("Nivel");
        ((ChoiceGroup) shown(Form.class).get(1)).setSelectedIndex(4, true);
        command("aceptar");
        shown(List.class);
        assertEquals(20, SpacePuigCanvas.QUANTUM);
    }

    @Test
    public void salirEndsTheMidlet() throws Exception {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        menu("Salir");
        // Once Salir ends the MIDlet, the bridge no longer reports the same MIDlet object.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void hitsScoreByPhaseAndExtraLivesComeAtExactScores() throws Exception {
        SpacePuigCanvas game = newGame();
        set(game, "puntuacion", 23950);
        hit(game);
        // From 23950, a 50-point hit lands exactly on 24000, and lives then read 4.
        assertEquals(4, getInt(game, "vidas"));
        set(game, "puntuacion", 24950);
        // 24950 plus 50 reaches 25000, and from there a hit is worth 100.
        hit(game);
        assertEquals(100, hit(game));
        set(game, "puntuacion", 73900);
        // 73900 plus 100 lands exactly on 74000, which brings lives to 5.
        hit(game);
        assertEquals(5, getInt(game, "vidas"));
        set(game, "puntuacion", 74950);
        // 74950 plus 100 is 75050, then a hit worth 150 gives 75200, and lives stay at 5.
        hit(game);
        assertEquals(150, hit(game));
        assertEquals(5, getInt(game, "vidas"));
    }
}
