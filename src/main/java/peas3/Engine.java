package peas3;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import javax.swing.JOptionPane;

public class Engine
{
	//----------------------------------------------------------------------
	static public int TIME_LIMIT = 10000;

	//----------------------------------------------------------------------
	static public String[] remote(
		Frame frame,
		String host,
		int port,
		String[] commands)
	{
		byte[] buf = new byte[256];

		MessageDialog dlg = null;
		if (frame != null)
			dlg = new MessageDialog(frame, MessageDialog.BT_NONE);
		// Entries after the first null or empty command stay null.
		String[] ret = new String[commands.length];
		try (Socket s = new Socket(host, port)) {
			s.setSoTimeout(TIME_LIMIT);

			for (int k = 0; k < commands.length; k++) {
				if (commands[k] == null || commands[k].length() == 0)
					break;

				// fhmMode の時だけ
				// fhmのコマンドをconsole log windowに表示する。
				if (app.fhmMode) {
					System.out.println("---------------------------");
					System.out.println("===========================");
					System.out.println("com["+k+"]="+commands[k]);
					System.out.println("***************************");
				}
				
				// 命令を送信
				DataOutputStream os =
					new DataOutputStream(
						new BufferedOutputStream(s.getOutputStream()));
				os.writeBytes(commands[k]);
				os.flush();

				// 応答を待ってループ
				DataInputStream is =
					new DataInputStream(new BufferedInputStream(s.getInputStream()));
				ret[k] = "";
				int beg = -1;
				// Reads until the reply holds a "." marker line and, after it, text that ends with
				// "\n.". Example: ".\n1000\n.\n" gives beg 1 and stops.
				for (int cnt=0;; cnt++) {
					// 応答内容をbuffに取り込む
					int len = is.read(buf);
					if(len < 0) throw new IOException("FHM server closed the connection before the end of its reply.");
					String read= new String(buf, 0, len);

					// fhmからの応答内容をconsole log windowに表示する。
					if (app.fhmMode) {
						if ( cnt > 0  ) System.out.println("---------------------------");
						System.out.println("["+k+"]="+read);
					}
					
					// 最後まで読み込んだら応答内容の取り出しへ抜ける
					ret[k] += read;
					beg = -1;
					if (ret[k].startsWith(".")) {
						beg = 1;
					}else {
						int wk = ret[k].indexOf("\n.");
						if (wk != -1) {
							beg = wk + 2;
						}else {
							continue;
						}
					}
					if (beg >= 1) {
						String tmp = ret[k].substring(beg);
						if (tmp.trim().endsWith("\n.")) break;
					}
				}
				
				// 終了コードチェック
				String fin = ret[k].substring(beg, ret[k].lastIndexOf("\n.")).trim();
				if (fin.length() == 0) {
					JOptionPane.showMessageDialog(
						frame,
						"Can't receive termination code from FHM server, for follow command.\n"
						+ commands[k]);
				}
				else if (fin.compareTo("1000") != 0) {
					JOptionPane.showMessageDialog(
						frame,
						"Illegal termination code "
						+ fin
						+ " was received from FHM server, for follow command.\n"
						+ commands[k]);
				}
			}
			if (frame != null)
				dlg.dispose();
			return ret;
		} catch (Exception exception) {
			if (frame != null)
				dlg.dispose();
			System.out.println(exception);
			return null;
		}
	}

	//----------------------------------------------------------------------
	static public String[] remote(
		Frame frame,
		String host,
		int port,
		String command,
		String file)
	{
		String[] commands = new String[1];
		// Sent as a single command: command text, a dot, then the file.
		commands[0] = new String(command + "." + file);
		return remote(frame, host, port, commands);
	}

	//----------------------------------------------------------------------
	static public int local(Frame frame, String command)
	{
		MessageDialog dlg = null;
		if (frame != null)
			dlg = new MessageDialog(frame, MessageDialog.BT_NONE);
		int ret = 0;
		java.lang.Process process = null;
		try {
			// Nothing reads the command's output, so it is discarded and can't fill a pipe.
			process = new ProcessBuilder(command.trim().split("\\s+"))
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		} catch (IOException exception) {
			System.out.println(exception);
			ret = -1;
		}
		if (process != null) {
			try {
				ret = process.waitFor();
			} catch (Exception exception) {
				System.out.println(exception);
				ret = -1;
			}
		}
		if (frame != null)
			dlg.dispose();
		
		return ret;
	}
}
