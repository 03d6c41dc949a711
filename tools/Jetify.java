import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Collections;

/**
 * Rewrites an AAR built against the old Support Library to AndroidX, as the Android Gradle
 * plugin's jetifier does; run with Java's single-file source launcher.
 * args: inputAar outputAar
 */
public class Jetify {
    public static void main(String[] a) {
        File in = new File(a[0]).getAbsoluteFile(), out = new File(a[1]).getAbsoluteFile();
        out.getParentFile().mkdirs();
        Processor processor = Processor.Companion.createProcessor(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, null, null);
        processor.transform(Collections.singleton(new FileMapping(in, out)), false);
        System.out.println("jetified " + out.getName());
    }
}
