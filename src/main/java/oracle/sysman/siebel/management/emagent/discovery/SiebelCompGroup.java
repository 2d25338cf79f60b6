/*
 * A component group node in the topology tree. It holds its components by name and a change state
 * that compare sets against an earlier snapshot of the same group. The codes used are 0 unchanged,
 * 1 added, 2 changed and 3 deleted. compare marks each component through compareComps, and
 * setState pushes 1 and 3 down to every component. isEnterpriseEnabled looks through the parent
 * server to the enterprise for a group of the same name.
 */
package oracle.sysman.siebel.management.emagent.discovery;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SiebelCompGroup extends SiebelObject
{

    // elements inside
    private Map components = new HashMap();

    // constructor
    public SiebelCompGroup(SiebelObject parent, String name)
    {
        super(parent, name);
    }

    public Map getComponents()
    {
        return components;
    }

    public void setComponents(Map components)
    {
        this.components = components;
    }



    public boolean isEnterpriseEnabled()
    {
        // The parent's parent is taken as the enterprise; a null enterprise gives false.
        SiebelEnterprise ent = (SiebelEnterprise) this.parent.getParent();
        if (ent == null)
        {
            // if the enterprise is not set then return always false
            return false;
        }

        SiebelCompGroup entgroup = (SiebelCompGroup) ent.getCompGroups().get(this.getName());
        if (entgroup == null)
        {
            // if the enterprise does not have this group then return always false
            return false;
        }

        String enable = entgroup.getAttribute("enable state");
        if (enable == null)
        {
            return false;
        }

        return enable.equalsIgnoreCase("enabled");

    }

    public boolean isEnabled()
    {
        String enable = this.getAttribute("enable state");
        // True for "enabled" in any letter case, such as "Enabled".
        return enable.equalsIgnoreCase("enabled");
    }

    private boolean compareComps(Map oldComps)
    {
        boolean result = true;

        Iterator i1 = components.keySet().iterator();
        while (i1.hasNext()) // mark for update
        {
            String key = (String) i1.next();
            SiebelComponent cNow = (SiebelComponent) components.get(key);
            SiebelComponent cOld = (SiebelComponent) oldComps.get(key);

            // Keys mapped to null are skipped.
            if (cNow == null)
            {
                continue;
            }

            // A component with no old entry under the same key counts as added and makes the group
            // changed.
            if (cOld == null)
            {
                result = false;
                cNow.setState(1);
                continue;
            }

            boolean comp = cNow.compare(cOld);
            if (comp)
            {
                cNow.setState(0);
            }
            else
            {
                cNow.setState(2);
                result = false;
            }
        }

        // Old components missing now get state 3 and are put back into this group's map so they
        // still appear. For example, now {A,B} against old {B,C} leaves A at 1 and B at 0 or 2,
        // adds C at 3, and returns false. The loop walks the old map's keys, so putting into
        // components does not disturb it.
        Iterator i2 = oldComps.keySet().iterator();
        while (i2.hasNext()) // check if something deleted
        {
            String key = (String) i2.next();
            SiebelComponent cNow = (SiebelComponent) components.get(key);
            SiebelComponent cOld = (SiebelComponent) oldComps.get(key);
            if (cNow == null)
            {
                result = false;
                cOld.setState(3);
                components.put(key, cOld);
            }
        }
        return result;
    }

    public boolean compare(SiebelCompGroup old)
    {
        boolean result = compareComps(old.getComponents());

        // The group's state is set after its components' states; 0 or 2 does not cascade, so the
        // components keep what compareComps gave them.
        if (result)
        {
            setState(0);
            return true;
        }
        setState(2);
        return false;
    }

    public void setState(int state)
    {
        super.setState(state);

        // added (1) or deleted (3)
        if (state == 1 || state == 3)
        {
            // update all children too
            Map comps = this.getComponents();
                    
            Iterator i = comps.keySet().iterator();
            while (i.hasNext()) // mark for update
            {
                 String key = (String) i.next();
                 SiebelComponent comp = (SiebelComponent) comps.get(key);
                 comp.setState(state);
            }
        }
        
    }
    
}
