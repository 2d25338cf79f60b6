/*
 * Turns a repository file into an in-memory topology. The file is base64 text wrapping a zip
 * archive whose first entry is XML; that XML is decoded and parsed into a DOM. The DOM is then
 * walked from the enterprise element down through servers, component groups and components, with a
 * DB store beside the servers. Each level's direct parameter children become a key/value map on
 * its object. The instance keeps state in m_serverParams and m_entParams, so parses sharing one
 * instance overwrite each other's maps. After the walk, a gateway object is built from those maps
 * and from the local gateway install found through GatewayServerDiscoverer.
 */
package oracle.sysman.siebel.management.emagent.discovery;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.sysman.siebel.management.emagent.Base64Coder;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Builds a SiebelEnterprise tree from a repository file. m_entParams holds the enterprise
 * parameters and m_serverParams those of the last parsed server; SetGatewayObject reads both.
 */
public class RepositoryParser
{

    /**
     * Set only by the one-argument constructor. parseFile needs it, while parseXMLRoot works on
     * any DOM node without it.
     */
    File m_repositoryFile; // represents the repository file

    /**
     * Public, and overwritten by every parseSiebelServer call.
     */
    public Map m_serverParams = null;

    public Map m_entParams = null;

    public RepositoryParser()
    {
    }

    public RepositoryParser(File source)
    {
        m_repositoryFile = source;
    }

    /**
     * Parses the Siebel repository file and returns the enterprise it describes.
     * 
     * @return the parsed enterprise
     */
    public SiebelEnterprise parseFile() throws ParserConfigurationException, SAXException,
            IOException
    {

        DocumentBuilderFactory l_factory = DocumentBuilderFactory.newInstance();
        l_factory.setValidating(false); // no DTD available
        // do not resolve external entities or DTDs
        l_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        l_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        l_factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // Entity references stay in the tree as nodes instead of being replaced by their text.
        l_factory.setExpandEntityReferences(false);
        DocumentBuilder l_builder = l_factory.newDocumentBuilder();

        l_builder.setErrorHandler(new ErrorHandler()
        {

            // ignore fatal errors (an exception is guaranteed)
            public void fatalError(SAXParseException exception) throws SAXException
            {
            }

            // treat validation errors as fatal
            public void error(SAXParseException ex) throws SAXParseException
            {
                throw ex;
            }

            // dump warnings too
            public void warning(SAXParseException err) throws SAXParseException
            {
                System.out.println("** Warning" + ", line " + err.getLineNumber() + ", uri "
                        + err.getSystemId());
                System.out.println("   " + err.getMessage());
            }
        });

        // parse file content as xml dom
        Document l_doc = l_builder.parse(getInputStream(m_repositoryFile));

        // parse xml dom into object model
        return parseXMLRoot(l_doc);
    }

    // the file holds a base64 encoded zip archive; returns the first entry's content
    private InputStream getInputStream(File p_fileName) throws IOException
    {
        StringBuffer l_rawString = new StringBuffer();
        byte[] l_byteArr = null;
        BufferedReader l_br = null;
        try
        {
            l_br = new BufferedReader(new FileReader(p_fileName));
            /* Read in all the text */
            String l_thisLine;
            // Line breaks are dropped while reading, so base64 wrapped over many lines decodes as
            // one string.
            while ((l_thisLine = l_br.readLine()) != null)
            {
                l_rawString.append(l_thisLine);
            }
            l_byteArr = Base64Coder.decode(l_rawString.toString());
            ByteArrayOutputStream l_out = new ByteArrayOutputStream();
            ByteArrayInputStream l_in = new ByteArrayInputStream(l_byteArr);
            ZipInputStream l_zin = new ZipInputStream(l_in);
            // Only the first zip entry is read; any later entries are ignored.
            l_zin.getNextEntry();
            byte[] l_buffer = new byte[1024];
            int l_offset = -1;
            // Copies in 1024-byte chunks until read returns -1 at the end of the entry.
            while ((l_offset = l_zin.read(l_buffer)) != -1)
            {
                l_out.write(l_buffer, 0, l_offset);
            }
            l_byteArr = l_out.toByteArray();
        }
        catch (IOException ex)
        {
            // The error is printed and then rethrown, so parseFile still receives the IOException.
            System.err.println("Error: " + ex);
            throw ex;
        }
        finally
        {
            if (l_br != null)
                l_br.close();
        }

        // The whole decompressed XML is held in memory and handed back as a fresh stream.
        return new ByteArrayInputStream(l_byteArr);
    }

    /**
     * The main entry point for the XML to Java parsing of a repository.
     * 
     * @param p_root
     *            the first node for parsing
     * 
     * @return the enterprise parsed from the XML file
     */
    public SiebelEnterprise parseXMLRoot(Node p_root)
    {
        // When called with the Document, the children are the top-level nodes. The first element
        // named enterprise, in any letter case, is parsed; null is returned when there is none.
        NodeList l_nodes = p_root.getChildNodes();
        for (int i = 0; i < l_nodes.getLength(); i++)
        {
            Node l_node = l_nodes.item(i);

            if (l_node.getNodeType() == Node.ELEMENT_NODE)
            {
                if (l_node.getNodeName().equalsIgnoreCase("enterprise"))
                    return parseEnterprise(l_node);
            }
        }

        return null;
    }

    public String getNameAttribute(Node p_node, String p_type)
    {
        NamedNodeMap l_attribs = p_node.getAttributes();
        String l_name = null;
        String l_myType = null;

        for (int j = 0; j < l_attribs.getLength(); j++)
        {
            Node attribute = l_attribs.item(j);

            if (attribute.getNodeType() != Node.ATTRIBUTE_NODE)
                continue;

            if (attribute.getNodeName().equalsIgnoreCase("name"))
            {
                l_name = attribute.getNodeValue();
            }

            if (attribute.getNodeName().equalsIgnoreCase("type"))
            {
                l_myType = attribute.getNodeValue();
            }
        }

        // The name is returned only when the type attribute matches p_type ignoring case. For
        // example name="srv1" type="Siebel_Server" with p_type "siebel_server" gives "srv1". A
        // missing type gives null, because equalsIgnoreCase(null) is false.
        if ((l_name != null) && p_type.equalsIgnoreCase(l_myType))
        {
            return l_name;
        }

        return null;
    }

    private void getParameterAttribute(Node p_node, Map p_map)
    {
        NamedNodeMap l_attribs = p_node.getAttributes();
        String l_key = null;
        String l_value = null;

        for (int j = 0; j < l_attribs.getLength(); j++)
        {
            Node l_node = l_attribs.item(j);

            if (l_node.getNodeType() != Node.ATTRIBUTE_NODE)
                continue;

            if (l_node.getNodeName().equalsIgnoreCase("key"))
            {
                l_key = l_node.getNodeValue();
            }

            if (l_node.getNodeName().equalsIgnoreCase("value"))
            {
                l_value = l_node.getNodeValue();
            }
        }

        // An element lacking either key or value adds nothing. A repeated key keeps the value of
        // the last parameter element, since put replaces it.
        if ((l_key != null) && (l_value != null))
        {
            p_map.put(l_key, l_value);
        }
    }

    public Map getParameters(NodeList p_nodes)
    {
        Map l_params = new HashMap();

        // Only direct children are scanned, so parameters of deeper elements land in those
        // elements' own maps.
        for (int i = 0; i < p_nodes.getLength(); i++)
        {
            Node l_node = p_nodes.item(i);
            if (l_node.getNodeType() != Node.ELEMENT_NODE)
                continue;

            if ("parameter".equalsIgnoreCase(l_node.getNodeName()))
            {
                getParameterAttribute(l_node, l_params);
            }
        }

        return l_params;
    }

    /**
     * Parses an enterprise element.
     * 
     * @param p_queryset
     *            the node to parse
     * 
     * @return a SiebelEnterprise object representing the XML file
     */
    public SiebelEnterprise parseEnterprise(Node p_queryset)
    {
        String l_enterpriseName = null;

        // This is null when the element has no name or its type is not "siebel_enterprise".
        l_enterpriseName = getNameAttribute(p_queryset, "siebel_enterprise");
        // The enterprise is the root and has no parent.
        SiebelEnterprise l_enterprise = new SiebelEnterprise(null, l_enterpriseName);

        // check for child elements
        NodeList l_nodes = p_queryset.getChildNodes();

        for (int i = 0; i < l_nodes.getLength(); i++)
        {
            Node l_node = l_nodes.item(i);
            if (l_node.getNodeType() != Node.ELEMENT_NODE)
                continue;
            if ("siebelserver".equalsIgnoreCase(l_node.getNodeName()))
            {
                SiebelServer l_server = parseSiebelServer(l_enterprise, l_node);
                // Servers are keyed by name, so two servers with the same name, or two unnamed
                // ones under a null key, leave only the later one.
                l_enterprise.getServers().put(l_server.getName(), l_server);
            }
            else if ("siebeldbstore".equalsIgnoreCase(l_node.getNodeName()))
            {
                // When there are several siebeldbstore elements, the last one is kept.
                l_enterprise.setSiebelDBStore(parseSiebelDBStore(l_enterprise, l_node));
            }
        }

        // This runs after the server loop, so m_serverParams already holds the last server's
        // parameters when the gateway is built below.
        m_entParams = getParameters(l_nodes);
        l_enterprise.getParameters().putAll(m_entParams);

        // The gateway takes its settings from the last parsed server. If no server was parsed,
        // m_serverParams is still null and the gateway ends up null.
        SiebelGateway l_sw = SetGatewayObject(m_serverParams, m_entParams, l_enterprise);
        l_enterprise.setGateway(l_sw);

        return l_enterprise;
    }

    public SiebelServer parseSiebelServer(SiebelEnterprise p_ent, Node p_server)
    {
        String l_name = null;

        l_name = getNameAttribute(p_server, "siebel_server");
        SiebelServer l_server = new SiebelServer(p_ent, l_name);

        // check for child elements
        NodeList l_nodes = p_server.getChildNodes();

        for (int i = 0; i < l_nodes.getLength(); i++)
        {
            Node l_node = l_nodes.item(i);
            if (l_node.getNodeType() != Node.ELEMENT_NODE)
                continue;
            if ("compgroup".equalsIgnoreCase(l_node.getNodeName()))
            {
                SiebelCompGroup l_cg = parseSiebelCompGroup(l_server, l_node);
                l_server.getCompGroups().put(l_cg.getName(), l_cg);
            }
        }
        // Set after the compgroup loop. When this is the last server, these parameters feed
        // SetGatewayObject.
        m_serverParams = getParameters(l_nodes);
        l_server.getParameters().putAll(m_serverParams);

        return l_server;
    }

    public SiebelDBStore parseSiebelDBStore(SiebelEnterprise p_ent, Node p_dbNode)
    {
        String l_name = null;

        l_name = getNameAttribute(p_dbNode, "siebel_dbstore");
        SiebelDBStore l_sdb = new SiebelDBStore(p_ent, l_name);

        // check for child elements
        NodeList l_nodes = p_dbNode.getChildNodes();

        Map l_params = getParameters(l_nodes);
        l_sdb.getParameters().putAll(l_params);

        return l_sdb;

    }

    public SiebelCompGroup parseSiebelCompGroup(SiebelServer p_server, Node p_node)
    {
        SiebelCompGroup l_cg = null;
        String l_name = null;

        l_name = getNameAttribute(p_node, "siebel_component_group");

        l_cg = new SiebelCompGroup(p_server, l_name);
        // Each group and component starts with "enable state" set to "enabled";
        // SiebelCompGroup.isEnabled and isEnterpriseEnabled test that key against "enabled".
        l_cg.getAttributes().put("enable state", "enabled");
        // check for child elements
        NodeList l_nodes = p_node.getChildNodes();

        for (int i = 0; i < l_nodes.getLength(); i++)
        {
            Node l_node = l_nodes.item(i);
            if (l_node.getNodeType() != Node.ELEMENT_NODE)
                continue;
            if ("component".equalsIgnoreCase(l_node.getNodeName()))
            {
                SiebelComponent l_comp = parseSiebelComponent(l_cg, l_node);
                // Components are keyed by name; a later component with the same name replaces the
                // earlier one.
                l_cg.getComponents().put(l_comp.getName(), l_comp);
            }
        }

        Map l_params = getParameters(l_nodes);
        l_cg.getParameters().putAll(l_params);

        return l_cg;
    }

    public SiebelComponent parseSiebelComponent(SiebelCompGroup p_cg, Node p_node)
    {
        String l_name = null;

        l_name = getNameAttribute(p_node, "siebel_component");

        SiebelComponent l_comp = new SiebelComponent(p_cg, l_name);
        l_comp.getAttributes().put("enable state", "enabled");
        // check for child elements
        NodeList l_nodes = p_node.getChildNodes();

        Map l_params = getParameters(l_nodes);
        l_comp.getParameters().putAll(l_params);

        return l_comp;
    }

    private SiebelGateway SetGatewayObject(Map p_serverMap, Map p_entMap, SiebelEnterprise p_ent)
    {
        SiebelGateway l_sw = null;
        String l_gateway = null;
        String l_enterprise = null;
        String l_user = null;
        String l_pwd = null;
        try
        {
            // A NullPointerException is thrown here if any of the three server keys or the
            // enterprise "password" key is missing, or the server map is null. The catch turns it
            // into a printed stack trace and a null gateway.
            l_gateway = p_serverMap.get("SIEBEL_GATEWAY").toString();
            l_enterprise = p_serverMap.get("SIEBEL_ENTERPRISE").toString();
            l_user = p_serverMap.get("SIEBEL_USER").toString();
            l_pwd = p_entMap.get("password").toString();

            int l_port = GatewayServerDiscoverer.getPort(l_gateway);
            GatewayServerDiscoverer l_gdis = new GatewayServerDiscoverer(l_port);
            // getBinDir goes through getInstallDir, which reads the registry and caches the chosen
            // directory, so the getInstallDir call below reuses it. A null install directory
            // throws here and also ends in a null gateway.
            String l_binDir = l_gdis.getBinDir();
            DiscoveryResult l_dr = l_gdis.getInstallDir();
            Properties l_serverprops = new Properties();
            l_serverprops.put("SIEBEL_GATEWAY", l_gateway);
            l_serverprops.put("SIEBEL_ENTERPRISE", l_enterprise);
            l_serverprops.put("SIEBEL_USER", l_user);
            l_serverprops.put("SIEBEL_PASSWORD", l_pwd);
            // The four connection settings sit in the defaults of l_gateWayProps. getProperty
            // finds them there, but Hashtable methods such as get or keySet on l_gateWayProps see
            // only the three entries put below.
            Properties l_gateWayProps = new Properties(l_serverprops);

            // These values are not all Strings, so getProperty returns null for the port and the
            // install result; read them with get.
            l_gateWayProps.put("SIEBEL_PORT", Integer.valueOf(l_port));
            l_gateWayProps.put("SIEBEL_BINDIR", l_binDir);
            l_gateWayProps.put("filesystem:installdir", l_dr);
            l_sw = new SiebelGateway(p_ent, l_enterprise, l_gateWayProps);
        }
        catch (Exception e)
        {
            // The failure is reported only by the stack trace; callers see a null gateway.
            e.printStackTrace();
        }

        return l_sw;
    }

    /**
     * For testing purposes.
     * 
     * @param p_args
     *            not used
     * @throws Exception
     */
    public static void main(String[] p_args) throws Exception
    {
        File l_file = new File("C:\\Documents and Settings\\jdoe\\Desktop\\xmlTopology");
        // Parses one fixed local file and prints the servers map; parse failures are printed
        // instead of thrown.
        RepositoryParser l_rp = new RepositoryParser(l_file);
        try
        {
            SiebelEnterprise l_ent = l_rp.parseFile();
            System.out.println("print l_ent   " + l_ent.getServers());

        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        catch (SAXException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
