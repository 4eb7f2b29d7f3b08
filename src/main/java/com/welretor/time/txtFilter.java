/*
 * Accepts only the names Recordtime plus exactly eight digits plus .txt, which excludes plain
 * Recordtime.txt.
 */
package com.welretor.time;

import java.io.File;
import java.io.FilenameFilter;

class txtFilter implements FilenameFilter{    
	@Override  
	public boolean accept(File dir, String name)    
	{    
		return name.matches("Recordtime\\d{8}\\.txt");    
	}   
}
