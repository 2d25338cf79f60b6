package oracle.sysman.siebel.management.emagent.discovery;

/**
 * The database store of an enterprise.
 */
public class SiebelDBStore extends SiebelObject
{
    public SiebelDBStore(SiebelObject parent, String name)
    {
        super(parent, name);
    }
}
