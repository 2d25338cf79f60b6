/*
 * Runs OCMEMGatewayAgent.main end to end against sample installs under stubs. It checks the target
 * XML that main prints, the copy written to state/temp/siebel_config.cfg under the log folder, and
 * the trace log. The gateway folder comes from a registry written with TestRegistry, or from the
 * Oracle home given by "-o" when there is no registry or no listed folder matches. run captures
 * standard output, collect prepares fresh log and trace folders, and checkTargets counts targets
 * by type and looks for exact Property elements. restore gives back System.out, the windir
 * property and the registry.
 */
package oracle.sysman.siebel.management.ocmconfigcollector.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sysman.siebel.management.emagent.discovery.TestRegistry;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OCMEMGatewayAgentTest
{
    /**
     * A relative path resolves against the working directory, so the tests must run from the
     * folder that holds stubs.
     */
    private static final String SAMPLE = new File("stubs/install").getAbsolutePath();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final PrintStream stdout = System.out;
    /**
     * windir may be unset. restore then clears the property, because setProperty rejects a null
     * value.
     */
    private final String windir = System.getProperty("windir");
    private File logDir;
    private File traceDir;

    @After
    public void restore()
    {
        System.setOut(stdout);
        if (windir == null)
            System.clearProperty("windir");
        else
            System.setProperty("windir", windir);
        TestRegistry.restore();
    }

    /**
     * The finally block restores output even when main throws, so the captured text is always
     * returned only after a normal run.
     */
    private String run(String... args) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try
        {
            OCMEMGatewayAgent.main(args);
        }
        finally
        {
            System.setOut(stdout);
        }
        return out.toString();
    }

    private String collect(String oracleHome) throws Exception
    {
        // TemporaryFolder.newFolder fails when the folder already exists, so collect can run only
        // once per test.
        logDir = tmp.newFolder("em");
        // state/temp is created beforehand because the config file is expected there.
        new File(logDir, "state/temp").mkdirs();
        traceDir = tmp.newFolder("trace");
        // "-s localhost" supplies the host that ends the server target names, as in
        // "app1_ent1_localhost".
        return run("-o", oracleHome, "-l", logDir.getPath(), "-s", "localhost", "-td", traceDir.getPath(), "-tl", "1");
    }

    private String read(File f) throws Exception
    {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    private static int count(String text, String part)
    {
        // A limit of -1 keeps trailing empty pieces, so a match at the very end still counts. For
        // example, "aXbX" split on "X" gives three pieces, and 3 - 1 = 2 matches.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    private static String prop(String name, String value)
    {
        // The match is exact, so attribute order, quoting and spacing must all agree with the
        // output.
        return "<Property NAME=\"" + name + "\" VALUE=\"" + value + "\" />";
    }

    private void checkTargets(String out) throws Exception
    {
        String file = read(new File(logDir, "state/temp/siebel_config.cfg"));
        for (String text : new String[] { out, file })
        {
            // Nine targets: one gateway, one enterprise, two servers, two grpA groups, and three
            // components (compOM twice and compBatch once).
            assertEquals(9, count(text, "<Target "));
            assertEquals(1, count(text, "TYPE=\"siebel_gateway\""));
            assertEquals(1, count(text, "TYPE=\"siebel_enterprise\" NAME=\"ent1_"));
            assertEquals(1, count(text, "TYPE=\"siebel_server\" NAME=\"app1_ent1_"));
            assertEquals(1, count(text, "TYPE=\"siebel_server\" NAME=\"app2_ent1_"));
            assertEquals(2, count(text, "TYPE=\"siebel_component_group\" NAME=\"grpA_"));
            assertEquals(2, count(text, "TYPE=\"siebel_component\" NAME=\"compOM_grpA_"));
            assertEquals(1, count(text, "NAME=\"compBatch_grpA_app1_"));
            assertFalse(text.contains("grpB"));
            assertTrue(text.contains(prop("SIEBEL_SERVER", "app1_ent1_localhost")));
            assertTrue(text.contains(prop("SIEBEL_PORT", "2321")));
            assertFalse(text.contains(prop("SIEBEL_PORT", "-1")));
            assertTrue(text.contains(prop("SIEBEL_BINDIR", "/opt/sample/siebsrvr/bin")));
            assertTrue(text.contains(prop("SIEBEL_RUNMODE", "Interactive")));
            assertTrue(text.contains(prop("SIEBEL_COMPTYPE", "AppObjMgr")));
            assertTrue(text.contains(prop("configfile", "sample.cfg")));
            // The ampersand and the quotes in the application name must come out as entities.
            assertTrue(text.contains(prop("SIEBEL_APPNAME", "Sample &amp; &quot;App&quot;")));
            // app2 names no host
            assertTrue(text.contains("DISPLAY_NAME=\"app2\">"));
        }
        // Only the file is checked for the masked password and the subsystem parameters. The
        // printed output must have no SubSys_ entries at all.
        assertTrue(file.contains(prop("password", "********")));
        assertTrue(file.contains(prop("SubSys_ServerDataSrcdsconnectstring", "sampledb")));
        assertFalse(file.contains("olddb"));
        assertFalse(out.contains("SubSys_"));
        String log = read(new File(traceDir, "ocmsiebel.log"));
        // Trace level 1 from collect must produce DEBUG lines.
        assertTrue(log.contains("DEBUG"));
        assertFalse(log.contains("ERROR"));
    }

    @Test
    public void collectsTheGatewayFromTheOracleHomeWithoutARegistry() throws Exception
    {
        // With no registry file, the gateway must be found through the Oracle home alone.
        TestRegistry.hide();
        checkTargets(collect(SAMPLE + "/ccr"));
    }

    @Test
    public void collectsTheGatewayThatTheRegistryLists() throws Exception
    {
        TestRegistry.write(TestRegistry.entry("8.1", 1, "gateway", SAMPLE + "/gtwysrvr"));
        checkTargets(collect(SAMPLE + "/ccr"));
    }

    @Test
    public void fallsBackToTheOracleHomeWhenNoListedFolderMatches() throws Exception
    {
        // The only listed folder does not exist, so the result must match the runs above.
        TestRegistry.write(TestRegistry.entry("8.1", 1, "gateway", "/elsewhere/gtwysrvr"));
        checkTargets(collect(SAMPLE + "/ccr"));
    }

    @Test
    public void aHomeWithoutCcrWritesNoTargets() throws Exception
    {
        TestRegistry.hide();
        // This home folder is never created, so it has no ccr folder. Still, no targets are
        // written and no ERROR is logged.
        String out = collect(tmp.getRoot() + "/home");
        assertFalse(out.contains("<Target"));
        assertFalse(read(new File(logDir, "state/temp/siebel_config.cfg")).contains("<Target"));
        assertFalse(read(new File(traceDir, "ocmsiebel.log")).contains("ERROR"));
    }

    @Test
    public void eachListedGatewayIsNamedOnItsOwn() throws Exception
    {
        // Both entries name the same folder, the second with a trailing "/". Each must still yield
        // its own gateway target.
        TestRegistry.write(TestRegistry.entry("8.1", 1, "gateway", SAMPLE + "/gtwysrvr"),
            TestRegistry.entry("8.1", 2, "gateway", SAMPLE + "/gtwysrvr/"));
        Matcher m = Pattern.compile("TYPE=\"siebel_gateway\" NAME=\"([^\"]*)\" DISPLAY_NAME=\"([^\"]*)\"")
            .matcher(collect(SAMPLE + "/ccr"));
        for (int i = 0; i < 2; i++)
        {
            assertTrue(m.find());
            // Within each gateway target, the name must equal the display name.
            assertEquals(m.group(2), m.group(1));
        }
    }

    @Test
    public void serviceSearchWritesTheServerOfTheInstallDir() throws Exception
    {
        // windir is pointed at the stub Windows folder for the service search.
        System.setProperty("windir", new File("stubs/windows").getAbsolutePath());
        String trace = tmp.newFolder("trace").getPath();
        // No "-o" or "-l" is given, so only standard output is checked.
        String out = run("-ss", "yes", "-i", "c:\\SBA81\\siebsrvr", "-td", trace);
        assertEquals(1, count(out, "<Target "));
        assertTrue(out.contains("<Target TYPE=\"siebel_server\" NAME=\"app1\" DISPLAY_NAME=\"app1\">"));
        assertTrue(out.contains(prop("filesystem:installdir", "c:\\SBA81\\siebsrvr")));

        // An install folder that matches no service prints nothing at all.
        assertEquals("", run("-ss", "yes", "-i", "E:\\none", "-td", trace));
    }
}
