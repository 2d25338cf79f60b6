/*
 * The root of the topology tree, holding servers by name, component groups, subsystems, one DB
 * store and one gateway. compare marks each server against a previous enterprise snapshot, using 0
 * unchanged, 1 added, 2 changed and 3 deleted. compareServers sets these per server and keeps
 * deleted servers in m_servers, while setState cascades 1 and 3 to every server. Only m_servers
 * takes part in the comparison; groups, subsystems, store and gateway do not affect the result.
 */
package oracle.sysman.siebel.management.emagent.discovery;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SiebelEnterprise extends SiebelObject {

    // sub elements
    private Map m_servers = new HashMap();

    /**
     * Created empty in the constructor; SiebelCompGroup.isEnterpriseEnabled looks groups up here
     * by name.
     */
    private Map m_compGroups;

    private Map m_subSystems;

    private SiebelDBStore m_siebelDBStore = null;

    private SiebelGateway m_gateway;

    private String m_version; // enterprise version

    // constructor
    public SiebelEnterprise(SiebelObject p_parent, String p_name) {
        super(p_parent, p_name);
        m_compGroups = new HashMap();
        m_subSystems = new HashMap();
    }

    public Map getServers() {
        return m_servers;
    }

    public void setServers(Map servers) {
        m_servers = servers;
    }

    public String getVersion() {
        return m_version;
    }

    public void setVersion(String version) {
        m_version = version;
    }

    public Map getCompGroups() {
        return m_compGroups;
    }

    public void setCompGroups(Map p_compGroups) {
        m_compGroups = p_compGroups;
    }

    public SiebelDBStore getSiebelDBStore() {
        return m_siebelDBStore;
    }

    public void setSiebelDBStore(SiebelDBStore p_siebelDBStore) {
        m_siebelDBStore = p_siebelDBStore;
    }

    public SiebelGateway getGateway() {
        return m_gateway;
    }

    public void setGateway(SiebelGateway p_gateway) {
        m_gateway = p_gateway;
    }

    public Map getSubSystems() {
        return m_subSystems;
    }

    public void setSubSystems(Map p_subSystems) {
        m_subSystems = p_subSystems;
    }

    private boolean compareServers(Map p_oldServers) {
        boolean l_result = true;

        Iterator l_i1 = m_servers.keySet().iterator();
        while (l_i1.hasNext()) {
            // mark for update
            String l_key = (String) l_i1.next();
            SiebelServer l_cNow = (SiebelServer) m_servers.get(l_key);
            SiebelServer l_cOld = (SiebelServer) p_oldServers.get(l_key);

            // A server with no old entry under the same name counts as added.
            if (l_cOld == null) {
                l_result = false;
                l_cNow.setState(1);
                continue;
            }

            // SiebelServer.compare decides; this server's state is then set to 0 or 2 here.
            boolean l_comp = l_cNow.compare(l_cOld);
            if (l_comp) {
                l_cNow.setState(0);
            } else {
                l_cNow.setState(2);
                l_result = false;
            }
        }

        // Old servers missing now get state 3 and are put back into m_servers so the result still
        // lists them. For example, now {s1} against old {s1,s2} gives s2 state 3, m_servers
        // {s1,s2} and false. The loop walks the old map's keys, so the put does not disturb it,
        // but a later compare will see s2 as present.
        Iterator l_i2 = p_oldServers.keySet().iterator();
        while (l_i2.hasNext()) // check if something deleted
        {
            String l_key = (String) l_i2.next();
            SiebelServer l_cNow = (SiebelServer) m_servers.get(l_key);
            SiebelServer l_cOld = (SiebelServer) p_oldServers.get(l_key);
            if (l_cNow == null) {
                l_result = false;
                l_cOld.setState(3);
                m_servers.put(l_key, l_cOld);
            }
        }
        return l_result;
    }

    public void setState(int p_state) {
        super.setState(p_state);

        // added (1) or deleted (3)
        if ((p_state == 1) || (p_state == 3)) {
            // update all children too
            Map l_servers = this.getServers();

            Iterator i = l_servers.keySet().iterator();
            while (i.hasNext()) // mark for update
            {
                SiebelServer l_server = (SiebelServer) l_servers.get(i.next());
                l_server.setState(p_state);
            }
        }

    }

    public boolean compare(SiebelEnterprise p_old) {
        // A null snapshot means the whole enterprise is new, and state 1 reaches every server
        // through setState.
        if (p_old == null) {
            this.setState(1);
            return false;
        }
        
        boolean result = this.compareServers(p_old.getServers());

        if (result) {
            this.setState(0);
            return true;
        } else {
            // State 2 does not cascade, so the servers keep the states compareServers gave them.
            setState(2);
            return false;
        }
    }

}
