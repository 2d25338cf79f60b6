package oracle.sysman.siebel.management.emagent.discovery;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class used to judge which of a list of directories is the "real" install dir
 */
public class SimpleDirectoryChecker
  implements DirectoryChecker
{
  public SimpleDirectoryChecker()
  {
  }

  /**
   * test each element of this array and return "correct" version
   * uses the first one with the highest install count
   */
  public DiscoveryResult findInstallDir(ArrayList installDirs,int port) throws Exception
  {
    Iterator i = installDirs.iterator();
    DiscoveryResult result = null;
    // Starting at -1 lets the first entry win even with a count of 0. The strict ">" keeps the
    // earliest entry on ties. For example, counts 2, 5, 5 pick the second entry. An empty list
    // gives null.
    int ic = -1;
    while(i.hasNext())
    {
      DiscoveryResult dir = (DiscoveryResult)i.next();
      if(dir.getInstallCount() > ic)
      {
        result = dir;
        ic = dir.getInstallCount();
      }
    }
    return result;
  }

} // SimpleDirectoryChecker
