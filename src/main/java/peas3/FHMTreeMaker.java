/*
 * Builds an FHMTreeNode hierarchy from text in which each line is a node and its leading spaces
 * give its depth. Each node becomes the last child of the most recent node one level up.
 */
package peas3;

import java.util.StringTokenizer;

public class FHMTreeMaker{
	public final String FHM_INDENT=" ";
	private FHMTreeNode root;

	public FHMTreeMaker(String lS){
		traceString(lS);
	}
	public FHMTreeNode getFHMTree(){
		return root;
	}		
	
	public void traceString(String lS){
		this.root=new FHMTreeNode();
		this.root.setName(new String("root"));
		
		StringTokenizer st;
		FHMTreeNode tmp;

		st=new StringTokenizer(lS,"\n");
		while(st.hasMoreTokens()){
			String str=st.nextToken();
			
			int index=0;
			// Lines starting with "--" and blank lines are skipped; a line of just "." ends
			// parsing.
			if(str.startsWith("--") || str.trim().length()==0)continue;
			if(str.trim().compareTo(".")==0)break;
			
			/*Calculate depth from leading indentation*/
			int depth=0;
			// Counts leading single spaces: "  b" has depth 2.
			for(;(index=str.indexOf(FHM_INDENT,depth))!=-1 && index<depth+FHM_INDENT.length();depth+=FHM_INDENT.length());
			
			
			tmp=new FHMTreeNode();
			tmp.setName(str.trim());
			
			FHMTreeNode nod=root;
			// Goes down through the last child at each level to find the parent.
			for(int i=0;i<depth;i++)nod=nod.lastItem();
			nod.addItem(tmp);
			
		}
		
	}
}
