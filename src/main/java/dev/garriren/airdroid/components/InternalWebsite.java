/*
 * Serves the app's bundled assets under the "/web" folder as a static website.
 */
package dev.garriren.airdroid.components;

import com.yanzhenjie.andserver.framework.website.AssetsWebsite;

import dev.garriren.airdroid.App;

public class InternalWebsite extends AssetsWebsite {
    public InternalWebsite() {
        super(App.getApp(), "/web");
    }
}
