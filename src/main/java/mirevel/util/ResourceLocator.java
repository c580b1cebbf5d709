/*
 * Opens resources by name, trying the class path first and a file path second.
 */
package mirevel.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 资源定位器：先从类路径查找资源，找不到时按文件路径打开
 */
public class ResourceLocator {
	public InputStream getResourceAsStream(String name) throws FileNotFoundException {
		InputStream is = ResourceLocator.class.getClassLoader().getResourceAsStream(name);
		// The file path is resolved against the working directory and throws FileNotFoundException
		// if absent; the caller must close the stream.
		return is != null ? is : new FileInputStream(name);
	}
}
