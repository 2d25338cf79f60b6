/*
 * Picks a gateway installation from registry entries by reading each directory's siebenv.sh for a
 * line of the form SIEBEL_GATEWAY=host[:port];. findInstallDir walks the list in order. It returns
 * the first directory whose port, read by getGatewayPort, equals 2320, or null when none does.
 */
package oracle.sysman.siebel.management.emagent.discovery;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GatewayDirectoryChecker implements DirectoryChecker
{

    // pattern for SIEBEL_GATEWAY=host[:port];...
    protected static final Pattern GATEWAY_PATTERN = Pattern
            .compile("^(SIEBEL_GATEWAY=)([a-zA-Z0-9\\.]+)((:)([0-9]+))?(;.*)($)");

    static final int GATEWAY_DEFAULT_PORT = 2320;

    public DiscoveryResult findInstallDir(ArrayList installDirs, int port)
    {
        Iterator i = installDirs.iterator();
        while (i.hasNext())
        {
            DiscoveryResult dir = (DiscoveryResult) i.next();
            if (checkDir(dir, port))
                return dir;
        }
        return null;
    }

    private boolean checkDir(DiscoveryResult dir, int port)
    {
        int portno = getGatewayPort(dir.getDir());
        // On Windows getGatewayPort returns the default without reading anything, so there the
        // first directory in the list is chosen.
        return (portno == GATEWAY_DEFAULT_PORT);
    }

    public static int getGatewayPort(String dir)
    {
        BufferedReader r = null;
        try
        {
            char separator = File.separatorChar;
            // With a backslash file separator the script is not read and 2320 is returned.
            if (separator == '\\')
                return GATEWAY_DEFAULT_PORT;
            r = new BufferedReader(new FileReader(dir + separator + "siebenv.sh"));
            String line;
            while ((line = r.readLine()) != null)
            {
                final Matcher m = GATEWAY_PATTERN.matcher(line);
                // Only the first matching line counts. The pattern needs a ';' after the host or
                // port, so "SIEBEL_GATEWAY=gw1:2321;export" yields 2321. "SIEBEL_GATEWAY=gw1;"
                // yields 2320 because group 5 is null.
                if (m.find())
                {
                    if (m.groupCount() >= 5 && m.group(5) != null)
                    {
                        return Integer.parseInt(m.group(5));
                    }
                    return GATEWAY_DEFAULT_PORT;
                }
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                if (r != null)
                    r.close();
            }
            catch (IOException e)
            {
            }
        }
        // -1 covers several cases, with any exception swallowed: no matching line, a missing or
        // unreadable script, or a port too large for int. -1 never equals the default, so such
        // directories are not picked.
        return -1;
    }
}
