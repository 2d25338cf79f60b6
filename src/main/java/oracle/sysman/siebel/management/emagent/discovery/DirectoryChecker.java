package oracle.sysman.siebel.management.emagent.discovery;

import java.util.ArrayList;

/**
 * Chooses the install directory among the registry entries of a discoverer.
 */
public interface DirectoryChecker
{
    public DiscoveryResult findInstallDir(ArrayList installDirs, int port) throws Exception;
}
