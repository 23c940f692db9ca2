/*
 * Admits a cluster node only when the credentials it presents match both the login and the
 * password given to the constructor. On a match, authenticateNode returns a context built with
 * true; otherwise it returns null. authorize later lets a call through only for that kind of
 * context when it reports itself authenticated. securityContext builds the same authenticated
 * context for any subject id, client authentication throws, and the subject lookups return
 * nothing. The processor keeps no per-subject state, so the session expiry hook does no work.
 */
package dcv.sm.ignite;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.ignite.cluster.ClusterNode;
import org.apache.ignite.internal.GridKernalContext;
import org.apache.ignite.internal.processors.GridProcessorAdapter;
import org.apache.ignite.internal.processors.security.GridSecurityProcessor;
import org.apache.ignite.internal.processors.security.SecurityContext;
import org.apache.ignite.plugin.security.AuthenticationContext;
import org.apache.ignite.plugin.security.SecurityCredentials;
import org.apache.ignite.plugin.security.SecurityException;
import org.apache.ignite.plugin.security.SecurityPermission;
import org.apache.ignite.plugin.security.SecuritySubject;
import org.jetbrains.annotations.Nullable;

/**
 * Only accept from a node using a certain secret (login/pass). Does not
 * support Web Sessions.
 */
@Slf4j
public class DcvSessionManagerBrokerSecurityProcessor
        extends GridProcessorAdapter implements GridSecurityProcessor {

    /**
     * Expected login and password; the constructor ensures both are non-null and non-blank, so the
     * equals calls on them later cannot throw.
     */
    private final SecurityCredentials mSecurityCredentials;

    public DcvSessionManagerBrokerSecurityProcessor(final GridKernalContext ctx,
            final SecurityCredentials securityCredentials) {
        super(ctx);
        // Null checks must come before the blank checks because those call toString on the login
        // and password; any failed check throws IllegalArgumentException with its message.
        Preconditions.checkArgument(securityCredentials != null,
                "securityCredentials is null.");
        Preconditions.checkArgument(securityCredentials.getLogin() != null,
                "securityCredentials.getLogin() is null.");
        Preconditions.checkArgument(securityCredentials.getPassword() != null,
                "securityCredentials.getPassword() is null.");
        // Blank means empty or whitespace only, so a login of "  " is refused just like an empty
        // one.
        Preconditions.checkArgument(StringUtils
                .isNotBlank(securityCredentials.getLogin().toString()),
                "securityCredentials.getLogin() is blank.");
        Preconditions.checkArgument(StringUtils
                .isNotBlank(securityCredentials.getPassword().toString()),
                "securityCredentials.getPassword() is blank.");
        mSecurityCredentials = securityCredentials;
    }

    /**
     * Authenticate joining node. Only accept joining node if it provides
     * credentials that match the credentials expected. {@inheritDoc}
     */
    @Override
    public SecurityContext authenticateNode(final ClusterNode node,
            final SecurityCredentials cred) {
        // A missing credential object is a rejection, reported to the caller by returning null
        // rather than by throwing.
        if (cred == null) {
            log.warn("Rejecting joining node: no credentials provided.");
            return null;
        }
        log.info("Joining node using login {}.", cred.getLogin());
        // Equals is called on the expected values, so a null login or password in the presented
        // credentials just fails to match.
        boolean authenticated = mSecurityCredentials.getLogin().equals(cred.getLogin())
                && mSecurityCredentials.getPassword()
                        .equals(cred.getPassword());
        if (!authenticated) {
            log.warn(
                    "Rejecting joining node: invalid credentials for login {}.",
                    cred.getLogin());
            return null;
        }
        // The true flag is what authorize checks before allowing an operation.
        return new DcvSessionManagerBrokerSecurityContextImpl(true);
    }

    @Override
    public boolean isGlobalNodeAuthentication() {
        return false;
    }

    /**
     * Authentication of Web Sessions and Thin Clients not implemented.
     */
    @Override
    public SecurityContext authenticate(final AuthenticationContext ctx) {
        throw new UnsupportedOperationException();
    }

    /**
     * @return an empty list
     */
    @Override
    public Collection<SecuritySubject> authenticatedSubjects() {
        return Collections.emptyList();
    }

    /**
     * @return null
     */
    @Override
    public SecuritySubject authenticatedSubject(final UUID subjId) {
        return null;
    }

    /**
     * Verify if node is authenticated for every call.
     */
    @Override
    public void authorize(final String name,
            final SecurityPermission perm, @Nullable final SecurityContext securityCtx)
            throws SecurityException {
        // A null context, a context of another type, or one not marked authenticated all fall
        // through to the exception below.
        if (securityCtx instanceof DcvSessionManagerBrokerSecurityContextImpl
                && ((DcvSessionManagerBrokerSecurityContextImpl) securityCtx)
                        .isAuthenticated()) {
            return;
        }
        throw new SecurityException(
                "Authorization denied: caller is not authenticated. "
                        + "perm=" + perm + ", name=" + name);
    }

    /** Our nodes are authenticated, we accept them all... */
    @Override
    public SecurityContext securityContext(final UUID subjId) {
        // No lookup happens: every subject id, known or not, gets an authenticated context
        // carrying that id.
        return new DcvSessionManagerBrokerSecurityContextImpl(true, subjId);
    }

    /** Nothing to cleanup as we have no managed state in the processor. */
    @Override
    public void onSessionExpired(final UUID subjId) {
    }

    /** We defined this processor, it is definitely enabled. */
    @Override
    public boolean enabled() {
        return true;
    }

}
