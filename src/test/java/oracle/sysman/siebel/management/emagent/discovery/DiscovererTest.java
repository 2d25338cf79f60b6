/*
 * Exercises discovery from the install registry. TestRegistry writes pipe-separated entries at the
 * registry's fixed path, and the tests check which folder WebServerDiscoverer and
 * GatewayServerDiscoverer pick and how SimpleDirectoryChecker and GatewayDirectoryChecker choose
 * among DiscoveryResult entries. They also check how a gateway port is read from "host:port" text
 * or from a siebenv.sh file. restore runs after each test to give back System.out and any registry
 * the test moved aside.
 */
package oracle.sysman.siebel.management.emagent.discovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiscovererTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final PrintStream stdout = System.out;

    @After
    public void restore()
    {
        System.setOut(stdout);
        // This also deletes the folders that write had to create on the way to the registry path.
        TestRegistry.restore();
    }

    @Test
    public void webServerDiscovererPrintsTheEntryWithTheHighestInstallCount() throws Exception
    {
        // Type matching ignores case and accepts trailing text ("EAPPWEBx"). The gateway entry
        // with count 9 is skipped, so among the web entries count 5 beats count 2.
        TestRegistry.write(TestRegistry.entry("8.0", 2, "eappweb", "/opt/web1"),
            TestRegistry.entry("8.1", 5, "EAPPWEBx", "/opt/web2"),
            TestRegistry.entry("9.0", 9, "gateway", "/opt/gw"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        WebServerDiscoverer.main(new String[0]);
        // The expected text fixes the key names, their order and the "\n" line ends.
        assertEquals("dir = /opt/web2\nversion = 8.1\ninstallcount = 5\n", out.toString());
    }

    @Test
    public void gatewayDiscovererKeepsOnlyFullGatewayLines() throws Exception
    {
        // The first line has twelve fields, one short of a full entry, and must be dropped.
        // "Gateway Server" counts as a gateway type; "siebsrvr" does not.
        TestRegistry.write("a|b|c|d|e|8.1|7=gateway|h|i|j|k|/too/short",
            TestRegistry.entry("8.1", 3, "Gateway Server", "/opt/gw1"),
            TestRegistry.entry("8.1", 8, "siebsrvr", "/opt/srv"),
            TestRegistry.entry("8.2", 3, "gateway", "/opt/gw2"),
            TestRegistry.entry("8.2", 1, "gateway", "/opt/gw1"));
        GatewayServerDiscoverer gd = new GatewayServerDiscoverer(2320);
        // The order of the folders is not part of the contract, so they are sorted first. /opt/gw1
        // is listed twice in the registry but is expected only once.
        String[] dirs = gd.getInstallDirectories();
        Arrays.sort(dirs);
        assertArrayEquals(new String[] { "/opt/gw1", "/opt/gw2" }, dirs);
        // the first of the two entries with count 3 wins, and the result is kept
        DiscoveryResult dr = gd.getInstallDir();
        // The tie at count 3 is between /opt/gw1 (8.1) and /opt/gw2 (8.2), so version 8.1 shows
        // which line won.
        assertEquals("/opt/gw1", dr.getDir());
        assertEquals("8.1", dr.getVersion());
        assertSame(dr, gd.getInstallDir());
        // The bin and admin folders end in "/", while getDataFile joins "sys/siebns.dat" onto the
        // folder it is given.
        assertEquals("/opt/gw1/bin/", gd.getBinDir());
        assertEquals("/opt/gw1/sys/", gd.getAdminDir());
        assertEquals("/opt/gw1/sys/siebns.dat", GatewayServerDiscoverer.getDataFile("/opt/gw1"));
    }

    @Test
    public void registryErrors() throws Exception
    {
        // With no registry file, listing install folders throws FileNotFoundException rather than
        // returning an empty list.
        TestRegistry.hide();
        try
        {
            new GatewayServerDiscoverer(2320).getInstallDirectories();
            fail("no registry");
        }
        catch (FileNotFoundException expected)
        {
        }
        TestRegistry.write(TestRegistry.entry("8.1", 1, "eappweb", "/opt/web"));
        // A registry without any gateway entry gives null, not an exception.
        assertNull(new GatewayServerDiscoverer(2320).getInstallDir());
        // Restore first: write begins by moving an existing file aside, and that move would
        // otherwise go onto the copy already saved.
        TestRegistry.restore();
        // The count field "x" is not a number, and parsing throws instead of skipping the line.
        TestRegistry.write("a|b|c|d|e|8.1|x=gateway|h|i|j|k|l|/opt/gw");
        try
        {
            new GatewayServerDiscoverer(2320).getInstallDirectories();
            fail("non-numeric count");
        }
        catch (NumberFormatException expected)
        {
        }
    }

    @Test
    public void simpleCheckerTakesTheFirstHighestCount() throws Exception
    {
        // Counts 2, 5, 5 and 0. b and c tie at 5, and assertSame shows that the first of them
        // wins. A lone entry with count 0 is still returned, and an empty list gives null.
        DiscoveryResult a = new DiscoveryResult("/a", "1", 0, 2);
        DiscoveryResult b = new DiscoveryResult("/b", "1", 0, 5);
        DiscoveryResult c = new DiscoveryResult("/c", "1", 0, 5);
        DiscoveryResult zero = new DiscoveryResult("/z", "1", 0, 0);
        SimpleDirectoryChecker sc = new SimpleDirectoryChecker();
        assertSame(b, sc.findInstallDir(new ArrayList(Arrays.asList(a, b, c)), 0));
        assertSame(zero, sc.findInstallDir(new ArrayList(Arrays.asList(zero)), 0));
        assertNull(sc.findInstallDir(new ArrayList(), 0));
    }

    @Test
    public void gatewayPorts() throws Exception
    {
        // The port follows the colon; without a colon the default 2320 is used.
        assertEquals(2321, GatewayServerDiscoverer.getPort("gw:2321"));
        assertEquals(2320, GatewayServerDiscoverer.getPort("gw"));

        // Three siebenv.sh variants: a gateway line with a port, one without a port, and one
        // commented out.
        File withPort = siebenv("gw1", "SIEBEL_GATEWAY=gw1.example.com:2321; export SIEBEL_GATEWAY");
        File withoutPort = siebenv("gw2", "SIEBEL_GATEWAY=gw2;export SIEBEL_GATEWAY");
        File noLine = siebenv("gw3", "# SIEBEL_GATEWAY=gw3:2322;");
        assertEquals(2321, GatewayDirectoryChecker.getGatewayPort(withPort.getPath()));
        assertEquals(2320, GatewayDirectoryChecker.getGatewayPort(withoutPort.getPath()));
        // A commented-out line and a missing file both give -1.
        assertEquals(-1, GatewayDirectoryChecker.getGatewayPort(noLine.getPath()));
        assertEquals(-1, GatewayDirectoryChecker.getGatewayPort(tmp.getRoot() + "/missing"));

        // a folder is chosen when its siebenv.sh declares the default port
        DiscoveryResult d1 = new DiscoveryResult(withPort.getPath(), "1", 0, 9);
        DiscoveryResult d2 = new DiscoveryResult(withoutPort.getPath(), "1", 0, 1);
        GatewayDirectoryChecker gc = new GatewayDirectoryChecker();
        // Unlike SimpleDirectoryChecker, the higher count of d1 does not decide the choice here.
        assertSame(d2, gc.findInstallDir(new ArrayList(Arrays.asList(d1, d2)), 2321));
        // When no listed folder qualifies, the result is null.
        assertNull(gc.findInstallDir(new ArrayList(Arrays.asList(d1)), 2321));
    }

    /**
     * The SIEBEL_ROOT line comes first, so the port reader must look past lines that do not match
     * before it reaches the given one.
     */
    private File siebenv(String name, String line) throws Exception
    {
        File dir = tmp.newFolder(name);
        Files.write(new File(dir, "siebenv.sh").toPath(), Arrays.asList("SIEBEL_ROOT=/x; export SIEBEL_ROOT", line));
        return dir;
    }
}
