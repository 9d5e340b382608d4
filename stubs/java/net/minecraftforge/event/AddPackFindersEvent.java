// Stand-in for Forge's AddPackFindersEvent: lets mods add pack finders for one pack type.
package net.minecraftforge.event;

import java.util.function.Consumer;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.RepositorySource;

public class AddPackFindersEvent {
    private final PackType packType;
    private final Consumer<RepositorySource> adder;

    public AddPackFindersEvent(PackType packType, Consumer<RepositorySource> adder) {
        this.packType = packType;
        this.adder = adder;
    }

    public PackType getPackType() {
        return packType;
    }

    public void addRepositorySource(RepositorySource source) {
        adder.accept(source);
    }
}
