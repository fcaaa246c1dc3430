/*
 * A file chooser filter for one registered type. Directories always pass, and a file passes when
 * its name ends with the type's extension and the type has the filter's flag.
 */
package xApp;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class FileTypeFilter extends FileFilter {
	
	private final int flag;
	private final FileTypeRegistry.FileType ft;
	
	public String getDescription() {
		return "*" + ft.nameExtension;
	}
	
	public boolean accept(File file) {
		if (file.isDirectory())
			return true;
		String name = file.getName();
		return name.endsWith(ft.nameExtension) && (ft.flags & flag) != 0;
	}
	
	FileTypeFilter(int flag, FileTypeRegistry.FileType ft) {
		this.flag = flag;
		this.ft = ft;
	}
	
}
