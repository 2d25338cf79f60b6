/*
 * Finds the web server install directory: the constructor passes the key string and default port
 * to the base discoverer, and findInstallDir keeps the first candidate with the highest install
 * count. main prints the result for a manual run.
 */
package oracle.sysman.siebel.management.emagent.discovery;

import java.util.ArrayList;

public class WebServerDiscoverer
  extends DiscovererBase
  implements Discoverer
{
  final static int WEBSERVER_DEFAULT_PORT = 80;
  final static String WEBSERVER_KEY_STRING = "eappweb";

  public WebServerDiscoverer()
  {
    super(WEBSERVER_KEY_STRING,WEBSERVER_DEFAULT_PORT);
  }

  public static void main(String[] args)
  {
    WebServerDiscoverer wd = new WebServerDiscoverer();
    try
    {
      DiscoveryResult dr = wd.getInstallDir();
      System.out.println("dir = " + dr.getDir());
      System.out.println("version = " + dr.getVersion());
      System.out.println("installcount = " + dr.getInstallCount());
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  protected DiscoveryResult findInstallDir(ArrayList installDirs) throws Exception
  {
    SimpleDirectoryChecker dc = new SimpleDirectoryChecker();
    // An empty list yields null, since no count beats the starting -1; on equal counts the earlier
    // entry is kept.
    return dc.findInstallDir(installDirs,WEBSERVER_DEFAULT_PORT);
  }
} // WebServerDiscoverer
