/*
 * Static helpers that read a whole file into a String and write a String to a file, logging each
 * success through SubFrame.outLog. Errors are returned as message text instead of being thrown.
 */
package peas3;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileIF{

	public static String load(String filePath){
		return FileIF.load(new File(filePath));
	}
	public static String load(File file){
		FileReader fr;
		StringBuffer stb=new StringBuffer();
		char[] c=new char[50000];
		int len;
		String result;

		try{
			fr=new FileReader(file);
			// Reads in chunks of up to 50000 characters until read returns -1.
			while((len=fr.read(c,0,c.length))!=-1){
				stb.append(c,0,len);
			}
			fr.close();
			result=stb.toString();
			SubFrame.outLog("Load file \""+file.getName()+"\".");
		}catch(IOException e){
			// On failure the message is returned in place of the content, so callers get it as if
			// it were file text.
			result="Could not load file: "+file.getName();
		}
		return result;
	}

	public static String save(String filePath,String message){
		return save(new File(filePath),message);
	}
	public static String save(File file,String message){
		// Stays "" on success; an error message otherwise.
		String result="";
		FileWriter fw;
		int len=message.length(),i;
		final int AUNIT=0x100;
		/*Write in blocks of AUNIT characters*/
		try{
			fw=new FileWriter(file);
			// Writes whole 256-character blocks, then the remainder: 600 characters go out as two
			// blocks (512) and then 88.
			for(i=0;i<len/AUNIT;i++)
				fw.write(message.substring(i*AUNIT,(i+1)*AUNIT));
			if(len%AUNIT>0)	fw.write(message.substring((i)*AUNIT));
			fw.close();
			SubFrame.outLog("Save file \""+file.getName()+"\".");
		}catch(IOException e){
			result="Could not write file: "+file.getName();
			System.out.println(e);
		}
		return result;
	}
}
