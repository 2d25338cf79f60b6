/*
 * Locates a product installation by reading an install registry file, a pipe-separated text file
 * under /var/adm/siebel or the Windows directory, and keeping only the entries whose type field
 * starts with a lowercase pattern. getInstallDir gathers the matching entries through
 * getInstallDirs and extractDir. It passes them to the subclass's findInstallDir to pick one and
 * caches that pick in installDir. getBinDir and getAdminDir build paths under the cached
 * directory, so their first call triggers the registry read.
 */
package oracle.sysman.siebel.management.emagent.discovery;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public abstract class DiscovererBase implements Discoverer
{
    static final String UNIX_REGISTRY = "/var/adm/siebel/vpd.properties";

    //
    // auto-discovery information
    //
    protected DiscoveryResult installDir = null;
    protected int port = 0;

    private String pattern = null;

    // registry field indexes
    static final int INSTALL_TYPE = 6;
    static final int INSTALL_DIR = 12;
    static final int INSTALL_VERSION = 5;

    DiscovererBase(String pattern, int port)
    {
        // Lowercased once here so extractDir can match it with startsWith against a lowercased
        // type; a null pattern throws NullPointerException.
        this.pattern = pattern.toLowerCase();
        this.port = port;
    }

    private String getRegistry()
    {
        if (getOSType().toLowerCase().startsWith("win"))
        {
            String win = System.getProperty("windir");
            return win + getFileSeparator() + "vpd.properties";
        }
        return UNIX_REGISTRY;
    }

    public static String getOSType()
    {
        return System.getProperty("os.name").toLowerCase();
    }

    public String getFileSeparator()
    {
        return System.getProperty("file.separator");
    }

    public String getBinDir() throws Exception
    {
        return getDir("bin");
    }

    public String getAdminDir() throws Exception
    {
        // getOSType already lowercases os.name, so any Windows name matches "win". Windows
        // installs keep these files under admin, others under sys.
        if (getOSType().startsWith("win"))
            return getDir("admin");
        return getDir("sys");
    }

    private String getDir(String subdir) throws Exception
    {
        return getInstallDir().getDir() + getFileSeparator() + subdir + getFileSeparator();
    }

    private BufferedReader getRegistryStream() throws FileNotFoundException
    {
        return new BufferedReader(new FileReader(getRegistry()));
    }

    public DiscoveryResult getInstallDir() throws Exception
    {
        // A null result from findInstallDir is not cached, so the next call reads the registry
        // again.
        if (installDir == null)
        {
            ArrayList installDirs = getInstallDirs();
            installDir = findInstallDir(installDirs);
        }
        return installDir;
    }

    protected abstract DiscoveryResult findInstallDir(ArrayList installDirs) throws Exception;

    protected ArrayList getInstallDirs() throws IOException
    {
        ArrayList result = new ArrayList();
        BufferedReader reader = getRegistryStream();
        String line;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                DiscoveryResult dir = extractDir(line);
                if (dir != null)
                    result.add(dir);
            }
        }
        finally
        {
            // Closed in finally so the registry file is released even when parsing a line throws.
            reader.close();
        }
        return result;
    }

    private DiscoveryResult extractDir(String line)
    {
        String fields[] = line.split("\\|");
        // A line needs at least 13 fields, because the directory is at index 12. Shorter lines,
        // blank ones included, are skipped rather than failing.
        if (fields.length <= INSTALL_DIR)
            return null;
        String typefield = fields[INSTALL_TYPE];
        String dir = fields[INSTALL_DIR];
        String version = fields[INSTALL_VERSION];
        // The type field has the form count=type. For example "2=gatewayserver" gives installcount
        // 2 and type "gatewayserver", which is kept when pattern is "gateway". A non-numeric count
        // or a field with no type part throws, which ends getInstallDirs.
        String subtype[] = typefield.split("=");
        int installcount = Integer.parseInt(subtype[0]);
        String type = subtype[1];
        if (!type.toLowerCase().startsWith(pattern))
            return null;
        return new DiscoveryResult(dir, version, 0, installcount);
    }
}
