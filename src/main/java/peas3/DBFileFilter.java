package peas3;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class DBFileFilter extends FileFilter
{
	//----------------------------------------------------------------------
	private String  filter = null;
	private String  desc   = null;
	private String  fdesc  = null;

	//----------------------------------------------------------------------
	public DBFileFilter(String ext, String description)
	{
		filter = ext.toLowerCase();
		desc = description;
		fdesc = null;
	}

	//----------------------------------------------------------------------
	public boolean accept(File f)
	{
		if (f == null) return false;
		// Directories always pass so the chooser can still navigate.
		if (f.isDirectory()) return true;

		String name = f.getName();
		int    i = name.lastIndexOf('.');
		// Requires a dot that is neither first nor last, so ".db" and "x." are rejected. Matching
		// ignores case, so "A.DB" matches "db".
		if (i > 0 && i < name.length() - 1) {
			String ext = name.substring(i+1).toLowerCase();
			return ext.compareTo(filter)==0;
		}

		return false;
	}

	//----------------------------------------------------------------------
	public String getDescription()
	{
		// The description is computed once and cached in fdesc.
		if (fdesc != null)
		    return fdesc;

		if (desc != null) {
			fdesc = desc;
			return fdesc;
		}

		fdesc = "(";
		if (filter != null) fdesc = fdesc+"."+filter;
		fdesc = fdesc + ")"; 
		
		return fdesc;
	}

}
