/*
 * Tests how DcvSessionManagerTcpDiscoverySpi passes node attributes on: a subclass overrides
 * setNodeAttributesWorker to capture the map it receives, so no discovery work runs and a null
 * version is enough.
 */
package dcv.sm.ignite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.HashMap;
import java.util.Map;

import org.apache.ignite.internal.IgniteNodeAttributes;
import org.apache.ignite.lang.IgniteProductVersion;
import org.apache.ignite.plugin.security.SecurityCredentials;
import org.junit.jupiter.api.Test;

class DcvSessionManagerTcpDiscoverySpiTest {

    private Map<String, Object> mHandedOn;

    private final DcvSessionManagerTcpDiscoverySpi mSpi = new DcvSessionManagerTcpDiscoverySpi() {
        @Override
        void setNodeAttributesWorker(final Map<String, Object> attrs, final IgniteProductVersion ver) {
            mHandedOn = attrs;
        }
    };

    @Test
    void setNodeAttributesAddsCredentialsToACopy() {
        SecurityCredentials cred = new SecurityCredentials("login", "pass");
        mSpi.setSecurityCredentials(cred);
        Map<String, Object> attrs = new HashMap<>(Map.of("a", 1));
        mSpi.setNodeAttributes(attrs, null);
        assertEquals(Map.of("a", 1, IgniteNodeAttributes.ATTR_SECURITY_CREDENTIALS, cred), mHandedOn);
        // The caller's map is left as it was; the credentials go only into the copy that is passed
        // on.
        assertEquals(Map.of("a", 1), attrs);
    }

    @Test
    void setNodeAttributesHandsOnTheMapWithoutCredentials() {
        Map<String, Object> attrs = new HashMap<>(Map.of("a", 1));
        mSpi.setNodeAttributes(attrs, null);
        // Without credentials the very same map is passed on, not a copy.
        assertSame(attrs, mHandedOn);
    }
}
