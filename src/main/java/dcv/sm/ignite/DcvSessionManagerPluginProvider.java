/*
 * Supplies Ignite's security component: when asked for the GridSecurityProcessor, it builds a
 * DcvSessionManagerBrokerSecurityProcessor from the credentials held by the node's own discovery
 * SPI, and declines otherwise. The processor is given the node's kernal context, so
 * createComponent needs ctx.grid() to be an IgniteEx. Every other callback either does nothing or
 * returns null, and plugin() returns the single empty plugin object created with the provider.
 */
package dcv.sm.ignite;

import java.io.Serializable;
import java.util.UUID;

import org.apache.ignite.cluster.ClusterNode;
import org.apache.ignite.internal.IgniteEx;
import org.apache.ignite.internal.processors.security.GridSecurityProcessor;
import org.apache.ignite.plugin.CachePluginContext;
import org.apache.ignite.plugin.CachePluginProvider;
import org.apache.ignite.plugin.ExtensionRegistry;
import org.apache.ignite.plugin.IgnitePlugin;
import org.apache.ignite.plugin.PluginConfiguration;
import org.apache.ignite.plugin.PluginContext;
import org.apache.ignite.plugin.PluginProvider;
import org.apache.ignite.spi.discovery.DiscoverySpi;

/**
 * Plug-in that Ignite loads from the classpath (META-INF/services). It hands Ignite a
 * {@link DcvSessionManagerBrokerSecurityProcessor} when the node's discovery SPI is a
 * {@link DcvSessionManagerTcpDiscoverySpi} configured with security credentials. Its other
 * members do nothing.
 */
public class DcvSessionManagerPluginProvider implements PluginProvider<PluginConfiguration> {

    /**
     * Created once with the provider, so every plugin() call returns the same instance.
     */
    private final IgnitePlugin mPlugin = new IgnitePlugin() {
    };

    /**
     * Creates the security processor from the credentials of the node's discovery SPI.
     *
     * @return the processor for {@link GridSecurityProcessor}, else null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T createComponent(final PluginContext ctx, final Class<T> cls) {
        // Only the security processor is provided; a null answer means this plugin supplies no
        // component of the asked type.
        if (cls != GridSecurityProcessor.class) {
            return null;
        }
        DiscoverySpi spi = ctx.igniteConfiguration().getDiscoverySpi();
        // The instanceof test runs first and || stops on its failure, so hasSecurityCredentials
        // and the later cast only ever see a DcvSessionManagerTcpDiscoverySpi; a node whose SPI
        // holds no credentials gets no processor from here.
        if (!(spi instanceof DcvSessionManagerTcpDiscoverySpi)
                || !((DcvSessionManagerTcpDiscoverySpi) spi).hasSecurityCredentials()) {
            return null;
        }
        // The cast to T is unchecked; it rests on cls having been matched to GridSecurityProcessor
        // above.
        return (T) new DcvSessionManagerBrokerSecurityProcessor(((IgniteEx) ctx.grid()).context(),
                ((DcvSessionManagerTcpDiscoverySpi) spi).getSecurityCredentials());
    }

    @Override
    public String name() {
        return "dcv-sm-security";
    }

    @Override
    public String version() {
        return "1.0.0";
    }

    @Override
    public String copyright() {
        return "";
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends IgnitePlugin> T plugin() {
        return (T) mPlugin;
    }

    @Override
    public void initExtensions(final PluginContext ctx, final ExtensionRegistry registry) {
    }

    @Override
    public CachePluginProvider createCacheProvider(final CachePluginContext ctx) {
        return null;
    }

    @Override
    public void start(final PluginContext ctx) {
    }

    @Override
    public void stop(final boolean cancel) {
    }

    @Override
    public void onIgniteStart() {
    }

    @Override
    public void onIgniteStop(final boolean cancel) {
    }

    @Override
    public Serializable provideDiscoveryData(final UUID nodeId) {
        return null;
    }

    @Override
    public void receiveDiscoveryData(final UUID nodeId, final Serializable data) {
    }

    @Override
    public void validateNewNode(final ClusterNode node) {
    }
}
