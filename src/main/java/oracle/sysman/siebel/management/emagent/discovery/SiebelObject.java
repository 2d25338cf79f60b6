package oracle.sysman.siebel.management.emagent.discovery;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the discovered topology objects: a name under a parent, a parameter map, an attribute
 * map and the discovery state that compare sets (0 unchanged, 1 added, 2 changed, 3 deleted).
 */
public class SiebelObject
{
    private static final String[] STATE_NAMES = { "unchanged", "added", "changed", "deleted" };

    protected SiebelObject parent;

    private String name;

    private Map parameters;

    private Map attributes = new HashMap();

    private int state = 0;

    public SiebelObject(SiebelObject parent, String name)
    {
        this(parent, name, new HashMap());
    }

    protected SiebelObject(SiebelObject parent, String name, Map parameters)
    {
        this.parent = parent;
        this.name = name;
        this.parameters = parameters;
    }

    public SiebelObject getParent()
    {
        return parent;
    }

    public String getName()
    {
        return name;
    }

    public Map getParameters()
    {
        return parameters;
    }

    public String getParam(String key)
    {
        return (String) parameters.get(key);
    }

    public void addParam(String key, String value)
    {
        parameters.put(key, value);
    }

    public Map getAttributes()
    {
        return attributes;
    }

    public String getAttribute(String key)
    {
        return (String) attributes.get(key);
    }

    public void addAttribute(String key, String value)
    {
        attributes.put(key, value);
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public String getStateString()
    {
        return STATE_NAMES[state];
    }

    /**
     * Trims a directory and drops one trailing "/" or "\", so that sub folders can be appended.
     */
    protected static String sanitize(String dir)
    {
        if (dir == null)
            return null;
        dir = dir.trim();
        if (dir.endsWith("/") || dir.endsWith("\\"))
            dir = dir.substring(0, dir.length() - 1);
        return dir;
    }
}
