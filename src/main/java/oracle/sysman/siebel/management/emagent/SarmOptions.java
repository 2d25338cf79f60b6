/*
 * Adds five tracing settings to the base options, each kept as a string with a default. The base
 * constructor runs first with unknown flags ignored, which also skips their values. A second pass
 * then picks out the five tracing flags. getProperties returns the base map plus all five values.
 */
package oracle.sysman.siebel.management.emagent;

import java.util.Properties;

public class SarmOptions
 extends Options
{
 /**
  * Each name serves both as the flag word (case-insensitive) and as the Properties key.
  */
 public static String SARMMaxFiles = "SARMMaxFiles";
 public static String SARMLevel = "SARMLevel";
 public static String SARMFileSize = "SARMFileSize";
 public static String SARMPeriod = "SARMPeriod";
 public static String SARMBufferSize = "SARMBufferSize";

 private String level = "0";
 private String buffersize = "5000000";
 private String filesize = "15000000";
 private String period = "3";
 private String number = "4";

 public SarmOptions(String[] args)
 {
  super(args, false, true);
  processArgs( args );
 }

 private void processArgs( String[] args )
 {
  // This pass ignores bare words and every other flag, because the base class has already handled
  // them.
  for ( int i = 0; i < args.length; i++ )
  {
   if ( args[i].startsWith( "/" ) || args[i].startsWith( "-" ) )
   {
    String option = args[i].substring( 1 );
    option = option.toLowerCase();

    if ( option.equalsIgnoreCase( SARMBufferSize ) )
    {
     buffersize = args[++i];
    }
    else
    if ( option.equalsIgnoreCase( SARMFileSize ) )
    {
     filesize = args[++i];
    }
    else
    if ( option.equalsIgnoreCase( SARMPeriod ) )
    {
     period = args[++i];
    }
    else
    if ( option.equalsIgnoreCase( SARMLevel ) )
    {
     level = args[++i];
    }
    else
    if ( option.equalsIgnoreCase( SARMMaxFiles ) )
    {
     number = args[++i];
    }
   }
  }
 }

 /**
  * All five keys are always added, with defaults when no flag set them.
  */
 public Properties getProperties()
 {
  Properties p = super.getProperties();

  p.put( SARMLevel, level );
  p.put( SARMBufferSize, buffersize );
  p.put( SARMFileSize, filesize );
  p.put( SARMPeriod, period );
  p.put( SARMMaxFiles, number );

  return p;
 }

 public String getSARMBufferSize()
 {
  return buffersize;
 }

 public String getSARMFileSize()
 {
  return filesize;
 }

 public String getSARMLevel()
 {
  return level;
 }

 public String getSARMPeriod()
 {
  return period;
 }

 public String getSARMMaxFiles()
 {
  return number;
 }
}
