package oracle.sysman.siebel.management.emagent.discovery;

import java.util.Properties;

/**
 * The gateway of an enterprise. The given Properties are kept as its parameters, so that
 * getProperty still finds their defaults.
 */
public class SiebelGateway extends SiebelObject
{
    public SiebelGateway(SiebelObject parent, String name, Properties props)
    {
        super(parent, name, props);
    }
}
