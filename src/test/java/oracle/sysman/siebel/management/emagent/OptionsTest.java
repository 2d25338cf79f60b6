/*
 * Checks how Options and SarmOptions turn command-line flags, or standard input when no user is
 * given, into a Properties set keyed by SiebelNames, and which error text each incomplete or
 * unknown input yields. Tests swap System.in and System.out for in-memory streams. The fields keep
 * the originals, and restoreStreams puts them back after each test so that a captured stream never
 * leaks into the next one.
 */
package oracle.sysman.siebel.management.emagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

public class OptionsTest
{
    /**
     * Captured when JUnit builds the test instance, which it does for each test method, so this is
     * always the stream from before any test replaced it.
     */
    private final InputStream stdin = System.in;
    private final PrintStream stdout = System.out;

    @After
    public void restoreStreams()
    {
        System.setIn(stdin);
        System.setOut(stdout);
    }

    @Test
    public void mainPrintsTheCredentials()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on so that everything main prints has reached the buffer before it is read.
        System.setOut(new PrintStream(out, true));
        Options.main(new String[] { "-g", "gw", "-e", "ent", "-u", "bob", "-p", "pw" });
        // The password is framed by angle marks, so a stray blank would show inside them; trim
        // only drops the line ending around the output.
        assertEquals("user: bob, passwd: >pw<", out.toString().trim());
    }

    @Test
    public void flagsAreStoredUnderTheSiebelNamesKeys()
    {
        // Flags are accepted with "-" or "/" and in either case ("-G", "/e"). "-e" is given twice
        // and the later value, ent2, is the one expected.
        Options o = new Options(new String[] { "-G", "gw:2321", "/e", "ent", "-u", "bob", "-p", "pw",
            "-s", "srv", "-i", "/opt/sba", "-l", "/var/log", "-o", "/opt/home", "-c", "comp", "-td", "/t",
            "-tl", "1", "-ss", "yes", "-e", "ent2" });
        assertFalse(o.isError());
        assertEquals("/t", o.getTraceDir());
        assertEquals("1", o.getTraceLevel());
        Properties p = o.getProperties();
        assertEquals("gw:2321", p.get(SiebelNames.SIEBEL_GATEWAY));
        assertEquals("ent2", p.get(SiebelNames.SIEBEL_ENTERPRISE));
        assertEquals("bob", p.get(SiebelNames.SIEBEL_USER));
        assertEquals("pw", p.get(SiebelNames.SIEBEL_PASSWORD));
        assertEquals("srv", p.get(SiebelNames.SIEBEL_SERVER));
        assertEquals("/opt/sba", p.get(SiebelNames.SIEBEL_INSTALLDIR));
        // The bin folder is derived from "-i": "/opt/sba" plus "/bin" gives "/opt/sba/bin".
        assertEquals("/opt/sba/bin", p.get(SiebelNames.SIEBEL_BINDIR));
        assertEquals("/var/log", p.get(SiebelNames.SIEBEL_LOGDIR));
        assertEquals("/opt/home", p.get(SiebelNames.ORACLE_HOME));
        assertEquals("comp", p.get(SiebelNames.SIEBEL_COMPNAME));
        assertEquals("yes", p.get(SiebelNames.SEARCH_SERVER));
        // No "-w" was given, so the web server key must be absent, not merely empty.
        assertFalse(p.containsKey(SiebelNames.WEB_SERVER));

        // A leading word without a prefix is taken as the command, and the flags after it are
        // still parsed.
        Options command = new Options(new String[] { "list", "-g", "gw", "-e", "e", "-u", "u", "-p", "p" });
        // getError is the assertion message, so a failure shows why Options rejected the input.
        assertFalse(command.getError(), command.isError());
        assertEquals("list", command.getCommand());
        assertEquals("gw", command.getGateway());
    }

    @Test
    public void aMissingSettingIsReportedLastCheckFirst()
    {
        // Several settings are missing here, but only one message is kept, and the enterprise
        // message is the one expected.
        Options none = new Options(new String[0]);
        assertTrue(none.isError());
        assertEquals("Siebel Enterprise not specified!", none.getError());
        // With true as the second argument the expected message changes to the gateway one.
        assertEquals("Gateway server not specified!", new Options(new String[0], true).getError());
        assertEquals("Password not specified!",
            new Options(new String[] { "-g", "gw", "-e", "e", "-u", "u" }).getError());
        // With "-w", the password check gives way to an Oracle home check. This message has no
        // "!", unlike the others.
        assertEquals("OracleHome not specified",
            new Options(new String[] { "-w", "web", "-e", "e" }).getError());
        assertFalse(new Options(new String[] { "-w", "web", "-o", "/home", "-e", "e" }).isError());
        // A single "-a" flag with a file name passes every check without any other setting.
        assertFalse(new Options(new String[] { "-a", "app.cfg" }).isError());

        // An unknown flag is an error even when every required setting follows it. The message
        // names the flag without its dash.
        Options unknown = new Options(new String[] { "-z", "-g", "gw", "-e", "e", "-u", "u", "-p", "p" });
        assertTrue(unknown.isError());
        assertEquals("Unknown option \"z\"!", unknown.getError());
        // The same unknown flag, here followed by a value, passes when the third constructor
        // argument is true.
        assertFalse(new Options(new String[] { "-z", "1", "-g", "gw", "-e", "e", "-u", "u", "-p", "p" },
            false, true).isError());
    }

    @Test
    public void credentialsComeFromStandardInputWhenNoUserIsGiven()
    {
        // Without "-u", one line of slash flags is read from standard input. The password takes
        // the rest of the line, blank included, so "se cret" stays whole.
        System.setIn(new ByteArrayInputStream("/u alice /p se cret\n".getBytes()));
        Options o = new Options(new String[] { "-g", "gw", "-e", "e" });
        Properties p = o.getProperties();
        assertEquals("alice", p.get(SiebelNames.SIEBEL_USER));
        assertEquals("se cret", p.get(SiebelNames.SIEBEL_PASSWORD));

        System.setIn(new ByteArrayInputStream("/p pw\n".getBytes()));
        o = new Options(new String[] { "-g", "gw", "-e", "e" });
        // Either credential may come alone, and the one not given stays null.
        assertNull(o.getUser());
        assertEquals("pw", o.getPassword());
        System.setIn(new ByteArrayInputStream("/u carol\n".getBytes()));
        assertEquals("carol", new Options(new String[] { "-g", "gw", "-e", "e" }).getUser());

        // Empty input gives no user and no exception.
        System.setIn(new ByteArrayInputStream(new byte[0]));
        assertNull(new Options(new String[] { "-g", "gw", "-e", "e" }).getUser());
    }

    @Test
    public void sarmOptionsHaveDefaultsAndOverrides()
    {
        // Just enough flags to pass the base checks, so only the SARM defaults are under test.
        String[] base = { "-g", "gw", "-e", "e", "-u", "u", "-p", "p" };
        Properties p = new SarmOptions(base).getProperties();
        assertEquals("0", p.get(SarmOptions.SARMLevel));
        assertEquals("5000000", p.get(SarmOptions.SARMBufferSize));
        assertEquals("15000000", p.get(SarmOptions.SARMFileSize));
        assertEquals("3", p.get(SarmOptions.SARMPeriod));
        assertEquals("4", p.get(SarmOptions.SARMMaxFiles));

        // SARM flags match in any case ("-sarmlevel") and with either prefix, and they may stand
        // before, between or after the base flags.
        SarmOptions o = new SarmOptions(new String[] { "-sarmlevel", "2", "/SARMMaxFiles", "9", "-g", "gw",
            "-e", "e", "-u", "u", "-p", "p", "-SARMPeriod", "1", "-SARMFileSize", "10", "-SARMBufferSize", "20" });
        assertFalse(o.isError());
        assertEquals("gw", o.getGateway());
        p = o.getProperties();
        assertEquals("2", p.get(SarmOptions.SARMLevel));
        assertEquals("9", p.get(SarmOptions.SARMMaxFiles));
        assertEquals("1", p.get(SarmOptions.SARMPeriod));
        assertEquals("10", p.get(SarmOptions.SARMFileSize));
        assertEquals("20", p.get(SarmOptions.SARMBufferSize));
    }
}
