package oracle.sysman.siebel.management.emagent.discovery;

/**
 * One install entry of the registry: its directory, version, port and install count.
 */
public class DiscoveryResult
{
    private String dir;
    private String version;
    private int port;
    private int installCount;

    public DiscoveryResult(String dir, String version, int port, int installCount)
    {
        this.dir = dir;
        this.version = version;
        this.port = port;
        this.installCount = installCount;
    }

    public String getDir()
    {
        return dir;
    }

    public String getVersion()
    {
        return version;
    }

    public int getInstallCount()
    {
        return installCount;
    }
}
