package oracle.sysman.siebel.management.emagent.discovery;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Writes the install registry at its fixed Unix path for a test, and puts back what was there.
 */
public class TestRegistry
{
    static final File FILE = new File(DiscovererBase.UNIX_REGISTRY);
    private static final File SAVED = new File(FILE.getPath() + ".saved-by-test");
    private static File created = null;

    /** A registry line: field 5 the version, field 6 "count=type", field 12 the folder. */
    public static String entry(String version, int count, String type, String dir)
    {
        return "a|b|c|d|e|" + version + "|" + count + "=" + type + "|h|i|j|k|l|" + dir;
    }

    /** Moves a registry that is there aside, so that none is found. */
    public static void hide()
    {
        if (FILE.exists() && !FILE.renameTo(SAVED))
            throw new IllegalStateException("cannot move " + FILE);
    }

    public static void write(String... lines) throws IOException
    {
        hide();
        File dir = FILE.getParentFile();
        if (!dir.exists())
        {
            created = dir;
            while (!created.getParentFile().exists())
                created = created.getParentFile();
            dir.mkdirs();
        }
        Files.write(FILE.toPath(), Arrays.asList(lines));
    }

    public static void restore()
    {
        FILE.delete();
        if (SAVED.exists())
            SAVED.renameTo(FILE);
        for (File dir = FILE.getParentFile(); created != null; dir = dir.getParentFile())
        {
            dir.delete();
            if (dir.equals(created))
                created = null;
        }
    }
}
