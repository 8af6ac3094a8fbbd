package unnamed;

import java.util.Collection;

public interface Lookup {

    /**
     * Returns a raw Collection for the given player.
     */
    Collection collectFor(Player player);

    Entry create(EntryKey other);

    boolean accepts(Player player, Entity entity);
}
