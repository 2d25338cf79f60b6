package oracle.sysman.siebel.management.emagent.discovery;

/**
 * Marks a class that finds an install from the registry.
 */
public interface Discoverer
{
}
