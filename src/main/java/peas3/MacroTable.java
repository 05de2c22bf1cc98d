/*
 * Expands macro calls in an array of text lines, each line being a phase. Each macro is built from
 * a head such as NAME(a, b) and its body lines. A call written as NAME(args) is replaced by the
 * body, with the arguments put where the parameters stood, and a body of k lines is spread over
 * the calling line and the k-1 lines after it. The table runs its macros in the order they were
 * added, and each macro reads the previous one's output. Every piece written to a line is merged
 * so that leading wire declarations stay ahead of the other text, and the shared extendFlag, set
 * at the start of a run and cleared by any macro after it shows an error dialog, stops the
 * remaining work.
 */
package peas3;

import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class MacroTable {
	/**
	 * Holds at most alloc macros; slots from macroCnt on are null.
	 */
	private Macro[] macroList ;
	private int macroCnt = 0;
	/**
	 * True while an expansion run may continue; every Macro reads and clears it through the outer
	 * instance.
	 */
	private boolean extendFlag;

	public MacroTable(int alloc){
		macroList = new Macro[alloc];
		extendFlag = false;
	}
	
	/**
	 * Appends a macro with no variable text; the order of adding is the order in which extend
	 * applies the macros.
	 */
	public void add(String head ,String[] enti ){
		Macro p = new Macro(head, enti);
		macroList [macroCnt] = p ;
		macroCnt++;
	}
	

	/**
	 * Same, with text that variable_extend reports when this macro is called.
	 */
	public void add(String head ,String[] enti , String variablesentence){
		Macro p = new Macro(head, enti);
		p.setMacroVariable(variablesentence);
		macroList [macroCnt] = p ;
		macroCnt++;
	}

	/**
	 * Each macro reads the previous one's output. If a macro clears the flag, the loop stops and
	 * the partly expanded lines are returned, and getExtendFlag then reads false.
	 */
	public String[] extend( String [] ent ,String tabname ,String itemname){
		String[] newLine = ent ;
		setExtendFlag(true);
		for( int i = 0; i < macroCnt ;i++){
			newLine = macroList[i].extend(newLine, tabname,itemname );
			
			if( getExtendFlag()== false){
				break;
			}
		}		
		return newLine;
	}


	/**
	 * Expands the same way, but returns defSentence with the variable text of each macro that
	 * is called in at least one line appended, one per line, in table order.
	 */
	public String variable_extend( String [] ent ,String tabname ,String itemname , String defSentence ){
		String[] newLine = ent ;
		Vector maclist = new Vector();
		setExtendFlag(true);
		// Holds the lines as they were before each macro. A macro is called when its output differs
		// from the lines only tidied the way its extend tidies a line with no call.
		String[] temp = new String[newLine.length];
		// Copies the lines before each macro runs, so the check below compares against this
		// macro's own input.
		for( int i = 0; i < macroCnt ;i++){
			for( int j=0;  j < newLine.length ;j++)
				temp [j] = new String( newLine[j].toString() );
			
			newLine = macroList[i].extend(newLine, tabname,itemname );
			
			// Records index i once, at the first differing line; lines that the macro filled by
			// spreading a body over later phases count too.
			for( int j=0; j< newLine.length ;j++)
				if ( newLine[j].compareTo ( macroList[i].mergeMicroCode( temp[j], "" ) ) != 0){
					maclist.addElement( new Integer(i) );
					break;
				}			
							
			if( getExtendFlag()== false){
				break;
			}
		}
		
		// Example: with defSentence "" and macros 0 and 2 called with variables "v0" and "v2", the
		// result is "v0\nv2"; once defSentence is non-empty, empty variables are skipped.
		for( int i=0; i < maclist.size(); i++){
			if ( defSentence.length() == 0){
				defSentence = macroList[((Integer)maclist.elementAt(i)).intValue()].variable;
			}else {
				String str = macroList[((Integer)maclist.elementAt(i)).intValue()].variable;
				if( str.length() != 0) defSentence = defSentence + "\n"+ str;
			}			
		}
		return defSentence;
	}


	public void setExtendFlag(boolean s){
		extendFlag = s;
	}


	public boolean getExtendFlag(){
		return extendFlag ;
	}

	/**
	 * One macro: its name, its parameters, and its body lines stored with the parameter names cut
	 * out, plus the positions and parameter numbers at which arguments are put back.
	 */
	private class Macro{
		private String name ;
		/**
		 * Trimmed parameter names; the array holds 30, so a head with more throws.
		 */
		private String[] argv;
		private int argc=0;
		/**
		 * Body lines with every matched parameter occurrence removed.
		 */
		private String [] ent; 
		/**
		 * Number of occurrences removed from each body line.
		 */
		private int[] act;
		/**
		 * Per body line, a Vector of Integer positions in ent where arguments go, in ascending
		 * order; ano holds the matching parameter numbers.
		 */
		private Vector aix;
		private Vector ano;
		private String variable = "";

		/**
		 * The head must contain '(', since the name is everything before the first '('.
		 */
		private Macro(String head,String[] enti){
			argv = new String[30];
			int i = head.indexOf("(");

			name = head.substring(0,i);
			String arg = head.substring(i) ;

			// Splitting on '(', ',' and ')' turns "(a, b)" into a and b; "()" yields no tokens, so
			// argc is 0.
			StringTokenizer p = new StringTokenizer(arg,"(,)");
			while(p.hasMoreTokens() == true){
				String str = p.nextToken();
				argv[argc] = str.trim();
				argc++;
			}
			
			
			int entlen = enti.length;
			ent = new String[entlen];
			act = new int[entlen];
			aix = new Vector();
			ano = new Vector() ;			


			for(int ix=0; ix < enti.length ; ix++){
				act[ix]=0;

				Vector positions = new Vector();
				Vector argNos = new Vector();

				int site = 0;
				String str = enti[ix];
				int posi = -1;
				int argNo = -1;
				// Repeatedly finds the earliest whole-word parameter from site on, cuts it out and
				// records where it was. Example: head ADD(x, y) with body "r = x + y;" gives ent
				// "r =  + ;", positions 4 and 7, and parameter numbers 0 and 1.
				while( true){
					posi = -1; 
					argNo = -1;

					for( i = 0; i < argc;i++){
						
						int iLen = argv[i].length();
						int iPos = site;
						// Skips occurrences preceded by a letter or digit; position 0 has no
						// character before it and is kept, and -1 means none was found.
						while(true){
							iPos = str.indexOf(argv[i], iPos );
							if( iPos <= 0){
								break;
							}
							if( Character.isLetterOrDigit( str.charAt(iPos-1)) == false){
								break;
							}
							iPos++;
						}

						// Skips occurrences followed by a letter or digit, so parameter x does not
						// match inside xy.
						while( iPos >= 0 && iPos+ iLen < str.length() && Character.isLetterOrDigit( str.charAt(iPos+iLen)) == true){
							iPos++;
							while(true){
								iPos = str.indexOf(argv[i], iPos );
								if( iPos <= 0){
									break;
								}
								if( Character.isLetterOrDigit( str.charAt(iPos-1)) == false){
									break;
								}
								iPos++;
							}
						}
							

						// Keeps the smallest position over all parameters; on a tie the
						// lower-numbered parameter wins.
						if(posi < 0 || (iPos >= 0 && iPos < posi)){
							posi = iPos;
							argNo = i;
						}
					}

					if(posi < 0){
						ent[ix] = str;
						aix.addElement(positions);
						ano.addElement(argNos);
						break;
					}
					else{
						int iLen = argv[argNo].length();
						str = str.substring(0,posi) +
								str.substring(posi + iLen);
						positions.addElement(new Integer(posi));
						argNos.addElement(new Integer(argNo)) ;

						act[ix]++;
						// Searching resumes at the cut, because the text after it shifted left by
						// the parameter's length.
						site  = posi ;
					}

				}//while ent

			}

		}

		public void setMacroVariable(String s){
			variable = s;
		}



		/**
		 * Builds fresh output lines. Text outside calls is merged into the same line, and line q
		 * of each call's body is merged into line i+q. Scanning resumes after the call's closing
		 * ')', so several calls on one line are all expanded.
		 */
		private  String[] extend(String[] str, String tabname,String itemname){

			Pattern pt = Pattern.compile("\\s");

			String[] temp = new String[str.length];
			for( int i=0 ; i < str.length; i++ ) temp[i] = new String("");
			
			int iPos ;
			int i = 0;

			while(i< temp.length && getExtendFlag()== true ){
				int si = 0;
			 
				while( true ) {

					iPos = str[i].indexOf(name+"(", si);
					// cutArg gives -1 when the parentheses opened after the name are not balanced
					// on this line.
					if( iPos >= 0 && cutArg(str[i],iPos) < 0 ){
						JOptionPane.showMessageDialog(
								null,"Can't find ')' for end of macro '" + name + "'.\n" +
								" at phase " + (i+1)+" in "+itemname+" in "+tabname );
						setExtendFlag(false);
						iPos = -1;
					}
					// a macro call must be preceded by whitespace or start the line
					if( iPos > 0 && pt.matcher( str[i].substring( iPos - 1 , iPos)).matches() == false){
						iPos = -1;
					}

					// No further call, so the rest of the line is merged and the line is done.
					if( iPos < 0) {
						String cut = str[i].substring(si);
						if( cut.length() > 0) temp[i] = mergeMicroCode(cut, temp[i] );
					}
					else{
						String cut = str[i].substring(si, iPos);
						if( cut.length() > 0) temp[i] = mergeMicroCode(cut, temp[i] );
						
						// This is the '(' right after the name. Its matching ')' bounds the
						// argument text.
						int iParen = str[i].indexOf("(" , iPos);
						si = iParen;
						iParen  = cutArg(str[i], iParen);

						String[] expanded = extendArgs( str[i].substring(si + 1, iParen) , itemname,tabname,i+1);

						if( expanded == null) {
							setExtendFlag(false);
						}
						else if( i + expanded.length <= temp.length){
							for( int q = 0 ; q< expanded.length; q++){
								temp[i+q] = mergeMicroCode( expanded[q], temp[i+q] );
							}
							si = iParen+1;
							continue;
						}
						else{
							JOptionPane.showMessageDialog(
									null,"There isn't enough phase, for  macro expansion '" + name +"'.\n" +
									" at phase " + (i+1)+" in "+itemname+" in "+tabname );
							setExtendFlag(false);
						}
					}
					// Reached after a plain remainder or an error; the outer loop moves on to the
					// next line.
					break;
				}
				i++;
			}
			return temp;
		}


		/**
		 * Returns the index of the ')' that balances the first '(' at or after si, skipping
		 * double-quoted text, and -1 when none balances. Example: "ADD(f(1), 2) z" from 0 gives
		 * the index of the ')' after 2.
		 */
		private int cutArg(String s,int si){
			int i,br=0;;
			for(i = si ; i< s.length(); i++ ){
				char ch = s.charAt(i);
				if ( ch == '('  ) br++;
				else if ( ch == ')' ) {
					br--;
					if( br == 0) return i;
				}
				else if( ch=='"'){
					while(i<s.length()-1){
						i++;
						if(s.charAt(i)=='"' ) break;
					}
					// A quote left open, or closed on the last character, ends the scan, since no
					// ')' can follow it.
					if( i>=s.length()-1){
						br = -1;
						break;
					}
				}
			}
			if (br == 0) return -1;
			else return -1;
		}

		/**
		 * Index of the next '"' at or after si, or -1; backslashes get no special treatment.
		 */
		private int doubleToEnd(String s,int si){
			int i;
			for(i = si ; i< s.length(); i++ ){
				char ch = s.charAt(i);
				if ( ch == '"'  ) return i;
			}
			return -1;
		}

		/**
		 * Returns the ')' closing a group whose '(' lies just before si, stepping over quoted text
		 * and nested (), {} and [] groups. A stray '}' or ']', or reaching the end, gives -1.
		 */
		private int smallToEnd(String s,int si){
			int i;

			for(i = si ; i< s.length(); i++ ){
				char ch = s.charAt(i);
				if ( ch == ')'  ) return i;
				else if ( ch == '"'  ){
					int a = doubleToEnd(s,i+1);
					if( a < 0) return -1;
					i=a;
				}
				else if ( ch == '('  ){
					int a = smallToEnd(s,i+1);
					if( a < 0) return -1;
					i=a;
				}
				else if ( ch == '{'  ){
					int a = middleToEnd(s,i+1);
					if( a < 0) return -1;
					i=a;
				}
				else if ( ch == '['  ){
					int a = largeToEnd(s,i+1);
					if( a < 0) return -1;
					i=a;
				}
				else if ( ch == '}' || ch == ']'  ){
					return -1;
				}
			}
			return -1;
		}

		/**
		 * Same walk as smallToEnd, closing on '}' and failing on a stray ')' or ']'.
		 */
		private int middleToEnd(String s,int si){
			int i;

			for(i = si ; i< s.length(); i++ ){
				char ch = s.charAt(i);
				if ( ch == '}'  ) return i;
				else if ( ch == '"'  ){
					int a = doubleToEnd(s,i+1);
					if( a < 0) return -1;
					i=a;
				}
				else if ( ch == '('  ){
					int a = smallToEnd(s,i+1);
					if( a < 0) return -1;
					i=a;
				}
				else if ( ch == '{'  ){
					int a = middleToEnd(s,i+1);
					if( a < 0) return -1;
					i=a;
				}
				else if ( ch == '['  ){
					int a = largeToEnd(s,i+1);
					if( a < 0) return -1;
					i=a;
				}
				else if ( ch == ')' || ch == ']'  ){
					return -1;
				}
			}
			return -1;
		}

		/**
		 * Same walk as smallToEnd, closing on ']' and failing on a stray ')' or '}'.
		 */
		private int largeToEnd(String s,int si){
			int i;

			for(i = si ; i< s.length(); i++ ){
				char ch = s.charAt(i);
				if ( ch == ']'  ) return i;
				else if ( ch == '"'  ){
					int a = doubleToEnd(s,i+1);
					if( a < 0) return -1;
					i=a;
				}
				else if ( ch == '('  ){
					int a = smallToEnd(s,i+1);
					if( a < 0) return -1;
					i=a;
				}
				else if ( ch == '{'  ){
					int a = middleToEnd(s,i+1);
					if( a < 0) return -1;
					i=a;
				}
				else if ( ch == '['  ){
					int a = largeToEnd(s,i+1);
					if( a < 0) return -1;
					i=a;
				}
				else if ( ch == ')' || ch == '}'  ){
					return -1;
				}
			}
			return -1;
		}


		/**
		 * Splits arg at top-level commas, stepping over quotes and bracketed groups so that "x,
		 * f(a,b)" gives x and f(a,b), then builds the body lines with the arguments in place. Any
		 * bracket, quote or count error shows a dialog and returns null.
		 */
		private String[] extendArgs( String arg, String itemname,String tabname, int phase){
			String[] ext = new String[ent.length] ;
			int si=0;
			int argno=0;
			if( argc> 0 ){
				String[] argvs = new String[argc];
				int i = 0;
				while( i < arg.length()){
					char ch = arg.charAt(i);
					if ( ch== ','){

						// Checked before storing, so a surplus comma reports an error instead of
						// writing past argvs.
						if( (argno+1) >= argc ){
							JOptionPane.showMessageDialog(
									null,"Count of arguments must be "+argc+", for macro '" + name + "'.\n" +
									" at phase" + phase+" in "+itemname+" in "+tabname );
							return null;
						}
						argvs[argno] = arg.substring(si,i);
						si=i+1;
						argno++;
					}
					else	if ( ch=='"'  ){
						int a = doubleToEnd( arg, i+1);
						if( a < 0) {
							JOptionPane.showMessageDialog(
									null,"'\"' isn't closed by '\"' , In using macro '" + name + "'.\n" +
									" at phase"  + phase+" in "+itemname+" in "+tabname );
							return null;
						}
						i=a;
					}
					else	if ( ch=='(' ){
						int a = smallToEnd( arg, i+1);
						if( a < 0){
							JOptionPane.showMessageDialog(
									null,"'(' isn't closed by ')' ,"+ " In using macro '" + name + "'.\n" +
									" at phase"  + phase+" in "+itemname+" in "+tabname );
							return null;
						}
						i=a;
					}
					else	if ( ch=='{'  ){
						int a = middleToEnd( arg, i+1);
						if( a < 0) {
							JOptionPane.showMessageDialog(
									null,"'{' isn't closed by '}' ,"+ " In using macro '" + name + "'.\n" +
									" at phase"   + phase+" in "+itemname+" in "+tabname );
							return null;
						}
						i=a;
					}
					else	if ( ch=='['  ){
						int a = largeToEnd( arg, i+1);
						if( a < 0){
							JOptionPane.showMessageDialog(
									null,"'[' isn't closed by ']' "+ "In using macro '" + name + "'.\n" +
									" at phase"  + phase+" in "+itemname+" in "+tabname );
							return null;
						}
						i=a;
					}
					else if ( ch==')' ){
						JOptionPane.showMessageDialog(
								null,"There isn't '(' "+ "but closed by ')' , In using macro '" + name + "'.\n" +
								" at phase"   + phase+" in "+itemname+" in "+tabname );
						return null;
					}
					else if ( ch=='}' ){
						JOptionPane.showMessageDialog(
								null,"There isn't '{' "+ "but closed by '}' , In using macro '" + name + "'.\n" +
								" at phase"   + phase+" in "+itemname+" in "+tabname );
						return null;
					}
					else if ( ch==']' ){
						JOptionPane.showMessageDialog(
								null,"There isn't '[' "+ "but closed by ']' , In using macro '" + name + "'.\n" +
								" at phase"   + phase+" in "+itemname+" in "+tabname );
						return null;
					}
					i++;
				}


				// The text after the last comma is the last argument. An empty list yields one
				// empty argument, so a one-parameter macro accepts NAME().
				argvs[argno] = arg.substring(si,arg.length());
				if( (argno+1) != argc){
					JOptionPane.showMessageDialog(
							null,"Count of arguments must be "+argc+", for macro '" + name + "'.\n" +
							" at phase"  + phase+" in "+itemname+" in "+tabname);
					return null;
				}

				for(i=0; i < argc; i++)
					argvs[i] = argvs[i].trim();

				// Rebuilds each line by alternating cut-out text and arguments: with positions 4
				// and 7, the arguments a1 and b turn "r =  + ;" into "r = a1 + b;".
				for(i =0; i < ent.length &&ent[i] != null ; i++){
					int site = 0;
					String str = "";
					for( int j = 0; j < act[i] ;j++){
						Vector positions = (Vector) aix.elementAt(i);
						Vector argNos = (Vector) ano.elementAt(i);
						str = str
								+ent[i].substring(site, ((Integer)(positions.elementAt(j))).intValue())
								+argvs[((Integer)argNos.elementAt(j)).intValue()];
						site = ((Integer)positions.elementAt(j)).intValue();
					}

					ext[i] = str + ent[i].substring(site);
				}

			}
			else{
				// A macro without parameters ignores whatever is written between its parentheses.
				for(int i =0; i < ent.length &&ent[i] != null; i++){
					ext[i] = ent[i];
				}
			}
			return ext;

		}


 		/**
 		 * Appends new text n after old text o and keeps both sets of leading wire declarations on
 		 * top. Example: o "wire a;\nx=1;" and n "wire b;\ny=2;" give "wire a;\nwire
 		 * b;\n\nx=1;\ny=2;". Two empty inputs give "".
 		 */
 		String mergeMicroCode( String n, String o){
			String[] newSplit = splitMicrocode( n.trim() );
			if ( newSplit == null ) return null;
			String[] oldSplit = splitMicrocode( o.trim() );
			if ( oldSplit == null ) return null;


			newSplit[0] = oldSplit[0] + "\n" + newSplit[0];
			newSplit[0] = newSplit[0].trim() ;
			newSplit[1] = oldSplit[1] + "\n" + newSplit[1];
			newSplit[1] = newSplit[1].trim() ;


			return (newSplit[0] + "\n\n" + newSplit[1]).trim() ;
		}


		/**
		 * Returns {declarations, rest}, where declarations is the run of leading statements that
		 * begin with wire, up to the last such ';'. Text not starting with wire gives an empty
		 * first part, and a wire statement with no ';' puts everything in the first part.
		 */
		String[] splitMicrocode( String s){
			String[] ret = new String[2];
			int i = 0;
			int k = getNextTokenStart(s, i);
			int j = -1 ;
			if ( k == -1 ){
				ret[0] = "";
				ret[1] = s;
				return ret;
			}
			if ( s.indexOf( "wire", k) != k){
				ret[0] = "";
				ret[1] = s;
				return ret;
			}
			else {
				while( k < s.length() ){
					j = s.indexOf( ';', k);
					if ( j == -1 ){
						ret[0] = s ;
						ret[1] = "";
						return ret;
					}
					// Comments and whitespace are skipped before testing whether the next
					// statement also begins with wire.
					k = getNextTokenStart(s, j+1);
					if ( k == -1 ) break;
					if ( s.indexOf( "wire", k) != k)break;

				}
			}
			ret[0] = s.substring(0, j+1).trim() ;
			int a = j+1;
			if ( a == -1) {
				 System.out.println("cursor == -1" + s);
				ret[1] = "";
			}
			else			
				ret[1] = s.substring( j+1 ).trim() ;
			return ret;
		}

		/**
		 * Returns the index of the first non-whitespace character at or after start, skipping line
		 * and block comments; returns -1 if nothing remains.
		 */
		int getNextTokenStart( String s, int start){
			int i = start;
			// Set after one '/'; if anything but '/' or '*' follows, that '/' itself starts the
			// token, hence i-1.
			boolean slash2 = false;
			for ( ; i< s.length(); i++ ){
				char ch = s.charAt(i);
				if ( ch == '/'){
					if ( slash2 == false)
						slash2 = true;
					else {
						slash2 = false;
						// A line comment with no newline after it leaves nothing, so the result is
						// -1.
						i = s.indexOf( '\n' , i);
						if ( i == -1 ) return i;
					}
				}
				else if ( slash2 == true){
					if ( ch == '*') {
						slash2 = false;
						i = s.indexOf("*/" , i) + 1;
						if ( i == 0) return -1;
					}
					else return i-1;
				}
				else if ( Character.isWhitespace(ch) == false){
					slash2 = false;
					break;
				}
			}
			if ( slash2 == true) return i-1;
			if ( i== s.length() ) return -1;
			return i;
		}
	}
}
