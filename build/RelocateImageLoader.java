import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks the served Universal Image Loader jar into a classes folder with its ImageLoader (and
 * ImageLoader's inner classes) renamed ServedImageLoader, every reference in the jar following.
 * stubs/java then holds the ImageLoader that the app calls: a subclass of the served one that adds
 * what the app's modified copy of the library had.
 *
 * java -cp asm.jar:asm-commons.jar build/RelocateImageLoader.java universal-image-loader.jar target/classes
 */
public class RelocateImageLoader {
	private static final String FROM = "com/nostra13/universalimageloader/core/ImageLoader";
	private static final String TO = "com/nostra13/universalimageloader/core/ServedImageLoader";

	public static void main(String[] args) throws IOException {
		Remapper remapper = new Remapper() {
			@Override
			public String map(String internalName) {
				if (internalName.equals(FROM) || internalName.startsWith(FROM + "$")) {
					return TO + internalName.substring(FROM.length());
				}
				return internalName;
			}
		};
		File out = new File(args[1]);
		ZipFile jar = new ZipFile(args[0]);
		try {
			Enumeration<? extends ZipEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				if (!name.endsWith(".class")) {
					continue;
				}
				InputStream in = jar.getInputStream(entry);
				ClassReader reader = new ClassReader(in);
				in.close();
				ClassWriter writer = new ClassWriter(0);
				reader.accept(new ClassRemapper(writer, remapper), 0);
				File file = new File(out, remapper.map(name.substring(0, name.length() - 6)) + ".class");
				file.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(file);
				os.write(writer.toByteArray());
				os.close();
			}
		} finally {
			jar.close();
		}
	}
}
