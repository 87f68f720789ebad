/*
 * Finds the bundle identity for a fit id in two passes over the plugin manager's plugins. The
 * first pass finds a plugin whose local fitable identities contain that id, and the second finds
 * the matching identity within it. Both passes compare with Objects.equals, so a null id matches
 * only an identity whose id is also null.
 */
package com.huawei.fitframework.debug.service.impl;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.broker.BundleIdentity;
import com.huawei.fitframework.debug.exception.FitDebugException;
import com.huawei.fitframework.debug.service.BundleService;
import com.huawei.fitframework.plugin.Plugin;
import com.huawei.fitframework.plugin.PluginManager;

import java.util.Objects;

import lombok.RequiredArgsConstructor;

/**
 * {@link BundleService} 的实现类.
 */
@Fitable
@RequiredArgsConstructor
public class BundleServiceImpl implements BundleService {
    private final PluginManager pluginManager;

    @Override
    public BundleIdentity requireByFitId(String fitId) {
        // Either pass failing throws the same NO_FITABLE_FOUND, so callers cannot tell a missing
        // plugin from a missing identity.
        return this.requirePlugin(fitId)
                .getLocalFitableIdentities()
                .stream()
                .filter(each -> Objects.equals(each.getFitId(), fitId))
                .findAny()
                .orElseThrow(() -> FitDebugException.NO_FITABLE_FOUND);
    }

    private Plugin requirePlugin(String fitId) {
        return this.pluginManager.list()
                .stream()
                .filter(each -> this.pluginMatched(each, fitId))
                .findAny()
                .orElseThrow(() -> FitDebugException.NO_FITABLE_FOUND);
    }

    private boolean pluginMatched(Plugin plugin, String fitId) {
        return plugin.getLocalFitableIdentities()
                .stream()
                .map(BundleIdentity::getFitId)
                .anyMatch(each -> Objects.equals(each, fitId));
    }
}
