// Stand-in for the Paper API (stubs/): the value types stored in persistent data.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    Class<C> getComplexType();

    PersistentDataType<String, String> STRING = () -> String.class;
    PersistentDataType<Long, Long> LONG = () -> Long.class;
}
