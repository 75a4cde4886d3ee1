// Stand-in for the Bukkit API: a kind of value a persistent data container holds.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = new PersistentDataType<>() {
        @Override
        public Class<String> getPrimitiveType() {
            return String.class;
        }

        @Override
        public Class<String> getComplexType() {
            return String.class;
        }
    };

    Class<P> getPrimitiveType();

    Class<C> getComplexType();
}
