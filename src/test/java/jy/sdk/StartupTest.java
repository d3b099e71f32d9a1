/*
 * Checks SDK start-up: the channel module is loaded as Jy and registered with the platform
 * lifecycle, init copies the server's config into the SDK's globals, and a failed init reaches the
 * game with a reason.
 */
package jy.sdk;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import jy.sdk.channel.jy.Jy;
import jy.sdk.gamesdk.Global;
import jy.sdk.gamesdk.api.ApiConstants;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.shell.module.ICommonInterface;
import jy.sdk.shell.module.ModuleFactory;
import jy.sdk.shell.proxy.JyPlatformLifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

public class StartupTest extends SdkTestCase {

    @Test
    public void applicationProxiesLoadJyFromManifestAndRegisterIt() throws Exception {
        // The same module object must be both the lifecycle's application delegate and one of its
        // activity callbacks.
        ICommonInterface module = ModuleFactory.getInstance().getChannelModule(RuntimeEnvironment.getApplication());
        assertTrue(module instanceof Jy);
        assertEquals("jy.sdk.channel.jy.Jy", module.getModuleName());
        assertSame(module, field(JyPlatformLifecycle.getInstance(), "iApplication"));
        Object callbacks = field(JyPlatformLifecycle.getInstance(), "activityCallBacks");
        assertTrue(((java.util.List<?>) field(callbacks, "callbacks")).contains(module));
    }

    @Test
    public void initAppliesServerConfig() {
        startGame();
        // RESULTS is printed as the assertion message when the init line is missing.
        assertTrue(jy.sdk.example.ExampleActivity.RESULTS.toString(), jy.sdk.example.ExampleActivity.RESULTS.contains("initSuc null"));
        assertEquals("1001", Global.APP_ID);
        assertEquals("游戏中心", InitInfo.sdkTopicName);
        assertEquals("http://api.example:4003/", ApiConstants.PAY_SERVER_URL);
        assertFalse(InitInfo.buoyCenterUrl.isEmpty());
    }

    @Test
    public void initFailureStatusReachesGame() {
        // With no apps configured on the server, init must fail and the first result must carry a
        // non-empty reason.
        server.apps.clear();
        startGame();
        String r = jy.sdk.example.ExampleActivity.RESULTS.get(0);
        assertTrue(r, r.startsWith("initFailed ") && r.length() > "initFailed ".length());
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, so inherited fields are not
     * found.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
