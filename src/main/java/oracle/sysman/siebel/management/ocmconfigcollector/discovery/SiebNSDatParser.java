/*
 * Parses a siebns.dat name-server file into a tree of Siebel enterprise, server, component group
 * and component objects, or just lists its enterprise names. The file is read line by line, and
 * bracketed header lines such as [/enterprises/E/servers/S/parameters/P] open entries whose
 * key=value body lines are read by parseParam. Each nested parse method builds regex patterns from
 * its own path prefix and hands matching headers to a child parser. It stops at the first header
 * outside its prefix, pushing that line back through the shared lastLine/nextLine state so the
 * caller re-examines it. Because that read state lives on the instance, one instance should run
 * only one parse at a time.
 */
package oracle.sysman.siebel.management.ocmconfigcollector.discovery;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sysman.siebel.management.emagent.discovery.SiebelCompGroup;
import oracle.sysman.siebel.management.emagent.discovery.SiebelComponent;
import oracle.sysman.siebel.management.emagent.discovery.SiebelEnterprise;
import oracle.sysman.siebel.management.emagent.discovery.SiebelObject;
import oracle.sysman.siebel.management.emagent.discovery.SiebelServer;

import org.apache.log4j.Category;

/**
 * The string constants below are regex fragments that are concatenated into full header patterns,
 * for example MASK + ENT + ENTID + TRAILER for an enterprise header.
 */
public class SiebNSDatParser
{
    /**
     * Prepended to every pattern so the opening '[' of ENT is escaped and matches a literal
     * bracket rather than starting a character class.
     */
    final static String MASK                       = "\\";

    final static String ENT                        = "[/enterprises/";
    final static String SUBSYS                     = "/named subsystems/";            

    final static String SRV                        = "/servers/";
    /**
     * The optional '(fixed )?' group is capture group 1, which pushes the following ID to group 2;
     * that is why every parameter match calls getMatch with group 2.
     */
    final static String PAR                        = "/(fixed )?parameters/";

    final static String EVT                        = "/events/";    
    final static String ATTR                       = "/attributes/";

    final static String CGR                        = "/component groups/";
    final static String CMP                        = "/components/";
    final static String DEF                        = "/definition/";

    /**
     * Requires ']' at the very end of the line, so a pattern matches only when the captured name
     * is the last path element: .../servers/A] matches, but .../servers/A/parameters/P] does not
     * match the server pattern.
     */
    final static String TRAILER                    = "(\\])($)";
    /**
     * A name must start with a letter and may hold letters, digits, spaces, '_' and '-'. It has no
     * '/', so it captures exactly one path element.
     */
    final static String ID                         = "([a-zA-Z][a-zA-Z0-9 _-]*)";
    /**
     * Same as ID but may also start with a digit; it is used only for enterprise names.
     */
    final static String ENTID                      = "([a-zA-Z0-9][a-zA-Z0-9 _-]*)";
    /**
     * Has no capture group of its own, so the server version header is matched through group 0.
     */
    final static String SV                         = "/version/VersionString";
    /**
     * Event ids may contain '/' and so span several path elements, but cannot contain spaces; the
     * server and component parsers turn each '/' into '_' before storing.
     */
    final static String EVTID                      = "([a-zA-Z0-9\\/]+)";

    /**
     * Taken from the second line handed to parseFile's loop and set on the returned enterprise; it
     * stays on the instance between calls.
     */
    private String      version                    = null;
    private String      lastLine                   = null;
    /**
     * False means the previous line was pushed back and must be delivered again instead of reading
     * a new one.
     */
    private boolean     nextLine                   = true;

    /**
     * Single-line pushback shared by every loop. A nested parser that meets a header outside its
     * section sets nextLine to false and breaks, so the caller's next getLine returns that same
     * header. This can cascade upward, with each enclosing level re-testing the line and possibly
     * pushing it back again, until some level claims it.
     */
    private String getLine(BufferedReader reader) throws java.io.IOException {
      if (nextLine)
        lastLine = reader.readLine();

      // Reset so that a pushed-back line is returned only once.
      nextLine = true;
      return lastLine;
    }

    /**
     * @param args  User input parameters are not used 
     */
    public static void main(String[] args) {

        // Sample run against a fixed path for the enterprise named "siebel"; the result is
        // discarded and any exception is only printed.
        SiebNSDatParser parser = new SiebNSDatParser();

        String entList = "siebel";
        try {
            parser.parseFile("D:\\sea80\\gtwysrvr\\admin\\siebns.dat", entList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse siebns.dat file.
     * @param asFilename  Path to siebns.dat file
     * @param asEnterpriseName  If non-null , then only parse details of this named enterprise. Otherwise parse all enterprises.
     * @return SiebelEnterprise Siebel Enterprise object matching asEnterpriseName
     * @throws FileNotFoundException
     * @throws IOException
     * @throws Exception
     */
    public SiebelEnterprise parseFile(String asFilename, String asEnterpriseName) throws FileNotFoundException, IOException, Exception {

        String enterprise;
        SiebelEnterprise ent    = null;
        // Group 1 is the enterprise name. Because of TRAILER, only the enterprise's own header,
        // such as [/enterprises/siebel], matches, and never its child entries.
        Pattern entPattern      = Pattern.compile(MASK + ENT + ENTID + TRAILER);
        BufferedReader reader   = new BufferedReader(new FileReader(asFilename));
        String line             ;
        int linenum             = 0;

        try {
            while ((line = getLine(reader)) != null)
            {
                linenum++;
                
                // linenum counts only the lines this loop reads itself, not the lines consumed
                // inside parseEnterprise; the second such line is kept as the version with no
                // format check.
                if(linenum == 2)
                  this.version = line;
                    
                enterprise = getMatch(entPattern, line, 1);

                // The name comparison ignores case. With a null name every enterprise is parsed,
                // and ent keeps the last one parsed.
                if (enterprise != null && (asEnterpriseName == null || enterprise.equalsIgnoreCase(asEnterpriseName))) {
                    // parseEnterprise reads until a header outside this enterprise and pushes it
                    // back, so the next pass of this loop tests that header against entPattern.
                    ent = parseEnterprise(enterprise, reader);
                }
            }
        } finally {
            // Closed in finally so the file handle is released even when parsing throws.
            reader.close();
        }
        
        // null when no enterprise matches
        if (ent != null)
            ent.setVersion(this.version);
        
        return ent;
    }

    /**
     * Retrieve names of enterprises defined in siebns.dat file.
     * @param asFilename  Path of siebns.dat file
     * @return String[] names of enterprises
     * @throws IOException
     */
    public String[] getEnterpriseNames(String asFilename) throws IOException {

        Pattern entPattern      = Pattern.compile(MASK + ENT + ENTID + TRAILER);
        BufferedReader reader   = new BufferedReader(new FileReader(asFilename));
        // Names are collected in file order, and a name that appears twice is listed twice.
        ArrayList entList       = new ArrayList();
        String  line, enterprise;

        try {
            while ((line = getLine(reader)) != null)
            {
                enterprise = getMatch(entPattern, line, 1);
        
                if (enterprise != null) {
                    entList.add(enterprise);
                }
            }
        } finally {
            reader.close();
        }

        return (String[]) entList.toArray(new String[0]);
    }

    /**
     * Helper method to extract string portion that matches a numbered group.
     * @param pattern
     * @param line
     * @param group
     * @return
     */
    private String getMatch(Pattern pattern, String line, int group) {

        Matcher matcher  = pattern.matcher(line);

        // find() can match anywhere in the line, but every pattern begins with an escaped '[' and
        // ends with ']' at end of line. Returns null when there is no match; group 0 would be the
        // whole match.
        if (matcher.find())
            return matcher.group(group);

        return null;
    }

    /**
     * Method to parse the details of the Siebel Enterprise
     * @param asEnterpriseName
     * @param reader
     * @return
     * @throws IOException
     * @throws Exception
     */
    private SiebelEnterprise parseEnterprise(String asEnterpriseName, BufferedReader reader) throws IOException, Exception {

        // Build required string match elements
        String ent_base                   = ENT + asEnterpriseName;
        // ent_base goes into the regex unescaped. Names captured by ENTID hold only letters,
        // digits, spaces, '_' and '-', and none of these is special outside a character class.
        Pattern serverPattern             = Pattern.compile(MASK + ent_base + SRV + ID + TRAILER);
        Pattern entParamPattern           = Pattern.compile(MASK + ent_base + PAR + ID + TRAILER);
        Pattern entAttrPattern            = Pattern.compile(MASK + ent_base + ATTR +ID +TRAILER);   
        Pattern subSysPattern             = Pattern.compile(MASK + ent_base + SUBSYS + ID + TRAILER);
        Pattern entCompGrpPattern         = Pattern.compile(MASK + ent_base + CGR + ID + TRAILER);

        // Created with a null parent because the enterprise is the top of the tree.
        SiebelEnterprise enterprise       = new SiebelEnterprise(null, asEnterpriseName);
        String line, serverName, param, value, groupName, subSystemName;

        while ((line = getLine(reader)) != null)
        {
            // Only header lines can end the section. Body and blank lines fall through to the
            // pattern checks, where none of them match.
            if (line.startsWith("[")) {
                // Just check to see if we have moved to a new enterprise
                if (!matchElement(line, ent_base)) {
                    nextLine = false;
                    break;
                }
            }

            // Look for Servers of this enterprise
            serverName = getMatch(serverPattern, line, 1);
            // The checks run in a fixed order, and at most one branch handles a given line; each
            // handler consumes that entry's body lines itself.
            if (serverName != null) {
                SiebelServer server = parseServer(enterprise, serverName, reader);
                enterprise.getServers().put(serverName, server);
            }
            else {
                // Look for enterprise parameters
                param = getMatch(entParamPattern, line, 2);
                if (param != null) {
                    // parseParam returns the last value= line of the entry, or null if there is
                    // none.
                    value = parseParam(reader);
                    // mask password
                    if (param.equalsIgnoreCase("password"))
                      value = "********";
                    enterprise.addParam(param.toLowerCase(), value);
                } else {
                    // [/enterprises/siebel/attributes/doDiscard]
                    param = getMatch(entAttrPattern, line, 1);
                    if (param != null) {
                        value = parseParam(reader);
                        if (s_log.isDebugEnabled())
                          s_log.debug("extracting enterprise attribute : " + param + " = " + value);
                        // Attributes go through addParam just like parameters, under the
                        // lowercased attribute name.
                        enterprise.addParam(param.toLowerCase(), value);
                    } else {
                        groupName = getMatch(entCompGrpPattern, line, 1);
                        if (groupName != null) {
                            SiebelCompGroup group = parseCompGroup(enterprise, groupName, reader);
                            enterprise.getCompGroups().put(groupName, group);
                        } else {
                            subSystemName = getMatch(subSysPattern, line, 1);
                            if (subSystemName != null) {
                                // Get the subsystem info; disabled subsystems yield null
                                Map subSystem = parseSubSystems(enterprise, subSystemName, reader);
                                if (subSystem != null)
                                    enterprise.getSubSystems().put(subSystemName, subSystem);
                            }
                        }
                    }
                }
            }
        }

        // Copy the parameters of each enabled subsystem into the enterprise parameters
        Map subSystems = enterprise.getSubSystems();
        Set keys = subSystems.keySet();
        Iterator keyIterator = keys.iterator();
        String subsys, prefix;
        Map msubsys; 
        String s_key;
        String s_value;
        Iterator key;
        
        while(keyIterator.hasNext()) {
            subsys = (String)keyIterator.next();
            // The key prefix is SubSys_ plus the subsystem name with no separator and in its
            // original case: subsystem Mail with parameter host becomes SubSys_Mailhost.
            prefix = "SubSys_"+subsys;
            msubsys = (Map)subSystems.get(subsys);
            key = msubsys.keySet().iterator();
            while(key.hasNext()) {
                s_key = (String)key.next();
                s_value = (String)msubsys.get(s_key);
                enterprise.addParam(prefix+s_key.toLowerCase(), s_value);
           }
        }
        return enterprise;
    }

    
    /**
     * Helper to extract parameter information.
     * @param reader
     * @return
     * @throws IOException
     */
    private String parseParam(BufferedReader reader) throws IOException { 

        String line = null;
        int equalPos;
        String key, value, result = null;
        
        // Reads one entry body, which runs up to the first blank line or end of file. Nothing is
        // pushed back here, so an entry must end with a blank line; otherwise the next header is
        // read here as a body line.
        while ((line = getLine(reader)) != null)
        {
            // Trimmed so that a whitespace-only line also ends the entry.
            line = line.trim();

            if (line.length() == 0) {
                break;
            } else {
                // key=value
                if ((equalPos = line.indexOf("=")) == -1)
                    continue;

                // The line is split at the first '=', so a value may itself contain '='. The key
                // is not trimmed, so 'value =x' is not treated as a value line.
                key     = line.substring(0, equalPos);
                value   = line.substring(equalPos + 1);

                // For example, Value="ABC" yields ABC, with at most one quote stripped from each
                // end. If several value lines occur, the last one wins; all other keys are
                // ignored.
                if (key.equalsIgnoreCase("value")) {
                    if (value.startsWith("\"")) {
                        value = value.substring(1);
                    }
                    if (value.endsWith("\"")) {
                        value = value.substring(0, value.length() - 1);
                    }

                    result = value;
                }
            }
        }
    
        return result;
    }

    
    /**
     * Reads a named subsystem's section and returns its parameters keyed in lower case, or null
     * when it is not enabled. Enabled defaults to false when no enable state definition appears,
     * and every other definition is read and dropped.
     */
    private Map parseSubSystems(SiebelEnterprise enterprise, String subSystemName, BufferedReader reader) throws IOException {
        
        Map contents = new HashMap();
        String subsystem_base = ENT + enterprise.getName() + SUBSYS + subSystemName;
        Pattern subSystemParamPattern    = Pattern.compile(MASK + subsystem_base + PAR + ID + TRAILER);
        Pattern subSystemDefPattern      = Pattern.compile(MASK + subsystem_base + DEF + ID + TRAILER);
        String line, param, def_name, value;
        boolean enabled = false;
        while ((line = getLine(reader)) != null)
        {
            if (line.startsWith("[")) {
                // Just check to see if we have moved to a new item
                if (!matchElement(line, subsystem_base)) {
                    nextLine = false;
                    break;
                }
            }
            // Look for parameters and definitions
            param = getMatch(subSystemParamPattern, line, 2);
            if (param != null) { 
                value = parseParam(reader); 
                contents.put(param.toLowerCase(), value);
            } else {
                def_name = getMatch(subSystemDefPattern, line, 1);
                if (def_name != null) {
                    value = parseParam(reader); 
                    if(def_name.equalsIgnoreCase("enable state")) {
                        // A later enable state overrides an earlier one. The comparison ignores
                        // case, and a null value counts as not enabled.
                        enabled = "enabled".equalsIgnoreCase(value);
                    }
                }
            }
        }
        if(enabled) {
            return contents;
        }
        return null;
    }
    
    
    
    /**
     * Helper method to extract details of a Siebel Server.
     * @param enterprise
     * @param serverName
     * @param reader
     * @return
     * @throws IOException
     */
    private SiebelServer parseServer(SiebelEnterprise enterprise, String serverName, BufferedReader reader) throws IOException {

        SiebelServer server                 = new SiebelServer(enterprise, serverName);
        String  server_base                 = ENT + enterprise.getName() + SRV + serverName;
        // Every pattern is rooted at this server's path, so headers of other servers or of the
        // enterprise fail matchElement and end the loop.
        Pattern serverParamPattern          = Pattern.compile(MASK + server_base + PAR + ID + TRAILER);
        Pattern serverCompGrpPattern        = Pattern.compile(MASK + server_base + CGR + ID + TRAILER);
        Pattern serverVersionPattern        = Pattern.compile(MASK + server_base + SV + TRAILER);
        Pattern serverDefPattern            = Pattern.compile(MASK + server_base + DEF + ID + TRAILER);
        Pattern serverAttrPattern           = Pattern.compile(MASK + server_base + ATTR +ID +TRAILER);
        Pattern serverEvtPattern            = Pattern.compile(MASK + server_base + EVT + EVTID + TRAILER);

        String line, versionHeader, version, param, value, groupName, def_name, attrName, evtName;

        while ((line = getLine(reader)) != null)
        {   
            if (line.startsWith("[")) {
                // Just check to see if we have moved to a new item
                if (!matchElement(line, server_base)) {
                    nextLine = false;
                    break;
                }
            }
            
            // Look for version info, or parameters, definitions, attributes, events
            versionHeader = getMatch(serverVersionPattern, line, 0);
            if (versionHeader != null) {
                version = parseParam(reader); 
                server.addAttribute("version", version);
            } else {
                def_name = getMatch(serverDefPattern, line, 1);
                if (def_name != null) {
                    value = parseParam(reader); 
                    // Definitions are put directly into the attribute map under a lowercase key,
                    // while the version goes through addAttribute.
                    server.getAttributes().put(def_name.toLowerCase(), value);
                } else {
                    attrName = getMatch(serverAttrPattern, line, 1);
                    if (attrName != null) {
                        value = parseParam(reader); 
                        if (s_log.isDebugEnabled())
                          s_log.debug("extracting attribute : " + attrName + " = " + value);
                        // Server attributes are stored with addParam, alongside parameters and
                        // events, rather than in the attribute map.
                        server.addParam(attrName.toLowerCase(), value);
                    } else {
                        evtName = getMatch(serverEvtPattern, line, 1);
                        if (evtName != null) {
                            value = parseParam(reader); 
                            // An event whose entry has no value line is not stored.
                            if (value != null)
                            {
                                if (s_log.isDebugEnabled())
                                  s_log.debug("extracting event : " + evtName + " = " + value);
                                // For example, event Foo/Bar is stored under the key foo_bar.
                                evtName  = evtName.replaceAll("/", "_");
                                server.addParam(evtName.toLowerCase(), value);
                            }
                        } else {
                            param = getMatch(serverParamPattern, line, 2);
                            if (param != null) { 
                                value = parseParam(reader); 
                                server.addParam(param.toLowerCase(), value);
                            } else {
                                groupName = getMatch(serverCompGrpPattern, line, 1);
                                if (groupName != null) {
                                    SiebelCompGroup group = parseCompGroup(server, groupName, reader);
                                    server.getCompGroups().put(groupName, group); 
                                }
                            }
                        }
                    }
                }
            }
        }

        return server;
    }
  
    
    /**
     * Helper method to extract details of a Siebel component group.
     * @param parent
     * @param compgroup
     * @param reader
     * @return
     * @throws IOException
     */
    private SiebelCompGroup parseCompGroup(SiebelObject parent, String compgroup, BufferedReader reader) throws IOException {
        
        SiebelCompGroup group = new SiebelCompGroup(parent, compgroup);
        String base;
        
        // The parent type decides the path prefix, and any other SiebelObject type is rejected
        // with IllegalArgumentException.
        if (parent instanceof SiebelEnterprise) { // must be global Comp Group
            base = ENT + parent.getName() + CGR + compgroup; // [/enterprises/siebel/component groups/PosSyncShared
        }
        else if (parent instanceof SiebelServer) { // must be Comp Group of a server
            // The server's parent supplies the enterprise segment of the path.
            base = ENT + parent.getParent().getName() + SRV + parent.getName() + CGR + compgroup; // [/enterprises/siebel/servers/1-8VICZE/component groups/AGCommCfgMgr
        }
        else
            throw new IllegalArgumentException("Passed incorrect Siebel parent object "+parent.getClass().getName());
        
        Pattern cg_def_pattern           = Pattern.compile(MASK + base + DEF + ID + TRAILER);
        Pattern cg_comp_pattern          = Pattern.compile(MASK + base + CMP + ID + TRAILER);
        Pattern cg_attr_pattern          = Pattern.compile(MASK + base + ATTR +ID +TRAILER);
        // Component group events use ID rather than EVTID, so an event name containing '/' does
        // not match here. Names that match are only lowercased, and the entry is added even when
        // its value is null.
        Pattern cg_evt_pattern           = Pattern.compile(MASK + base + EVT + ID +TRAILER);

        String line, def_name, value, attrName, evtName, compName;

        while ((line = getLine(reader)) != null)
        {
            if (line.startsWith("[")) {
                // Just check to see if we have moved to a new item
                if (!matchElement(line, base)) {
                    nextLine = false;
                    break;
                }
            }
            
            def_name = getMatch(cg_def_pattern, line, 1);
            if (def_name != null) {
                value = parseParam(reader); 
                group.addAttribute(def_name.toLowerCase(), value);
            } else {
                // [/enterprises/siebel/servers/1-8VICZE/component groups/AGCommCfgMgr/attributes/doDiscard]
                attrName = getMatch(cg_attr_pattern, line, 1);
                if (attrName != null) {
                    value = parseParam(reader); 
                    if (s_log.isDebugEnabled())
                        s_log.debug("extracting cg attribute : " + attrName + " = " + value);
                    group.addParam(attrName.toLowerCase(), value);
                } else {
                    // [/enterprises/siebel/servers/1-8VICZE/component groups/AGCommCfgMgr/events/Application Start]            
                    evtName = getMatch(cg_evt_pattern, line, 1);
                    if (evtName != null) {
                        value = parseParam(reader);
                        if (s_log.isDebugEnabled()) 
                            s_log.debug("extracting cg event : " + evtName + " = " + value);
                        group.addParam(evtName.toLowerCase(), value);
                    } else {
                        compName = getMatch(cg_comp_pattern, line, 1);
                        if (compName != null) {
                            // parseComponent pushes back the first header outside the component,
                            // and this loop re-tests it against the group's prefix.
                            SiebelComponent comp = parseComponent(group, compName, reader);
                            group.getComponents().put(compName, comp); 
                        }
                    }
                }
            }
        }
        return group;
    }

    /**
     * Helper method to extract details of a Siebel component.
     * @param parent
     * @param compName
     * @param reader
     * @return
     * @throws IOException
     */
    private SiebelComponent parseComponent(SiebelObject parent, String compName, BufferedReader reader) throws IOException {

        SiebelComponent component = new SiebelComponent(parent, compName);
        String base;
        // The group's parent decides the path. An enterprise group gives .../component
        // groups/G/components/C, while a server group adds the servers/S level and takes the
        // enterprise name from one level further up.
        SiebelObject grandParent = parent.getParent();
        SiebelObject grandGrandParent;
        
        if (grandParent instanceof SiebelEnterprise) { // must be global Comp Group
            base = ENT + grandParent.getName() + CGR + parent.getName() + CMP + compName; // [/enterprises/siebel/component groups/AdminControls/components/SrvrSrvMgr
        }
        else if (grandParent instanceof SiebelServer) { // must be Comp Group of a server
            grandGrandParent = grandParent.getParent();
            base = ENT + grandGrandParent.getName() + SRV + grandParent.getName() + CGR + parent.getName() + CMP + compName; // [/enterprises/siebel/servers/1-8VICZE/component groups/AdminControls/components/SrvrSrvMgr
        }
        else
            throw new IllegalArgumentException("Passed incorrect Siebel grand parent object "+grandParent.getClass().getName());
        
        if (s_log.isDebugEnabled())
          s_log.debug("component base string  : "+base);
        Pattern comp_def_pattern             = Pattern.compile(MASK + base + DEF + ID +TRAILER);
        Pattern comp_param_pattern           = Pattern.compile(MASK + base + PAR + ID + TRAILER);
        Pattern comp_attr_pattern            = Pattern.compile(MASK + base + ATTR +ID + TRAILER);
        // Component events use EVTID, like server events, so multi-segment event names match here.
        Pattern comp_evt_pattern             = Pattern.compile(MASK + base + EVT + EVTID +TRAILER);

        String line, def_name, param, attrName, evtName, value;
        
        while ((line = getLine(reader)) != null)
        {
            if (line.startsWith("[")) {
                // Just check to see if we have moved to a new item
                if (!matchElement(line, base)) {
                    nextLine = false;
                    break;
                }
            }
            
            def_name = getMatch(comp_def_pattern, line, 1);
            if (def_name != null) {
                value = parseParam(reader); 
                component.addAttribute(def_name.toLowerCase(), value);
            } else {
                param = getMatch(comp_param_pattern, line, 2);
                if (param != null) { 
                    value = parseParam(reader); 
                    component.addParam(param.toLowerCase(), value);
                } else {
                    attrName = getMatch(comp_attr_pattern, line, 1);
                    if (attrName != null) { 
                        value = parseParam(reader); 
                        component.addParam(attrName.toLowerCase(), value);
                    } else {
                        evtName = getMatch(comp_evt_pattern, line, 1);
                        if (evtName != null) {
                            value = parseParam(reader);
                            // As with server events, a missing value skips the event, and each '/'
                            // becomes '_' before lowercasing.
                            if (value != null) {
                                if (s_log.isDebugEnabled())
                                    s_log.debug("extracting event : " + evtName + " = " + value);
                                evtName = evtName.replaceAll("/", "_");
                                component.addParam(evtName.toLowerCase(), value);
                            }
                        }
                    }
                }
            }
        }
        if (s_log.isDebugEnabled())
            s_log.debug("component : " + compName + " has " + component.getParameters().size()+" parameters");

        return component;
    }
    
    
    /**
     * Checks to see if the line still belongs to the given element, so we know when to exit.
     * @param line
     * @param elementBase
     * @return
     */
    private boolean matchElement(String line, String elementBase)
    {
      // Returns true only when the line starts with elementBase, ignoring case, and the next
      // character is ']' or '/'. For base [/enterprises/siebel, the line
      // [/enterprises/siebel/servers/A] gives '/' and true. The line [/enterprises/siebel2] gives
      // '2' and false, so a sibling sharing the prefix ends the section.
      char    separator = ' ';

      // The line must be longer than base plus one. A line that is exactly base plus ']' keeps the
      // blank separator and yields false.
      if (line.length() > elementBase.length() + 1)
        separator = line.charAt(elementBase.length());

      return line.toLowerCase().startsWith(elementBase.toLowerCase()) && (separator == ']' || separator == '/');
    }  

    /**
     * Debug messages are always guarded by isDebugEnabled, so their strings are built only when
     * debug logging is on.
     */
    private static final Category s_log = Category.getInstance(SiebNSDatParser.class);
}
