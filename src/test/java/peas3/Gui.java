package peas3;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test helpers. start() makes the main window the way app.main does, but behind the licence
 * check: MainFrame's constructor is not run (its first line is the licence check); the helper
 * does what the constructor does after that line. Answers the modal dialogs a job raises from a
 * queue, recording each message, so no test hangs; System.exit is turned into an exception.
 */
final class Gui {

	static final File ROOT = new File(".").getAbsoluteFile();
	static final String PREF = new File(ROOT, "etc/ASIPmeister.ini").getPath();

	/** Messages (and titles) of the dialogs answered so far. */
	static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	/** The last file chooser answered, and the folder it showed when it opened. */
	static volatile JFileChooser chooser;
	static volatile File chooserDir;
	/** An answer that closes the dialog by its window's close button. */
	static final Object CLOSE = new Object();
	private static final LinkedList<Object> answers = new LinkedList<Object>();
	private static Thread answerer;

	/** Thrown instead of exiting the JVM. */
	static class Exit extends SecurityException {
		final int status;
		Exit(int status) { super("exit " + status); this.status = status; }
	}

	private Gui() {}

	static MainFrame start(String design) throws Exception {
		return start(design, false);
	}

	/** Makes the main window behind the licence, then runs init(pref, design) as app.main does. */
	static MainFrame start(final String design, final boolean checkMode) throws Exception {
		trapExit();
		startAnswerer();
		SubFrame.editStep = null;
		final MainFrame[] out = new MainFrame[1];
		onEdt(new Runnable() { public void run() {
			try {
				out[0] = build(checkMode);
				out[0].init(PREF, design == null ? null : new File(design).getAbsolutePath());
				out[0].setVisible(true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}});
		return out[0];
	}

	private static MainFrame build(boolean checkMode) throws Exception {
		Constructor<?> c = sun.reflect.ReflectionFactory.getReflectionFactory()
			.newConstructorForSerialization(MainFrame.class, JFrame.class.getDeclaredConstructor());
		MainFrame mf = (MainFrame) c.newInstance();
		// field initializers the skipped constructor would have run
		set(mf, "COMPLETED_COLOR", java.awt.Color.blue);
		set(mf, "NOT_COMPLETED_COLOR", java.awt.Color.black);
		set(mf, "fileType", "Design");
		mf.iniDesign = true;
		mf.iniDB = null;
		// the constructor after the licence line
		set(mf, "btn", new JButton[20]);
		set(mf, "menu", new SubFrame[20]);
		set(mf, "step", 0);
		mf.getContentPane().setLayout(new java.awt.BorderLayout());
		mf.setTitle(MainFrame.tMenu + "  " + mf.designDBname);
		Method mb = MainFrame.class.getDeclaredMethod("setMenubar");
		mb.setAccessible(true);
		mf.getContentPane().add((JPanel) mb.invoke(mf), java.awt.BorderLayout.NORTH);
		JPanel pnl = new JPanel();
		java.awt.GridLayout grd = new java.awt.GridLayout();
		grd.setHgap(10);
		grd.setVgap(10);
		pnl.setLayout(grd);
		set(mf, "pnl", pnl);
		set(mf, "grd", grd);
		mf.getContentPane().add(pnl, java.awt.BorderLayout.CENTER);
		mf.addWindowListener(mf.new winDivider());
		set(mf, "sysPath", ROOT.getPath());
		SubFrame.setLogfile(new File(ROOT, "work/meisterlog.txt").getPath());
		set(mf, "debugMode", checkMode);
		if (!new File(ROOT, "share/icons/valid.xbm").canRead()) System.exit(150);
		if (!new File(ROOT, "share/icons/invalid.xbm").canRead()) System.exit(160);
		mf.vf = new VerFrame();
		mf.compFlg = 0;
		mf.rgstFlg = 0;
		mf.showingStep = -1;
		mf.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		return mf;
	}

	/** Closes every window and step of a test. */
	static void close(final MainFrame mf) throws Exception {
		answers.clear();
		onEdt(new Runnable() { public void run() {
			for (Window w : Window.getWindows()) w.dispose();
		}});
		SubFrame.editStep = null;
		messages.clear();
	}

	static void set(Object o, String name, Object v) throws Exception {
		Field f = field(o.getClass(), name);
		f.set(o, v);
	}

	static Object get(Object o, String name) throws Exception {
		return field(o.getClass(), name).get(o);
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Runs r on the event thread; an exit or exception inside is rethrown here. */
	static void onEdt(Runnable r) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof Exception) throw (Exception) t;
			throw new RuntimeException(t);
		}
	}

	/** Clicks a button or menu item on the event thread, as the user does. */
	static void click(final AbstractButton b) throws Exception {
		onEdt(new Runnable() { public void run() { b.doClick(0); } });
	}

	/** The next dialogs are answered with these buttons (by text), CLOSE, or a File for a chooser. */
	static void answer(Object... next) {
		synchronized (answers) {
			Collections.addAll(answers, next);
		}
	}

	/** The first visible component of a type whose text or name is given, below c. */
	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (text == null || text.equals(textOf(k)))) return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, type, text);
				if (t != null) return t;
			}
		}
		if (c instanceof javax.swing.JMenu) {
			for (Component k : ((javax.swing.JMenu) c).getMenuComponents()) {
				if (type.isInstance(k) && (text == null || text.equals(textOf(k)))) return type.cast(k);
				if (k instanceof Container) {
					T t = find((Container) k, type, text);
					if (t != null) return t;
				}
			}
		}
		return null;
	}

	/** All components of a type below c, in order. */
	static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> out = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) out.add(type.cast(k));
			if (k instanceof Container) out.addAll(all((Container) k, type));
		}
		return out;
	}

	/** Clicks a menu item of the frame's menu bars by its text and waits for what it raises. */
	static void menu(Container frame, String text) throws Exception {
		click(menuItem(frame, text));
		settle();
	}

	/** Clicks the main window's button of step i, as the user does, and returns the step's window. */
	static SubFrame openStep(MainFrame mf, int i) throws Exception {
		JButton b = ((JButton[]) get(mf, "btn"))[i];
		if (!b.isEnabled()) throw new AssertionError(b.getText() + " is not enabled");
		click(b);
		settle();
		SubFrame step = ((SubFrame[]) get(mf, "menu"))[i];
		if (!step.isShowing()) throw new AssertionError(b.getText() + " is not showing");
		return step;
	}

	/** A value of the main window's design database, by its path from the top. */
	static String db(MainFrame mf, String path) {
		mf.curDB.setTopPosition();
		return mf.curDB.getString(path);
	}

	/** A menu item by its text, searched in the frame's menu bars. */
	static javax.swing.JMenuItem menuItem(Container frame, String text) {
		for (javax.swing.JMenuBar bar : all(frame, javax.swing.JMenuBar.class)) {
			for (int i = 0; i < bar.getMenuCount(); i++) {
				javax.swing.JMenuItem m = find(bar.getMenu(i), javax.swing.JMenuItem.class, text);
				if (m != null) return m;
			}
		}
		if (frame instanceof JFrame && ((JFrame) frame).getJMenuBar() != null) {
			javax.swing.JMenuBar bar = ((JFrame) frame).getJMenuBar();
			for (int i = 0; i < bar.getMenuCount(); i++) {
				javax.swing.JMenuItem m = find(bar.getMenu(i), javax.swing.JMenuItem.class, text);
				if (m != null) return m;
			}
		}
		return null;
	}

	private static String textOf(Component k) {
		if (k instanceof AbstractButton) return ((AbstractButton) k).getText();
		if (k instanceof javax.swing.JLabel) return ((javax.swing.JLabel) k).getText();
		return k.getName();
	}

	/** True when some recorded message contains the text. */
	static boolean said(String text) {
		synchronized (messages) {
			for (String m : messages) if (m.contains(text)) return true;
		}
		return false;
	}

	/** Waits until no modal dialog is showing and the event queue is idle. */
	static void settle() throws Exception {
		for (int i = 0; i < 200; i++) {
			onEdt(new Runnable() { public void run() {} });
			if (openDialog() == null) return;
			Thread.sleep(50);
		}
	}

	private static JDialog openDialog() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) return (JDialog) w;
		}
		return null;
	}

	private static synchronized void startAnswerer() {
		if (answerer != null) return;
		answerer = new Thread(new Runnable() { public void run() {
			while (true) {
				try {
					Thread.sleep(60);
					final JDialog d = openDialog();
					if (d != null) answerDialog(d);
				} catch (Exception e) {
					// keep answering
				}
			}
		}}, "dialog answerer");
		answerer.setDaemon(true);
		answerer.start();
	}

	private static void answerDialog(final JDialog d) throws Exception {
		final JFileChooser fc = find(d.getContentPane(), JFileChooser.class, null);
		final JOptionPane op = find(d.getContentPane(), JOptionPane.class, null);
		Object next;
		synchronized (answers) {
			next = answers.isEmpty() ? null : answers.getFirst();
			// an answer is used only by a dialog it fits; others get OK (or their first button)
			boolean fits = fc != null ? next instanceof File : next == CLOSE || next instanceof String
				&& (((String) next).startsWith("=")
					|| find(d.getContentPane(), AbstractButton.class, (String) next) != null);
			if (fits) answers.removeFirst(); else next = null;
		}
		final Object ans = next;
		if (fc != null) {
			messages.add(d.getTitle());
			SwingUtilities.invokeAndWait(new Runnable() { public void run() {
				chooser = fc;
				chooserDir = fc.getCurrentDirectory();
				if (ans instanceof File) {
					fc.setSelectedFile((File) ans);
					fc.approveSelection();
				} else {
					fc.cancelSelection();
				}
			}});
			return;
		}
		String msg = d.getTitle();
		if (op != null && op.getMessage() instanceof Object[]) {
			StringBuilder sb = new StringBuilder();
			for (Object o : (Object[]) op.getMessage()) if (o instanceof String) sb.append(o).append('\n');
			msg = sb.toString();
		} else if (op != null) {
			msg = String.valueOf(op.getMessage());
		}
		messages.add(msg);
		if (ans == CLOSE) {
			SwingUtilities.invokeAndWait(new Runnable() { public void run() {
				d.dispatchEvent(new java.awt.event.WindowEvent(d, java.awt.event.WindowEvent.WINDOW_CLOSING));
			}});
			Thread.sleep(60);
			return;
		}
		JTextField input = find(d.getContentPane(), JTextField.class, null);
		String button = ans instanceof String ? (String) ans : null;
		if (button != null && button.startsWith("=") && input != null) {
			// "=text" types text into the dialog's input field, then presses OK
			final String typed = button.substring(1);
			final JTextField in = input;
			SwingUtilities.invokeAndWait(new Runnable() { public void run() { in.setText(typed); } });
			button = "OK";
		}
		AbstractButton b = button == null ? null : find(d.getContentPane(), AbstractButton.class, button);
		if (b == null) b = find(d.getContentPane(), AbstractButton.class, "OK");
		if (b == null) b = find(d.getContentPane(), JButton.class, null);
		final AbstractButton press = b;
		if (press != null) {
			SwingUtilities.invokeAndWait(new Runnable() { public void run() { press.doClick(0); } });
		} else {
			SwingUtilities.invokeAndWait(new Runnable() { public void run() { d.dispose(); } });
		}
		Thread.sleep(60);
	}

	private static void trapExit() {
		if (System.getSecurityManager() instanceof ExitTrap) return;
		System.setSecurityManager(new ExitTrap());
	}

	private static class ExitTrap extends SecurityManager {
		public void checkPermission(Permission perm) {}
		public void checkPermission(Permission perm, Object context) {}
		/** Only the program's own exits are trapped; the test runner's exit goes through. */
		public void checkExit(int status) {
			for (Class<?> c : getClassContext()) {
				if (c.getName().startsWith("peas3.") && !c.getName().startsWith("peas3.Gui")) throw new Exit(status);
			}
		}
	}
}
