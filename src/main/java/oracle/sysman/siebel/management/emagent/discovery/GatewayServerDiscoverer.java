/*
 * Discovers the gateway server install from registry entries whose type starts with "gateway". It
 * also offers static helpers that read the port from a host[:port] string and build the path of
 * the siebns.dat data file. getInstallDirectories lists the distinct directories of the matching
 * entries.
 */
package oracle.sysman.siebel.management.emagent.discovery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class GatewayServerDiscoverer extends DiscovererBase implements Discoverer
{

    private static final String GATEWAY_KEY_STRING = "gateway";

    //
    // auto-discovery information
    //
    private int port = 0;

    static final String PORT_SEPARATOR = ":";

    public GatewayServerDiscoverer(int port)
    {
        super(GATEWAY_KEY_STRING, port);
        // The subclass keeps its own copy of the port, which findInstallDir passes on; both copies
        // hold the same value.
        this.port = port;
    }

    protected DiscoveryResult findInstallDir(ArrayList installDirs) throws Exception
    {
        DirectoryChecker dc = new SimpleDirectoryChecker();
        return dc.findInstallDir(installDirs, port);
    }

    public static int getPort(String gateway)
    {
        // "gw1:2321" gives 2321 and "gw1" gives 2320; a non-numeric part after ':' throws
        // NumberFormatException.
        String split[] = gateway.split(PORT_SEPARATOR);
        if (split.length == 1)
            return GatewayDirectoryChecker.GATEWAY_DEFAULT_PORT;
        return Integer.parseInt(split[1]);
    }

    public String[] getInstallDirectories() throws IOException
    {
        ArrayList dirs = getInstallDirs();
        Iterator di = dirs.iterator();
        // A HashSet drops duplicate directories, so the order of the returned array is
        // unspecified.
        HashSet files = new HashSet();
        while (di.hasNext())
        {
            DiscoveryResult dr = (DiscoveryResult) di.next();
            String dir = dr.getDir();
            files.add(dir);
        }
        String result[] = new String[files.size()];
        Iterator fi = files.iterator();
        int i = 0;
        while (fi.hasNext())
            result[i++] = (String) fi.next();
        return result;
    }

    public static String getDataFile(String dir)
    {
        if (getOSType().startsWith("win"))
            return dir + "\\admin\\siebns.dat";
        return dir + "/sys/siebns.dat";
    }
}
