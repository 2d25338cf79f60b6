package oracle.sysman.siebel.management.emagent.discovery;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.sysman.siebel.management.emagent.SiebelNames;

/**
 * topology represention of a siebel server
 */
public class SiebelServer
  extends SiebelObject implements SiebelNames
{
  private Map compGroups;
  
  public SiebelServer(SiebelObject parent,String name)
  {
    super(parent,name);
    compGroups = new HashMap();
  }

  public Map getCompGroups()
  {
    return compGroups;
  }

  /**
   * Uses "rootdir" and falls back to "filesystem:installdir" only when "rootdir" is absent. Either
   * value goes through sanitize.
   */
  public String getInstalldir()
  {
    String dir = getParam("rootdir");
    if(dir == null)
    {
      dir = getParam("filesystem:installdir");
    }
    return sanitize(dir);
  }

  /**
   * Compare 2 sets of component groups and change state accordingly
   * @param newCompGroups new set
   * @param oldCompGroups old set
   * @return true if sets are equal
   */
  static boolean compareCompGroups(Map newCompGroups,Map oldCompGroups)
  {
    // State codes used here are 1 for a group missing from the old set, 2 for changed, 0 for
    // unchanged and 3 for deleted.
    boolean result = true;
    Iterator newIt = newCompGroups.keySet().iterator();
    while(newIt.hasNext())
    {
      String key = (String)newIt.next();
      SiebelCompGroup cNow = (SiebelCompGroup)newCompGroups.get(key);
      // Null values in the new map are skipped.
      if(cNow != null)
      {
        SiebelCompGroup cOld = (SiebelCompGroup)oldCompGroups.get(key);
        if(cOld == null)
        {
          result = false;
          cNow.setState(1);
        }
        else
        {
          boolean comp = cNow.compare(cOld);
          if(comp)
          {
            cNow.setState(0);
          }
          else
          {
            cNow.setState(2);
            result = false;
          }
        }
      }
    }
    // This pass must follow the first one. Otherwise the deleted groups put back into
    // newCompGroups would be compared with themselves and marked 0.
    Iterator oldIt = oldCompGroups.keySet().iterator();
    while(oldIt.hasNext())
    {
      String key = (String)oldIt.next();
      SiebelCompGroup cNow = (SiebelCompGroup)newCompGroups.get(key);
      SiebelCompGroup cOld = (SiebelCompGroup)oldCompGroups.get(key);
      if(cNow == null)
      {
        result = false;
        cOld.setState(3);  // add deleted comp groups back to list
        newCompGroups.put(key,cOld);
      }
    }
    return result;
  }

  /**
   * return true if identical to another server
   * @param old server to compare to
   * @return true if identical
   */
  public boolean compare(SiebelServer old)
  {
    // compare component groups
    boolean result = compareCompGroups(compGroups,old.getCompGroups());

    // The result is false if any group is new, changed or deleted.
    if(result)
    {
      setState(0);
      return true;
    }
    else
    {
      setState(2);
      return false;
    }
  }

  /**
   * set state of object and children
   * @param state new state
   */
  public void setState(int state)
  {
    super.setState(state);
    // Only states 1 and 3 are pushed down to the groups. States 0 and 2 keep the per-group states
    // that compareCompGroups set.
    if(state == 1 || state == 3)
    {
      // set all children
      Map cgs = getCompGroups();
      Iterator i = cgs.keySet().iterator();
      while(i.hasNext())
      {
        SiebelCompGroup cg = (SiebelCompGroup)cgs.get(i.next());
         cg.setState(state);
      }
    }
  }

} // SiebelServer
