package dcv.sm.ignite;

import java.net.InetSocketAddress;
import java.util.UUID;

import org.apache.ignite.internal.processors.security.SecurityContext;
import org.apache.ignite.plugin.security.SecuritySubject;
import org.apache.ignite.plugin.security.SecuritySubjectType;

/**
 * Security context handed out by {@link DcvSessionManagerBrokerSecurityProcessor}. It is its own
 * subject, and serializable, since discovery marshals it into the joining node's attributes.
 */
public class DcvSessionManagerBrokerSecurityContextImpl implements SecurityContext, SecuritySubject {

    private static final long serialVersionUID = 1L;

    /** Whether the holder of this context passed authentication. */
    private final boolean mAuthenticated;

    /** Subject id, or null. */
    private final UUID mSubjId;

    public DcvSessionManagerBrokerSecurityContextImpl(final boolean authenticated) {
        this(authenticated, null);
    }

    public DcvSessionManagerBrokerSecurityContextImpl(final boolean authenticated,
            final UUID subjId) {
        mAuthenticated = authenticated;
        mSubjId = subjId;
    }

    /**
     * @return true if the holder of this context passed authentication.
     */
    public boolean isAuthenticated() {
        return mAuthenticated;
    }

    /** @return this context, which is its own subject. */
    @Override
    public SecuritySubject subject() {
        return this;
    }

    /** @return the subject id, or null. */
    @Override
    public UUID id() {
        return mSubjId;
    }

    /** @return {@link SecuritySubjectType#REMOTE_NODE}. */
    @Override
    public SecuritySubjectType type() {
        return SecuritySubjectType.REMOTE_NODE;
    }

    /** @return null. */
    @Override
    public Object login() {
        return null;
    }

    /** @return null. */
    @Override
    public InetSocketAddress address() {
        return null;
    }
}
