/*
 * Starts real server nodes in this JVM from config/secured-node.xml and checks that two nodes with
 * the same credentials form one cluster sharing cache data, while nodes with a wrong password, no
 * credentials or a blank login fail to start.
 */
package dcv.sm.ignite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.base.Throwables;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteException;
import org.apache.ignite.Ignition;
import org.apache.ignite.configuration.IgniteConfiguration;
import org.apache.ignite.internal.IgnitionEx;
import org.apache.ignite.plugin.security.SecurityCredentials;
import org.junit.jupiter.api.Test;

/** Real nodes, started from the shipped node configuration, in this JVM. */
class DcvSessionManagerSecuredClusterTest {

    private static Ignite start(final String name, final SecurityCredentials cred) throws Exception {
        // get1() takes the first configuration found in the file; each node needs its own instance
        // name because all of them run in one JVM.
        IgniteConfiguration cfg = IgnitionEx.loadConfiguration("config/secured-node.xml").get1();
        cfg.setIgniteInstanceName(name);
        ((DcvSessionManagerTcpDiscoverySpi) cfg.getDiscoverySpi()).setSecurityCredentials(cred);
        return Ignition.start(cfg);
    }

    @Test
    void onlyNodesWithTheSameCredentialsJoin() throws Exception {
        SecurityCredentials cred = new SecurityCredentials("broker", "change-me");
        try (Ignite first = start("first", cred); Ignite second = start("second", cred)) {
            assertEquals(2, first.cluster().forServers().nodes().size());
            first.getOrCreateCache("cache").put(1, "one");
            assertEquals("one", second.cache("cache").get(1));

            assertThrows(IgniteException.class,
                    () -> start("wrong-password", new SecurityCredentials("broker", "wrong")));
            assertThrows(IgniteException.class, () -> start("no-credentials", null));
            // The refused nodes must leave the cluster at exactly the two servers it had.
            assertEquals(2, first.cluster().forServers().nodes().size());

            Exception blank = assertThrows(IgniteException.class,
                    () -> start("blank-login", new SecurityCredentials(" ", "change-me")));
            // The blank login is refused by the processor's constructor, so its message is looked
            // for along the whole cause chain of the start failure rather than on the top
            // exception.
            assertTrue(Throwables.getCausalChain(blank).stream().anyMatch(
                    e -> "securityCredentials.getLogin() is blank.".equals(e.getMessage())));
        }
    }
}
