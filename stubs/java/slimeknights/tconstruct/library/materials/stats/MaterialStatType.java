// Stand-in for Tinkers' MaterialStatType: a stat type with its defaults and (de)serializer.
package slimeknights.tconstruct.library.materials.stats;

import java.util.function.Function;

import slimeknights.mantle.data.loadable.record.RecordLoadable;

public final class MaterialStatType<T extends IMaterialStats> {
    private final MaterialStatsId id;
    private final T defaultStats;
    private final RecordLoadable<T> loadable;

    // The defaults are made from the type itself, since stats name their type.
    public MaterialStatType(MaterialStatsId id, Function<MaterialStatType<T>, T> defaults, RecordLoadable<T> loadable) {
        this.id = id;
        this.loadable = loadable;
        this.defaultStats = defaults.apply(this);
    }

    public MaterialStatsId getId() {
        return id;
    }

    public T getDefaultStats() {
        return defaultStats;
    }

    public RecordLoadable<T> getLoadable() {
        return loadable;
    }
}
