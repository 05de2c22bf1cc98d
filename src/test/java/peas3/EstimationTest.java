package peas3;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The three estimation steps, run with the stand-in estimator of stubs/ on PATH. */
class EstimationTest {

	@TempDir
	File dir;

	private MainFrame mf;

	@AfterEach
	void tearDown() throws Exception {
		Gui.close(mf);
	}

	/** The new design with the steps the estimations follow marked complete. */
	private String design(String name, String dataWidth) throws Exception {
		String text = PeasDB.DEFAULT_DESIGN_STR.replace("MAXDataBitWidth{select{32}}",
			"MAXDataBitWidth{select{" + dataWidth + "}}");
		for (String section : new String[] {"AbsLevelArch", "ResourceDecl", "EntityDecl",
				"InstructionDecl", "MOD"}) {
			text = text.replace(section + "{\n  Complete{OFF}", section + "{\n  Complete{ON}");
		}
		File f = new File(dir, name + ".pdb");
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}

	/** Clicks the step's button, executes the first engine; returns each goal's fields. */
	private List<String[]> estimate(int step) throws Exception {
		JButton[] btn = (JButton[]) Gui.get(mf, "btn");
		assertTrue(btn[step].isEnabled(), btn[step].getText());
		Gui.answer("Execute");
		Gui.click(btn[step]);
		Gui.settle();
		SubFrame est = ((SubFrame[]) Gui.get(mf, "menu"))[step];
		List<String[]> rows = new ArrayList<String[]>();
		for (JPanel p : Gui.all(est.getContentPane(), JPanel.class)) {
			if (!p.getClass().getName().endsWith("EstItem")) continue;
			List<String> texts = new ArrayList<String>();
			for (JTextField t : Gui.all(p, JTextField.class)) texts.add(t.getText());
			rows.add(texts.toArray(new String[0]));
		}
		return rows;
	}

	@Test
	void eachLevelShowsTheEstimatesOfThisDesignAndCompletes() throws Exception {
		mf = Gui.start(design("small", "32"));
		double[] small = new double[3];
		for (int step = 12; step <= 14; step++) {
			List<String[]> rows = estimate(step);
			SubFrame est = ((SubFrame[]) Gui.get(mf, "menu"))[step];
			assertTrue(est.isShowing(), "meter window of step " + step);
			// one row per design goal: title, unit, goal, min, typ, max
			assertEquals(3, rows.size(), Gui.messages.toString());
			assertArrayEquals(new String[] {"Area", "gate", "100000"},
				new String[] {rows.get(0)[0], rows.get(0)[1], rows.get(0)[2]});
			double min = Double.parseDouble(rows.get(0)[3]);
			small[step - 12] = Double.parseDouble(rows.get(0)[4]);
			assertTrue(min < small[step - 12] && small[step - 12] < Double.parseDouble(rows.get(0)[5]));
			assertTrue(est.getComplete(), "step " + step + " completes");
			Gui.click(Gui.find(est.getContentPane(), JButton.class, "OK"));
			assertFalse(est.isShowing());
		}
		assertTrue(new File("work/small_arch.est").exists());
		Gui.close(mf);

		// a design with wider data paths is estimated bigger at every level
		mf = Gui.start(design("wide", "64"));
		for (int step = 12; step <= 14; step++) {
			double typ = Double.parseDouble(estimate(step).get(0)[4]);
			assertTrue(typ > small[step - 12], typ + " > " + small[step - 12]);
		}
	}

	@Test
	void missingEngineSettingOrFailedResultShowItsMessage() throws Exception {
		mf = Gui.start(design("fails", "32"));
		// an engine without its result file setting
		mf.curDB.exchangePart("Estimation{BehaviorLevel{engine{bhvr{log", "");
		estimate(13);
		assertTrue(Gui.said("Can't get a value of Estimation{BehaviorLevel{engine{bhvr{log"),
			Gui.messages.toString());
		assertFalse(((SubFrame[]) Gui.get(mf, "menu"))[13].getComplete());

		// an estimator that can't read the design answers without Comment{Success}
		mf.curDB.exchangePart("Estimation{RTLevel{engine{rtl{action",
			"command estimate rtl " + new File(dir, "none.mid") + " work/fails_rtl.est");
		estimate(14);
		assertTrue(Gui.said("Estimation fails.\nPlease check work/fails_rtl.est"),
			Gui.messages.toString());
		assertFalse(((SubFrame[]) Gui.get(mf, "menu"))[14].getComplete());

		// the architecture level shows its error log instead
		mf.curDB.exchangePart("Estimation{ArchLevel{engine{arch{action",
			"command estimate arch " + new File(dir, "none.mid") + " work/fails_arch.est");
		estimate(12);
		assertTrue(Gui.said("Arc.Est Error Log"), Gui.messages.toString());
		assertFalse(((SubFrame[]) Gui.get(mf, "menu"))[12].getComplete());
		new File("meister/archest_err.log").delete();
	}
}
