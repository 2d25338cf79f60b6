/*
 * Shared string keys for settings maps. Options and SarmOptions store their values under some of
 * these keys, so readers of those maps must use the same constants. Constants declared in an
 * interface are implicitly public, static and final. The key strings differ in form: most are
 * uppercase identifiers, some are lowercase words, and some carry a "filesystem:" prefix.
 */
package oracle.sysman.siebel.management.emagent;

public interface SiebelNames
{
 public static final String ORACLE_HOME       = "ORACLE_HOME";

 public static final String SIEBEL_ENTERPRISE = "SIEBEL_ENTERPRISE";
 public static final String SIEBEL_SERVER = "SIEBEL_SERVER";
 public static final String SIEBEL_COMPGROUP = "SIEBEL_COMPGROUP";
 public static final String SIEBEL_COMPNAME = "SIEBEL_COMPNAME";
 public static final String SIEBEL_GATEWAY = "SIEBEL_GATEWAY";
 public static final String SIEBEL_USER = "SIEBEL_USER";
 public static final String SIEBEL_PASSWORD = "SIEBEL_PASSWORD";
 public static final String SIEBEL_BINDIR = "SIEBEL_BINDIR";
 public static final String SIEBEL_PORT = "SIEBEL_PORT";
 public static final String SIEBEL_RUNMODE = "SIEBEL_RUNMODE";
 public static final String SIEBEL_COMPTYPE = "SIEBEL_COMPTYPE";
 public static final String SIEBEL_APPNAME = "SIEBEL_APPNAME";
 public static final String SIEBEL_NSBACKUP = "SIEBEL_NSBACKUP";
 public static final String SIEBEL_HIGHINTERACTIVITY = "SIEBEL_HIGHINTERACTIVITY";
 public static final String SIEBEL_COMPCLASS = "SIEBEL_COMPCLASS";

 public static final String SIEBEL_APPOBJMGR = "AppObjMgr";

 public static final String SIEBEL_CONFIGFILE = "configfile";
 public static final String SIEBEL_REPORTSERVER = "actuatereportserverhost";
 public static final String SIEBEL_CHARTSERVER = "dschartserver";


 /**
  * The install dir and log dir from Options are stored under these prefixed keys, not under
  * SIEBEL_-style names.
  */
 public static final String SIEBEL_FILESYSTEM = "filesystem:filesystem";
 public static final String SIEBEL_INSTALLDIR = "filesystem:installdir";
 public static final String SIEBEL_LOGDIR = "filesystem:logdir";

 public static final String WEB_SERVER = "WEB_SERVER";

 public static final String SIEBEL_DISCOVERY_STATE = "SIEBEL_DISCOVERY_STATE";

 public static final String SEARCH_SERVER = "SEARCH_SERVER";

 /**
  * The key text ("SIEBEL_DBSTORE_USER") differs from the constant's name, so lookups must go
  * through the constant, not a retyped string.
  */
 public static final String SIEBEL_DB_USER = "SIEBEL_DBSTORE_USER";
 public static final String SIEBEL_DB_PASSWORD = "SIEBEL_DBSTORE_PASSWORD";
 public static final String SIEBEL_DB_CONNECTSTRING = "SIEBEL_DB_CONNECTSTRING";
 public static final String SIEBEL_DB_TABLEOWNER = "SIEBEL_DB_TABLEOWNER";
 public static final String SIEBEL_DB_QUERYCONFIG = "SIEBEL_DB_QUERYCONFIG";

}
