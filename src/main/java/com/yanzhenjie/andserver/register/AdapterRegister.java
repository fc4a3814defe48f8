/*
 * Builds a fixed table from group name to handler adapters and, when the server asks for a group,
 * hands each adapter of that group to its Register in list order. The constructor fills only the
 * "default" group, so any other target registers nothing.
 */
package com.yanzhenjie.andserver.register;

import android.content.Context;

import com.yanzhenjie.andserver.framework.handler.HandlerAdapter;

import dev.garriren.airdroid.components.InternalWebsite;

import dev.garriren.airdroid.controllers.AppControllerAdapter;
import dev.garriren.airdroid.controllers.ApplicationControllerAdapter;
import dev.garriren.airdroid.controllers.DocumentControllerAdapter;
import dev.garriren.airdroid.controllers.FileExplorerControllerAdapter;
import dev.garriren.airdroid.controllers.HomeControllerAdapter;
import dev.garriren.airdroid.controllers.Mp3ControllerAdapter;
import dev.garriren.airdroid.controllers.PhotoControllerAdapter;
import dev.garriren.airdroid.controllers.TrashControllerAdapter;
import dev.garriren.airdroid.controllers.VideoControllerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 注册Controller.
 * </p>
 */
public final class AdapterRegister implements OnRegister {

    /**
     * Keyed by target group; each list keeps the order in which its adapters reach the Register.
     */
    private Map<String, List<HandlerAdapter>> mMap;

    /**
     * Each instance creates its own fresh adapter objects here, so two AdapterRegisters never
     * share adapters.
     */
    public AdapterRegister() {
        mMap = new HashMap<>();

        List<HandlerAdapter> defaultList = new ArrayList<>();

        defaultList.add(new VideoControllerAdapter());
        defaultList.add(new HomeControllerAdapter());
        defaultList.add(new AppControllerAdapter());
        defaultList.add(new TrashControllerAdapter());
        defaultList.add(new ApplicationControllerAdapter());
        defaultList.add(new DocumentControllerAdapter());
        defaultList.add(new Mp3ControllerAdapter());
        defaultList.add(new PhotoControllerAdapter());
        defaultList.add(new FileExplorerControllerAdapter());
        // The website comes last, so that "/" still reaches HomeController.
        defaultList.add(new InternalWebsite());

        // This is the only key filled, so onRegister does work only when target equals "default".
        mMap.put("default", defaultList);
    }

    /**
     * Register the controller.
     *
     * @param context  the server's context.
     * @param target   need to be registered like group.
     * @param register handle registration.
     */
    @Override
    public void onRegister(Context context, String target, Register register) {
        List<HandlerAdapter> list = mMap.get(target);
        // An unknown target (null list) or an empty list is skipped silently rather than failing.
        if (list != null && !list.isEmpty())
            for (HandlerAdapter adapter : list) {
                register.addAdapter(adapter);
            }
    }
}
