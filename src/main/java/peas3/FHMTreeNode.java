/*
 * Named tree node with ordered children kept in a Vector; lastItem lets FHMTreeMaker attach each
 * new line under the most recent child.
 */
package peas3;

import java.util.Vector;

public class FHMTreeNode{
	private String name;
	private Vector item;
	
	public FHMTreeNode(){
		name=new String("");
		item=new Vector();
	}
	
	public void setName(String str){
		name=new String(str);
	}
	public String getName(){
		return name;
	}
	public void addItem(FHMTreeNode node){
		item.addElement(node);
	}
	
	public FHMTreeNode lastItem(){
		return (FHMTreeNode)item.lastElement();
	}
	
	public FHMTreeNode getItem(int index){
		return (FHMTreeNode)item.elementAt(index);
	}
	
	public int itemSize(){
		return item.size();
	}
}
