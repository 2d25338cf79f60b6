package oracle.sysman.siebel.management.emagent.discovery;

/**
 * A component inside a component group. Its definitions, such as "run mode", are attributes.
 */
public class SiebelComponent extends SiebelObject
{
    public SiebelComponent(SiebelObject parent, String name)
    {
        super(parent, name);
    }

    public boolean isEnabled()
    {
        String enable = this.getAttribute("enable state");
        return enable.equalsIgnoreCase("enabled");
    }

    public String getRunMode()
    {
        return getAttribute("run mode");
    }

    public String getType()
    {
        return getAttribute("component type");
    }

    /**
     * True when the parameters equal those of the old snapshot.
     */
    public boolean compare(SiebelComponent old)
    {
        return getParameters().equals(old.getParameters());
    }
}
