/*
 * Turns command-line arguments into named settings for the Siebel agent and exports them as a
 * Properties map. The constructor parses right away: the first bare word becomes the command, and
 * each argument starting with "/" or "-" is a flag that takes the next argument as its value.
 * Parsing problems do not throw. They set an error flag and message, which callers must check
 * through isError and getError. If the user or password was not given as a flag, it is read from
 * one line of standard input the first time its getter, or getProperties, asks for it.
 */
package oracle.sysman.siebel.management.emagent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class Options
{
 private String gateway = null;
 private String enterprise = null;
 private String user = null;
 private String password = null;
 private String server = null;
 private String component = null;

 /**
  * Holds only the most recent problem, because each later check overwrites it. isError is the
  * reliable signal.
  */
 private String optionErrMsg;
 private boolean optionError = false;
 private boolean ignoreEnterprise = false;
 private String installDir = null;
 private String webServerHost = null;
 private String logDir = null;
 private String oracleHome = null;
 private String command = null;
 private String configFile = null;
 private String appConfig = null;
 private String backupFile = "";
 private String compDefFile = "siebelcompdef.xml";
 private String topologyFileName = null;
 private String traceDir = null;
 private String traceLevel = null;
 private String searchServer = "no";
 private boolean ignoreUnknowns = false;

 public Options(String[] args)
 {
  processArgs(args);
 }

 public Options(String[] args, boolean ignoreEnterprise,
  boolean ignoreUnknowns)
 {
  this.ignoreEnterprise = ignoreEnterprise;
  this.ignoreUnknowns = ignoreUnknowns;
  processArgs(args);
 }

 public Options(String[] args, boolean ignoreEnterprise)
 {
  this.ignoreEnterprise = ignoreEnterprise;
  processArgs(args);
 }

 private void processArgs(String[] args)
 {
  for (int i = 0; i < args.length; i++)
  {
   // Any argument without a "/" or "-" prefix counts as a bare word. Only one is accepted as the
   // command, so a second one, such as "start stop", is reported as an error.
   if (!(args[i].startsWith("/") || args[i].startsWith("-")))
   {
    if (command == null)
    {
     command = args[i];
    }
    else
    {
     optionErrMsg = "Not an option \"" + args[i] + "\"!";
     optionError = true;
    }
   }
   else
   {
    // Drops the one-character prefix, and flags match case-insensitively, so "-G" and "/g" both
    // set the gateway. Each value flag reads args[++i]. A value flag given as the last argument
    // therefore raises ArrayIndexOutOfBoundsException.
    String option = args[i].substring(1);
    option = option.toLowerCase();

    if (option.equalsIgnoreCase("ss"))
    {
     searchServer = args[++i];
    }
    else
     if (option.equalsIgnoreCase("f"))
      configFile = args[++i];

     else
      if (option.equalsIgnoreCase("b"))
       backupFile = args[++i];

      else
       if (option.equalsIgnoreCase("a"))
        appConfig = args[++i];

       else
        if (option.equalsIgnoreCase("g"))
         gateway = args[++i];

        else
         if (option.equalsIgnoreCase("e"))
          enterprise = args[++i];

         else
          if (option.equalsIgnoreCase("w"))
           webServerHost = args[++i];

          else
           if (option.equalsIgnoreCase("u"))
            user = args[++i];

           else
            if (option.equalsIgnoreCase("c"))
             component = args[++i];

            else
             if (option.equalsIgnoreCase("p"))
              password = args[++i];

             else
              if (option.equalsIgnoreCase("o"))
               oracleHome = args[++i];

              else
               if (option.equalsIgnoreCase("s"))
                server = args[++i];

               else
                if (option.equalsIgnoreCase("i"))
                 installDir = args[++i];

                else
                 if (option.equalsIgnoreCase("l"))
                  logDir = args[++i];

                 else
                  if (option.equalsIgnoreCase("x"))
                   compDefFile = args[++i];

                  else
                   if (option.equalsIgnoreCase("t"))
                    topologyFileName = args[++i];

                   else
                    if (option.equalsIgnoreCase("td"))
                     traceDir = args[++i];

                    else
                     if (option.equalsIgnoreCase("tl"))
                      traceLevel = args[++i];

                     else
                      if (ignoreUnknowns)
                      {
                       // Assumes the unknown flag has a value and skips it. This lets a subclass
                       // parse its own flags, such as "-SARMLevel 2", from the same array without
                       // either word being taken as the command.
                       i++;
                      }
                      else
                      {
                       // Quotes the flag lowercased and without its prefix, so "-Foo" is reported
                       // as "foo".
                       optionErrMsg = "Unknown option \"" + option + "\"!";
                       optionError = true;
                      }
   }
  }

  // Validation runs only when no app config was given. With a web server host, only the Oracle
  // home is required. Otherwise the password, user and gateway are required. These checks test the
  // fields directly and do not fall back to standard input. If all are missing, the message ends
  // as "Gateway server not specified!", or as the enterprise message when that check also fails.
  if (appConfig == null)
  {
   if (webServerHost == null)
   {
    if (password == null)
    {
     optionErrMsg = "Password not specified!";
     optionError = true;
    }

    if (user == null)
    {
     optionErrMsg = "User not specified!";
     optionError = true;
    }

    if (gateway == null)
    {
     optionErrMsg = "Gateway server not specified!";
     optionError = true;
    }
   }
   else
    if (oracleHome == null)
    {
     optionErrMsg = "OracleHome not specified";
     optionError = true;
    }

   if (!ignoreEnterprise)
    if (enterprise == null)
    {
     optionErrMsg = "Siebel Enterprise not specified!";
     optionError = true;
    }
  }
 }

 public String getError()
 {
  return optionErrMsg;
 }

 public boolean isError()
 {
  return optionError;
 }

 public String getGateway()
 {
  return gateway;
 }

 /**
  * Each call made while the user is still null reads standard input again. getPassword works the
  * same way.
  */
 public String getUser()
 {
  if (user == null)
   getAuthentication();

  return user;
 }

 public String getPassword()
 {
  if (password == null)
   getAuthentication();

  return password;
 }

 public String getEnterprise()
 {
  return enterprise;
 }

 public String getComponent()
 {
  return component;
 }

 public String getServer()
 {
  return server;
 }

 public String getConfigFile()
 {
  return configFile;
 }

 public String getAppConfig()
 {
  return appConfig;
 }

 public String getWebserverHost()
 {
  return webServerHost;
 }

 public String getInstallDir()
 {
  return installDir;
 }

 public String getSearchServer()
 {
  return searchServer;
 }

 /**
  * Adds only the settings that are set, so absent keys mean "not given". SEARCH_SERVER is present
  * by default because searchServer starts as "no". An install dir of "/opt/siebel" also yields
  * "/opt/siebel/bin" as the bin dir on a "/" separator platform. The getUser and getPassword calls
  * here may block on standard input.
  */
 public Properties getProperties()
 {
  Properties p = new Properties();

  if (installDir != null)
  {
   p.put(
    SiebelNames.SIEBEL_BINDIR,
    installDir + System.getProperty("file.separator") + "bin");
   p.put(SiebelNames.SIEBEL_INSTALLDIR, installDir);
  }

  if (searchServer != null)
  {
   p.put(SiebelNames.SEARCH_SERVER, searchServer);
  }

  if (gateway != null)
   p.put(SiebelNames.SIEBEL_GATEWAY, gateway);

  if (enterprise != null)
   p.put(SiebelNames.SIEBEL_ENTERPRISE, enterprise);

  if (getUser() != null)
   p.put(SiebelNames.SIEBEL_USER, getUser());

  if (getPassword() != null)
   p.put(SiebelNames.SIEBEL_PASSWORD, getPassword());

  if (server != null)
   p.put(SiebelNames.SIEBEL_SERVER, server);

  if( webServerHost != null )
   p.put( SiebelNames.WEB_SERVER, webServerHost );

  if (logDir != null)
   p.put(SiebelNames.SIEBEL_LOGDIR, logDir);

  if (component != null)
   p.put(SiebelNames.SIEBEL_COMPNAME, component);

  if( oracleHome != null )
   p.put( SiebelNames.ORACLE_HOME, oracleHome );

  return p;
 }

 public String getOracleHome()
 {
  return oracleHome;
 }

 public String getCommand()
 {
  return command;
 }

 public String getBackupFile()
 {
  return backupFile;
 }

 public String getXMLConfig()
 {
  return compDefFile;
 }

 public String getTopologyFileName()
 {
  return topologyFileName;
 }

 public String getTraceDir()
 {
  return traceDir;
 }

 public String getTraceLevel()
 {
  return traceLevel;
 }

 public String getLogDir()
 {
  return logDir;
 }

 protected boolean isOptionError()
 {
  return optionError;
 }

 /**
  * Parsing happens only inside the constructors, so these setters do not change what was already
  * parsed.
  */
 protected void setOptionError(boolean optionError)
 {
  this.optionError = optionError;
 }

 protected void setIgnoreUnknowns(boolean ignoreUnknowns)
 {
  this.ignoreUnknowns = ignoreUnknowns;
 }

 /**
  * Reads only when input is already waiting (ready), so with no piped input both values stay null.
  * If "/p" comes before "/u", the user runs to the end of the line. For "/p pw /u admin", the user
  * is "admin" and the password is "pw /u admin". On an IOException the trace is printed and the
  * values stay null.
  */
 private void getAuthentication()
 {
  // /u<user> /p<password>

  try
  {
   InputStreamReader isr = new InputStreamReader(System.in);
   BufferedReader br = new BufferedReader(isr);

   if (br.ready())
   {
    String line = br.readLine();

    // Expects a line such as "/u admin /p pw". upos 0 becomes 3 and ppos is 9, so the user is
    // "admin " trimmed to "admin". ppos then becomes 12, giving the password "pw". The 3 skips the
    // flag plus one separator. The password is not trimmed. A missing marker leaves its value unset.
    int upos = line.indexOf("/u");
    if (upos >= 0)
     upos += 3;
    int ppos = line.indexOf("/p");
    if (upos >= 0)
     user = line.substring(upos, ppos >= upos ? ppos : line.length()).trim();
    if (ppos >= 0)
     password = line.substring(ppos + 3);
   }
  }
  catch (IOException e)
  {
   e.printStackTrace();
  }
 }

 public static void main(String args[])
 {
  Options opt = new Options(args);
  // The markers around the password make leading or trailing spaces visible, since it is not
  // trimmed.
  System.out.println("user: " + opt.getUser() + ", passwd: >" + opt.getPassword() + "<");
 }

}
