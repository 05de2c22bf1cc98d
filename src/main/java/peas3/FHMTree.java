/*
 * A JTree whose model setFHMTree rebuilds from an FHMTreeNode hierarchy. It also keeps a selected
 * name and path that callers set and read; these are separate from the JTree's own selection.
 */
package peas3;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class FHMTree extends JTree{
	DefaultTreeModel	model;
	DefaultMutableTreeNode		root;
	
	private String name,path;
	
	public FHMTree(){
		super();
		// Placeholder root until setFHMTree builds a real one.
		root=new DefaultMutableTreeNode("root");
	}
	
	public void setNotSelectedItem(){
		name=path=null;
	}
	public String getSelectedName(){
		return name;
	}
	public String getSelectedPath(){
		return path;
	}
	
	public void setSelectedName(String val){
		if(val==null)name=null;
		else name=val;
	}
	public void setSelectedPath(String val){
		if(val==null)path=null;
		else path=val;
	}
	
	public void setDefaultMutableTreeNode(FHMTreeNode node){
		
		// Copies node names depth-first into fresh Swing nodes, with the given node as the new
		// root.
		root=new DefaultMutableTreeNode(node.getName());
		for(int i=0;i<node.itemSize();i++)setDefaultMutableTreeNode(root,node.getItem(i));
	}
	public void setDefaultMutableTreeNode(DefaultMutableTreeNode rt,FHMTreeNode node){
		DefaultMutableTreeNode tmp=new DefaultMutableTreeNode(node.getName());
		rt.add(tmp);
		for(int j=0;j<node.itemSize();j++)setDefaultMutableTreeNode(tmp,node.getItem(j));
	}
	
	public void setFHMTree(FHMTreeNode root){
		setDefaultMutableTreeNode(root);
		// The model is built after root is replaced so the new hierarchy is shown.
		model=new DefaultTreeModel(this.root);
		setModel(model);
	}
}
