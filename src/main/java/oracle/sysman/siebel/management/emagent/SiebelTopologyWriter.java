package oracle.sysman.siebel.management.emagent;

/**
 * Marks a class that writes a discovered topology.
 */
public interface SiebelTopologyWriter
{
}
