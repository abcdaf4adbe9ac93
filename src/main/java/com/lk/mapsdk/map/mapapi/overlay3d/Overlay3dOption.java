/*
 * Base for overlay option builders: it fixes an overlay id at construction and leaves building to
 * subclasses.
 */
package com.lk.mapsdk.map.mapapi.overlay3d;

import com.lk.mapsdk.map.platform.overlay.Overlay3d;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;

/**
 * 参数设置抽象类，用于使用Builder模式构建覆盖物
 */
public abstract class Overlay3dOption {
    public String overlayId;

    public Overlay3dOption(String prefix) {
        // Runs once per option object; subclasses supply the prefix, such as ModelOption's.
        overlayId = MapIdCreator.createId(prefix);
    }

    /**
     * 根据设置的参数创建对应的覆盖物
     *
     * @return 覆盖物
     */
    public abstract Overlay3d build();

    /**
     * 获取覆盖物ID
     *
     * @return 覆盖物id
     */
    public String getOverlayId() {
        return overlayId;
    }
}
