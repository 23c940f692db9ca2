/*
 * Extends TCP discovery so that the local node can advertise a set of security credentials under
 * the node attribute for security credentials. When credentials have been set, they are added to
 * the attributes after the parent builds the local node and to every attribute map passed to
 * setNodeAttributes. When none are set, both paths behave like the parent.
 */
package dcv.sm.ignite;

import com.google.common.annotations.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;

import org.apache.ignite.internal.IgniteNodeAttributes;
import org.apache.ignite.lang.IgniteProductVersion;
import org.apache.ignite.plugin.security.SecurityCredentials;
import org.apache.ignite.spi.discovery.tcp.TcpDiscoverySpi;

/**
 * Discovery SPI that adds the configured security credentials to the local
 * node attributes.
 */
public class DcvSessionManagerTcpDiscoverySpi extends TcpDiscoverySpi {

    /**
     * Stays null until setSecurityCredentials is called; while it is null, no credentials
     * attribute is added.
     */
    private SecurityCredentials mSecurityCredentials;

    public void setSecurityCredentials(final SecurityCredentials securityCredentials) {
        mSecurityCredentials = securityCredentials;
    }

    /**
     * @return true if this SPI instance has been configured with some security
     *         credentials.
     */
    public boolean hasSecurityCredentials() {
        return mSecurityCredentials != null;
    }

    public SecurityCredentials getSecurityCredentials() {
        return mSecurityCredentials;
    }

    @Override
    protected void initLocalNode(final int srvPort, final boolean addExtAddrAttr) {
        // The parent must build locNode first, because the credentials are merged into the
        // attributes that call creates.
        initLocalNodeWorker(srvPort, addExtAddrAttr);
        if (mSecurityCredentials != null) {
            setSecurityCredentialsInLocalNode();
        }
    }

    @VisibleForTesting
    void initLocalNodeWorker(final int srvPort, final boolean addExtAddrAttr) {
        super.initLocalNode(srvPort, addExtAddrAttr);
    }

    @VisibleForTesting
    void setSecurityCredentialsInLocalNode() {
        // Copies the current attributes into a new map, adds the entry, then replaces the whole
        // map; an existing credentials entry is overwritten.
        Map<String, Object> attributes = new HashMap<>(locNode.getAttributes());
        attributes.put(IgniteNodeAttributes.ATTR_SECURITY_CREDENTIALS, mSecurityCredentials);
        locNode.setAttributes(attributes);
    }

    @Override
    public void setNodeAttributes(final Map<String, Object> attrs,
                                  final IgniteProductVersion ver) {
        if (mSecurityCredentials != null) {
            // The caller's map is left unchanged; only the copy carries the credentials, replacing
            // any value already under that key.
            Map<String, Object> withCreds = new HashMap<>(attrs);
            withCreds.put(IgniteNodeAttributes.ATTR_SECURITY_CREDENTIALS, mSecurityCredentials);
            setNodeAttributesWorker(withCreds, ver);
        } else {
            setNodeAttributesWorker(attrs, ver);
        }
    }

    @VisibleForTesting
    void setNodeAttributesWorker(final Map<String, Object> attrs,
                                 final IgniteProductVersion ver) {
        super.setNodeAttributes(attrs, ver);
    }
}
