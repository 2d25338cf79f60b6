package oracle.sysman.siebel.management.emagent.discovery;

/**
 * One install entry of the registry: its directory, version and install count. The port that
 * the constructor takes is not kept, since nothing reads it.
 */
public class DiscoveryResult
{
    private String dir;
    private String version;
    private int installCount;

    public DiscoveryResult(String dir, String version, int port, int installCount)
    {
        this.dir = dir;
        this.version = version;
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
