/*
 * Runs the generation steps 8 to 11 and the estimation steps 12 to 14 of the main window against a
 * design whose design steps are all complete. Each test builds that design from the default design
 * text by string replacement, starts the main window on it, and clicks a step button with Execute
 * queued for the engine choice. Results are read from the step window's log, its estimate rows,
 * its complete flag, Gui's messages and the files written under work/. Error tests first edit
 * engine settings in mf.curDB, and the last test talks to Engine.remote through a local socket.
 */
package peas3;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The generation and estimation steps, run with the stand-in generator and estimator of stubs/
 * on PATH.
 */
class EngineStepsTest {

	/**
	 * Each test gets a new directory for its design and result files.
	 */
	@TempDir
	File dir;

	/**
	 * Closed after each test; a test that starts a second design closes the first itself.
	 */
	private MainFrame mf;

	@AfterEach
	void tearDown() throws Exception {
		Gui.close(mf);
	}

	/** The new design with every design step marked complete and the compiler in use. */
	private String design(String name, String dataWidth) throws Exception {
		// Each replace acts only where the default text holds that exact substring. Together they
		// set the data width, turn the compiler on, name the project name + "cpu", add clk and rst
		// ports, register file instance RF, type R and instructions add and sub, and some
		// behaviour code.
		String text = PeasDB.DEFAULT_DESIGN_STR.replace("MAXDataBitWidth{select{32}}",
			"MAXDataBitWidth{select{" + dataWidth + "}}")
			.replace("UseCompiler{select{No}}", "UseCompiler{select{Yes}}")
			.replace("Projectname{select{sample}}", "Projectname{select{" + name + "cpu}}")
			.replace("  Entity{}", "  Entity{1{valid{true}name{clk}type{in}entity{1}attribute{clock}}"
				+ "2{valid{true}name{rst}type{in}entity{1}attribute{reset}}}")
			.replace("  Instance{}", "  Instance{RF{valid{true}Simulation{Behavior}Synthesis{Gate}class{name{regfile}modelpath{}use{Register File}"
				+ "parameter{}}Comment{}}}")
			.replace("  InstructionType{}\n  Instruction{}", "  InstructionType{R  #1{Valid{true}Name{R}Entity{"
				+ "1{MSB{31}LSB{26}FieldType{OP-code}FieldAttr{dont_care}Value{op}Addr_mode{}Operand_Name{}Element{}Reg_class{}}"
				+ "2{MSB{25}LSB{0}FieldType{Operand}FieldAttr{dont_care}Value{rs}Addr_mode{RDirect}Operand_Name{rs}"
				+ "Element{Resource}Reg_class{GPR}}}BaseProcessor{false}}}\n  Instruction{" + inst("add", 1)
				+ inst("sub", 2) + "}")
			.replace("    COMMON{}", "    COMMON{variable{}1{pc = pc + 4;}2{}}")
			.replace("  Instruction{}\n  Exception{}", "  Instruction{add  #1{id{1}variable{}1{r = a + b;}2{}3{}}}\n"
				+ "  Exception{}");
		// Relies on each listed section opening with its Complete{OFF} line indented by two
		// spaces, right after the brace.
		for (String section : new String[] {"AbsLevelArch", "ResourceDecl", "StorageSpec",
				"EntityDecl", "InstructionDecl", "CdefinitionDecl", "OperationDesc", "MOD"}) {
			text = text.replace(section + "{\n  Complete{OFF}", section + "{\n  Complete{ON}");
		}
		File f = new File(dir, name + ".pdb");
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}

	private static String inst(String name, int id) {
		// For example, inst("sub", 2) gives "sub  #1{Type{R
		// #1}Valid{true}Name{sub}Id{2}EditField{1{000002}2{rs}}Format{sub
		// rs}BaseProcessor{false}}".
		return name + "  #1{Type{R  #1}Valid{true}Name{" + name + "}Id{" + id + "}EditField{1{00000" + id
			+ "}2{rs}}Format{" + name + " rs}BaseProcessor{false}}";
	}

	/** Clicks the step's button and executes its first engine; returns the step's window. */
	private SubFrame run(int step) throws Exception {
		// The button must be enabled; the queued Execute answers the engine dialog, and menu[step]
		// is the window the step opened.
		JButton[] btn = (JButton[]) Gui.get(mf, "btn");
		assertTrue(btn[step].isEnabled(), btn[step].getText());
		Gui.answer("Execute");
		Gui.click(btn[step]);
		Gui.settle();
		return ((SubFrame[]) Gui.get(mf, "menu"))[step];
	}

	/** The log a generation step shows. */
	private String shownLog(SubFrame gen) {
		// A generation window's log is the first JTextArea in it.
		return Gui.find(gen.getContentPane(), JTextArea.class, null).getText();
	}

	@Test
	void modelAndIssGenerationWriteTheMidFileRunTheGeneratorAndShowItsLog() throws Exception {
		mf = Gui.start(design("gen", "32"));
		// Step 8 is the HDL model generation.
		SubFrame model = run(8);
		String log = shownLog(model);
		assertTrue(log.contains("Generator: HDL model (VHDL)"), log);
		assertTrue(log.contains("Processor: gencpu") && log.contains("Ports: clk(in,1) rst(in,1)"), log);
		assertTrue(log.contains("Instruction types: R") && log.contains("Instructions: add sub")
			&& log.contains("Resources: RF"), log);
		// Output goes to work/ under the current directory, not to the test's temporary directory.
		assertTrue(new File("work/gen.mid").exists() && new File("work/gen.vhd").exists());
		String mid = new String(Files.readAllBytes(new File("work/gen.mid").toPath()), "UTF-8");
		// The five pipeline stages come from the default design text, which design leaves
		// untouched.
		assertTrue(mid.contains("stage{stage1{\"IF,1,fetch\"},\nstage2{\"ID,1,decode & register_read\"},\n"
			+ "stage3{\"EX,1,exec\"},\nstage4{\"MEM,1,memory_read & memory_write\"},\nstage5{\"WB,1,register_write\"}}"), mid);
		assertTrue(model.getComplete());
		Gui.click(Gui.find(model.getContentPane(), JButton.class, "OK"));

		SubFrame iss = run(9);
		assertTrue(shownLog(iss).contains("Generator: instruction-set simulator"), shownLog(iss));
		assertTrue(iss.getComplete());
	}

	@Test
	void assemblerAndToolsGenerationWriteTheCAndModFiles() throws Exception {
		mf = Gui.start(design("sw", "32"));
		SubFrame asm = run(10);
		String log = shownLog(asm);
		assertTrue(log.contains("Generator: assembler") && log.contains("C data types: char short int long"), log);
		assertTrue(new File("work/sw.c").exists() && new File("work/sw.mod").exists());
		assertTrue(asm.getComplete());
		Gui.click(Gui.find(asm.getContentPane(), JButton.class, "OK"));

		// the tools generator runs in the background and is checked every 30 s
		SubFrame sw = run(11);
		// Polls up to 80 times at 500 ms, 40 seconds in all, for the message that says the tools
		// generator ended.
		for (int i = 0; i < 80 && !Gui.said("Finished!"); i++) Thread.sleep(500);
		Gui.settle();
		assertTrue(shownLog(sw).contains("Generator: software development tools"), shownLog(sw));
		assertTrue(sw.getComplete());
	}

	@Test
	void generationErrorPathsShowTheirMessages() throws Exception {
		mf = Gui.start(design("bad", "32"));
		// With the action emptied, the step cannot find which generator to run.
		mf.curDB.exchangePart("Generation{Model{engine{hdl{action", "");
		run(8);
		assertTrue(Gui.said("Can't get a generator information."), Gui.messages.toString());

		// A program that does not exist is reported with code -1.
		mf.curDB.exchangePart("Generation{ISSmodel{engine{iss{action", "command no_such_generator x");
		run(9);
		assertTrue(Gui.said("External program  no_such_generator x terminated with code -1"),
			Gui.messages.toString());

		// The generator gets a design file that does not exist, so it fails, and the message
		// points at its log.
		mf.curDB.exchangePart("Generation{ISSmodel{engine{iss{action",
			"command generate iss " + new File(dir, "none.mid") + " work/bad_iss.log");
		run(9);
		assertTrue(Gui.said("Generation fails.\nPlease check work/bad_iss.log"), Gui.messages.toString());
		assertFalse(((SubFrame[]) Gui.get(mf, "menu"))[9].getComplete());
	}

	/** Clicks the step's button, executes the first engine; returns each goal's fields. */
	private List<String[]> estimate(int step) throws Exception {
		SubFrame est = run(step);
		List<String[]> rows = new ArrayList<String[]>();
		// Each goal row is a panel whose class name ends in EstItem; its text fields are read in
		// component order.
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
		// small[step - 12] keeps each level's typical area for comparison with the 64-bit design.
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
			// The typical estimate must lie strictly between the minimum and the maximum.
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
		// Removes the error log file so that it does not carry over into other tests.
		new File("meister/archest_err.log").delete();
	}

	@Test
	void aGeneratorThatPrintsMuchAndThenFailsIsReportedAsFailed() throws Exception {
		// more output than a pipe holds, then exit code 1; the log setting names a file that is there
		File big = new File(dir, "big.log");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 20000; i++) text.append("line ").append(i).append('\n');
		Files.write(big.toPath(), text.toString().getBytes("UTF-8"));
		// cat prints the big file, then exits with 1 because the second file does not exist.
		String loud = "cat " + big + " " + new File(dir, "none");
		mf = Gui.start(design("loud", "32"));
		mf.curDB.exchangePart("Generation{ISSmodel{engine{iss{action", "command " + loud);
		mf.curDB.exchangePart("Generation{ISSmodel{engine{iss{log", big.getPath());
		try {
			// run(9) runs on another thread and the test fails after 60 seconds instead of
			// hanging.
			assertTimeoutPreemptively(Duration.ofSeconds(60), () -> run(9));
		} finally {
			// a generator left blocked would hold the event thread for the tests after this one
			ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
		}
		assertTrue(Gui.said("External program  " + loud + " terminated with code 1"), Gui.messages.toString());
		assertFalse(((SubFrame[]) Gui.get(mf, "menu"))[9].getComplete());

		// the tools generator runs in the background and is checked every 30 s
		mf.curDB.exchangePart("SW_Generation{SWmodel{engine{sw{action", "SW_command " + loud);
		mf.curDB.exchangePart("SW_Generation{SWmodel{engine{sw{log", big.getPath());
		SubFrame sw = run(11);
		// Polls up to 40 seconds for the background check to report the failed program.
		for (int i = 0; i < 80 && !Gui.said("External program " + loud); i++) Thread.sleep(500);
		assertTrue(Gui.said("External program " + loud + " terminated with code 1"), Gui.messages.toString());
		assertFalse(sw.getComplete());
	}

	@Test
	void anSwCommandEngineWithoutItsDesignSettingShowsItsMessage() throws Exception {
		mf = Gui.start(design("nodes", "32"));
		// An engine that uses SW_command in the HDL model step lacks a design setting, so the step
		// reports the missing path and its window ends CLOSED.
		mf.curDB.exchangePart("Generation{Model{engine{hdl", "title{HDL Generator}"
			+ "action{SW_command generate asm work/nodes.c work/nodes.mod work/nodes_hdl.log}log{work/nodes_hdl.log}");
		SubFrame model = run(8);
		assertTrue(Gui.said("Generation { Model { engine { hdl { design"), Gui.messages.toString());
		assertEquals(SubFrame.CLOSED, model.getStatus());

		mf.curDB.exchangePart("SW_Generation{SWmodel{engine{sw", "title{SW Tools}"
			+ "action{SW_command generate sw work/nodes.c work/nodes.mod work/nodes_sw.log}log{work/nodes_sw.log}");
		SubFrame sw = run(11);
		assertTrue(Gui.said("SWmodel{engine { sw { design"), Gui.messages.toString());
		assertEquals(SubFrame.CLOSED, sw.getStatus());
	}

	@Test
	void aDesignWithTwoDataSizesAndAnEntintPropertyIsWrittenWhole() throws Exception {
		// C data types of 8 and 16 bits give six macro names; an architecture property of one number
		File f = new File(design("half", "16"));
		// Sizes of 32 become 16, so only 8- and 16-bit types remain; the 31to0 macros are dropped
		// from the list, and a Burst property of method entint with value 4 is put before
		// Priority.
		String text = new String(Files.readAllBytes(f.toPath()), "UTF-8").replace("size{32}", "size{16}")
			.replace(", Int31to0, SInt31to0, UInt31to0,", ",")
			.replace("  Priority{", "  Burst{midTitle{Burst}label{Burst}method{entint}unit{}select{4}}\n  Priority{");
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		mf = Gui.start(f.getPath());
		SubFrame asm = run(10);
		assertTrue(asm.getComplete(), Gui.messages.toString());
		String c = new String(Files.readAllBytes(new File("work/half.c").toPath()), "UTF-8");
		// The macro list must end with UInt15to0, followed by C_ckf_prototype, with nothing
		// between them.
		assertTrue(c.contains("UInt15to0{sign{u}type{char,short,short2}}\n}\n\nC_ckf_prototype{"), c);
		String mod = new String(Files.readAllBytes(new File("work/half.mod").toPath()), "UTF-8");
		assertTrue(mod.contains("Burst{\"4\",\"\"}},\n\nPort_declaration{"), mod);
	}

	@Test
	void anEstimateOfNoneInCapitalsIsDrawnWithoutItsMarker() throws Exception {
		File result = new File(dir, "none.est");
		Files.write(result.toPath(), "result{AreaMin{None{}gate{}}AreaTyp{NONE{}gate{}}AreaMax{None{}gate{}}Comment{Success}}\n"
			.getBytes("UTF-8"));
		mf = Gui.start(design("none", "32"));
		mf.curDB.exchangePart("Estimation{BehaviorLevel{engine{bhvr{action", "load");
		mf.curDB.exchangePart("Estimation{BehaviorLevel{engine{bhvr{log", result.getPath());
		final SubFrame est = run(13);
		assertTrue(est.isShowing(), Gui.messages.toString());
		// Painting onto an offscreen image runs the meter's drawing code; the test passes if
		// painting throws nothing.
		Gui.onEdt(() -> est.getContentPane().paint(
			new BufferedImage(est.getWidth(), est.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics()));
	}

	@Test
	void theModelServerExchangeClosesItsConnectionAndEndsWhenTheServerHangsUp() throws Exception {
		// Port 0 picks a free port on the loopback address; the backlog of 2 covers the two
		// connections.
		try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			// accept gives up after 10 seconds, so the server thread cannot wait forever.
			server.setSoTimeout(10000);
			final boolean[] closed = new boolean[1];
			Thread fhm = new Thread(() -> {
				try {
					// the first exchange ends with its code; the second connection is closed mid-reply
					for (String reply : new String[] {".\n1000\n.\n", ".\n10"}) {
						try (Socket s = server.accept()) {
							s.setSoTimeout(5000);
							InputStream in = s.getInputStream();
							OutputStream out = s.getOutputStream();
							// The request is read in one call of up to 256 bytes; its content is
							// not checked.
							in.read(new byte[256]);
							out.write(reply.getBytes("UTF-8"));
							out.flush();
							// A read of -1 after the full reply shows that the client closed its
							// end of the connection.
							if (reply.endsWith(".\n")) closed[0] = in.read() < 0;
						}
					}
				} catch (Exception e) {
					// the test's asserts tell
				}
			});
			fhm.start();
			String host = server.getInetAddress().getHostAddress();
			// ok[0] holds the whole reply text of the first exchange.
			String[] ok = Engine.remote(null, host, server.getLocalPort(), new String[] {"list"});
			assertEquals(".\n1000\n.\n", ok[0]);
			// The second call must return within 30 seconds and gives null when the server hangs
			// up mid-reply.
			String[] cut = assertTimeoutPreemptively(Duration.ofSeconds(30),
				() -> Engine.remote(null, host, server.getLocalPort(), new String[] {"list"}));
			assertNull(cut);
			fhm.join(10000);
			assertTrue(closed[0], "the first connection is closed after its reply");
		}
	}
}
