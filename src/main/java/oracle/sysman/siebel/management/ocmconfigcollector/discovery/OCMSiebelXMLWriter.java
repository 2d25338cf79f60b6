package oracle.sysman.siebel.management.ocmconfigcollector.discovery;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import oracle.sysman.siebel.management.emagent.SiebelTopologyWriter;

/**
 * class to allow discovery scripts to write topology representations
 */
public class OCMSiebelXMLWriter
  implements SiebelTopologyWriter
{
  /**
   * fileStream is null when built with the single-stream constructor.
   */
  private PrintStream stream, fileStream;
  private int indentLevel;
  private String indent;
  /**
   * The names of enclosing items are appended to each target NAME. End methods leave these fields
   * as they are; only the start methods clear or set them.
   */
  private String gateway = null;
  private String enterprise = null;
  private String compgroup = null;
  private String server = null;
  /**
   * indentLevel*3 must not exceed this length, or substring throws.
   */
  static final String INDENT = "                                                                    ";
 
  /**
   * contstructor
   * @param output stream to write to 
   */
  OCMSiebelXMLWriter(OutputStream output)
  {
    stream = new PrintStream(output);   
    // Starts at -1 so the first incIndent gives level 0 and an empty indent.
    indentLevel = -1;
  }
  OCMSiebelXMLWriter(OutputStream output,OutputStream fileOut)
  {
    stream = new PrintStream(output);
    fileStream = new PrintStream(fileOut);
    indentLevel = -1;
  }

  /**
   * write header
   */
  public void writeHeader()
  {
  }

  /**
   * write footer
   */
  public void writeFooter()
  {
  }

  public void startWebServer(String name,String host,String port,String protocol,String installDir)
  {
    incIndent();
    stream.println("<webserver name=\"" + name + "\" type=\"siebel_webserver\">");
    if(fileStream != null)
    {
      fileStream.println("<webserver name=\"" + name + "\" type=\"siebel_webserver\">");
    }
    writeParam("host",host);
    writeParam("installDir",installDir);
  }

  public void endWebServer()
  {
    stream.println("</webserver>");
    if(fileStream != null)
    {
      fileStream.println("</webserver>");
    }
    decIndent();
  }

  public void startApplication(String name,String type,String applicationType,String uri,String componentName)
  {
    incIndent();
    stream.println("<application name=\"" + name + "\" type=\"" + type + "\">");
    if(fileStream != null)
    {
      fileStream.println("<application name=\"" + name + "\" type=\"" + type + "\">");
    }
    writeParam("applicationType",applicationType);
    writeParam("uri",uri);
    writeParam("componentName",componentName);
  }

  public void endApplication()
  {
    endItem("application");
  }


  public void startEnterprise(String name,String user,String password)
  {
      // Clears server and compgroup so a new enterprise is suffixed only with the gateway.
      enterprise = null;
      server = null;
      compgroup = null;
      startItem("enterprise",name,"siebel_enterprise");
      enterprise = name;
  }

    public void endEnterprise()
    {
       endItem("enterprise");
    }


    private String tmpName = null;
    /**
     * For example, component "comp" under compgroup "cg", server "srv", enterprise "ent" and
     * gateway "gw" gives "comp_cg_srv_ent_gw".
     */
    private String getName(String baseName){
      tmpName = baseName;
      if (compgroup != null){
          tmpName = tmpName + "_" + compgroup;
      }
      if (server != null){
          tmpName = tmpName + "_" + server;
      }
      if (enterprise != null){
          tmpName = tmpName + "_" + enterprise;
      }
      if (gateway != null){
          tmpName = tmpName + "_" + gateway;
      }
      return tmpName;
    }

  private void startItem(String nodeName,String name,String type)
  {
     startItem(nodeName,name,type,null);
  }
  private void startItem(String nodeName,String name,String type,String host)
  {
    incIndent();
    // tmpName is a shared field that getName overwrites on every call.
    tmpName = getName(name);
    if (host != null){
         stream.println(indent + "<Target TYPE=\"" + type + "\" NAME=\"" + tmpName + "\" DISPLAY_NAME=\"" + name + "\" ON_HOST=\"" + host + "\">");
    }else{
        stream.println(indent + "<Target TYPE=\"" + type + "\" NAME=\"" + tmpName + "\" DISPLAY_NAME=\"" + name + "\">");        
    }
    if(fileStream != null)
    {
      // The file copy leaves out ON_HOST.
      fileStream.println(indent + "<Target TYPE=\"" + type + "\" NAME=\"" + tmpName + "\" DISPLAY_NAME=\"" + name + "\">");
    }
  }

  private void endItem(String type)
  {
    stream.println(indent + "</Target>");
    if(fileStream != null)
    {
      fileStream.println(indent + "</Target>");
    }
    decIndent();
  }

 /**
  * start a gateway element
  * @param name gateway name
  */
  public void startGateway(String name)
  {
      // The names of an earlier gateway's items are cleared, and the gateway is set after
      // startItem so its own NAME is not suffixed with itself.
      gateway = null;
      enterprise = null;
      server = null;
      compgroup = null;
      startItem("siebelgateway",name,"siebel_gateway");
      gateway = name;
  }

  /**
   * end a gateway element
   */
  public void endGateway()
  {
     endItem("siebelgateway");
  }

  /**
   * start a server element
   * @param name server name
   */
  public void startServer(String name)
  {
      server = null;
      compgroup = null;
      // The two-argument form clears the context again and sets server.
      startServer(name,null);
      server = name;
  }

  /**
   * start a server element
   * @param name server name
   * @param host host the server runs on
   */
  public void startServer(String name,String host)
  {
      // Clearing these before startItem keeps the server NAME limited to enterprise and gateway.
      server = null;
      compgroup = null;
      startItem("siebelserver",name,"siebel_server",host);
      server = name;
  }

  /**
   * end a server element
   */
  public void endServer()
  {
      endItem("siebelserver");
  }

  /**
   * start a dbstore element
   * @param name dbstore name
   */
  public void startDBStore(String name)
  {
     startItem("siebeldbstore",name,"siebel_dbstore");
  }

  public void endDBStore()
  {
     endItem("siebeldbstore");
  }

  /**
   * start a compgroup element
   * @param name component group name
   */
  public void startCompGroup(String name)
  {
    // The two-argument form clears and then sets compgroup.
    compgroup = null;
    startCompGroup(name,null);
    compgroup = name;
  }

  public void startCompGroup(String name,String host)
  {
    compgroup = null;
    startItem("compgroup",name,"siebel_component_group",host);
    compgroup = name;
  }

  public void endCompGroup()
  {
    endItem("compgroup");
  }

  /**
   * start a component element
   * @param name component name
   */
  public void startComponent(String name)
  {
      startComponent(name,null);
  }
   
   public void startComponent(String name,String host)
   {
      startItem("component",name,"siebel_component",host);
   }

    public void endComponent()
    {
        endItem("component");
    }

    private void incIndent()
    {
        indentLevel++;
        // For example, level 2 gives a 6-space indent.
        indent = INDENT.substring(0,indentLevel*3);
    }

    private void decIndent()
    {
        indentLevel--;
        // A level of zero or below gives an empty indent, so extra end calls do not make substring
        // throw.
        if(indentLevel <= 0)
        {
            indent = "";
        }
        else
        {
            indent = INDENT.substring(0,indentLevel*3);
        }
    }
    
  /**
   * write values as parameters
   * @param props Properties
   */
  public void writeProps(Properties props)
  {
    Set keys = props.keySet();
    Iterator i = keys.iterator();
    while(i.hasNext())
    {
      String k = (String)i.next();
      writeParam(k,(String)props.get(k));
    }        
  }
  
  /**
   * write a single paramater
   * @param key String
   * @param value String
   */
  public void writeParam(String key,String value)
  {
    // Properties are indented 3 spaces past their enclosing element.
    stream.println(indent + "   <Property NAME=\"" + key + "\" VALUE=\"" + escape(value) + "\" />");
    if(fileStream != null)
    {
      fileStream.println(indent + "   <Property NAME=\"" + key + "\" VALUE=\"" + escape(value) + "\" />");
    }
  }

  /**
   * Escapes the characters that would end or break an XML attribute value; null stays null.
   */
  private static String escape(String value)
  {
    if(value == null)
    {
      return null;
    }
    return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   * Method to write all the params for the OCM collector
   */
  public void writeOCMParams(Map params)
  {
    Set keys = params.keySet();
    Iterator i = keys.iterator();
    while(i.hasNext())
    {
      String k = (String)i.next();
      writeOCMParam(k,(String)params.get(k));
    }        
  }

  /**
   * Method to write a OCM param
   */
  public void writeOCMParam(String key,String value)
  {
    // Written only to the file stream, not to the main output.
    if(fileStream != null)
    {
      fileStream.println(indent + "   <Property NAME=\"" + key + "\" VALUE=\"" + escape(value) + "\" />");
    }
  }
}
