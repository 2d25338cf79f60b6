/*
 * Builds a repository file in the form RepositoryParser reads: an XML topology stored as one zip
 * entry and then base64-encoded. It then checks the tree that parseFile returns and the gateway it
 * derives from the registry. server and repository generate the XML. checkTree asserts the
 * enterprise, the servers, groups, components and database store, and is shared by the tests with
 * and without a registry. restore puts the registry back after each test.
 */
package oracle.sysman.siebel.management.emagent.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RepositoryParserTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void restore()
    {
        TestRegistry.restore();
    }

    /**
     * Each server carries gateway, enterprise and user parameters and one group, "grpA", holding
     * one component named by comp.
     */
    private static String server(String name, String gateway, String comp)
    {
        return "<siebelserver name='" + name + "' type='siebel_server'>"
            + "<parameter key='SIEBEL_GATEWAY' value='" + gateway + "'/>"
            + "<parameter key='SIEBEL_ENTERPRISE' value='ent1'/><parameter key='SIEBEL_USER' value='sadmin'/>"
            + "<compgroup name='grpA' type='siebel_component_group'><parameter key='Alias' value='A'/>"
            + "<component name='" + comp + "' type='siebel_component'><parameter key='MaxTasks' value='20'/>"
            + "</component></compgroup></siebelserver>";
    }

    private File repository() throws Exception
    {
        // app2, whose gateway is "gw2:2321", comes after app1, and the gateway test expects app2's
        // value.
        String xml = "<?xml version='1.0'?><enterprise name='ent1' type='siebel_enterprise'>"
            + "<parameter key='password' value='pw'/><parameter key='Lang' value='ENU'/>"
            + server("app1", "gw1", "compOM")
            + "<siebeldbstore name='db1' type='siebel_dbstore'><parameter key='SIEBEL_DBSTORE_USER' value='dbu'/>"
            + "</siebeldbstore>"
            + server("app2", "gw2:2321", "compBatch")
            + "</enterprise>";
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream zout = new ZipOutputStream(zip);
        zout.putNextEntry(new ZipEntry("topology.xml"));
        zout.write(xml.getBytes("UTF-8"));
        zout.close();
        File f = tmp.newFile("xmlTopology");
        // The MIME encoder wraps its output into lines, so the file is multi-line base64.
        Files.write(f.toPath(), Base64.getMimeEncoder().encode(zip.toByteArray()));
        return f;
    }

    @Test
    public void parsesTheTreeAndBuildsTheGateway() throws Exception
    {
        // The registry entry gives the install folder from which SIEBEL_BINDIR and
        // filesystem:installdir are built.
        TestRegistry.write(TestRegistry.entry("8.1", 1, "gateway", "/opt/sba/gtwysrvr"));
        SiebelEnterprise ent = new RepositoryParser(repository()).parseFile();
        checkTree(ent);

        SiebelGateway gw = ent.getGateway();
        assertEquals("ent1", gw.getName());
        assertSame(ent, gw.getParent());
        // The cast holds because SiebelGateway keeps the Properties it is given as its parameters.
        Properties props = (Properties) gw.getParameters();
        // The port is stored as an Integer, parsed from "gw2:2321". It is read with get because
        // getProperty returns null for values that are not Strings.
        assertEquals(Integer.valueOf(2321), props.get("SIEBEL_PORT"));
        // The bin folder is the install folder plus "/bin/": "/opt/sba/gtwysrvr/bin/".
        assertEquals("/opt/sba/gtwysrvr/bin/", props.get("SIEBEL_BINDIR"));
        assertEquals("/opt/sba/gtwysrvr", ((DiscoveryResult) props.get("filesystem:installdir")).getDir());
        // getProperty is used for these keys because it also searches the defaults, where these
        // values may sit.
        assertEquals("gw2:2321", props.getProperty("SIEBEL_GATEWAY"));
        assertEquals("ent1", props.getProperty("SIEBEL_ENTERPRISE"));
        assertEquals("sadmin", props.getProperty("SIEBEL_USER"));
        // The enterprise parameter "password" appears here under SIEBEL_PASSWORD.
        assertEquals("pw", props.getProperty("SIEBEL_PASSWORD"));
    }

    @Test
    public void withoutARegistryTheGatewayIsNullAndTheTreeIntact() throws Exception
    {
        // A missing registry costs only the gateway: parseFile still returns the full tree and
        // throws nothing.
        TestRegistry.hide();
        SiebelEnterprise ent = new RepositoryParser(repository()).parseFile();
        assertNull(ent.getGateway());
        checkTree(ent);
    }

    @Test
    public void aMissingFileOrBrokenArchiveThrowsAnIOException() throws Exception
    {
        File broken = repository();
        // The stored text is wrapped, so it needs the MIME decoder. The archive is cut to half its
        // length and re-encoded, so the base64 stays valid and only the zip data is broken.
        byte[] zip = Base64.getMimeDecoder().decode(Files.readAllBytes(broken.toPath()));
        Files.write(broken.toPath(), Base64.getEncoder().encode(Arrays.copyOf(zip, zip.length / 2)));
        // A file that does not exist and a truncated archive must both end in an IOException.
        for (File f : new File[] { new File(tmp.getRoot(), "none"), broken })
        {
            try
            {
                new RepositoryParser(f).parseFile();
                fail(f.getName());
            }
            catch (IOException expected)
            {
            }
        }
    }

    private void checkTree(SiebelEnterprise ent)
    {
        assertEquals("ent1", ent.getName());
        assertEquals("pw", ent.getParam("password"));
        assertEquals("ENU", ent.getParam("Lang"));
        assertEquals(2, ent.getServers().size());
        SiebelServer app1 = (SiebelServer) ent.getServers().get("app1");
        assertEquals("gw1", app1.getParam("SIEBEL_GATEWAY"));
        SiebelCompGroup grp = (SiebelCompGroup) app1.getCompGroups().get("grpA");
        assertEquals("A", grp.getParam("Alias"));
        // Neither element names an enable state, yet both the group and the component count as
        // enabled.
        assertEquals(true, grp.isEnabled());
        SiebelComponent comp = (SiebelComponent) grp.getComponents().get("compOM");
        assertEquals("20", comp.getParam("MaxTasks"));
        assertEquals(true, comp.isEnabled());
        SiebelServer app2 = (SiebelServer) ent.getServers().get("app2");
        grp = (SiebelCompGroup) app2.getCompGroups().get("grpA");
        // Both servers have a group named grpA, yet each group keeps only its own component.
        assertEquals(1, grp.getComponents().size());
        assertSame(grp, ((SiebelComponent) grp.getComponents().get("compBatch")).getParent());

        SiebelDBStore db = ent.getSiebelDBStore();
        assertEquals("db1", db.getName());
        assertEquals("dbu", db.getParam("SIEBEL_DBSTORE_USER"));
    }
}
