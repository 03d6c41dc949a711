/*
 * Runs data binding's layout handling in two phases. First, a LayoutXmlProcessor reads resIn,
 * writes the stripped layouts to resOut, and gathers layout info; writeLayoutInfoFiles then saves
 * that info to infoOut. Next, BaseDataBinder reads the layout info back from infoOut and generates
 * base classes into srcOut, using the same writer. The phases must run in this order, because the
 * second reads only what the first wrote.
 */
import android.databinding.tool.BaseDataBinder;
import android.databinding.tool.LayoutXmlProcessor;
import android.databinding.tool.store.LayoutInfoInput;
import android.databinding.tool.writer.JavaFileWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

/**
 * What the Android Gradle plugin does for data binding before javac, run with Java's
 * single-file source launcher: (1) strip the data-binding markup from res/layout (a copy) and
 * write the layout-info XML files; (2) generate the abstract binding base classes.
 * args: appPackage resIn resOut layoutInfoOut baseClassSrcOut classLogOut artifactOut
 */
public class DataBindingLayouts {
    public static void main(String[] a) throws Exception {
        String pkg = a[0];
        File resIn = new File(a[1]).getAbsoluteFile(), resOut = new File(a[2]).getAbsoluteFile(), infoOut = new File(a[3]).getAbsoluteFile();
        File srcOut = new File(a[4]).getAbsoluteFile(), logOut = new File(a[5]).getAbsoluteFile(), artifactOut = new File(a[6]).getAbsoluteFile();
        // mkdirs returns false without error when a directory already exists, so reruns into the
        // same output paths work.
        for (File d : new File[] {resOut, infoOut, srcOut, logOut, artifactOut}) d.mkdirs();
        JavaFileWriter writer = new JavaFileWriter() {
            @Override public void writeToFile(String canonicalName, String contents) {
                // Maps a canonical name to a path under srcOut, so
                // com.example.databinding.MainBinding becomes
                // srcOut/com/example/databinding/MainBinding.java.
                File f = new File(srcOut, canonicalName.replace('.', '/') + ".java");
                f.getParentFile().mkdirs();
                // The IOException is wrapped because this override declares no checked exceptions.
                try { Files.write(f.toPath(), contents.getBytes("UTF-8")); }
                catch (IOException e) { throw new RuntimeException(e); }
            }
            @Override public void deleteFile(String canonicalName) {
                new File(srcOut, canonicalName.replace('.', '/') + ".java").delete();
            }
        };
        LayoutXmlProcessor processor = new LayoutXmlProcessor(pkg, writer, f -> f, true);
        LayoutXmlProcessor.ResourceInput input = new LayoutXmlProcessor.ResourceInput(false, resIn, resOut);
        processor.processResources(input, false, true);
        // Must come after processResources, which gathers the layout info written here.
        processor.writeLayoutInfoFiles(infoOut);
        LayoutInfoInput.Args args = new LayoutInfoInput.Args(
                Collections.emptyList(), Collections.emptyList(), infoOut, Collections.emptyList(),
                artifactOut, logOut, pkg, false, null, true, false, true);
        // The resolver lambda returns the app package no matter what arguments it gets.
        new BaseDataBinder(new LayoutInfoInput(args), (p, l) -> pkg).generateAll(writer);
        // The count covers every entry in infoOut, including files left from earlier runs.
        System.out.println("data-binding layouts: " + infoOut.list().length + " layout-info files");
    }
}
