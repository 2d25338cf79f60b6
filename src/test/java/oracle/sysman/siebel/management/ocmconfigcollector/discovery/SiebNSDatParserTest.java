/*
 * Checks SiebNSDatParser on siebns.dat-style text built by datFile: bracketed section paths below
 * /enterprises, each with a Type line and an optional quoted Value. The first test covers how
 * paths map to enterprises, servers, groups, components and subsystems, and how keys are renamed.
 * The second builds older and newer snapshots and checks the state that compare sets on each node
 * of the newer tree. child and assertState walk from the enterprise to a server, a group and a
 * component by name.
 */
package oracle.sysman.siebel.management.ocmconfigcollector.discovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.sysman.siebel.management.emagent.discovery.SiebelCompGroup;
import oracle.sysman.siebel.management.emagent.discovery.SiebelComponent;
import oracle.sysman.siebel.management.emagent.discovery.SiebelEnterprise;
import oracle.sysman.siebel.management.emagent.discovery.SiebelObject;
import oracle.sysman.siebel.management.emagent.discovery.SiebelServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SiebNSDatParserTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Sections given as header path and value; a null value gives a section without one. */
    private String datFile(String... sections) throws Exception
    {
        // A comment line and then a version line come before the sections; the version line
        // becomes the enterprise version.
        StringBuilder b = new StringBuilder("# test data\n8.1.1 [21111] ENU\n");
        // Arguments come in pairs, so an odd count fails at sections[i + 1].
        for (int i = 0; i < sections.length; i += 2)
        {
            b.append("[/enterprises/").append(sections[i]).append("]\nType=string\n");
            if (sections[i + 1] != null)
                b.append("Value=\"").append(sections[i + 1]).append("\"\n");
            b.append("\n");
        }
        // newFile without a name makes a unique file, so a test can call datFile many times.
        File f = tmp.newFile();
        Files.write(f.toPath(), b.toString().getBytes("UTF-8"));
        return f.getPath();
    }

    @Test
    public void parsesEnterprisesWithTheirSections() throws Exception
    {
        // Server Host and enterprise Lang come after deeper sections, so the parser must return to
        // outer levels.
        String file = datFile("e1", null, "e1/parameters/Password", "secret",
            "e1/named subsystems/On", null, "e1/named subsystems/On/parameters/Conn", "db",
            "e1/named subsystems/On/definition/Enable State", "Enabled",
            "e1/named subsystems/Off", null, "e1/named subsystems/Off/parameters/Conn", "old",
            "e1/named subsystems/Off/definition/Enable State", "Disabled",
            "e1/servers/s1", null, "e1/servers/s1/events/Trace/SQL", "4",
            "e1/servers/s1/component groups/g1", null,
            "e1/servers/s1/component groups/g1/definition/Enable State", "Enabled",
            "e1/servers/s1/component groups/g1/components/c1", null,
            "e1/servers/s1/component groups/g1/components/c1/definition/Run Mode", "Batch",
            "e1/servers/s1/component groups/g1/components/c1/fixed parameters/MaxTasks", "1",
            "e1/servers/s1/parameters/Host", "h1",
            "e1/parameters/Lang", "ENU",
            "e2", null, "e2/parameters/Lang", "DEU");

        assertArrayEquals(new String[] { "e1", "e2" }, new SiebNSDatParser().getEnterpriseNames(file));
        // The enterprise lookup ignores case ("E2" finds e2), and parameter keys are lowercased
        // ("Lang" becomes "lang").
        assertEquals("DEU", new SiebNSDatParser().parseFile(file, "E2").getParam("lang"));
        assertNull(new SiebNSDatParser().parseFile(file, "e3"));

        SiebelEnterprise e1 = new SiebNSDatParser().parseFile(file, "e1");
        assertEquals("e1", e1.getName());
        assertEquals("8.1.1 [21111] ENU", e1.getVersion());
        // The password value is masked.
        assertEquals("********", e1.getParam("password"));
        // A subsystem parameter key is "SubSys_" plus the subsystem name plus the lowercased key:
        // "SubSys_" + "On" + "conn".
        assertEquals("db", e1.getParam("SubSys_Onconn"));
        // The parameters of the disabled subsystem are dropped, and that subsystem is not kept.
        assertNull(e1.getParam("SubSys_Offconn"));
        assertEquals(1, e1.getSubSystems().size());
        // sections after the nested ones are handed back to the server and the enterprise
        assertEquals("ENU", e1.getParam("lang"));
        SiebelServer s1 = (SiebelServer) e1.getServers().get("s1");
        assertEquals("h1", s1.getParam("host"));
        // The event "Trace/SQL" becomes the parameter "trace_sql".
        assertEquals("4", s1.getParam("trace_sql"));
        SiebelCompGroup g1 = (SiebelCompGroup) s1.getCompGroups().get("g1");
        // Definition sections become attributes with lowercased keys.
        assertEquals("Enabled", g1.getAttribute("enable state"));
        SiebelComponent c1 = (SiebelComponent) g1.getComponents().get("c1");
        assertEquals("Batch", c1.getRunMode());
        // Fixed parameters are stored with the ordinary ones, also lowercased.
        assertEquals("1", c1.getParam("maxtasks"));
    }

    /**
     * e1 always has server s1 with group g1, holding c1 (MaxTasks as given) and c2 (MaxTasks 5).
     * The flags add group g2 with c3, and server s2 with its own g1 and c1.
     */
    private SiebelEnterprise snapshot(String maxTasks, boolean withG2, boolean withS2) throws Exception
    {
        String g1 = "e1/servers/s1/component groups/g1";
        List sections = new ArrayList(Arrays.asList("e1", null, "e1/servers/s1", null, g1, null,
            g1 + "/components/c1", null, g1 + "/components/c1/parameters/MaxTasks", maxTasks,
            g1 + "/components/c2", null, g1 + "/components/c2/parameters/MaxTasks", "5"));
        if (withG2)
            sections.addAll(Arrays.asList("e1/servers/s1/component groups/g2", null,
                "e1/servers/s1/component groups/g2/components/c3", null));
        if (withS2)
            sections.addAll(Arrays.asList("e1/servers/s2", null, "e1/servers/s2/component groups/g1", null,
                "e1/servers/s2/component groups/g1/components/c1", null));
        String file = datFile((String[]) sections.toArray(new String[0]));
        return new SiebNSDatParser().parseFile(file, "e1");
    }

    /**
     * Any object that is neither an enterprise nor a server is treated as a group.
     */
    private static SiebelObject child(SiebelObject o, String name)
    {
        if (o instanceof SiebelEnterprise)
            return (SiebelObject) ((SiebelEnterprise) o).getServers().get(name);
        if (o instanceof SiebelServer)
            return (SiebelObject) ((SiebelServer) o).getCompGroups().get(name);
        return (SiebelObject) ((SiebelCompGroup) o).getComponents().get(name);
    }

    private static void assertState(String expected, SiebelObject root, String... path)
    {
        SiebelObject o = root;
        for (int i = 0; i < path.length; i++)
            o = child(o, path[i]);
        // The joined path is the assertion message, so a failure names the node.
        assertEquals(String.join("/", path), expected, o.getStateString());
    }

    @Test
    public void compareMarksAddedChangedAndDeleted() throws Exception
    {
        // Between old and now, c1 goes from MaxTasks 1 to 2, g2 appears and s2 disappears.
        SiebelEnterprise old = snapshot("1", false, true);
        SiebelEnterprise now = snapshot("2", true, false);
        assertFalse(now.compare(old));
        // Any difference makes compare return false and leaves the enterprise in state 2, changed.
        assertEquals(2, now.getState());
        assertState("changed", now);
        // c1's change marks each of its ancestors as changed, while its sibling c2 stays
        // unchanged.
        assertState("changed", now, "s1");
        assertState("changed", now, "s1", "g1");
        assertState("changed", now, "s1", "g1", "c1");
        assertState("unchanged", now, "s1", "g1", "c2");
        assertState("added", now, "s1", "g2");
        assertState("added", now, "s1", "g2", "c3");
        // s2 is absent from the newer data, yet it is still reachable in the newer tree, marked
        // deleted together with its children.
        assertState("deleted", now, "s2");
        assertState("deleted", now, "s2", "g1");
        assertState("deleted", now, "s2", "g1", "c1");

        SiebelEnterprise first = snapshot("1", true, true);
        // With no old snapshot, every node down to the components is marked added.
        assertFalse(first.compare(null));
        assertState("added", first);
        assertState("added", first, "s2", "g1", "c1");
        assertState("added", first, "s1", "g2", "c3");

        SiebelEnterprise same = snapshot("1", false, true);
        // Identical snapshots give true and leave every node unchanged, down to the components.
        assertEquals(true, same.compare(snapshot("1", false, true)));
        assertState("unchanged", same, "s2", "g1", "c1");
    }
}
