package dev.garriren.airdroid.components;

import com.yanzhenjie.andserver.framework.website.AssetsWebsite;

public class InternalWebsite extends AssetsWebsite {
    public InternalWebsite() {
        super("/web");
    }
}
