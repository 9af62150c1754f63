// Stand-in for the platform's property list of an entity type; a property is known once asked for
// or declared, and its display name is its name unless the host gives one.
package kd.bos.dataentity.metadata.clr;

import java.io.Serializable;
import java.util.LinkedHashMap;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends LinkedHashMap<String, IDataEntityProperty> {

    public IDataEntityProperty get(String name) {
        return computeIfAbsent(name, key -> declare(key, key));
    }

    public IDataEntityProperty declare(String name, String displayName) {
        IDataEntityProperty property = new Property(name, displayName);
        put(name, property);
        return property;
    }

    private static class Property implements IDataEntityProperty, Serializable {

        private final String name;
        private final String displayName;

        Property(String name, String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public LocaleString getDisplayName() {
            return new LocaleString(displayName);
        }
    }
}
