/*
 * Unit tests for DcvSessionManagerBrokerSecurityProcessor that need no running node: the kernal
 * context is a proxy that answers null to every call, so the constructor, authenticateNode and
 * authorize must get their results from the credentials and contexts passed in. They check the
 * exact refusal messages of the constructor, that authentication needs both login and password to
 * match the processor's own, and that authorization lets through only an authenticated
 * DcvSessionManagerBrokerSecurityContextImpl.
 */
package dcv.sm.ignite;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.UUID;

import org.apache.ignite.internal.GridKernalContext;
import org.apache.ignite.internal.processors.security.SecurityContext;
import org.apache.ignite.plugin.security.SecurityCredentials;
import org.apache.ignite.plugin.security.SecurityException;
import org.junit.jupiter.api.Test;

class DcvSessionManagerBrokerSecurityProcessorTest {

    /** Answers null to every call. */
    private static final GridKernalContext CTX = (GridKernalContext) Proxy.newProxyInstance(
            GridKernalContext.class.getClassLoader(), new Class<?>[] {GridKernalContext.class},
            (proxy, method, args) -> null);

    private final DcvSessionManagerBrokerSecurityProcessor mProcessor =
            new DcvSessionManagerBrokerSecurityProcessor(CTX, new SecurityCredentials("login", "pass"));

    /**
     * Returns the message of the IllegalArgumentException the constructor must throw for cred, so
     * each case compares only the text.
     */
    private static String refusal(final SecurityCredentials cred) {
        return assertThrows(IllegalArgumentException.class,
                () -> new DcvSessionManagerBrokerSecurityProcessor(CTX, cred)).getMessage();
    }

    @Test
    void constructorRefusesMissingOrBlankCredentials() {
        assertEquals("securityCredentials is null.", refusal(null));
        assertEquals("securityCredentials.getLogin() is null.",
                refusal(new SecurityCredentials(null, "pass")));
        assertEquals("securityCredentials.getPassword() is null.",
                refusal(new SecurityCredentials("login", null)));
        // A login of one space counts as blank, and so does an empty password.
        assertEquals("securityCredentials.getLogin() is blank.",
                refusal(new SecurityCredentials(" ", "pass")));
        assertEquals("securityCredentials.getPassword() is blank.",
                refusal(new SecurityCredentials("login", "")));
    }

    @Test
    void authenticateNodeAcceptsOnlyMatchingLoginAndPassword() {
        assertTrue(((DcvSessionManagerBrokerSecurityContextImpl) mProcessor.authenticateNode(null,
                new SecurityCredentials("login", "pass"))).isAuthenticated());
        // A refused node is reported by a null result, not an exception; passing a null node shows
        // the outcome depends only on the credentials.
        assertNull(mProcessor.authenticateNode(null, null));
        assertNull(mProcessor.authenticateNode(null, new SecurityCredentials("other", "pass")));
        assertNull(mProcessor.authenticateNode(null, new SecurityCredentials("login", "other")));
    }

    @Test
    void authorizeLetsOnlyAuthenticatedContextsThrough() {
        assertDoesNotThrow(() -> mProcessor.authorize("cache", null,
                mProcessor.securityContext(UUID.randomUUID())));
        // A context of another type, whose subject is null, must be refused just like null or an
        // unauthenticated context.
        SecurityContext foreign = () -> null;
        for (SecurityContext ctx : new SecurityContext[] {null,
                new DcvSessionManagerBrokerSecurityContextImpl(false), foreign}) {
            assertThrows(SecurityException.class, () -> mProcessor.authorize("cache", null, ctx));
        }
    }
}
