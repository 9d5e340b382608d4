// Stand-in for Tinkers' Modifier: a loaded modifier, known by its id.
package slimeknights.tconstruct.library.modifiers;

public class Modifier {
    private final ModifierId id;

    Modifier(ModifierId id) {
        this.id = id;
    }

    public ModifierId getId() {
        return id;
    }
}
