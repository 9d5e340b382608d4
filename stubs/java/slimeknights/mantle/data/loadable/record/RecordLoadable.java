// Stand-in for Mantle's RecordLoadable: writes an object's fields into JSON.
package slimeknights.mantle.data.loadable.record;

import com.google.gson.JsonObject;

public interface RecordLoadable<T> {
    void serialize(T object, JsonObject json);
}
