package peas3;

import java.io.File;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * Entry point that reads command-line options, resolves paths and starts the main window, with two
 * static flags shared with the rest of the program.
 */
public class app {

	private static final String DEF_PATH = ".";
	private static final String DEF_PREF = "etc/ASIPmeister.ini";
	private static final String DEF_LOG = "work/meisterlog.txt";

	/**
	 * Unlike the other defaults, the license value is passed to MainFrame as given and is never
	 * turned into an absolute path.
	 */
	private static final String DEF_LIC = "@localhost&license.lic";

	// for ASIPmeister-FHM
	public static boolean fhmMode = false;

	/**
	 * Set by -f; like fhmMode it is a public static flag that is set before the main window is
	 * built.
	 */
	public static boolean dumpMode = false;


	/*
	 *	-s : If nothing is specified, then "."
	 *	-p : If nothing is specified, then "etc/ASIPmeister.ini"
	 *	-l : If nothing is specified, then "work/meisterlog.txt"
	 *	-e : If nothing is specified, then "@localhost&license.lic"
	 *	-c : check mode
	 *	-d : ASIPmeister-FHM mode (  fhmMode = true;  )
	 *	-f : dump mode (  dumpMode = true;  )
	 */

	// These constants describe program terminate reasons.

	// ( while checking the options )
	public static final int EXIT_ILLEGAL_OPTION_S = 1;
	/**
	 * Codes 1 to 4 are the only ones this class passes to System.exit, each for a value option
	 * given as the last argument with no value after it.
	 */
	public static final int EXIT_ILLEGAL_OPTION_P = 2;
	public static final int EXIT_ILLEGAL_OPTION_L = 3;
	public static final int EXIT_ILLEGAL_OPTION_E = 4;
	public static final int EXIT_NOT_SPECIFIED_PREFERENCE = 10;
	public static final int EXIT_NOT_FOUND_PREFERENCE = 20;
	public static final int EXIT_ILLEGAL_PREFERENCE = 30;
	public static final int EXIT_NOT_FOUND_DESIGN = 120;
	public static final int EXIT_ILLEGAL_DESIGN = 130;
	public static final int EXIT_ILLEGAL_ICON = 140;
	public static final int EXIT_ILLEGAL_VALID_ICON = 150;
	public static final int EXIT_ILLEGAL_INVALID_ICON = 160;

	/**
	 * Compared with java.version as plain strings: "1.6" against "1.5.0_22" is positive at the
	 * third character, so the warning shows, while against "1.6.0_45" it is negative, so there is
	 * no warning.
	 */
	public static final String JRE_VERSION = "1.6";	// recommended version

	static final int MAXGRIDSIZE = 512;

	/**
	 * Passed unchanged to MainFrame as its feature argument.
	 */
	private static final String feature = "ent";


	public static void main(String args[]) {

		MessageDialog md = null;

		// Sets the default locale
		Locale.setDefault(Locale.ENGLISH);

		String p_work = DEF_PATH, p_preference = DEF_PREF, p_log = DEF_LOG;
		String p_license = DEF_LIC, p_design = null;
		boolean checkMode = false;

		// Each value option pre-increments i to take the next argument, so a repeated option keeps
		// its last value; the first non-option argument becomes the design path and a second one
		// ends parsing, ignoring everything after it.
		for (int i = 0; i < args.length; i++) {
			if (args[i].compareTo("-s") == 0) {
				if (++i == args.length) {
					System.out.println("Illegal argument -s");
					System.exit(EXIT_ILLEGAL_OPTION_S);
				}
				p_work = args[i];
			} else if (args[i].compareTo("-p") == 0) {
				if (++i == args.length) {
					System.out.println("Illegal argument -p");
					System.exit(EXIT_ILLEGAL_OPTION_P);
				}
				p_preference = args[i];
			} else if (args[i].compareTo("-l") == 0) {
				if (++i == args.length) {
					System.out.println("Illegal argument -l");
					System.exit(EXIT_ILLEGAL_OPTION_L);
				}
				p_log = args[i];
			} else if (args[i].compareTo("-e") == 0) {
				if (++i == args.length) {
					System.out.println("Illegal argument -e");
					System.exit(EXIT_ILLEGAL_OPTION_E);
				}
				p_license = args[i];

			} else if (args[i].compareTo("-c") == 0) {
				checkMode = true;
			} else if (args[i].compareTo("-d") == 0) {
				fhmMode = true;
			} else if (args[i].compareTo("-f") == 0) {
				dumpMode = true;
			} else if (p_design == null) {
				p_design = args[i];
			} else {
				break;
			}
		}

		// Relative paths resolve against the working directory at startup; p_design stays null
		// when no design argument was given.
		if (p_work != null)
			p_work = new File(p_work).getAbsolutePath();
		if (p_preference != null)
			p_preference = new File(p_preference).getAbsolutePath();
		if (p_log != null)
			p_log = new File(p_log).getAbsolutePath();
		if (p_design != null)
			p_design = new File(p_design).getAbsolutePath();

		// The frame is built before the dialog because the dialog uses it as its owner.
		final MainFrame mf = new MainFrame(p_work, p_log, p_license, feature, checkMode);

		// execute ( check ) preference
		md = new MessageDialog(mf, MessageDialog.BT_NONE);
		md.message("   Now Executing SetUp ... ");

		// The setup message stays on screen while init loads the preference file and optional
		// design.
		mf.init(p_preference, p_design);

		// JRE version
		if (JRE_VERSION.compareTo(System.getProperty("java.version")) > 0) {
			JOptionPane.showMessageDialog(mf.getContentPane(), "JRE version is "+System.getProperty("java.version")+".\nJRE "+JRE_VERSION+".x. is recommended.", "Warning", JOptionPane.WARNING_MESSAGE);
		}
		// The dialog is disposed before the frame is shown, so the two never appear together.
		md.dispose();
		mf.setVisible(true);

	}

}
