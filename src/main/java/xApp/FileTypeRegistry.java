/*
 * A static registry of file types, each pairing a name extension with a document handler class and
 * READ, WRITE or NATIVE flag bits. Types are appended in order, so each lookup takes the first
 * match. createDocument turns a file name into a new handler instance tagged with the handler's
 * native extension. addFileFilters gives a chooser one filter per type that carries the requested
 * flag.
 */
package xApp;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FileTypeRegistry {
	/**
	 * The flags are distinct bits that can be combined; for example, READ | WRITE is 0x03.
	 */
	public static final int READ = 0x01;
	public static final int WRITE = 0x02;
	public static final int NATIVE = 0x04;

	private static Vector fileTypes = new Vector();
	static class FileType {
		String nameExtension;
		Class handlerClass;
		int flags;
	}

	public static void registerFileType(String extension, Class handler, int flags) {
		FileType type = new FileType();
		type.nameExtension = extension;
		type.handlerClass = handler;
		type.flags = flags;
		fileTypes.addElement(type);
	}

	/**
	 * Returns the first type marked NATIVE, or "" when there is none.
	 */
	public static String getDefaultType() {
		for (Enumeration e=fileTypes.elements(); e.hasMoreElements();) {
			FileType filetype = (FileType)e.nextElement();
			if ((filetype.flags & NATIVE) != 0) {
				return filetype.nameExtension;
			}
		}
		return "";
	}

	/**
	 * Example: with ".csv" registered as READ and ".xd" as NATIVE for the same handler, "a.csv"
	 * creates that handler through its no-argument constructor and sets the file type to ".xd".
	 * Reflection exceptions reach the caller.
	 */
	static Document createDocument(String type) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		String name = "";
		for (Enumeration e1=fileTypes.elements(); e1.hasMoreElements();) {
			FileType ft1 = (FileType)e1.nextElement();
			if (type.endsWith(ft1.nameExtension)) {
				type = "";
				// a document is only created when its handler also has a native file type
				for (Enumeration e2=fileTypes.elements(); e2.hasMoreElements();) {
					FileType ft2 = (FileType)e2.nextElement();
					if (ft2.handlerClass == ft1.handlerClass && (ft2.flags & NATIVE) != 0) {
						type = ft2.nameExtension;
						Document document = (Document)ft1.handlerClass.newInstance();
						document.setFileType(type);
						return document;
					}
				}
			}
		}
		return null;
	}

	private static FileFilter getFilterFor(FileType ft, int flag) {
		return new FileTypeFilter(flag, ft);
	}

	/**
	 * With two types flagged READ and a READ request, two filters are added, in registration
	 * order.
	 */
	public static void addFileFilters(JFileChooser fileChooser, int flag) {
		for (Enumeration e1=fileTypes.elements(); e1.hasMoreElements();) {
			FileType ft1 = (FileType)e1.nextElement();
			if ((ft1.flags & flag) != 0) {
				fileChooser.addChoosableFileFilter(getFilterFor(ft1, flag));
			}
		}
	}
}
