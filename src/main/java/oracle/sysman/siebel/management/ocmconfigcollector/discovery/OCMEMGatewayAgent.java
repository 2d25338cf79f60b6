/*
 * Turns an installation into XML target descriptions through OCMSiebelXMLWriter, or, in
 * service-search mode, prints the Windows service whose binary path contains a given install
 * directory. main sets up log4j from the command-line options and then takes one of two paths. In
 * the first, getServiceNames and getServerName run the sc command. In the second,
 * generateDescription matches install directories against the Oracle home, parses the data file
 * with SiebNSDatParser and writes through generateGateway, generateEnterprise, generateServer and
 * generateCompGroup in that nesting. Two statics are shared: buffOut, which generateDescription
 * opens and main's finally block flushes and closes, and agentOracleHome, which is set per matched
 * directory before the servers that copy it are written.
 */
package oracle.sysman.siebel.management.ocmconfigcollector.discovery;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.sysman.siebel.management.emagent.Options;
import oracle.sysman.siebel.management.emagent.SiebelNames;
import oracle.sysman.siebel.management.emagent.discovery.GatewayDirectoryChecker;
import oracle.sysman.siebel.management.emagent.discovery.GatewayServerDiscoverer;
import oracle.sysman.siebel.management.emagent.discovery.SiebelCompGroup;
import oracle.sysman.siebel.management.emagent.discovery.SiebelComponent;
import oracle.sysman.siebel.management.emagent.discovery.SiebelEnterprise;
import oracle.sysman.siebel.management.emagent.discovery.SiebelObject;
import oracle.sysman.siebel.management.emagent.discovery.SiebelServer;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

/**
 * Has only static members; main is the entry point and every other method is reached from it.
 */
public class OCMEMGatewayAgent implements SiebelNames {
   /**
    * Name of the file created under <configFile>/state/temp by generateDescription, whose writer
    * is built on both standard output and this file's stream.
    */
   private static String SIEBEL_OUTPUT_FILE = "siebel_config.cfg";
   /**
    * Opened by generateDescription and closed in main's finally block; it stays null in
    * service-search mode and when the output file cannot be created.
    */
   private static BufferedOutputStream buffOut = null;
   /**
    * Product root or matched install directory of the gateway being processed; generateServer
    * copies it into every server's properties, so it must be set before generateEnterprise runs
    * for that directory.
    */
   private static String agentOracleHome = null;
   private final static Category s_log = Category
         .getInstance(OCMEMGatewayAgent.class);

   /**
    * Exceptions from either path are logged, not rethrown, so the process ends normally even when
    * generation fails.
    */
   public static void main(String[] args) {
      // Process command line
      Options opts = new Options(args, true);
      String orahome = opts.getOracleHome();
      String traceDir = opts.getTraceDir();
      String traceLevel = opts.getTraceLevel();
      String pathSep = System.getProperty("file.separator");
      // The Oracle home is the default log location; a trace directory from the options replaces
      // it.
      String traceFile = orahome + pathSep + "ocmsiebel.log";
      try {
         if (traceDir != null)
            traceFile = traceDir + pathSep + "ocmsiebel.log";
         Properties loggingProps = new Properties();
         loggingProps.put("log4j.appender.Rolling",
               "org.apache.log4j.RollingFileAppender");
         loggingProps.put("log4j.appender.Rolling.File", traceFile);
         loggingProps.put("log4j.appender.Rolling.Append", "true");
         // The log rolls at about one million bytes and keeps three backups, so at most four log
         // files exist.
         loggingProps.put("log4j.appender.Rolling.MaxFileSize", "1000000");
         loggingProps.put("log4j.appender.Rolling.MaxBackupIndex", "3");
         loggingProps.put("log4j.appender.Rolling.layout",
               "org.apache.log4j.PatternLayout");
         loggingProps
               .put("log4j.appender.Rolling.layout.ConversionPattern",
                     "%d [%t] %-5p - %m%n");
         try {
            // Only level 1 enables DEBUG; any other number, a null level or non-numeric text
            // (through parseInt's exception) falls back to WARN.
            int i = Integer.parseInt(traceLevel);
            if (i == 1)
               loggingProps.put("log4j.rootCategory", "DEBUG, Rolling");
            else
               loggingProps.put("log4j.rootCategory", "WARN, Rolling");
         } catch (Exception ex) {
            loggingProps.put("log4j.rootCategory", "WARN, Rolling");
         }

         // Applied before the first s_log call, so every later message goes to the rolling file at
         // the chosen level.
         PropertyConfigurator.configure(loggingProps);
         if (s_log.isDebugEnabled())
            s_log.debug("Loading configuration dir :" + traceDir);
         // Only the exact, case-sensitive value "yes" selects service discovery; anything else
         // generates the full description.
         if (opts.getSearchServer().equals("yes")) {
            // This is used for discovery of Windows services
            String winDir = System.getProperty("windir");
            ArrayList serviceNames = getServiceNames(winDir);
            // The install directory is lowercased here and again inside getServerName, so the path
            // comparison ignores case.
            String serverName = getServerName(serviceNames, opts
                  .getInstallDir().toLowerCase(), winDir);
            // A null or empty result means no service matched, and nothing is printed at all.
            if (serverName != null && !("").equals(serverName)) {
               // This writer gets only standard output, so this path never opens buffOut.
               OCMSiebelXMLWriter writer = new OCMSiebelXMLWriter(System.out);
               writer.startServer(serverName);
               Properties props = new Properties();
               props
                     .put("filesystem:installdir", opts.getInstallDir());
               writer.writeProps(props);
               writer.endServer();
            }
         } else {
            // The option named log dir becomes configFile, the directory under which
            // generateDescription writes its output file.
            String configFile = opts.getLogDir();
            String oraHome = opts.getOracleHome();
            String host = opts.getServer();
            if (s_log.isDebugEnabled())
               s_log
                     .debug("generate siebel targets - oracle home : " + oraHome
                           + " log dir : " + configFile + " host : " + host);
            generateDescription(oraHome, configFile, host);
         }
      } catch (IOException e) {
         // IOException is caught before the general Exception, so only the message prefix differs
         // between the two logs.
         s_log
               .error("OCMEMGatewayAgent : IOexception in generating targts : "
                     + e.getMessage());
      } catch (Exception e) {

         s_log.error("OCMEMGatewayAgent : exception in generating targts : "
               + e.getMessage());
      } finally {
         // Runs on both paths and after errors, so whatever generateDescription wrote before
         // rethrowing still reaches the file.
         if (buffOut != null) {
            try {
               buffOut.flush();
               buffOut.close();
            } catch (Exception ex) {
               s_log.error("OCMEMGatewayAgent : exception in writing targets : "
                     + ex.getMessage());
            }
         }
      }
   }

   /**
    * Writes one document: a header, then a gateway and its enterprises for each install directory
    * that matches oracleHome, then a footer. If the discoverer yields no directory list, a single
    * pass derives the gateway directory from oracleHome; if it lists directories but none match,
    * the block after the loop derives it instead. On any exception a new writer adds a header and
    * footer and the exception goes back to main.
    */
   public static void generateDescription(String oracleHome,
         String configFile, String host) throws Exception {

      GatewayServerDiscoverer gdis = getDiscoverer();
      // matches is reset for each directory; vpd records whether the discoverer returned a
      // directory list.
      boolean matches, vpd;
      // Becomes true at the first matching directory and never resets, so one match is enough to
      // skip the derivation block after the loop.
      boolean resolvedir = false;
      String pathSep = System.getProperty("file.separator");
      // For configFile /u01/log with "/" as separator the file is
      // /u01/log/state/temp/siebel_config.cfg; FileOutputStream throws before the try when
      // state/temp is missing, so no header is written then.
      String filePath = configFile + pathSep + "state" + pathSep + "temp"
            + pathSep + SIEBEL_OUTPUT_FILE;
      buffOut = new BufferedOutputStream(new FileOutputStream(filePath));
      // Declared outside the loop, so once a branch sets it the value carries over to later
      // directories.
      String productRoot = null;
      OCMSiebelXMLWriter writer = new OCMSiebelXMLWriter(System.out, buffOut);
      try {

         writer.writeHeader();
         // os.name chooses between backslash paths compared case-insensitively and "/" paths
         // compared exactly.
         String currentOS = (String) System.getProperties().get("os.name");
         String[] installDirs = null;
         try {
            if (s_log.isDebugEnabled()) {
               s_log
                     .debug("Trying Installation directories from config file first : ");
            }
            try {
               // A failure is only debug-logged and leaves installDirs null, which selects the
               // single derivation pass below.
               installDirs = gdis.getInstallDirectories();
            } catch (Exception ex) {
               s_log.debug("Installation directories not found : "
                     + ex.getMessage());
            }
            int numd;
            vpd = true;

            // numd 1 with vpd false marks the derivation pass; an empty array gives numd 0, so the
            // loop is skipped and the block after it does the work.
            if (installDirs == null) {
               numd = 1;
               vpd = false;
            } else
               numd = installDirs.length;
            s_log.debug("Numd : " + numd);
            s_log.debug("vpd : " + vpd);

            for (int i = 0; i < numd; i++) {

               String dirpath = null;
               String dir = null;

               matches = false;
               // Fallback: everything before the first "ccr" is the product root. "/opt/sba/ccr"
               // gives dirpath "/opt/sba/" and dir "/opt/sba/gtwysrvr". "/opt/sba/gtwysrvr/ccr"
               // already contains gtwysrvr, so dir is "/opt/sba/gtwysrvr/". Without "ccr" there is
               // no pass.
               if (numd == 1 && vpd == false) {

                  int index = oracleHome.indexOf("ccr");
                  if (index == -1)
                     break;
                  dirpath = oracleHome.substring(0, index);
                  productRoot = dirpath;
                  resolvedir = true;
                  matches = true;
                  if (dirpath.indexOf("gtwysrvr") < 0) {

                     dir = dirpath + "gtwysrvr";

                     s_log.debug("if DIR used :" + dir);
                  } else {
                     dir = dirpath;
                     s_log.debug("else DIR used :" + dir);
                  }
                  s_log.debug("productroot : " + productRoot);
               } else {
                  dir = installDirs[i];
                  // Windows: a trailing backslash is ensured, then oracleHome is compared as a
                  // prefix ignoring case.
                  if (currentOS.toLowerCase().startsWith("windows")) {
                     if (dir.endsWith("\\")) {
                        dirpath = dir;
                     } else {
                        dirpath = dir + "\\";
                     }
                     // A direct prefix match means oracleHome lies under this directory, for
                     // example C:\sba\gtwysrvr\ with oracleHome C:\sba\gtwysrvr\ccr.
                     if (oracleHome.toLowerCase().startsWith(
                           dirpath.toLowerCase())) {
                        resolvedir = true;
                        matches = true;
                     } else {
                        // Otherwise everything from the separator-gtwysrvr-separator onward is cut
                        // off and the product root is tried: C:\sba\gtwysrvr\ becomes C:\sba,
                        // which matches oracleHome C:\sba\ccr. The cut needs gtwysrvr after
                        // position 0.
                        int gtwidx = dirpath.indexOf(pathSep + "gtwysrvr"
                              + pathSep);
                        if (gtwidx > 0)
                           dirpath = dirpath.substring(0, gtwidx);

                        if (oracleHome.toLowerCase().startsWith(
                              dirpath.toLowerCase())) {
                           productRoot = dirpath;
                           resolvedir = true;
                           matches = true;
                        }
                     }
                  } else {
                     // Other systems repeat the same steps with "/" and a case-sensitive prefix
                     // test; /opt/sba/gtwysrvr becomes /opt/sba/gtwysrvr/ and, if that fails,
                     // /opt/sba.
                     if (dir.endsWith("/")) {
                        dirpath = dir;
                     } else {
                        dirpath = dir + "/";
                     }
                     if (oracleHome.startsWith(dirpath)) {
                        resolvedir = true;
                        matches = true;
                     } else {
                        int gtwidx = dirpath.indexOf(pathSep + "gtwysrvr"
                              + pathSep);
                        if (gtwidx > 0)
                           dirpath = dirpath.substring(0, gtwidx);

                        if (oracleHome.startsWith(dirpath)) {
                           productRoot = dirpath;
                           resolvedir = true;
                           matches = true;
                        }
                     }

                  }
               }

               if (s_log.isDebugEnabled()) {
                  s_log.debug("installdir = " + dir
                        + ", final qualified directory = " + dirpath);
               }
               // A directory that matches nothing writes no gateway and no enterprises.
               if (!matches) {
                  if (s_log.isDebugEnabled()) {
                     s_log.debug("installdir = " + dir + ", orahome = "
                           + oracleHome + " ==> ignoring installdir");
                  }
               } else {
                  // productRoot takes precedence over dir whenever it is non-null, including a
                  // value left over from an earlier directory.
                  if (productRoot != null)
                     agentOracleHome = productRoot;
                  else
                     agentOracleHome = dir;
                  if (s_log.isDebugEnabled()) {
                     s_log
                           .debug("Processing installation directory :" + dir);
                     s_log
                           .debug("Processing with oracle home:" + oracleHome);
                     s_log
                           .debug("Processing associations with: "
                                 + agentOracleHome);
                  }
                  // The data file found in the gateway directory is read once for the enterprise
                  // names and once more for each enterprise.
                  String file = GatewayServerDiscoverer.getDataFile(dir);
                  Properties gatewayprops = new Properties();

                  // The gateway name is this machine's canonical host name, not a value read from
                  // the data file.
                  gatewayprops.put("SIEBEL_GATEWAY", getHostname());
                  String port = Integer.toString(GatewayDirectoryChecker
                        .getGatewayPort(dir));

                  gatewayprops.put("SIEBEL_PORT", port);
                  // Cloned before the gateway-only keys are added, so enterprises inherit only
                  // SIEBEL_GATEWAY and the directory-based SIEBEL_PORT.
                  Properties enterpriseprops = (Properties) gatewayprops
                        .clone();

                  gatewayprops.put("filesystem:installdir", dir);
                  gatewayprops.put("OcmProxyOracleHome", dir);
                  gatewayprops.put("host", getHostname());
                  if (s_log.isDebugEnabled())
                     s_log.debug("Generating gateway");
                  // generateGateway replaces SIEBEL_PORT in its own copy, so the enterprise clone
                  // keeps the directory-based port.
                  generateGateway(writer, gatewayprops);

                  SiebNSDatParser parser = new SiebNSDatParser();

                  String[] enterprises = parser.getEnterpriseNames(file);
                  for (int j = 0; j < enterprises.length; j++) {
                     String name = enterprises[j];

                     // A new parser per enterprise reads the file again and returns that
                     // enterprise's object, whose servers and groups generateEnterprise walks.
                     SiebNSDatParser entparser = new SiebNSDatParser();
                     SiebelEnterprise ent = entparser.parseFile(file, name);

                     if (s_log.isDebugEnabled()) {
                        s_log.debug("Generating targets for enterprise :"
                              + name);
                     }
                     generateEnterprise(writer, ent, enterpriseprops, name,
                           dir, host);
                  }
               }

            }
         } // try
         catch (FileNotFoundException fex) {
            // Only file and I/O errors from the loop are caught and logged here, so the derivation
            // block and the footer still run; other exceptions reach the outer catch.
            s_log.error("FileNotFoundException  :" + fex.getMessage());
         }

         catch (IOException iox) {
            s_log.error("IOException :" + iox.getMessage());

         }

         // When the registry listed directories and none matched the Oracle home, the gateway
         // location is derived from the Oracle home instead. Without a registry the pass above has
         // already done so.
         if (installDirs != null && (installDirs.length == 0 || resolvedir == false)) {
            if (s_log.isDebugEnabled()) {
               s_log
                     .debug("Could not resolve installation directory from vpd.Processing ORACLE_HOME directory :"
                           + oracleHome);
            }
            // lastIndexOf uses the last "ccr" in the path, unlike the loop's indexOf; without any
            // "ccr" only the footer is written and the method returns.
            int ccridx = oracleHome.lastIndexOf("ccr");
            if (ccridx == -1) {
               writer.writeFooter();
               return;
            }
            // ccridx - 1 drops the separator before "ccr": /opt/sba/ccr gives prodHome /opt/sba. A
            // path starting with "ccr" gives -1 here, and the resulting exception reaches the
            // outer catch.
            String prodHome = oracleHome.substring(0, ccridx - 1);
            String gtwtsrvrLoc = prodHome;

            // /opt/sba becomes /opt/sba/ and then /opt/sba/gtwysrvr/; a prodHome of
            // /opt/sba/gtwysrvr only gains the trailing separator.
            if (!gtwtsrvrLoc.endsWith(pathSep)) {
               gtwtsrvrLoc = prodHome + pathSep;
            }
            int gtwidx = gtwtsrvrLoc.indexOf(pathSep + "gtwysrvr" + pathSep);
            if (gtwidx < 0)
               gtwtsrvrLoc = gtwtsrvrLoc + "gtwysrvr" + pathSep;
            s_log
                  .debug("Searching for siebns.dat from home directory : "
                        + gtwtsrvrLoc);
            String file = GatewayServerDiscoverer.getDataFile(gtwtsrvrLoc);
            // The port and data file come from the gtwysrvr directory, while agentOracleHome and
            // the install-directory keys use prodHome.
            agentOracleHome = prodHome;

            Properties gatewayprops = new Properties();

            gatewayprops.put("SIEBEL_GATEWAY", getHostname());
            String port = Integer.toString(GatewayDirectoryChecker
                  .getGatewayPort(gtwtsrvrLoc));

            gatewayprops.put("SIEBEL_PORT", port);
            Properties enterpriseprops = (Properties) gatewayprops.clone();

            gatewayprops.put("filesystem:installdir", prodHome);
            gatewayprops.put("OcmProxyOracleHome", prodHome);
            gatewayprops.put("host", getHostname());
            if (s_log.isDebugEnabled())
               s_log.debug("Generating gateway");
            generateGateway(writer, gatewayprops);

            SiebNSDatParser parser = new SiebNSDatParser();
            s_log.debug("Feeding siebns.dat location : " + file);
            String[] enterprises = parser.getEnterpriseNames(file);
            for (int j = 0; j < enterprises.length; j++) {
               String name = enterprises[j];

               SiebNSDatParser entparser = new SiebNSDatParser();
               SiebelEnterprise ent = entparser.parseFile(file, name);

               if (s_log.isDebugEnabled()) {
                  s_log.debug("Generating targets for enterprise :" + name);
               }
               generateEnterprise(writer, ent, enterpriseprops, name, prodHome,
                     host);
            }
         }
         // Closes the document on the normal path; the early return above writes its own footer.
         writer.writeFooter();
      } catch (Exception ex) {
         // The new writer uses the same buffOut, so the header and footer come after whatever was
         // already written before the failure.
         writer = new OCMSiebelXMLWriter(System.out, buffOut);
         writer.writeHeader();
         writer.writeFooter();
         throw ex;
      }

   }

   /**
    * Writes one enterprise element followed by one server per entry of the enterprise's server
    * map. Server properties carry SIEBEL_ENTERPRISE as the enterprise name plus the upper-cased
    * host, so enterprise ENT on host app01 gives ENT_APP01.
    */
   private static void generateEnterprise(OCMSiebelXMLWriter writer,
         SiebelEnterprise ent, Properties enterpriseprops, String enterprise,
         String installDir, String host) throws Exception {
      enterpriseprops = (Properties) enterpriseprops.clone();
      // Cloned before the enterprise-only keys are added, so servers inherit the gateway, the port
      // and SIEBEL_ENTERPRISE only.
      Properties serverprops = (Properties) enterpriseprops.clone();
      String gt = host.toUpperCase();
      String entName = enterprise + "_" + gt;
      serverprops.put("SIEBEL_ENTERPRISE", entName);

      writer.startEnterprise(enterprise, null, null);
      // The caller passes the same object for every enterprise, so these four keys go into a copy.
      enterpriseprops.put("host", getHostname());
      enterpriseprops.put("OcmProxyOracleHome", installDir);
      enterpriseprops.put("version_value", ent.getVersion());
      enterpriseprops.put("OLD_NAME", enterprise);
      writer.writeProps(enterpriseprops);
      // Parameters and attributes go out as two separate OCM parameter lists after the plain
      // properties.
      writer.writeOCMParams(ent.getParameters());
      writer.writeOCMParams(ent.getAttributes());
      writer.endEnterprise();

      Map serverMap = ent.getServers();
      Iterator i = serverMap.keySet().iterator();
      while (i.hasNext()) {

         String serverName = (String) i.next();

         SiebelServer s = (SiebelServer) serverMap.get(serverName);
         // Each server gets its own clone because generateServer adds and removes keys on the
         // object it receives.
         generateServer(writer, s, (Properties) serverprops.clone(), host,
               enterprise);
      }
   }

   /**
    * Returns a new discoverer on each call; generateDescription calls it once per run.
    */
   public static GatewayServerDiscoverer getDiscoverer() {
      return new GatewayServerDiscoverer(-1);

   }

   /**
    * Parses one named enterprise from a data file with a new parser, the same step
    * generateDescription performs inline for each enterprise.
    */
   public static SiebelEnterprise getEnterprise(String enterprise,
         String datFile) throws FileNotFoundException,
         IOException, Exception {
      SiebNSDatParser p = new SiebNSDatParser();
      return p.parseFile(datFile, enterprise);
   }

   /**
    * Works on a copy of props, so the caller keeps its directory-based port; the copy's
    * SIEBEL_PORT is replaced with the port GatewayServerDiscoverer reports for the gateway host.
    */
   private static void generateGateway(OCMSiebelXMLWriter writer, Properties props)
         throws Exception {
      Properties gatewayprops = (Properties) props.clone();
      String gateway = props.getProperty("SIEBEL_GATEWAY");
      gatewayprops.put("SIEBEL_PORT", Integer
            .toString(GatewayServerDiscoverer.getPort(gateway)));

      writer.startGateway(gateway);

      writer.writeProps(gatewayprops);

      writer.endGateway();
   }

   /**
    * Writes one server element, then a group for each component group that passes the state or
    * enabled check. props is the caller's own clone and is changed in place; each group clones it
    * after all server keys are set, so groups inherit host, directories and SIEBEL_SERVER.
    */
   private static void generateServer(OCMSiebelXMLWriter writer,
         SiebelServer s, Properties props, String hostName, String enterprise)
         throws Exception {
      // The server host comes from its host parameter, else its target parameter; if both are null
      // no host key is put and startServer receives null.
      String host = s.getParam("host");
      if (s_log.isDebugEnabled())
         s_log.debug("Generating server :" + s.getName() + " on host :" + host
               + " and gateway  : " + hostName);

      if (host == null)
         host = s.getParam("target");
      if (host != null)

         props.put("host", host);
      // hostName is the gateway host, resolved to its canonical name for SIEBEL_SERVER and
      // OLD_HOST, while the server's own host is only lowercased for startServer.
      hostName = getFQDN(hostName);
      if (s_log.isDebugEnabled()) {
         s_log.debug("Writing server :" + s.getName());
      }

      writer.startServer(s.getName(), host == null ? null : host.toLowerCase());

      props.put("agentOracleHome", agentOracleHome);
      String installDir = s.getInstalldir();
      if (installDir != null) {
         props.put("filesystem:installdir", installDir);
         // Only the OcmProxyOracleHome copy is lowercased; filesystem:installdir keeps the
         // original case.
         props.put("OcmProxyOracleHome", installDir.toLowerCase());

      }
      // An explicit SIEBEL_BINDIR parameter wins; otherwise bin is appended to the install
      // directory, so /opt/sba/siebsrvr gives /opt/sba/siebsrvr/bin.
      String binDir = s.getParam("SIEBEL_BINDIR");
      if (binDir == null && installDir != null)
         binDir = getBinDir(installDir);
      if (binDir != null)
         props.put("SIEBEL_BINDIR", binDir);
      // Lookup order is the filesystem:logdir parameter, then logdir, then log under the install
      // directory; with none of them no key is put.
      String logDir = s.getParam("filesystem:logdir");
      if (logDir == null)
         logDir = s.getParam("logdir");
      if (logDir == null && installDir != null)
         logDir = getLogDir(installDir);
      if (logDir != null)
         props.put("filesystem:logdir", logDir);

      // Server srv1 in enterprise ENT behind gateway host gwhost gives srv1_ENT_gwhost.
      String srvrName = s.getName() + "_" + enterprise + "_" + hostName;
      props.put("SIEBEL_SERVER", srvrName);
      props.remove("SIEBEL_DISCOVERY_STATE");
      // The server's own state string replaces any value inherited through props.
      props.put("SIEBEL_DISCOVERY_STATE", s.getStateString());
      props.put("OLD_NAME", s.getName());
      props.put("OLD_HOST", hostName.toLowerCase());
      if (s_log.isDebugEnabled())
         s_log.debug("Writing server properties : " + props);

      writer.writeProps(props);
      // printParam drops null, empty and CHANGE_ME values, so dschartserver may be absent from the
      // output.
      printParam(writer, "dschartserver", s.getParam("dschartserver"));
      // version is taken from the parameters first, then from the attributes; when both are null
      // nothing is written.
      String version = s.getParam("version");
      if (version == null)
         version = s.getAttribute("version");
      if (version != null)
         writer.writeParam("version", version);
      // host is removed from the parameter map before it is written, so it appears only as a
      // property.
      Map tempMap = s.getParameters();
      tempMap.remove("host");
      if (s_log.isDebugEnabled()) {
         s_log.debug("Writing OCM params :" + tempMap);
      }
      writer.writeOCMParams(tempMap);
      writer.endServer();
      // Each server group is looked up again by name among the enterprise's groups; ent_cg is used
      // without a null check, so the enterprise must hold every group name the server has unless
      // the server group's state is 3, which short-circuits the test.
      Iterator group_iter = s.getCompGroups().keySet().iterator();
      if (s_log.isDebugEnabled()) {
         s_log.debug("Processing component groups ");
      }
      while (group_iter.hasNext()) {
         String groupname = (String) group_iter.next();
         SiebelCompGroup server_cg = (SiebelCompGroup) (s.getCompGroups()
               .get(groupname));
         // getParent is cast to SiebelEnterprise, so each server's parent must be an enterprise.
         SiebelCompGroup ent_cg = (SiebelCompGroup) (((SiebelEnterprise) s
               .getParent()).getCompGroups().get(groupname));

         // state 3 groups are always reported
         if (server_cg.getState() == 3
               || (server_cg.isEnabled() && ent_cg.isEnabled())) {
            Properties groupprops = (Properties) props.clone();
            // Group G on server srv1, enterprise ENT, gateway host gwhost gives G_srv1_ENT_gwhost,
            // which later also suffixes each component name.
            groupname = groupname + "_" + s.getName() + "_" + enterprise + "_" + hostName;
            groupprops.put("SIEBEL_COMPGROUP", groupname);
            generateCompGroup(writer, server_cg, groupprops, host, hostName, groupname);
         }
      }
   }

   /**
    * getCanonicalHostName returns the textual IP address when reverse lookup fails; getLocalHost
    * throws if the local name cannot be resolved.
    */
   private static String getHostname() throws Exception {
      return getFQDN(InetAddress.getLocalHost().getHostName());
   }

   /**
    * InetAddress.getByName throws UnknownHostException for a name that cannot be resolved, which
    * ends the current generation step.
    */
   private static String getFQDN(String host) throws Exception {
      InetAddress ia = InetAddress.getByName(host);
      return ia.getCanonicalHostName();
   }

   /**
    * The separator is taken from the path itself: any forward slash means "/", otherwise a
    * backslash, so C:\sba\siebsrvr gives C:\sba\siebsrvr\bin.
    */
   private static String getBinDir(String installDir) {
      if (installDir.indexOf("/") >= 0)
         return installDir + "/bin";
      else
         return installDir + "\\bin";
   }

   /**
    * Same separator rule as getBinDir with log appended: /opt/sba/siebsrvr gives
    * /opt/sba/siebsrvr/log.
    */
   private static String getLogDir(String installDir) {
      if (installDir.indexOf("/") >= 0)
         return installDir + "/log";
      else
         return installDir + "\\log";
   }

   /**
    * Writes the group element, then each component that is enabled or in state 3. After a
    * component's own parameters come the enterprise-level parameters for the same group and
    * component that the component does not set itself. groupprops gains OLD_NAME and OLD_HOST in
    * place; each component works on its own clone.
    */
   private static void generateCompGroup(OCMSiebelXMLWriter writer,
         SiebelCompGroup compgroup, Properties groupprops, String onHost,
         String oldHost, String groupName) throws Exception {
      // Retrieve the actual component group name
      String compGroupName = compgroup.getName();
      String host = (String) groupprops.get("host");

      // onHost is the server's own host, lowercased for the element; oldHost is the gateway's
      // canonical name used for OLD_HOST.
      writer.startCompGroup(compGroupName, onHost == null ? null : onHost.toLowerCase());
      groupprops.put("OLD_NAME", compGroupName);
      groupprops.put("OLD_HOST", oldHost.toLowerCase());
      writer.writeProps(groupprops);
      writer.writeOCMParams(compgroup.getParameters());
      writer.endCompGroup();

      Iterator comp_iter = compgroup.getComponents().keySet().iterator();
      while (comp_iter.hasNext()) {
         String compname = (String) comp_iter.next();
         SiebelComponent c = (SiebelComponent) (compgroup.getComponents()
               .get(compname));
         if (c.isEnabled() || c.getState() == 3) {

            String runMode = c.getRunMode();
            String compType = c.getType();
            Properties compprops = (Properties) groupprops.clone();
            // The inherited server state is removed because the component's own state is written
            // as a separate parameter just before these properties.
            compprops.remove("SIEBEL_DISCOVERY_STATE");
            // Component C in group G_srv1_ENT_gwhost becomes C_G_srv1_ENT_gwhost.
            compprops.put("SIEBEL_COMPNAME", compname + "_" + groupName);
            compprops.put("OLD_NAME", compname);
            compprops.put("OLD_HOST", oldHost.toLowerCase());

            writer.startComponent(compname, onHost == null ? null : onHost.toLowerCase());
            writer.writeParam("SIEBEL_DISCOVERY_STATE", c.getStateString());
            writer.writeProps(compprops);
            writer.writeParam("SIEBEL_RUNMODE", runMode);
            writer.writeParam("SIEBEL_COMPTYPE", compType);

            // The lookup keys are lowercased before getParam; a null result is passed to
            // writeParam unchanged.
            writer.writeParam("SIEBEL_APPNAME", c
                  .getParam("CFGApplicationName".toLowerCase()));
            writer.writeParam("SIEBEL_HIGHINTERACTIVITY", c
                  .getParam("HighInteractivity".toLowerCase()));
            // Only components whose type equals AppObjMgr, ignoring case, add configfile and
            // actuatereportserverhost, subject to printParam's filtering.
            if (compType != null
                  && compType.equalsIgnoreCase("AppObjMgr")) {
               printParam(writer, "configfile", c.getParam("configfile"));
               printParam(writer, "actuatereportserverhost", c
                     .getParam("actuatereportserverhost"));
            }

            Map compParams = c.getParameters();
            writer.writeOCMParams(compParams);
            // The enterprise is reached in two getParent steps, from group to server to
            // enterprise; each lookup is null-checked, so a missing enterprise group or component
            // adds nothing.
            SiebelObject serverParent = compgroup.getParent();
            SiebelObject entParent = serverParent.getParent();
            if (entParent != null && entParent instanceof SiebelEnterprise) {
               SiebelCompGroup ent_cg = (SiebelCompGroup) ((SiebelEnterprise) entParent)
                     .getCompGroups().get(compGroupName);
               if (ent_cg != null) {
                  SiebelComponent ent_c = (SiebelComponent) ent_cg
                        .getComponents().get(compname);
                  if (ent_c != null) {
                     if (s_log.isDebugEnabled())
                        s_log
                              .debug("Loading enterprise configuration for : "
                                    + compname);
                     Map entCompParams = ent_c.getParameters();
                     Map entParams = new HashMap();
                     Iterator itr = entCompParams.keySet().iterator();
                     String currKey = null;
                     String curr = null;
                     // add enterprise level parameters not overridden on the component
                     while (itr.hasNext()) {
                        currKey = (String) itr.next();
                        // Enterprise parameters {a=1, b=2} with component parameters {a=9} give
                        // entParams {b=2}, written after the component's own list.
                        if (!compParams.containsKey(currKey)) {
                           curr = (String) entCompParams.get(currKey);
                           if (s_log.isDebugEnabled())
                              s_log
                                    .debug("key :" + currKey + " value :"
                                          + curr);
                           entParams.put(currKey, curr);
                        }
                     }
                     writer.writeOCMParams(entParams);
                  }
               }
            }

            writer.endComponent();
         }
      }
   }

   /**
    * Writes the parameter only when the value is non-null, non-empty and not CHANGE_ME in any
    * letter case.
    */
   private static void printParam(OCMSiebelXMLWriter writer, String param,
         String value) throws Exception {

      if (value != null && !value.equalsIgnoreCase("CHANGE_ME")) {
         if (!(value.length() <= 0))
            writer.writeParam(param, value);
      }

   }

   /**
    * Runs "sc query state= all" and collects every token after the first colon of each
    * SERVICE_NAME line, so a name keeps the space that follows the colon, and a name with more
    * colons yields several entries. An IOException is logged and the names collected so far are
    * returned.
    */
   private static ArrayList getServiceNames(String windir) {

      ArrayList serviceNames = new ArrayList();

      try {
         Process p = Runtime.getRuntime()
               .exec(
                     windir + "\\system32\\" + "sc query state= all");
         BufferedReader input = new BufferedReader(new InputStreamReader(p
               .getInputStream()));
         String line;
         while ((line = input.readLine()) != null) {
            if (line.startsWith("SERVICE_NAME")) {
               StringTokenizer tokens = new StringTokenizer(line, ":");
               int i = 0;
               while (tokens.hasMoreTokens()) {
                  if (i == 0) {
                     tokens.nextToken();
                     i++;
                  } else
                     serviceNames.add(tokens.nextToken());
               }
            }
         }
         input.close();
      } catch (IOException err) {
         s_log.error("OCMEMGatewayAgent getServiceNames: exception in "
               + "generating services names : " + err.getMessage());
      }
      return serviceNames;
   }

   /**
    * For each service, runs "sc.exe qc" and looks for a line containing BINARY_PATH_NAME after its
    * first character whose text past the first colon contains installDir, ignoring case. The
    * server name is taken from that line after the last "-s". Returns null when nothing matches.
    */
   private static String getServerName(ArrayList serviceNames,
         String installDir, String windir) {
      String line = null;
      String output = null;
      int beginIndex, endIndex;
      boolean found = false;
      try {
         for (int i = 0; i < serviceNames.size(); i++) {
            String serviceName = (String) serviceNames.get(i);
            Process p = Runtime.getRuntime()
                  .exec(
                        windir + "\\system32\\" + "sc.exe qc "
                              + serviceName);
            BufferedReader input = new BufferedReader(new InputStreamReader(p
                  .getInputStream()));
            // found is shared by all services: after a match, each later service's output is read
            // for at most one line, and output keeps the first match.
            while (((line = input.readLine()) != null) && !found) {
               int length = 0;
               if (line.indexOf("BINARY_PATH_NAME") > 0) {
                  // Get the binary_path_name alone and compare it with the
                  // installDir
                  StringTokenizer tokens = new StringTokenizer(line, ":");
                  // The loop runs once and measures the text before the first colon; the rest of
                  // the line is the path, so "  BINARY_PATH_NAME : C:\x\siebsvc.exe -s srv1 -a"
                  // leaves " C:\x\siebsvc.exe -s srv1 -a".
                  for (int k = 0; (tokens.hasMoreTokens()) && (k == 0); k++) {
                     length = tokens.nextToken().length();
                  }
                  String l_tempInstallDir = line.substring((length + 1), line
                        .length());
                  if (l_tempInstallDir.toLowerCase().indexOf(
                        installDir.toLowerCase()) >= 0) {
                     // In "... -s srv1 -a ...", beginIndex points at "-s", +3 skips "-s " and
                     // endIndex stops at the next space, giving srv1; with no "-s" or no later
                     // space the line is skipped and reading continues.
                     beginIndex = line.lastIndexOf("-s");
                     if (beginIndex == -1)
                        continue;
                     endIndex = line.indexOf(" ", (beginIndex + 3));
                     if (endIndex == -1)
                        continue;
                     output = line.substring((beginIndex + 3), endIndex);
                     found = true;
                  }
               }
            }

            input.close();
         }
      } catch (Exception ex) {
         // Any exception ends the whole search, and a name already found is still returned.
         s_log.error("OCMEMGatewayAgent getServerName: exception : "
               + ex.getMessage());
      }
      return output;
   }

}
