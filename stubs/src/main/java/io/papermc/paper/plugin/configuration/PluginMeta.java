// Stand-in for the Paper API (io.papermc.paper.plugin.configuration.PluginMeta): only the members BraroNex calls.
package io.papermc.paper.plugin.configuration;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What a plug-in's plugin.yml says about it. */
public interface PluginMeta {
    @NotNull String getName();

    @NotNull String getVersion();

    @NotNull List<String> getAuthors();

    @Nullable String getDescription();
}
